/*
 * Builds the outgoing command frames for the pillow, one static method per command, each returning
 * an escaped byte array ready to send. Every method fills the same layout: header 0x7c, the prefix
 * bytes 0x55 0xaa, a command byte, a length byte equal to the whole unescaped frame size, an
 * optional payload, a one-byte checksum and the tail 0x7e. The checksum is FrameCodec.checksum
 * over every byte from the first prefix byte up to the last payload byte, so it is taken only
 * after the payload is in place. FrameCodec.escape runs last, so the checksum covers unescaped
 * bytes.
 */
package com.quanelin.android.health.pillow.protocol;

import com.quanelin.android.health.pillow.util.ByteUtils;
import com.quanelin.android.health.pillow.util.DateUtils;

public class CommandBuilder {
	/**
	 * 0x01 重置单片机
	 */
	public static byte[] resetSystem() {
		// A command with no payload needs 7 bytes, and its checksum covers indices 1 to 4. For
		// command 0x01 the sum is 0x55 + 0xaa + 0x01 + 0x07 = 263, which wraps to 0x07, giving 7c
		// 55 aa 01 07 07 7e with nothing to escape.
		byte[] frame = new byte[7];
		byte[] checksumBuf = new byte[4];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x01;
		frame[4] = 7;

		// The copy comes after the length byte is written because that byte is part of the
		// checksum.
		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[5] = FrameCodec.checksum(checksumBuf);
		frame[6] = FrameCodec.FRAME_TAIL;

		// Escaping can make the sent array longer than the value in frame[4], which stays the
		// unescaped length.
		return FrameCodec.escape(frame);
	}

