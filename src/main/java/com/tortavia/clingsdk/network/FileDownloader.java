/*
 * Opens an HTTP stream for a URL and drains streams into byte arrays, reporting progress to an
 * optional listener. openUrlStream returns the connection's input stream for the caller to pass to
 * readBytes or readBytesBuffered. Both read to end of stream, close the stream, and call
 * onComplete once after the last onProgress.
 */
package com.tortavia.clingsdk.network;

import com.tortavia.clingsdk.util.TagLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private final String TAG = FileDownloader.class.getSimpleName();
	private ProgressListener progressListener = null;

	public interface ProgressListener {
		void onProgress(long p);
		void onComplete();
	}

	/**
	 * Only connects and logs the server-reported length, which is -1 when unknown. Reading and
	 * closing are left to the caller.
	 */
	public InputStream openUrlStream(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		InputStream downloadStream = conn.getInputStream();

		TagLogger.logInfo(TAG, String.format("Got file size: %d", conn.getContentLength()));

		return downloadStream;
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}
	
	public byte[] readBytes(InputStream inputStream) throws IOException {        
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

	    long fakeProgress = 0;
	    while (true) {
	    	int data = inputStream.read();

	    	if (data == -1) {
	    		break;
	    	}
	    	
	    	byteBuffer.write(data);

	    	// Progress rises by 4 for each byte read rather than counting bytes, so a 100-byte
	    	// stream reports 4, 8, … up to 400.
	    	fakeProgress += 4;
	    	if (progressListener != null)
	    		progressListener.onProgress(fakeProgress);
	    }        

	    byte[] result = byteBuffer.toByteArray();
	    byteBuffer.close();
	    inputStream.close();

	    if (progressListener != null)
    		progressListener.onComplete();

	    return result;
	}

	public byte[] readBytesBuffered(InputStream inputStream) throws IOException {   
	    int bufferSize = 2048;
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	    byte[] buffer = new byte[bufferSize];

	    int bufferRead = 0;
	    long readByteCountSoFar = 0;
	    while ((bufferRead = inputStream.read(buffer)) != -1){
	    	byteBuffer.write(buffer, 0, bufferRead);   

	    	// Reports the running byte total after each read of up to 2048 bytes. A 5000-byte
	    	// stream might report 2048, 4096 and 5000.
	    	readByteCountSoFar += bufferRead;

	    	if (progressListener != null)
	    		progressListener.onProgress(readByteCountSoFar);

	    }        

	    byte[] result = byteBuffer.toByteArray();
	    byteBuffer.close();
	    inputStream.close();

	    if (progressListener != null)
    		progressListener.onComplete();

	    return result;
	}
}
