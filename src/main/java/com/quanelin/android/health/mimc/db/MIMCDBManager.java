package com.quanelin.android.health.mimc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天联系人数据库（mimc.db），每个登录用户一张联系人表
 */
public class MIMCDBManager {

    private static final String DB_NAME = "mimc.db";
    private static final int DB_VERSION = 1;

    private static MIMCDBManager instance;

    private SQLiteOpenHelper helper;
    private String userId;

    private MIMCDBManager() {
    }

    public static synchronized MIMCDBManager getInstance() {
        if (instance == null) {
            instance = new MIMCDBManager();
        }
        return instance;
    }

    synchronized SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            // The application context is used so this long-lived singleton helper does not hold an
            // Activity. onCreate and onUpgrade stay empty because each user's table is created at
            // login by MIMCContactsDao.createTable.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * 当前登录用户的联系人表，未建表时为 null
     */
    synchronized String getTableName() {
        // For example, userId "u_12" gives "contacts_u_12".
        return userId == null ? null : "contacts_" + userId;
    }

    synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void closeDB() {
        if (helper != null) {
            helper.close();
            // Cleared so the next getDatabase builds a new helper instead of using the closed one.
            helper = null;
        }
    }
}
