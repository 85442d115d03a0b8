/*
 * Holds a device measurement schedule (nap and night windows, night and day measurement intervals,
 * display format, auto-send flag) and converts it to and from a 12-byte little-endian layout. The
 * byte-array constructor decodes a received buffer; the no-arg constructor plus setters build a
 * value that getData encodes for the push-time-interval command returned by getCmd. Both
 * directions walk the fields in the same order, so a change to one side must be matched in the
 * other.
 */
package com.calrovia.ble.bean.bmp;

import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MeasurementTimeInterval extends DeviceMessage
{

	/**
	 * 午休开始时间 time: hour
	 * */
	private int napStartHour;
	/**
	 * 午休开始时间 time: min
	 * */
	private int napStartMin;

	/**
	 * 夜间模式 time:mins
	 * */
	private int nightDuration;


	/**
	 *夜间开始时间 time: 24小时值
	 */
	private int nightStartHour;


	/**
	 *夜间开始时间 time: min
	 */
	private int nightStartMinute;

	/**
	 *夜间脉搏测量间隔时间 time:mins
	 */
	private int nightIntervalMin;

	/**
	 *白天脉搏测量间隔时间 time:mins
	 */
	private int dayIntervalMin;



	/**
	 * 数据显示格式
	 */
	private BMPDisplayState displayState;

	/**
	 * 是否自动发送数据
	 */
	private boolean autoSendData;



	/**
	 * 午休模式 time:mins
	 *
	 */
	private int napDuration;

	/**
	 * Leaves every field at its default, with displayState null; set displayState before calling
	 * getData, which reads its status.
	 */
	public MeasurementTimeInterval() {
	}
	public MeasurementTimeInterval(byte[] resultBuffer)
	{
		// A null buffer or one shorter than 12 bytes leaves every field at its default; bytes past
		// the twelfth are not read.
		if(resultBuffer != null && resultBuffer.length >= 12)
		{
			ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
			ByteBuffer buffer = ByteBuffer.wrap(resultBuffer).order(byteOrder);

			// Each read advances the buffer position, so the order of these reads fixes the
			// layout; little-endian bytes 0x5A 0x00 give 90 minutes.
			this.napDuration =   buffer.getShort();
			this.napStartHour =  ByteUtils.byteToInt(buffer.get());;
			this.napStartMin =  ByteUtils.byteToInt(buffer.get());;


			// getShort is signed, so a raw 0xFFFF reads as -1 rather than 65535.
			this.nightDuration = buffer.getShort();
			this.nightStartHour = ByteUtils.byteToInt(buffer.get());
			this.nightStartMinute = ByteUtils.byteToInt(buffer.get());

			this.nightIntervalMin = ByteUtils.byteToInt(buffer.get());
			this.dayIntervalMin = ByteUtils.byteToInt(buffer.get());
			this.displayState = BMPDisplayState.getDisplayState(ByteUtils.byteToInt(buffer.get()));
			// Only a byte of exactly 1 counts as enabled; a value of 2 reads as false.
			this.autoSendData = ByteUtils.byteToInt(buffer.get()) == 1;
		}
	}
	@Override
	public int getCmd() {
		return PacketProfile.BMP_PUSH_MEASUREMENT_TIME_INTERVAL.getCommndValue();
	}
	@Override
	public byte[] getData() {
		ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
		// Capacity 20 exceeds the 12 bytes written; copyOf trims the result to the current
		// position, giving a 12-byte payload.
		ByteBuffer buffer = ByteBuffer.allocate(20).order(byteOrder);
		// Casts keep only the low bits, so a duration of 70000 is sent as 4464.
		buffer.putShort((short)napDuration);
		buffer.put((byte)napStartHour);
		buffer.put((byte)napStartMin);

		buffer.putShort((short)nightDuration);
		buffer.put((byte)nightStartHour);
		buffer.put((byte)nightStartMinute);
		buffer.put((byte)nightIntervalMin);
		buffer.put((byte)dayIntervalMin);
		buffer.put((byte)displayState.getStatus());
		// Written as 1 or 0 to match the == 1 test in the decoding constructor.
		buffer.put((byte)(autoSendData?0x01:0x00));
		return Arrays.copyOf(buffer.array(), buffer.position());
	}
	public int getDayIntervalMin() {
		return dayIntervalMin;
	}
	public BMPDisplayState getDisplayState() {
		return displayState;
	}
	public int getNapDuration() {
		return napDuration;
	}
	public int getNapStartHour() {
		return napStartHour;
	}
	public int getNapStartMin() {
		return napStartMin;
	}
	public int getNightDuration() {
		return nightDuration;
	}
	public int getNightIntervalMin() {
		return nightIntervalMin;
	}
	public int getNightStartHour() {
		return nightStartHour;
	}
	public int getNightStartMinute() {
		return nightStartMinute;
	}
	public boolean isAutoSendData() {
		return autoSendData;
	}

	public void setAutoSendData(boolean autoSendData) {
		this.autoSendData = autoSendData;
	}
	public void setDayIntervalMin(int dayIntervalMin) {
		this.dayIntervalMin = dayIntervalMin;
	}
	public void setDisplayState(BMPDisplayState displayState) {
		this.displayState = displayState;
	}
	public void setNapDuration(int napDuration) {
		this.napDuration = napDuration;
	}
	public void setNapStartHour(int napStartHour) {
		this.napStartHour = napStartHour;
	}
	public void setNapStartMin(int napStartMin) {
		this.napStartMin = napStartMin;
	}
	public void setNightDuration(int nightDuration) {
		this.nightDuration = nightDuration;
	}
	public void setNightIntervalMin(int nightIntervalMin) {
		this.nightIntervalMin = nightIntervalMin;
	}
	public void setNightStartHour(int nightStartHour) {
		this.nightStartHour = nightStartHour;
	}
	public void setNightStartMinute(int nightStartMinute) {
		this.nightStartMinute = nightStartMinute;
	}
	@Override
	public String toString() {
		return "MeasurementTimeInterval [napDuration=" + napDuration + ", napStartHour=" + napStartHour + ", napStartMin=" + napStartMin + ", nightDuration=" + nightDuration + ", nightStartHour="
				+ nightStartHour + ", nightStartMinute=" + nightStartMinute + ", nightIntervalMin=" + nightIntervalMin + ", dayIntervalMin=" + dayIntervalMin + ", displayState=" + displayState
				+ ", autoSendData=" + autoSendData + "]";
	}



}
