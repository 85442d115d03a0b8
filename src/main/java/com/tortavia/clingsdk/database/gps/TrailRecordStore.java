/*
 * Writes trail summary rows through ClingDatabaseHelper: each save calls the delete for the
 * record's gps id and start time, then inserts a 17-value row. refreshTableName derives the
 * per-user table name and matching REPLACE statement from the session's member id.
 */
package com.tortavia.clingsdk.database.gps;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.TrailSportInfoModel;
import com.tortavia.clingsdk.util.SessionState;

public class TrailRecordStore {
    private static final String TAG = TrailRecordStore.class.getSimpleName();

    private static String tableName = null;
    private static String insertSql = null;
    private ClingDatabaseHelper gpsTable;

    public TrailRecordStore() {
        gpsTable = ClingDatabaseHelper.getInstance();
        refreshTableName();
    }

    public static void refreshTableName() {
        int userId = SessionState.getInstance().getUserMemberId();
        // Without a positive member id, any names from an earlier call are kept.
        if (userId <= 0) return;

        tableName = "TrailRecord" + userId;

        // Lists 17 columns with 17 placeholders, in the same order as the array built by
        // insertRecord.
        insertSql = "REPLACE INTO " + tableName +
                " (nGpsId, lStartTime, lEndTime, fCalories, fDistance, nRunDis," +
                "lRunTime,fPace, bUploadFlag, bGPSUploadFlag, " +
                "nTrailType, nWeatherType, nHighTemp, nLowTemp, nWorkoutId, nGOGPSBodyState,nGOGPSBreathState)" +
                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public static void insertRecord(TrailSportInfoModel model, int distance, long duration, boolean bMandatory) {
        ClingDatabaseHelper gpsTable = ClingDatabaseHelper.getInstance();
        // The flag is inverted: passing true stores false in both upload flag columns, and passing
        // false stores true.
        boolean mandatory = !bMandatory;
        Object[] oTemp = new Object[]{model.mnGpsId, model.mlStartTime, model.mlEndTime, model.mfCalories, model.mfDistance, distance, duration,
                model.mfPace, mandatory, mandatory, model.mnTrailType, model.mnWeatherType, model.mnHighTemp, model.mnLowTemp, model.mnWorkoutId,
                model.mnGOGPSBodyState, model.mnGOGPSBreathState};
        // The delete runs before the insert, keyed by the same gps id and start time, so re-saving
        // a record does not add a second row for it.
        gpsTable.deleteTrailRecord(model.mnGpsId, model.mlStartTime);
        gpsTable.insertTrailRecord(oTemp);
    }

    public static void insertRecord(TrailSportInfoModel model, boolean bMandatory) {
        // A null model is ignored. mfRunDistance is truncated to a whole number by the int cast.
        if (model != null)
            insertRecord(model, (int) model.mfRunDistance, model.mlRunTime, bMandatory);
    }

}
