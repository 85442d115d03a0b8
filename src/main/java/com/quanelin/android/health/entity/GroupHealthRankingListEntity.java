package com.quanelin.android.health.entity;

public class GroupHealthRankingListEntity {
    private String avatar;
    private String groupUserId;
    /**
     * isLiked is a string, not a boolean, while likeNum, rank and score are ints that default to
     * 0. Only isLiked and likeNum have setters, so only they change after loading.
     */
    private String isLiked;
    private int likeNum;
    private int rank;
    private int score;
    private String userName;

    public String getAvatar() {
        return avatar;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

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

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public String getUserName() {
        return userName;
    }
}
