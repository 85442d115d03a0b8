/*
 * Reads one location sample from a map with short keys into fields inherited from
 * ClingAddressModel, and renders it as a log line.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.Map;

/**
 * A location data point with timestamp, distance and tracking state.
 */
public class GPSDataModel extends ClingAddressModel implements Comparable<Object> {

  public GPSDataModel() {
    super();
  }

  public GPSDataModel(Map<String, Object> dataMap) {
    super();
    setContentWithMap(dataMap);
  }

  /**
   * Every pair compares equal, so a stable sort leaves points in the order they already had.
   */
  @Override public int compareTo(Object compareObject) {

    return 0;
  }

  public void setContentWithMap(Map<String, Object> dataMap) {
    this.mlTimeStamp = SdkUtils.getLong(dataMap, "t");

    // getFloat's result is narrowed with floatValue before it is stored.
    this.mdLng = SdkUtils.getFloat(dataMap, "lng").floatValue();
    this.mdLat = SdkUtils.getFloat(dataMap, "lat").floatValue();
    this.mfDis = SdkUtils.getFloat(dataMap, "dis");

    // Any positive "tr" counts as tracking; 0 or a negative value does not.
    this.mbIsTracking = SdkUtils.getInteger(dataMap, "tr").intValue() > 0;
    this.mnGpsType = SdkUtils.getInteger(dataMap, "tp");

  }

  @Override
  public String toString() {
    String ret = "";

    ret += "timestamp: " + this.mlTimeStamp;

    ret += String.format(", lng:%f, ", this.mdLng);

    ret += String.format("lat:%f, ", this.mdLat);

    ret += String.format("dis:%.2f, ", this.mfDis);

    ret += "isTracking: " + this.mbIsTracking;

    ret += ", gpstype: " + this.mnGpsType;

    return ret;
  }

}
