/*
 * Writes ECG sample arrays taken from PC700ECG12Thread to a binary ".ECG" file and replays such a
 * file. startWriting runs a thread that calls prepareFile, then saveIni for the sections added
 * through putSection, then flushBuffer once a second until the static writeStopped flag turns
 * true. Each int is stored as four little-endian bytes. startReplay runs a thread that turns the
 * file back into ints in the static bounded queue from getQueue, and starts a PC700ECG12RePlay.
 * The flags, the queue and totalBytes are static and shared by every instance.
 */
package com.dallatec.file2;

import android.content.Context;

import com.creative.pod.filemanage.PC700FileOperation;
import com.creative.pod.pc700.ECG12Config;
import com.creative.pod.pc700.PC700ECG12RePlay;
import com.creative.pod.pc700.PC700ECG12Thread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class Ecg12Recorder {

	public static volatile boolean writeStopped = true;

	public static volatile boolean replayStopped = false;
	/**
	 * Capacity 7000. A new constructor call builds a fresh queue, so one obtained earlier from
	 * getQueue no longer receives samples.
	 */
	private static LinkedBlockingQueue<Integer> dataQueue = null;
	private String filePath;
	private byte buffer[] = new byte[50 * 1024];
	public static int totalBytes = 0;
	private int bufferPos = 0;
	private Thread writerThread = null;
	private WriteTask12 writerTask = null;

	private Thread replayThread = null;
	private ReplayTask12 replayTask = null;
	private PC700ECG12RePlay replayer = null;
	Map<String, Map<String, String>> data = null;

	/**
	 * startReplay casts the listener to PC700FileOperation.IFileOperateCallBack, so a listener
	 * passed in for replay has to implement that interface as well, or a ClassCastException
	 * follows.
	 */
	public static interface RecordCallback12 {
		public void onPacket(int byteIdx);

		public void onProgress(int idx, int totalBytes);

		public void onConfig(ECG12Config config);

		public void onWriteError(String errorStr);

		public void onData(ECG12Config.ECG12Data[] data, int num);
		public void onReadError(String errorStr);
	}

	private RecordCallback12 listener;

	public Ecg12Recorder(RecordCallback12 listener) {
		this.listener = listener;
		if (dataQueue != null) {
			dataQueue.clear();
			dataQueue = null;
		}
		dataQueue = new LinkedBlockingQueue<Integer>(7000);
		if (data != null) {
			data.clear();
			data = null;
		}
		data = new LinkedHashMap<String, Map<String, String>>();
	}

	/**
	 * Stopping an earlier writer sets the flag and joins the old thread, which may still run one
	 * more flush before it ends.
	 */
	public void startWriting(String fileName, String addr) {
		if (writerThread != null) {
			Ecg12Recorder.writeStopped = true;
			try {
				writerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerTask = null;
			writerThread = null;
		}
		// Clearing writeStopped in the WriteTask12 constructor happens after the join and before
		// start, so the new thread enters its loop.
		writerTask = new WriteTask12(fileName, addr);
		writerThread = new Thread(writerTask);
		writerThread.start();
	}

	class WriteTask12 implements Runnable {
		String fileName, addr;

		public WriteTask12(String fileName, String addr) {
			this.fileName = fileName;
			this.addr = addr;
			writeStopped = false;
		}

		@Override
		public void run() {
			// If the file cannot be prepared, the task returns without recording. An ini failure
			// is reported and the loop still runs.
			try {
				prepareFile(fileName, addr);
			} catch (Exception e) {
				e.printStackTrace();
				listener.onWriteError(e.getMessage());
				return;
			}
			try {
				saveIni(fileName, addr);
			} catch (Exception e) {
				e.printStackTrace();
				listener.onWriteError(e.getMessage());
			}
			// The flag is tested after each sleep and flush, so stopping during a sleep still
			// produces one final flush.
			while (!writeStopped) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				flushBuffer();
			}
		}
	}

	private void saveIni(String fileName, String addr) throws IOException {
		if (fileName == null || addr == null || "".equals(addr)) {
			new NullPointerException();
			return;
		}
		if (data == null || data.size() < 1) {
			return;
		}
		String fName = addr + "/" + fileName + ".ini";
		new IniWriter(fName, data);
	}

	/**
	 * Keys already present are replaced. IniWriter turns an entry whose value is ";" into a
	 * comment line.
	 */
	public void putPair(LinkedHashMap<String, String> section, String unit,
			String label, String amp, String avail) {
		section.put(label, unit);
		section.put(amp, avail);
	}

	/**
	 * Add sections before startWriting, because saveIni reads data only once, when the writer
	 * thread starts.
	 */
	public void putSection(String secName, LinkedHashMap<String, String> section) {
		data.put(secName, section);
	}

	/**
	 * Gives null for missing arguments or when no section of that name exists. A missing file
	 * leaves IniReader empty, so it also gives null.
	 */
	public Map<String, String> loadSection(String fileName, String addr,
			String sectName) {
		if (fileName == null || addr == null || "".equals(addr)) {
			new NullPointerException();
			return null;
		}
		String fName = addr + "/" + fileName + ".ini";
		IniReader reader = null;
		try {
			reader = new IniReader(fName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (reader == null) {
			return null;
		}
		Set<String> sects = reader.getSectionNames();
		Map<String, String> section = null;
		for (String s : sects) {
			if (s.equals(sectName)) {
				section = reader.getSection(s);
			}
		}
		return section;
	}

	/**
	 * mkdir makes only the final directory, so the parent of addr must exist. An existing file of
	 * that name is deleted and recreated, so appends begin from an empty file.
	 */
	private void prepareFile(String fileName, String addr) throws Exception {
		if (fileName == null || addr == null || "".equals(addr)) {
			throw new NullPointerException();
		}
		File path = new File(addr);
		if (path.exists()) {
			if (path.isFile()) {
				throw new Exception("Addr is not a directory");
			}
		} else {
			path.mkdir();
		}
		fileName += ".ECG";
		filePath = path.getPath() + "/" + fileName;
		File file = new File(filePath);
		if (file.exists()) {
			if (file.delete()) {
				file.createNewFile();
			}
		} else {
			file.createNewFile();
		}
	}

	private int bytesPerUnit = 26000;

	/**
	 * Takes every array queued by the device thread and appends it to the file in one write. The
	 * buffer starts at 51200 bytes and grows when a flush needs more room.
	 */
	private void flushBuffer() {
		bufferPos = 0;
		int queueSize = 0;
		// The size is taken once, so arrays queued during the loop are left for the next flush.
		// remove(0) takes the oldest first, which keeps the samples in order.
		if (PC700ECG12Thread.getEcgVector() != null) {
			queueSize = PC700ECG12Thread.getEcgVector().size();
		}
		if (queueSize > 0) {
			for (int i = 0; i < queueSize; i++) {
				int[] ecgData = PC700ECG12Thread.getEcgVector().remove(0);
				// Example: with bufferPos at 50000 in a 51200-byte buffer, 500 more ints need
				// 52000 bytes, so the buffer becomes max(102400, 52000) = 102400 and stays that
				// large.
				if (bufferPos + ecgData.length * 4 > buffer.length) {
					buffer = Arrays.copyOf(buffer,
							Math.max(buffer.length * 2, bufferPos + ecgData.length * 4));
				}
				// each sample is stored as four little-endian bytes
				for (int j = 0; j < ecgData.length; j++) {
					// For instance, 300 (0x12C) becomes 2C 01 00 00.
					buffer[bufferPos++] = (byte) (ecgData[j] & 0x000000ff);
					buffer[bufferPos++] = (byte) ((ecgData[j] & 0x0000ff00) >> 8);
					buffer[bufferPos++] = (byte) ((ecgData[j] & 0x00ff0000) >> 16);
					buffer[bufferPos++] = (byte) ((ecgData[j] & 0xff000000) >> 24);
				}
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filePath, true);
				out.write(buffer, 0, bufferPos);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				listener.onWriteError(e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						listener.onWriteError(e.getMessage());
					}
				}
			}
		}
	}

	public void stopWriting() {
		if (writerThread != null) {
			Ecg12Recorder.writeStopped = true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerTask = null;
			writerThread = null;
		}
	}

	public void startReplay(Context context, String fileName, String addr) {
		// The old thread is kept before stopReplay clears the field, so it can be joined. The
		// second clear removes samples it queued after stopReplay's clear.
		Thread oldReplayThread = replayThread;
		stopReplay();
		if (oldReplayThread != null) {
			try {
				oldReplayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dataQueue.clear();
		}
		replayTask = new ReplayTask12(fileName, addr);
		replayThread = new Thread(replayTask);
		replayThread.start();
		replayer = new PC700ECG12RePlay(context, (PC700FileOperation.IFileOperateCallBack) listener);
		replayer.Start();
	}

	class ReplayTask12 implements Runnable {
		String fileName, addr;

		public ReplayTask12(String fileName, String addr) {
			this.addr = addr;
			this.fileName = fileName;
			replayStopped = false;
		}

		@Override
		public void run() {
			try {
				String fName = addr + "/" + fileName + ".ECG";
				FileInputStream inputStream = new FileInputStream(fName);
				InputStream in = new BufferedInputStream(inputStream);
				totalBytes = inputStream.available();
				// available() is read before reading starts. For a 52000-byte file this gives
				// 52000 / 26000 = 2 as the first argument.
				listener.onProgress(totalBytes / bytesPerUnit, totalBytes);
				byte[] tempByte = new byte[1024];
				int bytes = 0;
				int temp = 0;
				while ((bytes = in.read(tempByte)) != -1) {
					if (replayStopped) {
						break;
					}
					int idx = 0;
					while ((idx < bytes)) {
						// Four bytes make one sample, low byte first: 10 00 00 00 gives 16, and FF
						// FF FF FF gives -1 since the high byte carries the sign.
						temp = (tempByte[idx++] & 0x000000ff);
						temp += (tempByte[idx++] << 8) & 0x0000ff00;
						temp += (tempByte[idx++] << 16) & 0x00ff0000;
						temp += (tempByte[idx++] << 24) & 0xff000000;
						try {
							dataQueue.put(temp);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				in.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				listener.onReadError(e1.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				listener.onReadError(e.getMessage());
			}
		}
	}

	/**
	 * Emptying the queue lets a replay thread blocked in put continue to its next read and see the
	 * flag. The thread is not joined here, which is why startReplay joins the copy it saved.
	 */
	public void stopReplay() {
		replayStopped = true;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (replayThread != null) {
			replayThread = null;
			replayTask = null;
		}
		if (replayer != null) {
			replayer.Stop();
			replayer = null;
		}
		if (dataQueue != null) {
			dataQueue.clear();
		}
		System.gc();
	}

	public static LinkedBlockingQueue<Integer> getQueue() {
		return dataQueue;
	}

	public void stopAll() {
		if (writerThread != null) {
			Ecg12Recorder.writeStopped = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerTask = null;
			writerThread = null;
		}
		stopReplay();
	}
}
