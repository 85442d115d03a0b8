/*
 * Decodes device frames from the receive buffer it shares with ReceiveThread, on its own worker
 * thread. Each pass takes the buffer lock and asks FrameParser how many whole, verified frames sit
 * at the front of the buffer. It then consumes exactly those bytes, hands status, settings and
 * list data to the DataListener, and records flags and text in ProtocolState. The parser and this
 * loop both remove bytes in place, so both run under the same lock.
 */
package com.velraria.protocol;

import com.evnevik.Nibbles;
import com.evnevik.ChecksumCodec;
import com.evnevik.WorkerThread;
import com.evnevik.ReceiveThread;
import com.evnevik.Task;
import com.evnevik.WaveHelper;

import java.util.ArrayList;
import java.util.List;

public class AnalyseThread extends WorkerThread implements Task{
	private static final byte TYPE_NONE = 0x00;
	private static final byte TYPE_STATUS = 0x01;
	private static final byte TYPE_LIST = 0x02;
	private static final byte TYPE_TEXT = 0x03;
	private static final byte TYPE_ACK = 0x04;
	private static final byte TYPE_CLEAR = 0x05;

	private DataListener listener = null;
	/**
	 * Counts complete frames and drops junk bytes ahead of them. execute relies on it leaving a
	 * verified frame at index 0.
	 */
	private ChecksumCodec parser = null;

	public AnalyseThread(DataListener listener) {
		this.listener = listener;
		this.parser = new FrameParser();
	}

	@Override
	public void run() {

		super.run();
		try {
			// The catch sits outside the loop, so an exception from execute or an interrupted
			// sleep ends the thread.
			while (!stopped) {
				// Holds this object's monitor for the whole pass so pause() and wake() can
				// wait and notify on it.
				synchronized (this) {
					if (paused) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (ReceiveThread.bufferLock != null) {
						// The receive buffer is shared with the reader thread, so it is only read
						// or trimmed while holding ReceiveThread.bufferLock.
						synchronized (ReceiveThread.bufferLock) {
							if (ReceiveThread.buffer.size() > 0) {
								execute();
							} else
								Thread.sleep(50);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void execute() throws Exception {
		
		// Only this many frames are consumed. A partial frame at the tail stays in the buffer for
		// a later pass.
		int frame_count = parser.frameLength(ReceiveThread.buffer);
		for (int i = 0; i < frame_count; i++) {
			try {
				//头码：AA 55 xx 或 A5 xx
				if (ReceiveThread.buffer.remove(0) != (byte) 0xA5) {
					ReceiveThread.buffer.remove(0);
				}
				// The byte right after the header is skipped unread.
				ReceiveThread.buffer.remove(0);
				// length counts the bytes from the type byte through the checksum, so the payload
				// is length minus 2 bytes.
				int length = ReceiveThread.buffer.remove(0) & 0xFF;
				byte type = (byte) (ReceiveThread.buffer.remove(0) & 0xFF);
				switch (type) {
				case TYPE_NONE: {
					ReceiveThread.buffer.remove(0);
					break;
				}
				case TYPE_STATUS: {
					ProtocolState.busy = true;
					int mode = ReceiveThread.buffer.remove(0) & 0xFF;
					int seconds = ReceiveThread.buffer.remove(0) & 0xFF;
					// Seconds is two bytes, low byte first: 0x2C then 0x01 gives 44 + 256 = 300.
					seconds += (ReceiveThread.buffer.remove(0) & 0xFF) << 8;
					int iBus = ReceiveThread.buffer.remove(0) & 0xFF;
					int stat = ReceiveThread.buffer.remove(0) & 0xFF;
					int preCharge = ReceiveThread.buffer.remove(0) & 0xFF & 0x1F;
					// iBus and preCharge are in tenths, so 25 becomes 2.5. A clear bit 1 in stat
					// means true, and bits 6-7 give a value from 0 to 3.
					listener.onStatus(mode, seconds, iBus / 10.0f, ((stat & 0x02) >>> 1) == 0x00, (stat & 0xC0) >>> 6,
							preCharge / 10.0f);
					break;
				}
				case TYPE_LIST: {
					ProtocolState.received = true;
					List<WaveHelper.Wave> list = new ArrayList<WaveHelper.Wave>();
					// Each payload byte becomes one item: the low seven bits are its data, and a
					// set top bit gives flag 1, so 0x85 gives data 5 and flag 1.
					for (int j = 0; j < length - 2; j++) {
						WaveHelper.Wave w = new WaveHelper.Wave();
						int wData = ReceiveThread.buffer.remove(0) & 0xFF;
						w.data = wData & 0x7F;
						if (wData > 127) {
							w.flag = 1;
						}
						list.add(w);
					}
					listener.onItems(list);
					break;
				}
				case TYPE_TEXT: {
					// Setting enabled ends the ping loop that DeviceController.startPinging runs.
					WaveHelper.enabled = true;
					// The second settings byte supplies the first two listener arguments, and this
					// first byte supplies the last two.
					byte abc = (byte) (ReceiveThread.buffer.remove(0));

					int cc = Nibbles.highNibble(abc);
					int dd = Nibbles.lowNibble(abc);
					abc = (byte) (ReceiveThread.buffer.remove(0));
					int aa = Nibbles.highNibble(abc);
					int bb = Nibbles.lowNibble(abc);
					listener.onSettings(aa, bb, cc, dd);

					ProtocolState.buffer = "";
					// 剩余字节（校验码除外）拼接为文本
					for (int j = 0; j < length - 4; j++) {
						// Each byte maps to the char with the same code, 0 to 255.
						ProtocolState.buffer += (char) (ReceiveThread.buffer.remove(0) & 0xFF);
					}
					break;
				}
				case TYPE_ACK: {
					ReceiveThread.buffer.remove(0);
					ProtocolState.busy = true;
					break;
				}
				case TYPE_CLEAR: {
					ReceiveThread.buffer.remove(0);
					ProtocolState.received = true;
					break;
				}
				}
				// 校验码
				ReceiveThread.buffer.remove(0);
			} catch (Exception ex) {
				ex.printStackTrace();
				// A frame that throws ends this pass, and the frames after it stay in the buffer.
				break;
			}
		}
	}
}
