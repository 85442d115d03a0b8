/*
 * Runs an ECG measurement screen in one of two modes picked by the "result" intent extra: live
 * measurement, where the user connects a device and watches the wave, or replay, where a saved
 * result is shown and an ECG file is read in the background. A single main-thread Handler is the
 * hub: the drawing view and, after the connect screen returns, EcgFileReceiver post numbered
 * messages to it, and it updates heart rate, gain, battery, pulse and result views and pauses or
 * resumes drawing. When a final result arrives it offers to upload the received ECG file as a
 * multipart POST. Lifecycle methods start and stop ReceiveService, the drawing thread and the
 * "disconnect" receiver in matching pairs.
 */
package com.quanelin.android.health.ecg.ecgdemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.activity.history.EcgHisRecordsActivity;
import com.quanelin.android.health.ecg.bluetooth.ConnectActivity;
import com.quanelin.android.health.ecg.draw.BackGround;
import com.quanelin.android.health.ecg.draw.DrawThreadPC80B;
import com.quanelin.android.health.ecg.storage.IntListFile;
import com.quanelin.android.health.ecg.recvdata.ReceiveService;
import com.quanelin.android.health.ecg.recvdata.EcgFileReceiver;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class EcgActivity extends Activity implements View.OnClickListener {

	/* 心电绘图控件 */
	private DrawThreadPC80B drawThread;
	/**
	 * Grid drawn behind the wave; setGain updates it together with drawThread so the grid scale
	 * and the trace stay in step.
	 */
	private BackGround background;
	/**
	 * Runs drawThread as a Runnable; created only while null in onResume and set back to null in
	 * onDestroy, so at most one is started per activity instance.
	 */
	private Thread drawingThread;

	private TextView hrView;
	private TextView gainView;
	private TextView msgView;

	private ImageView smoothView;// 心电滤波
	private ImageView pulseView;
	private ImageView batteryView;
	private ImageView deviceIntroView;
	private TextView commentView;

	private LinearLayout bottomLayout;
	private LinearLayout leftBottomLayout;
	private RelativeLayout enterStartLayout;
	private Animation loadingAnimation;

	private TextView pc80bMsgView;//提示上次测量的结果
	private TextView connectButton;
	private TextView replayButton;
	private TextView resultMsgView;

	private ActionBar actionBar;
	/**
	 * Flipped on each click of the connect button for which location permission is granted; true
	 * means the next click disconnects.
	 */
	private boolean connected;
	/**
	 * Indexed by the "nResult" value of a final-result message, so that value must stay within
	 * this string array's bounds.
	 */
	private String[] measureResults; // 测量结果数组

	/**
	 * "first" selects live mode; any other value, including null, selects replay and is itself
	 * shown as the result text.
	 */
	private String resultArg;
	private String resultText = "";

	ColorCircleRingProgressView ringNumView;
	ColorCircleRingProgressView ringNoColorView;

	/**
	 * Indexed directly by the battery level from arg1, so the level must be 0 to 3.
	 */
	private int[] batteryIconIds = new int[] { R.drawable.battery_0,
			R.drawable.battery_1, R.drawable.battery_2, R.drawable.battery_3 };

	private final static int NO_FILE_MSG = 0x00002E;

	private final static int BLINK_MSG = 0x000302;
	public static final int STOP_ANIMATION_MSG = 0x000115;

	/**
	 * Static, so the list read by loadEcgFile outlives this activity and can be read elsewhere;
	 * each successful load replaces it.
	 */
	public static List<Integer> ecgData;

	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("disconnect")) {
			}
		}

	};
	/**
	 * Every message is handled on the main thread. Senders are drawThread (via setmHandler),
	 * EcgFileReceiver (via setHandler after the connect screen returns), and this class itself for
	 * blinking and the pulse icon.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				// arg1 carries the battery level, passed straight to updateBattery.
				case 526:
					updateBattery(message.arg1);
					break;
				// arg1 selects the sub-case and the bundle carries the measurement fields read
				// below.
				case 521:
					Bundle msrData;
					switch (message.arg1) {
						case 0:
							showMessage(getResources().getString(R.string.measure_ecg_file_ing));
							break;
						case 1:
							showMessage(getResources().getString(R.string.measure_ecg_file_end));
							break;
						case 3:
							showMessage(getResources().getString(R.string.measure_ecg_time_err));
							break;
						case 4:
							// Drawing is paused by a final result or by onPause; a streaming
							// message restarts it, which is the only place drawing resumes.
							if (drawThread.isDrawingPaused()) {
								drawThread.resumeDrawing();
							}

							commentView.setText("正在测量中...");
							msrData = message.getData();
							if (msrData.getBoolean("bLeadoff")) {
								showMessage(getResources().getString(R.string.measure_lead_off));
							} else {
								// A single space counts as non-empty in setTextOrNoData, so it
								// overwrites an earlier lead-off warning; an empty string would
								// leave that warning on screen.
								showMessage(" ");
							}
							setGain(msrData.getInt("nGain"));
							break;
						case 5:
							if (drawThread.isDrawingPaused()) {
								drawThread.resumeDrawing();
							}

							commentView.setText("正在测量中...");
							msrData = message.getData();
							if (msrData.getBoolean("bLeadoff")) {
								showMessage(getResources().getString(R.string.measure_lead_off));
							} else {
								showMessage(" ");
							}
							msrData.getInt("nTransMode");
							// Unlike case 4, this sub-case also carries a heart rate.
							setHeartRate(msrData.getInt("nHR"));
							setGain(msrData.getInt("nGain"));
							break;
						case 6:
							msrData = message.getData();
							// The result text is taken only when the transfer mode is 2 and a time
							// is present; otherwise resultText becomes empty.
							transMode = msrData.getInt("nTransMode");
							String time = msrData.getString("time");
							if (transMode == 2 && time != null) {
								showMessage(measureResults[msrData.getInt("nResult")]);
								resultText = measureResults[msrData.getInt("nResult")];
							} else {
								// setTextOrNoData skips empty strings, so this keeps whatever
								// msgView showed before.
								showMessage("");
								resultText = "";
							}

							drawThread.pauseDrawing();
							// Passing 0 makes setGain fall back to 2, so the screen shows "x2"
							// after a measurement ends.
							setGain(0);
							setHeartRate(msrData.getInt("nHR"));
							setSmoothVisible(false);

							// A result containing the re-measure phrase ends with the spinner
							// stopped and no upload offered; any other text, including an empty
							// resultText, opens the upload dialog.
							if (resultText.contains("重新测量")) {
								commentView.setText("请重新测量！");
								ringNumView.clearAnimation();
								ringNumView.setVisibility(View.GONE);
								ringNoColorView.setVisibility(View.VISIBLE);
							} else {
								showUploadDialog(msrData.getInt("nHR"), resultText);
							}
							break;
						case 7:
							// Here the transfer mode comes from obj, which must be an Integer; the
							// model in arg2 shows the smoothing icon only when it equals 128.
							int nECGModel = message.arg2;
							transMode = (Integer) message.obj;
							if (transMode == 1) {
								showMessage(getResources().getString(R.string.measure_ecg_file_ing));
							} else if (transMode == 0) {
								showMessage("");
								setSmoothVisible(nECGModel == 128);
							}
							break;
						case 528:
							showMessage(getResources().getString(R.string.measure_ecg_time_out));
							break;
					}
					break;
				case 527:
					// Shows the pulse icon; setPulseVisible itself schedules STOP_ANIMATION_MSG to
					// hide it again.
					setPulseVisible(true);
					break;
				case NO_FILE_MSG:
					Toast.makeText(EcgActivity.this, "there is not ecg file", Toast.LENGTH_SHORT).show();
					break;
				case BLINK_MSG:
					if (batteryView.isShown()) {
						batteryView.setVisibility(View.INVISIBLE);
					} else {
						batteryView.setVisibility(View.VISIBLE);
					}
					// The blink reschedules itself every 500 ms, toggling the battery icon, until
					// updateBattery removes pending BLINK_MSG when the level rises above 0, or
					// onDestroy removes it.
					handler.sendEmptyMessageDelayed(BLINK_MSG, 500);
					break;
				case 530:
					// Rebroadcasts the same action that onDestroy and the connect button send.
					sendBroadcast(new Intent("disconnect"));
					break;
				case STOP_ANIMATION_MSG:
					setPulseVisible(false);
					break;
			}
		}
	};
	private TextView tipView;
	/**
	 * Last transfer mode seen, written by sub-cases 6 and 7.
	 */
	private int transMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole measurement.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_context_pc80b);
		resultArg = getIntent().getStringExtra("result");
		// Paired with stopService in onDestroy.
		startService(new Intent(this, ReceiveService.class));

		//设置界面布局及加载测量图标
		initViews();
		// Replay mode hides the start and connect controls and shows the passed result text, then
		// loads the stored file.
		if (!TextUtils.equals(resultArg, "first")) {
			enterStartLayout.setVisibility(View.GONE);
			actionBar.setTitle("心电回放");
			bottomLayout.setVisibility(View.GONE);
			pc80bMsgView.setVisibility(View.GONE);
			resultMsgView.setVisibility(View.VISIBLE);
			resultMsgView.setText(resultArg);
			loadEcgFile();
		} else {
			replayButton.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		// Loaded before drawThread gets the handler, so a final-result message can always index
		// it.
		measureResults = getResources().getStringArray(R.array.ecg_measureres);
		msgView = (TextView) findViewById(R.id.main_pc80B_MSG);
		gainView = (TextView) findViewById(R.id.main_pc80B_title_gain);
		hrView = (TextView) findViewById(R.id.main_pc80B_title_hr);
		deviceIntroView = (ImageView) findViewById(R.id.ky_ecg_device_introduce_info);
		deviceIntroView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EcgActivity.this, WebViewActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("url", "https://cms.ecghelp.example/front/help/article/15");
				mBundle.putString("title", "心电使用说明");
				mBundle.putString("useSelfTitle", "心电使用说明");
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		enterStartLayout = (RelativeLayout) findViewById(R.id.ky_ecg_enter_start_layout);

		bottomLayout = (LinearLayout) findViewById(R.id.ll_layout_bottom);

		resultMsgView = (TextView) findViewById(R.id.tv_result_msg);

		commentView = (TextView) findViewById(R.id.ky_ecg_bluetooth_device_comment);

		ringNumView = (ColorCircleRingProgressView) findViewById(R.id.rb_ecg_num);
		ringNoColorView = (ColorCircleRingProgressView) findViewById(R.id.rb_ecg_no_color);

		leftBottomLayout = (LinearLayout) findViewById(R.id.rl_left_bottom);
		leftBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(EcgActivity.this, EcgHisRecordsActivity.class));
			}
		});

		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setTitle("心电");
		actionBar.setBackAction(new ActionBar.ActionBarAction() {

			@Override
			public int getIconRes() {
				return -1;
			}

			@Override
			public void onAction(View preForResult) {
				actionBar.settDisplayBackAsUpEnabled(false);
				finish();
			}

		});

		batteryView = (ImageView) findViewById(R.id.main_pc80B_title_battery);
		smoothView = (ImageView) findViewById(R.id.main_pc80B_title_smooth);
		pulseView = (ImageView) findViewById(R.id.main_pc80B_title_pulse);
		pc80bMsgView = (TextView) findViewById(R.id.tv_pc80B_MSG);

		connectButton = (TextView) findViewById(R.id.btn_connect);
		replayButton = (TextView) findViewById(R.id.btn_replay);
		connectButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
		// Last ECG result held by the application object; like showMessage, text containing "疑似"
		// is drawn in the ECG colour and other text in the default colour.
		String ecg = KYunHealthApplication.getInstance().getEcg();
		if (!TextUtils.isEmpty(ecg)) {
			if (ecg.contains("疑似")) {
				pc80bMsgView.setTextColor(getResources().getColor(R.color.ecg_color));
				pc80bMsgView.setText(ecg);
			} else {
				pc80bMsgView.setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
				pc80bMsgView.setText(ecg);
			}
		}

		drawThread = (DrawThreadPC80B) findViewById(R.id.main_pc80B_view_draw);
		background = (BackGround) findViewById(R.id.main_pc80B_view_bg);
		// Lets the drawing view post its messages into the handler above.
		drawThread.setmHandler(handler);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("disconnect");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(disconnectReceiver, intentfilter);
	}

	/**
	 * Cancel only marks the measurement as finished; confirm closes the dialog first, then starts
	 * the upload with the same heart rate and result text.
	 */
	private void showUploadDialog(final int heartRate, final String result) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText("");
		dialog.setMessage("要上传数据吗？");
		dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
		dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
		dialog.setCancelButtonVisible(true);
		//取消按钮
		dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(ConfirmDialog dialog2) {
				commentView.setText("测量完成！");
				dialog.dismiss();
			}
		});
		//确认按钮
		dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(ConfirmDialog dialog3) {
				dialog.dismiss();
				uploadEcgFile(heartRate, result);
			}
		}).show();
	}

	/**
	 * Uploads the file named by EcgFileReceiver's static directory and file name. If the file is
	 * absent it shows a toast; if there is no network it shows a retry toast; otherwise it posts
	 * the file with the heart rate, result and login id.
	 */
	private void uploadEcgFile(int heartRate, final String result) {
		Logger.d("HeartRate:" + heartRate + "--> result:" + result + "--> userId:" + KYunHealthApplication.getInstance().getLoginId(), new Object[0]);
		String filePath = EcgFileReceiver.dirPath + "/" + EcgFileReceiver.fileName;
		final File file = new File(filePath);
		if (!file.exists()) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkAvailable((Context) this)) {
				// onBefore opens a progress dialog, and both onError and onSuccess stop the
				// spinner and dismiss that dialog, so every request that starts also closes it.
				HttpUtils.post("/ecg/device")
						.addFile("ecgFile", "1.ECG", file)
						.addParams("heartRate", heartRate + "")
						.addParams("result", result)
						.addParams("userId", KYunHealthApplication.getInstance().getLoginId())
						.build()
						.execute(new StringCallback() {
							@Override
							public void onResponse(String response, int id) {
								onSuccess(response, id);
							}

							@Override
							public void onBefore(Request request, int id) {
								super.onBefore(request, id);
								DialogUtils.showProgress(EcgActivity.this, false, "正在上传中...", false);
							}

							@Override
							public void inProgress(float progress, long total, int id) {
								super.inProgress(progress, total, id);
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								Logger.d("Exception:" + e.getMessage(), new Object[0]);
								ringNumView.clearAnimation();
								ringNumView.setVisibility(View.GONE);
								ringNoColorView.setVisibility(View.VISIBLE);
								DialogUtils.dismissProgress();
							}

							// Not a callback override; reached only through onResponse.
							public void onSuccess(String response, int id) {
								ringNumView.clearAnimation();
								ringNumView.setVisibility(View.GONE);
								ringNoColorView.setVisibility(View.VISIBLE);
								Toast.makeText(EcgActivity.this, "数据上传成功！", Toast.LENGTH_SHORT).show();
								commentView.setText("上传完成！");
								DialogUtils.dismissProgress();
								Logger.d("response:" + response, new Object[0]);
							}
						});
			} else {
				ToastUtil.showToastResource(this, R.string.ky_toast_net_failed_again);
			}

		}
	}

	/**
	 * Each call with true starts its own short-lived thread that sleeps 50 ms, then posts
	 * STOP_ANIMATION_MSG, so the icon flashes for about 50 ms per pulse message.
	 */
	private void setPulseVisible(boolean isVisible) {
		if (isVisible) {
			pulseView.setVisibility(View.VISIBLE);

			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The hide is posted through the handler because views may only be changed on
					// the main thread.
					handler.sendEmptyMessage(STOP_ANIMATION_MSG);
				}
			}.start();
		} else {
			pulseView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because drawingThread is set once and never cleared before onDestroy, later resumes do
		// not start a second thread.
		if (drawingThread == null) {
			drawingThread = new Thread(drawThread, "DrawPC80BThread");
			drawingThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only when the thread exists and is running, so a second pause is never requested.
		if (drawingThread != null && !drawThread.isDrawingPaused()) {
			drawThread.pauseDrawing();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放资源
		sendBroadcast(new Intent("disconnect"));

		// Stop, release and cache teardown run only when drawing has not already stopped.
		if (!drawThread.isDrawingStopped()) {
			drawThread.stopDrawing();
			drawThread.releaseDrawing();
			drawThread.destroyDrawingCache();
		}

		drawingThread = null;
		stopService(new Intent(this, ReceiveService.class));
		unregisterReceiver(disconnectReceiver);
		// Ends the self-rescheduling blink chain so no BLINK_MSG fires after the activity is gone.
		handler.removeMessages(BLINK_MSG);
	}

	/**
	 * Level 0 starts blinking, but only if no BLINK_MSG is queued; without that check each
	 * low-battery message would add another chain and the icon would toggle several times per 500
	 * ms. A level from 1 to 3 shows the icon steadily and cancels the blink.
	 */
	private void updateBattery(int batteryLevel) {
		setBatteryImage(batteryView, batteryIconIds[batteryLevel]);
		if (batteryLevel == 0) {
			if (!handler.hasMessages(BLINK_MSG)) {
				handler.sendEmptyMessage(BLINK_MSG);
			}
		} else {
			batteryView.setVisibility(View.VISIBLE);
			handler.removeMessages(BLINK_MSG);
		}
	}

	@Override
	public void onClick(View v) {
		// The animation is reloaded on every click, so each connect starts a fresh instance.
		loadingAnimation = AnimationUtils.
				loadAnimation(this, R.anim.ky_loading_animation);
		if (v.getId() == R.id.btn_connect) {
			// Both location permissions are requested, and nothing changes unless they are
			// granted.
			new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
					.subscribe(granted -> {
						if (granted) {
							pc80bMsgView.setVisibility(View.GONE);
							// With connected false, a granted click connects: the spinner starts
							// and ConnectActivity opens with request code 256 and device 3. The
							// next granted click reverses this and broadcasts "disconnect".
							connected = !connected;
							if (connected) {
								connectButton.setText(getString(R.string.main_bt_disconnect));
								ringNumView.setVisibility(View.VISIBLE);
								ringNoColorView.setVisibility(View.GONE);
								ringNumView.startAnimation(loadingAnimation);
								Intent intent = new Intent(this, ConnectActivity.class);
								intent.putExtra("device", 3);
								startActivityForResult(intent, 256);
							} else {
								connectButton.setText(getString(R.string.connect_connect));
								ringNumView.clearAnimation();
								ringNumView.setVisibility(View.GONE);
								ringNoColorView.setVisibility(View.VISIBLE);
								sendBroadcast(new Intent("disconnect"));
							}
						}
					}
			);
		} else if (v.getId() == R.id.btn_replay) {
			loadEcgFile();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the connect screen, whatever its result code, routes EcgFileReceiver's
		// messages to this handler.
		if (requestCode == 256) {
			EcgFileReceiver.setHandler(handler);
		}
	}

	private void setSmoothVisible(boolean isVisible) {
		setViewVisible(smoothView, isVisible);
	}

	private void setBatteryImage(ImageView view, int resId) {
		if (!view.isShown()) {
			view.setVisibility(View.VISIBLE);
		}
		view.setImageResource(resId);
	}

	/* 设置某个View是否显示 */
	private void setViewVisible(ImageView view, boolean isVisible) {
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/* 更新增益文字的显示 */
	private void setGain(int gain) {
		// Zero or negative gains become 2; for example, setGain(0) shows "x2" and sets gain 2 on
		// both views.
		if (gain <= 0) {
			gain = 2;
		}
		setTextOrNoData(gainView, "x" + gain);
		drawThread.setGain(gain);
		background.setGain(gain);
	}

	/* 更新心率文字的显示 */
	private void setHeartRate(int hr) {
		// A rate of 0 shows "HR=--" instead of a number.
		if (hr != 0) {
			setTextOrNoData(hrView, "HR=" + hr);
		} else {
			setTextOrNoData(hrView, "HR=--");
		}
	}

	/* 显示一些提示信息 */
	private void showMessage(String msg) {
		if (msg.contains("疑似")) {
			msgView.setTextColor(getResources().getColor(R.color.ecg_color));
			setTextOrNoData(msgView, msg);
		} else {
			msgView.setTextColor(getResources().getColor(R.color.login_btn_color_pressed));
			setTextOrNoData(msgView, msg);
		}
	}

	/**
	 * Makes the view visible, ignores null or empty content (keeping the old text), and replaces
	 * exactly "0" with the no-data string; "x0" never reaches it because setGain clamps the gain.
	 */
	private void setTextOrNoData(TextView textview, String content) {
		if (textview != null) {
			if (!textview.isShown()) {
				textview.setVisibility(View.VISIBLE);
			}
			if (content != null && !content.equals("")) {
				if (content.equals("0")) {
					textview.setText(getResources().getString(R.string.const_data_nodata));
				} else {
					textview.setText(content);
				}
			}
		}
	}

	/**
	 * Reads the fixed file "2.ECG" from EcgFileReceiver's directory on a background thread. A
	 * missing file is reported through NO_FILE_MSG so the toast is shown on the main thread;
	 * otherwise the static ecgData is replaced.
	 */
	private void loadEcgFile() {
		new Thread() {
			@Override
			public void run() {
				String ecgFile2Path = EcgFileReceiver.dirPath + "/2" + ".ECG";
				File file = new File(ecgFile2Path);
				if (!file.exists()) {
					//文件不存在
					handler.sendEmptyMessage(NO_FILE_MSG);
				} else {
					ecgData = IntListFile.readIntList(ecgFile2Path);
				}
			}
		}.start();
	}
}
