/*
 * Loads an entire input stream into an in-memory byte array when constructed, closing the stream,
 * then serves reads from a movable cursor. seek places the cursor relative to the start, the
 * cursor or the end, and read copies at most the bytes left after it.
 */
package com.dallatec.file;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以byte流的方式读取文件
 */
public class ByteStreamReader {
	private static final String TAG = "IAPFileOperation";
	private byte[] data;
	private int position;
	private int size;

	/** 读取数据的起始位置枚举. */
	public enum SeekOrigin {
		BEGIN, CURRENT, END;
	}

	public ByteStreamReader(InputStream is) {
		try {
			// The stream is read until its end, so its whole content is loaded into the buffer.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				bos.write(chunk, 0, n);
			}
			data = bos.toByteArray();
			size = data.length;
			is.close();
		} catch (IOException e) {
			// On failure data stays null and size stays 0, so every later read returns 0.
			e.printStackTrace();
			Log.d(TAG, "file open failed");
		}
	}

	public int read(byte[] buffer, int offset_to_buffer, int count_to_read) {
		int limit = count_to_read;
		if (count_to_read > offset_to_buffer + count_to_read) {
			limit += offset_to_buffer;
		}
		// Bytes left after the cursor: a cursor below 0 or at or past size gives 0, so with size
		// 10 and position 7 at most 3 bytes are copied.
		int available = (data != null && position >= 0 && position < size) ? size - position : 0;
		if (limit > available) {
			limit = available;
		}

		for (int i = 0; i < limit; i++) {
			buffer[offset_to_buffer + i] = (byte) (data[position++] & 0xff);
		}
		return limit;
	}

	public void seek(int seek, SeekOrigin origin) {
		if (origin == SeekOrigin.BEGIN) {
			position = seek;
		} else if (origin == SeekOrigin.CURRENT) {
			position += seek;
		} else if (origin == SeekOrigin.END) {
			// END counts backward, so size 100 and seek 10 give position 90; no clamping happens
			// here, and read treats an out-of-range cursor as empty.
			position = size - seek;
		}
	}

	public int getSize() {
		return size;
	}
}
