package com.quanelin.android.health.db;

/**
 * 本地记录的当天步数
 */
public class StepTableItem {
    private String userId;
    /**
     * step is text, not a number; parse it before doing arithmetic.
     */
    private String step;
    private String updateDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
