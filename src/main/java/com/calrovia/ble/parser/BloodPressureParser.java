/*
 * Decodes a blood pressure measurement frame into a BloodPressureData bean. A flags byte comes
 * first. It is followed by three fixed two-byte values (systolic, diastolic, mean arterial
 * pressure), then by optional fields that the flags byte announces. All fields are read strictly
 * in order with one running offset. The static parser does all the work, and the notification hook
 * does nothing.
 */
package com.calrovia.ble.parser;

import com.calrovia.ble.bean.BPMeasurementStatus;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.CurrentTime;
import com.calrovia.ble.call.ByteUtils;

import java.util.UUID;

public class BloodPressureParser extends BaseParser {




  /**
   * 解析设备返回的血压数据
   * @param data 二进制数据
   * @return 血压测量结果bean
   */
  public static BloodPressureData parseBloodPressure(byte[] data){
    // Null or empty input yields null rather than an empty bean.
    if (data == null || data.length == 0){
      return null;
    }

    BloodPressureData pressureData = new BloodPressureData();

    // index is the running read offset, and each field advances it by its width, so an optional
    // field's position depends on every earlier flag. The array must hold every field its flags
    // announce, or System.arraycopy throws IndexOutOfBoundsException.
    int index = 0;
    byte cFlags = data[index];
    index++;
    byte[] buffer = new byte[2];
    System.arraycopy(data,index,buffer,0,buffer.length);
    index += buffer.length;
    pressureData.setSystolic(ByteUtils.parseSFloat(buffer));

    buffer = new byte[2];
    System.arraycopy(data,index,buffer,0,buffer.length);
    index += buffer.length;
    pressureData.setDiastolic(ByteUtils.parseSFloat(buffer));

    buffer = new byte[2];
    System.arraycopy(data,index,buffer,0,buffer.length);
    index += buffer.length;
    pressureData.setMeanArterialPressure(ByteUtils.parseSFloat(buffer));


    // Flag bits: 0x01 is the kPa unit, 0x02 a seven-byte timestamp, 0x04 a two-byte pulse rate,
    // 0x08 a one-byte user id and 0x10 a two-byte measurement status. For flags 0x06 the frame is
    // 1 + 6 + 7 + 2 = 16 bytes.
    boolean isKpa = ((cFlags & 0x01) == 0x01);
    boolean hasTimeStamp = ((cFlags & 0x02) == 0x02);
    boolean hasPulseRate = ((cFlags & 0x04) == 0x04);
    boolean hasUserId = ((cFlags & 0x08) == 0x08);
    boolean hasMeasStatus = ((cFlags & 0x10) == 0x10);

    // The unit stays mmHg whenever bit 0x01 is clear.
    pressureData.setDeviceSelectedUnit("mmHg");
    if (isKpa){
      pressureData.setDeviceSelectedUnit("kPa");
    }

    if (hasTimeStamp){
      buffer = new byte[7];
      System.arraycopy(data,index,buffer,0,buffer.length);
      index += buffer.length;
      CurrentTime currentTime = new CurrentTime(buffer);
      pressureData.setUtc(currentTime.getUtc());
      pressureData.setDate(currentTime.getTime());
    }

    if (hasPulseRate){
      buffer = new byte[2];
      System.arraycopy(data,index,buffer,0,buffer.length);
      pressureData.setPulseRate(ByteUtils.parseSFloat(buffer));
      index += buffer.length;
    }

    if (hasUserId ){
      // The user id byte is read unsigned, so 0xFF gives 255, not -1.
      int userIndex = ByteUtils.toUnsignedInt(data[index]);
      index ++;
      pressureData.setUserId(userIndex);
    }

    if (hasMeasStatus){
      buffer = new byte[2];
      System.arraycopy(data,index,buffer,0,buffer.length);
      index += buffer.length;
      BPMeasurementStatus bpMeasurementStatus = new BPMeasurementStatus(buffer);
      pressureData.setMeasurementStatus(bpMeasurementStatus);
    }

    return pressureData;
  }


  @Override
  public void onNotification(UUID service,byte[] data,String address) {

  }

}
