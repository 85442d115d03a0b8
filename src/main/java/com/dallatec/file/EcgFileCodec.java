/*
 * Converts ECG and SpO2 records between vectors of byte-valued integers and EcgFile or VitalSign
 * objects, and writes those objects as .ECG and .SPO files into a directory. parseEcgRecord walks
 * a six-entry section table, then jumps to the date, waveform and summary sections through their
 * stored offsets, reading two-byte values low byte first. parseEcgRecordCompact instead reads the
 * fixed positions that writeEcgFile produces, with two-byte values high byte first. parseSpoRecord
 * and writeSpoFile share one 15-byte header followed by three-byte samples. inRange guards each
 * variable-length read in the parsers.
 */
package com.dallatec.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 心电文件编解码器
 */
public class EcgFileCodec {

	/**
	 * 从心电记录数据生成心电记录对象
	 * 
	 * @param ecg
	 *            心电记录数据
	 * @return EcgFile对象
	 * @throws Exception
	 *             Ecg数据出错
	 */
	public static EcgFile parseEcgRecord(Vector<Integer> ecg) throws Exception {
		// Rejecting anything under 9000 elements also covers the fixed section table, read at
		// indices 22 to 81, before any offset is checked.
		if (ecg == null || ecg.size() < 9000)
			return null;

		EcgFile ecgFile = new EcgFile(); // 临时Ecg记录对象
		int value;
		// Six table entries of ten elements each start at index 22; each two-byte field is low
		// byte first, so 0x2C then 0x01 give length 300. Entries are kept in table order, and
		// later steps pick them by list position, not by their id field.
		int j = 22;
		for (int i = 0; i < 6; i++) {
			EcgFile.SectionInfo csi = new EcgFile.SectionInfo();
			csi.id = ecg.get(j++) & 0xff; // 段落索引
			ecg.get(j++).intValue(); // 该字段没有解析
			value = ecg.get(j++) & 0xff;
			value += ((ecg.get(j++) & 0xff) << 8);
			csi.length = value; // 段落数据量
			// 跳过两个下载索引
			ecg.get(j++).intValue();
			ecg.get(j++).intValue();
			value = ecg.get(j++) & 0xff;
			value += ((ecg.get(j++) & 0xff) << 8);
			// 段落实际字节位置
			csi.offset = value;
			// 跳过两个标注索引
			ecg.get(j++).intValue();
			ecg.get(j++).intValue();
			ecgFile.sections.add(csi);
		}// 解析段落索引

		// 解析患者信息
		j = 16 + ecgFile.sections.get(1).offset - 1;
		if (!inRange(ecg, j, 13))
			return null;
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue(); // 未解析
		}
		value = ecg.get(j++) & 0xff;
		value += ((ecg.get(j++) & 0xff) << 8);

		// 获取当前记录的年月日信息
		int month = ecg.get(j++) & 0xff;
		int day = ecg.get(j++) & 0xff;
		// Single-digit parts get a leading zero so dateTime takes the "year-MM-DD HH:MM:SS" shape
		// that writeEcgFile splits apart.
		String m_dateMonth = month < 10 ? "0" + month : String.valueOf(month);
		String m_dateDay = day < 10 ? "0" + day : String.valueOf(day);

