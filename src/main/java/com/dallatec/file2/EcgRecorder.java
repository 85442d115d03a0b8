/*
 * Records ECG samples to a .ECG file with an optional .ini sidecar, and plays a saved file back
 * into a shared queue. Recording runs on an EcgSaveTask thread: prepareFile creates the file,
 * writeIni writes any added sections, then roughly every second flushBuffer drains
 * PC600ECGThread's vector and appends each sample as four little-endian bytes. Playback runs an
 * EcgFileReader thread that decodes those bytes back into ints and puts them into the static
 * sampleQueue, which is exposed through getSampleQueue, alongside a PC600ECGRePlay. The static
 * flags writeStopped and playbackStopped are the only stop signals, and being static they are
 * shared by every instance.
 */
package com.dallatec.file2;

import android.content.Context;

import com.creative.pod.filemanage.PC600FileOperation;
import com.creative.pod.pc600.ECGConfig;
import com.creative.pod.pc600.PC600ECGRePlay;
import com.creative.pod.pc600.PC600ECGThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class EcgRecorder {
	/**
	 * Set false by EcgSaveTask's constructor and true by the stop methods; the writer loop sleeps,
	 * flushes, then checks it, so after it is set one more flush still happens.
	 */
	public static volatile boolean writeStopped=true;
	/**
	 * Set false by EcgFileReader's constructor; the reader checks it once per 1024-byte chunk, not
	 * between samples.
	 */
	public static volatile boolean playbackStopped=false;
	/**
	 * Each constructor replaces this static queue, so a reference taken earlier from
	 * getSampleQueue stops receiving samples; its capacity of 7000 makes the reader thread block
	 * in put when full.
	 */
	private static LinkedBlockingQueue<Integer> sampleQueue = null;
	private EcgCallback callback;
	/**
	 * Set from available() when playback opens the file, so it holds the byte size of the last
	 * file played.
	 */
	public static int fileLength = 0;
	/**
	 * Starts at 51200 bytes, 12800 samples at four bytes each, and grows when a flush needs more.
	 */
	private byte[] buffer = new byte[51200];
	private int bufferLength = 0;
	private Thread writerThread = null;
	private EcgSaveTask writerTask = null;
	private Thread playerThread = null;
	private EcgFileReader playerTask = null;
	private String filePath;
	private PC600ECGRePlay rePlayer = null;
	/**
	 * Section name to key/value map in insertion order; writeIni writes it out only when it holds
	 * at least one section.
	 */
	Map<String, Map<String, String>> sections = null;
	/**
	 * Divisor for the duration passed to onReadProgress; with integer division a 52000-byte file
	 * reports 2 seconds.
	 */
	private int bytesPerSecond = 26000;

	public EcgRecorder(EcgCallback callback) {
		super();
		this.callback = callback;
		if (null != sampleQueue) {
			sampleQueue.clear();
			sampleQueue = null;
		}
		sampleQueue = new LinkedBlockingQueue<Integer>(7000);
		if (null != sections) {
			sections.clear();
			sections = null;
		}
		sections = new LinkedHashMap<String, Map<String, String>>();
	}

	public void startRecording(String fileName, String addr) {

		// The old writer is stopped through the shared flag and joined.
		if (null != writerThread) {
			writeStopped = true;
			try {
				writerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerTask = null;
			writerThread = null;
		}
		// EcgSaveTask's constructor sets writeStopped back to false, so the old writer must have
		// been joined first or it would keep running.
		writerTask = new EcgSaveTask(fileName, addr);
		writerThread = new Thread(writerTask);
		writerThread.start();
	}

	/**
	 * IniWriter does all its work in its constructor, so creating it writes the file; nothing is
	 * written when no section was added.
	 */
	private void writeIni(String fileName, String addr) throws IOException {
		if (null == fileName || null == addr || "".equals(addr)) {
			new NullPointerException();
		} else {
			if (null != sections && sections.size() >= 1) {
				String path = addr + "/" + fileName + ".ini";
				@SuppressWarnings("unused")
				IniWriter write = new IniWriter(path, sections);
			}

		}
	}

	/**
	 * Note the argument order: value comes before key. When key equals key2, value2 replaces
	 * value.
	 */
	public void putEntries(LinkedHashMap<String, String> map, String value,
			String key, String key2, String value2) {
		map.put(key, value);
		map.put(key2, value2);
	}

	/**
	 * Adding an existing name replaces its map but keeps the position it was first added in,
	 * because LinkedHashMap keeps insertion order on re-put.
	 */
	public void addSection(String key, LinkedHashMap<String, String> map) {
		sections.put(key, map);
	}

	/**
	 * Returns null when the .ini cannot be read or has no section of that name; a missing file
	 * leaves IniReader with no sections, which gives null too.
	 */
	public Map<String, String> loadSection(String fileName, String addr,
			String section) {
		Map<String, String> setting = null;
		if (null == fileName || null == addr || "".equals(addr)) {
			new NullPointerException();
		} else {

			String path = addr + "/" + fileName + ".ini";
			IniReader ini = null;
			try {
				ini = new IniReader(path);
			} catch (IOException e) {
				e.printStackTrace();
				return setting;
			}
			Set<String> keys = ini.getSectionNames();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.equals(section)) {
					setting = ini.getSection(key);
				}
			}
		}
		return setting;
	}

	/**
	 * Sets filePath, which flushBuffer appends to. An existing file is deleted and recreated so
	 * each recording starts empty; mkdir creates only the last directory level.
	 */
	private void prepareFile(String fileName, String addr) throws Exception {
		if (null == fileName || null == addr || "".equals(addr)) {
			throw new NullPointerException();
		} else {
			File path = new File(addr);
			if (path.exists()) {
				if (path.isFile()) {
					throw new Exception("Addr is not a directory");
				}
			} else
				path.mkdir();
			// create file
			fileName = fileName + ".ECG";
			filePath = path.getPath() + "/" + fileName;
			File ecgFile = new File(filePath);
			if (ecgFile.exists()) {
				if (ecgFile.delete()) {
					ecgFile.createNewFile();
				}
			} else
				ecgFile.createNewFile();
		}

	}

	/**
	 * Drains exactly the number of arrays present at the start, each taken from the front.
	 * bufferLength restarts at zero each call, so the buffer holds only this flush and is reused.
	 * It grows to the larger of double its size or the space needed. For example, the sample
	 * 0x01020304 is written as bytes 04 03 02 01.
	 */
	private void flushBuffer() {
		int vectorSize = 0;
		bufferLength = 0;
		if (PC600ECGThread.getEcgVector() != null)
			vectorSize = PC600ECGThread.getEcgVector().size();
		if (vectorSize > 0) {
			// each sample is written as four little-endian bytes
			for (int j = 0; j < vectorSize; j++) {
				int[] samples = PC600ECGThread.getEcgVector().remove(0);
				if (bufferLength + samples.length * 4 > buffer.length) {
					buffer = Arrays.copyOf(buffer,
							Math.max(buffer.length * 2, bufferLength + samples.length * 4));
				}
				for (int i = 0; i < samples.length; i++) {
					buffer[bufferLength++] = (byte) (samples[i] & 0x000000ff);
					buffer[bufferLength++] = (byte) ((samples[i] & 0x0000ff00) >> 8);
					buffer[bufferLength++] = (byte) ((samples[i] & 0x00ff0000) >> 16);
					// The >> is arithmetic, but the cast to byte keeps only the low eight bits, so
					// the sign bits it copies in do no harm.
					buffer[bufferLength++] = (byte) ((samples[i] & 0xff000000) >> 24);
				}
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePath, true);
				fos.write(buffer, 0, bufferLength);
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				callback.onWriteError(e.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						callback.onWriteError(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Unlike startRecording, this does not join; the one-second sleep gives the loop time to see
	 * the flag.
	 */
	public void stopWriting() {
		if (null != writerThread) {
			writeStopped = true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerTask = null;
			writerThread = null;
		}
	}

	/**
	 * Any running playback is stopped first. The callback must also implement
	 * IFileOperateCallBack, or the cast throws ClassCastException.
	 */
	public void startPlayback(Context context, String fileName, String addr) {
		stopPlayback();
		playerTask = new EcgFileReader(fileName, addr);
		playerThread = new Thread(playerTask);
		playerThread.start();
		rePlayer = new PC600ECGRePlay(context, (PC600FileOperation.IFileOperateCallBack) callback);
		rePlayer.Start();
	}

	/**
	 * The queue is cleared before the join, which frees space for a reader that is blocked in put
	 * so it can reach its flag check.
	 */
	public void stopPlayback() {
		playbackStopped=true;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (null != playerThread) {
			sampleQueue.clear();
			try {
				playerThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			playerThread = null;
			playerTask = null;
		}

		if (null != rePlayer) {
			rePlayer.Stop();
			rePlayer = null;
		}
		if (null != sampleQueue) {
			sampleQueue.clear();
		}
		System.gc();
	}

	public static LinkedBlockingQueue<Integer> getSampleQueue() {
		return sampleQueue;

	}

	/**
	 * A prepareFile failure ends the task, but a writeIni failure is only reported and recording
	 * goes on.
	 */
	class EcgSaveTask implements Runnable {
		String fileName;
		String addr;

		public EcgSaveTask(String fileName, String addr) {
			this.fileName = fileName;
			this.addr = addr;
			writeStopped = false;
		}

		@Override
		public void run() {
			try {
				prepareFile(fileName, addr);
			} catch (Exception e) {
				e.printStackTrace();
				callback.onWriteError(e.getMessage());
				return;
			}
			try {
				writeIni(fileName, addr);
			} catch (Exception e) {
				e.printStackTrace();
				callback.onWriteError(e.getMessage());
			}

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

	/**
	 * Reverses flushBuffer's encoding; because put blocks when the queue is full, reading runs
	 * only as fast as the queue is emptied.
	 */
	class EcgFileReader implements Runnable {
		String fileName;
		String addr;

		public EcgFileReader(String fileName, String addr) {
			this.addr = addr;
			this.fileName = fileName;
			playbackStopped = false;
		}

		@Override
		public void run() {
			try {
				String path = addr + "/" + fileName + ".ECG";
				InputStream fis = new FileInputStream(path);
				InputStream bis = new BufferedInputStream(fis);
				fileLength = fis.available();
				callback.onReadProgress(fileLength / bytesPerSecond, fileLength);
				byte[] getData = new byte[1024];
				int len = 0;
				while ((len = bis.read(getData)) != -1) {
					if (playbackStopped)
						break;
					int i = 0;
					while (i < len) {
						// Each mask removes the sign extension from shifting a negative byte; for
						// example, byte 0x80 shifted left 8 is 0xFFFF8000, and the mask leaves
						// 0x8000.
						int data = (getData[i++] & 0x000000ff)
								+ ((getData[i++] << 8) & 0x0000ff00)
								+ ((getData[i++] << 16) & 0x00ff0000)
								+ ((getData[i++] << 24) & 0xff000000);
						try {
							sampleQueue.put(data);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				bis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				callback.onReadError(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				callback.onReadError(e.getMessage());
			}
		}
	}

	/**
	 * Waits only 200 ms for the writer, shorter than stopWriting's one second, then stops
	 * playback.
	 */
	public void stopAll() {
		if (null != writerThread) {
			writeStopped = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerTask = null;
			writerThread = null;
		}
		stopPlayback();
	}

	/**
	 * Only onWriteError, onReadError and onReadProgress are called by this class.
	 */
	public interface EcgCallback {
		void onProgress(int second);

		void onReadProgress(int second, int length);

		void onDataReceived(int channel1, int channel2, int channel3);

		void onConfigLoaded(ECGConfig ecgConfig);
		void onWriteError(String msg);
		void onReadError(String msg);
	}
}
