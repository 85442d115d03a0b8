package com.quanelin.android.health.entity;

/**
 * Describe: 手环的实体
 */
public class BandEntity {
    public String brand;// 品牌
    public String deviceId;// 设备号

}
