/*
 * Numbered int constants naming authorization progress states: idle, check, start, disk format,
 * time sync, two phases with server steps between them, completion, and a forced-authorization
 * pair. Values run 0 to 15 with no gaps or duplicates, so each state can be matched by value
 * alone.
 */
package com.tortavia.clingsdk.devicemodel;

public class AUTHORIZATION_STATE
{
    /**
     * Zero is also Java's default for an int field, so an unset state variable reads as idle.
     */
    public final static int AUTHORIZATION_STATE_IDLE =0 ;
    public final static int AUTHORIZATION_STATE_CHECK = 1;
    public final static int AUTHORIZATION_STATE_START = 2;
    public final static int AUTHORIZATION_STATE_DISK_FORMAT = 3;
    public final static int AUTHORIZATION_STATE_SYNC_TIME = 4;
    public final static int AUTHORIZATION_STATE_PHASE1_START = 5;
    public final static int AUTHORIZATION_STATE_PHASE1_FINISH = 6;
    public final static int AUTHORIZATION_STATE_LOAD_DEVICE_SECURITY_FILE = 7;
    public final static int AUTHORIZATION_STATE_SERVER_AUTHORIZATION = 8;
    public final static int AUTHORIZATION_STATE_SERVER_FILE = 9;
    public final static int AUTHORIZATION_STATE_LOAD_SERVER_SECURITY_FILE = 10;
    public final static int AUTHORIZATION_STATE_PHASE2_START = 11;
    public final static int AUTHORIZATION_STATE_PHASE2_FINISH = 12;
    public final static int AUTHORIZATION_STATE_COMPLETE = 13;
    public final static int AUTHORIZATION_STATE_FORCE_AUTH_START = 14;
    public final static int AUTHORIZATION_STATE_FORCE_AUTH_FINISH = 15;
}
