/*
 * Loads a whole InputStream into memory when constructed, then serves reads from that copy through
 * a cursor that seek moves. read copies from the current position, never past the end, and
 * advances the cursor. seek sets the cursor without bounds checks, so a position outside the
 * buffer makes read copy nothing. If loading fails with IOException the buffer stays null and
 * length stays 0, so read copies nothing.
 */
package com.dallatec.file2;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IapFileReader {
	private static final String TAG = "IAPFileOperation";
	private int position;
	private int length;
	private byte[] mybuffer;

	/**
	 * Reads the stream until its end, so its whole content is loaded.
	 */
	public IapFileReader(InputStream fs) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = fs.read(chunk)) != -1) {
				bos.write(chunk, 0, n);
			}
			mybuffer = bos.toByteArray();
			length = mybuffer.length;
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "file open failed");
		}
	}

	/**
	 * The count check only takes effect when offset is negative; reads stop at the buffer end.
	 */
	public int read(byte[] buffer, int offset, int count) {
		if (count > offset + count) {
			count += offset;
		}
		int available = (mybuffer != null && position >= 0 && position < length) ? length - position : 0;
		if (count > available) {
			count = available;
		}
		for (int index = 0; index < count; index++) {
			buffer[offset + index] = (byte) (mybuffer[position++] & 0xff);
		}
		return count;
	}

	public void seek(int offset, SeekOrigin loc) {
		if (loc == SeekOrigin.BEGIN) {
			this.position = offset;
		} else if (loc == SeekOrigin.CURRENT) {
			this.position += offset;
		} else if (loc == SeekOrigin.END) {
			// END counts back from the end: with length 100, seek(10, SeekOrigin.END) sets
			// position 90.
			this.position = length - offset;
		}

	}

	public int getLength() {
		return length;
	}

	public enum SeekOrigin {
		BEGIN, CURRENT, END
	}
}
