/*
 * Runnable run when an EventQueue event times out: it logs a warning and delivers the queue's
 * pending event again through the queue's callback.
 */
package com.calrovia.ble.gatt;

import com.calrovia.ble.core.log.level.LogLevel;

class EventTimeoutTask implements Runnable {
    final EventQueue owner;

    EventTimeoutTask(EventQueue owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing when the queue has no events, no callback or no pending event.
        if (owner.events == null || owner.events.size() == 0 || owner.callback == null || owner.pendingEvent == null)
            return;
        String content = "this event timeout >> " + owner.pendingEvent.toString();
        owner.printLogMessage(owner.getGeneralLogInfo(owner.logTag, content, LogLevel.Warning_Message, null, true));
        owner.callback.onEvent(owner.pendingEvent);
    }
}
