/*
 * Holds one ranking row. Its numeric values are int and start at 0, while its text values are
 * Strings and start as null.
 */
package com.quanelin.android.health.entity;

/**
 * 类描述： 小组跑排行
 */
public class GroupRunRankingListEntity {
    /**
     * 总步数
     */
    private int runSteps;
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 名次
     */
    private int rank;
    /**
     * 小组用户id
     */
    private int groupUserId;
    /**
     * 是否被点赞
     */
    private String isLiked;
    /**
     * 被点赞次数
     */
    private int likeNum;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGroupUserId() {
        return groupUserId;
    }

    public void setGroupUserId(int groupUserId) {
        this.groupUserId = groupUserId;
    }

    /**
     * isLiked is a String, while likeNum is an int kept separately. Setting one never changes the
     * other, so they can disagree.
     */
    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * rank is stored exactly as given. Nothing here derives it from runSteps, so ordering rows by
     * rank and ordering them by runSteps can give different results.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
