/*
 * Carries one kitchen scale reading: device id and serial, weight, battery, unit, countdown
 * seconds, section weight and a status list. All fields are set through setters with no checks.
 * equals and hashCode cover the same eight fields, so equal objects hash alike.
 */
package com.calrovia.ble.bean;

import java.util.List;

public class KitchenScaleData {

	private String deviceId;
	private String deviceSn;
	private double weight;
	private int battery;
	private String unit;
	private int countDownSeconds;
	private int sectionWeight;
	/**
	 * This is a raw List. Equality and hashing defer to the list's own equals and hashCode, so
	 * under the List contract both element order and contents count.
	 */
	private List measureStatus;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KitchenScaleData other = (KitchenScaleData) obj;
		if (battery != other.battery)
			return false;
		if (countDownSeconds != other.countDownSeconds)
			return false;
		// String fields are compared null-safely: two nulls match, but null against non-null does
		// not.
		if (deviceId == null) {
			if (other.deviceId != null)
				return false;
		} else if (!deviceId.equals(other.deviceId))
			return false;
		if (deviceSn == null) {
			if (other.deviceSn != null)
				return false;
		} else if (!deviceSn.equals(other.deviceSn))
			return false;
		if (measureStatus == null) {
			if (other.measureStatus != null)
				return false;
		} else if (!measureStatus.equals(other.measureStatus))
			return false;
		if (sectionWeight != other.sectionWeight)
			return false;
		if (unit == null) {
			if (other.unit != null)
				return false;
		} else if (!unit.equals(other.unit))
			return false;
		// Bit-level comparison makes NaN equal to NaN and tells 0.0 apart from -0.0, matching
		// Double.equals and the hash below.
		if (Double.doubleToLongBits(weight) != Double.doubleToLongBits(other.weight))
			return false;
		return true;
	}

	public int getBattery() {
		return battery;
	}

	public int getCountDownSeconds() {
		return countDownSeconds;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public List getMeasureStatus() {
		return measureStatus;
	}

	public int getSectionWeight() {
		return sectionWeight;
	}

	public String getUnit() {
		return unit;
	}

	public double getWeight() {
		return weight;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + battery;
		result = prime * result + countDownSeconds;
		result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
		result = prime * result + ((deviceSn == null) ? 0 : deviceSn.hashCode());
		// The list is hashed by its contents, so changing it after the object is stored in a hash
		// set or map changes its hash.
		result = prime * result + ((measureStatus == null) ? 0 : measureStatus.hashCode());
		result = prime * result + sectionWeight;
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		long temp;
		temp = Double.doubleToLongBits(weight);
		// The 64-bit pattern of the weight is folded into an int by XORing its halves.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setCountDownSeconds(int countDownSeconds) {
		this.countDownSeconds = countDownSeconds;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	/**
	 * Keeps the caller's list reference without copying, so later changes to that list show up
	 * here.
	 */
	public void setMeasureStatus(List measureStatus) {
		this.measureStatus = measureStatus;
	}

	public void setSectionWeight(int sectionWeight) {
		this.sectionWeight = sectionWeight;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return "KitchenScaleData [deviceId=" + deviceId + ", deviceSn=" + deviceSn + ", weight=" + weight + ", battery="
				+ battery + ", unit=" + unit + ", countDownSeconds=" + countDownSeconds + ", sectionWeight="
				+ sectionWeight + ", measureStaus=" + measureStatus + "]";
	}

}
