package com.calrovia.ble.bean;

public class DeviceFlashInfo {
    private FlashInfoType flashInfoType;
    private String startAddress;
    private String endAddress;

    /**
     * getValue returns the number given here, not ordinal(): SLEEP gives 1 though its ordinal is
     * 0.
     */
    public enum FlashInfoType {
        SLEEP(1), STEP(2);

        private final int value;

        FlashInfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public FlashInfoType getFlashInfoType() {
        return flashInfoType;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }
}
