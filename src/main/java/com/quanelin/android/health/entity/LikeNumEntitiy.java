/*
 * Holds a like count as a String with a getter and setter, unparsed.
 */
package com.quanelin.android.health.entity;

public class LikeNumEntitiy {
    private String likeNum;

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }
}
