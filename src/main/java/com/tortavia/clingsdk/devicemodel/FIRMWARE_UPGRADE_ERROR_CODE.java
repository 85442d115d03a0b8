/*
 * Int result codes for a firmware upgrade: zero means success, and each of 1 to 9 names a
 * different failure, from bad parameters and CRC to a rejected downgrade.
 */
package com.tortavia.clingsdk.devicemodel;

public class FIRMWARE_UPGRADE_ERROR_CODE
{
    public final static int FIRMWARE_UPGRADE_ERROR_SUCCESS = 0;
    public final static int FIRMWARE_UPGRADE_ERROR_PARAM_FAIL = 1;
    public final static int FIRMWARE_UPGRADE_ERROR_CRC_FAIL = 2;
    public final static int FIRMWARE_UPGRADE_ERROR_FILE_LIST_FAIL = 3;
    public final static int FIRMWARE_UPGRADE_ERROR_APP_FILE_FAIL = 4;
    public final static int FIRMWARE_UPGRADE_ERROR_FILE_LENGTH_FAIL = 5;
    public final static int FIRMWARE_UPGRADE_ERROR_BIN_FILE_FAIL = 6;
    public final static int FIRMWARE_UPGRADE_ERROR_LOADING_FILE_LIST_FAIL = 7;
    /**
     * A general failure code, separate from the specific causes listed around it.
     */
    public final static int FIRMWARE_UPGRADE_ERROR_FAIL = 8;
    public final static int FIRMWARE_UPGRADE_ERROR_DOWNGRADE = 9;
}
