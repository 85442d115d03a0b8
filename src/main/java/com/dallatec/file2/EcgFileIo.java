/*
 * Converts ECG and SpO2 recordings between in-memory records and byte layouts, where each input
 * byte arrives as one Integer in a Vector and only its low 8 bits are used. parseEcgFile reads a
 * little-endian layout whose parts it finds through a six-entry section table. saveEcgFile and
 * parseEcgRecord share one fixed big-endian layout, so a record saved by the first can be read
 * back by the second. saveSpoFile and parseSpoFile pair up the same way on a header plus three
 * bytes per sample. The parsers return null when the input is null or too short, and use inRange
 * before reads at positions taken from the data.
 */
package com.dallatec.file2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EcgFileIo {
	public static EcgFile parseEcgFile(Vector<Integer> file) throws Exception {
		// The 9000-byte minimum covers the fixed section table read below (bytes 22 to 81); later
		// reads at positions taken from that table are checked with inRange instead.
		if (file == null || file.size() < 9000) {
			return null;
		}

		EcgFile ecgFile = new EcgFile();
		// The section table starts at byte 22 and has six 10-byte entries: id, one skipped byte, a
		// little-endian length, two skipped bytes, a little-endian index, two skipped bytes.
		int offset = 22;
		EcgFile.SectionInfo sectionInfo;

		// The list is static and shared by all EcgFile objects, so it is cleared first; after this
		// call it holds exactly the six entries of this input.
		EcgFile.sections.clear();
		for (int n = 0; n < 6; n++) {
			sectionInfo = new EcgFile.SectionInfo();
			sectionInfo.sectionId = file.get(offset++) & 0xff;
			/* skip unused byte */
			offset++;
			// Low byte first: bytes 0x10 then 0x02 give 0x0210 = 528.
			sectionInfo.sectionLength = file.get(offset++) & 0xff;
			sectionInfo.sectionLength += (file.get(offset++) & 0xff) << 8;
			/* skip unused bytes */
			offset += 2;

			sectionInfo.sectionIndex = file.get(offset++) & 0xff;
			sectionInfo.sectionIndex += (file.get(offset++) & 0xff) << 8;
			/* skip unused bytes */
			offset += 2;
			EcgFile.sections.add(sectionInfo);
		}

		// Section positions are the stored index minus one plus 16, so an index of 100 gives
		// offset 115. Section 1 then supplies 13 bytes: three skipped, the year (two bytes, low
		// first), month, date, three skipped, hour, minute, second.
		offset = EcgFile.sections.get(1).sectionIndex - 1 + 16;
		if (!inRange(file, offset, 13)) {
			return null;
		}

		/* skip unused bytes */
		offset += 3;
		int year = file.get(offset++) & 0xff;
		year += (file.get(offset++) & 0xff) << 8;
		int month = file.get(offset++) & 0xff;
		int date = file.get(offset++) & 0xff;

		// Values below 10 get a leading zero, so month 7 becomes "07"; time ends up as year-MM-dd
		// HH:mm:ss.
		String strMonth = (month < 10) ? String.valueOf("0" + month) : String
				.valueOf(month);
		String strDate = (date < 10) ? String.valueOf("0" + date) : String
				.valueOf(date);

		ecgFile.time = year + "-" + strMonth + "-" + strDate;

		/* skip unused bytes */
		offset += 3;
		int hour = file.get(offset++) & 0xff;
		int minute = file.get(offset++) & 0xff;
		String strHour = (hour < 10) ? String.valueOf("0" + hour) : String
				.valueOf(hour);
		String strMinute = (minute < 10) ? String.valueOf("0" + minute) : String
				.valueOf(minute);

		ecgFile.time = ecgFile.time + " " + strHour + ":" + strMinute;

		int second = file.get(offset++) & 0xff;
		String strSecond = (second < 10) ? String.valueOf("0" + second) : String
				.valueOf(second);
		ecgFile.time = ecgFile.time + ":" + strSecond;

		// Section 4 data begins two bytes further in; the 6 checked bytes are four skipped ones
		// and the little-endian byte count of the samples.
		offset = EcgFile.sections.get(4).sectionIndex - 1 + 16 + 2;
		if (!inRange(file, offset, 6)) {
			return null;
		}

		/* skip unused bytes */
		offset += 4;

		int nSample = file.get(offset++) & 0xff;
		nSample += (file.get(offset++) & 0xff) << 8;
		// nSample counts bytes, so nSample / 2 samples are read; an odd count such as 9001 reads
		// 4500 samples from 9000 bytes and ignores the last byte.
		if (!inRange(file, offset, (nSample / 2) * 2)) {
			return null;
		}

		for (int i = 0; i < nSample / 2; i++) {
			int nValue = file.get(offset++) & 0xff;
			nValue += (file.get(offset++) & 0xff) << 8;
			/* 12Bits Valid */
			nValue = nValue & 0x0FFF;
			ecgFile.ecgData.add(nValue);
		}

		offset = EcgFile.sections.get(5).sectionIndex - 1 + 16;
		// The 72 checked bytes are exactly those consumed from here through the smoothing-mode
		// byte, counting every skip below.
		if (!inRange(file, offset, 72)) {
			return null;
		}

		/* skip unused bytes */
		offset += 3;
		ecgFile.averageHeartRate = file.get(offset++) & 0xff;
		ecgFile.averageHeartRate += (file.get(offset++) & 0xff) << 8;

		/* skip unused bytes */
		offset += 3;
		ecgFile.gain = (file.get(offset++) & 0xff);

		/* skip unused bytes */
		offset += 3;
		ecgFile.analysisResult = (file.get(offset++) & 0xff);

		/* skip unused bytes */
		offset += 3;
		ecgFile.measureMode = file.get(offset++) & 0xff;

		/* skip unused bytes */
		offset += 12;
		ecgFile.index = file.get(offset++) & 0xff;
		ecgFile.index += (file.get(offset++) & 0xff) << 8;

		/* skip unused bytes */
		offset += 3;
		// Together with the skips on either side this passes 40 bytes: three, then 17 * 2, then
		// three, landing on the smoothing-mode byte.
		offset += 17 * 2;
		offset += 3;

		ecgFile.smoothingMode = (file.get(offset++) & 0xff);

		return ecgFile;
	}

	public static void saveEcgFile(EcgFile ecg, String addr) throws Exception {

		// A null record, null address or empty address all raise NullPointerException before
		// anything touches the file system.
		if (ecg == null || addr == null || addr.equals("")) {
			throw new NullPointerException();
		}

		int i = 0;
		int offset = 0;
		File dir = new File(addr);
		if (dir.exists()) {
			if (dir.isFile()) {
				throw new Exception("Addr is not a directory");
			}
		} else {
			// mkdir creates only the last path element, so the parent directory must already
			// exist.
			dir.mkdir();
		}

		String fileName = ecg.index + ".ECG";
		// An existing file of the same name is deleted and re-created; if deletion fails, an
		// exception is thrown.
		File file = new File(dir.getPath() + "/" + fileName);
		if (file.exists()) {
			if (file.delete() == false) {
				throw new Exception(file.getPath() + " is exist");
			} else {
				file.createNewFile();
			}
		}

		// The whole buffer is written, so every saved file is 10040 bytes, and bytes never
		// assigned stay zero because a new Java array starts zeroed. With at least 4500 samples
		// the layout fills 10020 of them: 70 header bytes, 438 zero bytes, 9000 sample bytes and
		// 512 trailing zeros.
		byte mData[] = new byte[10040];

		// Header bytes written as constants; parseEcgRecord skips the first 23 and reads the lead
		// count at offset 23.
		mData[offset++] = 0x00;
		mData[offset++] = 0x00;
		mData[offset++] = 0x00;
		mData[offset++] = 0x10;

		mData[offset++] = 0x00;
		mData[offset++] = 0x10;
		mData[offset++] = 0x02;
		mData[offset++] = 0x00;

		mData[offset++] = 0x02;
		mData[offset++] = 0x10;
		mData[offset++] = 0x23;
		mData[offset++] = 0x28;

		mData[offset++] = 0x25;
		mData[offset++] = 0x38;
		mData[offset++] = 0x02;
		mData[offset++] = 0x00;

		mData[offset++] = 0x01;
		mData[offset++] = 0x01;
		mData[offset++] = 0x00;
		mData[offset++] = 0x00;

		mData[offset++] = 0x00;
		mData[offset++] = 0x00;
		mData[offset++] = 0x00;
		mData[offset++] = (byte) ecg.leadCount;

		for (i = 0; i < 30; i++) {
			mData[offset++] = 0x00;
		}

		// ecg.time must have the form the parsers produce, a date and a time joined by one space,
		// with '-' and ':' separators; any other form throws while splitting or converting to a
		// number.
		String time = ecg.time.split(" ")[0];
		// Multi-byte fields here are big-endian, unlike parseEcgFile: a value v is written as v
		// >>> 8, then v & 0xFF.
		mData[offset++] = (byte) (Integer.valueOf(time.split("-")[0]) >>> 8);
		mData[offset++] = (byte) (Integer.valueOf(time.split("-")[0]) & 0xFF);
		mData[offset++] = (byte) (Integer.valueOf(time.split("-")[1]) & 0xFF);
		mData[offset++] = (byte) (Integer.valueOf(time.split("-")[2]) & 0xFF);

		time = ecg.time.split(" ")[1];
		mData[offset++] = (byte) (Integer.valueOf(time.split(":")[0]) & 0xFF);
		mData[offset++] = (byte) (Integer.valueOf(time.split(":")[1]) & 0xFF);
		mData[offset++] = (byte) (Integer.valueOf(time.split(":")[2]) & 0xFF);

		mData[offset++] = (byte) ecg.measureMode;

		mData[offset++] = (byte) (ecg.index >>> 8 & 0xFF);
		mData[offset++] = (byte) (ecg.index & 0xFF);

		mData[offset++] = (byte) ecg.gain;
		mData[offset++] = (byte) ecg.smoothingMode;
		mData[offset++] = (byte) 0x00;

		mData[offset++] = (byte) (ecg.averageHeartRate >>> 8);
		mData[offset++] = (byte) ecg.averageHeartRate;

		mData[offset++] = (byte) ecg.analysisResult;

		// These 438 zero bytes (200 + 42 + 1 + 60 + 60 + 75) match the 200 + 42 + 1 + 195 bytes
		// parseEcgRecord skips, so samples start at offset 508 in both.
		for (i = 0; i < 200; i++) {
			mData[offset++] = 0x00;
		}

		for (i = 0; i < 42; i++) {
			mData[offset++] = 0x00;
		}

		mData[offset++] = 0x00;

		for (i = 0; i < 60; i++) {
			mData[offset++] = 0x00;
		}

		for (i = 0; i < 60; i++) {
			mData[offset++] = 0x00;
		}

		for (i = 0; i < 75; i++) {
			mData[offset++] = 0x00;
		}

		// Writes at most the first 4500 samples as high byte then low byte, e.g. 564 becomes 0x02,
		// 0x34. When ecgData is shorter, get throws IndexOutOfBoundsException, the catch writes
		// zeros and the loop ends.
		for (i = 0; i < 4500;) {
			try {
				mData[offset++] = (byte) (ecg.ecgData.get(i) >>> 8 & 0xFF);
				mData[offset++] = (byte) (ecg.ecgData.get(i) & 0xFF);

				i++;
			} catch (IndexOutOfBoundsException e) {
				int temp = 0;
				temp = 4500 - i;
				for (i = 0; i < temp; i++) {
					mData[offset++] = 0x00;
				}
				break;
			}
		}

		for (int index = 0; index < 512; index++) {
			mData[offset++] = 0x00;
		}
		FileOutputStream fops = new FileOutputStream(file);
		if (fops != null) {
			fops.write(mData);
			fops.close();
		}
	}

	public static EcgFile parseEcgRecord(Vector<Integer> ecg) {

		// Every read below lies before offset 9508, where the samples end, so this size check
		// covers all of them; a file written by saveEcgFile has 10040 bytes.
		if (ecg == null || ecg.size() < 10000) {
			return null;
		}

		EcgFile ecgFile = new EcgFile();
		int offset = 0;
		int nTemp = 0;
		int year = 0;
		int month = 1;
		int date = 1;
		int hour = 0;
		int minute = 0;
		int second = 0;

		// Follows the layout of saveEcgFile: lead count at 23, then 30 skipped bytes, then the
		// big-endian year at 54.
		offset += 23;
		ecgFile.leadCount = ecg.get(offset++) & 0xff;

		/* skip unused bytes */
		offset += 30;

		nTemp = ecg.get(offset++) & 0xff;

		nTemp = nTemp << 8;
		year = nTemp + (ecg.get(offset++) & 0xff);

		month = ecg.get(offset++) & 0xff;
		date = ecg.get(offset++) & 0xff;

		String strMonth = (month < 10) ? "0" + month
				: new String("" + month);
		String strDate = (date < 10) ? "0" + date : new String("" + date);

		ecgFile.time = year + "-" + strMonth + "-" + strDate + " ";

		hour = ecg.get(offset++) & 0xff;
		minute = ecg.get(offset++) & 0xff;
		second = ecg.get(offset++) & 0xff;
		String strHour = (hour < 10) ? "0" + hour
				: new String("" + hour);
		String strMinute = (minute < 10) ? "0" + minute
				: new String("" + minute);
		String strSecond = (second < 10) ? "0" + second
				: new String("" + second);

		ecgFile.time = ecgFile.time + strHour + ":" + strMinute + ":"
				+ strSecond;

		ecgFile.measureMode = ecg.get(offset++) & 0xff;
		nTemp = (ecg.get(offset++) & 0xff) << 8;
		nTemp += ecg.get(offset++) & 0xff;
		ecgFile.index = nTemp;

		ecgFile.gain = ecg.get(offset++) & 0xff;
		ecgFile.smoothingMode = ecg.get(offset++) & 0xff;

		/* skip unused byte */
		ecg.get(offset++);

		nTemp = (ecg.get(offset++) & 0xff) << 8;
		nTemp += ecg.get(offset++) & 0xff;
		ecgFile.averageHeartRate = nTemp;

		ecgFile.analysisResult = ecg.get(offset++) & 0xff;

		// These loops advance offset without reading, 438 bytes in all, to reach the samples at
		// offset 508.
		for (int i = 0; i < 200; i++) {
			offset++;
		}

		for (int i = 0; i < 42; i++) {
			offset++;
		}

		/* skip unused byte */
		offset++;

		for (int i = 0; i < 65 * 3; i++) {
			offset++;
		}
		for (int i = 0; i < 4500; i++) {
			// Only the low four bits of the high byte are kept, so values stay within 0 to 4095:
			// bytes 0x02, 0x34 give 564, and 0xF2, 0x34 give the same.
			nTemp = (ecg.get(offset++) & 0x0f) << 8;
			nTemp += ecg.get(offset++) & 0xff;
			ecgFile.ecgData.add(nTemp);
		}
		return ecgFile;
	}

	/**
	 * Writes one SpO2 record as index.SPO: a 15-byte header (three constant bytes, big-endian
	 * index, mode, big-endian year, month, date, hour, minute, second, big-endian byte count),
	 * then three bytes per sample, the SpO2 value and a big-endian PR value. Returns without
	 * writing when address names a file or the target file already exists, and wraps open and
	 * write failures in RuntimeException.
	 */
	public static void saveSpoFile(SpoRecord record, String address) {
		if (record == null || address == null || address.equals("")) {
			throw new NullPointerException();
		}
		int i = 0;
		int length = 0;
		int index = 0;
		File dir = new File(address);
		if (dir.isFile()) {
			new Exception("Addr is not a directory");
			return;
		}

		if (dir.exists() == false) {
			dir.mkdir();
		}
		String fileName = record.index + ".SPO";
		File file = new File(dir.getPath() + "/" + fileName);
		if (file.exists() == true) {
			new Exception("File " + file.getPath() + " is exist");
			return;
		}
		// The sample count comes from the "spo" list, so the "PR" list must hold at least as many
		// entries; 100 samples give an array of 100 * 3 + 15 = 315 bytes.
		length = record.data.get("spo").size();
		int dataSize = 2 + 3 + 2 + 8;
		byte fileby[] = new byte[length * 3 + dataSize];

		fileby[index++] = 0x00;
		fileby[index++] = 0x01;
		fileby[index++] = 0x00;
		fileby[index++] = (byte) (record.index >>> 8);
		fileby[index++] = (byte) (record.index & 0xFF);
		fileby[index++] = (byte) record.mode;

		String time = record.time.split(" ")[0];
		fileby[index++] = (byte) (Integer.valueOf(time.split("-")[0]) >>> 8);
		fileby[index++] = (byte) (Integer.valueOf(time.split("-")[0]) & 0xFF);
		fileby[index++] = (byte) (Integer.valueOf(time.split("-")[1]) & 0xFF);
		fileby[index++] = (byte) (Integer.valueOf(time.split("-")[2]) & 0xFF);

		time = record.time.split(" ")[1];
		fileby[index++] = (byte) (Integer.valueOf(time.split(":")[0]) & 0xFF);
		fileby[index++] = (byte) (Integer.valueOf(time.split(":")[1]) & 0xFF);
		fileby[index++] = (byte) (Integer.valueOf(time.split(":")[2]) & 0xFF);

		// The stored count is in bytes, length * 3, which parseSpoFile divides by three to get the
		// sample count.
		fileby[index++] = (byte) ((length * 3) >>> 8);
		fileby[index++] = (byte) ((length * 3) & 0xFF);
		for (i = 0; i < length; i++) {
			fileby[index++] = (byte) (record.data.get("spo").get(i) & 0xFF);
			fileby[index++] = (byte) (record.data.get("PR").get(i) >>> 8);
			fileby[index++] = (byte) (record.data.get("PR").get(i) & 0xFF);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		if (fos != null) {
			try {
				fos.write(fileby);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the layout written by saveSpoFile starting at offset 5 with the mode byte; the three
	 * leading bytes and the index at offsets 3 and 4 are skipped, so the record's index is not set
	 * from the file. The 10 checked bytes cover mode, year, month, date, hour, minute, second and
	 * the byte count.
	 */
	public static SpoRecord parseSpoFile(Vector<Integer> file) {
		int offset = 5;
		int nTime = 0;
		int year = 0;
		int month = 0;
		int date = 0;

		SpoRecord spoRecord = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (file == null || file.isEmpty() || !inRange(file, offset, 10)) {
			return null;
		}
		spoRecord = new SpoRecord();
		spoRecord.mode = file.get(offset++);

		year = file.get(offset++) & 0xff;
		year = (year << 8) + (file.get(offset++) & 0xff);

		month = file.get(offset++) & 0xff;
		date = file.get(offset++) & 0xff;

		String strMonth = (month >= 10) ? String.valueOf(month) : String
				.valueOf("0" + month);
		String strDate = (date >= 10) ? String.valueOf(date) : String
				.valueOf("0" + date);

		spoRecord.time = year + "-" + strMonth + "-" + strDate + " ";

		hour = file.get(offset++) & 0xff;
		minute = file.get(offset++) & 0xff;
		second = file.get(offset++) & 0xff;
		String strHour = (hour >= 10) ? String.valueOf(hour) : String
				.valueOf("0" + hour);
		String strMinute = (minute >= 10) ? String.valueOf(minute) : String
				.valueOf("0" + minute);
		String strSecond = (second >= 10) ? String.valueOf(second) : String
				.valueOf("0" + second);

		spoRecord.time = spoRecord.time + strHour + ":" + strMinute + ":" + strSecond;

		nTime = file.get(offset++) & 0xff;
		nTime = (nTime << 8) + (file.get(offset++) & 0xff);
		// nTime is a byte count, so nTime / 3 samples are read: 300 gives 100 samples, and any
		// remainder bytes are ignored.
		if (!inRange(file, offset, (nTime / 3) * 3)) {
			return null;
		}

		List<Integer> spoList = new ArrayList<Integer>();
		List<Integer> prList = new ArrayList<Integer>();

		for (int i = 0; i < (nTime / 3); i++) {
			spoList.add(file.get(offset++) & 0xff);
			// Each PR value is built in two steps, the high byte shifted left by eight first, then
			// the low byte added in place: 0x00, 0x48 give 72.
			prList.add((file.get(offset++) & 0xff) << 8);
			prList.set(i, prList.get(i) + (file.get(offset++) & 0xff));
		}

		spoRecord.data.put("spo", spoList);
		spoRecord.data.put("PR", prList);
		return spoRecord;
	}

	/**
	 * True when count bytes starting at offset fit inside data; comparing with data.size() - count
	 * instead of offset + count keeps the test from overflowing. With size 100 and offset 90,
	 * count 10 passes and count 11 fails.
	 */
	private static boolean inRange(Vector<Integer> data, int offset, int count) {
		return offset >= 0 && count >= 0 && offset <= data.size() - count;
	}
}
