package com.quanelin.android.health.mimc.db;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.quanelin.android.health.entity.DoctorInfoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MIMCContactsDaoTest {

    @After
    public void close() {
        MIMCDBManager.getInstance().closeDB();
    }

    @Test
    public void unreadCountsFollowEachContactPerUser() {
        Gson gson = new Gson();
        MIMCContactsDao dao = new MIMCContactsDao(RuntimeEnvironment.getApplication());
        dao.createTable("u1");
        dao.saveContactList(Arrays.asList(
                gson.fromJson("{\"id\":\"d1\",\"name\":\"A\"}", DoctorInfoEntity.class),
                gson.fromJson("{\"id\":\"d2\",\"name\":\"B\"}", DoctorInfoEntity.class)));
        dao.updateUnreadCount("d1", false);
        dao.updateUnreadCount("d1", false);
        dao.updateUnreadCount("d3", false);
        assertEquals(2, dao.getUnreadCount("d1"));
        assertEquals(3, dao.getAllUnreadCount());

        // saving the list again keeps the counts; opening the chat clears one contact
        dao.saveContactList(Arrays.asList(gson.fromJson("{\"id\":\"d1\",\"name\":\"A2\"}", DoctorInfoEntity.class)));
        dao.updateUnreadCount("d1", true);
        assertEquals(0, dao.getUnreadCount("d1"));
        assertEquals(1, dao.getAllUnreadCount());

        // another user's table starts empty
        dao.createTable("u2");
        assertEquals(0, dao.getAllUnreadCount());
    }
}
