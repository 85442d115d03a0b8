package com.quanelin.android.health.entity;

import java.util.List;

public class SportGroupEntity {
    private String groupId;
    private String groupName;
    /**
     * groupRank is null when absent.
     */
    private List<GroupRunRankingListEntity> groupRank;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<GroupRunRankingListEntity> getGroupRank() {
        return groupRank;
    }
}
