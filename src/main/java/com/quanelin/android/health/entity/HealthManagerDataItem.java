/*
 * Holds one manager record as nine String fields plus the key strings that name them. Every field
 * starts as the empty string rather than null. It is Serializable, so a filled item can be passed
 * whole through Java serialization.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class HealthManagerDataItem implements Serializable{
	
	/**
	 * Java serialization checks this value on read, so changing it breaks the reading of instances
	 * written earlier.
	 */
	private static final long serialVersionUID = 4049068900309603218L;
	
	/**
	 * Initialized to "", so each getter returns an empty string rather than null until a setter
	 * stores something else, null included.
	 */
	private String response = "";
	private String managerId = "";
	private String managerName = "";
	private String managerHxUserName = "";
	private String managerBrief = "";
	private String managerPhotoUrl = "";
	private String managerSelected = "";
	private String managerJobTitle = "";
	private String managerGoodAt = "";
	
	/**
	 * Same text, "response", as CHQEntity.KEY_RESPONSE; it names the response field.
	 */
	public static final String KEY_RESPONSE = "response";
	
	/**
	 * Each key drops the manager prefix of its field: managerId goes with "id" and
	 * managerHxUserName with "hxUserName". Code pairing keys with fields must use these constants,
	 * not the field names.
	 */
	public static final String KEY_MANAGER_ID = "id";
	public static final String KEY_MANAGER_NAME = "name";
	public static final String KEY_MANAGER_HX_USER_NAME = "hxUserName";
	public static final String KEY_MANAGER_BRIEF = "brief";
	public static final String KEY_MANAGER_PHOTO_URL = "photoUrl";
	public static final String KEY_MANAGER_SELECTED = "selected";
	public static final String KEY_MANAGER_JOB_TITLE = "jobTitle";
	public static final String KEY_MANAGER_GOOD_AT = "goodAt";
	
	public String getResponse() {
		return response;
	}
	/**
	 * Accepts null, which replaces the "" default, so getResponse can then return null.
	 */
	public void setResponse(String response) {
		this.response = response;
	}
	public String getManagerId() {
		return managerId;
	}
	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}
	public String getManagerName() {
		return managerName;
	}
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public String getManagerHxUserName() {
		return managerHxUserName;
	}
	public void setManagerHxUserName(String managerHxUserName) {
		this.managerHxUserName = managerHxUserName;
	}
	public String getManagerBrief() {
		return managerBrief;
	}
	public void setManagerBrief(String managerBrief) {
		this.managerBrief = managerBrief;
	}
	public String getManagerPhotoUrl() {
		return managerPhotoUrl;
	}
	public void setManagerPhotoUrl(String managerPhotoUrl) {
		this.managerPhotoUrl = managerPhotoUrl;
	}
	public String getManagerSelected() {
		return managerSelected;
	}
	public void setManagerSelected(String managerSelected) {
		this.managerSelected = managerSelected;
	}
	public String getManagerJobTitle() {
		return managerJobTitle;
	}
	public void setManagerJobTitle(String managerJobTitle) {
		this.managerJobTitle = managerJobTitle;
	}
	public String getManagerGoodAt() {
		return managerGoodAt;
	}
	public void setManagerGoodAt(String managerGoodAt) {
		this.managerGoodAt = managerGoodAt;
	}
}
