/*
 * Decodes a fixed-layout device status record from raw bytes into a code, a status word, a
 * timestamp string and three flags. All parsing happens in the constructor; the getters and
 * setters only read and overwrite the stored fields.
 */
package com.calrovia.ble.bean.bmp;

import com.calrovia.ble.call.ByteUtils;

public class BMPErrorData{

	private int code;

	private int measurementStatus;

	private String timestamp;

	private boolean isTimeValid;

	private boolean is24hMeasurement;

	private boolean is24hStartMeasurement;

	/**
	 * bytes 0-1: status, bytes 2-8: time, byte 9: flags
	 */
	public BMPErrorData(byte[] resultBuffer)
	{
		// The buffer must hold at least 10 bytes, or the indexing and arraycopy calls throw an
		// IndexOutOfBoundsException.
		code = ByteUtils.byteToInt(resultBuffer[0]);
		byte[] measurementStatusByte = new byte[2];
		// The status word starts at offset 0, so its first byte is the same byte already read into
		// code.
		System.arraycopy(resultBuffer,0,measurementStatusByte,0,2);
		measurementStatus = ByteUtils.bytesToInt(measurementStatusByte);

		byte[] resultByte = new byte[7];
		System.arraycopy(resultBuffer,2,resultByte,0,7);
		this.timestamp = ByteUtils.bytesToTimestamp(resultByte);

		byte flags = resultBuffer[9];
		// Bit 0 marks a valid time, bit 1 a 24h measurement, bit 2 the start of one; flags 0x05
		// gives true, false, true.
		isTimeValid = (flags & 0x01) == 0x01;
		is24hMeasurement = ((flags & 0x02) >> 1) == 0x01;
		is24hStartMeasurement = ((flags & 0x04) >> 2) == 0x01;
	}
	public int getCode() {
		return code;
	}
	public int getMeasurementStatus() {
		return measurementStatus;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public boolean isIs24hMeasurement() {
		return is24hMeasurement;
	}
	public boolean isIs24hStartMeasurement() {
		return is24hStartMeasurement;
	}
	public boolean isTimeValid() {
		return isTimeValid;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setIs24hMeasurement(boolean is24hMeasurement) {
		this.is24hMeasurement = is24hMeasurement;
	}
	public void setIs24hStartMeasurement(boolean is24hStartMeasurement) {
		this.is24hStartMeasurement = is24hStartMeasurement;
	}
	public void setMeasurementStatus(int measurementStatus) {
		this.measurementStatus = measurementStatus;
	}
	public void setTimeValid(boolean isTimeValid) {
		this.isTimeValid = isTimeValid;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	@Override
	public String toString() {
		return "BMPErrorData [code=" + code + ", measurementStatus=" + measurementStatus + ", timestamp=" + timestamp + ", isTimeValid=" + isTimeValid + ", is24hMeasurement=" + is24hMeasurement
				+ ", is24hStartMeasurement=" + is24hStartMeasurement + "]";
	}



}
