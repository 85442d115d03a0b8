/*
 * Holds an unread message count as a String, with no parsing or validation.
 */
package com.quanelin.android.health.entity;

public class UnReadMsgEntity {
    private String unReadNum;

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }
}
