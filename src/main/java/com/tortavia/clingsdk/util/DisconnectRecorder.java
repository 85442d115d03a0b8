/*
 * Records BLE connection losses into ClingBleDisconnectTable, and does nothing at all when
 * SdkUtils.isRelease is true. The model overload filters and normalizes a ClingBleConnectionModel,
 * then hands its fields to the explicit overload, which logs the record and runs a REPLACE with or
 * without the status code column.
 */
package com.tortavia.clingsdk.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.ClingBleConnectionModel;

/**
 * This class is designed for recording BLE disconnect information into Database.
 * Any SQL exception is suppressed.
 */
public class DisconnectRecorder {

    private static final String TAG = DisconnectRecorder.class.getSimpleName();

    private DisconnectRecorder() {
    }

    public static void saveDisconnect(ClingBleConnectionModel reason) {
        if (SdkUtils.isRelease) {
            return;
        }

        // Null models and connect timestamps not above the fixed threshold are dropped without any
        // record.
        if (reason != null && reason.mlConnectTimestamp > 1388505600) {
            // The null device name is replaced on the caller's model object itself, not on a copy.
            if (reason.mstrDeviceName == null) {
                reason.mstrDeviceName = "";
            }
            saveDisconnect(reason.mstrDeviceName, reason.mlConnectTimestamp,
                    reason.mlLostTimestamp, reason.mstrStatusCode);
        }
    }

    static public void saveDisconnect(String devName,
                                      long connectedAt,
                                      long disconnectedAt,
                                      String statusCode) {
        if (SdkUtils.isRelease) {
            return;
        }

        String dev_str = devName;
        if (dev_str == null) {
            dev_str = "";
        }

        String toLog = "Disconnect: save: " + dev_str + ", start:" +
                connectedAt + ", lost: " + disconnectedAt;
        TagLogger.logInfo(TAG, toLog);

        SQLiteDatabase db;
        db = ClingDatabaseHelper.getInstance().getWritableDatabase();
        try {
            // With no status code the column is left out of the statement, so the table's default
            // for that column applies.
            if (statusCode != null) {
                db.execSQL(
                        "REPLACE INTO ClingBleDisconnectTable (connecttime, losttime, devname, statuscode) VALUES(?,?,?,?);",
                        new Object[]{
                                connectedAt,
                                disconnectedAt,
                                dev_str,
                                statusCode
                        });
            } else {
                db.execSQL(
                        "REPLACE INTO ClingBleDisconnectTable (connecttime, losttime, devname) VALUES(?,?,?);",
                        new Object[]{
                                connectedAt,
                                disconnectedAt,
                                dev_str
                        });
            }
        } catch (SQLException ex) {
        }
    }
}
