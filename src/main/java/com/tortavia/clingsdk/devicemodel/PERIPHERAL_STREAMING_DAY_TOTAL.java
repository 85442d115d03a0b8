package com.tortavia.clingsdk.devicemodel;

/**
 * One day's totals streamed from the device.
 */
public final class PERIPHERAL_STREAMING_DAY_TOTAL
{
	public long epoch;
	public double calories;
	public double distance;
	public int heartRate;
	public int sleepSeconds;
	public int steps;
	public double skinTemperature;
	public int acttype;
	public int uv;
	public int bplp;
	public int bphp;

	@Override
	public String toString()
	{
		// bplp and bphp are not printed; calories and distance show three decimals, skin
		// temperature one.
		return String.format( "[epoch:%d, calories:%.3f, distance:%.3f, heartRate:%d, sleepSeconds:%d, steps:%d, skinTemperature:%.1f, acttype:%d, uv:%d]",
				epoch, calories, distance, heartRate, sleepSeconds, steps, skinTemperature, acttype, uv );
	}
}
