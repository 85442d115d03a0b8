package com.calrovia.ble;

import com.calrovia.ble.core.command.CommandSender;
import com.calrovia.ble.core.command.packet.ConnectionListener;

/**
 * Sends a Kchiing reminder's commands one after the other; the caller hears once all went or
 * one failed.
 */
class KchiingSettingListener extends OnSettingListener {
    final LSDeviceSettingProfiles profiles;

    KchiingSettingListener(LSDeviceSettingProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public void onSuccess(String macAddress) {
        // Each acknowledgement sends the next queued command with this same listener, so the
        // caller's listener hears success only once the list is empty.
        if (profiles.kchiingReminderCmds != null && !profiles.kchiingReminderCmds.isEmpty()) {
            ConnectionListener packet = new ConnectionListener();
            // remove(0) keeps list order; every entry must be a byte[].
            packet.setData((byte[]) profiles.kchiingReminderCmds.remove(0));
            packet.setAddress(macAddress);
            CommandSender.getInstance().send(macAddress, packet, this);
        } else if (profiles.mSettingListener != null) {
            profiles.mSettingListener.onSuccess(macAddress);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        // One failure drops the commands still queued and is reported to the caller only once.
        if (profiles.kchiingReminderCmds != null) {
            profiles.kchiingReminderCmds.clear();
        }
        if (profiles.mSettingListener != null) {
            profiles.mSettingListener.onFailure(errorCode);
        }
    }
}
