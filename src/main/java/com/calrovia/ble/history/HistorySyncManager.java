/*
 * Tracks history-data sync per device MAC address for A5-protocol devices and reports START,
 * SYNCING and END through the callback. A PedometerInfo packet resets the device's state, stores
 * the expected record count, reports START and arms a timeout on the Handler. Each later data
 * packet adds its record count, then either reports a percentage capped at 99 and re-arms the
 * timeout, or reports END at 100 once the expected count is reached. Without an expected count, a
 * large sleep or heart-rate packet starts a sync that only the timeout ends. HistoryTimeoutTask
 * reports END when no packet arrives in time, and all four maps are keyed by MAC address with no
 * locking.
 */
package com.calrovia.ble.history;

import android.os.Handler;

import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.core.log.LogManager;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerSportsCalorieData;
import com.calrovia.ble.bean.PedometerSportsHeartRateData;
import com.calrovia.ble.bean.PedometerSportsPace;
import com.calrovia.ble.bean.constant.DataSyncingState;
import com.calrovia.ble.bean.constant.ProtocolType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HistorySyncManager {

    /**
     * Each new packet re-arms this delay, so it limits the gap between packets, not the total sync
     * time.
     */
    private final long timeoutMillis = 2000;
    /**
     * Holds the last DataSyncingState reported per MAC; a missing entry is what lets
     * notifySyncState accept START.
     */
    private Map syncStates = new HashMap();
    /**
     * Package-visible so HistoryTimeoutTask can remove its own entry when it fires; every
     * scheduling call is preceded by cancelTimeout, so at most one task per key is tracked.
     */
    Map timeoutTasks = new HashMap();
    /**
     * Presence of an entry switches onDataReceived into counted mode, where progress is measured
     * against this value.
     */
    private Map expectedCounts = new HashMap();
    private Map receivedCounts = new HashMap();
    private Handler handler;

    public HistorySyncManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Gives the units a packet adds toward the expected count: calorie and pace lists count two
     * per entry, so 10 paces add 20, and any other type uses the raw packet length minus one, so
     * 17 bytes add 16 (hisData must then be non-null).
     */
    private int countRecords(Object object, byte[] hisData) {
        if (object instanceof PedometerSleepData)
            return ((PedometerSleepData) object).getSleeps().size();
        if (object instanceof PedometerHeartRateData)
            return ((PedometerHeartRateData) object).getHeartRates().size();
        if (object instanceof PedometerRunningCalorieData)
            return ((PedometerRunningCalorieData) object).getCalories().size() * 2;
        if (object instanceof PedometerSportsCalorieData)
            return ((PedometerSportsCalorieData) object).getCalories().size() * 2;
        if (object instanceof PedometerSportsHeartRateData)
            return ((PedometerSportsHeartRateData) object).getHeartRates().size();
        if (object instanceof PedometerSportsPace)
            return ((PedometerSportsPace) object).getPaces().size() * 2;

        return hisData.length - 1;
    }

    /**
     * True only for sleep or heart-rate data with five or more entries; null and every other type
     * give false.
     */
    private boolean hasEnoughRecords(Object object) {
        boolean result = false;
        if (object != null) {
            if (object instanceof PedometerSleepData)
                result = ((PedometerSleepData) object).getSleeps().size() > 4;
            else if (object instanceof PedometerHeartRateData)
                result = ((PedometerHeartRateData) object).getHeartRates().size() > 4;
        }

        return result;
    }

    /**
     * A MAC with no stored state counts as not ended.
     */
    private boolean isSyncEnded(String macAddress) {
        boolean result;
        if (syncStates.get(macAddress) != null) {
            result = syncStates.get(macAddress) == DataSyncingState.END;
        } else
            result = false;

        return result;
    }

    /**
     * Unscheduling the task keeps it from reporting END later; does nothing when no task is
     * stored.
     */
    private void cancelTimeout(String key) {
        HistoryTimeoutTask timeoutTask = (HistoryTimeoutTask) timeoutTasks.get(key);
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTasks.remove(key);
        }
    }

    /**
     * Unschedules every pending timeout without reporting END, so a device mid-sync keeps its
     * START or SYNCING state.
     */
    public void cancelAllTimeouts() {
        Set keys = timeoutTasks.keySet();
        for (Object objectKey : keys) {
            String key = (String) objectKey;
            HistoryTimeoutTask timeoutTask = (HistoryTimeoutTask) timeoutTasks.get(key);
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
        // Clearing after the loop, not inside it, avoids modifying the map while its key set is
        // being iterated.
        timeoutTasks.clear();
    }

    // Ends the sync for this device if no further data arrives within the timeout
    private void scheduleTimeout(String key, ReceiveDataCallback callback) {
        // put replaces any earlier entry, so a task not cancelled first would stay posted on the
        // Handler but untracked.
        HistoryTimeoutTask timeoutTask = new HistoryTimeoutTask(this, key, callback);
        timeoutTasks.put(key, timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    /**
     * START is accepted only when no state is stored, and SYNCING or END only after START or
     * SYNCING. Duplicate STARTs are therefore dropped, END is reported once, and nothing more is
     * reported until a new PedometerInfo removes the state entry.
     */
    void notifySyncState(ReceiveDataCallback callback, String macAddress, DataSyncingState currentState, int synchingProgress) {
        DataSyncingState oldState = (DataSyncingState) syncStates.get(macAddress);
        switch (currentState) {
            case START:
                if (oldState == null) {
                    syncStates.put(macAddress, currentState);
                    callback.onHistoryDataNotify(macAddress, currentState, synchingProgress);
                    writeLog(macAddress, "callback sync history state " + currentState);
                }
                break;
            case SYNCING:
                if (oldState != null && (oldState == DataSyncingState.START || oldState == DataSyncingState.SYNCING)) {
                    syncStates.put(macAddress, currentState);
                    callback.onHistoryDataNotify(macAddress, currentState, synchingProgress);
                }
                break;
            case END:
                if (oldState != null && (oldState == DataSyncingState.START || oldState == DataSyncingState.SYNCING)) {
                    syncStates.put(macAddress, currentState);
                    callback.onHistoryDataNotify(macAddress, currentState, synchingProgress);
                    writeLog(macAddress, "callback sync history state " + currentState);
                }
                break;
        }
    }

    public void onDataReceived(LsDeviceInfo deviceInfo, Object object, ReceiveDataCallback calback, byte[] hisData) {
        try {
            if (deviceInfo != null && object != null && calback != null) {

                // Packets from devices of any other protocol type are ignored entirely.
                if (!ProtocolType.A5.toString().equalsIgnoreCase(deviceInfo.getProtocolType()))
                    return;

                String macAddress = deviceInfo.getMacAddress();
                // Clearing the old state and received count lets START be reported again for the
                // new sync.
                if (object instanceof PedometerInfo) {
                    if (syncStates.containsKey(macAddress)) {
                        syncStates.remove(macAddress);
                    }
                    receivedCounts.remove(macAddress);

                    Integer dataCount = ((PedometerInfo) object).getMeasurementDataSize();
                    // A missing or zero count starts no sync, but the state has already been
                    // cleared.
                    if (dataCount == null || dataCount == 0)
                        return;

                    notifySyncState(calback, macAddress, DataSyncingState.START, 0);
                    expectedCounts.put(macAddress, dataCount);
                    // The old timer is cancelled first so only one task per device is pending.
                    cancelTimeout(macAddress);
                    scheduleTimeout(macAddress, calback);
                } else {
                    if (expectedCounts.get(macAddress) != null) {
                        // Packets arriving after END are ignored until the next PedometerInfo.
                        if (isSyncEnded(macAddress)) {
                            return;
                        }
                        int tempCount = 0;
                        if (receivedCounts.get(macAddress) == null) {
                            tempCount = countRecords(object, hisData);
                            receivedCounts.put(macAddress, tempCount);
                        } else {
                            tempCount = (Integer) receivedCounts.get(macAddress) + countRecords(object, hisData);
                            receivedCounts.put(macAddress, tempCount);
                        }

                        // Integer division, e.g. 39 of 40 gives 97 and 30 of 40 gives 75; the cap
                        // at 99 means 100 is only ever sent with END.
                        int progress = tempCount * 100 / (Integer) expectedCounts.get(macAddress);
                        int percent = Math.min(progress, 99);
                        // Uses <= 0 because doubled counts or the byte-length fallback can
                        // overshoot the expected total.
                        if (((Integer) expectedCounts.get(macAddress)) - ((Integer) receivedCounts.get(macAddress)) <= 0) {
                            cancelTimeout(macAddress);
                            notifySyncState(calback, macAddress, DataSyncingState.END, 100);
                        } else {
                            // Re-arming on every packet keeps the sync alive for as long as data
                            // keeps arriving.
                            cancelTimeout(macAddress);
                            scheduleTimeout(macAddress, calback);
                            notifySyncState(calback, macAddress, DataSyncingState.SYNCING, percent);
                        }
                    } else {

                        // Uncounted mode: no expected total is known, so the first big sleep or
                        // heart-rate packet reports START, later ones only re-arm the timeout
                        // (their START is dropped), and END comes only from the timeout.
                        if ((object instanceof PedometerSleepData || object instanceof PedometerHeartRateData)
                                && hasEnoughRecords(object)) {
                            if (isSyncEnded(macAddress)) {
                                return;
                            }
                            notifySyncState(calback, macAddress, DataSyncingState.START, 0);
                            cancelTimeout(macAddress);
                            scheduleTimeout(macAddress, calback);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while handling the packet is logged as a warning with isTerminate false
            // rather than propagated.
            String logMsg = "start receive historyData err, " + e.toString();
            writeLog(deviceInfo.getMacAddress(), logMsg, false);
        }

    }

    /**
     * Converts the broadcast id to the colon form used as a map key, then unschedules its timeout
     * without reporting END; a null or empty id is only logged.
     */
    public void stopReceiving(String key) {
        String macAddress = formatMacAddress(key);

        try {
            if (macAddress != null) {
                HistoryTimeoutTask handle = (HistoryTimeoutTask) timeoutTasks.get(macAddress);
                if (handle != null) {
                    handler.removeCallbacks(handle);
                    timeoutTasks.remove(macAddress);
                }
            } else {
                String logMsg = "stop receive history data err, broadcastID=" + key;
                writeLog(macAddress, logMsg);
            }
        } catch (Exception e) {
            String logMsg = "stop receive history data err," + e.toString();
            writeLog(macAddress, logMsg, false);
        }
    }

    // Inserts a ':' after every two characters of the broadcast id
    private String formatMacAddress(String broadCastID) {
        // Each insert shifts the text, so i is bumped once in the insert and again by the loop
        // step, e.g. "A1B2C3" becomes "A1:B2:C3" with no trailing colon.
        if (broadCastID != null && !broadCastID.equals("")) {
            StringBuilder sb = new StringBuilder(broadCastID);
            for (int i = 2; i < sb.length(); i += 2) sb.insert(i++, ':');
            return sb.toString();
        } else return null;
    }

    private void writeLog(String macAddress, String logMsg, boolean isTerminate) {
        LogManager.getInstance().logMessage(macAddress, LogLevel.Warning_Message, isTerminate, logMsg, null);
    }

    /**
     * The two-argument form always passes isTerminate as true.
     */
    private void writeLog(String macAddress, String logMsg) {
        writeLog(macAddress, logMsg, true);
    }
}
