package com.evnevik;

import android.util.Log;

import java.util.Vector;

public class ReceiveThread extends WorkerThread {
	/**
	 * Static, so every ReceiveThread instance appends to and clears the same buffer.
	 */
	public static Vector<Byte> buffer = new Vector<Byte>();
	public static Object bufferLock = new Object();
	private Reader reader;
	private byte[] readBuffer = new byte[64];
	private ReceiveCallback callback;

	public ReceiveThread(Reader reader, ReceiveCallback callback) {
		this.reader = reader;
		this.callback = callback;
	}
	
    @Override
    public void wake() {
    	super.wake();
    	// Waking also discards whatever was buffered before or during the pause.
    	clearBuffer();
    }
	
	public void clearBuffer(){
		if(null != buffer)
			buffer.clear();
	}
	
	@Override
	public void run() {
		super.run();
		setName("receive thread");
		try {
			// The monitor is held only around wait(), so wake() can take it and notify.
			while (!stopped&&reader!=null) {
				if (paused) {
					synchronized (this) {
						if (paused) {
							wait();
						}
					}
				}
					int available = reader.available();
					// read is called only when available() reports pending bytes.
					if (available > 0) {
						int length = reader.read(readBuffer);
						for (int i = 0; i < length; i++) {
							buffer.add(readBuffer[i]);
						}
					}
			}
		} catch (Exception e) {
			Log.e("Receive", "Receive Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on every exit, normal or by exception; callback must not be null.
			callback.onEnd();
			Log.e("Receive", "Receive finally cleanData");
			// The shared buffer is cleared under bufferLock.
			synchronized (bufferLock) {
				clearBuffer();
			}
		}
	}

}
