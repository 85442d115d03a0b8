/*
 * Holds the protocol and tuning values shared across the messaging code. The header fields are
 * final, but most limits, timeouts and thresholds are mutable static fields, so a change made at
 * runtime is seen by every reader. It also holds one Random instance that all callers share.
 * PACKET_RTT_COUNT is derived from the ping settings: with integer division, 200 / 1000 is 0, so
 * the result is (0 + 1) * 2 + 100 = 102.
 */
package com.xiaomi.msg.common;

import java.util.Random;

public class Constants {

    /**
     * 协议字段长度
     */
    public static final short MAGIC = 3117;
    public static final short VERSION = 1;
    public static final byte HEADER_SIZE = 3;
    public static final byte CRC_SIZE = 4;
    public static final int SESSION_KEY_LEN = 4;

    /**
     * 3 * 1000 gives a 3000 ms default timeout for creating a connection.
     */
    public static final int CREATE_CONNECTION_DEFAULT_TIMEOUT_MS = 3 * 1000;
    /**
     * 最大发送包的长度
     */
    public static int MAX_SEND_DATA_LEN = 512 * 1024;

    /**
     * 默认MTU大小
     */
    public static int MAX_PACKET_DATA_SIZE = 1320;
    /**
     * FEC编解码时一个分片包含FEC包的大小
     */
    public static int MAX_FECOPN_IN_PARTITION = 40;
    /**
     * 最大的冗余占比
     */
    public static double MAX_PACKET_REDUNDANCY = 0.25;

    /**
     * Default redundancy ratio, below the 0.25 cap held in MAX_PACKET_REDUNDANCY.
     */
    public static double DEFAULT_PACKET_REDUNDANCY = 0.05;

    /**
     * Width in bytes of a payload length field, so a length stored there fits in 16 bits.
     */
    public static int STREAM_PAYLOAD_LEN_SIZE = 2;
    /**
     * 组包最长等待的背单包时长 ms
     */
    public static int MAX_TTL_GROUP_PACKET = 1000 * 60;

    /**
     * 重复包最大等待时长 ms
     */
    public static int GROUP_PACKET_RAW_DATA_MAX_WAIT_TIME = 0;

    /**
     * 处理回调线程池大小
     */
    public static int STREAM_DATA_PROCESSOR_COUNT = 3;

    /**
     * 优先级队列初始容量
     */
    public static int PRIORITY_QUEUE_INIT_SIZE = 10 * 1000;

    /**
     * Packet发送限制频率 
     */
    public static int LIMIT_DATA_COUNT_IN_MS = 2;

    /**
     * ping/pong心跳包间隔
     */
    public static int PING_PONG_PACKET_INTERVAL = 1 * 1000;

    /**
     * ping/pong心跳包超时时间
     */
    public static int PING_PACKET_TIMEOUT_MS = 200;

    /**
     * 最大rtt
     */
    public static int PACKET_RTT_COUNT = (PING_PACKET_TIMEOUT_MS / PING_PONG_PACKET_INTERVAL + 1) * 2 + 100;

    /**
     * 警戒值,如果出现发送缓存占用超过这个值，预估应该缩减流量
     */
    public static float SEND_BUFFER_USAGE_THRESHOLD_80 = 0.8f;

    /**
     * 警戒值
     */
    public static float SEND_BUFFER_USAGE_THRESHOLD_90 = 0.9f;

    /**
     * 警戒值
     */
    public static float SEND_BUFFER_USAGE_THRESHOLD_100 = 1.0f;

    /**
     * 分片ACK后的停止等待时间
     */
    public static int ACK_STREAM_DATA_RESEND_OVERTIME = 100;

    /**
     * 无限次重试
     */
    public static int UNLIMITED_RESEND_TIMES_LABEL = -1;


    /**
     * A finite count, distinct from the -1 value of UNLIMITED_RESEND_TIMES_LABEL.
     */
    public static int CREATE_CONNECTION_RESEND_TIME = 3;

    public static String CREATE_CONNECTION_LABEL = "CreateConnection";


    public static String LOG_HEADER = "XMD_";

    /**
     * Helper.generateConnectionId draws connection ids from this shared instance.
     */
    public static Random random = new Random();

    public static int THREAD_LABEL_RANGE = 10000;

    public static String STRING_BUILD_DELIMITER = "_";

    public static final int RECEIVE_BUFFER_SIZE = 4096;

    public static int CREATE_SOCKET_RETRY_NUM = 10;
}
