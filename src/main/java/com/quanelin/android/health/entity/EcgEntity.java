package com.quanelin.android.health.entity;

/**
 * 心电记录
 */
public class EcgEntity {
	/** 心率 **/
	public String heartRate;
	/** 类型 **/
	public String type;
	/** 图片地址 **/
	public String fileUrl;
	/** 日期 **/
	public String recordDate;
	/** 结果 **/
	public String result;
	/** 描述 **/
	public String description;
	/** 报告id **/
	public String id;

}
