/*
 * Mutable holder for details reported by a peripheral: MAC bytes, version and identity strings,
 * and integer counters such as battery level, free memory, bond data and clock-face indices.
 * setDevInfo overwrites the strings and counters from another instance, and toString renders those
 * same fields for logging.
 */
package com.tortavia.clingsdk.devicemodel;

public final class PERIPHERAL_DEVICE_INFO_CONTEXT
{
    /**
     * Raw address bytes; neither setDevInfo nor toString reads this field or valid_mac.
     */
    public byte[] mac;
    public int valid_mac;
    public String touchVersion;
    public String softwareVersion;
    public String radioVersion;
    public String clingId;
    public String modelNumber;
    /**
     * Counters start at zero, so a fresh instance prints zeros until it is filled.
     */
    public int batteryLevel = 0;
    public int memoryAvailable = 0;
    public int fileAvailable = 0;
    public int bondUserID = 0;
    public int bondEpoch = 0;
    public int resetCount = 0;
    public int clkfaceIndex0 = 0;
    public int clkfaceIndex1 = 0;
    /**
     * Each source string must be non-null, since new String(null) throws; the strings get fresh
     * String objects, the ints are copied by value, and mac and valid_mac keep their current
     * values.
     */
    public void setDevInfo(PERIPHERAL_DEVICE_INFO_CONTEXT src) {
        this.touchVersion = new String(src.touchVersion);
        this.softwareVersion = new String(src.softwareVersion);
        this.radioVersion = new String(src.radioVersion);
        this.clingId = new String(src.clingId);
        this.modelNumber = new String(src.modelNumber);
        this.batteryLevel = src.batteryLevel;
        this.memoryAvailable = src.memoryAvailable;
        this.fileAvailable = src.fileAvailable;
        this.bondUserID = src.bondUserID;
        this.bondEpoch = src.bondEpoch;
        this.resetCount = src.resetCount;
        this.clkfaceIndex0 = src.clkfaceIndex0;
        this.clkfaceIndex1 = src.clkfaceIndex1;
    }

    @Override
    public String toString() {
        String context="";
        context += String.format("[touchVersion: " + touchVersion);
        context += String.format(", softwareVersion: " + softwareVersion);
        context += String.format(", radioVersion: " + radioVersion);
        context += String.format(", clingId: " + clingId);
        context += String.format(", modelNumber: " + modelNumber);
        context += String.format(", batteryLevel: " + batteryLevel);
        context += String.format(", memoryAvailable: " + (long) memoryAvailable);
        context += String.format(", fileAvailable: " + fileAvailable);
        context += String.format(", bondUserID: " + bondUserID);
        context += String.format(", bondEpoch: " + bondEpoch);
        context += String.format(", resetCount: " + resetCount);
        context += String.format(", clkfaceIndex0: " + clkfaceIndex0);
        context += String.format(", clkfaceIndex1: " + clkfaceIndex1);
        context += "]";
        return context;
    }
}
