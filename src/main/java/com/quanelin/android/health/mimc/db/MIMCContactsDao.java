package com.quanelin.android.health.mimc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanelin.android.health.entity.DoctorInfoEntity;

import java.util.List;

/**
 * 聊天联系人（医生）及各自的未读消息数
 */
public class MIMCContactsDao {

    private final Context context;

    public MIMCContactsDao(Context context) {
        this.context = context;
    }

    /**
     * 登录后为该用户建表，之后的读写都用这张表
     */
    public void createTable(String userId) {
        MIMCDBManager manager = MIMCDBManager.getInstance();
        // Non-word characters become underscores because the id is spliced into a table name, and
        // SQL cannot bind a table name as a parameter.
        manager.setUserId(userId.replaceAll("\\W", "_"));
        manager.getDatabase(context).execSQL("CREATE TABLE IF NOT EXISTS " + manager.getTableName()
                + " (account TEXT PRIMARY KEY, name TEXT, avatar TEXT, unread INTEGER DEFAULT 0)");
    }

    /**
     * 保存医生列表，已有联系人的未读数保留
     */
    public void saveContactList(List<DoctorInfoEntity> doctors) {
        String table = MIMCDBManager.getInstance().getTableName();
        if (table == null || doctors == null) {
            return;
        }
        SQLiteDatabase db = MIMCDBManager.getInstance().getDatabase(context);
        for (DoctorInfoEntity doctor : doctors) {
            ContentValues values = new ContentValues();
            values.put("name", doctor.getName());
            values.put("avatar", doctor.getUserPhoto());
            // Update first so an existing row keeps its unread count. Only when no row matched is
            // the account inserted, and its unread then starts at the column default 0.
            if (db.update(table, values, "account = ?", new String[]{doctor.getId()}) == 0) {
                values.put("account", doctor.getId());
                db.insert(table, null, values);
            }
        }
    }

    public int getUnreadCount(String account) {
        return count("SELECT unread FROM %s WHERE account = ?", new String[]{account});
    }

    public int getAllUnreadCount() {
        return count("SELECT SUM(unread) FROM %s", null);
    }

    /**
     * reset 为 true 时清零，否则加一（不在表中的账号先加入）
     */
    public void updateUnreadCount(String account, boolean reset) {
        String table = MIMCDBManager.getInstance().getTableName();
        if (table == null || account == null) {
            return;
        }
        SQLiteDatabase db = MIMCDBManager.getInstance().getDatabase(context);
        if (reset) {
            db.execSQL("UPDATE " + table + " SET unread = 0 WHERE account = ?", new Object[]{account});
        } else {
            // Insert-or-ignore makes sure the row exists before the increment, so an unknown
            // account goes from 0 to 1 and a known one is left as it was.
            db.execSQL("INSERT OR IGNORE INTO " + table + " (account, unread) VALUES (?, 0)", new Object[]{account});
            db.execSQL("UPDATE " + table + " SET unread = unread + 1 WHERE account = ?", new Object[]{account});
        }
    }

    /**
     * Returns 0 before createTable has set a user, and also when the query gives no row.
     */
    private int count(String sql, String[] args) {
        String table = MIMCDBManager.getInstance().getTableName();
        if (table == null) {
            return 0;
        }
        // The table name goes in through %s because it cannot be a bind parameter. Only the first
        // column of the first row is read.
        Cursor cursor = MIMCDBManager.getInstance().getDatabase(context).rawQuery(String.format(sql, table), args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
