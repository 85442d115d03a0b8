/*
 * Singleton per-user table of GPS samples reported by the device, stored through a REPLACE INTO
 * statement built from the column list. buildColumns fixes the column order for both CREATE TABLE
 * and the insert placeholders, and saveGpsData binds its 20 values in that same order.
 * saveTrailRecord summarizes a finished trail into a TrailSportInfoModel and hands it to
 * TrailRecordStore.
 */
package com.tortavia.clingsdk.database.gps;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.DbTableBase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.model.ClingDbTableColumnModel;
import com.tortavia.clingsdk.model.TrailSportInfoModel;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;

import java.util.ArrayList;

public class GpsDataTable extends DbTableBase {
    private static final String TAG = GpsDataTable.class.getSimpleName();

    /**
     * super() runs init, which calls buildColumns and setInsertSql before this constructor body
     * runs.
     */
    private GpsDataTable() {
        super();
        TagLogger.enableTag(TAG);
    }

    private static class InstanceHolder {
        public static GpsDataTable INSTANCE = new GpsDataTable();
    }

    public static GpsDataTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Advanced on every non-null sample, even when the table is not ready or the insert fails.
     */
    public long lastTimestamp = 0;

    /**
     * Synchronized on the singleton, so concurrent trail saves run one at a time.
     */
    public synchronized void saveTrailRecord(int nType, long startTime, long endTime, long lTimeDif, float fDistance, float fCalories, int mnGOGPSBodyState, int mnGOGPSBreathState) {
        TagLogger.logInfo(TAG, "zouqi saveGoGPSTrailRecordToDatabase fRunDist = " + fDistance);
        TagLogger.logInfo(TAG, "zouqi track record: saving cal = " + fCalories + ", type = " + nType);

        TrailSportInfoModel model = new TrailSportInfoModel();
        // The int cast keeps only the low 32 bits, so a startTime beyond int range wraps into a
        // different id.
        model.mnGpsId = (int) startTime;
        model.mlStartTime = startTime;
        model.mlEndTime = endTime;
        model.mfCalories = fCalories;
        model.mfDistance = fDistance;
        model.mnTrailType = nType;
        // The cast truncates, so a distance of 1234.9 is stored as 1234.
        model.mfRunDistance = (int) fDistance;
        model.mlRunTime = lTimeDif;
        if (fDistance > 0) {
            // Time per 1000 distance units; for example, lTimeDif 300 over fDistance 1500 gives
            // 200. A zero or negative distance stores 0 instead of dividing.
            model.mfPace = (1000 * lTimeDif) / fDistance;
        } else {
            model.mfPace = 0;
        }
        //weather
        if ((SessionState.getInstance().weatherData != null)
                && (SessionState.getInstance().weatherData.size() > 0)) {
            // Only the first entry of the session weather list is attached.
            model.setWeatherInfo(SessionState.getInstance().weatherData.get(0));
        }
        model.mnGOGPSBodyState = mnGOGPSBodyState;
        model.mnGOGPSBreathState = mnGOGPSBreathState;
        //保存当前运动信息到运动数据库
        TrailRecordStore.insertRecord(model, true);
    }

    public void saveGpsData(SQLiteDatabase dbInstance, PERIPHERAL_GOGPS_UPSTREAMDATA gpsData, float fOffset) {
        if ((gpsData) == null) return;
        // Set before the readiness check, so it advances even when nothing is written.
        lastTimestamp = gpsData.timestamp + 1L;
        if (!isTableReady()) return;

        try {
            TagLogger.logInfo(TAG, "zouqi savaGOGPSDataToDBByModelFromWatch do saving");
            // The first value is (timestamp + secondindex) * 1000; for example, 1000 and 5 give
            // 1005000. Column dis receives distance_km minus fOffset, while gogpsup_distance_km
            // receives the raw value. REPLACE overwrites any existing row that conflicts on a
            // unique key.
            dbInstance.execSQL(SQL_INSERT_OR_REPLACE_TO_TABLE, new Object[]{(gpsData.timestamp + gpsData.secondindex) * 1000L, -1, gpsData.timestamp + 1L, gpsData.longitude,
                    gpsData.latitude, gpsData.distance_km - fOffset, 1, 1, gpsData.secondindex, gpsData.speed, gpsData.altitude, gpsData.distance_km, gpsData.distance_km_max,
                    gpsData.heartrate, gpsData.stamina, gpsData.stamina_aerobic, gpsData.stamina_anerobic, gpsData.kcal, gpsData.kcal_max, gpsData.cadance});
        } catch (SQLException e1) {
            // A failed insert is printed and swallowed; the sample is dropped, but lastTimestamp
            // has already moved on.
            e1.printStackTrace();
        }
    }

    /**
     * Static, yet built from this instance's fullTableName during construction. It stays null when
     * no user was logged in at that point.
     */
    private static String SQL_INSERT_OR_REPLACE_TO_TABLE = null;

    @Override
    protected void setInsertSql(String rowNames, String values) {
        SQL_INSERT_OR_REPLACE_TO_TABLE = "REPLACE INTO " + fullTableName +
                " (" + rowNames + ") VALUES(" + values + ");";

        if (SQL_INSERT_OR_REPLACE_TO_TABLE != null) {
            TagLogger.logInfo(TAG, "zouqi savaGOGPSDataToDBByModelFromWatch SQL_INSERT_OR_REPLACE_TO_TABLE != null");
            TagLogger.logInfo(TAG, "zouqi SQL_INSERT_OR_REPLACE_TO_TABLE is " + SQL_INSERT_OR_REPLACE_TO_TABLE);
        }
    }

    @Override
    protected void buildColumns(ArrayList<ClingDbTableColumnModel> columns) {
        // This order fixes the order of the CREATE TABLE columns and of the insert placeholders,
        // and it must match the value array in saveGpsData.
        columns.add(new ClingDbTableColumnModel("timestamp", 1, true, false, "0"));
        columns.add(new ClingDbTableColumnModel("gpsid", 1, "0"));
        columns.add(new ClingDbTableColumnModel("localid", 1, true, false, "0"));

        columns.add(new ClingDbTableColumnModel("lng", 3, "0"));
        columns.add(new ClingDbTableColumnModel("lat", 3, "0"));
        columns.add(new ClingDbTableColumnModel("dis", 2, "0"));

        columns.add(new ClingDbTableColumnModel("isTracking", 0, "1"));
        columns.add(new ClingDbTableColumnModel("gpstype", 0, "1"));

        columns.add(new ClingDbTableColumnModel("gogpsup_secondindex", 0, "1"));

        columns.add(new ClingDbTableColumnModel("gogpsup_speed", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_altitude", 3, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_distance_km", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_distance_km_max", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_heartrate", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_stamina", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_stamina_aerobic", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_stamina_anerobic", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_kcal", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_kcal_max", 0, "0"));
        columns.add(new ClingDbTableColumnModel("gogpsup_cadance", 0, "0"));
    }

    @Override
    protected String getTableName() {
        // Base name only; DbTableBase appends the member id to it.
        return "GPSDataInfo";
    }
}
