package com.dallatec.protocol;

/**
 * 设备上发帧的类型（帧格式同 FrameParser：a5 类型 长度 数据… CRC-8）
 */
public class FrameType {
    /** 查询应答：电量 0-3 */
    public static final byte STATUS = 0x11;
    /** 设置时间应答：0 成功，其它为时间错误 */
    public static final byte TIME = 0x33;
    /** 模式：传输模式（0 实时，1 文件传输，2 快速测量），心电模式 */
    public static final byte MODE = 0x55;
    /** 波形：状态位（bit0 导联脱落，bit1 心跳），增益，心率，随后每个采样两字节（高位在前） */
    public static final byte WAVE = 0x5a;
    /** 测量结束：结果序号，心率，年(-2000)，月，日，时，分，秒 */
    public static final byte RESULT = 0x66;

    /**
     * Masks for WAVE's status byte. Test each bit with AND, since both can be set in one frame.
     */
    public static final int LEAD_OFF = 0x01;
    public static final int PULSE = 0x02;
}
