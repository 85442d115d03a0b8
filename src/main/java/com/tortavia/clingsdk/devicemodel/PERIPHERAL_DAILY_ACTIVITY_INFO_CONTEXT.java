package com.tortavia.clingsdk.devicemodel;

/**
 * Today's totals as kept on the device, filled by the native engine. Skin temperature is in
 * tenths of a degree.
 */
public final class PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT
{
	public int caloriesIdle;
	public int caloriesActive;
	public int distance;
	public int heartRate;
	public int sleepLightSeconds;
	public int sleepRemSeconds;
	public int sleepSoundSeconds;
	public int steps;
	/**
	 * Tenths of a degree, as the class note says: 365 means 36.5.
	 */
	public int skinTempeature;
	public int acttype;
	public int uv;
	public int bplp;
	public int bphp;
}
