/*
 * Holds one saved blood-lipid record as plain strings: an id and record date, a value, type and
 * description for each of tc, tg, ldl and hdl, and an overall type and description. Its getters
 * and setters store and return values unchanged, with no parsing or validation.
 */
package com.quanelin.android.health.entity;

/**
 * 血脂记录的实体类
 */
public class BloodLipidHistoryEntity {
	/**
	 * Unlike BloodLipidEntity, this class is not Serializable, so Java object serialization of an
	 * instance throws NotSerializableException.
	 */
	private String description;
	private String hdl;
	private String hdlDescription;
	private String hdlType;
	private String id;
	private String ldl;
	private String ldlDescription;
	private String ldlType;
	/**
	 * Date stays as text in the form supplied, so sorting records by date needs parsing first.
	 */
	private String recordDate;
	/**
	 * Measured values are strings; an empty or non-numeric value is stored as is and fails only
	 * where a caller parses it.
	 */
	private String tc;
	private String tcDescription;
	private String tcType;
	private String tg;
	private String tgDescription;
	private String tgType;
	private String type;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHdl() {
		return hdl;
	}

	public void setHdl(String hdl) {
		this.hdl = hdl;
	}

	public String getHdlType() {
		return hdlType;
	}

	public void setHdlType(String hdlType) {
		this.hdlType = hdlType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLdl() {
		return ldl;
	}

	public void setLdl(String ldl) {
		this.ldl = ldl;
	}

	public String getLdlType() {
		return ldlType;
	}

	public void setLdlType(String ldlType) {
		this.ldlType = ldlType;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getTcType() {
		return tcType;
	}

	public void setTcType(String tcType) {
		this.tcType = tcType;
	}

	public String getTg() {
		return tg;
	}

	public void setTg(String tg) {
		this.tg = tg;
	}

	public String getTgType() {
		return tgType;
	}

	public void setTgType(String tgType) {
		this.tgType = tgType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Every description field stays null until its setter is called.
	 */
	public String getTcDescription() {

		return tcDescription;
	}

	public void setTcDescription(String tcDescription) {
		this.tcDescription = tcDescription;

	}

	public String getTgDescription() {

		return tgDescription;
	}

	public void setTgDescription(String tgDescription) {
		this.tgDescription = tgDescription;

	}

	public String getLdlDescription() {

		return ldlDescription;
	}

	public void setLdlDescription(String ldlDescription) {
		this.ldlDescription = ldlDescription;

	}

	public String getHdlDescription() {

		return hdlDescription;
	}

	public void setHdlDescription(String hdlDescription) {
		this.hdlDescription = hdlDescription;

	}

}
