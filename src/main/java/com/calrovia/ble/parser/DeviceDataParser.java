/*
 * Turns raw characteristic notifications into typed measurement beans according to the connected
 * device's type code. Each bean is stamped with the device's identifiers and handed to the
 * WriteCallback through notifyResult. A weight reading can be split across a measurement
 * characteristic and an append characteristic, so the last decoded weight is kept in a field
 * between notifications. The measurement notification must arrive before its append notification
 * for the two to merge.
 */
package com.calrovia.ble.parser;

import android.text.TextUtils;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.call.DataDecoder;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.log.level.LogLevel;

import java.util.UUID;

public class DeviceDataParser extends BaseParser {

  /**
   * Supplies the type code, the protocol type and the identifiers copied into every result; when
   * it is null, parsing only logs a warning.
   */
  private LsDeviceInfo deviceInfo;
  private WriteCallback listener;
  /**
   * Last decoded A2-style weight, shared between the measurement and append branches so a later
   * append notification can merge into it; it is replaced on each measurement notification.
   */
  private WeightData_A2 lastWeightA2;
  /**
   * Last decoded A3 weight, held while the device announces appended body-composition data and
   * merged when the append characteristic arrives.
   */
  private WeightData_A3 lastWeightA3;

  public DeviceDataParser(LsDeviceInfo deviceInfo,WriteCallback listener){
    this.deviceInfo = deviceInfo;
    this.listener = listener;
    lastWeightA2 = null;
    lastWeightA3 = null;
  }

  public DeviceDataParser(String deviceAddress,WriteCallback listener){

  }


  @Override
  public void onNotification(UUID service,byte[] data,String address) {
    // The service argument is passed on as the characteristic id, and the address argument is not
    // used; identifiers come from deviceInfo.
    parseDeviceData(data, service);
  }

  /**
   * 返回解析结果
   * @param obj 解析结果
   */
  private void notifyResult(Object obj){
    // Null results and a missing listener are logged as warnings and dropped, so a failed decode
    // never reaches the callback.
    if (obj == null){
      printLogMessage(getGeneralLogInfo(getDeviceMacAddress(),"failed to call back parse result,is null...", LogLevel.Warning_Message,null,true));
    }else if (listener == null){
      printLogMessage(getGeneralLogInfo(getDeviceMacAddress(),"failed to call back parse result,no listener...", LogLevel.Warning_Message,null,true));
    }else{
      listener.onDataParsed(getDeviceMacAddress(),obj);
    }
  }

