package com.calrovia.ble.bean;

/**
 * Two independent flags; both start false, and setting one never changes the other.
 */
public class DeviceFeature {
    private boolean bind;
    private boolean unbind;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isUnbind() {
        return unbind;
    }

    public void setUnbind(boolean unbind) {
        this.unbind = unbind;
    }
}
