/*
 * Stores per-minute step, sleep and heart-rate records, daily totals, sport activities, GPS
 * trails, health indexes, reminders, contacts and BLE connection records in one SQLite file, with
 * a separate set of tables for each member id. A single shared helper is built through
 * SingletonHolder; its constructor calls setupTableNames, which fills the static table names and
 * prepared statement texts, and most data methods first check isDatabaseReady so nothing runs
 * until a positive member id has been found. onCreate and onUpgrade build the schema through
 * createTables, which also adds columns that older tables lack and moves rows out of a legacy GPS
 * table. Writes go through execSql, which turns an SQLException into a false result, while reads
 * build model objects from cursors and fall back to zero, null or an empty list on failure. Batch
 * writers group rows into transactions, and minute saves carry lastMinuteTimeStamp across a batch
 * to repair out-of-range timestamps.
 */
package com.tortavia.clingsdk.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.ClingBleAlarmConnectionModel;
import com.tortavia.clingsdk.model.ContactInfoModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.GPSDataModel;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

/**
 * SQLiteOpenHelper opens cling_db.db lazily and calls onCreate or onUpgrade on first access; the
 * table names and statement texts are static, so every instance of this helper reads and writes
 * the same member's tables.
 */
@SuppressLint("DefaultLocale")
public class ClingDatabaseHelper extends SQLiteOpenHelper {
    private final int mThresholdHigh = 179;
    private final int mThresholdMid = 165;
    private final int mThresholdLow = 150;

    /**
     * Holds the context passed to the most recent constructor call.
     */
    private static Context appContext = null;

    /**
     * Statement texts built by setupTableNames around the member's table names; they stay null
     * until a positive member id is seen, and isDatabaseReady checks only the table names, not
     * these.
     */
    private static String insertMinuteSql = null;
    private static String updateMinuteSql = null;
    private static String updateSleepSql = null;
    private static String insertSleepSql = null;
    private static String insertSportSql = null;
    private static String insertDayTotalSql = null;
    private static String insertContactSql = null;
    private static String insertTrailSql = null;
    private static String insertGpsSql = null;
    private static String insertHealthIndexSql = null;
    private static String insertHealthIndexListSql = null;
    private static String insertReminderSql = null;
    private static String insertBleAlarmSql = null;

    private static final String TAG = ClingDatabaseHelper.class.getSimpleName();

    /**
     * Per-member table names, each a fixed base name followed by the member id, so member 42 uses
     * MinuteData42, SportData42 and so on; isDatabaseReady needs all eleven to be set.
     */
    private static String minuteTable = null;
    private static String minuteRowTable = null;
    private static String sportTable = null;
    private static String dayTotalTable = null;
    private static String contactTable = null;
    private static String trailTable = null;
    private static String gpsTable = null;
    private static String healthIndexTable = null;
    private static String healthIndexListTable = null;
    private static String reminderTable = null;
    private static String bleAlarmTable = null;

    /**
     * Rounded timestamp of the last minute record handled by saveMinuteData; it stands in for
     * out-of-range timestamps and is reset to 0 after each transaction batch in saveMinuteList, so
     * the repair never reaches across batches. Being an instance field, a recreated helper starts
     * again at 0.
     */
    private long lastMinuteTimeStamp = 0;
    private static Object syncLock = new Object();

    /**
     * A string used as the monitor that serializes saveMinuteListSynced and saveSleepMinuteList;
     * as a literal it is the interned instance, so any other code locking the same text shares
     * this monitor.
     */
    private static String mindataLock = "mindata_lock";

    /**
     * Holder idiom: the static block runs when getInstance first touches this class, so the helper
     * is built lazily under the JVM's class-initialization lock. recreate swaps in a new helper,
     * whose constructor runs setupTableNames again for whichever member is current at that moment.
     */
    private static class SingletonHolder {
        public static ClingDatabaseHelper instance = null;

        static {
            instance = new ClingDatabaseHelper(SdkUtils.getAppContext());
        }

        public static void recreate() {
            instance = new ClingDatabaseHelper(SdkUtils.getAppContext());
        }
    }

