package com.quanelin.android.health.entity;

/**
 * 我的积分
 */
public class MyPointEntity {
    private String point;

    public String getPoint() {
        return point;
    }

    public static class DailyTaskBean {
        private String taskName;
        private String point;
        private String isDone;

        public String getTaskName() {
            return taskName;
        }

        public String getPoint() {
            return point;
        }

        public String getIsDone() {
            return isDone;
        }
    }

    public static class ExtraTaskBean {
        private String taskName;
        private String point;
        private String isDone;

        public String getTaskName() {
            return taskName;
        }

        public String getPoint() {
            return point;
        }

        public String getIsDone() {
            return isDone;
        }
    }
}
