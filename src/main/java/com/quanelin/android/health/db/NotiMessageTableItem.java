package com.quanelin.android.health.db;

/**
 * 推送消息
 */
public class NotiMessageTableItem {
    /**
     * id stays 0 until set.
     */
    private int id;
    private String userId;
    /**
     * date is a number, while postionDate below is separate text; one does not update the other.
     */
    private long date;
    private String module;
    private String content;
    /**
     * unread is false on a new item, so a new message counts as read unless this is set.
     */
    private boolean unread;
    private String url;
    /**
     * The postionDate spelling is used by both accessors; keep them matching.
     */
    private String postionDate;
    private String groupId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostionDate() {
        return postionDate;
    }

    public void setPostionDate(String postionDate) {
        this.postionDate = postionDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
