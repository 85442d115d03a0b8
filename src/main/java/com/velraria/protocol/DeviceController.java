/*
 * Owns the reader, command-sending and analysing threads for one port and sink, plus short-lived
 * tasks that repeat a command. startThreads replaces any running reader, sender and analyser with
 * new ones and starts the retry task; stopThreads stops them in the reverse order. Command methods
 * act only while a send thread exists, that is, after startThreads and before stopThreads, and
 * they send through SendCommandThread's static methods. Pausing touches only the reader and the
 * analyser, so the sender keeps sending its periodic frame.
 */
package com.velraria.protocol;

import com.evnevik.Reader;
import com.evnevik.Sender;
import com.evnevik.WorkerThread;
import com.evnevik.ReceiveThread;
import com.evnevik.WaveHelper;

public class DeviceController {

	private Reader port;
	private DataListener listener;
	private Sender sink;

	private ReceiveThread serialReader;// thread for the serial
	private AnalyseThread analyseThread;
	private SendCommandThread sendThread;// thread for sending data
	private RetryTask retryTask;
	private HeartbeatTask heartbeatTask;

	public DeviceController(Reader port, Sender sink, DataListener listener) {
		super();
		this.port = port;
		this.listener = listener;
		this.sink = sink;
		ProtocolState.reset();
	}

	/**
	 * Shared flags are cleared before the new threads start, so the new threads do not see flags
	 * from an earlier run.
	 */
	public void startThreads() {
		ProtocolState.reset();

		if (serialReader != null) {
			serialReader.requestStop();
			serialReader = null;
		}

		serialReader = new ReceiveThread(port, listener);
		serialReader.start();

		if (sendThread != null) {
			sendThread.requestStop();
			sendThread = null;
		}

		// Building the sender installs sink as the static sink and makes the new thread its owner,
		// so the old sender, already asked to stop, will not close it.
		sendThread = new SendCommandThread(sink);
		sendThread.setName("sendcmd thread");
		sendThread.start();

		if (analyseThread != null) {
			analyseThread.requestStop();
			analyseThread = null;
		}
		analyseThread = new AnalyseThread(listener);
		analyseThread.setName("analyse thread");
		analyseThread.start();
		// Called after sendThread is set, because startRetryTask does nothing without it.
		startRetryTask(true);
	}

	public void stopThreads() {
		ProtocolState.reset();

		if (analyseThread != null) {
			analyseThread.requestStop();
			analyseThread = null;
		}

		if (sendThread != null) {
			sendThread.requestStop();
			sendThread = null;
		}

		if (serialReader != null) {
			serialReader.requestStop();
			serialReader = null;
		}
		System.gc();
	}

	public void pauseThreads() {
		if (serialReader != null) {
			serialReader.pause();
		}
		if (analyseThread != null) {
			analyseThread.pause();
		}
	}

	public void resumeThreads() {
		if (serialReader != null) {
			serialReader.wake();
		}
		if (analyseThread != null) {
			analyseThread.wake();
		}
	}

	/**
	 * A ping is sent every second until a text frame sets WaveHelper.enabled, so if no reply ever
	 * arrives this thread never ends.
	 */
	public void startPinging() {
		if (sendThread != null) {
			(new Thread() {
				@Override
				public void run() {
					// Cleared first, so that a text frame from an earlier run cannot end the loop
					// before any ping is sent.
					WaveHelper.enabled = false;
					for (; WaveHelper.enabled == false;) {
						SendCommandThread.sendPing();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	///////////// 重试任务 //////////////
	protected void startRetryTask(boolean enable) {
		// With enable false, any running retry task is stopped and a single CMD_START_OFF frame is
		// sent instead.
		if (sendThread != null) {
			if (retryTask != null) {
				retryTask.requestStop();
				retryTask = null;
			}
			if (enable) {
				retryTask = new RetryTask();
				retryTask.start();// 每100毫秒发送一次，共10次
			} else {
				SendCommandThread.sendStartOff();
			}
		}
	}

	private class RetryTask extends WorkerThread {

		@Override
		public void run() {
			super.run();
			int count = 0;
			while (!stopped) {
				try {
					// The sleep comes before each send, so the first CMD_START frame goes out
					// after about 100 ms. An interrupt only cuts the wait short.
					sleep(100);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				++count;
				SendCommandThread.sendCmd1();
				// After ten sends the loop ends, even if no one has stopped the task.
				if (count < 10)
					continue;
				else
					break;
			}
			// Clears the controller's reference, so a later startRetryTask finds no task to stop.
			retryTask = null;
		}
	}

	//////////////// 心跳 ////////////////////

	public void startHeartbeat(boolean enable) {
		if (sendThread != null) {
			if (heartbeatTask != null) {
				heartbeatTask.requestStop();
				heartbeatTask = null;
			}
			if (enable) {
				 heartbeatTask = new HeartbeatTask();
				 heartbeatTask.start();// 每120毫秒发送一次，共10次
			} else {
				SendCommandThread.sendCmd2();
			}
		}
	}

	private class HeartbeatTask extends WorkerThread {
		@Override
		public void run() {
			super.run();
			int count = 0;
			while (!stopped) {
				try {
					// If the sleep is interrupted, nothing is sent, count does not advance, and
					// requestStop is called.
					sleep(120);
					SendCommandThread.sendStop();
					++count;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					this.requestStop();
				}

				if (count < 10)
					continue;
				else
					break;
			}
			heartbeatTask = null;
		}
	}

	/**
	 * With standby true, this sends the same CMD_STOP frame that HeartbeatTask repeats; with
	 * false, it sends CMD_STAND_BY once.
	 */
	public void setStandby(boolean standby) {
		if (sendThread != null) {
			if (standby) {
				SendCommandThread.sendStop();
			} else {
				SendCommandThread.sendCmd2();
			}
		}
	}
}
