/*
 * A serializable record of a state code with start and end times, all held as strings that start
 * empty rather than null.
 */
package com.quanelin.android.health.fitband.entity;

import java.io.Serializable;

public class StateRecord implements Serializable{
	
	/**
	 * A fixed serial version lets saved instances still load while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key strings matching the three field names.
	 */
	public static final String STATE_CODE_KEY = "stateCode";
	public static final String START_TIME_KEY = "startTime";
	public static final String END_TIME_KEY = "endTime";
	
	private String stateCode = "";
	 
	private String startTime = "";
	
	private String endTime = "";

	public String getStateCode() {
		return stateCode;
	}
	
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}	
	
}
