package com.calrovia.ble.command.device.upgrade;

import android.content.Context;

import com.calrovia.ble.command.device.BleDevice;

import java.io.File;
import java.util.Queue;
import java.util.UUID;

/**
 * Firmware upgrade of a device from a file, by the steps of its command queue. The upgrade
 * transfer itself is not part of this SDK's build: the worker holds what it was given.
 */
public class MiddleUpgradeWorker extends BleDevice {
    private final Queue commandQueue;
    private final File file;
    private int updateModel;
    private String checkModel;

    public MiddleUpgradeWorker(Context context, String macAddress, Queue commandQueue, File file) {
        // The device info is null. The worker has only the address, and it takes its steps from
        // the queue.
        super(macAddress, null, context);
        this.commandQueue = commandQueue;
        this.file = file;
    }

    /**
     * Both values are kept as given, and a second call overwrites the pair together.
     */
    public void setUpgradeModel(int updateModel, String checkModel) {
        this.updateModel = updateModel;
        this.checkModel = checkModel;
    }

    @Override
    protected void onDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }
}
