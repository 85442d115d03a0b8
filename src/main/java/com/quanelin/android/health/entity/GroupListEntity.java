package com.quanelin.android.health.entity;

/**
 * Group list row. No constructor or setter assigns these fields, so every one stays null unless
 * set reflectively. isMaster, memberNumber and top are raw strings.
 */
public class GroupListEntity {
    private String avatar;
    private String groupDesc;
    private String groupId;
    private String groupName;
    private String isMaster;
    private String memberNumber;
    private String top;

    public String getAvatar() {
        return avatar;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getTop() {
        return top;
    }
}
