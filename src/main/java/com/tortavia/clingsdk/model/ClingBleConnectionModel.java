/*
 * Plain holder for a device name, status code, and connect and lost timestamps.
 */
package com.tortavia.clingsdk.model;

public class ClingBleConnectionModel {
    public String   mstrDeviceName        = null;

    public String   mstrStatusCode        = null;

    public long     mlConnectTimestamp    = 0;
    public long     mlLostTimestamp       = 0;
}
