/*
 * Handles the byte-level framing shared by CommandBuilder and FrameReassembler. It gives a
 * one-byte additive checksum and escaping that keeps the header 0x7c, escape 0x7d and tail 0x7e
 * out of everything between a frame's first and last bytes; for frames built this way, unescape
 * undoes escape.
 */
package com.quanelin.android.health.pillow.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信协议帧编解码器<br>
 * <b>把协议信息转换为可发送的帧；</b> <b>把收到的帧解码成协议信息。</b>
 * 
 */
public class FrameCodec {
	public static byte FRAME_HEADER = 0x7c;
	public static byte[] FRAME_PREFIX = new byte[] { (byte) 0x55, (byte) 0xaa };
	public static byte FRAME_TAIL = 0x7e;

	public static byte ESCAPE_BYTE = 0x7d;

	public static byte checksum(byte[] frame) {
		// Byte addition wraps, so the result is the sum modulo 256; for example 0x55 + 0xaa + 0x01
		// + 0x07 gives 0x07.
		byte sum = 0x00;

		for (byte b : frame) {
			sum += b;
		}

		return sum;
	}

	/**
	 * 对一帧的字节数组进行转义。
	 */
	public static byte[] escape(byte[] frame) {
		ArrayList<Byte> escaped = new ArrayList<Byte>();
		escaped.add(frame[0]);

		// The first and last bytes are copied as they are; each inner special byte becomes 0x7d
		// followed by itself minus 0x20, so 0x7e turns into 7d 5e.
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == FRAME_HEADER) {
				escaped.add(ESCAPE_BYTE);
				escaped.add((byte) 0x5c);
			} else if (frame[i] == ESCAPE_BYTE) {
				escaped.add(ESCAPE_BYTE);
				escaped.add((byte) 0x5d);
			} else if (frame[i] == FRAME_TAIL) {
				escaped.add(ESCAPE_BYTE);
				escaped.add((byte) 0x5e);
			} else {
				escaped.add(frame[i]);
			}
		}
		escaped.add(frame[frame.length - 1]);

		byte[] result = new byte[escaped.size()];
		for (int i = 0; i < escaped.size(); i++) {
			result[i] = escaped.get(i);
		}

		return result;
	}

	/**
	 * 对一帧的字节数组进行转义去除。
	 * 
	 */
	public static byte[] unescape(byte[] frame) {
		ArrayList<Byte> unescaped = new ArrayList<Byte>();
		unescaped.add(frame[0]);
		unescapeFrom(1, frame, unescaped);

		byte[] result = new byte[unescaped.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = unescaped.get(i);
		}
		return result;
	}

	/**
	 * Recurses after each escape pair to resume two bytes further on; a 0x7d followed by any other
	 * byte is dropped and the next byte is copied as usual. The loop runs to the end, so the tail
	 * byte is copied here too.
	 */
	private static void unescapeFrom(int start, byte[] frame, List<Byte> unescaped) {
		for (int i = start; i < frame.length; i++) {
			if (frame[i] == ESCAPE_BYTE) {
				if (frame[i + 1] == 0x5c) {
					unescaped.add((byte) 0x7c);
					unescapeFrom(i + 2, frame, unescaped);
					return;
				} else if (frame[i + 1] == 0x5d) {
					unescaped.add((byte) 0x7d);
					unescapeFrom(i + 2, frame, unescaped);
					return;
				} else if (frame[i + 1] == 0x5e) {
					unescaped.add((byte) 0x7e);
					unescapeFrom(i + 2, frame, unescaped);
					return;
				}
			} else {
				unescaped.add(frame[i]);
			}
		}
	}
}
