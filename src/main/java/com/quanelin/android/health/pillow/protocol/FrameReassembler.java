/*
 * Collects bytes that arrive in Bluetooth chunks into a whole frame between 0x7c and 0x7e, then
 * returns it unescaped. The buffer and in-frame flag are static, so all callers share one partial
 * frame and chunks must be fed in arrival order.
 */
package com.quanelin.android.health.pillow.protocol;

import java.util.ArrayList;

/**
 * 帧组装<br>
 * 根据帧头帧尾，把蓝牙分次收到的数据组装成一帧完整的数据。
 * 
 */
public class FrameReassembler {
	private static boolean inFrame = false;
	private static ArrayList<Byte> frameBuffer;

	/**
	 * 输入分次收到的数据，输出一帧完整的数据。
	 */
	public static byte[] reassemble(byte[] bytes) {
		if (!inFrame) {
			frameBuffer = new ArrayList<Byte>();
		}

		ArrayList<Byte> completed = null;
		// Bytes before a header are dropped; if one chunk closes two frames, only the later one is
		// kept.
		for (byte b : bytes) {
			if (b == FrameCodec.FRAME_HEADER) {
				inFrame = true;
			}

			if (inFrame) {
				frameBuffer.add(b);
			}

			if (b == FrameCodec.FRAME_TAIL) {
				inFrame = false;
				if (frameBuffer.size() > 0) {
					completed = frameBuffer;
					frameBuffer = new ArrayList<Byte>();
				}
			}
		}

		// Nothing is returned until a frame closes; the caller gets null and must keep
		// feeding data.
		if (completed != null) {
			byte[] frame = new byte[completed.size()];
			for (int i = 0; i < completed.size(); i++) {
				frame[i] = completed.get(i);
			}
			if (frame[0] == FrameCodec.FRAME_HEADER && frame[frame.length - 1] == FrameCodec.FRAME_TAIL) {
				return FrameCodec.unescape(frame);
			}
		}
		return null;
	}
}
