package com.evnevik;

import java.util.Vector;

public abstract class ChecksumCodec {
	// CRC-8 lookup table
	private static byte[] table = { 0, 94, -68, -30, 97, 63, -35, -125, -62, -100, 126, 32, -93, -3, 31, 65, -99, -61, 33,
			127, -4, -94, 64, 30, 95, 1, -29, -67, 62, 96, -126, -36, 35, 125, -97, -63, 66, 28, -2, -96, -31, -65,
			93, 3, -128, -34, 60, 98, -66, -32, 2, 92, -33, -127, 99, 61, 124, 34, -64, -98, 29, 67, -95, -1, 70, 24,
			-6, -92, 39, 121, -101, -59, -124, -38, 56, 102, -27, -69, 89, 7, -37, -123, 103, 57, -70, -28, 6, 88, 25,
			71, -91, -5, 120, 38, -60, -102, 101, 59, -39, -121, 4, 90, -72, -26, -89, -7, 27, 69, -58, -104, 122, 36,
			-8, -90, 68, 26, -103, -57, 37, 123, 58, 100, -122, -40, 91, 5, -25, -71, -116, -46, 48, 110, -19, -77, 81,
			15, 78, 16, -14, -84, 47, 113, -109, -51, 17, 79, -83, -13, 112, 46, -52, -110, -45, -115, 111, 49, -78,
			-20, 14, 80, -81, -15, 19, 77, -50, -112, 114, 44, 109, 51, -47, -113, 12, 82, -80, -18, 50, 108, -114,
			-48, 83, 13, -17, -79, -16, -82, 76, 18, -111, -49, 45, 115, -54, -108, 118, 40, -85, -11, 23, 73, 8, 86,
			-76, -22, 105, 55, -43, -117, 87, 9, -21, -75, 54, 104, -118, -44, -107, -53, 41, 119, -12, -86, 72, 22,
			-23, -73, 85, 11, -120, -42, 52, 106, 43, 117, -105, -55, 74, 20, -10, -88, 116, 42, -56, -106, 21, 75,
			-87, -9, -74, -24, 10, 84, -41, -119, 107, 53 };

	/**
	 * 校验 packetBytes 中 [start, end) 的 CRC-8 是否等于 end 位置的字节
	 */
	public static boolean verify(Vector<Byte> packetBytes, int start, int end) {
		// The CRC starts at 0; each step indexes the table with running value XOR byte, masked to
		// 0..255 because Byte is signed.
		byte checkResult = 0;
		for (int i = start; i < end; i++) {
			int checking = table[((packetBytes.get(i) ^ checkResult) & 0xFF)];
			checkResult = (byte) checking;
		}
		// end must be a valid index: the expected checksum is the byte right after the range. An
		// empty range yields 0.
		return (checkResult == packetBytes.get(end));
	}

	/**
	 * The CRC of the first size-1 bytes is written into packetbuf[size-1]; for size 0 or 1, a 0 is
	 * stored at index 0.
	 */
	public static void appendChecksum(byte[] packetbuf, int size) {
		byte checkresult = 0;
		int index = 0;
		while (index < size - 1) {
			int checking = table[((packetbuf[index] ^ checkresult) & 0xFF)];
			checkresult = (byte) checking;
			index++;
		}
		packetbuf[index] = checkresult;
	}

	public abstract int frameLength(final Vector<Byte> vector);
}
