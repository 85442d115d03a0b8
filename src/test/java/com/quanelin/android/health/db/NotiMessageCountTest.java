package com.quanelin.android.health.db;

import static org.junit.Assert.assertEquals;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.utils.NumberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A pushed message is stored for the logged-in user and counts as unread until it is read. */
@RunWith(RobolectricTestRunner.class)
public class NotiMessageCountTest {

    /**
     * A message stamped now and marked unread, for the given user.
     */
    private static NotiMessageTableItem message(String userId, String content) {
        NotiMessageTableItem item = new NotiMessageTableItem();
        item.setUserId(userId);
        item.setContent(content);
        item.setUnread(true);
        item.setDate(System.currentTimeMillis());
        return item;
    }

    @Test
    public void unreadCountFollowsTheStoredMessages() {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        // The count covers only the logged-in user, so the login id is set before counting.
        app.setLoginId("u1");
        DataBaseManager db = DataBaseManager.getInstance();
        db.InsertNotiMessageDataItem(message("u1", "a"));
        db.InsertNotiMessageDataItem(message("u1", "b"));
        // This message belongs to another user and is left out of the count.
        db.InsertNotiMessageDataItem(message("u2", "c"));
        // The count is only recomputed here, so update is called after each change.
        NumberUtils.update(app);
        assertEquals(2, app.getNewNotiMessageCount());

        List<NotiMessageTableItem> list = db.getNotiMessageListData("u1");
        // The message inserted last comes first.
        assertEquals("b", list.get(0).getContent());
        list.get(0).setUnread(false);
        db.UpdateNotiMessageIsUnread(list.get(0));
        NumberUtils.update(app);
        assertEquals(1, app.getNewNotiMessageCount());
    }
}
