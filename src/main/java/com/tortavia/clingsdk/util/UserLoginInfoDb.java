/*
 * Static helpers over the SQLite table ClingUserLoginInfoTable, and every query selects rows by
 * username. findByUserName maps the first matching row with cursorToLoginInfo. saveLoginInfo uses
 * findByUserName to merge a partial model with the stored row, then writes all nine columns with
 * REPLACE INTO. The other methods change single columns with UPDATE. findByUserName prints its SQL
 * errors, while the write methods drop theirs without any output.
 */
package com.tortavia.clingsdk.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.ClingUserLoginInfoModel;

public class UserLoginInfoDb {
    private static final String tag = UserLoginInfoDb.class.getSimpleName();

    private UserLoginInfoDb() {
        // Prevent construction
    }

    /**
     * Copies the current row into a new model, so the caller must position the cursor first. A
     * null cursor gives null, and NULL text columns come back as null strings.
     */
    private static ClingUserLoginInfoModel cursorToLoginInfo(Cursor cursor) {
        ClingUserLoginInfoModel loginInfo = null;
        if (cursor != null) {
            loginInfo = new ClingUserLoginInfoModel();
            loginInfo.mstrUserName = cursor.getString(cursor.getColumnIndex("username"));
            loginInfo.mstrPassword = cursor.getString(cursor.getColumnIndex("password"));
            loginInfo.mlLastLoginTimestamp = cursor.getLong(cursor.getColumnIndex("lastTimestamp"));
            loginInfo.mstrRequestToken = cursor.getString(cursor.getColumnIndex("requesttoken"));
            loginInfo.mnUserId = cursor.getInt(cursor.getColumnIndex("userid"));
            loginInfo.mstrAccessToken = cursor.getString(cursor.getColumnIndex("accesstoken"));
            loginInfo.mstrClingId = cursor.getString(cursor.getColumnIndex("clingid"));
            loginInfo.mstrUserProfileJsonString = cursor.getString(cursor.getColumnIndex("userprofile"));
            loginInfo.mIsDefaultUser = cursor.getInt(cursor.getColumnIndex("isdefault"));
        }
        return loginInfo;
    }

    /**
     * The username is bound as an argument, not pasted into the SQL. Returns null when userName is
     * null, nothing matches or the query fails.
     */
    public static ClingUserLoginInfoModel findByUserName(String userName) {
        ClingUserLoginInfoModel loginInfo = null;

        if (userName != null) {
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getReadableDatabase();

            try {
                // Create SQL statement
                final String sql = String.format("Select * from %s where username = ?",
                        "ClingUserLoginInfoTable");

                Cursor c = db.rawQuery(sql, new String[]{userName});

                if (null != c) {
                    if (c.moveToFirst()) {
                        loginInfo = cursorToLoginInfo(c);
                    }
                    c.close();
                }
            } catch (SQLException e) {
            	e.printStackTrace();
            }
        }
        return loginInfo;
    }

    // Missing fields are taken from the stored row, then defaulted to empty strings.
    public static void saveLoginInfo(ClingUserLoginInfoModel loginInfo) {
        // Nothing is written when the model or its username is null. The model passed in is
        // modified in place.
        if (loginInfo == null || loginInfo.mstrUserName == null) {
            return;
        }

        TagLogger.logInfo(tag, "UserInfo: save: " + loginInfo.mstrUserName);
        // Handle when there is an update
        final ClingUserLoginInfoModel oldLoginInfo = findByUserName(loginInfo.mstrUserName);
        // Only absent values are taken from the stored row: null strings, a timestamp of 0 or
        // less, and a user id below 0. For example, a stored password "a" with an incoming null
        // gives "a". An incoming user id of 0 stays 0, because only negative ids are replaced.
        // mIsDefaultUser is always written as passed.
        if (oldLoginInfo != null) {
            if (loginInfo.mstrPassword == null) {
                loginInfo.mstrPassword = oldLoginInfo.mstrPassword;
            }
            if (loginInfo.mstrRequestToken == null) {
                loginInfo.mstrRequestToken = oldLoginInfo.mstrRequestToken;
            }
            if (loginInfo.mstrAccessToken == null) {
                loginInfo.mstrAccessToken = oldLoginInfo.mstrAccessToken;
            }
            if (loginInfo.mstrClingId == null) {
                loginInfo.mstrClingId = oldLoginInfo.mstrClingId;
            }
            if (loginInfo.mstrUserProfileJsonString == null) {
                loginInfo.mstrUserProfileJsonString = oldLoginInfo.mstrUserProfileJsonString;
            }
            if (loginInfo.mlLastLoginTimestamp <= 0) {
                loginInfo.mlLastLoginTimestamp = oldLoginInfo.mlLastLoginTimestamp;
            }
            if (loginInfo.mnUserId < 0) {
                loginInfo.mnUserId = oldLoginInfo.mnUserId;
            }
        }

        // Strings that are still null, such as tokens that clearTokens set to NULL, are stored as
        // "" rather than NULL.
        if (loginInfo.mstrPassword == null) {
            loginInfo.mstrPassword = "";
        }
        if (loginInfo.mstrRequestToken == null) {
            loginInfo.mstrRequestToken = "";
        }
        if (loginInfo.mstrAccessToken == null) {
            loginInfo.mstrAccessToken = "";
        }
        if (loginInfo.mstrClingId == null) {
            loginInfo.mstrClingId = "";
        }
        if (loginInfo.mstrUserProfileJsonString == null) {
            loginInfo.mstrUserProfileJsonString = "";
        }

        final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
        try {
            // REPLACE INTO acts as SQLite's INSERT OR REPLACE: a row that clashes with a
            // uniqueness constraint of the table is deleted before this one is inserted. The
            // arguments bind by position in the column order written here.
            db.execSQL("REPLACE INTO ClingUserLoginInfoTable (username, password, lastTimestamp, requesttoken, userid, accesstoken, clingid, userprofile, isdefault) VALUES(?,?,?,?,?,?,?,?,?);", new Object[]{
                    loginInfo.mstrUserName,
                    loginInfo.mstrPassword,
                    loginInfo.mlLastLoginTimestamp,
                    loginInfo.mstrRequestToken,
                    loginInfo.mnUserId,
                    loginInfo.mstrAccessToken,
                    loginInfo.mstrClingId,
                    loginInfo.mstrUserProfileJsonString,
                    loginInfo.mIsDefaultUser
            });
        } catch (SQLException e) {
        }
    }

    /**
     * A null clingId stores NULL, and an unknown username changes no row.
     */
    public static void updateClingId(String userName, String clingId) {
        if (userName != null) {
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try {
                db.execSQL(String.format("UPDATE %s SET clingid = ? WHERE username = ?",
                        "ClingUserLoginInfoTable"),
                        new Object[]{clingId, userName});
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Sets both tokens to NULL, so a later findByUserName reads them back as null.
     */
    public static void clearTokens(String userName) {
        if (userName != null) {
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try {
                db.execSQL(String.format("UPDATE %s SET requesttoken = NULL ,accesstoken = NULL WHERE username = ?",
                        "ClingUserLoginInfoTable"),
                        new Object[]{userName});
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Unlike updateClingId and clearTokens, this also skips an empty username.
     */
    public static void clearClingId(String userName) {
        if (userName != null && userName.length() > 0) {
            final SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try {
                db.execSQL(String.format("UPDATE %s SET clingid = NULL WHERE username = ?",
                        "ClingUserLoginInfoTable"),
                        new Object[]{userName});
            } catch (SQLException e) {
            }
        }
    }
}
