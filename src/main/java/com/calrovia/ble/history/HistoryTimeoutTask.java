/*
 * Delayed Runnable posted by HistorySyncManager for one device key; when it runs it removes its
 * entry and reports END at 100, which notifySyncState ignores unless that device is in START or
 * SYNCING.
 */
package com.calrovia.ble.history;

import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.constant.DataSyncingState;

class HistoryTimeoutTask implements Runnable {
    final HistorySyncManager owner;
    private String key;
    private ReceiveDataCallback callback;

    public HistoryTimeoutTask(HistorySyncManager owner, String key, ReceiveDataCallback callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        HistoryTimeoutTask timeoutTask = (HistoryTimeoutTask) owner.timeoutTasks.get(key);
        if (timeoutTask != null) {
            owner.timeoutTasks.remove(key);
        }
        owner.notifySyncState(callback, key, DataSyncingState.END, 100);
    }
}
