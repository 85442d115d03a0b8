/*
 * Stores lost-device records in one SQLite table through a single shared instance built on
 * DbTableBase. DbTableBase supplies isTableReady and fullTableName, and this class overrides its
 * hooks for the columns, the table name and the SQL. Callers write lists through saveLostDevices,
 * which wraps one saveLostDevice call per record in a single transaction. A record whose lostid
 * already exists only gets its status updated; any other record is written whole with REPLACE.
 * getAllLostedDevice reads every row through readModel, and rows are deleted either by lostid or
 * all at once. The shared static statements stay null until setInsertSql has run, and the save
 * path writes nothing while they are null.
 */
package com.tortavia.clingsdk.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.database.DbTableBase;
import com.tortavia.clingsdk.model.ClingDbTableColumnModel;
import com.tortavia.clingsdk.model.ClingLostedDeviceModel;

import java.util.ArrayList;
import java.util.Locale;

public class LostDeviceDbTable extends DbTableBase
{
	/**
	 * Column definitions handed to the base class by buildColumns, in this order. The names here
	 * must match those read in readModel and those named in the statements built by setInsertSql.
	 */
	private static final ClingDbTableColumnModel[] columns3 = new ClingDbTableColumnModel[] {
            new ClingDbTableColumnModel("lostid", 1, true, false, "0"),
            new ClingDbTableColumnModel("clingid", 4),
            new ClingDbTableColumnModel("mac", 4),
            new ClingDbTableColumnModel("deviceName", 4),
            new ClingDbTableColumnModel("userid", 0),
            new ClingDbTableColumnModel("phone", 4),
            new ClingDbTableColumnModel("lat", 3),
            new ClingDbTableColumnModel("lng", 3),
            new ClingDbTableColumnModel("address", 4),
            new ClingDbTableColumnModel("losttime", 1),
            new ClingDbTableColumnModel("status", 0, "0")
    };
    /**
     * Built by setInsertSql from fullTableName. They are static, so every use of the singleton
     * shares them.
     */
    private static String insertSql = null;
    private static String replaceSql = null;
    private static String updateStatusSql = null;
    private final String tag = LostDeviceDbTable.class.getSimpleName();
    
    /**
     * Holder idiom: the JVM creates INSTANCE on the first call to setupTableName, and class
     * initialization runs only once even when several threads race to it.
     */
    private static class SingletonHolder
    {
        public static LostDeviceDbTable INSTANCE = new LostDeviceDbTable();
    }

    // ----- Constructor and Singleton Access ---------------------------------

    private LostDeviceDbTable()
    {
    	TagLogger.enableTag(tag);
    }

