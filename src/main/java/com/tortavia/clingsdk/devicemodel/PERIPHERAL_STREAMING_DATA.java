/*
 * Mutable record of one streamed sensor sample: epoch, step counts, skin temperature, calories,
 * distance, sleep, heart rate, environment readings and state flags. toString renders the fields
 * in a bracketed list for logging.
 */
package com.tortavia.clingsdk.devicemodel;

public final class PERIPHERAL_STREAMING_DATA
{

	/**
	 * Bounds 20 and 43 are exposed to callers; nothing in this class clamps skinTemperature to
	 * them.
	 */
	public static final int SKINTEMP_MIN = 20;
	public static final int SKINTEMP_MAX = 43;

	public long epoch;
	public int walking;
	public int running;
	/**
	 * A double, unlike the integer bounds above, so fractional readings are kept.
	 */
	public double skinTemperature;
	public double calories;
	public double distance;
	public int sleepSeconds;
	public int sleepState;
	public int skinTouch;
    public int activity_data;
    public int acttype;
	public int heartRate;
	public int bplp;
	public int bphp;
    public int uv;
    public int voc;
    public int alcohol;
    public int newstate;

	@Override
	public String toString()
	{
		// Temperature prints with one decimal and calories and distance with three, e.g. 36.456
		// becomes 36.5; bplp and bphp are not printed.
		String sDataObj = "";
		sDataObj += String.format( "[" );
		sDataObj += String.format( "epoch:%d, ", epoch );
		sDataObj += String.format( "skinTemperature:%.1f, ", skinTemperature );
		sDataObj += String.format( "walking:%d, ", walking );
		sDataObj += String.format( "running:%d, ", running );
		sDataObj += String.format( "calories:%.3f, ", calories );
		sDataObj += String.format( "distance:%.3f, ", distance );
        sDataObj += String.format( "sleepSeconds:%d, ", sleepSeconds );
        sDataObj += String.format( "sleepState:%d, ", sleepState );
		sDataObj += String.format( "heartRate:%d, ", heartRate );
        sDataObj += String.format( "skinTouch:%d, ", skinTouch );
        sDataObj += String.format( "act_data:%d, ", activity_data );
        sDataObj += String.format( "acttype:%d, ", acttype );
        sDataObj += String.format( "uv:%d, ", uv );
        sDataObj += String.format( "voc:%d, ", voc );
        sDataObj += String.format( "alcohol:%d, ", alcohol );
        sDataObj += String.format( "newstate:%d", newstate );
		sDataObj += String.format( "]" );
		return sDataObj;
	}

}
