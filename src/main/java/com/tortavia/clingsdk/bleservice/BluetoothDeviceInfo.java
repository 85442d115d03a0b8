/*
 * Mutable holder for one scanned device: the BluetoothDevice, its signal strength, its name and
 * the raw scan record bytes, all set through setters after construction.
 */
package com.tortavia.clingsdk.bleservice;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceInfo {
    private BluetoothDevice device;
    private int rssi;
    private String devName;
    private byte[] scanCode;

    public BluetoothDeviceInfo(){
    }
    /**
     * Returns the stored array itself, so changes made by the caller are seen here.
     */
    public byte[] getArrScancode() {
        return scanCode;
    }

    public String getMstrDevName() {
        return devName;
    }

    public BluetoothDevice getmBleDevice() {
        return device;
    }

    public int getmRssi() {
        return rssi;
    }

    /**
     * Uses BluetoothDevice.equals, which compares hardware addresses. It throws
     * NullPointerException if setmBleDevice was never called.
     */
    public boolean isDeviceMatched(BluetoothDevice dev){
        return device.equals(dev);
    }

    public void setArrScancode(byte[] arrScancode) {
        this.scanCode = arrScancode;
    }

    public void setMstrDevName(String mstrDevName) {
        this.devName = mstrDevName;
    }

    public void setmBleDevice(BluetoothDevice mBleDevice) {
        this.device = mBleDevice;
    }

    public void setmRssi(int mRssi) {
        this.rssi = mRssi;
    }

    @Override
    public String toString(){
        String str = "";
        // Only the name and rssi are shown. An unset name prints as "null".
        str += String.format("Device: %s, rssi: %d", devName, rssi);
        return str;
    }
}
