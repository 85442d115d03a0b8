package com.quanelin.android.health.db;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * Once opened, the helper's database holds the account and pushed-message tables.
 */
@RunWith(RobolectricTestRunner.class)
public class KYDbOpenHelperTest {

    @Test
    public void databaseHoldsTheAppTables() {
        SQLiteDatabase db = KYDbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        // Table names come from sqlite_master. The whole set is the failure message, so a missing
        // name shows what was created instead.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        assertTrue(tables.toString(), tables.contains(KYDbOpenHelper.TB_ACCOUNT));
        assertTrue(tables.toString(), tables.contains(KYDbOpenHelper.TB_NOTIMESSAGE));
    }
}
