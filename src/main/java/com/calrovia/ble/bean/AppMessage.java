/*
 * Holds an app notification filter entry and encodes it in getData as a command byte from getCmd,
 * a status byte, a type byte, a one-byte length, and then the package name with a trailing zero
 * char. Title, content and isWriteSuccess never reach the payload; only toString and formatString
 * show them.
 */
package com.calrovia.ble.bean;

import android.text.TextUtils;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.command.PacketBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AppMessage extends DeviceMessage {

	private String packageName;
	private String title;
	private String content;
	private boolean enable;
	private int appId;
	private MessageType type;
	private boolean isWriteSuccess;

	public AppMessage() {
	}

	/**
	 * Sets only the type. packageName stays null, so getData returns null until setPackageName is
	 * called.
	 */
	public AppMessage(MessageType type) {
		this.type = type;
	}

	public String filterString() {
		String status = enable ? "enable" : "disable";

		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append("id=" + appId);
		buffer.append(", packet=" + packageName);
		buffer.append(", type=" + type);
		buffer.append(", status=" + status);
		buffer.append("}");
		return buffer.toString();
	}

	public String formatString() {
		return "AppMessage [packageName=" + packageName + ", title=" + title + ", type=" + type + "]";
	}

	public int getAppId() {
		return appId;
	}

	@Override
	public int getCmd() {
		// This value is also the first byte of the payload built by getData.
		return PacketProfile.PUSH_APPID_MESSAGE.getCommndValue();
	}

	public String getContent() {
		return content;
	}

	@Override
	public byte[] getData() {
		byte[] data = null;
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		// package name is sent null-terminated
		String content = packageName + String.valueOf('\0');
		byte[] packageNameBytes = ByteUtils.stringToBytes(content);
		// With N name bytes the payload is 4 + N bytes. The buffer is filled exactly, so the copy
		// below keeps all of it.
		ByteBuffer buf = ByteBuffer.allocate(1 + 1 + 1 + 1 + packageNameBytes.length).order(ByteOrder.BIG_ENDIAN);
		buf.put((byte) getCmd());

		// For ALL the status byte is 0xff, whatever enable holds; otherwise enable gives 1 or 0.
		if (MessageType.ALL == type) {
			buf.put((byte) 0xff);
		} else {
			buf.put((byte) (enable?1:0));
		}

		// The sent type byte comes from the type that PacketBuilder.getMessageType returns for the
		// stored type, not from the stored type directly.
		MessageType types = PacketBuilder.getMessageType(type);
		buf.put((byte) types.getValue());

		// The length includes the bytes of the trailing zero char, since it is taken after that
		// char is appended.
		buf.put((byte) packageNameBytes.length);
		buf.put(packageNameBytes);

		data = Arrays.copyOf(buf.array(), buf.position());
		return data;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public MessageType getType() {
		return type;
	}

	public boolean isEnable() {
		return this.enable;
	}

	public boolean isWriteSuccess() {
		return isWriteSuccess;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public void setWriteSuccess(boolean isWriteSuccess) {
		this.isWriteSuccess = isWriteSuccess;
	}

	@Override
	public String toString() {
		return "AppMessage [appId=" + appId + ", packageName=" + packageName + ", title=" + title + ", content=" + content
				+ ", type=" + type + ", enable=" + enable + ", responseStatus=" + isWriteSuccess + "]";
	}

}
