package com.calrovia.ble.command.queue;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The steps of a firmware upgrade, per kind of device.
 */
public class UpgradeQueueBuilder {
    public static final String CONNECT = "connect";
    public static final String ENABLE_NOTIFY = "enableNotify";
    public static final String REQUEST_UPGRADE = "requestUpgrade";
    public static final String WRITE_FILE = "writeFile";
    public static final String CHECK_RESULT = "checkResult";
    public static final String DISCONNECT = "disconnect";

    /**
     * Every call builds a new queue, so a worker that polls its steps never empties another
     * worker's queue.
     */
    private static Queue<String> of(String... steps) {
        Queue<String> queue = new LinkedList<String>();
        for (String step : steps) {
            queue.add(step);
        }
        return queue;
    }

    public static Queue createMetaQueue() {
        return of(CONNECT, ENABLE_NOTIFY, REQUEST_UPGRADE, WRITE_FILE, CHECK_RESULT, DISCONNECT);
    }

    /**
     * a device already in upgrade mode takes the file without a request
     */
    public static Queue createMetaQueueForUpgradingDevice() {
        // Same as the Meta queue, without REQUEST_UPGRADE.
        return of(CONNECT, ENABLE_NOTIFY, WRITE_FILE, CHECK_RESULT, DISCONNECT);
    }

    public static Queue createLeFoodQueue() {
        // The LeFood steps have no CHECK_RESULT, so DISCONNECT follows WRITE_FILE directly.
        return of(CONNECT, ENABLE_NOTIFY, REQUEST_UPGRADE, WRITE_FILE, DISCONNECT);
    }

    public static Queue createMiddleQueue() {
        // The same steps in the same order as createMetaQueue.
        return of(CONNECT, ENABLE_NOTIFY, REQUEST_UPGRADE, WRITE_FILE, CHECK_RESULT, DISCONNECT);
    }
}
