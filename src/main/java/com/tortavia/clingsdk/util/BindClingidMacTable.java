/*
 * Keeps, in one SQLite table, a cling id and a MAC address against a user id, using the
 * DbTableBase hooks to define the table. buildColumns and setInsertSql give the base class the
 * three columns and the REPLACE statement; saveBinding writes a row, deleteByUserId removes a
 * user's rows, and the two getters each read one column of the first matching row. Every public
 * data method first checks isTableReady and rejects user ids of zero or below, doing nothing or
 * returning null.
 */
package com.tortavia.clingsdk.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.database.DbTableBase;
import com.tortavia.clingsdk.model.ClingDbTableColumnModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is designed to manage relationship between userid and clingid.
 * This class uses singleton pattern, so only using this following method to get instance:
 * BindClingidMacTable.setupTableName()
 *
 * And there are four function should be used:
 * getClingidByUserId();
 * deleteByUserId();
 * saveBinding();
 * getMacByUserId();
 */
public class BindClingidMacTable extends DbTableBase {

    /**
     * Column order here is userid, clingid, mac, the same order the fixed insert statement and
     * saveBinding's argument array use.
     */
    private static final ClingDbTableColumnModel[] columns2 = {
            new ClingDbTableColumnModel("userid", 0,
                    true, false, "0"),
            new ClingDbTableColumnModel("clingid",
                    4),
            new ClingDbTableColumnModel("mac",
                    4),
    };
    /**
     * Static and set only by setInsertSql; saveBinding passes it straight to execSQL, so it has to
     * be built before a save is attempted.
     */
    private static String insertSql = null;
    private final String tag = BindClingidMacTable.class.getSimpleName();

    private BindClingidMacTable() {
        TagLogger.enableTag(tag);
    }

    public static BindClingidMacTable setupTableName() {
        return BindTableHolder.instance;
    }

    public void deleteByUserId(int userid) {
        if (!isTableReady() || userid <= 0) {
            return;
        }

        SQLiteDatabase db;
        db = ClingDatabaseHelper.getInstance().getWritableDatabase();
        // The user id is an int formatted with Locale.US, so only plain ASCII digits reach the SQL
        // text.
        String stmt = String.format(Locale.US, "DELETE FROM %s where userid = %d;",
                fullTableName, userid);
        // A failed delete is ignored, so callers get no signal that nothing was removed.
        try {
            db.execSQL(stmt);
        } catch (SQLException ex) {
        }
    }

    public void saveBinding(int userid,String clingId, String mac) {
        if (!isTableReady() || userid <= 0) {
            return;
        }

        SQLiteDatabase db;
        db = ClingDatabaseHelper.getInstance().getWritableDatabase();
        try {
            // REPLACE makes a row that clashes on a unique key overwrite the old one instead of
            // raising a constraint error.
            db.execSQL(insertSql, new Object[]{
                    userid, clingId, mac,
            });
        } catch (SQLException ex) {
        }

    }

    @Override
    protected void setInsertSql(String fields, String qm) {
        // The fields and qm arguments from the base class are ignored; the statement always names
        // the three columns explicitly.
        insertSql = "REPLACE INTO " + fullTableName + " (userid, clingid, mac) VALUES(?,?,?);";
    }

    @Override
    protected void buildColumns(ArrayList<ClingDbTableColumnModel> columns) {
        for (ClingDbTableColumnModel column : columns2) {
            columns.add(column);
        }
    }

    public String getClingidByUserId(int user_id) {
        String clingid = null;
        if (!isTableReady() || user_id <= 0) {
            return clingid;
        }

        SQLiteDatabase database = ClingDatabaseHelper.getInstance().getReadableDatabase();

        String sql = String.format("SELECT clingid FROM %s WHERE userid = %d", fullTableName, user_id);

        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                // Only the first row is read; if no row matches, moveToFirst is false and null is
                // returned.
                boolean flag = cursor.moveToFirst();
                if (flag) {
                    clingid = cursor.getString(cursor.getColumnIndex("clingid"));
                }
                cursor.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return clingid;
    }

    @Override
    protected String getTableName() {
        return "ClingBindClingidAndMacTable";
    }

    public String getMacByUserId(int user_id) {
        String mac = null;
        if (!isTableReady() || user_id <= 0) {
            return mac;
        }

        SQLiteDatabase database = ClingDatabaseHelper.getInstance().getReadableDatabase();

        String sql = String.format("SELECT mac FROM %s WHERE userid = %d", fullTableName, user_id);

        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                boolean flag = cursor.moveToFirst();
                if (flag) {
                    mac = cursor.getString(cursor.getColumnIndex("mac"));
                }
                cursor.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return mac;
    }

    /**
     * The JVM initializes this holder on first access, so the single instance is created lazily on
     * the first setupTableName call.
     */
    private static class BindTableHolder {
        public static BindClingidMacTable instance = new BindClingidMacTable();
    }
}
