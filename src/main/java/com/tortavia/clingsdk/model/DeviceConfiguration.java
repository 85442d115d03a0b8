/*
 * Holds the band's behaviour settings as public fields with built-in defaults. setContentWithMap
 * replaces them all at once from a map of "devicecfg_" keys, and toUploadMap writes them back
 * under the same keys, nested in a "device_cfg" entry. The integer language index is derived from
 * the language string while reading and is never taken from the map. clone gives an independent
 * copy to edit, because every field is an int or an immutable String.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Device configuration settings, read from a map and uploaded as a map.
 */
public class DeviceConfiguration implements Cloneable {

  /**
   * Flip wrist activation
   */
  public int bActFlipWristEn = 1;
  /**
   * Hold activation for notification
   */
  public int bActHoldEn = 1;
  /**
   * Hold activation time
   */
  public int nActHoldInterval = 1;
  /**
   * Tap activation for notification
   */
  public int bActTapEn = 0;
  /**
   * Tap times.
   */
  public int nActTaptimes = 3;
  /**
   * Screen off interval for normal mode.
   */
  public int nScreenOffNormal = 5;
  /**
   * Screen off interval for heartrate mode.
   */
  public int nScreenOffHR = 25;
  /**
   * Enable shake the band to move between screens.
   */
  public int bNavShakeWrist = 1;
  /**
   * Enable tap the band to move between screens.
   */
  public int bNavTapEn = 0;
  /**
   * Tap times.
   */
  public int nNavTapTimes = 3;
  /**
   * Enable health streaming on foreground.
   */
  public int bStreamingEnOnFG = 1;
  /**
   * HR day interval
   */
  public int hrDayInterval = 15;
  /**
   * HR night interval
   */
  public int hrNightInterval = 30;
  /**
   * Temperature day interval
   */
  public int tempDayInterval = 15;
  /**
   * Temperature night interval
   */
  public int tempNightInterval = 30;
  /**
   * Daytime idle alert
   */
  public int bIdleAlertEn = 0;
  /**
   * Idle alert interval
   */
  public int idleAlertInterval = 30;
  /**
   * Idle alert start hour
   */
  public int idleAlertHourStart = 8;
  /**
   * Idle alert end hour
   */
  public int idleAlertHourEnd = 20;
  /**
   * Sleep sensitivity
   */
  public int nSleepSensitivity = 1;
  /**
   * Alcohol sensitivity
   */
  public int nAlcoholSensitivity = 2;
  /**
   * Step sensitivity
   */
  public int nStepSensitivity = 0;
  /**
   * Weekend alarm disabled flag
   */
  public int bWeekendAlarmDisabled = 0;
  /**
   * Language.
   * English:     en
   * Chinese:     zh-cn
   * Chinese-Tai: zh-tw
   */
  public String sDeviceLanguage = "zh-cn";
  /**
   * Language index: 1 for zh-cn, 2 for zh-tw, 0 otherwise.
   */
  public int language = 1; // default is Chinese

  /**
   * Carried under the "devicecfg_voc_sense" key in both directions.
   */
  public int nVocSampleRate = 0;

  /**
   * Carried under the "devicecfg_hrbroadcast" key in both directions.
   */
  public int nHrBroadcast = 0;

  /**
   * Keeps every declared default, which pairs the "zh-cn" language string with index 1.
   */
  public DeviceConfiguration() {

  }

  public DeviceConfiguration(Map<String, Object> map) {
    setContentWithMap(map);
  }

  /**
   * Object.clone copies each field, and since all fields are primitives or Strings, changes to the
   * copy never reach the original. The class implements Cloneable, so the declared exception is
   * not thrown here.
   */
  @Override public DeviceConfiguration clone() throws CloneNotSupportedException {
    return (DeviceConfiguration) super.clone();
  }

