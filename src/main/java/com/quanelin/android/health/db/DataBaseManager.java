/*
 * Gives the app one shared access point to its local SQLite database: account rows, notification
 * messages, splash images, daily step counts, fitband readings and pillow sleep and snore records.
 * A lazily created singleton opens one database handle through the helper's singleton and keeps it
 * in a field. Every other method here uses that field except the unread count, which asks the
 * helper again. Each insert or update builds ContentValues from a bean and returns the row id or
 * the affected count, while each list query walks a cursor into new beans and closes it. close()
 * shuts that handle and drops the singleton, so the next getInstance() builds a fresh manager.
 */
package com.quanelin.android.health.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.pillow.bean.SleepRecord;
import com.quanelin.android.health.pillow.bean.SnoreRecord;
import com.quanelin.android.health.utils.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataBaseManager {

    private static final String TAG = DataBaseManager.class.getSimpleName();

    /**
     * The single instance; close() resets it to null so that getInstance() opens the database
     * again next time.
     */
    private static DataBaseManager dbMgr = null;

    // define open helper
    private KYDbOpenHelper dbHelper = null;

    // define database
    private SQLiteDatabase sqliteDatabase = null;

    private DataBaseManager() {
        dbHelper = KYDbOpenHelper.getInstance(KYunHealthApplication.getInstance().getApplicationContext());
        // getReadableDatabase returns the same writable database as getWritableDatabase unless it
        // has to fall back to read-only, and this one handle serves all the reads and writes
        // below.
        sqliteDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * Synchronized so that two threads calling at once do not both build a manager and open two
     * handles.
     */
    public synchronized static DataBaseManager getInstance() {
        if (dbMgr == null) {
            DebugLog.logDebug("new DataBaseManager");
            dbMgr = new DataBaseManager();
        }
        return dbMgr;
    }

    /**
     * After this runs, a reference to this object obtained earlier still holds the closed handle;
     * only DelAccountDataItem and deletePillowData reopen it themselves, so other calls should go
     * through a new getInstance().
     */
    public void close() {
        if (sqliteDatabase.isOpen()) {
            sqliteDatabase.close();
        }
        if (dbMgr != null) {
            dbMgr = null;
        }
    }

    public boolean isClosed() {
        return !sqliteDatabase.isOpen();

    }

    // 删除表中数据
    public void DelTableAllData(String tablename) {
        try {
            // A null where clause deletes every row; the returned count is only logged and any
            // exception is only printed, so the caller learns nothing of the outcome.
            int row = sqliteDatabase.delete(tablename, null, null);
            DebugLog.logDebugWithTag(TAG, "del table data " + row);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 判断账号表中是否有该用户
    public boolean isColumn(String columnName) {
        Cursor cursor = null;
        boolean isHasData = false;
        try {
            // The argument is matched against user_id, not treated as a column name; the result is
            // true only when exactly one row matches, which for a primary key means the user is
            // stored.
            String sql = "SELECT * FROM " + KYDbOpenHelper.TB_ACCOUNT + " WHERE " + AccountTableItem.USER_ID
                    + " = ?";

            cursor = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(columnName) });
            if (cursor.getCount() == 1) {
                isHasData = true;
            }

            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failing query, such as one on a missing ACCOUNT_TABLE, is treated as an absent
            // table: it is created with the same columns as in the helper's onCreate and false is
            // returned.
            String createTableAccountSql = "CREATE TABLE IF NOT EXISTS " + "ACCOUNT_TABLE"
                    + "(user_id varchar PRIMARY KEY, " + "user_name varchar," + "nick_name varchar,"
                    + "token varchar," + "head_img varchar, is_vip varchar )";

            sqliteDatabase.execSQL(createTableAccountSql);
            DebugLog.logDebugWithTag("Database", "ACCOUNT_TABLE onCreate");
            isHasData = false;
        }

        return isHasData;

    }

    public int UpdateAccountDataItem(AccountTableItem item) {

        int updateRows = -1;
        ContentValues values = new ContentValues();

        // Every field is written, so a field not set on the item is stored as NULL rather than
        // left unchanged.
        values.put(AccountTableItem.USER_ID, item.getUserId());
        values.put(AccountTableItem.USER_NAME, item.getUserName());
        values.put(AccountTableItem.NICK_NAME, item.getNickName());
        values.put(AccountTableItem.TOKEN, item.getToken());
        values.put(AccountTableItem.HEAD_IMG, item.getHeadImg());
        values.put(AccountTableItem.IS_VIP, item.getIsVip());
        // Returns the number of rows changed: 1 for a stored user and 0 when no row has this
        // user_id. String.valueOf turns a null id into the text "null".
        updateRows = sqliteDatabase.update(KYDbOpenHelper.TB_ACCOUNT, values, AccountTableItem.USER_ID + " = ?",
                new String[] { String.valueOf(item.getUserId()) });
        DebugLog.logDebugWithTag(TAG, "update account id = " + updateRows);
        return updateRows;

    }

    public String getAccountHeadImg(String username) {
        String headImg = "";
        Cursor cursor;
        try {
            // Looks up by user_name rather than user_id; with several rows of that name the first
            // row the cursor returns wins, with none the result stays "", and a NULL head_img
            // comes back as null.
            cursor = sqliteDatabase.rawQuery("SELECT * FROM ACCOUNT_TABLE WHERE user_name = ?",
                    new String[] { username });
            if (cursor.moveToFirst()) {
                headImg = cursor.getString(cursor.getColumnIndex("head_img"));
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return headImg;
    }

    public int UpdateAccountNickName(AccountTableItem item) {

        int updateRows = -1;
        ContentValues values = new ContentValues();

        // Only user_id and nick_name are set, so the other columns keep their stored values; the
        // id is rewritten with its own value.
        values.put(AccountTableItem.USER_ID, item.getUserId());
        values.put(AccountTableItem.NICK_NAME, item.getNickName());
        updateRows = sqliteDatabase.update(KYDbOpenHelper.TB_ACCOUNT, values, AccountTableItem.USER_ID + " = ?",
                new String[] { String.valueOf(item.getUserId()) });
        DebugLog.logDebugWithTag(TAG, "update account id = " + updateRows);
        return updateRows;

    }

    public int UpdateAccountNickNameAndHead(AccountTableItem item) {

        int updateRows = -1;
        ContentValues values = new ContentValues();

        values.put(AccountTableItem.USER_ID, item.getUserId());
        values.put(AccountTableItem.NICK_NAME, item.getNickName());
        values.put(AccountTableItem.HEAD_IMG, item.getHeadImg());
        // is_vip is written too, so a null vip flag on the item clears the stored one.
        values.put(AccountTableItem.IS_VIP, item.getIsVip());
        updateRows = sqliteDatabase.update(KYDbOpenHelper.TB_ACCOUNT, values, AccountTableItem.USER_ID + " = ?",
                new String[] { String.valueOf(item.getUserId()) });
        DebugLog.logDebugWithTag(TAG, "update account id = " + updateRows);
        return updateRows;

    }

    public Long InsertAccountDataItem(AccountTableItem item) {
        Long insertRows = -1L;
        ContentValues values = new ContentValues();

        values.put(AccountTableItem.USER_ID, item.getUserId());
        values.put(AccountTableItem.USER_NAME, item.getUserName());
        values.put(AccountTableItem.NICK_NAME, item.getNickName());
        values.put(AccountTableItem.TOKEN, item.getToken());
        values.put(AccountTableItem.HEAD_IMG, item.getHeadImg());
        values.put(AccountTableItem.IS_VIP, item.getIsVip());
        // user_id is the null-column hack, so an item with no values still forms a valid INSERT.
        // insert returns -1 instead of throwing when it fails, for example when a row with the
        // same user_id already exists.
        insertRows = sqliteDatabase.insert(KYDbOpenHelper.TB_ACCOUNT, AccountTableItem.USER_ID, values);
        DebugLog.logDebugWithTag(TAG, "insert code id = " + insertRows);
        return insertRows;

    }

    public Long InsertNotiMessageDataItem(NotiMessageTableItem item) {
        long insertRows = -1;
        ContentValues values = new ContentValues();
        values.put("userId", item.getUserId());
        values.put("date", item.getDate());
        values.put("module", item.getModule());
        values.put("content", item.getContent());
        // Stored as 1 or 0; getNotiMessageListData reads 1 back as unread and any other value as
        // read.
        values.put("unread", item.isUnread() ? 1 : 0);
        values.put("url", item.getUrl());
        values.put("postionDate", item.getPostionDate());
        values.put("groupId", item.getGroupId());
        // _id is left out so SQLite assigns it, and the returned row id equals that _id.
        insertRows = sqliteDatabase.insert(KYDbOpenHelper.TB_NOTIMESSAGE, null, values);
        DebugLog.logDebugWithTag(TAG, "insert code id = " + insertRows);
        return insertRows;

    }

    public List<NotiMessageTableItem> getNotiMessageListData(String userId) {
        // Ordering by _id descending puts the most recently inserted message first.
        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_NOTIMESSAGE
                + " WHERE userId = ? order by _id desc", new String[] { userId });
        List<NotiMessageTableItem> list = new ArrayList<NotiMessageTableItem>();
        cursor.moveToFirst();
        // Column 0 of SELECT * is _id. The loop ends at the first row where it is null, and on an
        // empty result it ends at once because isAfterLast is already true.
        while ((!cursor.isAfterLast()) && (cursor.getString(0) != null)) {
            NotiMessageTableItem item = new NotiMessageTableItem();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.setId(id);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            item.setUrl(url);
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            item.setDate(date);
            String module = cursor.getString(cursor.getColumnIndex("module"));
            item.setModule(module);
            int unread = cursor.getInt(cursor.getColumnIndex("unread"));
            item.setUnread(unread == 1);
            String content = cursor.getString(cursor.getColumnIndex("content"));
            item.setContent(content);
            String userid = cursor.getString(cursor.getColumnIndex("userId"));
            item.setUserId(userid);
            String postionDate = cursor.getString(cursor.getColumnIndex("postionDate"));
            item.setPostionDate(postionDate);
            String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
            item.setGroupId(groupId);

            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public int UpdateNotiMessageIsUnread(NotiMessageTableItem item) {
        int updateRows = -1;
        ContentValues values = new ContentValues();

        values.put("unread", item.isUnread() ? 1 : 0);
        // Both userId and _id must match, so a message id that belongs to another user changes
        // nothing and 0 is returned.
        updateRows = sqliteDatabase.update(KYDbOpenHelper.TB_NOTIMESSAGE, values, "userId = ? and _id = ?",
                new String[] { String.valueOf(item.getUserId()), String.valueOf(item.getId()) });
        DebugLog.logDebugWithTag(TAG, "update account id = " + updateRows);
        return updateRows;
    }
    public int getUnreadNotiMessageCount(String userId) {
		int count = 0;
		// Asks the helper for the database instead of using the field; the helper returns its
		// cached handle while that handle is open and opens a new one after close() has shut it.
		SQLiteDatabase sDB = dbHelper.getReadableDatabase();
		if (sDB.isOpen()) {
			Cursor cursor = sDB.rawQuery("select COUNT(*) from " +
					"NOTIMESSAGE_TABLE where userId = ? and unread = 1",new String[]{userId});
			// COUNT(*) always yields exactly one row, so with the break the loop body runs once,
			// like an if; with no unread messages the value read is 0.
			while (cursor.moveToFirst()) {
				count = cursor.getInt(0);
				break;
			}
			cursor.close();
		}
		return count;
	}
    
    public boolean isAccountExitsByToken(String name, String token) {
        Cursor cursor = null;
        boolean isExist = false;

        try {
            cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_ACCOUNT + " where "
                    + AccountTableItem.USER_NAME + " = ? and " + AccountTableItem.TOKEN + " = ?", new String[] { name,
                    token });
            // True only when exactly one row matches both user_name and token; two matching rows
            // also give false.
            if (cursor.getCount() == 1) {
                isExist = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure of the query counts as not found.
            return false;
        }
        return isExist;

    }

    public String getTodaySplashItem() {
        List<SplashImageTableItem> list = null;
        String url = "";

        // Dates are compared at day precision in yyyy-MM-dd form. Formatting now and parsing it
        // back gives midnight today, so an item whose range starts or ends today still counts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        list = GetSplashListData();
        Date today;
        String startDate = "";
        for (SplashImageTableItem item : list) {
            try {
                today = sdf.parse(sdf.format(new Date()));
                // Skips items that have not started yet or have already ended, with both ends
                // inclusive. For example, an item running from yesterday to today is kept and one
                // starting tomorrow is skipped.
                if (sdf.parse(item.getStartDate()).after(today) || sdf.parse(item.getEndDate()).before(today)) {
                    continue;
                }
                // The first item in range is taken as found, and a later one replaces it when its
                // start date is the same or later. The latest-starting item wins, and on equal
                // start dates the last row read wins.
                if (TextUtils.isEmpty(startDate)) {
                    // The image name is returned, not the url column.
                    url = item.getImageName();
                    startDate = item.getStartDate();
                } else if (sdf.parse(item.getStartDate()).compareTo(sdf.parse(startDate)) >= 0) {
                    url = item.getImageName();
                    startDate = item.getStartDate();
                }
            } catch (ParseException e) {
                // An item whose dates cannot be parsed is skipped; if no item qualifies, the
                // result stays "".
                e.printStackTrace();
            }
        }

        return url;
    }

    public List<SplashImageTableItem> GetSplashListData() {

        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_SPLASH_IMAGE + " ", null);
        List<SplashImageTableItem> list = new ArrayList<SplashImageTableItem>();
        cursor.moveToFirst();
        // Returns every row in the order the query yields them; column 0 is _id.
        while ((!cursor.isAfterLast()) && (cursor.getString(0) != null)) {
            SplashImageTableItem item = new SplashImageTableItem();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.setId(id);

            String url = cursor.getString(cursor.getColumnIndex("url"));
            item.setUrl(url);

            String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
            item.setStartDate(startDate);

            String endDate = cursor.getString(cursor.getColumnIndex("endDate"));
            item.setEndDate(endDate);

            String filename = cursor.getString(cursor.getColumnIndex("imageName"));
            item.setImageName(filename);

            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public long InsertSplashImageDataItem(SplashImageTableItem item) {
        long insert_id = -1;
        ContentValues values = new ContentValues();

        values.put("url", item.getUrl());
        values.put("startDate", item.getStartDate());
        values.put("endDate", item.getEndDate());
        values.put("imageName", item.getImageName());
        // Returns the new _id, or -1 if the insert fails; nothing here prevents a second row with
        // the same imageName.
        insert_id = sqliteDatabase.insert(KYDbOpenHelper.TB_SPLASH_IMAGE, null, values);
        DebugLog.logDebugWithTag(TAG, "insert splash id = " + insert_id);
        return insert_id;
    }

    // 查询 splash imageName 是否存在
    public boolean isSplashImageItemExists(String filename) {
        Cursor cursor = null;
        boolean isExist = false;

        try {
            cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_SPLASH_IMAGE + " WHERE "
                    + "imageName = ?", new String[] { filename });
            // Exactly one match is required, so an imageName stored twice reports false, as does a
            // failed query.
            if (cursor.getCount() == 1) {
                isExist = true;
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    public int getCurrentTodaySteps(String userId, String updateDate) {
        Cursor cursor;
        int steps = 0;
        try {
            // Both userId and update_date must match, and update_date is compared as text, so it
            // has to be passed in the same format it was stored in.
            cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_STEP + " WHERE "
                    + "userId = ? and update_date = ?", new String[] { userId,
                    updateDate });
            // -1 when no row exists for that day
            steps = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("step")) : -1;
            // If the query throws, steps keeps its initial value of 0.
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return steps;
    }

    public int updateTodaySteps(StepTableItem item) {

        int updateRows = -1;
        ContentValues values = new ContentValues();

        values.put("userId", item.getUserId());
        values.put("step", item.getStep());
        values.put("update_date", item.getUpdateDate());

        // Sets step on the user's row for that date and returns how many rows changed; 0 means no
        // row exists yet, which InsertStepDataItem creates.
        updateRows = sqliteDatabase.update(KYDbOpenHelper.TB_STEP, values, "userId = ? and "
                + "update_date = ?", new String[] { item.getUserId(), item.getUpdateDate() });
        DebugLog.logDebugWithTag(TAG, "update " + KYDbOpenHelper.TB_STEP + " account id = " + updateRows + " step="
                + item.getStep());
        return updateRows;
    }

    public Long InsertStepDataItem(StepTableItem item) {
        Long insertRows = -1L;
        ContentValues values = new ContentValues();

        values.put("userId", item.getUserId());
        values.put("step", item.getStep());
        values.put("update_date", item.getUpdateDate());
        // STEP_TABLE has no unique key on userId and update_date. Inserting for a day that already
        // has a row adds a second row, and updateTodaySteps then changes both rows.
        insertRows = sqliteDatabase.insert(KYDbOpenHelper.TB_STEP, null, values);
        DebugLog.logDebugWithTag(TAG, "insert " + KYDbOpenHelper.TB_STEP + " code id = " + insertRows + " step="
                + item.getStep());
        return insertRows;

    }

    // delete db item
    public int DelAccountDataItem(String itemId) {
        int del_id = -1;
        try {
            // Reopens through the helper if the handle was closed, for example by close(), and
            // stores the new handle in the field for later calls.
            if (!sqliteDatabase.isOpen()) {
                sqliteDatabase = dbHelper.getReadableDatabase();
            }
            // Returns the number of rows deleted, 0 when no user_id matches, and -1 only when an
            // SQLException is caught.
            del_id = sqliteDatabase.delete(KYDbOpenHelper.TB_ACCOUNT, AccountTableItem.USER_ID + " = ?",
                    new String[] { itemId });
            DebugLog.logDebugWithTag(TAG, "del account id = " + del_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del_id;
    }

    // query table all item
    public List<AccountTableItem> GetAccountListData() {

        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_ACCOUNT + " ", null);
        List<AccountTableItem> list = new ArrayList<AccountTableItem>();

        /** 循环获取数据 */
        cursor.moveToFirst();
        // The loop ends at the first row whose user_id is NULL, which SQLite allows in a
        // non-integer primary key, so rows after it are not returned.
        while ((!cursor.isAfterLast()) && (cursor.getString(0) != null)) {
            AccountTableItem item = new AccountTableItem();

            // Columns are read by position, so indexes 0 to 5 depend on the CREATE TABLE order
            // user_id, user_name, nick_name, token, head_img, is_vip.
            item.setUserId(cursor.getString(0));
            item.setUserName(cursor.getString(1));
            item.setNickName(cursor.getString(2));
            item.setToken(cursor.getString(3));
            item.setHeadImg(cursor.getString(4));
            item.setIsVip(cursor.getString(5));
            list.add(item);

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    public long InsertFitbandTableItem(FitbandTableItem item) {
        long rowid;
        ContentValues values = new ContentValues();

        values.put("sport", item.getSport());
        values.put("sleep", item.getSleep());
        values.put("pulse", item.getPulse());
        // SQLite assigns _id; the returned row id is that _id, or -1 on failure.
        rowid = sqliteDatabase.insert(KYDbOpenHelper.TB_FITBAND, null, values);
        DebugLog.logDebugWithTag(TAG, "insert " + KYDbOpenHelper.TB_FITBAND + " code id = " + rowid);
        return rowid;

    }

    public List<FitbandTableItem> GetFitbandListData() {

        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_FITBAND + " ", null);
        List<FitbandTableItem> list = new ArrayList<FitbandTableItem>();

        /** 循环获取数据 */
        cursor.moveToFirst();

        try {
            // Columns are read by position in the order _id, sport, sleep, pulse set by the
            // helper's CREATE TABLE.
            while ((!cursor.isAfterLast()) && (cursor.getString(0) != null)) {
                FitbandTableItem item = new FitbandTableItem();

                // 0 _id
                item.setId(cursor.getInt(0));
                // 1 sport
                item.setSport(cursor.getString(1));

                // 2 sleep
                item.setSleep(cursor.getString(2));

                // 3 pulse
                item.setPulse(cursor.getString(3));
                list.add(item);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any read error the rows gathered so far are kept and one placeholder with id 0
            // and "0" values is added, so a failed read still returns a non-empty list.
            FitbandTableItem item = new FitbandTableItem();
            item.setId(0);
            item.setSport("0");
            item.setSleep("0");
            item.setPulse("0");
            list.add(item);
        }

        cursor.close();
        return list;
    }

    /**
     * 添加睡眠记录到 PILLOW_SLEEP_TABLE
     */
    public String addPillowSleep(SleepRecord sleepRecord) {
        ContentValues values = new ContentValues();
        // The times go into TEXT columns, which store numbers as text; selectPillowSleep reads
        // them back with getLong.
        values.put("PRODUCT_UUID", sleepRecord.getProductUUID());
        values.put("START_SLEEP_TIME", sleepRecord.getStartSleepTime());
        values.put("END_SLEEP_TIME", sleepRecord.getEndSleepTime());
        values.put("DATE", sleepRecord.getData());
        long row = sqliteDatabase.insert(KYDbOpenHelper.TB_PILLOW_SLEEP, null, values);
        // The new ID, or -1 on failure, is returned as a decimal string.
        return row + "";
    }

    /**
     * 获取睡眠数据
     */
    public List<SleepRecord> selectPillowSleep() {
        List<SleepRecord> sleepRecordList = new ArrayList<SleepRecord>();
        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_PILLOW_SLEEP, null);
        // moveToNext starts from the position before the first row, so every row is visited and an
        // empty table ends the loop at once.
        while(cursor.moveToNext()) {
            SleepRecord sleepRecord = new SleepRecord();
            // Columns are looked up by name here, unlike the positional account and fitband reads,
            // so the column order in the table does not matter.
            sleepRecord.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            sleepRecord.setData(cursor.getString(cursor.getColumnIndex("DATE")));
            sleepRecord.setStartSleepTime(cursor.getLong(cursor.getColumnIndex("START_SLEEP_TIME")));
            sleepRecord.setEndSleepTime(cursor.getLong(cursor.getColumnIndex("END_SLEEP_TIME")));
            sleepRecord.setProductUUID(cursor.getString(cursor.getColumnIndex("PRODUCT_UUID")));
            DebugLog.logDebugWithTag(TAG, "睡眠记录:" + sleepRecord.toString());
            sleepRecordList.add(sleepRecord);
        }
        cursor.close();
        return sleepRecordList;
    }

    /**
     * 插入打鼾信息 {@link SnoreRecord}
     */
    public String addPillowSnore(SnoreRecord snoreRecord) {
        ContentValues values = new ContentValues();
        values.put("PRODUCT_UUID", snoreRecord.getProductUID());
        values.put("START_SNORE_TIME", snoreRecord.getStartSnoreTime());
        values.put("END_SNORE_TIME", snoreRecord.getEndSnoreTime());
        values.put("DEVICE_WORK_TIME", snoreRecord.getDeviceWorkTime());
        values.put("DATE", snoreRecord.getDate());
        long row = sqliteDatabase.insert(KYDbOpenHelper.TB_PILLOW_SNORE, null, values);
        // The new ID, or -1 on failure, is returned as a decimal string.
        return row + "";
    }

    /**
     * 取出所有的打呼噜记录
     */
    public List<SnoreRecord> selectPillowSnore() {
        List<SnoreRecord> pillowSnoreList = new ArrayList<SnoreRecord>();
        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM " + KYDbOpenHelper.TB_PILLOW_SNORE, null);
        // Every row is returned in query order, and each one is logged through toString.
        while (cursor.moveToNext()) {
            SnoreRecord snoreRecord = new SnoreRecord();
            snoreRecord.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            snoreRecord.setProductUID(cursor.getString(cursor.getColumnIndex("PRODUCT_UUID")));
            snoreRecord.setEndSnoreTime(cursor.getLong(cursor.getColumnIndex("END_SNORE_TIME")));
            snoreRecord.setStartSnoreTime(cursor.getLong(cursor.getColumnIndex("START_SNORE_TIME")));
            snoreRecord.setDeviceWorkTime(cursor.getLong(cursor.getColumnIndex("DEVICE_WORK_TIME")));
            snoreRecord.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
            DebugLog.logDebugWithTag(TAG, "打鼾记录:" + snoreRecord.toString());
            pillowSnoreList.add(snoreRecord);
        }
        cursor.close();
        return pillowSnoreList;
    }

    /**
     * 删除睡眠以及打鼾记录
     */
    public void deletePillowData() {
        try{
            if(!sqliteDatabase.isOpen()) {
                sqliteDatabase = dbHelper.getReadableDatabase();
            }
            // Snore rows are deleted before sleep rows in two separate statements with no
            // transaction, so if the second statement fails the snore rows are already gone.
            sqliteDatabase.execSQL("DELETE FROM " + KYDbOpenHelper.TB_PILLOW_SNORE);
            sqliteDatabase.execSQL("DELETE FROM " + KYDbOpenHelper.TB_PILLOW_SLEEP);
            DebugLog.logDebugWithTag(TAG, "删除睡眠枕数据");
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getPillowSnoreCount(String date) {
        // DATE is matched as exact text. count(*) always returns one row, so reading column 0
        // after moveToFirst is valid and gives 0 when nothing matches.
        Cursor cursor = sqliteDatabase.rawQuery("SELECT count(*)" +
                " FROM " + KYDbOpenHelper.TB_PILLOW_SNORE
                + " WHERE DATE = ?", new String[]{date});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
