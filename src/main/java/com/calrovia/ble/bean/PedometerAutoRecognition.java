package com.calrovia.ble.bean;

public class PedometerAutoRecognition {
    private PedometerAutoRecognition.Type type;
    private boolean enable;

    public enum Type {
        /**
         * Each command is a distinct single bit, so combining them never overlaps: WALKING |
         * CYCLING is 0x05.
         */
        WALKING(0x01), RUNNING(0x02), CYCLING(0x04);

        private final int command;

        Type(int command) {
            this.command = command;
        }

        public int getCommand() {
            return command;
        }
    }

    public PedometerAutoRecognition.Type getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }
}
