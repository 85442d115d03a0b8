package com.tortavia.clingsdk.devicemodel;

/**
 * One day of weather forecast for the device.
 */
public final class PERIPHERAL_WEATHER_DATA
{
	/**
	 * Whole-number temperatures; these int fields carry no fractional part.
	 */
	public int temperature_low;
	public int temperature_high;
	public int type;
}
