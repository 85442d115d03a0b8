package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.DeviceFunctionType;

/**
 * type starts null and enable false until set; the two fields are set independently.
 */
public class DeviceFunctionInfo {
    private DeviceFunctionType type;
    private boolean enable;

    public DeviceFunctionType getType() {
        return type;
    }

    public void setType(DeviceFunctionType type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
