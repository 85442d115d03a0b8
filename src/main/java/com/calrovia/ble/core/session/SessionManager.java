package com.calrovia.ble.core.session;

import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.core.command.CommandSender;
import com.calrovia.ble.core.command.packet.ConnectionListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices the SDK works with, by MAC address, and their open connections.
 */
public class SessionManager {
    private static SessionManager instance;
    /**
     * Both maps keep insertion order. The getters return copies, so callers iterate without the
     * lock and their changes don't reach these maps.
     */
    private final Map<String, LsDeviceInfo> devices = new LinkedHashMap<String, LsDeviceInfo>();
    private final Map<String, BleDevice> sessions = new LinkedHashMap<String, BleDevice>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * An entry with the same MAC replaces the earlier one. The same holds for addSession.
     */
    public synchronized void addDevice(LsDeviceInfo deviceInfo) {
        devices.put(deviceInfo.getMacAddress(), deviceInfo);
    }

    public synchronized void addSession(BleDevice session) {
        sessions.put(session.getMacAddress(), session);
    }

    /**
     * Returns null when no session is open for the address.
     */
    public synchronized BleDevice removeSession(String macAddress) {
        return sessions.remove(macAddress);
    }

    public synchronized void clear() {
        devices.clear();
        sessions.clear();
    }

    public synchronized Map<String, LsDeviceInfo> getDeviceMap() {
        return new LinkedHashMap<String, LsDeviceInfo>(devices);
    }

    public synchronized Map<String, BleDevice> getSessions() {
        return new LinkedHashMap<String, BleDevice>(sessions);
    }

    public synchronized BleDevice getDeviceSession(String macAddress) {
        return macAddress == null ? null : sessions.get(macAddress);
    }

    /**
     * turns the band's live heart-rate stream on or off
     */
    public void setRealtimeHeartRateSync(String macAddress, boolean enable, OnSettingListener listener) {
        ConnectionListener packet = new ConnectionListener();
        // Two-byte payload: the REAL_TIME_MEASURE_DATA command value, then 1 to enable or 0 to
        // disable. It is not synchronized because it only builds a packet and hands it to
        // CommandSender.
        packet.setData(new byte[]{(byte) PacketProfile.REAL_TIME_MEASURE_DATA.getCommndValue(), (byte) (enable ? 1 : 0)});
        packet.setAddress(macAddress);
        packet.setProfile(PacketProfile.REAL_TIME_MEASURE_DATA);
        CommandSender.getInstance().send(macAddress, packet, listener);
    }
}