		// 将年月日时间信息组合成字符串
		ecgFile.dateTime = value + "-" + m_dateMonth + "-" + m_dateDay;
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue(); // 未解析
		}
		value = ecg.get(j++) & 0xff;
		String m_dateTime = value < 10 ? "0" + value : String.valueOf(value);
		value = ecg.get(j++) & 0xff;
		m_dateTime += ":" + (value < 10 ? "0" + value : String.valueOf(value));
		ecgFile.dateTime += " " + m_dateTime;

		value = ecg.get(j++) & 0xff;
		if (value < 10) {
			m_dateTime = "0" + (value);
		} else {
			m_dateTime = value + "";
		}
		ecgFile.dateTime += ":" + m_dateTime;

		j = ecgFile.sections.get(4).offset - 1 + 16;
		if (!inRange(ecg, j, 8))
			return null;
		// The two elements skipped and the two-byte value read next are not kept; value is
		// replaced by the waveform byte count below.
		j += 2;
		value = ecg.get(j++) & 0xff;
		value += ((ecg.get(j++) & 0xff) << 8);
		// 跳过第二导联信息
		ecg.get(j++).intValue();
		ecg.get(j++).intValue();
		// 波形数据字节数
		value = ecg.get(j++) & 0xff;
		value += ((ecg.get(j++) & 0xff) << 8);
		// An odd byte count drops its last byte: 9001 bytes are treated as 4500 samples.
		if (!inRange(ecg, j, value / 2 * 2))
			return null;
		for (int i = 0; i < value / 2; i++) {
			int r = ecg.get(j++) & 0xff;
			r += ((ecg.get(j++) & 0xff) << 8);
			// Each sample is two elements, low first, keeping only the low 12 bits: 0x34 then 0x12
			// give 0x1234, stored as 0x234.
			ecgFile.waveform.add(r & 0xfff);
		}

		j = ecgFile.sections.get(5).offset - 1 + 16;
		// The 72 checked elements cover every read and skip below up to summaryFlag, so no get in
		// this section can run past the end.
		if (!inRange(ecg, j, 72))
			return null;
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue();
		}
		value = ecg.get(j++) & 0xff;
		value += ((ecg.get(j++) & 0xff) << 8);
		// 平均心率
		ecgFile.averageHeartRate = value;
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue();
		}
		// 心跳总次数
		ecgFile.beatCount = ecg.get(j++) & 0xff;
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue();
		}
		// 房收缩个数
		ecgFile.atrialPrematureCount = ecg.get(j++) & 0xff;
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue();
		}
		// 室性早博个数
		ecgFile.ventricularPrematureCount = ecg.get(j++) & 0xff;
		for (int i = 0; i < 12; i++) {
			ecg.get(j++).intValue();
		}
		value = ecg.get(j++) & 0xff;
		value += ((ecg.get(j++) & 0xff) << 8);
		ecgFile.recordNumber = value;

		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue();
		}
		for (int i = 0; i < 17; i++) {
			ecg.get(j++).intValue();
			ecg.get(j++).intValue();
		}
		for (int i = 0; i < 3; i++) {
			ecg.get(j++).intValue();
		}
		ecgFile.summaryFlag = ecg.get(j++) & 0xff;
		return ecgFile;
	}

	/**
	 * 生成ECG文件
	 * 
	 * @param ecgFile
	 *            生成文件源数据
	 * @param addr
	 *            文件存放路径
	 * @throws Exception
	 *             可能出现的异常
	 */
	public static void writeEcgFile(EcgFile ecgFile, String addr)
			throws Exception {
		// A null record and a null or empty path all fail the same way.
		if (ecgFile == null || addr == null || addr.equals("")) {
			throw new NullPointerException();
		} else {
			File dir = new File(addr);
			if (!dir.exists()) {
				// mkdir creates only the last path element and its result is not checked; if it
				// fails, opening the output stream below throws instead.
				dir.mkdir();
			} else if (dir.isFile()) {
				throw new Exception("Addr is not a directory");
			}
			// Files are named by record number, so record 37 is written to 37.ECG inside the
			// directory.
			String fileName = ecgFile.recordNumber + ".ECG";

			File file = new File(dir.getPath() + "/" + fileName);
			// An existing file is replaced: it is deleted first, and an exception is thrown only
			// if the deletion fails.
			if (file.exists()) {
				if (!file.delete()) {
					throw new Exception(file.getPath() + " is exist");
				} else {
					file.createNewFile();
				}
			}
			// Anything not written stays zero; the layout fills at most 10020 bytes (508 header,
			// 9000 waveform, 512 reserved), so the last 20 bytes are always zero.
			byte[] writeBuf = new byte[10040];
			int j = 0, b1 = 0x00;
			// 文件头
			writeBuf[j++] = 0x00;
			writeBuf[j++] = 0x00;
			b1 = 16;
			writeBuf[j++] = (byte) ((b1 >>> 8) & 0xff);
			writeBuf[j++] = (byte) b1;
			b1 = 16;
			writeBuf[j++] = (byte) ((b1 >>> 8) & 0xff);
			writeBuf[j++] = (byte) b1;
			b1 = 2;
			writeBuf[j++] = (byte) b1;
			writeBuf[j++] = 0x00;
			b1 = 2;
			writeBuf[j++] = (byte) b1;
			b1 = 16;
			writeBuf[j++] = (byte) b1;
			b1 = 35;
			writeBuf[j++] = (byte) b1;

			b1 = 40;
			writeBuf[j++] = (byte) b1;

			b1 = 37;
			writeBuf[j++] = (byte) b1;

			b1 = 56;
			writeBuf[j++] = (byte) b1;

			b1 = 2;
			writeBuf[j++] = (byte) b1;
			writeBuf[j++] = 0x00;
			b1 = 1;
			writeBuf[j++] = (byte) b1;
			writeBuf[j++] = (byte) b1;
			b1 = 0;
			for (int i = 0; i < 5; i++) {
				writeBuf[j++] = (byte) b1;
			}
			// Version lands at index 23, where parseEcgRecordCompact reads it.
			writeBuf[j++] = (byte) (ecgFile.version); // 版本号
			for (int i = 0; i < 30; i++) {
				writeBuf[j++] = (byte) (b1 & 0xff); // 保留字段
			}

			// dateTime must look like "year-month-day hour:minute:second", or split or
			// Integer.valueOf throws; the year is stored high byte first at indices 54 and 55.
			String date = ecgFile.dateTime.split(" ")[0];
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[0]) >>> 8) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[0])) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[1])) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[2])) & 0xff);

			date = ecgFile.dateTime.split(" ")[1];
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split(":")[0])) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split(":")[1])) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split(":")[2])) & 0xff);

			// From index 61 on, fields follow the fixed positions parseEcgRecordCompact reads:
			// counts and flags as one byte, record number and average heart rate as two bytes,
			// high first.
			writeBuf[j++] = (byte) (ecgFile.ventricularPrematureCount & 0xff);
			writeBuf[j++] = (byte) ((ecgFile.recordNumber >>> 8) & 0xff);
			writeBuf[j++] = (byte) ((ecgFile.recordNumber) & 0xff);

			writeBuf[j++] = (byte) (ecgFile.beatCount & 0xff);
			writeBuf[j++] = (byte) (ecgFile.summaryFlag & 0xff);
			writeBuf[j++] = (byte) 0;

			writeBuf[j++] = (byte) ((ecgFile.averageHeartRate >>> 8) & 0xff);
			writeBuf[j++] = (byte) (ecgFile.averageHeartRate & 0xff);
			writeBuf[j++] = (byte) (ecgFile.atrialPrematureCount & 0xff);
			for (int i = 0; i < 200; i++) {
				writeBuf[j++] = (byte) (b1); // 保留字段
			}

			for (int i = 0; i < 42; i++) {
				writeBuf[j++] = (byte) (b1); // 校准设置
			}
			writeBuf[j++] = (byte) (b1); // 导联数量
			for (int i = 0; i < 60; i++) {
				writeBuf[j++] = (byte) (b1); // 下载索引
			}

			for (int i = 0; i < 60; i++) {
				writeBuf[j++] = (byte) (b1);// 标注索引
			}

			for (int i = 0; i < 75; i++) {
				writeBuf[j++] = (byte) (b1); // 工作索引
			}

			// 波形数据，不足4500点时补0
			b1 = 0x00;
			// Samples are written high byte first; a waveform of fewer than 4500 samples reaches
			// the catch, and the rest of the waveform area stays zero.
			for (int i = 0; i < 4500; i++) {
				try {
					writeBuf[j++] = (byte) (((ecgFile.waveform.get(i) >>> 8) & 0xff));
					writeBuf[j++] = (byte) ((ecgFile.waveform.get(i)) & 0xff);
				} catch (IndexOutOfBoundsException e) {
					for (int k = 0; k < 4500 - i; k++) {
						writeBuf[j++] = (byte) (b1 & 0xff);
					}
					break;
				}
			}

			for (int i = 0; i < 512; i++) {
				writeBuf[j++] = (byte) (b1); // 保留字段
			}
			FileOutputStream fs = new FileOutputStream(file);
			if (fs != null) {
				fs.write(writeBuf);
				fs.close();
			}
		}
	}

	/**
	 * Reads the fixed layout of writeEcgFile; requiring 10000 elements covers the highest index
	 * read, 9507, so no range checks follow.
	 */
	public static EcgFile parseEcgRecordCompact(Vector<Integer> ecg) {
		if (ecg == null || ecg.size() < 10000)
			return null;

		EcgFile ecgFile = new EcgFile(); // 临时Ecg记录对象

		ecgFile.version = ecg.get(23) & 0xff; // 版本号

		// 获取当前记录的年月日信息
		int value = ((ecg.get(54) & 0xff) << 8) + (ecg.get(55) & 0xff);// 年
		int month = ecg.get(56) & 0xff;
		int day = ecg.get(57) & 0xff;
		String m_dateMonth = month < 10 ? "0" + month : String.valueOf(month); // 月份
		String m_dateDay = day < 10 ? "0" + day : String.valueOf(day); // 日

		// 将年月日时间信息组合成字符串
		ecgFile.dateTime = value + "-" + m_dateMonth + "-" + m_dateDay + " ";

		int hour = ecg.get(58) & 0xff;
		int minute = ecg.get(59) & 0xff;
		int second = ecg.get(60) & 0xff;
		String m_dateTime = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":";
		m_dateTime += (minute < 10 ? "0" + minute : String.valueOf(minute)) + ":";
		m_dateTime += second < 10 ? "0" + second : String.valueOf(second);

		ecgFile.dateTime += m_dateTime;

		ecgFile.ventricularPrematureCount = ecg.get(61) & 0xff; // 室性早博个数
		ecgFile.recordNumber = ((ecg.get(62) & 0xff) << 8) + (ecg.get(63) & 0xff);
		ecgFile.beatCount = ecg.get(64) & 0xff; // 心跳总次数
		ecgFile.summaryFlag = ecg.get(65) & 0xff;
		ecg.get(66); // 跳过预留设置字节
		ecgFile.averageHeartRate = ((ecg.get(67) & 0xff) << 8) + (ecg.get(68) & 0xff); // 平均心率
		ecgFile.atrialPrematureCount = ecg.get(69) & 0xff; // 房性早博个数
		// 跳过标注索引数据
		int j = 70;
		for (int i = 0; i < 200; i++) {
			j++;
		}

		for (int i = 0; i < 42; i++) {
			j++;
		}

		// 跳过工作索引长度
		j += 1;
		for (int i = 0; i < 195; i++) {
			j++;
		}
		for (int i = 0; i < 4500; i++) {// 此次已经转换为int型存储

			// Only the low four bits of the high byte are kept, giving 12-bit samples: 0x1F then
			// 0xFF give 0xFFF.
			int b1 = ecg.get(j++) & 0xf;
			b1 <<= 8;
			b1 += ecg.get(j++) & 0xff;
			ecgFile.waveform.add(b1);

		}
		return ecgFile;
	}

	/**
	 * 生成血氧记录文件
	 * 
	 * @param vs
	 *            血氧信息数据
	 */
	public static void writeSpoFile(VitalSign vs, String path) {
		if (vs == null || path == null || path.equals("")) {
			throw new NullPointerException();
		} else {
			File dir = new File(path);
			// When path names a file, or the target file already exists, the method returns
			// without writing anything.
			if (!dir.exists()) {
				dir.mkdir();
			} else if (dir.isFile()) {
				new Exception("Addr is not a directory");
				return;
			}

			String fileName = vs.id + ".SPO";

			File file = new File(dir.getPath() + "/" + fileName);
			if (file.exists()) {
				new Exception("File " + file.getPath() + " is exist");
				return;
			}

			// The sample count comes from the "spo" list, so "PR" must hold at least as many
			// entries or the loop throws; 100 samples give a 315-byte buffer and length bytes
			// 0x01, 0x2C for 300.
			int ds = vs.records.get("spo").size();
			byte[] writeBuf = new byte[15 + ds * 3];
			int j = 0;
			writeBuf[j++] = 0;
			writeBuf[j++] = 1;
			writeBuf[j++] = 0;
			writeBuf[j++] = (byte) (vs.id >>> 8);
			writeBuf[j++] = (byte) (vs.id & 0xff);
			writeBuf[j++] = (byte) (vs.version); // 版本号

			String date = vs.dateTime.split(" ")[0];
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[0]) >>> 8) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[0])) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[1])) & 0xff);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split("-")[2])) & 0xff);

			date = vs.dateTime.split(" ")[1];
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split(":")[0])) & 255);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split(":")[1])) & 255);
			writeBuf[j++] = (byte) ((Integer.valueOf(date.split(":")[2])) & 255);

			writeBuf[j++] = (byte) ((ds * 3) >>> 8);
			writeBuf[j++] = (byte) ((ds * 3) & 255);

			for (int i = 0; i < ds; i++) {
				writeBuf[j++] = (byte) (vs.records.get("spo").get(i) & 255);
				writeBuf[j++] = (byte) (vs.records.get("PR").get(i) >>> 8);
				writeBuf[j++] = (byte) (vs.records.get("PR").get(i) & 255);
			}

			FileOutputStream fs = null;
			try {
				fs = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				// I/O failures are rethrown unchecked because the method declares no exceptions;
				// close still runs after a failed write.
				throw new RuntimeException(e);
			}

			if (fs != null) {
				try {
					fs.write(writeBuf);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return;
	}

	/**
	 * Reads the layout writeSpoFile writes; the first 15 elements must exist, and indices 0 to 4,
	 * the id among them, are skipped, so this method never sets the id.
	 */
	public static VitalSign parseSpoRecord(Vector<Integer> spo) {
		if (spo == null || spo.isEmpty()) {
			return null;
		}
		if (!inRange(spo, 0, 15)) {
			return null;
		}

		VitalSign vs = new VitalSign();
		// 前5个字节未解析
		int j = 5;
		vs.version = spo.get(j++);
		int value = ((spo.get(j++) & 0xff) << 8) + (spo.get(j++) & 0xff);
		String m_dateYear = value + "-";
		int month = spo.get(j++) & 0xff;
		int day = spo.get(j++) & 0xff;
		String m_dateMonth = month >= 10 ? String.valueOf(month) : "0" + month;
		String m_dateDay = day >= 10 ? String.valueOf(day) : "0" + day;

		// 将年月日时间信息组合成字符串
		vs.dateTime = m_dateYear + m_dateMonth + "-" + m_dateDay + " ";

		int hour = spo.get(j++) & 0xff;
		int minute = spo.get(j++) & 0xff;
		int second = spo.get(j++) & 0xff;
		String m_dateTime = (hour >= 10 ? String.valueOf(hour) : "0" + hour) + ":";
		m_dateTime += (minute >= 10 ? String.valueOf(minute) : "0" + minute) + ":";
		m_dateTime += second >= 10 ? String.valueOf(second) : "0" + second;

		vs.dateTime += m_dateTime;

		// 长度分两次读取
		value = ((spo.get(j++) & 0xff) << 8) + (spo.get(j++) & 0xff);
		// A length not divisible by 3 drops its trailing bytes: 301 gives 100 samples, and only
		// 300 elements must follow.
		if (!inRange(spo, j, value / 3 * 3)) {
			return null;
		}
		List<Integer> spoRecord = new ArrayList<Integer>();
		List<Integer> prRecode = new ArrayList<Integer>();
		for (int i = 0; i < value / 3; i++) {
			spoRecord.add(spo.get(j++) & 255);
			// Pulse rate is two elements, high first: 0x00 then 0x48 give 72.
			prRecode.add(((spo.get(j++) & 255) << 8) + (spo.get(j++) & 255));
		}

		// Keys "spo" and "PR" match the ones writeSpoFile reads.
		vs.records.put("spo", spoRecord);
		vs.records.put("PR", prRecode);

		return vs;
	}

	/**
	 * Comparing from against size minus count avoids overflow in from + count; with 100 elements,
	 * from 90 passes with count 10 and fails with count 11, and negative arguments always fail.
	 */
	private static boolean inRange(Vector<Integer> v, int from, int count) {
		return from >= 0 && count >= 0 && from <= v.size() - count;
	}
}
