package com.evnevik;

import java.io.IOException;

public interface Sender {
	/**
	 * The implementations here drop the bytes when no target is attached instead of throwing.
	 */
	void write(byte[] buffer) throws IOException;
	void close();
	
}
