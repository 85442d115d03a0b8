/*
 * Holds one blood-lipid assessment as plain strings: a point, an overall type, a type for each of
 * tc, tg, ldl and hdl, and a description. Each field is read and written only through its own
 * getter and setter, which pass values through unchanged.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * 血脂实体类
 */
public class BloodLipidEntity implements Serializable{
	/**
	 * Fixed at 1 so serialized copies still load after compatible field changes; changing this
	 * value makes existing serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text, so a caller must parse it before using it as a number.
	 */
	private String point;// 分数
    private String tcType;// 胆固醇类型
    private String tgType;// 甘油三酯类型
    private String ldlType;// 低密度脂蛋白类型
    private String hdlType;// 高密度脂蛋白类型
    private String type;// 血脂类型
    private String description;// 描述

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getTcType() {
        return tcType;
    }

    public void setTcType(String tcType) {
        this.tcType = tcType;
    }

    public String getTgType() {
        return tgType;
    }

    public void setTgType(String tgType) {
        this.tgType = tgType;
    }

    public String getLdlType() {
        return ldlType;
    }

    public void setLdlType(String ldlType) {
        this.ldlType = ldlType;
    }

    public String getHdlType() {
        return hdlType;
    }

    public void setHdlType(String hdlType) {
        this.hdlType = hdlType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
