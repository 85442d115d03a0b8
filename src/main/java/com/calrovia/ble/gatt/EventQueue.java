package com.calrovia.ble.gatt;

import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.core.log.BaseDeviceProfile;

import java.util.LinkedList;
import java.util.Queue;

/**
 * GATT operations of one connection, run one at a time: Android drops an operation started
 * before the last one's callback. A request that gets no callback within the timeout is handed to
 * the callback as done.
 */
public class EventQueue extends BaseDeviceProfile {
    static final long TIMEOUT_MS = 5000;

    final Queue<CharacteristicReadRequest> events = new LinkedList<CharacteristicReadRequest>();
    final EventCallback callback;
    final String logTag;
    CharacteristicReadRequest pendingEvent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new EventTimeoutTask(this);

    EventQueue(String logTag, EventCallback callback) {
        this.logTag = logTag;
        this.callback = callback;
    }

    synchronized void add(CharacteristicReadRequest request) {
        events.add(request);
    }

    /**
     * the next request, taken off the queue when remove is true
     */
    synchronized CharacteristicReadRequest poll(boolean remove) {
        return remove ? events.poll() : events.peek();
    }

    /**
     * There is one timer per queue. Starting a request cancels the previous timer, so only the
     * pending request can time out.
     */
    synchronized void start(CharacteristicReadRequest request) {
        pendingEvent = request;
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
    }

    /**
     * the callback for this request came
     */
    synchronized void onRequestDone(CharacteristicReadRequest request) {
        // An answer for a request that already timed out or was replaced is ignored, so it cannot
        // cancel the timer of the request now running.
        if (request != null && request == pendingEvent) {
            pendingEvent = null;
            handler.removeCallbacks(timeoutTask);
        }
    }

    synchronized boolean isBusy() {
        return pendingEvent != null;
    }

    /**
     * drops every request left
     */
    synchronized void finish() {
        // The timer is cancelled too, so no timeout fires after the connection is gone.
        events.clear();
        pendingEvent = null;
        handler.removeCallbacks(timeoutTask);
    }
}
