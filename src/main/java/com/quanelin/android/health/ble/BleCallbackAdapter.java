package com.quanelin.android.health.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;

/**
 * 设备扫描、连接、事件回调适配器。
 * <p>所有方法默认为空实现，按需覆盖。
 */
public abstract class BleCallbackAdapter {

    /** 设备信息回调，可选覆盖 */
    public void onDeviceInfo(LsDeviceInfo info) {}

    /** 连接状态变化回调，可选覆盖 */
    public void onConnectStateChanged(DeviceConnectState state, String mac) {}

    /** 设备事件回调，可选覆盖 */
    public void onEvent(Object event) {}

    /** 文本消息回调，可选覆盖 */
    public void onMessage(String message) {}
}
