/*
 * Counts how many complete, checksum-verified frames lie back to back from the start of a receive
 * buffer. It deletes stray bytes in place so that those frames begin at index 0.
 */
package com.velraria.protocol;

import com.evnevik.ChecksumCodec;

import java.util.Vector;

public class FrameParser extends ChecksumCodec {

	private static byte HEADER_1 = (byte) 0xAA;
	private static byte HEADER_2 = (byte) 0x55;
	private static byte HEADER_3 = (byte) 0xA5;

	@Override
	public int frameLength(Vector<Byte> buffer) {
		// A buffer of four bytes or fewer reports no frames and is left unchanged.
		if (buffer.size() > 4) {
			int i0 = 0;
			int i = 0;
			int j = 0;
			while (true) {
				int j0;
				try {
					// 查找帧头，无效字节直接丢弃
					while (true) {
						// Scanning stops once fewer than seven bytes remain from i, and those
						// bytes wait for a later pass.
						if (i >= buffer.size() - 6) {
							return j;
						}
						boolean bFound = false;
						if (buffer.get(i) == HEADER_1 && buffer.get(i + 1) == HEADER_2) {
							i0 = i + 2;
							bFound = true;
						} else if (buffer.get(i) == HEADER_3) {
							i0 = i + 1;
							bFound = true;
						}
						if (bFound) {
							// k is the length byte. For A5 00 03 at i = 0, i0 = 1, so the last
							// byte is at 1 + 3 + 1 = 5.
							int k = (buffer.get(i0 + 1) & 0xFF);
							// 帧最后一个字节的位置
							j0 = i0 + k + 1;
							if (buffer.size() > j0) {
								break;
							}
							return j;
						}
						buffer.remove(i);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return j;
				}
				try {
					if (verify(buffer, i, j0)) {
						j0++;
						j++;
						i = j0;
					} else {
						// A failed check drops only the start byte and rescans, so a false header
						// inside noise gets skipped.
						buffer.remove(i);
					}
				} catch (Exception ex) {
					try {
						ex.printStackTrace();
						buffer.remove(i);
					} catch (Exception ex2) {
						ex2.printStackTrace();
						return j;
					}
				}
			}
		}
		return 0;

	}

}
