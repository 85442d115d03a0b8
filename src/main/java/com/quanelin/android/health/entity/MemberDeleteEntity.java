package com.quanelin.android.health.entity;

public class MemberDeleteEntity {
    private String avatar;
    private String isMaster;
    private String name;
    /**
     * flag defaults to false and is the only field with a setter. The other fields keep whatever
     * was set reflectively.
     */
    private boolean flag;

    public String getAvatar() {
        return avatar;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public String getName() {
        return name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
