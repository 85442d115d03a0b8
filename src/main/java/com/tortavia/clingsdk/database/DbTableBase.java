/*
 * Base for SQLite tables kept per user, named by the subclass's base name followed by the
 * session's member id. Construction registers the object with SdkUtils and, by default, calls
 * init. init builds the name, column list and insert SQL through the subclass hooks, then creates
 * the table if it is missing and adds any columns an older table lacks. Without a positive member
 * id, fullTableName stays null and nothing is created. Because init runs from this constructor,
 * subclass overrides execute before the subclass's own instance fields and constructor body.
 */
package com.tortavia.clingsdk.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tortavia.clingsdk.model.ClingDbTableColumnModel;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;

import java.util.ArrayList;
import java.util.Locale;

public abstract class DbTableBase {
    private final String logTag = DbTableBase.class.getSimpleName();
    protected String tableName;
    /**
     * Null until setupTableName sees a positive user id. An init with no user keeps any name set
     * by an earlier init.
     */
    protected String fullTableName = null;
    private ArrayList<ClingDbTableColumnModel> columns = null;


    protected DbTableBase() {
        this(true);
    }

    protected DbTableBase(boolean setup) {
        TagLogger.enableTag(logTag);
        //if set to true, the table's init method will be called after construction
        SdkUtils.register(this);
        if (setup)
            init();
    }

    /**
     * A failing ALTER, such as adding a column that already exists, is printed and swallowed, so
     * the remaining columns are still tried.
     */
    private void addColumn(SQLiteDatabase db, ClingDbTableColumnModel columnModel, String tableName) {
        String addColString = String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s;", tableName, columnModel.toDbCreationString());

        try {
            db.execSQL(addColString);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private void addMissingColumns(SQLiteDatabase db, String tableName) {
        if (columns == null || columns.size() <= 0) return;

        for (ClingDbTableColumnModel col : columns) {
            if (!columnExists(db, tableName, col.mstrRowName)) {
                addColumn(db, col, tableName);
            }
        }
    }

    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but the cursor still carries the column names, so this
            // checks the schema without reading data. Any error counts as the column being absent.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(column) != -1) {
                result = true;
            }
        } catch (Exception e) {
            TagLogger.logError(logTag, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    private void setupTableName() {
        int userId = SessionState.getInstance().getUserMemberId();
        TagLogger.logInfo(logTag, "ClingDbUtilBase: setupTableName entered.");
        // No logged-in member means no per-user table, and the hooks below are not called.
        if (userId <= 0) return;

        tableName = getTableName();
        if (tableName != null && tableName.length() > 0) {
            // For example, "GPSDataInfo" with member id 42 becomes "GPSDataInfo42".
            fullTableName = tableName + userId;
            if (columns == null) {
                columns = new ArrayList<ClingDbTableColumnModel>();
            }
            // Clearing keeps a repeated init from appending the same columns twice.
            columns.clear();
            buildColumns(columns);
            StringBuilder indexSB = new StringBuilder(), valSB = new StringBuilder();
            // Builds matching name and placeholder lists in column order. For example, three
            // columns a, b and c give "a,b,c" and "?,?,?".
            for (int i = 0; i < columns.size(); i++) {
                indexSB.append(columns.get(i).mstrRowName);
                valSB.append("?");
                if (i < (columns.size() - 1)) {
                    indexSB.append(",");
                    valSB.append(",");
                }
            }
            setInsertSql(indexSB.toString(), valSB.toString());
        }
    }

    protected abstract void setInsertSql(String rowNames, String values);

    protected abstract void buildColumns(ArrayList<ClingDbTableColumnModel> columns);

    protected boolean isTableReady() {
        return fullTableName != null;
    }

    protected abstract String getTableName();


    public void init(){
        TagLogger.enableTag(logTag);
        setupTableName();
        // The database is opened even when no table is ready; createTable then returns without
        // doing anything.
        SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
        createTable(db);
    }
    protected void createTable(SQLiteDatabase db) {
        if (!isTableReady()) return;
        StringBuilder columnsSB = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            columnsSB.append(columns.get(i).toDbCreationString());
            if (i < columns.size() - 1) {
                columnsSB.append(",");
            }
        }
        // IF NOT EXISTS leaves an existing table's schema untouched, which is why the
        // missing-column pass follows.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + fullTableName + " (" + columnsSB.toString() + ")";
        TagLogger.logInfo(logTag, "create table sql: " + createTableSql);

        try {
            db.execSQL(createTableSql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        //add columns that do not exist
        addMissingColumns(db, fullTableName);
    }
}