    /**
     * Returns the single shared instance; every call yields the same object.
     */
    public static LostDeviceDbTable setupTableName()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps the cursor's current row to a new model, so the caller must already have positioned the
     * cursor on a row. A null cursor yields null. If a SQLException is thrown while reading, it is
     * printed and the model filled so far is returned.
     */
    public ClingLostedDeviceModel readModel(Cursor c)
    {
        ClingLostedDeviceModel clingLostedDeviceModel = null;
        try {
            if (c != null) {
                if (clingLostedDeviceModel == null)
                    clingLostedDeviceModel = new ClingLostedDeviceModel();
                clingLostedDeviceModel.mlLostId = c.getLong(c.getColumnIndex("lostid"));
                clingLostedDeviceModel.mstrClingId = c.getString(c.getColumnIndex("clingid"));
                clingLostedDeviceModel.mstrDeviceMac = c.getString(c.getColumnIndex("mac"));
                clingLostedDeviceModel.mstrDeviceName = c.getString(c.getColumnIndex("deviceName"));
                clingLostedDeviceModel.mnUserId = c.getInt(c.getColumnIndex("userid"));
                clingLostedDeviceModel.mstrPhoneNum = c.getString(c.getColumnIndex("phone"));
                clingLostedDeviceModel.mdLat = c.getDouble(c.getColumnIndex("lat"));
                clingLostedDeviceModel.mdLng = c.getDouble(c.getColumnIndex("lng"));
                clingLostedDeviceModel.mstrAddress = c.getString(c.getColumnIndex("address"));
                clingLostedDeviceModel.mlLostTime = c.getLong(c.getColumnIndex("losttime"));
                clingLostedDeviceModel.mnFoundState = c.getInt(c.getColumnIndex("status"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return clingLostedDeviceModel;
    }

    /**
     * Does nothing when the table isn't ready or lostId is zero or negative. Locale.US keeps %d in
     * ASCII digits, so lostId 42 gives "DELETE FROM <table> where lostid = 42;".
     */
    public void removeLostDeviceByLostId(long lostId)
    {
        if (isTableReady() && lostId > 0) {
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try {
                db.execSQL(String.format(Locale.US, "DELETE FROM %s where lostid = %d;", fullTableName, lostId));
                TagLogger.logInfo(tag, " removeLostDeviceByLostId is done " + fullTableName);
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Empties the table without dropping it. Errors are printed and the method returns normally.
     */
    public void removeAllLostDevicesList()
    {
        if (isTableReady()) {
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try {
                db.execSQL(String.format(Locale.US, "DELETE FROM %s;", fullTableName));
                TagLogger.logInfo(tag, " removeAllLostDevicesList is done " + fullTableName);
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }
    }
    

    /**
     * Returns rows newest losttime first, so losttimes 300, 100 and 200 come back as 300, 200,
     * 100. DISTINCT drops rows that are identical in every column. The result is null, not an
     * empty list, when the table isn't ready, no readable database is returned, the table has no
     * rows or the query throws.
     */
    public ArrayList<ClingLostedDeviceModel> getAllLostedDevice()
    {
        ArrayList<ClingLostedDeviceModel> result = null;
        if (isTableReady()) {
            try {
                final String sql = "SELECT DISTINCT * FROM " +
                                       fullTableName + " ORDER BY losttime DESC";

                final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getReadableDatabase();
                if (db != null) {
                    Cursor c = db.rawQuery(sql, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            TagLogger.logInfo(tag, "getAllLostDevice: found lost device entry");
                            do {
                                ClingLostedDeviceModel clingActivityModel = readModel(c);
                                if (result == null)
                                    result = new ArrayList<ClingLostedDeviceModel>();
                                result.add(clingActivityModel);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                }
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }

        return result;    
    }
    
    /**
     * True only when COUNT(*) for this lostid is above zero. It is false when the table isn't
     * ready or the query fails, and that sends saveLostDevice down the full-write path.
     */
    private boolean existsByLostId(long lostId)
    {
        boolean result = false;

        if (isTableReady()) {
            try {
                SQLiteDatabase db = ClingDatabaseHelper.getInstance().getReadableDatabase();
                if (db != null) {
                    // Create SQL statement
                    final String sql = "Select COUNT(*) from " +
                                     fullTableName + " where lostid= " + lostId;
                    if (sql != null) {
                        Cursor c = db.rawQuery(sql, null);
                        if (null != c) {
                            if (c.moveToFirst() && c.getInt(0) > 0) {
                                result = true;
                            }
                            c.close();
                        }
                    }
                }
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Writes the whole list in one transaction: endTransaction in finally commits only if
     * setTransactionSuccessful was reached, otherwise it rolls back. saveLostDevice catches its
     * own SQLException, so a failing record does not stop the loop and the other records are still
     * committed. A null or empty list does nothing.
     */
    public void saveLostDevices(ArrayList<ClingLostedDeviceModel> ldmarray)
    {
        TagLogger.enableTag(tag);
        if (ldmarray != null && ldmarray.size() > 0 ) {
            TagLogger.logInfo(tag, "arrlistCldm is "+ ldmarray.toString());
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try {
                db.beginTransaction();
                for (ClingLostedDeviceModel cldm : ldmarray) {
                    saveLostDevice(db, cldm);
                    TagLogger.logInfo(tag, "cldm is "+ cldm.toString());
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
     * For a lostid already in the table only status changes and the other model fields are
     * ignored; for example, a record with lostid 7 and found state 1 just sets status = 1 on row
     * 7. A new lostid is written with replaceSql. Writes go through the passed database, while the
     * existence check gets its own readable handle from ClingDatabaseHelper.
     */
    public void saveLostDevice(SQLiteDatabase db, ClingLostedDeviceModel clingLostedDeviceModel)
    {
        if (clingLostedDeviceModel != null) {
            TagLogger.logInfo(tag, "saveLostedClingDevice: table name " + fullTableName);
            if (isTableReady() && db != null) {
                try {
                    if (existsByLostId(clingLostedDeviceModel.mlLostId)) {
                        if (updateStatusSql != null) {
                            db.execSQL(updateStatusSql, new Object[]{
                                    clingLostedDeviceModel.mnFoundState,
                                    clingLostedDeviceModel.mlLostId
                            });
                            TagLogger.logInfo(tag, "saveLostedClingDevice: update done");
                        }
                    } else {
                        if (replaceSql != null) {
                            db.execSQL(replaceSql, new Object[]{
                                    clingLostedDeviceModel.mnFoundState,
                                    clingLostedDeviceModel.mlLostTime,
                                    clingLostedDeviceModel.mstrPhoneNum,
                                    clingLostedDeviceModel.mstrAddress,
                                    clingLostedDeviceModel.mnUserId,
                                    clingLostedDeviceModel.mdLat,
                                    clingLostedDeviceModel.mdLng,
                                    clingLostedDeviceModel.mstrClingId,
                                    clingLostedDeviceModel.mstrDeviceMac,
                                    clingLostedDeviceModel.mstrDeviceName,
                                    clingLostedDeviceModel.mlLostId
                            });
                            TagLogger.logInfo(tag, "saveLostedClingDevice: replace done");
                        }
                    }
                } catch (SQLException e) {
                	e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds all three statements from fullTableName. insertSql uses the column string and
     * placeholders passed in. replaceSql and updateStatusSql name their columns directly, so
     * adding a column means editing those lists and the argument arrays in saveLostDevice
     * together.
     */
    @Override
    protected void setInsertSql(String columnString, String questionMarks)
    {
        //noinspection StringConcatenationMissingWhitespace
        insertSql = "REPLACE INTO " +
                        fullTableName +
                        " (" +
                        columnString +
                        ") VALUES(" +
                        questionMarks +
                        ");";
        // Eleven columns and eleven placeholders; the argument array in saveLostDevice binds them
        // by position in exactly this order.
        replaceSql = "REPLACE INTO " +  fullTableName + " ( " +
                       " status, losttime,  \"phone\", \"address\", userid, " +
                       " lat, lng,  \"clingid\", \"mac\", \"deviceName\", lostid" +
                       ") " + " VALUES(" + "?,?,?,?,?,?,?,?,?,?,?" + ")";
         updateStatusSql ="Update " + fullTableName +  " set status=? " + " where lostid" + "=?";
    }

    /**
     * Appends every entry of columns3, in declared order, to the list passed in.
     */
    @Override
    protected void buildColumns(ArrayList<ClingDbTableColumnModel> result) {
        for (ClingDbTableColumnModel column : columns3) {
            result.add(column);
        }
    }

    /**
     * Base name handed to the base class; the SQL in this class uses fullTableName instead.
     */
    @Override
    protected String getTableName()
    {
        return "ClingLostedDevicesDbTable";
    }

}
