package com.calrovia.ble.core.command;

import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PhoneGpsStatus;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.session.SessionManager;

/**
 * Hands setting pushes to the device's connection. A device with no connection fails the push
 * with 1.
 */
public class CommandSender {
    private static CommandSender instance;
    /**
     * The status is Unavailable until setGpsStatus is called.
     */
    private PhoneGpsStatus gpsStatus = PhoneGpsStatus.Unavailable;

    public static synchronized CommandSender getInstance() {
        if (instance == null) {
            instance = new CommandSender();
        }
        return instance;
    }

    public void send(String macAddress, ConnectionListener packet, OnSettingListener listener) {
        BleDevice session = SessionManager.getInstance().getDeviceSession(macAddress);
        if (session == null) {
            if (listener != null) {
                // With no connection for the address the push fails with 1 and nothing is sent. A
                // null listener gets no report.
                listener.onFailure(1);
            }
            return;
        }
        session.sendPushMessage(packet, listener);
    }

    /**
     * a pairing device asks the app for something (its random number to confirm)
     */
    public void onCommandRequest(String macAddress, OperationCommand command) {
        BleDevice session = SessionManager.getInstance().getDeviceSession(macAddress);
        // A request for an address with no connection, or with no listener, is dropped without a
        // report.
        if (session != null && session.getDeviceListener() != null) {
            session.getDeviceListener().onDeviceCommand(macAddress, command);
        }
    }

    /**
     * the device confirmed the pairing
     */
    public void onPairConfirmed(String macAddress) {
        // A result of 0 means paired.
        onPairConfirmed(macAddress, 0);
    }

    /**
     * pairing ended with this result (0 paired)
     */
    public void onPairConfirmed(String macAddress, int result) {
        BleDevice session = SessionManager.getInstance().getDeviceSession(macAddress);
        if (session != null && session.getDeviceListener() != null) {
            session.getDeviceListener().onPairedResults(macAddress, result);
        }
    }

    public void setGpsStatus(PhoneGpsStatus status) {
        gpsStatus = status;
    }

    public PhoneGpsStatus getGpsStatus() {
        return gpsStatus;
    }
}
