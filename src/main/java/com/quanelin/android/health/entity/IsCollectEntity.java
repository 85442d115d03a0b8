/*
 * Wraps one String flag, isCollected, with a getter and setter; nothing parses or validates it.
 */
package com.quanelin.android.health.entity;

public class IsCollectEntity {
    private String isCollected;

    public String getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(String isCollected) {
        this.isCollected = isCollected;
    }

}
