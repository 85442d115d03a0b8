package com.tortavia.clingsdk.model;

/**
 * An incoming call (1), missed call (2) or message (4) to forward to the band.
 */
public class ClingCallSmsModel {
    public static final String STRING_PHONE_STATE_INCOMING_CALL = "incoming call";
    public static final String STRING_PHONE_STATE_MISSED_CALL = "missed call";

    /**
     * Type code: 1 incoming call, 2 missed call, 4 message.
     */
    public int mnType;
    public String mstrNameOrPhoneNo;
    public String mstrText;
}