  /**
   * 解析设备数据
   *
   * @param value            原始字节
   * @param characteristicId 当前特征
   */
  public void parseDeviceData(byte[] value, UUID characteristicId) {
    // The device's type code picks the decoder; a type code outside the handled ones falls through
    // every branch with no callback and no log.
    if (value == null){
      printLogMessage(getGeneralLogInfo(getDeviceMacAddress(),"failed to parse device data,is null", LogLevel.Warning_Message,null,true));
    }else if(deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceType())){
      String deviceType = deviceInfo.getDeviceType();
      if (deviceType.equals("04")) {
        // 计步器
        PedometerData pedometerData = DataDecoder.parsePedometerData(value);
        pedometerData.setDeviceSn(deviceInfo.getDeviceSn());
        pedometerData.setBroadcastId(deviceInfo.getBroadcastID());
        pedometerData.setDeviceId(deviceInfo.getDeviceId());
        notifyResult(pedometerData);
      } else if (deviceType.equals("03")) {
        // 身高仪
        HeightData heightData = DataDecoder.parseHeightData(value);
        heightData.setDeviceSn(deviceInfo.getDeviceSn());
        heightData.setBroadcastId(deviceInfo.getBroadcastID());
        heightData.setDeviceId(deviceInfo.getDeviceId());
        notifyResult(heightData);
      } else if (deviceType.equals("01")) {
        // 体重秤（A2数据）
        if (GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristicId)) {
          lastWeightA2 = DataDecoder.parseWeightA2Data(value);
          if (lastWeightA2 != null && !lastWeightA2.isHasAppendMeasurement()) {
            Logger.log(this, "Weight(A2) measure data-no fat data", 3);
            lastWeightA2.setDeviceSn(deviceInfo.getDeviceSn());
            lastWeightA2.setBroadcastId(deviceInfo.getBroadcastID());
            lastWeightA2.setDeviceId(deviceInfo.getDeviceId());
            notifyResult(lastWeightA2);
          }
        } else if (GattUuids.WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristicId)) {
          Logger.log(this, "Weight(A2) measure data-has fat data", 3);
          // Merges the append payload into the stored measurement, which may still be null if no
          // measurement notification came first.
          WeightData_A2 tmpdata_A2 = DataDecoder.parseWeightA2AppendData(lastWeightA2, value);
          tmpdata_A2.setDeviceSn(deviceInfo.getDeviceSn());
          tmpdata_A2.setBroadcastId(deviceInfo.getBroadcastID());
          tmpdata_A2.setDeviceId(deviceInfo.getDeviceId());
          notifyResult(tmpdata_A2);
        }
      } else if (deviceType.equals("02")) {
        // Type 02 depends on the protocol type, compared case-insensitively; a protocol other than
        // GENERIC_FAT, A3 or A3_1 yields nothing.
        if (ProtocolType.GENERIC_FAT.toString().equalsIgnoreCase(deviceInfo.getProtocolType())) {
          if (GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristicId)) {
            Logger.log(this, "Fat(Generic_fat) measure data...", 3);
            // Generic fat frames are reported straight away and also kept in lastWeightA2.
            lastWeightA2 = DataDecoder.parseGenericFatData(value);
            lastWeightA2.setDeviceSn(deviceInfo.getDeviceSn());
            lastWeightA2.setBroadcastId(deviceInfo.getBroadcastID());
            lastWeightA2.setDeviceId(deviceInfo.getDeviceId());
            notifyResult(lastWeightA2);
          }
        } else if (ProtocolType.A3.toString().equalsIgnoreCase(deviceInfo.getProtocolType())
            || ProtocolType.A3_1.toString().equalsIgnoreCase(deviceInfo.getProtocolType())) {
          //检测0x8a24
          if (GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID.equals(characteristicId)) {
            lastWeightA3 = DataDecoder.parseWeightA3Data(value);
            if (lastWeightA3 != null) {
              lastWeightA3.setDeviceSn(deviceInfo.getDeviceSn());
              lastWeightA3.setBroadcastId(deviceInfo.getBroadcastID());
              lastWeightA3.setDeviceId(deviceInfo.getDeviceId());
              Logger.log(this, "Weight(A3) measure data-has append measurement ?" + lastWeightA3.isAppendMeasurement() + ";impedance=" + lastWeightA3.getImpedance(), 1);

              //如果设备支持测脂肪数据, 就不回传
              double impedance = lastWeightA3.getImpedance();
              boolean append = lastWeightA3.isAppendMeasurement();
              if (impedance > 0 && append) {
                Logger.log(this, "has append measure data,wait for 0x8a22", 1);
              } else {
                Logger.log(this, "no append measure data,return measure data from 0x8a24", 1);
                notifyResult(lastWeightA3);
              }
            }
          } else if (GattUuids.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID.equals(characteristicId)) {
            // An append notification without an earlier A3 measurement cannot be merged and is
            // discarded with a warning.
            if (lastWeightA3 == null) {
              printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(), "failed to merge append data,no measurement...", LogLevel.Warning_Message, null, true));
              return;
            }
            Logger.log(this, "Weight(A3) measure data-has fat data ?" + lastWeightA3.isAppendMeasurement() + ";", 3);
            WeightData_A3 tmpdata_A3 = DataDecoder.parseWeightA3AppendData(lastWeightA3, value);

            tmpdata_A3.setDeviceSn(deviceInfo.getDeviceSn());
            tmpdata_A3.setBroadcastId(deviceInfo.getBroadcastID());
            tmpdata_A3.setDeviceId(deviceInfo.getDeviceId());

            Logger.log(this, "return measure data from 0x8a22", 1);
            // The merged result is reported only if the stored measurement announced appended data
            // and reports a body fat ratio above zero; otherwise it is logged as the same weight
            // and dropped.
            if (lastWeightA3.isAppendMeasurement() && lastWeightA3.getBodyFatRatio() > 0) {
              notifyResult(tmpdata_A3);
            } else {
              String message = "no permission to callback the same weight data >>" + tmpdata_A3.getWeight() + "; utc=" + tmpdata_A3.getUtc();
              printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(), message, LogLevel.Warning_Message, null, true));
            }
          } else if (GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristicId)) {
            // An A3 or A3_1 device may also notify on the A2 characteristics. Those readings are
            // copied field by field into a WeightData_A3 so callers see one bean type, and
            // readings announcing appended data are stored to wait for the append characteristic.
            lastWeightA2 = DataDecoder.parseWeightA2Data(value);
            if (lastWeightA2 != null && !lastWeightA2.isHasAppendMeasurement()) {
              Logger.log(this, "Weight(A3) measure data-no fat data", 3);
              WeightData_A3 d = new WeightData_A3();
              d.setDate(lastWeightA2.getDate());
              d.setWeight(lastWeightA2.getWeight());
              d.setImpedance(lastWeightA2.getResistance_2());
              d.setBodyFatRatio(lastWeightA2.getBodyFatRatio());
              d.setUserId(lastWeightA2.getUserNo());
              // Status values are converted by the new bean's own methods, which take the A2
              // status as input.
              d.setImpedanceStatus(d.getImpedanceStatus(lastWeightA2.getImpedanceStatus()));
              d.setWeightStatus(d.getWeightStatus(lastWeightA2.getWeightStatus()));

              d.setDeviceSn(deviceInfo.getDeviceSn());
              d.setBroadcastId(deviceInfo.getBroadcastID());
              d.setDeviceId(deviceInfo.getDeviceId());

              notifyResult(d);
            }

          } else if (GattUuids.WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristicId)) {
            Logger.log(this, "Weight(A2) measure data-has fat data", 3);
            WeightData_A2 tmpdata_A2 = DataDecoder.parseWeightA2AppendData(lastWeightA2, value);

            // When no A2 measurement was stored, the result carries only the body-composition
            // values from the append payload, with no weight, date or impedance.
            WeightData_A3 tmpdata = new WeightData_A3();
            if (lastWeightA2 != null) {
              tmpdata.setDate(lastWeightA2.getDate());
              tmpdata.setWeight(lastWeightA2.getWeight());
              tmpdata.setImpedance(lastWeightA2.getResistance_2());
              tmpdata.setUserId(lastWeightA2.getUserNo());
              tmpdata.setImpedanceStatus(tmpdata.getImpedanceStatus(lastWeightA2.getImpedanceStatus()));
              tmpdata.setWeightStatus(tmpdata.getWeightStatus(lastWeightA2.getWeightStatus()));
            }
            tmpdata.setBasalMetabolism(tmpdata_A2.getBasalMetabolism());
            tmpdata.setBodyFatRatio(tmpdata_A2.getBodyFatRatio());
            tmpdata.setBodyWaterRatio(tmpdata_A2.getBodyWaterRatio());
            tmpdata.setBoneDensity(tmpdata_A2.getBoneDensity());
            tmpdata.setMuscleMassRatio(tmpdata_A2.getMuscleMassRatio());

            tmpdata.setDeviceSn(deviceInfo.getDeviceSn());
            tmpdata.setBroadcastId(deviceInfo.getBroadcastID());
            tmpdata.setDeviceId(deviceInfo.getDeviceId());

            notifyResult(tmpdata);
          }
        }
      } else if (deviceType.equals("08")) {
        //血压仪
        BloodPressureData bpd = DataDecoder.parseBloodPressureData(value);
        bpd.setDeviceSn(deviceInfo.getDeviceSn());
        bpd.setBroadcastId(deviceInfo.getBroadcastID());
        bpd.setDeviceId(deviceInfo.getDeviceId());
        notifyResult(bpd);
      } else if (deviceType.equals("09")) {
        // 厨房秤
        KitchenScaleData kitchenScaleData = DataDecoder.parseKitchenScaleData(value);
        // Kitchen scale results get only the device id and serial number; no broadcast id is set.
        kitchenScaleData.setDeviceId(deviceInfo.getDeviceId());
        kitchenScaleData.setDeviceSn(deviceInfo.getDeviceSn());
        notifyResult(kitchenScaleData);
      }
    }else{
      // Reached when deviceInfo is null or has an empty type code; the message includes deviceInfo
      // itself.
      printLogMessage(getGeneralLogInfo(getDeviceMacAddress(),"failed to parse device data,no device...." + deviceInfo, LogLevel.Warning_Message,null,true));
    }


  }

  private String getDeviceMacAddress(){
    // Returns null instead of throwing when deviceInfo is null, so warnings can still be logged.
    return deviceInfo == null ? null : deviceInfo.getMacAddress();
  }
}
