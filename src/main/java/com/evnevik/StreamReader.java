package com.evnevik;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream 的包装
 */
public class StreamReader implements Reader {
	private InputStream stream;

	public StreamReader(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public int read(byte[] b) throws IOException {
		// A missing or closed stream reads as 0 bytes rather than -1.
		return stream!=null?stream.read(b):0;
	}
     
	@Override
	public void close() {
		Log.e("PC600", "InputStreamReader close");
		if (stream != null) {
			try {
				stream.close();
				// Nulled only after a successful close; later calls then skip closing and
				// available() returns -1.
				stream = null;
			} catch (IOException e) {
				Log.e("PC600", "InputStreamReader close error:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clearData() {

	}

	@Override
	public int available() throws IOException {
		// -1 marks no stream, unlike read, which reports 0.
		return stream != null ? stream.available() : -1;
	}
}
