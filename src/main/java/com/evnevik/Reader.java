package com.evnevik;

import java.io.IOException;

public interface Reader {
	public int read(byte[] buffer) throws IOException;

	public void close();

	public void clearData();

	/**
	 * Implementations return 0 or -1 when nothing is attached; ReceiveThread reads only on a
	 * positive count.
	 */
	public int available() throws IOException;

}
