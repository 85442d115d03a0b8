/*
 * Gives access to a firmware image stored on the phone, split into fixed 246-byte packets for
 * upload. The file path comes from the stored latest firmware version. readPacket seeks to a
 * packet by index and posts a SendGjBean progress event on RxBus before each read. getPacketCount
 * and getFileChecksum describe the whole file.
 */
package com.quanelin.android.health.pillow.protocol;

import android.content.Context;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.pillow.bean.SendGjBean;
import com.quanelin.android.health.pillow.event.RxBus;
import com.quanelin.android.health.pillow.util.ByteUtils;
import com.quanelin.android.health.pillow.util.ChecksumUtil;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FirmwareFile {
	public static final int PACKET_SIZE = 246;
	private File firmwareFile;
	private String filePath;
	private int lastPacketSize = PACKET_SIZE;
	private long fileLength = 0;

	public FirmwareFile(Context context) {
		// The file name is the stored version string plus .bin, or 1.0.1 when nothing is stored;
		// if the file does not exist, File.length() gives 0.
		filePath = FileUtils.getStorageDir() + "/download/V/" + KYunHealthApplication.getInstance().getStringData
				(AppConstants.PILLOW_FIRMWARE_LATEST, "1.0.1") + ".bin";
		firmwareFile = new File(filePath);
		fileLength = firmwareFile.length();
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 读取单片机升级文件的某一包数据
	 *
	 * @param index 包索引。从0开始。
	 * @return 包数据
	 */
	public byte[] readPacket(int index) {
		byte[] result = null;
		try {
			FileInputStream in = new FileInputStream(this.firmwareFile);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream(PACKET_SIZE);
			byte[] buffer = new byte[PACKET_SIZE];
			long lSkip = index * PACKET_SIZE;
			in.skip(lSkip);
			// The progress position is the end offset of this packet, so for the last packet it
			// can run past fileLength.
			SendGjBean sendGjBean = new SendGjBean(fileLength, lSkip + PACKET_SIZE);
			RxBus.getInstance().post(sendGjBean);

			// A single read returns at most 246 bytes, and fewer for the last packet; at end of
			// file it returns -1 and the method returns null.
			int len = in.read(buffer, 0, buffer.length);
			if (len != -1) {
				byteOut.write(buffer, 0, len);
				in.close();
				byteOut.close();
				result = byteOut.toByteArray();
			}
			if (result != null) {
				this.lastPacketSize = result.length;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public long getFileLength() {
		return firmwareFile.length();
	}

	/**
	 * 固件升级总包数
	 */
	public int getPacketCount() {
		// Rounds up: a 1000-byte file gives 4 full packets (984 bytes) plus one of 16 bytes, so 5
		// in all.
		return this.getFileLength() % PACKET_SIZE == 0 ? (int) (this.getFileLength() / PACKET_SIZE) :
				(int) (this.getFileLength() / PACKET_SIZE + 1);
	}

	/**
	 * 固件的校验和
	 */
	public int getFileChecksum() {
		return ChecksumUtil.getChecksum(ByteUtils.readFileBytes(filePath));
	}
}
