package com.quanelin.android.health.entity;

import java.util.List;

/**
 * 我的积分
 */
public class MyPointEntity {
    private String point;
    /**
     * Both lists stay null when the data lacks them, so check for null before iterating.
     */
    private List<DailyTaskBean> dailyTask;
    private List<ExtraTaskBean> extraTask;

    public String getPoint() {
        return point;
    }

    public List<DailyTaskBean> getDailyTask() {
        return dailyTask;
    }

    public List<ExtraTaskBean> getExtraTask() {
        return extraTask;
    }

    /**
     * DailyTaskBean and ExtraTaskBean have identical fields but are separate types, so code
     * written for one cannot take the other.
     */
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