  public void setContentWithMap(Map<String, Object> map) {
    // A null map leaves every field unchanged. Otherwise every listed field is overwritten, so a
    // missing key does not fall back to the declared default but takes whatever SdkUtils returns
    // for it.
    if (map != null) {
      bActFlipWristEn = SdkUtils.getInteger(map, "devicecfg_act_flip_en");
      bActHoldEn = SdkUtils.getInteger(map, "devicecfg_act_hold_en");
      nActHoldInterval = SdkUtils.getInteger(map, "devicecfg_act_hold_interval");
      bActTapEn = SdkUtils.getInteger(map, "devicecfg_act_tap_en");
      nActTaptimes = SdkUtils.getInteger(map, "devicecfg_act_tap_times");

      nScreenOffNormal = SdkUtils.getInteger(map, "devicecfg_off_normal");
      nScreenOffHR = SdkUtils.getInteger(map, "devicecfg_off_hr");

      bNavShakeWrist = SdkUtils.getInteger(map, "devicecfg_nav_shake_en");
      bNavTapEn = SdkUtils.getInteger(map, "devicecfg_nav_tap_en");
      nNavTapTimes = SdkUtils.getInteger(map, "devicecfg_nav_tap_times");

      bStreamingEnOnFG = SdkUtils.getInteger(map, "devicecfg_health_streaming_en");
      hrDayInterval = SdkUtils.getInteger(map, "devicecfg_health_hr_day_int");
      hrNightInterval = SdkUtils.getInteger(map, "devicecfg_health_hr_night_int");
      tempDayInterval = SdkUtils.getInteger(map, "devicecfg_health_temp_day_int");
      tempNightInterval = SdkUtils.getInteger(map, "devicecfg_health_temp_night_int");

      bIdleAlertEn = SdkUtils.getInteger(map, "devicecfg_idle_alert_en");
      idleAlertInterval = SdkUtils.getInteger(map, "devicecfg_idle_alert_int");
      idleAlertHourStart = SdkUtils.getInteger(map, "devicecfg_idle_alert_start");
      idleAlertHourEnd = SdkUtils.getInteger(map, "devicecfg_idle_alert_end");
      nSleepSensitivity = SdkUtils.getInteger(map, "devicecfg_sleep_sense");
      nStepSensitivity = SdkUtils.getInteger(map, "devicecfg_step_sense");

      sDeviceLanguage = SdkUtils.getString(map, "devicecfg_device_language");
      nVocSampleRate = SdkUtils.getInteger(map, "devicecfg_voc_sense");
      nAlcoholSensitivity = SdkUtils.getInteger(map, "devicecfg_alcohol_sense");
      nHrBroadcast = SdkUtils.getInteger(map, "devicecfg_hrbroadcast");
      // The index is reset first, so a null or unrecognised string ends at 0. Matching is by
      // prefix and tried in order: "zh-cn" gives 1, then "zh-tw" gives 2, and "en" gives 0.
      language = 0;
      if (sDeviceLanguage != null) {
        if (sDeviceLanguage.startsWith("zh-cn")) {
          language = 1;
        } else if (sDeviceLanguage.startsWith("zh-tw")) {
          language = 2;
        } else {
          language = 0;
        }
      }
      bWeekendAlarmDisabled = SdkUtils.getInteger(map, "devicecfg_weekend_alarm");
    }
  }

  /**
   * Writes the same keys setContentWithMap reads, except the two tap counts and the weekend alarm
   * flag; the language index is not written either. The flat map becomes the single "device_cfg"
   * entry of the returned map.
   */
  public Map<String, Object> toUploadMap() {

    Map<String, Object> map = new HashMap<String, Object>();

    map.put("devicecfg_act_flip_en", bActFlipWristEn);
    map.put("devicecfg_act_hold_en", bActHoldEn);
    map.put("devicecfg_act_hold_interval", nActHoldInterval);
    map.put("devicecfg_act_tap_en", bActTapEn);

    map.put("devicecfg_nav_shake_en", bNavShakeWrist);
    map.put("devicecfg_nav_tap_en", bNavTapEn);

    map.put("devicecfg_health_streaming_en", bStreamingEnOnFG);
    map.put("devicecfg_health_hr_day_int", hrDayInterval);
    map.put("devicecfg_health_hr_night_int", hrNightInterval);
    map.put("devicecfg_health_temp_day_int", tempDayInterval);
    map.put("devicecfg_health_temp_night_int", tempNightInterval);
    map.put("devicecfg_idle_alert_int", idleAlertInterval);
    map.put("devicecfg_idle_alert_start", idleAlertHourStart);
    map.put("devicecfg_idle_alert_end", idleAlertHourEnd);

    map.put("devicecfg_idle_alert_en", bIdleAlertEn);

    map.put("devicecfg_off_normal", nScreenOffNormal);
    map.put("devicecfg_off_hr", nScreenOffHR);

    map.put("devicecfg_sleep_sense", nSleepSensitivity);
    map.put("devicecfg_step_sense", nStepSensitivity);

    map.put("devicecfg_device_language", sDeviceLanguage);
    map.put("devicecfg_voc_sense", nVocSampleRate);
    map.put("devicecfg_alcohol_sense", nAlcoholSensitivity);
    map.put("devicecfg_hrbroadcast", nHrBroadcast);

    Map<String, Object> uploadingMap = new HashMap<String, Object>();
    uploadingMap.put("device_cfg", map);

    return uploadingMap;
  }
}
