/*
 * Records one ping's send time and the matching pong's receive time, with Long.MAX_VALUE meaning
 * no pong yet; getRTT yields the difference once both are set, and isTimeout tells whether
 * PING_PACKET_TIMEOUT_MS has passed since sending.
 */
package com.xiaomi.msg.data;

import com.xiaomi.msg.common.Constants;

public class RTTInfo implements Comparable<RTTInfo> {
    private Long pingId;
    private Long sendPingTime;
    private Long recvPongTime;

    public RTTInfo(long pingId, long pingTime) {
        this.pingId = pingId;
        this.sendPingTime = pingTime;
        this.recvPongTime = Long.MAX_VALUE;
    }

    public void setRecvPongTime(long time) {
        synchronized (recvPongTime) {
            this.recvPongTime = time;
        }
    }

    /**
     * Example: sent at 1000 and pong at 1045 gives 45; before setRecvPongTime it is
     * Long.MAX_VALUE.
     */
    public long getRTT() {
        synchronized (recvPongTime) {
            if (sendPingTime == Long.MAX_VALUE || recvPongTime == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            } else {
                return recvPongTime - sendPingTime;
            }
        }
    }

    public boolean isTimeout(long nowTime) {
        return nowTime - sendPingTime >= Constants.PING_PACKET_TIMEOUT_MS;
    }

    public long getSendPingTime() {
        return sendPingTime;
    }

    public long getPingId() {
        return pingId;
    }


    /**
     * Orders by send time descending, so later pings sort first.
     */
    @Override
    public int compareTo(RTTInfo rttInfo) {
        return rttInfo.sendPingTime.compareTo(this.sendPingTime);
    }
}
