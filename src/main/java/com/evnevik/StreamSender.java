package com.evnevik;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream 的包装
 */
public class StreamSender implements Sender {
	private OutputStream stream;

	public StreamSender(OutputStream stream) {
		this.stream = stream;
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		if (stream != null) {
			stream.write(bytes);
			// Flushed after every write so each buffer goes out at once.
			stream.flush();
		}
	}

	@Override
	public void close() {
		if (stream != null) {
			try {
				// Flush before close; the stream is cleared only if both succeed.
				stream.flush();
				stream.close();
				stream = null;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("OutputStreamSender", "OutputStreamSender close error:" + e.getMessage());
			}
		}
	}

}
