/*
 * Holds the state of one connection to a remote peer: its address and timeout, activity times,
 * state flags, the streams opened on it keyed by short id, an RSA key pair made at construction
 * plus a session key set later, and a bounded window of ping round-trip samples. Ping samples are
 * added with addRTTInfo using ids from getPingId, looked up by id with getRTTInfo, and read by
 * getRTT and calculateRTT under the window's own lock. Address, last active time and packet loss
 * are guarded by the object's monitor; the other fields are plain.
 */
package com.xiaomi.msg.data;

import com.xiaomi.msg.common.Constants;
import com.xiaomi.msg.common.RSACoder;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class ConnInfo {
    // 连接状态
    public enum ConnState {
        CONNECTING(0),
        CONNECTED(1),
        CLOSING(2),
        CLOSED(3);
        private int value;
        ConnState(int value) {
            this.value = value;
        }
    }

    // 远端对端的地址和超时时间
    private InetSocketAddress address;
    private int timeoutS;
    // 初始化时间，是否创建成功
    private long initTime;
    private boolean isCreatedSucc;
    // 是否发起端，会话最后活跃时间
    private boolean isStarter;
    private long lastActiveTime;
    // 包含的所有stream
    private ConcurrentMap<Short, StreamInfo> streamMap;
    private short streamIdBase;
    // 会话密钥，RSA公私钥
    private byte[] sessionKey;
    private KeyPair keyPair;
    // 记录包的RTT
    private Vector<RTTInfo> packetRTTs;
    private AtomicLong pingIdGenerator;
    private double packetLoss;
    private double averRTT;

    private Object context;

    // 最近的一个RTTInfo
    private RTTInfo latestRTTInfo;

    // 会话状态
    private ConnState connState;



    /**
     * Defaults to a non-starter with no context, so ids from generateStreamId are odd.
     */
    public ConnInfo(InetSocketAddress address, int timeoutS) {
        this(address, timeoutS, false, null);
    }

    /**
     * A new key pair is generated on every construction, so each connection has its own RSA keys;
     * connState is left null and streamIdBase starts at 0.
     */
    public ConnInfo(InetSocketAddress address, int timeoutS, boolean isStarter, Object context) {
        this.address = address;
        this.timeoutS = timeoutS;
        this.initTime = System.currentTimeMillis();
        this.lastActiveTime = System.currentTimeMillis();
        this.isCreatedSucc = false;
        this.streamMap = new ConcurrentHashMap<>();
        this.sessionKey = null;
        this.keyPair = RSACoder.genKeyPair();
        // This sets only the initial capacity; addRTTInfo enforces the PACKET_RTT_COUNT cap.
        this.packetRTTs = new Vector<>(Constants.PACKET_RTT_COUNT);
        this.pingIdGenerator = new AtomicLong(0);
        this.packetLoss = 0.0;
        this.context = context;
        this.isStarter = isStarter;
    }

    public synchronized void setAddress(InetSocketAddress address) {
        this.address = address;
    }

    public void setIsCreated(boolean isCreated) {
        this.isCreatedSucc = isCreated;
    }

    public synchronized void setLastActiveTime(long time) {
        this.lastActiveTime = time;
    }

    public void setSessionKey(byte[] key) {
        this.sessionKey = key;
    }

    public void setAverRTT(double rtt) {
        averRTT = rtt;
    }

    public synchronized void setPacketLoss(double loss) {
        packetLoss = loss;
    }
    public void insertStream(short streamId, StreamInfo streamObj) {
        this.streamMap.put(streamId, streamObj);
    }

    public void removeStream(short streamId) {
        this.streamMap.remove(streamId);
    }

    public boolean isStreamExist(short streamId) {
        return this.streamMap.containsKey(streamId);
    }

    public StreamInfo getStreamInfo(short streamId) {
        return this.streamMap.get(streamId);
    }

    public synchronized InetSocketAddress getAddress() {
        return address;
    }

    public int getTimeoutS() {
        return timeoutS;
    }

    /**
     * BigInteger.toByteArray gives two's-complement bytes, so the modulus may carry a leading zero
     * byte when its top bit is set.
     */
    public byte[] getModules() {
        return ((RSAPublicKey)keyPair.getPublic()).getModulus().toByteArray();
    }

    public byte[] getPublicExponent() {
        return ((RSAPublicKey)keyPair.getPublic()).getPublicExponent().toByteArray();
    }

    public byte[] getPrivateKey() {
        return keyPair.getPrivate().getEncoded();
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public long getInitTime() {
        return initTime;
    }

    public boolean isCreatedSucc() {
        return isCreatedSucc;
    }

    public synchronized long getLastActiveTime() {
        return lastActiveTime;
    }

    public ConcurrentMap<Short, StreamInfo> getStreamMap() {
        return streamMap;
    }

    /**
     * Ids start at 0 and rise by one per call atomically, so concurrent callers get distinct ids.
     */
    public long getPingId() {
        return pingIdGenerator.getAndAdd(1);
    }

    /**
     * Scans from the newest sample back and returns the first one that has either passed the ping
     * timeout or already has a pong, so a timed-out sample with no pong yields Long.MAX_VALUE;
     * e.g. a newest sample sent 10 ms ago without a pong is skipped and an older one with RTT 40
     * returns 40. An empty window or no qualifying sample gives Long.MAX_VALUE.
     */
    public long getRTT() {
        synchronized (packetRTTs) {
            for (int i = packetRTTs.size() - 1; i >= 0; i --) {
                if (packetRTTs.get(i).isTimeout(System.currentTimeMillis())) {
                    return packetRTTs.get(i).getRTT();
                } else if (packetRTTs.get(i).getRTT() != Long.MAX_VALUE) {
                    return packetRTTs.get(i).getRTT();
                }
            }
            return Long.MAX_VALUE;
        }
    }

    /**
     * Linear search under the vector lock; returns null when the id was evicted by addRTTInfo or
     * never added.
     */
    public RTTInfo getRTTInfo(long pingId) {
        synchronized (packetRTTs) {
            for (RTTInfo rttInfo : packetRTTs) {
                if (pingId == rttInfo.getPingId()) {
                    return rttInfo;
                }
            }
            return null;
        }
    }

    public void addRTTInfo(long pingId) {
        synchronized (packetRTTs) {
            // Drops the oldest sample so the window holds at most PACKET_RTT_COUNT entries, kept
            // in insertion order.
            if (packetRTTs.size() == Constants.PACKET_RTT_COUNT) {
                // 删除第一个元素
                packetRTTs.remove(0);
            }
            // 插入一个新元素
            RTTInfo rttInfo = new RTTInfo(pingId, System.currentTimeMillis());
            packetRTTs.add(rttInfo);
        }
    }

    /**
     * Counts only timed-out samples, at most 100, and sums the delay of those that got a pong;
     * e.g. 4 timed-out samples with 3 answered at 20, 30 and 40 ms give averRTT 30 and packetLoss
     * (4-3)/4 = 0.25, and with none both become 0.
     */
    private void calculateRTT() {
        long nowTime = System.currentTimeMillis();
        int packetCount = 0;
        int packetRecvCount = 0;
        double totalDelay = 0.0D;

        Iterator<RTTInfo> iterator = packetRTTs.iterator();
        while (iterator.hasNext()) {
            RTTInfo rttInfo = iterator.next();
            if (packetCount == 100) {
                break;
            }

            if (rttInfo.isTimeout(nowTime)) {
                ++packetCount;
                double rtt = (double)rttInfo.getRTT(); // ms
                // Unanswered samples return exactly Long.MAX_VALUE, which converts to the same
                // double, so this comparison separates them.
                if (rtt != Long.MAX_VALUE) {
                    ++packetRecvCount;
                    totalDelay += rtt;
                }
            }
        }

        this.setAverRTT(packetRecvCount==0?0.0D:totalDelay / (double)packetRecvCount);
        this.setPacketLoss(packetCount==0?0.0D:(double)(packetCount - packetRecvCount) / packetCount);
    }

    public Vector<RTTInfo> getPacketRTTs() {
        return packetRTTs;
    }

    public synchronized double getPacketLoss() {
        return packetLoss;
    }

    private double getAverRTT() {
        return averRTT;
    }

    public Object getContext() {
        return context;
    }

    /**
     * The starter hands out even ids 0, 2, 4 and the other side odd ids 1, 3, 5, so ids from the
     * two ends differ in parity; e.g. base 3 gives 6 or 7. The cast keeps only the low 16 bits, so
     * large bases wrap.
     */
    public short generateStreamId() {
        if (isStarter) {
            return (short)(streamIdBase ++ * 2);
        } else {
            return (short)(streamIdBase ++ * 2 + 1);
        }
    }

    /**
     * Two connections are equal when their addresses are equal, matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ConnInfo other = (ConnInfo)obj;
        return (address == null && other.address == null) || address.equals(other.address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    /**
     * Stores the sample as the latest without adding it to the RTT window.
     */
    public void updateRTTInfo(RTTInfo rttInfo) {
        latestRTTInfo = rttInfo;
    }

    public ConnState getConnState() {
        return connState;
    }

    public void setConnState(ConnState connState) {
        this.connState = connState;
    }
}
