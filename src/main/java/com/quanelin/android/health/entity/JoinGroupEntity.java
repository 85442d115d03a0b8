package com.quanelin.android.health.entity;

/**
 * Same group fields as GroupListEntity but without isMaster and top. memberNumber is a string
 * count.
 */
public class JoinGroupEntity {
    private String avatar;
    private String groupDesc;
    private String groupId;
    private String groupName;
    private String memberNumber;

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

    public String getMemberNumber() {
        return memberNumber;
    }
}
