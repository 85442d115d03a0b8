package com.calrovia.ble.bean;

public class DeviceMessage {
    private int cmd;
    private byte[] data;

    public int getCmd() {
        return cmd;
    }

    /**
     * Returns the stored array itself; edits by the caller change this object.
     */
    public byte[] getData() {
        return data;
    }
}
