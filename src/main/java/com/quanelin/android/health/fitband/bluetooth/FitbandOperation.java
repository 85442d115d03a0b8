/*
 * Controls a band over a bound Bluetooth service with text AT commands and routes its replies to
 * callbacks. The constructor binds the service and registers a receiver for GATT broadcasts. Once
 * the service binds and initializes, any device already stored by connect is connected; a connect
 * call after that point connects right away. Each command method sets commandType before writing,
 * and onDataAvailable uses the current commandType to choose the callback for the next reply.
 * release unregisters the receiver and unbinds the service.
 */
package com.quanelin.android.health.fitband.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.quanelin.android.health.fitband.callback.BandDataCallback;
import com.quanelin.android.health.fitband.callback.CommandListener;
import com.quanelin.android.health.fitband.receiver.FitbandBroadcastReceiver;
import com.quanelin.android.health.fitband.service.FitbandBluetoothService;
import com.quanelin.android.health.utils.DebugLog;

public class FitbandOperation {
	private static final String TAG = FitbandOperation.class.getSimpleName();
	/**
	 * Becomes true only after the bound service initializes; connect uses it to choose between
	 * connecting now and leaving it to onServiceConnected.
	 */
	private boolean connected = false;
	private FitbandBluetoothService service;
	private BluetoothDevice device;
	private Context context;
	private BandDataCallback callback;
	private CommandListener dataCallback;
	/**
	 * Code of the last command sent, which picks the handler for incoming data. Only one code is
	 * held at a time, so a reply that arrives after a newer command is sent goes to the newer
	 * command's handler.
	 */
	private int commandType = 0;

