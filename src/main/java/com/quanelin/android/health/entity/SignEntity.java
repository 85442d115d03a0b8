package com.quanelin.android.health.entity;

import java.util.List;

/**
 * 每日签到
 */
public class SignEntity {
    private String total;
    private String isSigned;
    private String next;
    private String thisPoint;
    /**
     * data is null when absent, so check it before iterating the week entries.
     */
    private List<DataBean> data;

    public String getTotal() {
        return total;
    }

    public String getIsSigned() {
        return isSigned;
    }

    public String getNext() {
        return next;
    }

    public String getThisPoint() {
        return thisPoint;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String week;
        private String status;

        public String getWeek() {
            return week;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Sign holds only the points for one sign-in. SignEntity's own fields do not hold a Sign.
     */
    public static class Sign {
        private String point;

        public String getPoint() {
            return point;
        }
    }
}
