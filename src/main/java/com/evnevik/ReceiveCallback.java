package com.evnevik;

public interface ReceiveCallback {

	/**
	 * ReceiveThread calls this once when its loop ends, whether by stop or by an exception.
	 */
	void onEnd();
}
