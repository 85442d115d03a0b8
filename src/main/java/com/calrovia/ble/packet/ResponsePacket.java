/*
 * Holds one packet to be written to a device: its bytes, the GATT service and characteristic
 * UUIDs, the write mode, the command code and the packet type. A packet is filled either through
 * the full constructor with raw bytes, or through setters where setResponseData turns a character
 * string into bytes. Access to the string, the write characteristic and the string setter is
 * synchronized; the other accessors are not.
 */
package com.calrovia.ble.packet;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.call.DeviceAddressUtils;

import java.util.UUID;

public class ResponsePacket {
	private UUID serviceUuid;
	private UUID writeCharacteristic;
	private String responseData;
	private PacketProfile cmdCode;
	/**
	 * getResponseType and getPacketType both return this field.
	 */
	private PacketType responseType;
	private int writeMode;
	/**
	 * Set only by setResponseData. It stays 0 for packets built from bytes, so toString then
	 * reports length 0.
	 */
	private int responseLength;
	private byte[] responseBytes;
	public PacketType getResponseType() {
		return responseType;
	}
	public PacketType getPacketType() {
		return responseType;
	}
	public void setWriteMode(int writeMode) {
		this.writeMode = writeMode;
	}
	public void setResponseType(PacketType responseType) {
		this.responseType = responseType;
	}
	public void setCmdCode(PacketProfile cmdCode) {
		this.cmdCode = cmdCode;
	}
	/**
	 * Keeps the string and derives the length and the bytes from it. A null string leaves the
	 * earlier length and bytes unchanged. An empty string sets the length to 0 but keeps any
	 * earlier bytes.
	 */
	public synchronized void setResponseData(String responseData) {
		this.responseData = responseData;
		if(responseData!=null){
			responseLength = responseData.length();
		}
		if(responseData != null && responseData.length()>0){
			responseBytes = ByteUtils.toBytes(responseData.toCharArray());
		}
	}
	public ResponsePacket() {
	}

	/**
	 * The bytes are stored as given, with no string form, so responseData stays null and
	 * responseLength stays 0.
	 */
	public ResponsePacket(byte[] data, UUID serviceUuid, UUID writeCharacteristic, int writeMode, PacketProfile cmdCode, PacketType responseType) {
		this.responseBytes = data;
		this.serviceUuid = serviceUuid;
		this.writeCharacteristic = writeCharacteristic;
		this.writeMode = writeMode;
		this.cmdCode = cmdCode;
		this.responseType = responseType;
	}
	public void setServiceUuid(UUID serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
	public UUID getServiceUuid() {
		return serviceUuid;
	}
	public int getWriteMode() {
		return writeMode;
	}
	
	public synchronized void setWriteCharacteristic(UUID writeCharacteristic) {
		this.writeCharacteristic = writeCharacteristic;
	}
	public PacketProfile getCmdCode() {
		return cmdCode;
	}
	
	public synchronized UUID getWriteCharacteristic() {
		return writeCharacteristic;
	}
	
	public synchronized String getResponseData() {
		return responseData;
	}
	
	public byte[] getResponseBytes() {
		return responseBytes;
	}
	@Override
	public String toString() {
		// Shows the string form and its length, not responseBytes.
		return "ResponsePacket [serviceUUID="
				+ DeviceAddressUtils.formatUuid(serviceUuid)+ ", writeCharacter="
				+ DeviceAddressUtils.formatUuid(writeCharacteristic) + ", responseData="
				+ responseData + ", length=" + responseLength +", cmdCode=" + cmdCode + ", responseType="
				+ responseType + ", writeMode=" + writeMode + "]";
	}
	
	
}
