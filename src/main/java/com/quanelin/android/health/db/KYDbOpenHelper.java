/*
 * Defines the names, file and schema version of the app's SQLite database and creates its seven
 * tables. One helper instance, built from the application context, is shared through
 * getInstance(), and the database manager opens its handle through it. Creation and upgrade follow
 * one path: onUpgrade re-runs onCreate, whose CREATE TABLE IF NOT EXISTS statements add only the
 * tables that are missing, and then adds the pulse column to older fitband tables. closeDB()
 * closes the database and drops the shared instance, so the next getInstance() builds a new one.
 */
package com.quanelin.android.health.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanelin.android.health.utils.DebugLog;

/**
 * 数据库操作工具类
 */
public class KYDbOpenHelper extends SQLiteOpenHelper {

    public static final String TB_ACCOUNT = "ACCOUNT_TABLE";
    public static final String TB_SPLASH_IMAGE = "SPLASH_IMAGE_TABLE";
    public static final String TB_STEP = "STEP_TABLE";
    public static final String TB_NOTIMESSAGE = "NOTIMESSAGE_TABLE";
    public static final String TB_FITBAND = "FITBAND_TABLE";
	public static final String TB_PILLOW_SLEEP ="PILLOW_SLEEP_TABLE";
	public static final String TB_PILLOW_SNORE = "PILLOW_SNORE_TABLE";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open;
     * lowering it makes the default downgrade handling throw.
     */
    public static final int DATABASE_VERSION = 15;
    public static final String DB_NAME = "health.db";

    /**
     * Same as the public four-argument constructor with the default name, no cursor factory and
     * the current version; getInstance uses the public one.
     */
    private KYDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    // factory:游标工厂
    public KYDbOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);

    }

    private static KYDbOpenHelper instance = null;

    /**
     * 获取KYDbOpenHelper实例
     */
    public static KYDbOpenHelper getInstance(Context cxt) {
        // Keeps the application context rather than the caller's, so holding the helper does not
        // keep an activity alive.
        if (instance == null) {
            instance = new KYDbOpenHelper(cxt.getApplicationContext(),
                    DB_NAME, null, DATABASE_VERSION);
        }
        return instance;
    }

    /* db 创建 */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.logLongError("KYDbOpenHelper", "onCreate");

        // DataBaseManager.isColumn creates this table from its own copy of this statement, so a
        // column change here must also be made there.
        final String createTableAccountSql = "CREATE TABLE IF NOT EXISTS " + TB_ACCOUNT
                + "(user_id varchar PRIMARY KEY ,"
                + "user_name varchar,"
                + "nick_name varchar,"
                + "token varchar,"
                + "head_img varchar, is_vip varchar )";

        // create account table
        db.execSQL(createTableAccountSql);
        DebugLog.logDebugWithTag("Database", TB_ACCOUNT + " onCreate");

        final String createTableSplashImageSql = "CREATE TABLE IF NOT EXISTS " + TB_SPLASH_IMAGE
                + "(_id integer PRIMARY KEY ," + "url varchar," + "startDate varchar," + "endDate varchar,"
                + "imageName varchar)";
        db.execSQL(createTableSplashImageSql);
        DebugLog.logDebugWithTag("Database", TB_SPLASH_IMAGE + " onCreate");

        final String createTableSteps = "CREATE TABLE IF NOT EXISTS " + TB_STEP
                + "(_id integer primary key, " + "userId varchar ," + "step integer, " + "update_date varchar )";

        db.execSQL(createTableSteps);
        DebugLog.logDebugWithTag("Database", TB_STEP + " onCreate");

        final String createTableNotiMessageSql = "CREATE TABLE IF NOT EXISTS " + TB_NOTIMESSAGE
                + "(_id integer primary key, " 
                + "userId varchar, " + "date integer, " 
                + "module varchar, "
                + "content varchar, " + "unread boolean, "
                + "url varchar, "
                + "groupId varchar, "
                + "postionDate varchar)";

        db.execSQL(createTableNotiMessageSql);
        DebugLog.logDebugWithTag("Database", TB_NOTIMESSAGE
                + " onCreate");

        final String createTableFitbandSql = "CREATE TABLE IF NOT EXISTS " + TB_FITBAND
                + "(_id integer primary key, " + "sport varchar, "
                + "sleep varchar, "
                + "pulse varchar" + ")";

        db.execSQL(createTableFitbandSql);
        DebugLog.logDebugWithTag("Database", TB_FITBAND
                + " onCreate");

		// AUTOINCREMENT keeps IDs from being reused after rows are deleted, such as by
		// DataBaseManager.deletePillowData.
		String createTablePillowSleepSql = "CREATE TABLE IF NOT EXISTS " + TB_PILLOW_SLEEP
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRODUCT_UUID TEXT, "
                + "START_SLEEP_TIME TEXT, "
                + "END_SLEEP_TIME TEXT, "
                + "DATE TEXT)";
		db.execSQL(createTablePillowSleepSql);
		DebugLog.logDebugWithTag("Database", TB_PILLOW_SLEEP
				+ " onCreate");

		String createTablePillowSnoreSql = "CREATE TABLE IF NOT EXISTS " + TB_PILLOW_SNORE
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PRODUCT_UUID TEXT," 
				+ "START_SNORE_TIME TEXT, "
				+ "END_SNORE_TIME TEXT, "
				+ "DEVICE_WORK_TIME TEXT, "
				+ "DATE TEXT)";
		db.execSQL(createTablePillowSnoreSql);
		DebugLog.logDebugWithTag("Database", TB_PILLOW_SNORE
				+ " onCreate");

    }

    /* db 更新 */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.logDebugWithTag("KYDbOpenHelper", "onUpgrade");
        // IF NOT EXISTS leaves existing tables untouched, so this only adds tables that are new
        // since the old version; column changes to existing tables need their own ALTER step, like
        // the one below.
        onCreate(db);
        
        if(oldVersion < 13){
        	// If FITBAND_TABLE did not exist before, onCreate has just built it with pulse, so the
        	// ALTER fails on the duplicate column and the catch absorbs the error. When upgrading
        	// from, say, version 12 with an older fitband table, the column is added.
        	try {
            	String write = "ALTER TABLE " + TB_FITBAND
            			+ " ADD COLUMN pulse varchar";
            	db.execSQL(write);
        	} catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void closeDB() {
        if (instance != null) {
            try {
                // getWritableDatabase opens the database if it is not open yet, so this call may
                // open it only to close it.
                SQLiteDatabase sqliteDB = instance.getWritableDatabase();
                sqliteDB.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the instance makes the next getInstance() create a new helper;
            // DataBaseManager keeps its old helper reference and reopens through that one.
            instance = null;
        }
    }
}