    /**
     * Returns whatever helper the holder currently has; after resetInstance callers get the new
     * one, while references fetched earlier still point to the previous helper.
     */
    public static synchronized ClingDatabaseHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Looks up the reminder stored at exactly this hour and minute and returns the first match, or
     * null when none matches, the tables are not ready or the query throws SQLException.
     * saveReminder relies on it to choose between updating and inserting.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT findReminder(int hour, int minute) {
        PERIPHERAL_USER_REMINDER_CONTEXT reminder = null;
        if (!isDatabaseReady()) {
            return null;
        }
        try {
            Cursor sqliteCursor = getReadableDatabase().rawQuery(String.format(Locale.US, "SELECT * FROM %s where hour = %d AND minute = %d;", new Object[]{reminderTable, Integer.valueOf(hour), Integer.valueOf(minute)}), null);
            if (sqliteCursor != null) {
                if (sqliteCursor.moveToFirst()) {
                    reminder = buildReminder(sqliteCursor);
                }
                sqliteCursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminder;
    }

    /**
     * Maps the cursor's current row to a MinuteData by column name, but takes the timestamp from
     * the argument rather than the row, so getMinuteDataRange can pass the minute it has already
     * rounded down. Every column read here must exist in the table; createTables adds missing ones
     * so getColumnIndex does not return -1.
     */
    private MinuteData buildMinuteData(Cursor cursor, long timestamp) {
        if (cursor != null) {
            return new MinuteData(timestamp, cursor.getInt(cursor.getColumnIndex("wSteps")), cursor.getInt(cursor.getColumnIndex("rSteps")), cursor.getInt(cursor.getColumnIndex("distance")), cursor.getInt(cursor.getColumnIndex("sleepSecond")), cursor.getInt(cursor.getColumnIndex("sleepState")), cursor.getInt(cursor.getColumnIndex("calories")), cursor.getDouble(cursor.getColumnIndex("skinTemperature")), cursor.getInt(cursor.getColumnIndex("heartRate")), cursor.getInt(cursor.getColumnIndex("isWear")), cursor.getInt(cursor.getColumnIndex("skin_touch")), cursor.getInt(cursor.getColumnIndex("acttype")), cursor.getInt(cursor.getColumnIndex("uv")), cursor.getInt(cursor.getColumnIndex("voc")), cursor.getInt(cursor.getColumnIndex("alcohol")), cursor.getInt(cursor.getColumnIndex("activitydata")), cursor.getInt(cursor.getColumnIndex("bphp")), cursor.getInt(cursor.getColumnIndex("bplp")));
        }
        return null;
    }

    /**
     * Normalizes one record in place and writes it with the db passed in, which saveMinuteList
     * supplies inside an open transaction. In order it repairs or rejects the timestamp, rounds it
     * to a whole minute, derives sleepSecond from sleepState, clamps skin temperature unless only
     * sleep is saved, then updates an existing row or inserts a new one. The return value reports
     * whether the statement ran.
     */
    private boolean saveMinuteData(SQLiteDatabase db, MinuteData minuteData, boolean sleepOnly) {
        if (minuteData == null || !isDatabaseReady()) {
            return false;
        }
        // Valid timestamps lie after the fixed lower bound 1388505600 and not later than now, both
        // in seconds.
        long currentTimeSeconds = TimeUtils.getCurrentTimeSeconds();
        // an out-of-range timestamp is replaced by the minute after the last saved one
        if (minuteData.minuteTimeStamp > currentTimeSeconds || minuteData.minuteTimeStamp < 1388505600) {
            // When the previous minute is unusable too, as with 0 at the start of a batch, the
            // record is dropped but true is returned, so saveMinuteList does not mark the batch as
            // failed.
            if (this.lastMinuteTimeStamp > currentTimeSeconds || this.lastMinuteTimeStamp < 1388505600) {
                return true;
            }
            // A previous minute T turns the bad timestamp into T + 60, placing this record in the
            // minute right after the last one saved.
            minuteData.minuteTimeStamp = this.lastMinuteTimeStamp + 60;
        }
        // Checked again because the substitute T + 60 can itself lie in the future, in which case
        // the record is rejected with false.
        if (minuteData.minuteTimeStamp > currentTimeSeconds || minuteData.minuteTimeStamp < 1388505600) {
            return false;
        }
        // Timestamps are snapped to the nearest whole minute: 125 becomes 120 and 151 becomes 180.
        this.lastMinuteTimeStamp = (minuteData.minuteTimeStamp / 60) * 60;
        // Only a remainder above 30 rounds up, so 30 seconds past the minute still rounds down.
        if (minuteData.minuteTimeStamp % 60 > 30) {
            this.lastMinuteTimeStamp += 60;
        }
        // Writing the rounded value back makes it the row key, so two readings in the same minute
        // land on one row, the later one overwriting the earlier.
        minuteData.minuteTimeStamp = this.lastMinuteTimeStamp;
        // Sleep states 2, 3 and 4 count the whole minute as sleep, 60 seconds, and every other
        // state counts 0; the sleep sums below filter sleepSecond to 0..60 and depend on this.
        if (minuteData.sleepState == 2 || minuteData.sleepState == 3 || minuteData.sleepState == 4) {
            minuteData.sleepSecond = 60;
        } else {
            minuteData.sleepSecond = 0;
        }
        if (!sleepOnly) {
            // Skin temperature is clamped to the range 20..43, so 18.5 is stored as 20.0 and 45.1
            // as 43.0. Sleep-only saves skip this because they do not write the temperature
            // column.
            if (minuteData.skinTemperature <= 20.0d) {
                minuteData.skinTemperature = 20.0d;
            } else if (minuteData.skinTemperature >= 43.0d) {
                minuteData.skinTemperature = 43.0d;
            }
        }
        // Sleep data only updates rows that already exist: with no row at that minute the record
        // is rejected with false rather than creating a row that carries nothing but sleep fields.
        if (sleepOnly) {
            if (hasMinuteAt(db, minuteData.minuteTimeStamp)) {
                return execSql(db, updateSleepSql, new Object[]{Integer.valueOf(minuteData.sleepSecond), Integer.valueOf(minuteData.sleepState), Long.valueOf(minuteData.minuteTimeStamp)});
            }
            return false;
        } else if (hasMinuteAt(db, minuteData.minuteTimeStamp)) {
            return execSql(db, updateMinuteSql, new Object[]{Integer.valueOf(minuteData.wSteps), Integer.valueOf(minuteData.rSteps), Integer.valueOf(minuteData.distance), Integer.valueOf(minuteData.sleepSecond), Integer.valueOf(minuteData.sleepState), Integer.valueOf(minuteData.calories), Double.valueOf(minuteData.skinTemperature), Integer.valueOf(minuteData.heartRate), Integer.valueOf(minuteData.isWear), Integer.valueOf(minuteData.skin_touch), Integer.valueOf(minuteData.acttype), Integer.valueOf(minuteData.uv), Integer.valueOf(minuteData.voc), Integer.valueOf(minuteData.alcohol), Integer.valueOf(minuteData.activity_data), Integer.valueOf(minuteData.bphp), Integer.valueOf(minuteData.bplp), Long.valueOf(minuteData.minuteTimeStamp)});
        } else {
            return execSql(db, insertMinuteSql, new Object[]{Integer.valueOf(minuteData.wSteps), Integer.valueOf(minuteData.rSteps), Integer.valueOf(minuteData.distance), Integer.valueOf(minuteData.sleepSecond), Integer.valueOf(minuteData.sleepState), Integer.valueOf(minuteData.calories), Double.valueOf(minuteData.skinTemperature), Integer.valueOf(minuteData.heartRate), Integer.valueOf(minuteData.isWear), Integer.valueOf(minuteData.skin_touch), Integer.valueOf(minuteData.acttype), Integer.valueOf(minuteData.uv), Integer.valueOf(minuteData.voc), Integer.valueOf(minuteData.alcohol), Integer.valueOf(minuteData.activity_data), Integer.valueOf(minuteData.bphp), Integer.valueOf(minuteData.bplp), Long.valueOf(minuteData.minuteTimeStamp)});
        }
    }

    /**
     * Runs one statement and reports success as a boolean: false when db is null, as after a
     * failed getWritableDatabase, or when SQLite raises SQLException, true otherwise. A null
     * bindArgs selects the plain execSQL overload; other runtime exceptions still reach the
     * caller.
     */
    private boolean execSql(SQLiteDatabase db, String sql, Object[] bindArgs) {
        boolean success;
        try {
            if (db != null) {
                if (bindArgs == null) {
                    db.execSQL(sql);
                } else {
                    db.execSQL(sql, bindArgs);
                }
                success = true;
            } else {
                success = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Like buildMinuteData but keeps the row's own minuteTimeStamp.
     */
    private MinuteData buildMinuteDataFromRow(Cursor cursor) {
        if (cursor != null) {
            return buildMinuteData(cursor, cursor.getLong(cursor.getColumnIndex("minuteTimeStamp")));
        }
        return null;
    }

    /**
     * Moves rows from the legacy table GPSData followed by the member id into the current GPS
     * table, scales their timestamps to milliseconds and drops the legacy table; with no positive
     * member id or no legacy table it does nothing. Each step runs whether or not the previous one
     * succeeded, because execSqlNoArgs reports failure only through a return value that is not
     * checked here.
     */
    private void migrateOldGpsTable(SQLiteDatabase db) {
        TagLogger.logInfo(TAG, "checkOldGpsTable entered");
        int memberId = SessionState.getInstance().getUserProfile().mMemberId;
        if (memberId > 0) {
            try {
                String oldTable = "GPSData" + memberId;
                if (tableExists(db, oldTable)) {
                    TagLogger.logInfo(TAG, "%s table existing, transferring now...", new Object[]{oldTable});
                    // SELECT * copies by column position, so the legacy table must have the same
                    // number and order of columns as the GPS table; a clash on the (timestamp,
                    // localid) key makes the whole INSERT statement fail.
                    execSqlNoArgs(db, "INSERT INTO " + gpsTable + " SELECT * FROM " + oldTable + ";");
                    TagLogger.logInfo(TAG, "zouqi update timestamp");
                    // Timestamps below 1388505600000 are multiplied by 1000, so a value T becomes
                    // T * 1000, while values already at or above that bound are left alone;
                    // buildGpsData divides them back to seconds on read.
                    execSqlNoArgs(db, "UPDATE " + gpsTable + " SET timestamp=timestamp*1000 where timestamp < 1388505600000");
                    TagLogger.logInfo(TAG, "drop old table");
                    // IF EXISTS keeps the drop from erroring if the table vanished in the
                    // meantime.
                    execSqlNoArgs(db, "DROP TABLE IF EXISTS " + oldTable);
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Convenience wrapper that runs a statement without bind arguments and returns execSql's
     * result.
     */
    private boolean execSqlNoArgs(SQLiteDatabase db, String sql) {
        return execSql(db, sql, null);
    }

    /**
     * Reads one GPS row, returning the timestamp in seconds and never a negative distance;
     * isTracking becomes true for any positive stored value.
     */
    private GPSDataModel buildGpsData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GPSDataModel model = new GPSDataModel();
        model.mdLat = cursor.getDouble(cursor.getColumnIndex("lat"));
        model.mdLng = cursor.getDouble(cursor.getColumnIndex("lng"));
        model.mlTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        // older rows store milliseconds
        if (model.mlTimeStamp > 1388505600000L) {
            // A stored T * 1000 yields T; values at or below the bound are already seconds and
            // stay as they are.
            model.mlTimeStamp /= 1000;
        }
        model.mfDis = cursor.getFloat(cursor.getColumnIndex("dis"));
        // A negative stored distance such as -3.2 is reported as 0, so sums over points never
        // shrink.
        if (model.mfDis < 0.0f) {
            model.mfDis = 0.0f;
        }
        model.mbIsTracking = cursor.getInt(cursor.getColumnIndex("isTracking")) > 0;
        model.mnGpsType = cursor.getInt(cursor.getColumnIndex("gpstype"));
        return model;
    }

    /**
     * Maps a reminder row; the integer flags repeatdaily, isoclock and isEnable become true only
     * when positive, so 0 and negative values both read as false.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT buildReminder(Cursor cursor) {
        boolean enabled = true;
        if (cursor == null) {
            return null;
        }
        PERIPHERAL_USER_REMINDER_CONTEXT reminder = new PERIPHERAL_USER_REMINDER_CONTEXT();
        reminder.hour = cursor.getInt(cursor.getColumnIndex("hour"));
        reminder.minute = cursor.getInt(cursor.getColumnIndex("minute"));
        reminder.name = cursor.getString(cursor.getColumnIndex("name"));
        reminder.bRepeatDaily = cursor.getInt(cursor.getColumnIndex("repeatdaily")) > 0;
        reminder.isOclockAlarm = cursor.getInt(cursor.getColumnIndex("isoclock")) > 0;
        reminder.weekday = cursor.getInt(cursor.getColumnIndex("weekday"));
        if (cursor.getInt(cursor.getColumnIndex("isEnable")) <= 0) {
            enabled = false;
        }
        reminder.isEnable = enabled;
        return reminder;
    }

    /**
     * Maps one BLE connection row; connected is true for any non-zero value, and the period and
     * durationWeb columns feed mlDuration and mlDurationServer, the pair that saveBleAlarmList
     * merges.
     */
    private ClingBleAlarmConnectionModel buildBleAlarm(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ClingBleAlarmConnectionModel model = new ClingBleAlarmConnectionModel();
        model.mlTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        model.mnUserid = cursor.getInt(cursor.getColumnIndex("userid"));
        model.mbConnected = cursor.getInt(cursor.getColumnIndex("connected")) != 0;
        model.mstrAddress = cursor.getString(cursor.getColumnIndex("address"));
        model.mlDuration = cursor.getLong(cursor.getColumnIndex("period"));
        model.mlDurationServer = cursor.getLong(cursor.getColumnIndex("durationWeb"));
        model.mdLat = cursor.getDouble(cursor.getColumnIndex("lat"));
        model.mdLng = cursor.getDouble(cursor.getColumnIndex("lon"));
        model.mlTimezone = cursor.getLong(cursor.getColumnIndex("timezone"));
        model.mstrClingId = cursor.getString(cursor.getColumnIndex("clingid"));
        return model;
    }

    /**
     * Opens cling_db.db at schema version 3; raising that number makes the framework call
     * onUpgrade on next open, which here drops and rebuilds the member's tables. Table names are
     * set up right away so the ready check passes before the database is first opened.
     */
    private ClingDatabaseHelper(Context context) {
        super(context, "cling_db.db", null, 3);
        appContext = context;
        setupTableNames();
    }

    /**
     * True only when all eleven table names are set. setupTableNames assigns them together and
     * only for a positive member id, so in practice this tests whether a member was known when
     * names were last set up; it does not open the database.
     */
    private boolean isDatabaseReady() {
        if (minuteTable == null || minuteRowTable == null || sportTable == null || dayTotalTable == null || contactTable == null || trailTable == null || gpsTable == null || healthIndexTable == null || healthIndexListTable == null || reminderTable == null) {
            return false;
        }
        if (bleAlarmTable == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the highest uv in the window (now - minutes * 60, now]; with minutes = 10 at now = T
     * it covers T - 600 exclusive to T inclusive. Returns 0 when no row falls inside, the tables
     * are not ready or anything throws.
     */
    public int getMaxUvInRecentMinutes(int minutes) {
        int maxUv = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                long currentTimeSeconds = TimeUtils.getCurrentTimeSeconds();
                String[] args = new String[]{String.valueOf(1)};
                // Ordering by uv descending with the limit bound to 1 leaves the maximum in the
                // first row.
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT uv FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By uv Desc Limit ?;", new Object[]{minuteTable, Long.valueOf(currentTimeSeconds - minutes * 60), Long.valueOf(currentTimeSeconds)}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        maxUv = rawQuery.getInt(rawQuery.getColumnIndex("uv"));
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return maxUv;
    }

    /**
     * The day window runs from TimeUtils.getDayBeginTime(dayTimestamp) to that value plus 86399,
     * both inclusive under BETWEEN, covering 86400 seconds.
     */
    public long getSkinTempRangeMinutesOfDay(long dayTimestamp, double startTemp, double endTemp) {
        long dayBeginTime = TimeUtils.getDayBeginTime(dayTimestamp);
        return getSkinTempRangeMinutes(dayBeginTime, (86400 + dayBeginTime) - 1, startTemp, endTemp);
    }

    /**
     * Same day window for heart rate; the int bounds are widened to double for the shared query.
     */
    public long getHeartRateRangeMinutesOfDay(long dayTimestamp, int startRate, int endRate) {
        long dayBeginTime = TimeUtils.getDayBeginTime(dayTimestamp);
        return getHeartRateRangeMinutes(dayBeginTime, (86400 + dayBeginTime) - 1, (double) startRate, (double) endRate);
    }

    /**
     * Counts minute rows in [beginTime, endTime] whose heartRate is at least startRate and below
     * endRate, and returns the count times 60, which is seconds: 45 matching rows give 2700.
     * Returns 0 when not ready or on any exception.
     */
    public long getHeartRateRangeMinutes(long beginTime, long endTime, double startRate, double endRate) {
        long seconds = 0;
        if (isDatabaseReady()) {
            try {
                // The rates are formatted into the SQL with %f under Locale.US, so 60 becomes
                // 60.000000 with a dot separator whatever the device locale; the time bounds go in
                // as bind arguments.
                Cursor rawQuery = getReadableDatabase().rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) AND (heartRate >= %f AND heartRate < %f);", new Object[]{minuteTable, Double.valueOf(startRate), Double.valueOf(endRate)}), new String[]{String.valueOf(beginTime), String.valueOf(endTime)});
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        seconds = (long) (rawQuery.getInt(0) * 60);
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return seconds;
    }

    /**
     * Returns the day total stored under the day begin of dayTimestamp, or null when none exists,
     * the tables are not ready or a query fails. daybeginTime is the primary key, so the loop sees
     * at most one row. The lock on this helper orders the call against getDayTotals.
     */
    public synchronized DayTotalDataModel getDayTotal(long dayTimestamp) {
        DayTotalDataModel dayTotalDataModel = null;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                long dayBeginTime = TimeUtils.getDayBeginTime(dayTimestamp);
                String[] args = new String[]{String.valueOf(dayBeginTime)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s WHERE daybeginTime = ?;", new Object[]{dayTotalTable}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        do {
                            dayTotalDataModel = new DayTotalDataModel(rawQuery.getInt(rawQuery.getColumnIndex("daybeginTime")), rawQuery.getInt(rawQuery.getColumnIndex("caloriesTotal")), rawQuery.getInt(rawQuery.getColumnIndex("distanceTotal")), rawQuery.getInt(rawQuery.getColumnIndex("heartRate")), rawQuery.getInt(rawQuery.getColumnIndex("rstepTotal")), rawQuery.getInt(rawQuery.getColumnIndex("sleepTotal")), rawQuery.getInt(rawQuery.getColumnIndex("wstepTotal")), rawQuery.getInt(rawQuery.getColumnIndex("stepTotal")), rawQuery.getFloat(rawQuery.getColumnIndex("skinTemperature")), rawQuery.getInt(rawQuery.getColumnIndex("wakeupTimes")), rawQuery.getInt(rawQuery.getColumnIndex("sleepEfficent")), rawQuery.getInt(rawQuery.getColumnIndex("caloriesSport")), rawQuery.getInt(rawQuery.getColumnIndex("caloriesMetablism")), rawQuery.getInt(rawQuery.getColumnIndex("sportsTimeTotal")), rawQuery.getInt(rawQuery.getColumnIndex("acttype")), rawQuery.getInt(rawQuery.getColumnIndex("uv")), rawQuery.getInt(rawQuery.getColumnIndex("bplp")), rawQuery.getInt(rawQuery.getColumnIndex("bphp")), rawQuery.getInt(rawQuery.getColumnIndex("bphr")), rawQuery.getLong(rawQuery.getColumnIndex("bptime")), rawQuery.getInt(rawQuery.getColumnIndex("bpcount")));
                        } while (rawQuery.moveToNext());
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return dayTotalDataModel;
    }

    /**
     * Maps a sport row to a TimeActivityModel, passing 0L, null and an empty string for values the
     * sport table does not store. Being public, it expects a cursor over the sport table
     * positioned on a row; other cursors lack these columns.
     */
    public TimeActivityModel buildTimeActivity(Cursor sqliteCursor) {
        if (sqliteCursor != null) {
            return new TimeActivityModel(sqliteCursor.getLong(sqliteCursor.getColumnIndex("startTime")), sqliteCursor.getLong(sqliteCursor.getColumnIndex("endTime")), 0L, sqliteCursor.getInt(sqliteCursor.getColumnIndex("sporttype")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("totalWSteps")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("totalRSteps")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("totalSteps")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("wakeUpTimes")), sqliteCursor.getFloat(sqliteCursor.getColumnIndex("totalCalories")), sqliteCursor.getFloat(sqliteCursor.getColumnIndex("avgSkinTemperature")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("totalSleepTime")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("totalDistance")), null, sqliteCursor.getString(sqliteCursor.getColumnIndex("activityComment")), "", sqliteCursor.getInt(sqliteCursor.getColumnIndex("uv")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("avghr")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("gpsid")), sqliteCursor.getInt(sqliteCursor.getColumnIndex("trailtype")));
        }
        return null;
    }

    /**
     * Returns up to limit minute rows from startTime onward, oldest first; unlike
     * getMinuteDataRange it neither fills gaps nor rounds timestamps. On any failure it returns
     * what was collected so far, possibly an empty list, never null.
     */
    public ArrayList<MinuteData> getMinutesFrom(long startTime, int limit) {
        ArrayList<MinuteData> arrayList = new ArrayList<>();
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(startTime), Integer.toString(limit)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s WHERE minuteTimeStamp >= ? Order By minuteTimeStamp limit ?;", new Object[]{minuteTable}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        do {
                            arrayList.add(buildMinuteData(rawQuery, rawQuery.getLong(rawQuery.getColumnIndex("minuteTimeStamp"))));
                        } while (rawQuery.moveToNext());
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
                return arrayList;
            }
        }
        return arrayList;
    }

    /**
     * Builds a one-entry-per-minute list between beginTime and endTime, inserting empty MinuteData
     * objects where minutes are missing. prevMinute tracks the last minute emitted; rows outside
     * (1388505600, now) or in the same minute as the previous row are skipped without moving it.
     * In sleepOnly mode each entry copies only steps, heart rate and activity data and sets
     * sleepState to 1 and sleepSecond to 0. Errors are logged and the list built so far is
     * returned.
     */
    public ArrayList<MinuteData> getMinuteDataRange(long beginTime, long endTime, boolean sleepOnly) {
        ArrayList<MinuteData> arrayList = new ArrayList<>();
        if (isDatabaseReady()) {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            String beginArg = String.valueOf(beginTime);
            long currentTimeSeconds = TimeUtils.getCurrentTimeSeconds();
            // A future endTime is capped at now, so no entries are produced past the present.
            String endArg = String.valueOf(endTime > currentTimeSeconds ? currentTimeSeconds : endTime);
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE  minuteTimeStamp BETWEEN ? AND ?;", new Object[]{minuteTable});
            Cursor cursor = null;
            try {
                cursor = readableDatabase.rawQuery(sql, new String[]{beginArg, endArg});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Starting 40 seconds before beginTime lets a first row at beginTime count
                        // as the next minute, a difference of 40, which stays under the 90-second
                        // gap threshold and adds no fillers.
                        long prevMinute = beginTime - 40;
                        while (true) {
                            long rowTime = cursor.getLong(cursor.getColumnIndex("minuteTimeStamp"));
                            long minute;
                            if (rowTime < TimeUtils.getCurrentTimeSeconds() && rowTime > 1388505600) {
                                // Rows are grouped by the minute they start in: with T a whole
                                // minute, a row at T + 75 belongs to T + 60.
                                minute = (rowTime / 60) * 60;
                                // fill missing minutes with empty entries
                                if (minute - prevMinute > 90) {
                                    // Adding 30 before the division rounds the gap: with
                                    // prevMinute = T and the next row at T + 240, (30 + 240) / 60
                                    // - 1 = 3 empty entries are added at T + 60, T + 120 and T +
                                    // 180 before the row itself.
                                    for (int i = 0; i < ((30 + minute) - prevMinute) / 60 - 1; i++) {
                                        MinuteData emptyData = new MinuteData();
                                        emptyData.minuteTimeStamp = (i + 1) * 60 + prevMinute;
                                        arrayList.add(emptyData);
                                    }
                                }
                                // A second row inside the same minute is dropped, keeping one
                                // entry per minute.
                                if (prevMinute != minute) {
                                    MinuteData minuteData;
                                    // The stored sleep fields are not copied here; every entry
                                    // starts with sleepState 1 and zero sleep seconds.
                                    if (sleepOnly) {
                                        minuteData = new MinuteData();
                                        minuteData.sleepState = 1;
                                        minuteData.sleepSecond = 0;
                                        // This path keeps the raw row timestamp, while the full
                                        // path passes the rounded minute to buildMinuteData.
                                        minuteData.minuteTimeStamp = cursor.getLong(cursor.getColumnIndex("minuteTimeStamp"));
                                        minuteData.wSteps = cursor.getInt(cursor.getColumnIndex("wSteps"));
                                        minuteData.rSteps = cursor.getInt(cursor.getColumnIndex("rSteps"));
                                        minuteData.heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
                                        minuteData.activity_data = cursor.getInt(cursor.getColumnIndex("activitydata"));
                                    } else {
                                        minuteData = buildMinuteData(cursor, minute);
                                    }
                                    if (minuteData != null) {
                                        arrayList.add(minuteData);
                                    }
                                } else {
                                    // Resetting minute to prevMinute makes the next row compare
                                    // against the last emitted minute rather than the skipped one.
                                    minute = prevMinute;
                                }
                            } else {
                                minute = prevMinute;
                            }
                            // The exit test sits before the assignment, so prevMinute only
                            // advances when another row follows.
                            if (!cursor.moveToNext()) {
                                break;
                            }
                            prevMinute = minute;
                        }
                    }
                    cursor.close();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor when an exception skipped the close inside the try.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return arrayList;
    }

    /**
     * With onlyOclock false it returns enabled reminders that are not o'clock alarms; with true it
     * returns rows that are o'clock alarms or are enabled. Both sort by hour, then minute, and the
     * result is null rather than empty when nothing matches or the tables are not ready.
     */
    public ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> getReminders(boolean onlyOclock) {
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> al = null;
        try {
            if (isDatabaseReady()) {
                // Both queries are fixed texts around the table name, so no bind arguments are
                // passed.
                Cursor rawQuery = getReadableDatabase().rawQuery(
                        !onlyOclock ?
                    String.format(Locale.US, "SELECT * FROM %s where isoclock <= 0 AND isEnable > 0 Order By hour ASC, minute ASC;", new Object[]{reminderTable})
                  :
                    String.format(Locale.US, "SELECT * FROM %s where isoclock > 0 OR isEnable > 0 Order By hour ASC, minute ASC;", new Object[]{reminderTable})
                  ,null);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        do {
                            PERIPHERAL_USER_REMINDER_CONTEXT tmpRemind = buildReminder(rawQuery);
                            if (tmpRemind != null) {
                                if (al == null) {
                                    al = new ArrayList<>();
                                }
                                al.add(tmpRemind);
                                TagLogger.logInfo(TAG, "REMINDER: getAllReminders: " + tmpRemind.toString());
                            }
                        } while (rawQuery.moveToNext());
                    }
                    rawQuery.close();
                    return al;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return al;
    }

    /**
     * With a positive gpsId the row must match both the id and the start time; otherwise every
     * trail with that start time is deleted. It calls execSQL directly, so an SQLException reaches
     * the caller.
     */
    public void deleteTrailRecord(int gpsId, long startTime) {
        if (isDatabaseReady()) {
            getWritableDatabase().execSQL(gpsId > 0 ? String.format(Locale.US, "DELETE FROM %s WHERE nGpsId = %d AND lStartTime = %d;", new Object[]{trailTable, Integer.valueOf(gpsId), Long.valueOf(startTime)}) : String.format(Locale.US, "DELETE FROM %s WHERE lStartTime = %d;", new Object[]{trailTable, Long.valueOf(startTime)}));
        }
    }

    /**
     * Deletes minute rows with timestamps in [startTime, endTime], both ends inclusive; an
     * SQLException from execSQL reaches the caller.
     */
    public void deleteMinutesBetween(long startTime, long endTime) {
        if (isDatabaseReady()) {
            getWritableDatabase().execSQL(String.format(Locale.US, "DELETE FROM %s WHERE minuteTimeStamp BETWEEN %d AND %d;", new Object[]{minuteTable, Long.valueOf(startTime), Long.valueOf(endTime)}));
        }
    }

    /**
     * Creates all eleven member tables if absent, then adds every column an existing table lacks,
     * then migrates the legacy GPS table. The column checks let tables created with fewer columns
     * gain them without losing rows; new columns take their DEFAULT, 0 in most cases. Nothing runs
     * when the member tables are not named.
     */
    public void createTables(SQLiteDatabase db) {
        if (isDatabaseReady()) {
            // minuteTimeStamp is the primary key, so each minute has at most one row; the REPLACE
            // and UPDATE statements for minutes depend on that.
            String minuteSql = "CREATE TABLE IF NOT EXISTS " + minuteTable + "(minuteTimeStamp INTEGER  NOT NULL  PRIMARY KEY DEFAULT 0,wSteps INTEGER DEFAULT 0,rSteps integer  DEFAULT 0,distance integer  DEFAULT 0,sleepSecond integer  DEFAULT 0,sleepState integer DEFAULT 0,calories integer  DEFAULT 0,skinTemperature Double,heartRate integer,isWear integer,skin_touch integer DEFAULT 0,acttype integer DEFAULT 0,uv integer DEFAULT 0,voc integer DEFAULT 0,alcohol integer DEFAULT 0,activitydata integer DEFAULT 0,bphp integer DEFAULT 0,bplp integer DEFAULT 0)";
            // Mirrors the minute table's layout without the voc, alcohol, bphp and bplp columns.
            String minuteRowSql = "CREATE TABLE IF NOT EXISTS " + minuteRowTable + "(minuteTimeStamp INTEGER  NOT NULL  PRIMARY KEY DEFAULT 0,wSteps INTEGER DEFAULT 0,rSteps integer  DEFAULT 0,distance integer  DEFAULT 0,sleepSecond integer  DEFAULT 0,sleepState integer DEFAULT 0,calories integer  DEFAULT 0,skinTemperature Double,heartRate integer,isWear integer,skin_touch integer DEFAULT 0,acttype integer DEFAULT 0,uv integer DEFAULT 0,activitydata integer DEFAULT 0)";
            // Sport rows are keyed by (startTime, sporttype), so saving an activity with the same
            // start second and type replaces the old one.
            String sportSql = "CREATE TABLE IF NOT EXISTS " + sportTable + "(startTime integer  NOT NULL  DEFAULT 0,endTime integer  NOT NULL  DEFAULT 0,sporttype integer  NOT NULL  DEFAULT 0,totalWSteps integer  DEFAULT 0,totalRSteps integer DEFAULT 0,totalSteps integer  DEFAULT 0,wakeUpTimes integer DEFAULT 0,totalCalories integer  DEFAULT 0,avgSkinTemperature Float  DEFAULT 0,totalSleepTime integer  DEFAULT 0,totalDistance integer  DEFAULT 0,activityComment Varchar DEFAULT NO,uv integer DEFAULT 0,avghr integer DEFAULT 0,gpsid integer DEFAULT 0,trailtype INTEGER DEFAULT 0,";
            sportSql = sportSql + "Primary Key(startTime, sporttype))";
            // One row per day, keyed by the day's begin time.
            String dayTotalSql = "CREATE TABLE IF NOT EXISTS " + dayTotalTable + "(daybeginTime integer  NOT NULL  PRIMARY KEY DEFAULT 0,caloriesTotal integer DEFAULT 0,distanceTotal integer  DEFAULT 0,heartRate integer  DEFAULT 0,rstepTotal integer  DEFAULT 0,wstepTotal integer  DEFAULT 0,stepTotal integer DEFAULT 0,sleepTotal integer  DEFAULT 0,skinTemperature Float  DEFAULT 0,wakeupTimes integer  DEFAULT 0,sleepEfficent Float DEFAULT 0,caloriesSport integer  DEFAULT 0,caloriesMetablism integer  DEFAULT 0,acttype integer DEFAULT 0,uv integer DEFAULT 0,sportsTimeTotal integer  DEFAULT 0,bplp integer  DEFAULT 0,bphp integer  DEFAULT 0,bphr integer  DEFAULT 0,bptime integer  DEFAULT 0,bpcount integer  DEFAULT 0)";
            // Contacts are keyed by id; a row inserted without an id gets 1 from the column
            // default.
            String contactSql = "CREATE TABLE IF NOT EXISTS " + contactTable + "(id integer NOT NULL PRIMARY KEY DEFAULT 1,avatar Varchar DEFAULT null,phone Varchar  DEFAULT null,relation Varchar  DEFAULT null,myname Varchar  DEFAULT null,contact Varchar  DEFAULT null,onoff integer  DEFAULT 0)";
            // Trails are keyed by nGpsId; the temperatures default to -99 when not given.
            String trailSql = "CREATE TABLE IF NOT EXISTS " + trailTable + "(nGpsId INTEGER NOT NULL PRIMARY KEY DEFAULT 0,lStartTime INTEGER DEFAULT 0,lEndTime INTEGER  DEFAULT 0,fCalories Float  DEFAULT 0,fDistance Float  DEFAULT 0,nRunDis INTEGER  DEFAULT 0,lRunTime Long  DEFAULT 0,fPace Float  DEFAULT 0,bUploadFlag Boolean DEFAULT false,bGPSUploadFlag Boolean DEFAULT false,nTrailType INTEGER DEFAULT 0,nWeatherType INTEGER DEFAULT 0,nHighTemp INTEGER DEFAULT -99,nLowTemp INTEGER DEFAULT -99,nWorkoutId INTEGER DEFAULT 0,nGOGPSBodyState INTEGER DEFAULT 1,nGOGPSBreathState INTEGER DEFAULT 1)";
            // GPS points are keyed by (timestamp, localid), so two points with the same
            // millisecond timestamp need different local ids.
            String gpsSql = "CREATE TABLE IF NOT EXISTS " + gpsTable + "(timestamp LONG NOT NULL DEFAULT 0,gpsid LONG  DEFAULT 0,localid LONG NOT NULL DEFAULT 0,lng DOUBLE  DEFAULT 0,lat DOUBLE  DEFAULT 0,dis Float  DEFAULT 0,isTracking INTEGER DEFAULT 1,gpstype INTEGER DEFAULT 0,";
            gpsSql = gpsSql + "Primary Key(timestamp, localid))";
            // Keyed by Time, which saveHealthIndex sets to the day begin, giving one row per day;
            // the eleven Float columns from TLt27H to TGt38H hold mfPeriod[0] to mfPeriod[10] in
            // order.
            String healthIndexSql = "CREATE TABLE IF NOT EXISTS " + healthIndexTable + " (Time integer NOT NULL  PRIMARY KEY DEFAULT 0,Level integer DEFAULT 0,Gender integer DEFAULT 0,Age integer DEFAULT 0,HealthIndex integer DEFAULT 0,Heart integer DEFAULT 0,SPHRI integer DEFAULT 0,RHR integer DEFAULT 0,RHRI integer DEFAULT 0,RHRG integer DEFAULT 0,FHRM integer DEFAULT 0,FHRI integer DEFAULT 0,FHRG integer DEFAULT 0,BHRM integer DEFAULT 0,BHRI integer DEFAULT 0,BHRG integer DEFAULT 0,SHRM integer DEFAULT 0,SHRI integer DEFAULT 0,SHRG integer DEFAULT 0,MHRM integer DEFAULT 0,MHRI integer DEFAULT 0,MHRG integer DEFAULT 0,Temp2 integer DEFAULT 0,AVGT Float DEFAULT 0,TLt27H Float DEFAULT 0,T27_28H Float DEFAULT 0,T28_29H Float DEFAULT 0,T29_30H Float DEFAULT 0,T30_31H Float DEFAULT 0,T31_34H Float DEFAULT 0,T34_35H Float DEFAULT 0,T35_36H Float DEFAULT 0,T36_37H Float DEFAULT 0,T37_38H Float DEFAULT 0,TGt38H Float DEFAULT 0,Sleep Integer DEFAULT 0,SLT Long DEFAULT 0,SLG Long DEFAULT 0,LSL Long DEFAULT 0,DSL Long DEFAULT 0,Step Integer DEFAULT 0,SP Integer DEFAULT 0,SPG Integer DEFAULT 0,Cal Integer DEFAULT 0,CM Integer DEFAULT 0,CS Integer DEFAULT 0,CSG Integer DEFAULT 0)";
            String healthIndexListSql = "CREATE TABLE IF NOT EXISTS " + healthIndexListTable + " (Time integer NOT NULL  PRIMARY KEY DEFAULT 0,Level integer DEFAULT 0,HealthIndex integer DEFAULT 0)";
            // The reminder table has no key, so uniqueness of an hour and minute rests on
            // saveReminder calling findReminder first; INSERT OR REPLACE alone never finds a
            // conflict here and simply appends.
            String reminderSql = "CREATE TABLE IF NOT EXISTS " + reminderTable + " (hour integer DEFAULT 0,minute integer DEFAULT 0,name Varchar,repeatdaily Integer DEFAULT 1,isoclock Integer DEFAULT 0,weekday Integer DEFAULT 0,isEnable Integer DEFAULT 1)";
            // BLE records are keyed by timestamp and start with uploaded = 0 unless a value is
            // given.
            String bleAlarmSql = "CREATE TABLE IF NOT EXISTS " + bleAlarmTable + " (timestamp long PRIMARY KEY DEFAULT 0,userid integer DEFAULT 0,connected long DEFAULT 0,address Varchar DEFAULT NULL,period Integer DEFAULT 0,durationWeb Integer DEFAULT 0,lat double DEFAULT 0,lon double DEFAULT 0,clingid Varchar DEFAULT NULL,timezone long DEFAULT 0,uploaded Integer DEFAULT 0)";
            try {
                // Every statement goes through execSqlNoArgs, so one failing CREATE does not stop
                // the later ones.
                execSqlNoArgs(db, minuteSql);
                execSqlNoArgs(db, minuteRowSql);
                execSqlNoArgs(db, sportSql);
                execSqlNoArgs(db, dayTotalSql);
                execSqlNoArgs(db, contactSql);
                execSqlNoArgs(db, trailSql);
                execSqlNoArgs(db, gpsSql);
                execSqlNoArgs(db, healthIndexSql);
                execSqlNoArgs(db, healthIndexListSql);
                execSqlNoArgs(db, reminderSql);
                execSqlNoArgs(db, bleAlarmSql);
                // add columns missing from tables created by older versions
                if (!columnExists(db, minuteTable, "activitydata")) {
                    // ALTER TABLE ADD COLUMN fails on a column that already exists, so each
                    // addition is guarded by columnExists.
                    addIntColumn(db, minuteTable, "activitydata");
                }
                if (!columnExists(db, minuteTable, "acttype")) {
                    addIntColumn(db, minuteTable, "acttype");
                }
                if (!columnExists(db, minuteRowTable, "acttype")) {
                    addIntColumn(db, minuteRowTable, "acttype");
                }
                if (!columnExists(db, dayTotalTable, "acttype")) {
                    addIntColumn(db, dayTotalTable, "acttype");
                }
                if (!columnExists(db, minuteTable, "uv")) {
                    addIntColumn(db, minuteTable, "uv");
                }
                if (!columnExists(db, minuteRowTable, "uv")) {
                    addIntColumn(db, minuteRowTable, "uv");
                }
                if (!columnExists(db, dayTotalTable, "uv")) {
                    addIntColumn(db, dayTotalTable, "uv");
                }
                if (!columnExists(db, dayTotalTable, "bphp")) {
                    addIntColumn(db, dayTotalTable, "bphp");
                }
                if (!columnExists(db, dayTotalTable, "bplp")) {
                    addIntColumn(db, dayTotalTable, "bplp");
                }
                if (!columnExists(db, dayTotalTable, "bphr")) {
                    addIntColumn(db, dayTotalTable, "bphr");
                }
                if (!columnExists(db, dayTotalTable, "bptime")) {
                    addIntColumn(db, dayTotalTable, "bptime");
                }
                if (!columnExists(db, dayTotalTable, "bpcount")) {
                    addIntColumn(db, dayTotalTable, "bpcount");
                }
                if (!columnExists(db, sportTable, "uv")) {
                    addIntColumn(db, sportTable, "uv");
                }
                if (!columnExists(db, sportTable, "avghr")) {
                    addIntColumn(db, sportTable, "avghr");
                }
                if (!columnExists(db, sportTable, "gpsid")) {
                    addIntColumn(db, sportTable, "gpsid");
                }
                if (!columnExists(db, sportTable, "trailtype")) {
                    addIntColumn(db, sportTable, "trailtype");
                }
                if (!columnExists(db, gpsTable, "dis")) {
                    addFloatColumn(db, gpsTable, "dis");
                }
                if (!columnExists(db, gpsTable, "isTracking")) {
                    // Old GPS rows get isTracking 1, the same default the CREATE statement uses,
                    // so existing points read as tracking.
                    addIntColumnWithDefault(db, gpsTable, "isTracking", 1);
                }
                if (!columnExists(db, gpsTable, "gpstype")) {
                    addIntColumn(db, gpsTable, "gpstype");
                }
                if (!columnExists(db, trailTable, "bUploadFlag")) {
                    addBooleanColumn(db, trailTable, "bUploadFlag");
                }
                if (!columnExists(db, trailTable, "bGPSUploadFlag")) {
                    addBooleanColumn(db, trailTable, "bGPSUploadFlag");
                }
                if (!columnExists(db, trailTable, "nRunDis")) {
                    addIntColumn(db, trailTable, "nRunDis");
                }
                if (!columnExists(db, trailTable, "lRunTime")) {
                    addLongColumn(db, trailTable, "lRunTime");
                }
                if (!columnExists(db, trailTable, "nTrailType")) {
                    addLongColumn(db, trailTable, "nTrailType");
                }
                if (!columnExists(db, trailTable, "nWeatherType")) {
                    addLongColumn(db, trailTable, "nWeatherType");
                }
                if (!columnExists(db, trailTable, "nHighTemp")) {
                    addLongColumn(db, trailTable, "nHighTemp");
                }
                if (!columnExists(db, trailTable, "nLowTemp")) {
                    addLongColumn(db, trailTable, "nLowTemp");
                }
                if (!columnExists(db, trailTable, "nWorkoutId")) {
                    addIntColumn(db, trailTable, "nWorkoutId");
                }
                if (!columnExists(db, trailTable, "nGOGPSBodyState")) {
                    addIntColumn(db, trailTable, "nGOGPSBodyState");
                }
                if (!columnExists(db, trailTable, "nGOGPSBreathState")) {
                    addIntColumn(db, trailTable, "nGOGPSBreathState");
                }
                if (!columnExists(db, minuteTable, "voc")) {
                    addIntColumn(db, minuteTable, "voc");
                }
                if (!columnExists(db, minuteTable, "bphp")) {
                    addIntColumn(db, minuteTable, "bphp");
                }
                if (!columnExists(db, minuteTable, "bplp")) {
                    addIntColumn(db, minuteTable, "bplp");
                }
                if (!columnExists(db, minuteTable, "alcohol")) {
                    addIntColumn(db, minuteTable, "alcohol");
                }
                if (!columnExists(db, reminderTable, "weekday")) {
                    addIntColumn(db, reminderTable, "weekday");
                }
                if (!columnExists(db, bleAlarmTable, "clingid")) {
                    addVarcharColumn(db, bleAlarmTable, "clingid");
                }
                if (!columnExists(db, bleAlarmTable, "uploaded")) {
                    addIntColumn(db, bleAlarmTable, "uploaded");
                }
                if (!columnExists(db, bleAlarmTable, "durationWeb")) {
                    addIntColumn(db, bleAlarmTable, "durationWeb");
                }
                if (!columnExists(db, reminderTable, "isEnable")) {
                    // Existing reminders get isEnable 1, so getReminders, which filters on
                    // isEnable > 0, keeps returning them after the column is added.
                    addIntColumnWithDefault(db, reminderTable, "isEnable", 1);
                }
                // Runs last, after the GPS table has its full column set, because the copy matches
                // columns by position.
                migrateOldGpsTable(db);
            } catch (SQLiteException e) {
            }
        }
    }

    /**
     * Sets the uploaded flag of the BLE record with exactly this timestamp to 1 or 0; timestamps
     * at or below 1388505600 are ignored. It does not check isDatabaseReady and uses the db passed
     * in, which updateUploadedFlags supplies inside a transaction.
     */
    public void updateUploadedFlag(SQLiteDatabase db, long timestamp, boolean uploaded) {
        if (timestamp > 1388505600) {
            String sql = String.format(Locale.US, "UPDATE %s set uploaded = %d where timestamp = %d;", new Object[]{bleAlarmTable, Integer.valueOf(uploaded ? 1 : 0), Long.valueOf(timestamp)});
            try {
                execSqlNoArgs(db, sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveBleAlarm(SQLiteDatabase db, ClingBleAlarmConnectionModel model) {
        saveBleAlarmWithFlag(db, model, false);
    }

    /**
     * Writes one record with REPLACE on the timestamp key, so a record whose timestamp already
     * exists is overwritten in full, uploaded flag included. A null address or cling id is stored
     * as an empty string.
     */
    public void saveBleAlarmWithFlag(SQLiteDatabase db, ClingBleAlarmConnectionModel model, boolean uploaded) {
        if (isDatabaseReady() && db != null && model != null) {
            try {
                // The eleven values follow insertBleAlarmSql's column order: timestamp, userid,
                // connected, address, period, durationWeb, lat, lon, timezone, clingid, uploaded.
                Object[] bindArgs = new Object[11];
                bindArgs[0] = Long.valueOf(model.mlTimeStamp);
                bindArgs[1] = Integer.valueOf(model.mnUserid);
                bindArgs[2] = Integer.valueOf(model.mbConnected ? 1 : 0);
                bindArgs[3] = model.mstrAddress != null ? model.mstrAddress : "";
                bindArgs[4] = Long.valueOf(model.mlDuration);
                bindArgs[5] = Long.valueOf(model.mlDurationServer);
                bindArgs[6] = Double.valueOf(model.mdLat);
                bindArgs[7] = Double.valueOf(model.mdLng);
                bindArgs[8] = Long.valueOf(model.mlTimezone);
                bindArgs[9] = model.mstrClingId != null ? model.mstrClingId : "";
                bindArgs[10] = Integer.valueOf(uploaded ? 1 : 0);
                execSql(db, insertBleAlarmSql, bindArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * REPLACE keyed by daybeginTime, so a later save for the same day overwrites the whole row.
     * The begin time is narrowed to int for binding. The db is the caller's, usually inside
     * saveDayTotals' transaction, and the result of execSql is not returned.
     */
    public void saveDayTotal(SQLiteDatabase db, DayTotalDataModel dayTotalDataModel) {
        if (dayTotalDataModel != null && isDatabaseReady()) {
            TagLogger.logInfo(TAG, insertDayTotalSql);
            execSql(db, insertDayTotalSql, new Object[]{Integer.valueOf((int) dayTotalDataModel.mDayBeginTime), Integer.valueOf(dayTotalDataModel.mCaloriesTotal), Integer.valueOf(dayTotalDataModel.mDistanceTotal), Integer.valueOf(dayTotalDataModel.mHeartRate), Integer.valueOf(dayTotalDataModel.mRstepTotal), Integer.valueOf(dayTotalDataModel.mWstepTotal), Integer.valueOf(dayTotalDataModel.mStepTotal), Integer.valueOf(dayTotalDataModel.mSleepTotal), Float.valueOf(dayTotalDataModel.mSkinTemperature), Integer.valueOf(dayTotalDataModel.mWakeupTimes), Float.valueOf(dayTotalDataModel.mSleepEfficent), Integer.valueOf(dayTotalDataModel.mCaloriesSport), Integer.valueOf(dayTotalDataModel.mCaloriesMetablism), Integer.valueOf(dayTotalDataModel.mSportsTimeTotal), Integer.valueOf(dayTotalDataModel.mnSportType), Integer.valueOf(dayTotalDataModel.mnUV), Integer.valueOf(dayTotalDataModel.mnBPlp), Integer.valueOf(dayTotalDataModel.mnBPhp), Integer.valueOf(dayTotalDataModel.mnBPhr), Long.valueOf(dayTotalDataModel.mlBPtime), Integer.valueOf(dayTotalDataModel.mnBPcount)});
        }
    }

    /**
     * ALTER TABLE gives every existing row the default value; the Locale.US format keeps the
     * digits of the default ASCII.
     */
    public void addIntColumnWithDefault(SQLiteDatabase db, String table, String column, int defaultValue) {
        execSqlNoArgs(db, String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s integer DEFAULT %d;", new Object[]{table, column, Integer.valueOf(defaultValue)}));
    }

    /**
     * Deletes every reminder stored at the hour and minute of tmpRemind; other fields are not
     * compared.
     */
    public void deleteReminder(PERIPHERAL_USER_REMINDER_CONTEXT tmpRemind) {
        if (tmpRemind != null && isDatabaseReady()) {
            execSqlNoArgs(getWritableDatabase(), String.format(Locale.US, "DELETE FROM %s WHERE hour = %d AND minute = %d", new Object[]{reminderTable, Integer.valueOf(tmpRemind.hour), Integer.valueOf(tmpRemind.minute)}));
        }
    }

    /**
     * REPLACE keyed by id, so saving an existing id overwrites that contact; mbEnabled is stored
     * as 1 or 0 in onoff and mstrComment goes to the contact column.
     */
    public void saveContact(ContactInfoModel contactInfoModel) {
        if (contactInfoModel != null && isDatabaseReady()) {
            execSql(getReadableDatabase(), insertContactSql, new Object[]{Integer.valueOf(contactInfoModel.mnId), contactInfoModel.mstrAvatar, contactInfoModel.mstrPhone, contactInfoModel.mstrRelation, contactInfoModel.mstrMyName, contactInfoModel.mstrComment, Integer.valueOf(contactInfoModel.mbEnabled ? 1 : 0)});
        }
    }

    /**
     * Stores one health index per day: the timestamp is reduced to its day begin before binding,
     * so two saves on the same day leave only the later. Timestamps at or below 1388505600 are
     * ignored, and the 47 values follow insertHealthIndexSql's column order.
     */
    public void saveHealthIndex(HealthIndexModel healthIndexModel) {
        if (healthIndexModel != null && healthIndexModel.mlTimestamp > 1388505600) {
            if (isDatabaseReady()) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                long dayBeginTime = TimeUtils.getDayBeginTime(healthIndexModel.mlTimestamp);
                execSql(writableDatabase, insertHealthIndexSql, new Object[]{Long.valueOf(dayBeginTime), Integer.valueOf(healthIndexModel.mnLevel), Integer.valueOf(healthIndexModel.mnGender), Integer.valueOf(healthIndexModel.mnAge), Integer.valueOf(healthIndexModel.mnHealthIndex), Integer.valueOf(healthIndexModel.mnIndexHeartrate), Integer.valueOf(healthIndexModel.mHihrm.mnSPHRI), Integer.valueOf(healthIndexModel.mHihrm.mnRHR), Integer.valueOf(healthIndexModel.mHihrm.mnRHRI), Integer.valueOf(healthIndexModel.mHihrm.mnRHRG), Integer.valueOf(healthIndexModel.mHihrm.mnFHRM), Integer.valueOf(healthIndexModel.mHihrm.mnFHRI), Integer.valueOf(healthIndexModel.mHihrm.mnFHRG), Integer.valueOf(healthIndexModel.mHihrm.mnBHRM), Integer.valueOf(healthIndexModel.mHihrm.mnBHRI), Integer.valueOf(healthIndexModel.mHihrm.mnBHRG), Integer.valueOf(healthIndexModel.mHihrm.mnSHRM), Integer.valueOf(healthIndexModel.mHihrm.mnSHRI), Integer.valueOf(healthIndexModel.mHihrm.mnSHRG), Integer.valueOf(healthIndexModel.mHihrm.mnMHRM), Integer.valueOf(healthIndexModel.mHihrm.mnMHRI), Integer.valueOf(healthIndexModel.mHihrm.mnMHRG), Integer.valueOf(healthIndexModel.mnIndexTemp), Float.valueOf(healthIndexModel.mHitm.mfTempAvg), Float.valueOf(healthIndexModel.mHitm.mfPeriod[0]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[1]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[2]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[3]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[4]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[5]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[6]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[7]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[8]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[9]), Float.valueOf(healthIndexModel.mHitm.mfPeriod[10]), Integer.valueOf(healthIndexModel.mnIndexSleep), Long.valueOf(healthIndexModel.mHisleepm.mlPeriodSleepTotal), Long.valueOf(healthIndexModel.mHisleepm.mlPeriodSleepGoal), Long.valueOf(healthIndexModel.mHisleepm.mlPeriodSleepLight), Long.valueOf(healthIndexModel.mHisleepm.mlPeriodSleepSound), Integer.valueOf(healthIndexModel.mnIndexStep), Integer.valueOf(healthIndexModel.mHistepm.mnStepTotal), Integer.valueOf(healthIndexModel.mHistepm.mnStepGoal), Integer.valueOf(healthIndexModel.mnIndexCalories), Integer.valueOf(healthIndexModel.mHicm.mnCaloriesMetablism), Integer.valueOf(healthIndexModel.mHicm.mnCaloriesSport), Integer.valueOf(healthIndexModel.mHicm.mnCaloriesSportGoal)});
            }
        }
    }

    /**
     * Deletes the sport row matching both key columns, start time and sport type, after logging
     * the type name and start time. An SQLException from execSQL reaches the caller.
     */
    public void deleteTimeActivity(TimeActivityModel timeActivityModel) {
        if (timeActivityModel != null && isDatabaseReady()) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            TagLogger.logInfo(TAG, "delete bubble: %s, %s", SdkUtils.getSportTypeName(timeActivityModel.miSporttype), TimeUtils.formatHourMinute(timeActivityModel.mlStartTime));
            writableDatabase.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE startTime = %d AND sporttype = %d;", new Object[]{sportTable, Long.valueOf(timeActivityModel.mlStartTime), Integer.valueOf(timeActivityModel.miSporttype)}));
        }
    }

    /**
     * The caller supplies all 17 values in insertTrailSql's column order, from nGpsId to
     * nGOGPSBreathState; REPLACE keyed by nGpsId overwrites an existing trail with that id.
     */
    public void insertTrailRecord(Object[] bindArgs) {
        if (bindArgs != null && isDatabaseReady()) {
            execSql(getReadableDatabase(), insertTrailSql, bindArgs);
        }
    }

    /**
     * Returns whether a minute row exists at exactly this timestamp; false for a null db,
     * timestamps at or below 1388505600, unready tables or query errors. saveMinuteData calls it
     * with already-rounded timestamps, so the exact match finds the row.
     */
    public boolean hasMinuteAt(SQLiteDatabase db, long timestamp) {
        boolean exists = false;
        if (db != null && timestamp > 1388505600) {
            if (isDatabaseReady()) {
                String sql = "Select COUNT(*) from " + minuteTable + " where minuteTimeStamp = " + timestamp;
                if (db != null) {
                    try {
                        Cursor rawQuery = db.rawQuery(sql, null);
                        if (rawQuery != null) {
                            if (rawQuery.moveToNext()) {
                                if (rawQuery.getInt(0) > 0) {
                                    exists = true;
                                }
                            }
                            rawQuery.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Null input, a timestamp at or below 1388505600 or unready tables count as success with
     * nothing written, so saveHealthIndexLists only reports real statement failures. Otherwise the
     * day's row is replaced.
     */
    public boolean saveHealthIndexList(SQLiteDatabase db, HealthIndexListModel healthIndexListModel) {
        if (healthIndexListModel == null || healthIndexListModel.mlTimestamp <= 1388505600 || !isDatabaseReady()) {
            return true;
        }
        return execSql(db, insertHealthIndexListSql, new Object[]{Long.valueOf(TimeUtils.getDayBeginTime(healthIndexListModel.mlTimestamp)), Integer.valueOf(healthIndexListModel.mnLevel), Integer.valueOf(healthIndexListModel.mnHealthIndex)});
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; any exception, including a
     * null db, reads as false.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean exists = false;
        TagLogger.logInfo(TAG, "check table existing for (%s)", tableName);
        if (tableName != null) {
            try {
                Cursor rawQuery = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ? ", new String[]{tableName.trim()});
                if (rawQuery != null) {
                    if (rawQuery.moveToNext()) {
                        if (rawQuery.getInt(0) > 0) {
                            exists = true;
                        }
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return exists;
    }

    /**
     * LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex answers
     * without reading data; a missing table raises an error that is logged and read as false.
     */
    public boolean columnExists(SQLiteDatabase db, String table, String column) {
        boolean exists = false;
        Cursor rawQuery = null;
        try {
            rawQuery = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (rawQuery != null && rawQuery.getColumnIndex(column) != -1) {
                exists = true;
            }
        } catch (Exception e) {
            TagLogger.logError(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (rawQuery != null && !rawQuery.isClosed()) {
                rawQuery.close();
            }
        }
        return exists;
    }

    /**
     * Saves full minute records while holding mindataLock, so it cannot overlap
     * saveSleepMinuteList.
     */
    public boolean saveMinuteListSynced(ArrayList<MinuteData> mindataarray) {
        boolean saved = false;
        synchronized (mindataLock) {
            saved = saveMinuteList(mindataarray, false);
            // notify wakes one thread waiting on mindataLock, if any, and must be called while
            // holding that monitor, as it is here.
            mindataLock.notify();
        }
        return saved;
    }

    /**
     * Returns false if any record failed, but a failure does not roll back its batch: every batch
     * is committed. lastMinuteTimeStamp is cleared after each batch, so the timestamp repair in
     * saveMinuteData works only within one batch of 2000.
     */
    public boolean saveMinuteList(ArrayList<MinuteData> mindataarray, boolean isSleep) {
        boolean result = true;
        if (isDatabaseReady() && mindataarray != null && mindataarray.size() > 0) {
            // rows are written in transactions of at most 2000 entries
            int j = 2000;
            SQLiteDatabase sqliteDb = getWritableDatabase();
            // size / 2000 + 1 transactions: 4500 records give three, covering indexes 0–1999,
            // 2000–3999 and 4000–4499, and exactly 4000 records give a third, empty transaction
            // that commits nothing.
            int transactions = (mindataarray.size() / j) + 1;
            for (int i = 0; i < transactions; i++) {
                sqliteDb.beginTransaction();
                try {
                    for (int k = 0; k < j; k++) {
                        int index = (i * j) + k;
                        if (index >= mindataarray.size()) {
                            break;
                        } else if (!saveMinuteData(sqliteDb, mindataarray.get(index), isSleep)) {
                            result = false;
                        }
                    }
                    sqliteDb.setTransactionSuccessful();
                } finally {
                    sqliteDb.endTransaction();
                    // Clearing here means the first out-of-range record of the next batch has no
                    // predecessor and is dropped.
                    this.lastMinuteTimeStamp = 0;
                }
            }
        }
        return result;
    }

    /**
     * Counts stored minutes in the day holding dayTimestamp, from its begin to begin plus 86399
     * inclusive.
     */
    public int getMinuteCountOfDay(long dayTimestamp) {
        long beginTime = TimeUtils.getDayBeginTime(dayTimestamp);
        return getMinuteCount(beginTime, (86400 + beginTime) - 1);
    }

    /**
     * Counts minutes in [beginTime, endTime] with skin temperature from startTemp inclusive to
     * endTemp exclusive and fewer than 50 steps in wSteps + rSteps, and returns the count times
     * 60, in seconds. For 36 to 37, a reading of 36.0 counts and 37.0 does not.
     */
    public long getSkinTempRangeMinutes(long beginTime, long endTime, double startTemp, double endTemp) {
        long val = 0;
        if (!isDatabaseReady()) {
            return 0;
        }
        try {
            // The step filter keeps only minutes with little movement; a minute with 30 walking
            // and 25 running steps sums to 55 and is left out.
            Cursor rawQuery = getReadableDatabase().rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?) AND (skinTemperature >= %f AND skinTemperature < %f) AND (wSteps + rSteps < 50);", new Object[]{minuteTable, Double.valueOf(startTemp), Double.valueOf(endTemp)}), new String[]{String.valueOf(beginTime), String.valueOf(endTime)});
            if (rawQuery != null) {
                if (rawQuery.moveToFirst()) {
                    val = (long) (rawQuery.getInt(0) * 60);
                }
                rawQuery.close();
            }
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Returns at most limit records with uploaded = 0, oldest timestamp first, or null rather than
     * empty when none match or the tables are not ready.
     */
    public ArrayList<ClingBleAlarmConnectionModel> getUnuploadedBleAlarms(int limit) {
        ArrayList<ClingBleAlarmConnectionModel> al = null;
        if (isDatabaseReady()) {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                String sql = String.format(Locale.US, "SELECT * FROM %s where uploaded = 0 Order By timestamp Limit %d;", new Object[]{bleAlarmTable, Integer.valueOf(limit)});
                try {
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            al = new ArrayList<>();
                            do {
                                al.add(buildBleAlarm(cursor));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return al;
    }

    /**
     * Replaces the shared instance with a new helper, which reads the current member id again; the
     * instance this is called on keeps its own state.
     */
    public void resetInstance() {
        SingletonHolder.recreate();
    }

    /**
     * Deletes sport rows that overlap [timeBegin, timeEnd] at all, not only those inside it: an
     * activity from T to T + 600 is removed for a range T + 300 to T + 900, because it ends after
     * the range starts and starts before it ends. Nothing happens unless timeBegin > 1388505600,
     * timeEnd is not in the future and timeEnd > timeBegin.
     */
    public void deleteSportDataInRange(long timeBegin, long timeEnd) {
        if (isDatabaseReady() && timeBegin > 1388505600 && timeEnd <= TimeUtils.getCurrentTimeSeconds() && timeEnd > timeBegin) {
            try {
                // The bounds are formatted into the SQL as integers under Locale.US.
                getWritableDatabase().execSQL(String.format(Locale.US, "DELETE FROM %s WHERE endTime >= %d AND startTime <= %d;", new Object[]{sportTable, Long.valueOf(timeBegin), Long.valueOf(timeEnd)}));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an integer column whose existing rows read 0.
     */
    public void addIntColumn(SQLiteDatabase db, String table, String column) {
        addIntColumnWithDefault(db, table, column, 0);
    }

    /**
     * Updates the reminder at tmpRemind's hour and minute. For an o'clock alarm only repeatdaily
     * and weekday change; for any other reminder the name, repeatdaily, weekday and isEnable are
     * written and isoclock is set to 0.
     */
    public void updateReminder(PERIPHERAL_USER_REMINDER_CONTEXT tmpRemind) {
        if (tmpRemind != null && isDatabaseReady()) {
            SQLiteDatabase sqliteDb = getWritableDatabase();
            String sql;
            Object[] bindArgs = null;
            // Name and enabled state of an o'clock alarm are left as stored.
            if (tmpRemind.isOclockAlarm) {
                TagLogger.logInfo(TAG, "REMINDER: addReminder(update oclock): " + tmpRemind.toString());
                sql = String.format(Locale.US, "UPDATE %s set repeatdaily = %d, weekday= %d WHERE hour = %d AND minute = %d", new Object[]{reminderTable, Integer.valueOf(tmpRemind.bRepeatDaily ? 1 : 0), Integer.valueOf(tmpRemind.weekday), Integer.valueOf(tmpRemind.hour), Integer.valueOf(tmpRemind.minute)});
            } else {
                TagLogger.logInfo(TAG, "REMINDER: addReminder(update smart): " + tmpRemind.toString());
                // The name is bound as a parameter through the ? placeholder, while the numbers
                // are formatted into the text.
                String str = "UPDATE %s set \"name\" = ?, repeatdaily = %d, isoclock = %d, weekday = %d, isEnable = %d WHERE hour = %d AND minute = %d";
                Object[] formatArgs = new Object[7];
                formatArgs[0] = reminderTable;
                formatArgs[1] = Integer.valueOf(tmpRemind.bRepeatDaily ? 1 : 0);
                formatArgs[2] = Integer.valueOf(0);
                formatArgs[3] = Integer.valueOf(tmpRemind.weekday);
                formatArgs[4] = Integer.valueOf(tmpRemind.isEnable ? 1 : 0);
                formatArgs[5] = Integer.valueOf(tmpRemind.hour);
                formatArgs[6] = Integer.valueOf(tmpRemind.minute);
                sql = String.format(Locale.US, str, formatArgs);
                bindArgs = new Object[]{String.valueOf(tmpRemind.name)};
            }
            TagLogger.logInfo(TAG, "REMINDER: addReminder(update smart): " + tmpRemind.toString());
            execSql(sqliteDb, sql, bindArgs);
        }
    }

    /**
     * REPLACE keyed by (startTime, sporttype). Start and end times and the float calories, sleep
     * time and distance are cast to int, so 123.9 calories is stored as 123, while
     * avgSkinTemperature stays a float.
     */
    public void saveTimeActivity(TimeActivityModel timeActivityModel) {
        if (timeActivityModel != null && isDatabaseReady()) {
            execSql(getWritableDatabase(), insertSportSql, new Object[]{Integer.valueOf((int) timeActivityModel.mlStartTime), Integer.valueOf((int) timeActivityModel.mlEndTime), Integer.valueOf(timeActivityModel.miSporttype), Integer.valueOf(timeActivityModel.miTotalWSteps), Integer.valueOf(timeActivityModel.miTotalRSteps), Integer.valueOf(timeActivityModel.miTotalSteps), Integer.valueOf(timeActivityModel.miWakeUpTimes), Integer.valueOf((int) timeActivityModel.mfTotalCalories), Float.valueOf(timeActivityModel.mfAvgSkinTemperature), Integer.valueOf((int) timeActivityModel.mfTotalSleepTime), Integer.valueOf((int) timeActivityModel.mfTotalDistance), timeActivityModel.mstrActivityComment, Integer.valueOf(timeActivityModel.miUV), Integer.valueOf(timeActivityModel.miAvgHr), Integer.valueOf(timeActivityModel.miGPSID), Integer.valueOf(timeActivityModel.mnTrailType)});
        }
    }

    /**
     * Merges each incoming record with the stored one of the same timestamp, then writes the whole
     * list in one transaction with the same uploaded flag. The stored record is reused as the
     * object written, so its other columns survive the REPLACE.
     */
    public void saveBleAlarmList(ArrayList<ClingBleAlarmConnectionModel> list, boolean uploaded) {
        if (list != null && list.size() > 0) {
            ArrayList<ClingBleAlarmConnectionModel> array = new ArrayList<>();
            for (ClingBleAlarmConnectionModel item : list) {
                // merge with the stored record of the same timestamp
                ClingBleAlarmConnectionModel oldItem = getBleAlarmByTimestamp(item.mlTimeStamp);
                if (oldItem != null) {
                    // The server-side duration always comes from the incoming record.
                    oldItem.mlDurationServer = item.mlDurationServer;
                    if (oldItem.mstrAddress == null) {
                        oldItem.mstrAddress = item.mstrAddress;
                    }
                    // A missing user id is filled from the incoming record, or from the session's
                    // member id when the incoming one is missing too.
                    if (oldItem.mnUserid <= 0) {
                        if (item.mnUserid > 0) {
                            oldItem.mnUserid = item.mnUserid;
                        } else {
                            oldItem.mnUserid = SessionState.getInstance().getUserMemberId();
                        }
                    }
                    // A duration not from the server replaces the stored one outright; a server
                    // duration only raises it.
                    if (!item.mbFromServer) {
                        oldItem.mlDuration = item.mlDuration;
                    } else if (oldItem.mlDuration < item.mlDuration) {
                        oldItem.mlDuration = item.mlDuration;
                    }
                    item = oldItem;
                }
                array.add(item);
            }
            // Opened once for the whole list, outside the merge loop, which reads through the
            // readable database.
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    db.beginTransaction();
                    for (ClingBleAlarmConnectionModel item : array) {
                        saveBleAlarmWithFlag(db, item, uploaded);
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Saves sleep-only updates while holding mindataLock, so it cannot overlap
     * saveMinuteListSynced; only existing minute rows are changed.
     */
    public boolean saveSleepMinuteList(ArrayList<MinuteData> mindataarray) {
        boolean saveMinuteList;
        synchronized (mindataLock) {
            saveMinuteList = saveMinuteList(mindataarray, true);
        }
        return saveMinuteList;
    }

    /**
     * Average heart rate over the day holding dayTimestamp, from its begin to begin plus 86399; 0
     * when the tables are not ready.
     */
    public float getAvgHeartRateOfDay(long dayTimestamp) {
        long beginTime = TimeUtils.getDayBeginTime(dayTimestamp);
        if (isDatabaseReady()) {
            return (float) getAvgHeartRate(beginTime, (86400 + beginTime) - 1);
        }
        return 0.0f;
    }

    /**
     * Returns the trail of the given type with the latest lStartTime among those whose fDistance
     * exceeds 500, or null. The columns are copied into TimeActivityModel fields, with nGpsId in
     * miGPSID and the weather and temperature columns in their own fields.
     */
    public TimeActivityModel getTrailRecord(int trailType) {
        TimeActivityModel timeActivityModel = null;
        if (isDatabaseReady()) {
            try {
                String sql = String.format(Locale.US, "SELECT * FROM %s where nTrailType == %d and fDistance > 500 Order By lStartTime Desc Limit 1;", new Object[]{trailTable, Integer.valueOf(trailType)});
                Cursor cursor = getReadableDatabase().rawQuery(sql, null);
                if (cursor == null) {
                    return timeActivityModel;
                }
                if (cursor.moveToFirst()) {
                    do {
                        if (timeActivityModel == null) {
                            timeActivityModel = new TimeActivityModel();
                        }
                        timeActivityModel.miGPSID = cursor.getInt(cursor.getColumnIndex("nGpsId"));
                        timeActivityModel.mlStartTime = cursor.getLong(cursor.getColumnIndex("lStartTime"));
                        timeActivityModel.mlEndTime = cursor.getLong(cursor.getColumnIndex("lEndTime"));
                        timeActivityModel.mfTotalDistance = cursor.getFloat(cursor.getColumnIndex("fDistance"));
                        timeActivityModel.mfTotalCalories = cursor.getFloat(cursor.getColumnIndex("fCalories"));
                        // nRunDis is placed in mfTotalSleepTime and lRunTime, narrowed to int, in
                        // miWakeUpTimes; readers of this model must look there for them.
                        timeActivityModel.mfTotalSleepTime = cursor.getInt(cursor.getColumnIndex("nRunDis"));
                        timeActivityModel.miWakeUpTimes = (int) cursor.getLong(cursor.getColumnIndex("lRunTime"));
                        timeActivityModel.mnTrailType = cursor.getInt(cursor.getColumnIndex("nTrailType"));
                        timeActivityModel.mnWeatherType = cursor.getInt(cursor.getColumnIndex("nWeatherType"));
                        timeActivityModel.mnHighTemp = cursor.getInt(cursor.getColumnIndex("nHighTemp"));
                        timeActivityModel.mnLowTemp = cursor.getInt(cursor.getColumnIndex("nLowTemp"));
                        TagLogger.logInfo(TAG, "pace running type tam is: " + timeActivityModel.toString());
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return timeActivityModel;
    }

    /**
     * Collects sport rows whose endTime falls within [beginTime, endTime], so an activity that
     * began before beginTime still counts if it ends inside. The TreeSet orders and removes
     * duplicates by TimeActivityModel's natural ordering; errors leave the set as built so far.
     */
    public TreeSet<TimeActivityModel> getSportActivitiesBetween(long beginTime, long endTime) {
        TreeSet<TimeActivityModel> treeSet = new TreeSet<>();
        if (isDatabaseReady()) {
            SQLiteDatabase db = getReadableDatabase();
            String[] args = new String[]{String.valueOf(beginTime), String.valueOf(endTime)};
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE endTime BETWEEN ? AND ?;", new Object[]{sportTable});
            Cursor cursor = null;
            try {
                // The query runs inside a transaction that the finally block closes with
                // endTransaction, so every beginTransaction here is matched even when reading the
                // rows throws.
                db.beginTransaction();
                cursor = db.rawQuery(sql, args);
                db.setTransactionSuccessful();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            TimeActivityModel model = buildTimeActivity(cursor);
                            if (model != null) {
                                treeSet.add(model);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                db.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return treeSet;
    }

    /**
     * Derives the member id and, when it is positive, names every table and prepares every
     * statement for it. With a non-positive id nothing is assigned, so names from an earlier call
     * stay in effect and, if there were none, isDatabaseReady stays false.
     */
    public void setupTableNames() {
        TagLogger.enableTag(TAG);
        TagLogger.logInfo(TAG, "setupTableName entered");
        int memberId = 0;
        // When ClingSdk.mnClingSdkVersion is 2 the member id is fixed at 1000, so tables no longer
        // depend on the logged-in profile.
        if (ClingSdk.mnClingSdkVersion == 2) {
            memberId = 1000;
        } else {
            memberId = SessionState.getInstance().getUserProfile().mMemberId;
        }
        // every member gets its own set of tables
        if (memberId > 0) {
            // Member 42 gives MinuteData42, MinuteRowData42 and so on for all eleven tables.
            minuteTable = "MinuteData" + memberId;
            minuteRowTable = "MinuteRowData" + memberId;
            sportTable = "SportData" + memberId;
            dayTotalTable = "DayTotalData" + memberId;
            contactTable = "ContactData" + memberId;
            trailTable = "TrailRecord" + memberId;
            gpsTable = "GPSDataInfo" + memberId;
            healthIndexTable = "HealthIndex" + memberId;
            healthIndexListTable = "HealthIndexList" + memberId;
            reminderTable = "ReminderList" + memberId;
            bleAlarmTable = "ClingBleAlarmConnectionStateTable" + memberId;
            // REPLACE deletes any row with the same key and inserts a complete new one, so columns
            // missing from the list fall back to their defaults.
            insertMinuteSql = "REPLACE INTO " + minuteTable + " (wSteps,rSteps,distance,sleepSecond,sleepState,calories,skinTemperature,heartRate,isWear,skin_touch,acttype,uv,voc,alcohol,activitydata,bphp,bplp,minuteTimeStamp) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            // Binds the same 18 values as the insert, with minuteTimeStamp last for the WHERE
            // clause.
            updateMinuteSql = "UPDATE " + minuteTable + " set wSteps=?,rSteps=?,distance=?,sleepSecond=?,sleepState=?, calories=?,skinTemperature=?,heartRate=?,isWear=?,skin_touch=?, acttype=?,uv=?,voc=?,alcohol=?,activitydata=?,bphp=?,bplp=?  where minuteTimeStamp=?";
            insertSleepSql = "REPLACE INTO " + minuteTable + " (sleepSecond,sleepState,minuteTimeStamp) VALUES(?,?,?);";
            updateSleepSql = "UPDATE " + minuteTable + " set sleepSecond=?,sleepState=? where minuteTimeStamp=?";
            insertSportSql = "REPLACE INTO " + sportTable + " (startTime,endTime,sporttype,totalWSteps,totalRSteps,totalSteps,wakeUpTimes,totalCalories,avgSkinTemperature,totalSleepTime,totalDistance,activityComment,uv,avghr,gpsid,trailtype)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertDayTotalSql = "REPLACE INTO " + dayTotalTable + " (daybeginTime, caloriesTotal, distanceTotal, heartRate, rstepTotal, wstepTotal, stepTotal, sleepTotal, skinTemperature, wakeupTimes, sleepEfficent, caloriesSport, caloriesMetablism, sportsTimeTotal,acttype,uv,bplp,bphp,bphr,bptime,bpcount)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertContactSql = "REPLACE INTO " + contactTable + " (id, avatar, phone, relation, myname, contact, onoff)VALUES(?,?,?,?,?,?,?)";
            insertTrailSql = "REPLACE INTO " + trailTable + " (nGpsId, lStartTime, lEndTime, fCalories, fDistance, nRunDis, lRunTime, fPace, bUploadFlag, bGPSUploadFlag, nTrailType, nWeatherType, nHighTemp, nLowTemp, nWorkoutId, nGOGPSBodyState,nGOGPSBreathState)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertGpsSql = "REPLACE INTO " + gpsTable + " (timestamp, gpsid, localid, lng, lat,dis,isTracking,gpstype)VALUES(?,?,?,?,?,?,?,?)";
            insertHealthIndexSql = "REPLACE INTO " + healthIndexTable + " (Time,Level,Gender,Age,HealthIndex,Heart,SPHRI,RHR,RHRI,RHRG,FHRM,FHRI,FHRG,BHRM,BHRI,BHRG,SHRM,SHRI,SHRG,MHRM,MHRI,MHRG,Temp2,AVGT,TLt27H,T27_28H,T28_29H,T29_30H,T30_31H,T31_34H,T34_35H,T35_36H,T36_37H,T37_38H,TGt38H,Sleep,SLT,SLG,LSL,DSL,Step,SP,SPG,Cal,CM,CS,CSG)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertHealthIndexListSql = "REPLACE INTO " + healthIndexListTable + " (Time,Level,HealthIndex)VALUES(?,?,?)";
            // The reminder table has no key, so this statement always appends; saveReminder avoids
            // duplicates by updating when findReminder finds a match.
            insertReminderSql = "INSERT OR REPLACE INTO " + reminderTable + " (hour,minute,\"name\",repeatdaily,isoclock,weekday,isEnable) VALUES(?,?,?,?,?,?,?)";
            insertBleAlarmSql = "REPLACE INTO " + bleAlarmTable + " (timestamp, userid, connected, \"address\", period, durationWeb, lat, lon, timezone, \"clingid\", uploaded) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * Adds a column declared Long, which SQLite stores with numeric affinity; existing rows read
     * 0.
     */
    public void addLongColumn(SQLiteDatabase db, String table, String column) {
        execSqlNoArgs(db, String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s Long DEFAULT 0;", new Object[]{table, column}));
    }

    /**
     * Upsert by hour and minute: an existing reminder at that time goes through updateReminder,
     * otherwise a new row is inserted with a null name stored as an empty string and each flag as
     * 1 or 0.
     */
    public void saveReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminderLog) {
        if (reminderLog != null && isDatabaseReady()) {
            TagLogger.logInfo(TAG, "REMINDER: addReminder: " + reminderLog.toString());
            if (findReminder(reminderLog.hour, reminderLog.minute) != null) {
                TagLogger.logInfo(TAG, "REMINDER: updateReminder: " + reminderLog.toString());
                updateReminder(reminderLog);
            } else {
                TagLogger.logInfo(TAG, "REMINDER: addReminder(new): " + reminderLog.toString());
                execSql(getWritableDatabase(), insertReminderSql, new Object[]{Integer.valueOf(reminderLog.hour), Integer.valueOf(reminderLog.minute), reminderLog.name == null ? "" : reminderLog.name, Integer.valueOf(reminderLog.bRepeatDaily ? 1 : 0), Integer.valueOf(reminderLog.isOclockAlarm ? 1 : 0), Integer.valueOf(reminderLog.weekday), Integer.valueOf(reminderLog.isEnable ? 1 : 0)});
            }
        }
    }

    /**
     * Writes all totals in one transaction; a runtime exception before setTransactionSuccessful
     * makes endTransaction roll back every row of this call, while statement failures caught
     * inside execSql do not.
     */
    public void saveDayTotals(ArrayList<DayTotalDataModel> dayTotalArray) {
        if (dayTotalArray != null && dayTotalArray.size() > 0 && isDatabaseReady()) {
            SQLiteDatabase sqliteDb = getWritableDatabase();
            sqliteDb.beginTransaction();
            try {
                for (DayTotalDataModel dayTotal : dayTotalArray) {
                    saveDayTotal(sqliteDb, dayTotal);
                }
                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }
    }

    /**
     * Updates all flags in one transaction, skipping timestamps at or below 1388505600 one by one;
     * an SQLException before setTransactionSuccessful rolls the whole set back.
     */
    public void updateUploadedFlags(ArrayList<Long> timestamps, boolean uploaded) {
        if (timestamps != null && timestamps.size() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                for (Long timestamp : timestamps) {
                    updateUploadedFlag(db, timestamp.longValue(), uploaded);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the smallest minute timestamp after 1388505600 and not later than now, or 0 when
     * none exists, the tables are not ready or a query fails.
     */
    public long getEarliestMinuteTimestamp() {
        long minute = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(1)};
                // Sorting ascending with a limit of 1 leaves the earliest minute in the first row.
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By minuteTimeStamp Limit ?;", new Object[]{minuteTable, Long.valueOf(1388505600), Long.valueOf(TimeUtils.getCurrentTimeMillis() / 1000)}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        minute = rawQuery.getLong(rawQuery.getColumnIndex("minuteTimeStamp"));
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return minute;
    }

    /**
     * Returns the index stored for the day containing timestamp, which must lie after 1388505600
     * and not in the future; null when absent, not ready or on any exception. The column-to-field
     * mapping mirrors saveHealthIndex, so the two must change together.
     */
    public HealthIndexModel getHealthIndex(long timestamp) {
        HealthIndexModel healthIndexModel = null;
        if (timestamp > 1388505600 && timestamp <= TimeUtils.getCurrentTimeMillis() / 1000 && isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                long dayBeginTime = TimeUtils.getDayBeginTime(timestamp);
                // Rows are stored under day begins, so the lookup uses the day begin rather than
                // the raw timestamp.
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s where Time = %d;", new Object[]{healthIndexTable, Long.valueOf(dayBeginTime)}), null);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        healthIndexModel = new HealthIndexModel();
                        healthIndexModel.mlTimestamp = rawQuery.getLong(rawQuery.getColumnIndex("Time"));
                        healthIndexModel.mnLevel = rawQuery.getInt(rawQuery.getColumnIndex("Level"));
                        healthIndexModel.mnGender = rawQuery.getInt(rawQuery.getColumnIndex("Gender"));
                        healthIndexModel.mnAge = rawQuery.getInt(rawQuery.getColumnIndex("Age"));
                        healthIndexModel.mnHealthIndex = rawQuery.getInt(rawQuery.getColumnIndex("HealthIndex"));
                        healthIndexModel.mnIndexHeartrate = rawQuery.getInt(rawQuery.getColumnIndex("Heart"));
                        healthIndexModel.mHihrm.mnSPHRI = rawQuery.getInt(rawQuery.getColumnIndex("SPHRI"));
                        healthIndexModel.mHihrm.mnRHR = rawQuery.getInt(rawQuery.getColumnIndex("RHR"));
                        healthIndexModel.mHihrm.mnRHRI = rawQuery.getInt(rawQuery.getColumnIndex("RHRI"));
                        healthIndexModel.mHihrm.mnRHRG = rawQuery.getInt(rawQuery.getColumnIndex("RHRG"));
                        healthIndexModel.mHihrm.mnFHRM = rawQuery.getInt(rawQuery.getColumnIndex("FHRM"));
                        healthIndexModel.mHihrm.mnFHRI = rawQuery.getInt(rawQuery.getColumnIndex("FHRI"));
                        healthIndexModel.mHihrm.mnFHRG = rawQuery.getInt(rawQuery.getColumnIndex("FHRG"));
                        healthIndexModel.mHihrm.mnBHRM = rawQuery.getInt(rawQuery.getColumnIndex("BHRM"));
                        healthIndexModel.mHihrm.mnBHRI = rawQuery.getInt(rawQuery.getColumnIndex("BHRI"));
                        healthIndexModel.mHihrm.mnBHRG = rawQuery.getInt(rawQuery.getColumnIndex("BHRG"));
                        healthIndexModel.mHihrm.mnSHRM = rawQuery.getInt(rawQuery.getColumnIndex("SHRM"));
                        healthIndexModel.mHihrm.mnSHRI = rawQuery.getInt(rawQuery.getColumnIndex("SHRI"));
                        healthIndexModel.mHihrm.mnSHRG = rawQuery.getInt(rawQuery.getColumnIndex("SHRG"));
                        healthIndexModel.mHihrm.mnMHRM = rawQuery.getInt(rawQuery.getColumnIndex("MHRM"));
                        healthIndexModel.mHihrm.mnMHRI = rawQuery.getInt(rawQuery.getColumnIndex("MHRI"));
                        healthIndexModel.mHihrm.mnMHRG = rawQuery.getInt(rawQuery.getColumnIndex("MHRG"));
                        healthIndexModel.mnIndexTemp = rawQuery.getInt(rawQuery.getColumnIndex("Temp2"));
                        healthIndexModel.mHitm.mfTempAvg = rawQuery.getFloat(rawQuery.getColumnIndex("AVGT"));
                        healthIndexModel.mHitm.mfPeriod[0] = rawQuery.getFloat(rawQuery.getColumnIndex("TLt27H"));
                        healthIndexModel.mHitm.mfPeriod[1] = rawQuery.getFloat(rawQuery.getColumnIndex("T27_28H"));
                        healthIndexModel.mHitm.mfPeriod[2] = rawQuery.getFloat(rawQuery.getColumnIndex("T28_29H"));
                        healthIndexModel.mHitm.mfPeriod[3] = rawQuery.getFloat(rawQuery.getColumnIndex("T29_30H"));
                        healthIndexModel.mHitm.mfPeriod[4] = rawQuery.getFloat(rawQuery.getColumnIndex("T30_31H"));
                        healthIndexModel.mHitm.mfPeriod[5] = rawQuery.getFloat(rawQuery.getColumnIndex("T31_34H"));
                        healthIndexModel.mHitm.mfPeriod[6] = rawQuery.getFloat(rawQuery.getColumnIndex("T34_35H"));
                        healthIndexModel.mHitm.mfPeriod[7] = rawQuery.getFloat(rawQuery.getColumnIndex("T35_36H"));
                        healthIndexModel.mHitm.mfPeriod[8] = rawQuery.getFloat(rawQuery.getColumnIndex("T36_37H"));
                        healthIndexModel.mHitm.mfPeriod[9] = rawQuery.getFloat(rawQuery.getColumnIndex("T37_38H"));
                        healthIndexModel.mHitm.mfPeriod[10] = rawQuery.getFloat(rawQuery.getColumnIndex("TGt38H"));
                        healthIndexModel.mnIndexSleep = rawQuery.getInt(rawQuery.getColumnIndex("Sleep"));
                        healthIndexModel.mHisleepm.mlPeriodSleepTotal = rawQuery.getLong(rawQuery.getColumnIndex("SLT"));
                        healthIndexModel.mHisleepm.mlPeriodSleepGoal = rawQuery.getLong(rawQuery.getColumnIndex("SLG"));
                        healthIndexModel.mHisleepm.mlPeriodSleepLight = rawQuery.getLong(rawQuery.getColumnIndex("LSL"));
                        healthIndexModel.mHisleepm.mlPeriodSleepSound = rawQuery.getLong(rawQuery.getColumnIndex("DSL"));
                        healthIndexModel.mnIndexStep = rawQuery.getInt(rawQuery.getColumnIndex("Step"));
                        healthIndexModel.mHistepm.mnStepTotal = rawQuery.getInt(rawQuery.getColumnIndex("SP"));
                        healthIndexModel.mHistepm.mnStepGoal = rawQuery.getInt(rawQuery.getColumnIndex("SPG"));
                        healthIndexModel.mnIndexCalories = rawQuery.getInt(rawQuery.getColumnIndex("Cal"));
                        healthIndexModel.mHicm.mnCaloriesMetablism = rawQuery.getInt(rawQuery.getColumnIndex("CM"));
                        healthIndexModel.mHicm.mnCaloriesSport = rawQuery.getInt(rawQuery.getColumnIndex("CS"));
                        healthIndexModel.mHicm.mnCaloriesSportGoal = rawQuery.getInt(rawQuery.getColumnIndex("CSG"));
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return healthIndexModel;
    }

    /**
     * Returns totals whose stored daybeginTime lies in [startTime, endTime], each with
     * TimeUtils.getBeijingOffsetSeconds() subtracted from its begin time; the range compares
     * against stored values, not adjusted ones. Returns null when nothing matches or on failure.
     */
    public synchronized TreeSet<DayTotalDataModel> getDayTotals(long startTime, long endTime) {
        TreeSet<DayTotalDataModel> treeSet = null;
        synchronized (this) {
            TagLogger.logInfo(TAG, dayTotalTable);
            if (isDatabaseReady()) {
                try {
                    SQLiteDatabase readableDatabase = getReadableDatabase();
                    String[] args = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
                    Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s WHERE daybeginTime BETWEEN ? AND ?;", new Object[]{dayTotalTable}), args);
                    if (rawQuery != null) {
                        if (rawQuery.moveToFirst()) {
                            do {
                                // The subtraction applies to the model only; the stored
                                // daybeginTime is not changed.
                                DayTotalDataModel dayTotalDataModel = new DayTotalDataModel(rawQuery.getInt(rawQuery.getColumnIndex("daybeginTime")) - TimeUtils.getBeijingOffsetSeconds(), rawQuery.getInt(rawQuery.getColumnIndex("caloriesTotal")), rawQuery.getInt(rawQuery.getColumnIndex("distanceTotal")), rawQuery.getInt(rawQuery.getColumnIndex("heartRate")), rawQuery.getInt(rawQuery.getColumnIndex("rstepTotal")), rawQuery.getInt(rawQuery.getColumnIndex("sleepTotal")), rawQuery.getInt(rawQuery.getColumnIndex("wstepTotal")), rawQuery.getInt(rawQuery.getColumnIndex("stepTotal")), rawQuery.getFloat(rawQuery.getColumnIndex("skinTemperature")), rawQuery.getInt(rawQuery.getColumnIndex("wakeupTimes")), rawQuery.getInt(rawQuery.getColumnIndex("sleepEfficent")), rawQuery.getInt(rawQuery.getColumnIndex("caloriesSport")), rawQuery.getInt(rawQuery.getColumnIndex("caloriesMetablism")), rawQuery.getInt(rawQuery.getColumnIndex("sportsTimeTotal")), rawQuery.getInt(rawQuery.getColumnIndex("acttype")), rawQuery.getInt(rawQuery.getColumnIndex("uv")), rawQuery.getInt(rawQuery.getColumnIndex("bplp")), rawQuery.getInt(rawQuery.getColumnIndex("bphp")), rawQuery.getInt(rawQuery.getColumnIndex("bphr")), rawQuery.getLong(rawQuery.getColumnIndex("bptime")), rawQuery.getInt(rawQuery.getColumnIndex("bpcount")));
                                if (treeSet == null) {
                                    treeSet = new TreeSet<>();
                                }
                                treeSet.add(dayTotalDataModel);
                            } while (rawQuery.moveToNext());
                        }
                        rawQuery.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return treeSet;
    }

    /**
     * Adds a float column whose existing rows read 0.
     */
    public void addFloatColumn(SQLiteDatabase db, String table, String column) {
        execSqlNoArgs(db, String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s float DEFAULT 0;", new Object[]{table, column}));
    }

    /**
     * Same batching as saveMinuteList with 500 per transaction: 1200 items run as three
     * transactions of 500, 500 and 200. A failed row makes the result false, but each batch is
     * still committed.
     */
    public boolean saveHealthIndexLists(ArrayList<HealthIndexListModel> healthIndexListArray) {
        boolean result = true;
        if (isDatabaseReady() && healthIndexListArray != null && healthIndexListArray.size() > 0) {
            // rows are written in transactions of at most 500 entries
            int j = 500;
            SQLiteDatabase sqliteDb = getWritableDatabase();
            // size / 500 + 1 transactions; exactly 1000 items give a third, empty one.
            int transactions = (healthIndexListArray.size() / j) + 1;
            for (int i = 0; i < transactions; i++) {
                sqliteDb.beginTransaction();
                try {
                    for (int k = 0; k < j; k++) {
                        int index = (i * j) + k;
                        if (index >= healthIndexListArray.size()) {
                            break;
                        } else if (!saveHealthIndexList(sqliteDb, healthIndexListArray.get(index))) {
                            result = false;
                        }
                    }
                    sqliteDb.setTransactionSuccessful();
                } finally {
                    sqliteDb.endTransaction();
                }
            }
        }
        return result;
    }

    /**
     * Sums sleepSecond in [startTime, endTime], counting only values from 0 to 60; since
     * saveMinuteData stores 60 for sleep states 2 to 4, 420 sleeping minutes give 25200. SUM over
     * no rows is NULL, which getInt reads as 0.
     */
    public int getSleepSecondsSum(long startTime, long endTime) {
        int sum = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT SUM(sleepSecond) FROM %s WHERE sleepSecond <= 60 And sleepSecond >= 0 AND  minuteTimeStamp BETWEEN ? AND ?;", new Object[]{minuteTable}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        sum = rawQuery.getInt(0);
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return sum;
    }

    /**
     * Returns the largest minute timestamp after 1388505600 and not later than now, or 0 when none
     * exists or a query fails.
     */
    public long getLatestMinuteTimestamp() {
        long minute = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(1)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By minuteTimeStamp Desc Limit ?;", new Object[]{minuteTable, Long.valueOf(1388505600), Long.valueOf(TimeUtils.getCurrentTimeMillis() / 1000)}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        minute = rawQuery.getLong(rawQuery.getColumnIndex("minuteTimeStamp"));
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return minute;
    }

    /**
     * Returns the stored record with exactly this timestamp, or null; timestamps at or below
     * 1388505600 always give null, so saveBleAlarmList writes such records without merging.
     */
    public ClingBleAlarmConnectionModel getBleAlarmByTimestamp(long timestamp) {
        ClingBleAlarmConnectionModel model = null;
        if (isDatabaseReady() && timestamp > 1388505600) {
            SQLiteDatabase db = getReadableDatabase();
            String sql = String.format(Locale.US, "SELECT * FROM %s where timestamp = %d;", new Object[]{bleAlarmTable, Long.valueOf(timestamp)});
            try {
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        model = buildBleAlarm(cursor);
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Adds a column declared Boolean with default false; SQLite gives it numeric affinity.
     */
    public void addBooleanColumn(SQLiteDatabase db, String table, String column) {
        execSqlNoArgs(db, String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s Boolean DEFAULT false;", new Object[]{table, column}));
    }

    /**
     * Like getSleepSecondsSum but counts only sleepState 2; getAvgHeartRate uses a positive result
     * to switch to averaging sleeping minutes.
     */
    public int getDeepSleepSecondsSum(long startTime, long endTime) {
        int sum = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT SUM(sleepSecond) FROM %s WHERE  sleepSecond <= 60  And sleepSecond >= 0 AND sleepState = 2 AND minuteTimeStamp BETWEEN ? AND ?;", new Object[]{minuteTable}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        sum = rawQuery.getInt(0);
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return sum;
    }

    /**
     * Returns the record with the newest timestamp strictly after the given one, or null when none
     * exists or a query fails.
     */
    public ClingBleAlarmConnectionModel getLatestBleAlarmAfter(long timestamp) {
        ClingBleAlarmConnectionModel model = null;
        if (isDatabaseReady()) {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                String sql = String.format(Locale.US, "SELECT * FROM %s where timestamp > %d Order By timestamp Desc Limit 1;", new Object[]{bleAlarmTable, Long.valueOf(timestamp)});
                try {
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            model = buildBleAlarm(cursor);
                        }
                        cursor.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return model;
    }

    /**
     * Removes every contact row of the current member but keeps the table; an SQLException from
     * execSQL reaches the caller.
     */
    public void deleteAllContacts() {
        if (isDatabaseReady()) {
            getWritableDatabase().execSQL(String.format(Locale.US, "DELETE FROM %s;", new Object[]{contactTable}));
        }
    }

    /**
     * No default is given, so existing rows read NULL in the new column.
     */
    public void addVarcharColumn(SQLiteDatabase db, String table, String column) {
        execSqlNoArgs(db, String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s Varchar;", new Object[]{table, column}));
    }

    /**
     * Estimates distance per minute from the GPS points in the 60 seconds after runningStartTime,
     * given in seconds. It sums SdkUtils.getDistance between consecutive points in time order and
     * scales to 60 seconds: points spanning 30 seconds with a summed distance of 100 give 60 * 100
     * / 30 = 200. With all points at one timestamp it returns the raw sum, and 0 when there are no
     * points.
     */
    public float getRunningPace(long runningStartTime) {
        float totalDis = 0.0f;
        if (isDatabaseReady()) {
            SQLiteDatabase db = getReadableDatabase();
            // GPS timestamps are stored in milliseconds
            String[] args = new String[]{String.valueOf(1000 * runningStartTime), String.valueOf((60 + runningStartTime) * 1000)};
            // Ascending time order makes each step measure the distance between neighbouring
            // points.
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE timestamp BETWEEN ? AND ? Order by timestamp ASC;", new Object[]{gpsTable});
            try {
                Cursor cursor = db.rawQuery(sql, args);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        GPSDataModel preGPSData = null;
                        long firstTime = 0;
                        long lastTime = 0;
                        do {
                            GPSDataModel gpsData = buildGpsData(cursor);
                            TagLogger.logInfo(TAG, "pace running GPSData is :" + gpsData.toString());
                            // firstTime is taken from the first point whose timestamp exceeds
                            // 1388505600; buildGpsData has already turned millisecond values into
                            // seconds.
                            if (firstTime < 1388505600) {
                                firstTime = gpsData.mlTimeStamp;
                            }
                            if (preGPSData != null) {
                                float tmpDis = SdkUtils.getDistance(preGPSData.mdLat, preGPSData.mdLng, gpsData.mdLat, gpsData.mdLng);
                                TagLogger.logInfo(TAG, "pace running two point distance is :" + tmpDis);
                                totalDis += tmpDis;
                            }
                            preGPSData = gpsData;
                            lastTime = gpsData.mlTimeStamp;
                        } while (cursor.moveToNext());
                        // Without a positive time span the scaling would divide by zero, so the
                        // raw sum is kept.
                        if (lastTime > firstTime) {
                            totalDis = (60.0f * totalDis) / (lastTime - firstTime);
                        }
                    }
                    cursor.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return totalDis;
    }

    /**
     * Counts minutes with sleepState 2 or 3 and a sleepSecond from 0 to 60 in [startTime,
     * endTime]; state 4 minutes, though saved with 60 sleep seconds, are not counted.
     */
    public int getSleepMinutesCount(long startTime, long endTime) {
        int count = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE  sleepSecond <= 60  And sleepSecond >= 0 AND (sleepState = 2 OR sleepState = 3) AND minuteTimeStamp BETWEEN ? AND ?;", new Object[]{minuteTable}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        count = rawQuery.getInt(0);
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Returns contacts ordered by id, or null when the table is empty, not ready or a query fails.
     */
    public ArrayList<ContactInfoModel> getContacts() {
        ArrayList<ContactInfoModel> arrayList = null;
        if (isDatabaseReady()) {
            try {
                Cursor rawQuery = getReadableDatabase().rawQuery(String.format(Locale.US, "SELECT * FROM %s Order by id;", new Object[]{contactTable}), null);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        do {
                            ContactInfoModel contactInfoModel = new ContactInfoModel();
                            contactInfoModel.mnId = rawQuery.getInt(rawQuery.getColumnIndex("id"));
                            contactInfoModel.mstrAvatar = rawQuery.getString(rawQuery.getColumnIndex("avatar"));
                            contactInfoModel.mstrPhone = rawQuery.getString(rawQuery.getColumnIndex("phone"));
                            contactInfoModel.mstrRelation = rawQuery.getString(rawQuery.getColumnIndex("relation"));
                            contactInfoModel.mstrMyName = rawQuery.getString(rawQuery.getColumnIndex("myname"));
                            contactInfoModel.mstrComment = rawQuery.getString(rawQuery.getColumnIndex("contact"));
                            contactInfoModel.mbEnabled = rawQuery.getInt(rawQuery.getColumnIndex("onoff")) != 0;
                            if (arrayList == null) {
                                arrayList = new ArrayList<>();
                            }
                            arrayList.add(contactInfoModel);
                        } while (rawQuery.moveToNext());
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * Returns null instead of throwing when the database cannot be opened, so callers must handle
     * null: some check it, others rely on their catch blocks to fall back to a default result.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            return super.getReadableDatabase();
        } catch(SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
        catch (SQLException se) {
            se.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sqLiteDatabase;
    }

    /**
     * Synchronized on the helper; returns null on any failure to open, which execSql then turns
     * into false.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = super.getWritableDatabase();
            // Waits in 1 ms steps while the calling thread itself holds the database lock, so this
            // must not be called from a thread that has a transaction open on this database, as
            // that lock is not released during the wait. An interrupt ends the wait early.
            while (sqLiteDatabase.isDbLockedByCurrentThread()) {
                Thread.sleep(1);
            }
        } catch (SQLiteDatabaseLockedException e2) {
            e2.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (SQLException se) {
            se.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sqLiteDatabase;
    }

    /**
     * Averages heart rates from 40 to 95 only, over minutes in [startTime, endTime]; returns 0
     * when no row qualifies, since AVG over nothing is NULL.
     */
    public int getAvgHeartRate(long startTime, long endTime) {
        int avg = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                // with deep sleep in range, only sleeping minutes are averaged; otherwise only resting ones
                long sleepSec = getDeepSleepSecondsSum(startTime, endTime);
                // getInt truncates the AVG result, so 62.7 becomes 62.
                Cursor rawQuery = readableDatabase.rawQuery(sleepSec > 0 ? String.format(Locale.US, "SELECT AVG(heartRate) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?)  AND ( heartRate >= 40 AND heartRate <= 95 ) AND (sleepState = 2 OR sleepState = 3);", new Object[]{minuteTable}) : String.format(Locale.US, "SELECT AVG(heartRate) FROM %s WHERE (minuteTimeStamp BETWEEN ? AND ?)  AND ( heartRate >= 40 AND heartRate <= 95 ) AND (wSteps + rSteps < 1);", new Object[]{minuteTable}), new String[]{String.valueOf(startTime), String.valueOf(endTime)});
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        avg = rawQuery.getInt(0);
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return avg;
    }

    /**
     * Removes every reminder of the current member and keeps the table.
     */
    public void deleteAllReminders() {
        if (isDatabaseReady()) {
            execSqlNoArgs(getWritableDatabase(), String.format(Locale.US, "DELETE FROM %s", new Object[]{reminderTable}));
        }
    }

    /**
     * Full minute records with gap filling, as built by getMinuteDataRange.
     */
    public ArrayList<MinuteData> getMinuteData(long beginTime, long endTime) {
        return getMinuteDataRange(beginTime, endTime, false);
    }

    /**
     * Deletes rows from all eleven tables but keeps the tables and their columns; each statement
     * fetches the writable database again, and a failure in one does not stop the rest.
     */
    public void clearAllTables() {
        if (isDatabaseReady()) {
            execSqlNoArgs(getWritableDatabase(), "delete from " + minuteTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + minuteRowTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + sportTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + dayTotalTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + contactTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + trailTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + gpsTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + healthIndexTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + healthIndexListTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + reminderTable);
            execSqlNoArgs(getWritableDatabase(), "delete from " + bleAlarmTable);
        }
    }

    /**
     * Sleep-mode entries with gap filling, as built by getMinuteDataRange.
     */
    public ArrayList<MinuteData> getSleepMinuteData(long beginTime, long endTime) {
        return getMinuteDataRange(beginTime, endTime, true);
    }

    /**
     * Counts stored minute rows in [startTime, endTime], both inclusive; 0 when not ready or on
     * failure.
     */
    public int getMinuteCount(long startTime, long endTime) {
        int count = 0;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] args = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE minuteTimeStamp BETWEEN ? AND ? ;", new Object[]{minuteTable}), args);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        count = rawQuery.getInt(0);
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Moves the start back to its day begin, since rows are stored under day begins, but uses
     * endTime as given; an endTime before its own day's begin leaves that day out. Returns null
     * when nothing matches.
     */
    public ArrayList<HealthIndexListModel> getHealthIndexLists(long startTime, long endTime) {
        ArrayList<HealthIndexListModel> arrayList = null;
        if (isDatabaseReady()) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                long dayBeginTime = TimeUtils.getDayBeginTime(startTime);
                // Both bounds are formatted into the SQL as integers under Locale.US.
                Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT * FROM %s WHERE Time BETWEEN %d AND %d;", new Object[]{healthIndexListTable, Long.valueOf(dayBeginTime), Long.valueOf(endTime)}), null);
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst()) {
                        do {
                            HealthIndexListModel healthIndexListModel = new HealthIndexListModel();
                            healthIndexListModel.mlTimestamp = rawQuery.getLong(rawQuery.getColumnIndex("Time"));
                            healthIndexListModel.mnLevel = rawQuery.getInt(rawQuery.getColumnIndex("Level"));
                            healthIndexListModel.mnHealthIndex = rawQuery.getInt(rawQuery.getColumnIndex("HealthIndex"));
                            if (arrayList == null) {
                                arrayList = new ArrayList<>();
                            }
                            arrayList.add(healthIndexListModel);
                        } while (rawQuery.moveToNext());
                    }
                    rawQuery.close();
                }
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * Returns minutes whose acttype equals SdkUtils.getActType(7), with at least 150 rSteps and no
     * wSteps, keeping each row's own timestamp; null when none match or the tables are not ready.
     */
    public ArrayList<MinuteData> getRunningMinuteData(long startTime, long endTime) {
        ArrayList<MinuteData> arrayList = null;
        if (isDatabaseReady()) {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            // The activity type and the 150-step floor are formatted into the text, while the time
            // bounds are bound as arguments.
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE acttype = %d AND rSteps >= %d AND wSteps = 0 AND minuteTimeStamp BETWEEN ? AND ?;", new Object[]{minuteTable, Integer.valueOf(SdkUtils.getActType(7)), Integer.valueOf(150)});
            try {
                Cursor cursor = readableDatabase.rawQuery(sql, new String[]{String.valueOf(startTime), String.valueOf(endTime)});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        MinuteData minuteData = buildMinuteDataFromRow(cursor);
                        TagLogger.logInfo(TAG, "pace running: minData: " + minuteData.toString());
                        arrayList.add(minuteData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Refreshes the table names from the current member before creating, so the first open makes
     * tables for whoever is current at that moment.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        setupTableNames();
        createTables(db);
    }

    /**
     * An upgrade drops all eleven tables of the current member, losing their rows, then rebuilds
     * them through onCreate; tables of other member ids stay untouched, and oldVer and newVer are
     * not consulted. Nothing happens when the member tables are not named.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDb, int oldVer, int newVer) {
        if (isDatabaseReady()) {
            try {
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + minuteTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + minuteRowTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + sportTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + dayTotalTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + trailTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + gpsTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + contactTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + healthIndexTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + healthIndexListTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + reminderTable);
                execSqlNoArgs(sqliteDb, "DROP TABLE IF EXISTS " + bleAlarmTable);
            } catch (SQLiteException e) {
                return;
            }
            onCreate(sqliteDb);
        }
    }
}
