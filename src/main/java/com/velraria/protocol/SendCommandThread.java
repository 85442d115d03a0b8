/*
 * Writes command frames to one static Sender, which every instance and the static send methods
 * share. The constructor installs its sink and makes the new thread the owner. Because of this,
 * only the latest thread closes the sink and resets ProtocolState when its loop ends. Each send
 * recomputes the final check byte of a frame in place, with appendChecksum, before writing it.
 */
package com.velraria.protocol;

import com.evnevik.Sender;
import com.evnevik.WorkerThread;

import java.io.IOException;

/**
 * 每5秒发送一次 CMD_STANBY，并提供发送其它命令帧的静态方法
 */
public class SendCommandThread extends WorkerThread {

	/**
	 * Null until a thread is constructed; while it is null, sendFrame writes nothing.
	 */
	private static Sender sink;
	// The thread that installed the current sink; only it may close the sink on exit.
	private static SendCommandThread owner;
	// 命令帧的最后一个字节为校验码，发送前重新计算
	private static byte[] CMD_PING = new byte[] { (byte) 0xAA, (byte) 0x55,
			(byte) 0x0F, (byte) 0x02, (byte) 0x83, (byte) 0x77 };
	/**
	 * Each command uses the layout FrameParser expects: 0xAA 0x55, one byte, then a length byte
	 * that counts the bytes after it, ending in the check byte. For example, CMD_START has length
	 * 3 followed by three bytes.
	 */
	private static byte[] CMD_START = new byte[] { (byte) 0xAA, (byte) 0x55,
			(byte) 0x0F, (byte) 0x03, (byte) 0x84, (byte) 0x01, (byte) 0xE0 };
	private static byte[] CMD_START_OFF = new byte[] { (byte) 0xAA, (byte) 0x55,
			(byte) 0x0F, (byte) 0x03, (byte) 0x84, (byte) 0x00, (byte) 0xBE };
	private static byte[] CMD_STOP = new byte[] { (byte) 0xAA, (byte) 0x55,
			(byte) 0x0F, (byte) 0x03, (byte) 0x85, (byte) 0x01, (byte) 0x24 };
	private static byte[] CMD_STAND_BY = new byte[] { (byte) 0xAA, (byte) 0x55,
			(byte) 0x0F, (byte) 0x03, (byte) 0x85, (byte) 0x00, (byte) 0x7A };
	private static byte[] CMD_STANBY = new byte[] { (byte) 0xAA, (byte) 0x55,
			(byte) 0x0F, (byte) 0x03, (byte) 0x80, (byte) 0x02, (byte) 0x85 };

	/**
	 * Read at index (running value XOR next byte) & 0xFF, so any position from 0 to 255 can be
	 * read.
	 */
	static byte CRC_TABLE[] = { 0, 94, -68, -30, 97, 63, -35, -125, -62, -100,
			126, 32, -93, -3, 31, 65, -99, -61, 33, 127, -4, -94, 64, 30, 95, 1,
			-29, -67, 62, 96, -126, -36, 35, 125, -97, -63, 66, 28, -2, -96,
			-31, -65, 93, 3, -128, -34, 60, 98, -66, -32, 2, 92, -33, -127, 99,
			61, 124, 34, -64, -98, 29, 67, -95, -1, 70, 24, -6, -92, 39, 121,
			-101, -59, -124, -38, 56, 102, -27, -69, 89, 7, -37, -123, 103, 57,
			-70, -28, 6, 88, 25, 71, -91, -5, 120, 38, -60, -102, 101, 59, -39,
			-121, 4, 90, -72, -26, -89, -7, 27, 69, -58, -104, 122, 36, -8,
			-90, 68, 26, -103, -57, 37, 123, 58, 100, -122, -40, 91, 5, -25,
			-71, -116, -46, 48, 110, -19, -77, 81, 15, 78, 16, -14, -84, 47, 113,
			-109, -51, 17, 79, -83, -13, 112, 46, -52, -110, -45, -115, 111, 49,
			-78, -20, 14, 80, -81, -15, 19, 77, -50, -112, 114, 44, 109, 51,
			-47, -113, 12, 82, -80, -18, 50, 108, -114, -48, 83, 13, -17, -79,
			-16, -82, 76, 18, -111, -49, 45, 115, -54, -108, 118, 40, -85, -11,
			23, 73, 8, 86, -76, -22, 105, 55, -43, -117, 87, 9, -21, -75, 54,
			104, -118, -44, -107, -53, 41, 119, -12, -86, 72, 22, -23, -73, 85,
			11, -120, -42, 52, 106, 43, 117, -105, -55, 74, 20, -10, -88, 116,
			42, -56, -106, 21, 75, -87, -9, -74, -24, 10, 84, -41, -119, 107, 53, };

	@Override
	public void run() {
		super.run();
		try {
			while (!stopped) {
				sendFrame(CMD_STANBY);
				// An interrupted sleep or a failed write leaves the loop and goes to the cleanup
				// below.
				sleep(5000);// 5秒
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// On exit, the sink is closed and the shared protocol flags are cleared, unless a
			// newer thread has since taken over the sink.
			synchronized (SendCommandThread.class) {
				if (owner == this) {
					if (sink != null) {
						sink.close();
					}
					ProtocolState.reset();
				}
			}
		}
	}

	/**
	 * Takes the same class lock as the exit check in run, so a thread that is ending reads sink
	 * and owner as one consistent pair.
	 */
	public SendCommandThread(Sender sink) {
		synchronized (SendCommandThread.class) {
			SendCommandThread.sink = sink;
			owner = this;
		}
	}

	/**
	 * Feeds the first length - 1 bytes, header included, through the table starting from 0, and
	 * stores the result at index length - 1, where the loop leaves i. With length 1, the stored
	 * value is 0.
	 */
	public static void appendChecksum(byte[] buffer, int length) {
		byte checkSum = 0;
		int i = 0;
		for (i = 0; i < length - 1; i++) {
			checkSum = CRC_TABLE[(checkSum ^ buffer[i]) & 0xFF];
		}
		buffer[i] = checkSum;
	}

	private static void sendFrame(byte[] buffer) throws IOException {
		if (sink != null) {
			// The static command arrays are changed in place, so after a send their last byte
			// holds the value computed here.
			appendChecksum(buffer, buffer.length);
			sink.write(buffer);
		}
	}

	/**
	 * Write errors are printed and swallowed, so callers get no sign that a write failed; the
	 * other send methods behave the same way.
	 */
	public static void sendPing() {
		try {
			sendFrame(CMD_PING);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void sendStop() {
		try {
			sendFrame(CMD_STOP);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void sendCmd1() {
		try {
			sendFrame(CMD_START);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void sendStartOff() {
		try {
			sendFrame(CMD_START_OFF);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void sendCmd2() {
		try {
			sendFrame(CMD_STAND_BY);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
