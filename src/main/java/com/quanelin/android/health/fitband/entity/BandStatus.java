/*
 * Mutable holder of band status values as public fields with no behaviour; each starts at Java's
 * default of false or zero.
 */
package com.quanelin.android.health.fitband.entity;

/**
 * 该类描述了Band的状态。
 * <p>
 *
 */
public class BandStatus {
    public boolean enabled;
    public boolean active;
    public byte flags;

    public int level;
    public int interval;
    public int mode;

    public int index;
    public int count;

    public int type;// 握手类型
    public int errorCode;
    public int packetIndex;
    public int packetCount;
    public int stepStandard;
    public byte checkCode;
    public boolean endFlag;
    public boolean valid;
}
