package com.tortavia.clingsdk.devicemodel;

/**
 * Device configuration handed to the native engine (cwsConfigureDevice).
 */
public final class PERIPHERAL_DEVICE_CONFIG_CONTEXT
{
	public int PPGDayIntervalMilliSec;
	public int PPGNightIntervalMilliSec;
	public int SkinTempDayIntervalMilliSec;
	public int SkinTempNightIntervalMilliSec;
	public boolean bUIScreenActivateWristFlip;
	public boolean bUIScreenActivatePressHold1s;
	public boolean bUIScreenActivatePressHold3s;
	public boolean bUIScreenTapping;
	public boolean bUINavigationTapping;
	public boolean bUINavigationWristShaking;
	/**
	 * toString prints this followed by the start-end window in parentheses, as 60(9-18).
	 */
	public int idleAlertTimeInMinutes;
	public int idleAlertTimeStart;
	public int idleAlertTimeEnd;
	public int screenOnTimeGeneral;
	public int screenOnTimeHeartRate;
	public int sleepSensitivity;
	public int stepSensitivity;
	public boolean bReminderOffWeekends;
	public int vocSampleRate;
	public int alcoholSensitivity;
	public String cityname;
	public int cityname_len;
	public int hrbroadcast;

	@Override
	public String toString()
	{
		// The string leaves out the skin temperature intervals, the screen and navigation flags,
		// bReminderOffWeekends, vocSampleRate, alcoholSensitivity and cityname_len.
		return String.format( "[PPGDay:%d, PPGNight:%d, idleAlert:%d(%d-%d), screenOn:%d/%d, sleepSens:%d, stepSens:%d, city:%s, hrbroadcast:%d]",
				PPGDayIntervalMilliSec, PPGNightIntervalMilliSec, idleAlertTimeInMinutes, idleAlertTimeStart, idleAlertTimeEnd,
				screenOnTimeGeneral, screenOnTimeHeartRate, sleepSensitivity, stepSensitivity, cityname, hrbroadcast );
	}
}
