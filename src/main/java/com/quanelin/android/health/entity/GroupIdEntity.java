package com.quanelin.android.health.entity;

public class GroupIdEntity {
    /**
     * Both values are strings, and groupId has no setter.
     */
    private String avatar;
    private String groupId;

    public String getAvatar() {
        return avatar;
    }

    public String getGroupId() {
        return groupId;
    }
}