	/**
	 * 0x02 自检
	 */
	public static byte[] selfCheck() {
		// Same 7-byte layout as resetSystem with command 0x02, so the checksum here is 264 mod 256
		// = 0x08.
		byte[] frame = new byte[7];
		byte[] checksumBuf = new byte[4];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x02;
		frame[4] = 7;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[5] = FrameCodec.checksum(checksumBuf);
		frame[6] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x03 查询状态
	 */
	public static byte[] queryStatus() {
		byte[] frame = new byte[7];
		byte[] checksumBuf = new byte[4];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x03;
		frame[4] = 7;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[5] = FrameCodec.checksum(checksumBuf);
		frame[6] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x04 查询固件版本
	 */
	public static byte[] queryFirmwareVersion() {
		byte[] frame = new byte[7];
		byte[] checksumBuf = new byte[4];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x04;
		frame[4] = 7;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[5] = FrameCodec.checksum(checksumBuf);
		frame[6] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x05 更新时间
	 */
	public static byte[] updateTime() {
		// 21 bytes: the 5 leading bytes, 8 bytes of seconds at 5–12, 6 BCD bytes at 13–18, the
		// checksum at 19 and the tail at 20; the checksum covers indices 1–18.
		byte[] frame = new byte[21];
		byte[] checksumBuf = new byte[18];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x05;
		frame[4] = 21;

		// One clock reading feeds both encodings, so the seconds field and the BCD field describe
		// the same instant and cannot straddle a second boundary.
		long currentTimeMillis = System.currentTimeMillis();

		// Whole seconds since the epoch; the division drops the milliseconds.
		byte[] longTime = ByteUtils.longToBytes(currentTimeMillis / 1000);
		System.arraycopy(longTime, 0, frame, 5, longTime.length);
		byte[] bcdTime = DateUtils.toBcdTimestamp(currentTimeMillis);
		System.arraycopy(bcdTime, 0, frame, 13, bcdTime.length);

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[19] = FrameCodec.checksum(checksumBuf);
		frame[20] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x06 查询UID
	 */
	public static byte[] queryProductUid() {
		// Command 0x06 gives 0x55 + 0xaa + 0x06 + 0x07 = 268, so the checksum byte is 0x0c.
		byte[] frame = new byte[7];
		byte[] checksumBuf = new byte[4];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x06;
		frame[4] = 7;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[5] = FrameCodec.checksum(checksumBuf);
		frame[6] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x07 设置佩戴模式
	 */
	public static byte[] setChoiceMode(byte mode) {
		// One payload byte makes the frame 8 bytes, with a checksum span of 5 bytes ending at the
		// mode byte. The checksum is 0x0e plus mode, modulo 256, so a mode of 0x6e gives a
		// checksum of 0x7c, which escape then sends as 7d 5c.
		byte[] frame = new byte[8];
		byte[] checksumBuf = new byte[5];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x07;
		frame[4] = 8;
		frame[5] = mode;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[6] = FrameCodec.checksum(checksumBuf);
		frame[7] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x08 设置灵敏度
	 */
	public static byte[] setSensitivity(byte sensitivity) {
		byte[] frame = new byte[8];
		byte[] checksumBuf = new byte[5];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x08;
		frame[4] = 8;
		frame[5] = sensitivity;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[6] = FrameCodec.checksum(checksumBuf);
		frame[7] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x09 设置感光亮屏
	 */
	public static byte[] setSenseLight(byte sum, byte rise, byte stop, byte fall) {
		// Four one-byte settings fill indices 5–8 in the order sum, rise, stop, fall; the checksum
		// spans indices 1–8.
		byte[] frame = new byte[11];
		byte[] checksumBuf = new byte[8];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x09;
		frame[4] = 11;
		frame[5] = sum;
		frame[6] = rise;
		frame[7] = stop;
		frame[8] = fall;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[9] = FrameCodec.checksum(checksumBuf);
		frame[10] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x0A 设置夜光时间
	 */
	public static byte[] setNightLight(short time) {
		byte[] frame = new byte[9];
		byte[] checksumBuf = new byte[6];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0a;
		frame[4] = 9;

		// The short is split into two bytes in the order ByteUtils.shortToBytes returns them, so
		// that helper decides which half goes first.
		byte[] bytes = ByteUtils.shortToBytes(time);
		frame[5] = bytes[0];
		frame[6] = bytes[1];

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[7] = FrameCodec.checksum(checksumBuf);
		frame[8] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x0C设置睡眠模式
	 */
	public static byte[] setSleepMode(byte mode) {
		// Shares command 0x0c with setAutoSwitch; here the single payload byte is the mode itself
		// and the frame is 8 bytes long.
		byte[] frame = new byte[8];
		byte[] checksumBuf = new byte[5];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0c;
		frame[4] = 8;
		frame[5] = mode;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[6] = FrameCodec.checksum(checksumBuf);
		frame[7] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x0C - 0x04 自动切换模式
	 */
	public static byte[] setAutoSwitch(byte autoSwitch) {
		// Command 0x0c again, but with the sub-command byte 0x04 before the value, which makes
		// this a 9-byte frame instead of the 8-byte sleep-mode frame.
		byte[] frame = new byte[9];
		byte[] checksumBuf = new byte[6];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0c;
		frame[4] = 9;
		frame[5] = 0x04;
		frame[6] = autoSwitch;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[7] = FrameCodec.checksum(checksumBuf);
		frame[8] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}


	/**
	 * 0x0B - 0x01 设置校准数据
	 */
	public static byte[] setCalibrationData(byte[] data) {
		// The 0x0b commands put a sub-command byte at index 5; here 0x01 is followed by exactly
		// four data bytes. Only data[0..3] are read, extra bytes are ignored, and an array shorter
		// than four throws ArrayIndexOutOfBoundsException.
		byte[] frame = new byte[12];
		byte[] checksumBuf = new byte[9];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0b;
		frame[4] = 12;
		frame[5] = 0x01;
		frame[6] = data[0];
		frame[7] = data[1];
		frame[8] = data[2];
		frame[9] = data[3];


		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[10] = FrameCodec.checksum(checksumBuf);
		frame[11] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x0B - 0x02 设置用户信息
	 */
	public static byte[] setUserData(byte[] userdata) {
		// Same 12-byte layout as setCalibrationData with sub-command 0x02; userdata also needs at
		// least four bytes.
		byte[] frame = new byte[12];
		byte[] checksumBuf = new byte[9];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0b;
		frame[4] = 12;
		frame[5] = 0x02;
		frame[6] = userdata[0];
		frame[7] = userdata[1];
		frame[8] = userdata[2];
		frame[9] = userdata[3];

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[10] = FrameCodec.checksum(checksumBuf);
		frame[11] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/**
	 * 0x0B - 0x04 请求历史数据
	 */
	public static byte[] setHistoryRequest(byte[] historyRequest, byte action) {
		// The only variable-length frame: 7 fixed leading bytes, then the request bytes, checksum
		// and tail. A 4-byte request gives a 13-byte frame whose checksum spans indices 1–10 and
		// sits at index 11.
		byte[] frame = new byte[9 + historyRequest.length];
		byte[] checksumBuf = new byte[6 + historyRequest.length];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0b;
		// The length is cast to one byte, so it holds the frame size modulo 256 and is exact only
		// for frames up to 255 bytes.
		frame[4] = (byte) frame.length;
		frame[5] = (byte) 0x04;
		frame[6] = action;

		// The request bytes must be copied in before the checksum buffer is filled, because the
		// checksum covers them.
		System.arraycopy(historyRequest, 0, frame, 7, historyRequest.length);
		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);

		frame[frame.length - 2] = FrameCodec.checksum(checksumBuf);
		frame[frame.length - 1] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);

	}

	/**
	 * 0x0B - 0x03 设置设备模式
	 */
	public static byte[] setDeviceMode(int mode) {
		// The int becomes bytes in the order ByteUtils.intToBytes gives them, and only the first
		// four entries are placed in the frame.
		byte[] bytesMode = ByteUtils.intToBytes(mode);

		byte[] frame = new byte[12];
		byte[] checksumBuf = new byte[9];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0b;
		frame[4] = 12;
		frame[5] = 0x03;
		frame[6] = bytesMode[0];
		frame[7] = bytesMode[1];
		frame[8] = bytesMode[2];
		frame[9] = bytesMode[3];

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[10] = FrameCodec.checksum(checksumBuf);
		frame[11] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

	/***
	 * 0x0B - 0x05
	 */
	public static byte[] finishHistoryData() {
		// Sub-command 0x05 with no data: 8 bytes, with the checksum over indices 1–5, ending at
		// the sub-command byte.
		byte[] frame = new byte[8];
		byte[] checksumBuf = new byte[5];

		frame[0] = FrameCodec.FRAME_HEADER;
		frame[1] = FrameCodec.FRAME_PREFIX[0];
		frame[2] = FrameCodec.FRAME_PREFIX[1];
		frame[3] = (byte) 0x0b;
		frame[4] = 8;
		frame[5] = 0x05;

		System.arraycopy(frame, 1, checksumBuf, 0, checksumBuf.length);
		frame[6] = FrameCodec.checksum(checksumBuf);

		frame[7] = FrameCodec.FRAME_TAIL;

		return FrameCodec.escape(frame);
	}

}
