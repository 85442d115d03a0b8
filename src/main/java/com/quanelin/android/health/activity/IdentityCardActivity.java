/*
 * Drives a Bluetooth identity-card reader: it scans for the device whose name matches READER_NAME,
 * pairs with it if needed, opens an RFCOMM socket and then polls for cards, returning the parsed
 * fields to the caller. Control runs from loadData or a tap on the card image into startDiscovery,
 * then through discoveryReceiver to pairing or connectDevice. ConnectThread sends message 1 to
 * uiHandler, which starts CardPollThread, and each poll runs readCard and passes cardResult back
 * as message 11. The flags connected, deviceFound and pairing, the static socket streams,
 * cardResult and cardFields are shared between the main thread and these worker threads.
 */
package com.quanelin.android.health.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.ivsign.android.IDCReader.IDCReaderSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class IdentityCardActivity extends BaseActivity {

	/**
	 * Discovered and bonding devices are matched against this name ignoring case.
	 */
	private static final String READER_NAME = "cvr-100b";

	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult restarts discovery when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQUEST_ENABLE_BT = 10;

	/**
	 * Same value as the platform's BluetoothDevice.BOND_BONDING (11); used as a case label in both
	 * bond-state switches.
	 */
	private static final int BOND_BONDING = 11;

	private ActionBar actionBar;
	private ImageView cardImage;
	private TextView statusText;
	private TextView nameText;
	private TextView numberText;
	private Button completeButton;

	/**
	 * Reset to false by discoveryRunnable just before each scan and set when the reader is
	 * reported, so the discovery-finished branch knows whether this scan found it.
	 */
	private boolean deviceFound;
	/**
	 * Set by ConnectThread once socket.connect succeeds; CardPollThread loops while it is true,
	 * and closeConnection clears it to stop the loop.
	 */
	private boolean connected;
	/**
	 * Only ever set to true (when createBond is invoked), so from then on message 3 shows the
	 * first-pairing text instead of the not-found text.
	 */
	private boolean pairing;
	private UUID sppUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothSocket socket;
	/**
	 * Static streams filled by ConnectThread and closed in closeConnection; readCard reports -2
	 * while either is null.
	 */
	static InputStream socketInput;
	static OutputStream socketOutput;
	/**
	 * Directory under external storage that receives base.dat and license.lic from assets in
	 * setupViews.
	 */
	private String wltDir;

	/**
	 * Result of the last readCard: -99 initially and on I/O or interrupt errors, -2 without
	 * streams, -3 or -4 when the find or select reply fails its status check, -5 for a bad info
	 * reply, 1 when the photo unpacked, 6 when fields were parsed but the photo was not.
	 */
	private int cardResult = -99;
	/**
	 * True only after IDCReaderSDK.unpack returns 1 in the latest read; passed to the caller as
	 * hasPhoto.
	 */
	private boolean photoDecoded;
	/**
	 * Ten text fields cut from the card's text block by readCard; indexes 1 and 2 are replaced by
	 * the gender and nation names.
	 */
	private String[] cardFields = new String[10];

	/**
	 * Fixed command frames written to the reader as they are; readCard sends CMD_FINDCARD,
	 * CMD_SELECTCARD and CMD_READINFO, in that order.
	 */
	byte[] CMD_RESET = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96,
			0x69, 0x00, 0x03, 0x12, (byte) 0xFF, (byte) 0xEE };

	byte[] CMD_FINDCARD = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96,
			0x69, 0x00, 0x03, 0x20, (byte) 0x01, 0x22 };

	byte[] CMD_SELECTCARD = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
			(byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x02, 0x21 };

	byte[] CMD_READINFO = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96,
			0x69, 0x00, 0x03, 0x30, 0x01, 0x32 };

	byte[] CMD_BEEP = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96,
			0x69, 0x00, 0x02, 0x00, 0x02 };

	byte[] CMD_VERSION = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96,
			0x69, 0x00, 0x02, 0x01, 0x03 };

	/**
	 * Shared reply buffer: each find and select reply lands here, and the full info reply is
	 * assembled here before its length is checked.
	 */
	byte[] readBuffer = new byte[1500];
	/**
	 * Set on the first successful read and never cleared; returnResult uses it to choose RESULT_OK
	 * over RESULT_CANCELED.
	 */
	private boolean cardRead;
	/**
	 * Kept so onDestroy can remove a discovery start that is still waiting in uiHandler.
	 */
	private Runnable discoveryRunnable;

	/**
	 * Handles the three actions registered in setupViews: a found device, a bond-state change, and
	 * the end of discovery.
	 */
	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.logError("reader_action: " + action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String deviceName = device.getName();
				DebugLog.logLongError("reader", "deviceName" + deviceName);
				// Only a device whose name matches READER_NAME, ignoring case, is paired or
				// connected. Other discovered devices are ignored and do not set deviceFound.
				if (device != null && deviceName != null
						&& deviceName.equalsIgnoreCase(READER_NAME)) {
					deviceFound = true;
					DialogUtils.dismissProgress();
					statusText.setText("开始绑定设备");
					// Discovery stops as soon as the reader is seen, so no further found events
					// arrive for this scan.
					bluetoothAdapter.cancelDiscovery();
					switch (device.getBondState()) {
					case BluetoothDevice.BOND_NONE:
						try {
							pairing = true;
							// createBond is reached through reflection; any failure is only
							// printed. A successful bond comes back later as
							// ACTION_BOND_STATE_CHANGED, and the branch below connects then.
							Method createBondMethod = BluetoothDevice.class
									.getMethod("createBond");
							createBondMethod.invoke(device);
							statusText.setText("配对中...");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// A bond already in progress needs nothing here; the bond-state branch
					// connects once it reaches BOND_BONDED.
					case BOND_BONDING:
						break;
					case BluetoothDevice.BOND_BONDED:
						connectDevice(device);
						break;
					}

				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Completes the pairing path: when the reader becomes bonded it is connected, and
				// a drop back to BOND_NONE is shown as a pairing failure.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null
						&& READER_NAME.equalsIgnoreCase(device.getName())) {
					switch (device.getBondState()) {
					case BluetoothDevice.BOND_NONE:
						DebugLog.logInfo("none");
						statusText.setText("配对失败");
						break;
					case BOND_BONDING:
						DebugLog.logInfo("bonding");
						break;
					case BluetoothDevice.BOND_BONDED:
						DebugLog.logInfo("bonded");
						connectDevice(device);
						break;
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Fires at the end of every scan, including one ended early by cancelDiscovery
				// after the reader was found.
				DialogUtils.dismissProgress();
				// The not-found message is posted only when the reader was not reported during
				// this scan.
				if (!deviceFound) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "未找到,请打开读卡器！";
					uiHandler.sendMessage(msg);
					DebugLog.logError("no find device bluetooth");
				}
			}

		}
		
	};


	/**
	 * Message codes: 0 connecting, 1 connected (starts polling), 2 connection failed (re-enables
	 * the card image for another try), 3 reader not found, 11 poll result. It also runs the
	 * delayed discoveryRunnable.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			obtainMessage();
			if (msg.what == 0) {
				statusText.setText("扫描中...");
			} else if (msg.what == 1) {
					// One poll thread is started per successful connection message; it runs until
					// connected goes false.
					new CardPollThread().start();
					ToastUtil.showToast(IdentityCardActivity.this,
							msg.obj.toString());
					statusText.setText("读卡中，请放置卡片...");
					cardImage.setImageResource(R.drawable.pic_sfz_chenggong);
					// While connected, the card image is disabled so a tap cannot restart
					// discovery; message 2 enables it again.
					cardImage.setEnabled(false);
			} else if (msg.what == 2) {
				cardImage
						.setImageResource(R.drawable.identity_card_btn_selector);
				cardImage.setEnabled(true);
				statusText.setText(msg.obj.toString());
				ToastUtil.showToast(IdentityCardActivity.this, msg.obj.toString());
			} else if (msg.what == 3) {
				if (pairing) {
					statusText.setText("初次配对，请稍等...");
				} else {
					statusText.setText(msg.obj.toString());
				}
			} else if (msg.what == 11) {
				// Message 11 is delivered with dispatchMessage from CardPollThread, so this method
				// runs on that worker thread; the view updates are therefore moved to the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (cardResult > 0) {
							nameText.setText(cardFields[0]);
							numberText.setText(cardFields[5]);
							statusText.setText("读取成功，可更换卡片！");
							cardRead = true;
						} else {
							// Codes -3 and -4 have no branch, so a poll with no card present
							// leaves the status text as it was.
							if (cardResult == -2) {
								statusText.setText("蓝牙连接异常");
							}
							if (cardResult == -5) {
								statusText.setText("读卡失败");
								ToastUtil.showToast(IdentityCardActivity.this,
										"读卡失败,请重新放卡!");
							}
							if (cardResult == -99) {
								statusText.setText("操作异常");
							}
						}
					}
				});
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_identity_card;
	}

	@Override
	protected void setupViews() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.settDisplayBackAsUpEnabled(true);
		actionBar.setTitle("扫描身份证");
		actionBar.setBackAction(new ActionBar.ActionBarAction() {

			@Override
			public int getIconRes() {
				return -1;
			}

			@Override
			public void onAction(View view) {
				finish();
			}
		});
		
		// Null when the device has no Bluetooth hardware; startDiscovery checks for that before
		// any use.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		wltDir = Environment.getExternalStorageDirectory() + "/wltlib";
		File file = new File(wltDir + "/base.dat");
		// Each file is copied from assets only when missing, so later launches reuse the existing
		// copies.
		if (!file.exists()) {
			copy(this, "base.dat", wltDir, "base.dat");
		}

		File file1 = new File(wltDir + "/license.lic");
		if (!file1.exists()) {
			copy(this, "license.lic", wltDir, "license.lic");
		}
		IntentFilter foundFilter = new IntentFilter();
		foundFilter.addAction(BluetoothDevice.ACTION_FOUND);
		foundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		foundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered once here and unregistered in onDestroy; the pair must stay matched or
		// unregisterReceiver throws.
		registerReceiver(discoveryReceiver, foundFilter);
	}

	@Override
	protected void initViews() {
		cardImage = (ImageView) findViewById(R.id.imgView_identity_card);
		statusText = (TextView) findViewById(R.id.tv_identity_card);
		nameText = (TextView) findViewById(R.id.edt_register_input_card_name);
		numberText = (TextView) findViewById(R.id.edt_register_input_card_number);
		completeButton = (Button) findViewById(R.id.btn_register_complete);
	}

	@Override
	protected void setListeners() {
		cardImage.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		startDiscovery();
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register_complete:
			finish();
			break;
		case R.id.imgView_identity_card:
				startDiscovery();
			break;
		}
	}

	/**
	 * Discovery restarts only if the user enabled Bluetooth and the adapter already reports
	 * STATE_ON.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					startDiscovery();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable and cancelling discovery stops a scan that would otherwise
		// outlive the activity; closeConnection also ends the poll loop.
		unregisterReceiver(discoveryReceiver);
		if (bluetoothAdapter != null) {
			uiHandler.removeCallbacks(discoveryRunnable);
			bluetoothAdapter.cancelDiscovery();
		}
		closeConnection();
	}
	
	/**
	 * Every route out of the screen, including the back action and the complete button, passes
	 * through here, so a result is always set before closing.
	 */
	public void finish() {
		returnResult();
		super.finish();
	}

	private void returnResult() {
		Intent intent = new Intent();
		// Taken from the text views, so both are empty strings when no card was read.
		intent.putExtra("cardName", nameText.getText().toString());
		intent.putExtra("cardNumber", numberText.getText().toString());
		// 登录页按身份证登录时读 cardInfo（0 姓名，1 性别，3 出生日期，5 号码）和 hasPhoto（zp.bmp 已解出）
		intent.putExtra("cardInfo", cardFields);
		intent.putExtra("hasPhoto", photoDecoded);
		if(cardRead){
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED, null);
		}
		
	}

	/**
	 * 读卡线程
	 */
	class CardPollThread extends Thread {

		/**
		 * One Message is reused for every iteration of this thread.
		 */
		private Message message;

		public void run() {
			// The loop checks connected only between polls, so after closeConnection it can take
			// up to one readCard plus the 3000 ms sleep to exit.
			while (connected) {
				readCard();

				if (message == null) {
					message = new Message();
					message.obj = "";
				}
				// obj now holds an Integer, whose text is never empty, so the check below passes
				// on every iteration.
				message.obj = cardResult;
				message.what = 11;
				if (!message.obj.toString().equals(""))
					uiHandler.dispatchMessage(message);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 关闭链接
	 */
	public void closeConnection() {
		DebugLog.logInfo("close---" + connected);
		// Clearing connected first lets the poll loop stop; the 100 ms pause comes before the
		// streams and the socket are closed.
		if (connected) {
			connected = false;
			try {
				Thread.sleep(100);
				if (socketInput != null)
					socketInput.close();
				if (socketOutput != null)
					socketOutput.close();
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				DebugLog.logError("Close error..." + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搜索蓝牙
	 */
	private void startDiscovery() {
		// Three outcomes: no adapter shows a toast; a disabled adapter opens the enable prompt,
		// whose answer lands in onActivityResult; otherwise a scan is scheduled unless one is
		// already running.
		if (bluetoothAdapter == null) {
			ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				if (bluetoothAdapter != null
						&& !bluetoothAdapter.isDiscovering()) {
					discoveryRunnable = new Runnable() {
						@Override
						public void run() {
							// Resetting the flag right before the scan makes the finished
							// broadcast reflect only this scan.
							deviceFound = false;
							bluetoothAdapter.startDiscovery();
						}
					};
					// The scan starts 2000 ms after the request while the progress dialog is
					// shown; the found and finished branches dismiss it.
					uiHandler.postDelayed(discoveryRunnable, 2000);
					DialogUtils.showProgress(this, true,"正在搜索读卡器...");
				} else
					ToastUtil.showToast(this, "搜索中，请稍后...");
			}
		}
	}

	/**
	 * 连接设备
	 */
	private void connectDevice(BluetoothDevice device) {
		ConnectThread conn = new ConnectThread(device);
		conn.start();
	}

	/**
	 * 连接线程
	 */
	class ConnectThread extends Thread {

		BluetoothDevice device;

		/**
		 * The socket is created on the caller's thread and stored in the shared field; on failure
		 * it stays null and run reports a connection failure.
		 */
		public ConnectThread(BluetoothDevice device) {
			DebugLog.logLongError("reader", "Connect");
			this.device = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(sppUuid);
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = tmp;
		}

		public void run() {
			// A scan still running is cancelled before the blocking connect.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}

			try {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "正在连接读卡器...";
				uiHandler.sendMessage(msg);

				DebugLog.logLongError("reader", "开始连接...");
				if (socket == null)
					throw new IOException("socket not created");
				// Blocks this worker thread until the link is up or an IOException is thrown.
				socket.connect();
				// connected becomes true before the streams are assigned; a readCard in that gap
				// sees null streams and returns -2.
				connected = true;
				socketInput = socket.getInputStream();
				socketOutput = socket.getOutputStream();
				Message mes = new Message();
				mes.what = 1;
				mes.obj = "连接成功...";
				uiHandler.sendMessage(mes);
				DebugLog.logLongError("reader", "连接成功...");
			} catch (IOException e) {
				DebugLog.logInfo("IOException---" + connected + "\n" + e);
				connected = false;

				Message msg = new Message();
				msg.what = 2;
				msg.obj = "连接失败,请重新连接！";
				uiHandler.sendMessage(msg);
				DebugLog.logLongError("reader", "连接失败！");
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * 民族名称
	 */
	private String nationName(int nation) {
		// Maps nation codes 1 to 56, 97 and 98 to names; any other code yields an empty string.
		String name = "";
		switch (nation) {
		case 1:
			name = "汉";
			break;
		case 2:
			name = "蒙古";
			break;
		case 3:
			name = "回";
			break;
		case 4:
			name = "藏";
			break;
		case 5:
			name = "维吾尔";
			break;
		case 6:
			name = "苗";
			break;
		case 7:
			name = "彝";
			break;
		case 8:
			name = "壮";
			break;
		case 9:
			name = "布依";
			break;
		case 10:
			name = "朝鲜";
			break;
		case 11:
			name = "满";
			break;
		case 12:
			name = "侗";
			break;
		case 13:
			name = "瑶";
			break;
		case 14:
			name = "白";
			break;
		case 15:
			name = "土家";
			break;
		case 16:
			name = "哈尼";
			break;
		case 17:
			name = "哈萨克";
			break;
		case 18:
			name = "傣";
			break;
		case 19:
			name = "黎";
			break;
		case 20:
			name = "傈僳";
			break;
		case 21:
			name = "佤";
			break;
		case 22:
			name = "畲";
			break;
		case 23:
			name = "高山";
			break;
		case 24:
			name = "拉祜";
			break;
		case 25:
			name = "水";
			break;
		case 26:
			name = "东乡";
			break;
		case 27:
			name = "纳西";
			break;
		case 28:
			name = "景颇";
			break;
		case 29:
			name = "柯尔克孜";
			break;
		case 30:
			name = "土";
			break;
		case 31:
			name = "达斡尔";
			break;
		case 32:
			name = "仫佬";
			break;
		case 33:
			name = "羌";
			break;
		case 34:
			name = "布朗";
			break;
		case 35:
			name = "撒拉";
			break;
		case 36:
			name = "毛南";
			break;
		case 37:
			name = "仡佬";
			break;
		case 38:
			name = "锡伯";
			break;
		case 39:
			name = "阿昌";
			break;
		case 40:
			name = "普米";
			break;
		case 41:
			name = "塔吉克";
			break;
		case 42:
			name = "怒";
			break;
		case 43:
			name = "乌孜别克";
			break;
		case 44:
			name = "俄罗斯";
			break;
		case 45:
			name = "鄂温克";
			break;
		case 46:
			name = "德昂";
			break;
		case 47:
			name = "保安";
			break;
		case 48:
			name = "裕固";
			break;
		case 49:
			name = "京";
			break;
		case 50:
			name = "塔塔尔";
			break;
		case 51:
			name = "独龙";
			break;
		case 52:
			name = "鄂伦春";
			break;
		case 53:
			name = "赫哲";
			break;
		case 54:
			name = "门巴";
			break;
		case 55:
			name = "珞巴";
			break;
		case 56:
			name = "基诺";
			break;
		case 97:
			name = "其他";
			break;
		case 98:
			name = "外国血统中国籍人士";
			break;
		}
		return name;
	}

	/**
	 * 读取身份证
	 */
	private void readCard() {
		// Three-step exchange: the find reply must carry 0x9F at index 9, the select reply 0x90 at
		// index 9, and then the info reply is read, possibly in two chunks.
		byte[] tempBuffer = new byte[1500];
		try {
			if (socketInput != null && socketOutput != null) {
				socketOutput.write(CMD_FINDCARD);
				Thread.sleep(200);
				// The byte count read is not used; only the status byte at index 9 is checked.
				socketInput.read(readBuffer);

				if (readBuffer[9] == (byte) 0x9F) {
					socketOutput.write(CMD_SELECTCARD);
					Thread.sleep(200);
					int j = socketInput.read(readBuffer);
					if (readBuffer[9] == (byte) 0x90) {
						socketOutput.write(CMD_READINFO);
						Thread.sleep(1000);
						// The info reply is given 1000 ms, then 500 ms more; if nothing is
						// available after both waits, j keeps the select reply's count.
						if (socketInput.available() > 0) {
							j = socketInput.read(tempBuffer);
						} else {
							Thread.sleep(500);
							if (socketInput.available() > 0) {
								j = socketInput.read(tempBuffer);
							}
						}
						int i = 0;
						// A first chunk shorter than 1294 bytes gets a second read appended after
						// it, with i counting the total: for example, chunks of 1024 and 271 bytes
						// give i = 1295.
						if (j < 1294) {
							int k = 0;
							for (k = 0; k < j; k++, i++)
								readBuffer[i] = tempBuffer[k];

							Thread.sleep(1000);
							j = 0;
							if (socketInput.available() > 0) {
								j = socketInput.read(tempBuffer);
							} else {
								Thread.sleep(500);
								if (socketInput.available() > 0) {
									j = socketInput.read(tempBuffer);
								}
							}
							for (k = 0; k < j; k++, i++)
								readBuffer[i] = tempBuffer[k];
						} else {
							int k = 0;
							for (k = 0; k < j; k++, i++)
								readBuffer[i] = tempBuffer[k];
						}

						String name = "";
						// Only a reply of exactly 1295 bytes with 0x90 at index 9 is parsed; any
						// other length gives -5.
						if (i == 1295) {
							if (readBuffer[9] == (byte) 0x90)
							{
								int m = 0;
								// 256 bytes starting at offset 14 are decoded with the charset
								// named by the read_card_utf16 string resource, then re-encoded as
								// UTF-8 and decoded with the platform default charset.
								byte[] temp = new byte[256];
								for (m = 0; m < temp.length; m++)
									temp[m] = readBuffer[m + 14];
								name = new String(temp,
										getString(R.string.read_card_utf16));

								String UTF8_str = new String(name.getBytes("UTF-8"));
								// Fixed character ranges of lengths 15, 1, 2, 8, 35, 18, 15, 8, 8
								// and 18 cover characters 0 to 127 of the text block.
								cardFields[0] = UTF8_str.substring(0, 15);
								cardFields[1] = UTF8_str.substring(15, 16);
								cardFields[2] = UTF8_str.substring(16, 18);
								cardFields[3] = UTF8_str.substring(18, 26);
								cardFields[4] = UTF8_str.substring(26, 61);
								cardFields[5] = UTF8_str.substring(61, 79);
								cardFields[6] = UTF8_str.substring(79, 94);
								cardFields[7] = UTF8_str.substring(94, 102);
								cardFields[8] = UTF8_str.substring(102, 110);
								cardFields[9] = UTF8_str.substring(110, 128);

								// Code "1" becomes 男; any other value becomes 女.
								if (cardFields[1].equals("1"))
									cardFields[1] = "男"; // 性别
								else
									cardFields[1] = "女";

								try {
									// A nation field that does not parse as an integer leaves an
									// empty name.
									int i_nation = Integer.parseInt(
											cardFields[2].toString());
									cardFields[2] = nationName(i_nation);
								} catch (Exception e) {
									cardFields[2] = "";
								}

								photoDecoded = false;
								try {
									// The photo is unpacked only after Init returns 0: the first
									// 1295 reply bytes go into a 1384-byte buffer passed to unpack
									// with the fixed Photo array. Either way the text fields stay
									// filled, and result 6 is still above 0, so the handler shows
									// them.
									if (IDCReaderSDK.Init() == 0) {
										byte[] pDataIn = new byte[1384];
										byte[] Photo = { 5, 0, 1, 0, 91, 3, 51,
												1, 90, -77, 30, 0 };

										for (int k = 0; k < 1295; k++)
											pDataIn[k] = readBuffer[k];
										
										int iResult = 0;
										iResult = IDCReaderSDK.unpack(pDataIn,
												Photo);
										if (iResult == 1) {
											cardResult = 1;
											photoDecoded = true;
										} else {
											cardResult = 6;
										}
									} else {
										cardResult = 6;
									}
								} catch (Exception e) {
									cardResult = 6;
								}
							} else {
								cardResult = -5;
							}
						} else {
							cardResult = -5;
						}
					} else {
						cardResult = -4;
					}
				} else {
					cardResult = -3;
				}
			} else {
				cardResult = -2;
			}
		} catch (IOException e) {
			cardResult = -99;
		} catch (InterruptedException e) {
			cardResult = -99;
		}
	}

	private void copy(Context context, String ASSETS_NAME, String savePath,
			String saveName) {
		// The directory is created if missing; the asset is copied in 7168-byte blocks only when
		// the target file does not exist yet.
		String filename = savePath + "/" + saveName;
		File dir = new File(savePath);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			if (!(new File(filename)).exists()) {

				InputStream is = context.getResources().getAssets()
						.open(ASSETS_NAME);
				FileOutputStream fos = new FileOutputStream(filename);
				byte[] buffer = new byte[7168];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
		}

	}
	
}
