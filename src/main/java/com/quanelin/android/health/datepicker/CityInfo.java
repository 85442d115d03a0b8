/*
 * A serializable pair of an id and a display name. CityDataManager reads both fields to fill its
 * parallel name and id lists, and toString shows both.
 */
package com.quanelin.android.health.datepicker;

import java.io.Serializable;

/**   
     * 城市信息：id 与城市名
     */  
public class CityInfo implements Serializable {

	private String id;
	private String cityName;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	@Override
	public String toString() {
		return "Cityinfo [id=" + id + ", city_name=" + this.cityName + "]";
	}
	
	
}
