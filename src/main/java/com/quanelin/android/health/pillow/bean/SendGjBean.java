/*
 * Holds two mutable long counters, a total and a send count, set together through the constructor
 * and then read or changed one at a time through plain accessors.
 */
package com.quanelin.android.health.pillow.bean;

public class SendGjBean {
    private long total;
    private long sendCount;

    public SendGjBean(long total, long sendCount) {
        this.total = total;
        this.sendCount = sendCount;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getSendCount() {
        return sendCount;
    }

    public void setSendCount(long sendCount) {
        this.sendCount = sendCount;
    }
}
