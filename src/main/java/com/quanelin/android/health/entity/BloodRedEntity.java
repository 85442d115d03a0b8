package com.quanelin.android.health.entity;

/**
 * 手动录入后服务器返回的结果
 */
public class BloodRedEntity {

    /**
     * The outer class has no members, and only this nested type carries data. point is a string.
     */
    public static class BloodRedDataMap {
        private String type;
        private String description;
        private String point;

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getPoint() {
            return point;
        }
    }
}