	public FitbandOperation(Context context) {

		this.context = context;
		Intent gattServiceIntent = new Intent(context, FitbandBluetoothService.class);
		context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// On TIRAMISU and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, createIntentFilter());
		}
	}

	/***
	 * 16进制转byte数组
	 * 
	 * @param hexString
	 *            原字符串
	 * @return byte数组
	 */
	public static byte[] hexToBytes(String hexString) {
		// Reads the input as pairs of digits looked up in "0123456789ABCDEF", e.g. "4F4B" gives
		// 0x4F, 0x4B. A final unpaired character is ignored.
		char[] hex = hexString.toCharArray();
		// 转rawData长度减半
		int length = hex.length / 2;
		byte[] rawData = new byte[length];
		for (int i = 0; i < length; i++) {
			int high = "0123456789ABCDEF".indexOf(hex[i * 2]);
			int low = "0123456789ABCDEF".indexOf(hex[i * 2 + 1]);
			// The mask keeps the value within one byte before the cast, e.g. "FF" gives 255, which
			// is stored as the byte -1.
			int value = (high * 16 + low) & 0xFF;
			rawData[i] = (byte) value;
		}
		return rawData;
	}

	public void connect(BluetoothDevice device, BandDataCallback callback) {
		this.device = device;
		this.callback = callback;
		// Until the service has initialized, only the device is stored; onServiceConnected
		// connects it later.
		if (connected) {
			service.connect(device.getAddress());
		}
	}

	public void setDataCallback(CommandListener callback) {
		this.dataCallback = callback;
	}

	public void disconnect() {
		if (service != null) {
			service.disconnect();
		}
	}

	public void release() {
		context.unregisterReceiver(receiver);
		context.unbindService(serviceConnection);
	}

	/**
	 * 监听是否绑定到存在的服务
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			FitbandOperation.this.service = ((FitbandBluetoothService.LocalBinder) service).getService();
			Log.e("this.bluetoothService:", FitbandOperation.this.service + "");
			// If initialization fails, connected stays false, so later connect calls only store
			// the device.
			if (!FitbandOperation.this.service.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				return;
			} else {
				connected = true;
				if (device != null) {
					FitbandOperation.this.service.connect(device.getAddress());
				}
				Log.e(TAG, "mBluetoothLeService is okay");
			}

		}
	};

	FitbandBroadcastReceiver receiver = new FitbandBroadcastReceiver(new FitbandBroadcastReceiver.Listener() {

		// 连接成功
		@Override
		public void onConnected(Context context, Intent intent) {
			if (callback == null) {
				Log.d(TAG, "FitbandBluetoothOperation.this.BOcallback is null.");
			} else {
				callback.onGattConnected(context, intent);
			}
		}

		// 断开连接
		@Override
		public void onDisconnected(Context context, Intent intent) {
			Log.e(TAG, "断开蓝牙连接");
			if (callback == null) {
				Log.d(TAG, "FitbandBluetoothOperation.this.BOcallback is null.");
			} else {
				callback.onGattDisconnected(context, intent);
			}
		}

		// 所有服务已被发现
		@Override
		public void onServicesDiscovered(Context context, Intent intent) {
			if (callback == null) {
				Log.d(TAG, "FitbandBluetoothOperation.this.BOcallback is null.");
			} else {
				callback.onServicesDiscovered(context, intent);
			}
		}

		// 接收数据
		@Override
		public void onDataAvailable(Context context, Intent intent) {
			// The reply is a hex string that may contain spaces; they are removed before decoding.
			final String data = intent.getStringExtra("com.kaiyun.fitband.library.le.EXTRA_DATA");
			if (data != null) {
				DebugLog.logDebugWithTag(TAG, "data:" + data.replace(" ", ""));
				DebugLog.logDebugWithTag(TAG, "data value:" + new String(hexToBytes((data.replace(" ", "")))));
				if (callback == null) {
					Log.d(TAG, "FitbandBluetoothOperation.this.BOcallback is null.");
				} else {
					// Types 0, 3 and any unknown code pass the raw hex string on. The other types
					// decode it to bytes and build a String in the platform default charset. Type
					// 5 goes to the CommandListener and is dropped when none is set.
					switch (commandType) {
					case 0:
						callback.onRawData(data);
						break;
					case 1:
						callback.onBondResult(new String(hexToBytes((data.replace(" ", "")))));
						break;
					case 2:
						callback.onDestinationResult(new String(hexToBytes((data.replace(" ", "")))));
						break;
					case 3:
						callback.onPaceResult(data);
						break;
					case 4:
						callback.onSimpleValueResult(new String(hexToBytes((data.replace(" ", "")))));
						break;
					case 5:
						if (dataCallback != null) {
							dataCallback.onCommandResult(new String(hexToBytes((data.replace(" ", "")))));
						}
						break;
					case 6:
						callback.onVersionResult(new String(hexToBytes((data.replace(" ", "")))));
						break;
					case 7:
						callback.onSitResult(new String(hexToBytes((data.replace(" ", "")))));
						break;
					case 8:
						callback.onHeartbeatResult(new String(hexToBytes((data.replace(" ", "")))));
						break;
					default:
						callback.onRawData(data);
						break;
					}
				}
			}
		}
	});

	/**
	 * 注册接收的类型
	 *
	 */
	public IntentFilter createIntentFilter() {
		// Adds the four GATT actions and the system UUID action that the receiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kaiyun.fitband.library.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.kaiyun.fitband.library.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.kaiyun.fitband.library.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.kaiyun.fitband.library.le.ACTION_DATA_AVAILABLE");
		filter.addAction("android.bluetooth.device.action.UUID");
		return filter;
	}

	/**
	 * Sends "AT+", the command and CRLF, e.g. "VER" becomes "AT+VER\r\n". When no service is
	 * bound, the command is only logged.
	 */
	private void sendCommand(String command) {
		DebugLog.logDebugWithTag(TAG, "AT+" + command);
		if (service != null) {
			service.writeBytes(("AT+" + command + "\r\n").getBytes());
		} else {
			DebugLog.logDebugWithTag(TAG, "bluetoothService==null");
		}

	}

	/**
	 * 写入AT命令，超过20字节时分包发送
	 */
	public void writeSimpleValue(String isBond) {
		// Type 4 sends the reply to onSimpleValueResult.
		commandType = 4;
		String command = "AT+" + isBond + "\r\n";
		DebugLog.logDebugWithTag("writeSimpleValue", command + "-------" + command.length());
		if (service != null) {
			// A command longer than 20 characters goes out as its first 20 characters, then the
			// rest after a 200 ms sleep that blocks the calling thread. For example, 24 characters
			// are sent as 20 and then 4.
			if (command.length() > 20) {
				// 分包发送
				service.writeBytes((command.substring(0, 20)).getBytes());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				service.writeBytes((command.substring(20)).getBytes());
			} else {
				service.writeBytes((command).getBytes());
			}
		}
	}

	public void writeAutoSleepValue(String time) {
		DebugLog.logDebugWithTag("writeAutoSlpValue", time);
		// Type 7 sends the reply to onSitResult.
		commandType = 7;
		String command = "AT+" + time + "\r\n";
		if (service != null) {
			if (command.length() > 20) {
				// 分包发送
				service.writeBytes((command.substring(0, 20)).getBytes());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				service.writeBytes((command.substring(20)).getBytes());
			} else {
				service.writeBytes((command).getBytes());
			}

		}
	}

	/**
	 * 发送命令，返回原始数据
	 */
	public void readValue(String type) {
		commandType = 0;
		sendCommand(type);
	}

	/**
	 * 配对命令
	 */
	public void bond() {
		commandType = 1;
		sendCommand("BOND");
	}

	/**
	 * 确认配对，不等待返回
	 */
	public void confirmBond() {
		// commandType is left as it was, so any reply goes to the handler of the previous command.
		sendCommand("BOND=1");
	}

	/**
	 * 设置或查询DEST值
	 * 
	 * @param address
	 *            需要补为5位，不足前补零。
	 */
	public void setDestination(String address) {
		commandType = 2;
		if (address == null || address.equals("")) {
			// 查询当前值
			sendCommand("DEST");
		} else {
			// Pads the number to five digits, e.g. "42" becomes "DEST=00042". Input that is not an
			// integer makes parseInt throw NumberFormatException.
			sendCommand("DEST=" + String.format("%05d", Integer.parseInt(address)));
		}
	}

	/**
	 * 查询步频
	 */
	public void queryPace() {
		commandType = 3;
		sendCommand("PACE");
	}

	/**
	 * 查询版本
	 */
	public void queryVersion() {
		commandType = 6;
		sendCommand("VER");
	}

	/**
	 * 设置或查询SIT值
	 * 
	 * @param count
	 *            为空时查询
	 */
	public void setSitValue(String count) {
		// Type 5 sends SIT replies to the CommandListener, not to onSitResult.
		commandType = 5;
		if (count == null || count.equals("")) {
			// 查询当前值
			sendCommand("SIT");
		} else {
			sendCommand("SIT=" + count);
		}
	}

	/**
	 * 启用心率
	 */
	public void enableHeartbeat() {
		// Enabling and disabling share type 8, so both replies reach onHeartbeatResult.
		commandType = 8;
		sendCommand("HBK=1");
	}

	/**
	 * 禁用心率
	 */
	public void disableHeartbeat() {
		commandType = 8;
		sendCommand("HBK=0");
	}

}
