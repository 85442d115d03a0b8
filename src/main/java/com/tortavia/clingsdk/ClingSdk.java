/*
 * Holds the static state and entry points that tie an Android app to the device communicator
 * service, the network service and a system broadcast service. init picks one of three SDK modes,
 * start launches the services and registers a status receiver, and onResume binds the communicator
 * and network services. The SDK is marked ready only once both service connections have arrived,
 * and in custom mode only after the app id check succeeds. Device events reach the app through a
 * communicator callback and a broadcast receiver, and every server reply passes through one
 * RequestCallback that routes by URL prefix to the listener saved by the matching request method.
 * Firmware upgrade progress is tracked in static fields shared by the upgrade methods, the
 * progress callback and the re-authorization callback.
 */
package com.tortavia.clingsdk;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_PROFILE;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.http.ClingHttpClient;
import com.tortavia.clingsdk.listener.OnBleListener;
import com.tortavia.clingsdk.listener.OnNetworkListener;
import com.tortavia.clingsdk.listener.OnSdkReadyListener;
import com.tortavia.clingsdk.model.ClingCallSmsModel;
import com.tortavia.clingsdk.model.ClingFirmwareInfoModel;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.tortavia.clingsdk.model.DeviceNotification;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ApiClient;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.network.NetworkRequest;
import com.tortavia.clingsdk.network.RequestCallback;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.BindClingidMacTable;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.clingsdk.util.PrefsManager;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SdkVersion;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.http.HttpResponse;

/**
 * <p>
 * A static class for user to use SDK functions
 * </p>
 */
public class ClingSdk {
	private final static String TAG = ClingSdk.class.getSimpleName();

	/**
	 * Set by setupSdk and again by every non-null onResume, so it holds the most recent context
	 * handed in; initDatabase is later called with it from network replies.
	 */
	private static Context appContext = null;
	/**
	 * True once both services are bound and, in custom mode, once the app id check has passed;
	 * connectDevice, disconnectDevice, the scan methods, deregisterDevice and updateDeviceUserCfg
	 * all do nothing while it is false.
	 */
	private static boolean sdkReady = false;
	private static boolean commReady = false;
	private static boolean networkReady = false;
	private static boolean databaseInitialized = false;
	/**
	 * One of the CLING_SDK_VERSION_* values, set by setupSdk. Most request methods return early
	 * when it equals CLING_SDK_VERSION_CUSTOM, and registration results are judged on the BLE
	 * result alone in that mode.
	 */
	public static int mnClingSdkVersion = 0;
	public static boolean mbEnableDebugMode = false;
	private static ClingCommunicatorService mClingCommService = null;
	private static ClingNetWorkService mClingNetWorkService = null;
	private static ApiClient mApiClient = null;
	private static ClingFirmwareInfoModel mFirmwareInfo = null;

	private static EventCallback mEventCallback = null;
	private static DataCallback mDataCallback = null;

	/**
	 * Starts true; the first re-authorization during an unfinished upgrade clears it, and a later
	 * disconnect or re-authorization while it is false and the upgrade is still running reports
	 * failure code 8.
	 */
	private static boolean mbUpgradeFirstDisconnect = true;
	/**
	 * Last progress value from the communicator, compared with 1.0 and 0.9999 by the disconnect
	 * and re-authorization callbacks; resetFirmwareUpgradeState leaves it untouched, so it keeps
	 * its value between upgrades.
	 */
	private static double mfUpgradeProgress = 0.0D;
	/**
	 * Guards the five-second delayed disconnect so that repeated progress reports at or above 1.0
	 * schedule it only once until the delayed task has run.
	 */
	private static boolean mbScheduleDisconnect = false;
	private static boolean mbUpgradeFirmware = false;
	/**
	 * The firmware image being written, kept so the re-authorization callback can pass it to
	 * setFirmwareParams again after the device reconnects.
	 */
	private static byte[] mFirmwareRawData = null;

	/**
	 * When true, the communicator service is never given the network service by the service
	 * connections; setupSdk sets it false only in basic mode.
	 */
	private static boolean mbNetworkCtrlExt = false;

	public static final int CLING_DEVICE_TYPE_WATCH_1 = 1;
	public static final int CLING_DEVICE_TYPE_BAND_1 = 2;
	public static final int CLING_DEVICE_TYPE_BAND_2 = 3;
	public static final int CLING_DEVICE_TYPE_BAND_3 = 4;
	public static final int CLING_DEVICE_TYPE_BAND_PACE = 7;
	public static final int CLING_DEVICE_TYPE_WATCH_GOGPS = 10;
	public static final int CLING_DEVICE_TYPE_ALL = 17;
	public static final int CLING_DEVICE_TYPE_NO_FILTER = 18;

	public static final int CLING_DEVICE_LANGUAGE_TYPE_EN = 0;
	public static final int CLING_DEVICE_LANGUAGE_TYPE_ZH_CN = 1;
	public static final int CLING_DEVICE_LANGUAGE_TYPE_ZH_TW = 2;

	public static final int CLING_SDK_VERSION_BASIC = 0;
	public static final int CLING_SDK_VERSION_ENTERPRISE = 1;
	public static final int CLING_SDK_VERSION_CUSTOM = 2;

	/**
	 * Clears the upgrade flags and image after completion or failure, so the delayed disconnect
	 * task sees mbUpgradeFirmware false and skips its disconnect, and a later re-authorization no
	 * longer finds firmware data.
	 */
	private static void resetFirmwareUpgradeState() {
		mbUpgradeFirstDisconnect = true;
		mbUpgradeFirmware = false;
		mFirmwareRawData = null;
	}

	private ClingSdk() {
	}

	/**
	 * Each listener below fills one static slot written by its setter or request method; a second
	 * call before the first finishes replaces the listener, and the reply to both requests then
	 * goes to the newer one.
	 */
	private static OnSdkReadyListener mOnSdkReadyListener = null;
	private static OnBleListener.OnRegisterDeviceListener mOnRegisterDeviceListener = null;
	private static OnBleListener.OnDeregisterDeviceListener mOnDeregisterDeviceListener = null;
	private static OnBleListener.OnDeviceConnectedListener mOnDeviceConnectedListener = null;
	private static OnBleListener.OnScanDeviceListener mOnScanDeviceListener = null;
	private static OnBleListener.OnBleDataListener mOnBleDataListener = null;
	private static OnBleListener.OnUpgradeFirmwareListener mOnUpgradeFirmwareListener = null;
	private static OnNetworkListener mOnReqDayTotalListener = null;
	private static OnNetworkListener mOnReqHealthIndexListListener = null;
	private static OnNetworkListener mOnReqHealthIndexListener = null;
	private static OnNetworkListener mOnReqChangeHealthLevelListener = null;
	private static OnNetworkListener mOnReqAuthListener = null;
	private static OnNetworkListener mOnReqSignOutListener = null;
	private static OnNetworkListener mOnReqMinuteDataListener = null;
	private static OnNetworkListener mOnReqSportBubbleListener = null;
	private static OnNetworkListener mOnReqUserProfileListener = null;
	private static OnNetworkListener mOnReqFirmwareInfoListener = null;
	private static OnNetworkListener mOnUpdateUserProfileListener = null;
	private static OnNetworkListener m_checkAppIdListener = null;
	private static String msAppId = null;

	/**
	 * Lists the broadcast actions delivered to mClingStatusRcv; start registers the receiver with
	 * this filter and stop unregisters it, so the two calls must be paired.
	 */
	protected static IntentFilter createStatusIntentFilter() {
		final IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CONNECTED");
		myFilter.addAction("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED");
		myFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND");
		myFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_SOS_MESSAGE_RECEIVED");
		myFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS");
		myFilter.addAction("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE");

		return myFilter;
	}

	/**
	 * Converts broadcasts from the BLE side into calls on both the older EventCallback and the
	 * newer OnBleListener listeners; each is called only if it is set.
	 */
	private final static BroadcastReceiver mClingStatusRcv = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String e = intent.getAction();
			if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_CONNECTED".equals(e)) {
				// connected
				TagLogger.logInfo(TAG, "Gatt connected");
				if (mEventCallback != null) {
					mEventCallback.onGattConnected();
				}
				if (mOnDeviceConnectedListener != null) {
					mOnDeviceConnectedListener.onDeviceConnected();
				}
			} else if ("com.tortavia.cling.bleservice.ClingBleService.ACTION_GATT_DISCONNECTED".equals(e)) {
				// disconnected
				TagLogger.logInfo(TAG, "Gatt disconnected");
				if (mEventCallback != null) {
					mEventCallback.onGattDisconnected();
				}
				if (mOnDeviceConnectedListener != null) {
					mOnDeviceConnectedListener.onDeviceDisconnected();
				}
			} else if ("com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND".equals(e)) {
				// scan device
				TagLogger.logInfo(TAG, "Scan Device Receiver");
				// The found-device details are read from the bound service's field rather than
				// from the intent, so a scan result is dropped when the service has not connected
				// yet.
				if (mClingCommService != null) {
					if (mEventCallback != null) {
						mEventCallback.onDeviceFound(mClingCommService.mFoundDeviceInfo);
					}
					if (mOnScanDeviceListener != null) {
						mOnScanDeviceListener.onBleScanUpdated(mClingCommService.mFoundDeviceInfo);
					}
				}
			} else if ("com.tortavia.cling.bleservice.ACTION_CLING_SOS_MESSAGE_RECEIVED".equals(e)) {
				// got SOS message
				if (mEventCallback != null) {
					mEventCallback.onSosReceived();
				}
				if (mOnBleDataListener != null) {
					mOnBleDataListener.onGotSosMessage();
				}
			} else if ("com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED".equals(e)) {

			} else if ("com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS".equals(e)) {

			} else if ("com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE".equals(e)) {
				// got day total data
				if (mOnBleDataListener != null) {
					// Day totals come from SessionState, not from the intent, so they reflect
					// whatever the service last stored there when this broadcast arrives.
					mOnBleDataListener.onGetDayTotalData(SessionState.getInstance().getDayTotalData());
				}
			}
		}
	};

	/**
	 * Receives direct calls from the communicator service once onServiceConnected hands it over
	 * through SetCommCallback, and drives the firmware upgrade state machine alongside forwarding
	 * events to listeners.
	 */
	private static ClingCommunicatorService.ClingCommunicatorCallback mCommCb = new ClingCommunicatorService.ClingCommunicatorCallback() {
		@Override
		public void onDeviceConnected() {
		}

		@Override
		public void onDeviceDisconnected() {
			TagLogger.logInfo(TAG, "onDeviceDisconnected entered.");
			// Only a disconnect after the first re-authorization of an upgrade counts as a failure
			// here; the first disconnect during an upgrade is taken as part of the normal
			// reconnect cycle.
			if (!mbUpgradeFirstDisconnect) {
				TagLogger.logInfo(TAG, "onDeviceDisconnected mbUpgradeFirstDisconnect="
						+ String.valueOf(mbUpgradeFirstDisconnect));
				if (mbUpgradeFirmware) {
					// A disconnect after progress reached 1.0 is not treated as failure, because
					// the SDK itself schedules that disconnect from onFirmwareUpgradeProgress.
					if (mfUpgradeProgress < 1.0) {
						TagLogger.logInfo(TAG, "device disconnected, firmware upgrade failed");
						this.onFirmwareUpgradeFailed(8);
					}
				}
			}
			TagLogger.logInfo(TAG, "onDeviceDisconnected exit.");
		}

		@Override
		public void onFirmwareUpgradeComplete() {
			resetFirmwareUpgradeState();
			if (mEventCallback != null) {
				mEventCallback.onUpgradeComplete();
			}
			if (mOnUpgradeFirmwareListener != null) {
				mOnUpgradeFirmwareListener.onFirmwareUpgradeSucceeded();
			}
		}

		@Override
		public void onFirmwareUpgradeFailed(int errorCode) {
			resetFirmwareUpgradeState();
			if (mEventCallback != null) {
				TagLogger.logInfo(TAG, "call back, firmware upgrade failed");
				mEventCallback.onUpgradeFailed(errorCode);
			}
			if (mOnUpgradeFirmwareListener != null) {
				mOnUpgradeFirmwareListener.onFirmwareUpgradeFailed(errorCode, null);
			}
		}

		@Override
		public void onFirmwareUpgradeMemoryFull() {
			if (mEventCallback != null) {
				mEventCallback.onUpgradeMemoryFull();
			}
			if (mOnUpgradeFirmwareListener != null) {
				mOnUpgradeFirmwareListener.onFirmwareSpaceNotEnough();
			}
		}

		@Override
		public void onFirmwareUpgradeProgress(double progress) {
			// Stored before listeners are called so the disconnect and re-authorization callbacks
			// compare against the newest value.
			mfUpgradeProgress = progress;
			if (mEventCallback != null) {
				mEventCallback.onUpgradeProgress(progress);
			}
			if (mOnUpgradeFirmwareListener != null) {
				mOnUpgradeFirmwareListener.onFirmwareUpgradeProgress(progress);
			}
			// At full progress a disconnect is posted to the main looper five seconds later. If
			// completion or failure arrives first, resetFirmwareUpgradeState clears
			// mbUpgradeFirmware and the task only clears mbScheduleDisconnect.
			if (progress >= 1.0 && !mbScheduleDisconnect) {
				mbScheduleDisconnect = true;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mbUpgradeFirmware && mClingCommService != null) {
							mClingCommService.disconnectBleDevice();
						}
						mbScheduleDisconnect = false;
					}
				}, 5000);
			}

		}

		@Override
		public void onStreamingMinuteData(MinuteData minuteData) {
			if (mEventCallback != null) {
				mEventCallback.onMinuteData(minuteData);
			}

			if (mOnBleDataListener != null) {
				mOnBleDataListener.onDataSyncingMinuteData(minuteData);
			}
		}

		@Override
		public void onStreamingProgressUpdate() {
			if (mEventCallback != null) {
				// dailyGoalStatus is taken as a percentage and scaled to a fraction; for example a
				// status of 45 is reported as 0.45.
				mEventCallback.onSyncProgress((float) ((float) SessionState.getInstance().dailyGoalStatus / 100.0));
			}

			if (mOnBleDataListener != null) {
				mOnBleDataListener.onDataSyncingProgress((float) ((float) SessionState.getInstance().dailyGoalStatus / 100.0));
			}
		}

		@Override
		public void onStreamingCommitted() {
			if (mEventCallback != null) {
				mEventCallback.onStreamingCommitted();
			}

			if (mOnBleDataListener != null) {
				mOnBleDataListener.onDataSyncedFromDevice();
			}
		}

		@Override
		public void onForceUpgradeBeforeReg() {

		}

		@Override
		public void onRegistrationDeregFinished() {

		}

		@Override
		public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT pdic) {
			if (mOnDeviceConnectedListener != null) {
				mOnDeviceConnectedListener.onDeviceInfoReceived(pdic);
			}
		}

		@Override
		public void onEndRegistration(boolean networkDone, boolean bleDone) {
			if (mOnRegisterDeviceListener != null) {
				if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
					if (networkDone && bleDone) {
						mOnRegisterDeviceListener.onRegisterDeviceSucceed();
					} else if (!networkDone) {
						// network register failed
						mOnRegisterDeviceListener.onRegisterDeviceFailed(10000,
								"ble register network failed");
					} else if (!bleDone) {
						// ble register failed
						mOnRegisterDeviceListener.onRegisterDeviceFailed(10002,
								"ble register ble failed");
					}
				} else {
					if (bleDone) {
						mOnRegisterDeviceListener.onRegisterDeviceSucceed();
					} else if (!bleDone) {
						// ble register failed
						mOnRegisterDeviceListener.onRegisterDeviceFailed(10002,
								"ble register ble failed");
					}
				}
			}
		}

		@Override
		public void onDeregisterDone(boolean networkDone, boolean bleDone) {
			if (mOnDeregisterDeviceListener != null) {
				if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
					if (networkDone && bleDone) {
						mOnDeregisterDeviceListener.onDeregisterDeviceSucceed();
					} else if (!networkDone) {
						// network deregister failed
						mOnDeregisterDeviceListener.onDeregisterDeviceFailed(10000,
								"Deregistering device network failed");
					} else if (!bleDone) {
						// ble deregister failed
						mOnDeregisterDeviceListener.onDeregisterDeviceFailed(10003,
								"Deregistering device ble failed");
					}
				} else {
					if (bleDone) {
						mOnDeregisterDeviceListener.onDeregisterDeviceSucceed();
					} else if (!bleDone) {
						// ble deregister failed
						mOnDeregisterDeviceListener.onDeregisterDeviceFailed(10003,
								"Deregistering device ble failed");
					}
				}
			}
		}

		@Override
		public void onPerformRegistrationEndAuthorized() {
			TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized entered");
			// Acts only when an upgrade image of more than two bytes is held; all but its last two
			// bytes are passed as the image length, matching what updatePeripheralFirmware was
			// given.
			if (mFirmwareRawData != null && mFirmwareRawData.length > 2) {
				TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized: firmware available");
				// At 0.9999 or more the image has been fully sent before this reconnect, so the
				// params are set again and, if accepted, upgrade state 6 is set; below that the
				// transfer is still running.
				if (mfUpgradeProgress >= 0.9999) {
					TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized: firmware upgrade progress 100");
					int r = mClingCommService.setFirmwareParams(mFirmwareRawData,
							mFirmwareRawData.length - 2);
					// 0 means the firmware params were accepted
					if (r == 0) {
						mClingCommService.setFirmwareUpgradeState(6);
					}
				} else {
					TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized: firmware in upgrading");
					// The first reconnect of an unfinished upgrade resends the params and sets
					// state 1, then clears the flag; a second reconnect before progress reaches
					// the threshold fails the upgrade with code 8.
					if (mbUpgradeFirstDisconnect) {
						TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized: firmware in upgrading, disconnect once");
						int r = mClingCommService.setFirmwareParams(mFirmwareRawData,
								mFirmwareRawData.length - 2);
						if (r == 0) {
							TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized: firmware in upgrading, set firmware OK");
							mClingCommService.setFirmwareUpgradeState(1);
						}
						mbUpgradeFirstDisconnect = false;
					} else {
						TagLogger.logInfo(TAG, "onPerformRegistrationEndAuthorized, disconnect over 1 times, firmware upgrade failed");
						this.onFirmwareUpgradeFailed(8);
					}
				}
			}
		}
	};

	/**
	 * Synchronized because both service connections may call it. It does nothing when the app id
	 * is empty or the API client is missing, so readiness then never arrives in custom mode. A
	 * successful check is reused for 86400 seconds: with a stored success at 1000 and now 80000
	 * the gap is 79000, so the SDK is marked ready without a request.
	 */
	private static synchronized void checkSdkAppId(String dsn, final String appId, String deviceId, String deviceType) {
		if (!TextUtils.isEmpty(appId) && mApiClient != null) {
			if ((System.currentTimeMillis() / 1000 - PrefsManager.getInstance().getSdkCheckSuccessTime()) > (3600 * 24)) {
				TagLogger.logInfo(TAG, "request checkSdkAppId");
				mApiClient.checkAppId(dsn, appId, deviceId, deviceType, m_RequestCallback);
			} else {
				sdkReady = true;
				initDatabase(appContext);
				if (m_checkAppIdListener != null) {
					m_checkAppIdListener.onSucceeded(null, null);
				}
			}
		}
	}

	/**
	 * Runs when the communicator service binds. It passes the callback and saved user id, then
	 * either links the network service (non-external mode) or waits for it; whichever of the two
	 * connections arrives second makes the SDK ready.
	 */
	private final static ServiceConnection mClingCommServConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			TagLogger.logInfo(TAG, "onServiceConnected() BLE entered.");
			mClingCommService = ((ClingCommunicatorService.ClingBinder) service).getService();

			mClingCommService.SetCommCallback(mCommCb);
			mClingCommService.setSdkUserId(mnUserId);
			commReady = true;
			if (!mbNetworkCtrlExt && networkReady) {
				if (mClingNetWorkService != null) {
					mClingCommService.setNetworkService(mClingNetWorkService);
				}
			}
			// In custom mode readiness is decided by checkSdkAppId and reported through the app id
			// listener, not through onSdkReady or the ready listener.
			if (commReady && networkReady && !sdkReady) {
				if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
					checkSdkAppId(null, msAppId, null, null);
				} else {
					sdkReady = true;
					if (mEventCallback != null)
						mEventCallback.onSdkReady();
					if (mOnSdkReadyListener != null)
						mOnSdkReadyListener.onClingSdkReady();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			TagLogger.logInfo(TAG, "onServiceDisconnected().");
		}
	};

	/**
	 * Runs when the network service binds. If Init fails, networkReady stays false and the SDK
	 * never becomes ready; otherwise it creates the ApiClient that every request method needs and
	 * repeats the readiness check.
	 */
	private final static ServiceConnection mClingNetworkConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			TagLogger.logInfo(TAG, "onServiceConnected() network entered.");
			mClingNetWorkService = ((ClingNetWorkService.NetworkBinder) service).getService();
			if (!mClingNetWorkService.Init()) {
				TagLogger.logInfo(TAG, "Unable to initialize mClingNetWorkService");
			} else {
				mClingNetWorkService.setUserAgent("ClingSdk");
				mApiClient = new ApiClient(mClingNetWorkService);
				networkReady = true;
				if (!mbNetworkCtrlExt && commReady) {
					if (mClingCommService != null) {
						mClingCommService.setNetworkService(mClingNetWorkService);
					}
				}
				if (commReady && networkReady && !sdkReady) {
					if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
						checkSdkAppId(null, msAppId, null, null);
					} else {
						sdkReady = true;
						if (mEventCallback != null)
							mEventCallback.onSdkReady();
						if (mOnSdkReadyListener != null)
							mOnSdkReadyListener.onClingSdkReady();
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/**
	 * User id handed to the communicator service both by setUserId and on every service
	 * connection, so it can be set before or after binding.
	 */
	private static int mnUserId = 0;

	/**
	 * The firmwareChecked flag in SessionState guards the start and stop of the broadcast service,
	 * so repeated start calls start it once and stop only acts after a start.
	 */
	private static void startSystemBroadcastService(Context context) {
		if (!SessionState.getInstance().firmwareChecked) {
			TagLogger.logInfo(TAG, "startClingSystemBroadcastService() entered.");
			SessionState.getInstance().firmwareChecked = true;
			context.startService(new Intent(context, ClingSystemBroadcastService.class));
		}
	}

	private static void stopSystemBroadcastService(Context context) {
		if (SessionState.getInstance().firmwareChecked) {
			SessionState.getInstance().firmwareChecked = false;
			context.stopService(new Intent(context, ClingSystemBroadcastService.class));
		}
	}

	/**
	 * Uses SessionState.networkEnabled as the guard for starting and stopping the communicator
	 * service, in the same way as the broadcast service guard.
	 */
	private static void startCommService(Context context) {
		if (!SessionState.getInstance().networkEnabled) {
			TagLogger.logInfo(TAG, "StartBleService() entered.");
			SessionState.getInstance().networkEnabled = true;
			context.startService(new Intent(context, ClingCommunicatorService.class));
		}
	}

	private static void stopCommService(Context context) {
		if (SessionState.getInstance().networkEnabled) {
			SessionState.getInstance().networkEnabled = false;
			context.stopService(new Intent(context, ClingCommunicatorService.class));
		}
	}

	private static void startNetworkService(Context context) {
		TagLogger.logInfo(TAG, "start network service");
		context.startService(new Intent(context, ClingNetWorkService.class));
	}

	private static void stopNetworkService(Context context) {
		context.stopService(new Intent(context, ClingNetWorkService.class));
	}

	/**
	 * Runs once per process. A member id of zero or less is replaced with 1000 before the tables
	 * are created, and the helper singleton is reset and fetched again so table creation uses the
	 * instance obtained after the reset.
	 */
	private static void initDatabase(Context context) {
		if (!databaseInitialized) {
			databaseInitialized = true;
			if (SessionState.getInstance().getUserMemberId() <= 0) {
				SessionState.getInstance().getUserProfile().mMemberId = 1000;
			}
			ClingDatabaseHelper.getInstance().resetInstance();
			ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
			db.createTables(db.getWritableDatabase());
			db.close();

			SdkUtils.setAppContext(context);
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the network service if needed, so its connection arrives even
	 * without start.
	 */
	protected static void bindNetworkService(Context context) {
		context.bindService(new Intent(context, ClingNetWorkService.class), mClingNetworkConn, Context.BIND_AUTO_CREATE);
	}

	protected static void unbindNetworkService(Context context) {
		if (mClingNetWorkService != null) {
			context.unbindService(mClingNetworkConn);
		}
	}

	/**
	 * Binds without BIND_AUTO_CREATE, so the connection only arrives once the service is running;
	 * start must have launched it.
	 */
	private static void bindCommService(Context context) {
		TagLogger.logInfo(TAG, "bindClingCommService() entered.");
		context.bindService(new Intent(context, ClingCommunicatorService.class), mClingCommServConn,
				Context.BIND_NOT_FOREGROUND);
	}

	private static void unbindCommService(Context context) {
		TagLogger.logInfo(TAG, "unbindClingCommService() entered.");
		// Unbinds only after the service has connected at least once; the service field is not
		// cleared here, so later calls still see the old reference.
		if (mClingCommService != null) {
			TagLogger.logInfo(TAG, "unbindService ClingCommunicatorService fired.");
			context.unbindService(mClingCommServConn);
		} else {
			TagLogger.logInfo(TAG, "unbindClingCommService NULL.");
		}
	}

	/**
	 * Builds a text for listener failures. Timeouts and unknown hosts give an empty string. For a
	 * JSON map the Chinese message is tried first on a Chinese locale, then status_code, then
	 * error_msg, and the result is null if none is present. Integers, strings and out-of-memory
	 * errors are turned into their text.
	 */
	private static String getErrorMessage(Object error) {
		String errorMessage = "";
		if (error != null) {
			if (error instanceof SocketTimeoutException) {
			} else if (error instanceof UnknownHostException) {
			} else if (error instanceof Map) {
				Map<String, Object> json = (Map<String, Object>) error;
				// each key is only tried while no message was found yet
				errorMessage = null;
				if (SdkUtils.isChinese()) {
					errorMessage = SdkUtils.getString(json, "error_msg_cn");
				}
				if (errorMessage == null) {
					errorMessage = SdkUtils.getString(json, "status_code");
				}
				if (errorMessage == null) {
					errorMessage = SdkUtils.getString(json, "error_msg");
				}
			} else if (error instanceof Integer) {
				errorMessage += error.toString();
			} else if (error instanceof String) {
				errorMessage += (String) error;
			} else if (error instanceof OutOfMemoryError) {
				errorMessage += error.toString();
			}
		}
		return errorMessage;
	}

	/**
	 * Single callback for every ApiClient and network service request; replies are matched by the
	 * prefix of their URL after the server base URL, so a new endpoint needs a branch here and in
	 * onError.
	 */
	private static RequestCallback m_RequestCallback = new RequestCallback() {
		@Override
		public boolean onHttpResponse(NetworkRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public boolean onMapResponse(NetworkRequest request, HashMap<String, Object> result) {
			if (request.url == null) {
			} else {
				// Login step one: the reply carries a request token and user id; the member id is
				// set and the token is stored in SessionState.deviceAddress, then exchanged for an
				// access token whose reply is handled by the auth/token branch through this same
				// callback.
				if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/email/login")) {
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					if (data != null) {
						String deviceAddress = (String) data.get("request_token");
						int userId = (Integer) data.get("userid");
						SessionState.getInstance().getUserProfile().mMemberId = userId;
						SessionState.getInstance().deviceAddress = deviceAddress;
						TagLogger.logInfo(TAG, "request token received, user id: " + userId);
						mApiClient.requestAccessToken2(deviceAddress, this);
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					if (data != null) {
						// The access token is kept in preferences and also in
						// SessionState.deviceName. The database is initialised and the service's
						// network state reset before any device connect is tried.
						String accessToken = (String) data.get("access_token");
						PrefsManager.getInstance().setAccessToken(accessToken);
						SessionState.getInstance().deviceName = accessToken;
						TagLogger.logInfo(TAG, "access token received");

						initDatabase(appContext);
						if (mClingCommService != null) {
							mClingCommService.initNetworkState();
						}

						String clingId = null;
						Object obj = data.get("cling_id");
						if (obj != null && obj instanceof String) {
							clingId = (String) obj;
							TagLogger.logInfo(TAG, "got bond cling id: " + clingId);
						}

						// try to connect with cling
						if (TextUtils.isEmpty(clingId)) {
							BindClingidMacTable bindClingidMacTable = BindClingidMacTable.setupTableName();
							clingId = bindClingidMacTable.getClingidByUserId(SessionState.getInstance()
									.getUserMemberId());
							// save the cling id registered for this user
							SdkUtils.saveClingId(clingId);
							TagLogger.logInfo(TAG, "got saved reg cling id: " + clingId + ", type: "
									+ SessionState.getInstance().connectionState);
						}
						// With an id known, the service gets it as the registered device, fetches
						// the Bluetooth address and tries to connect; with no service bound, the
						// id is only kept in SessionState.
						if (!TextUtils.isEmpty(clingId)) {
							SessionState.getInstance().deviceModel = clingId;
							if (mClingCommService != null) {
								mClingCommService.setRegisteredDeviceID(clingId);
								mClingCommService.getBluetoothAddress();
								mClingCommService.tryToConnectDevice();
							}
						}

						// The profile request goes out before the login success callbacks fire, so
						// its reply arrives through the user/profile/get branch after them.
						mApiClient.getUserProfile2(this);

						if (mEventCallback != null) {
							mEventCallback.onLoginSucceeded();
						}
						if (mOnReqAuthListener != null) {
							mOnReqAuthListener.onSucceeded(null, null);
						}
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
					// The reply map itself is not parsed here; the profile handed to listeners is
					// the one already held in SessionState.
					UserProfileModel profile = SessionState.getInstance().getUserProfile();
					if (mEventCallback != null)
						mEventCallback.onUserProfileLoaded(profile);
					if (mOnReqUserProfileListener != null)
						mOnReqUserProfileListener.onSucceeded(profile, null);
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
					// One endpoint serves both profile edits and health level changes; the
					// request's action name decides which listener receives the result.
					if (request.action != null && request.action.equals("changeChallengeLevel")) {
						if (mDataCallback != null) {
							mDataCallback.onChallengeLevelChanged();
						}
						if (mOnReqChangeHealthLevelListener != null) {
							mOnReqChangeHealthLevelListener.onSucceeded(null, null);
						}
					} else {
						if (mEventCallback != null) {
							mEventCallback.onUserProfileEdited();
						}
						if (mOnUpdateUserProfileListener != null) {
							mOnUpdateUserProfileListener.onSucceeded(null, null);
						}
					}

				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sdk/checked")) {
					// Status 200 marks the SDK ready, records the current time in seconds for the
					// 24-hour reuse in checkSdkAppId and initialises the database; any other
					// status clears readiness and reports that status to the app id listener.
					if (result != null) {
						int statusCode = SdkUtils.getInt(result, "status_code");
						if (statusCode == 200) {
							sdkReady = true;
							PrefsManager.getInstance().setSdkCheckSuccessTime(System.currentTimeMillis() / 1000);
							initDatabase(appContext);
							if (m_checkAppIdListener != null) {
								m_checkAppIdListener.onSucceeded(null, null);
							}
						} else {
							sdkReady = false;
							if (m_checkAppIdListener != null) {
								m_checkAppIdListener.onFailed(statusCode, "Check Appid is error");
							}
						}
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/SignUp")) {
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					if (data != null) {
						String deviceAddress = SdkUtils.getString(data, "request_token");
						int userId = SdkUtils.getInt(data, "userid");
						SessionState.getInstance().getUserProfile().mMemberId = userId;

						SessionState.getInstance().deviceAddress = deviceAddress;
						// The token exchange only starts when the user id is positive and a
						// non-empty request token came back; otherwise neither success nor failure
						// is reported from this branch.
						if (userId > 0 && deviceAddress != null && deviceAddress.length() > 0) {
							mApiClient.requestAccessToken2(deviceAddress, this);
						}
					} else {
						if (mEventCallback != null)
							mEventCallback.onSignUpFailed(SdkUtils.getString(result, "error_msg"));
						if (mOnReqAuthListener != null)
							mOnReqAuthListener.onFailed(10000,
									SdkUtils.getString(result, "error_msg"));
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/logout")) {
					if (mEventCallback != null)
						mEventCallback.onSignedOut();
					if (mOnReqSignOutListener != null)
						mOnReqSignOutListener.onSucceeded(null, null);
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?")) {
					TagLogger.logInfo(TAG, "download minute data: %s", result.toString());
					Object obj = null;
					obj = result.get("data");
					if (obj != null) {
						obj = ((Map<String, Object>) obj).get("activityminutedata");
						if (obj != null) {
							// The list is created lazily, so an empty server array reaches the
							// listeners as null rather than as an empty list.
							if (obj instanceof ArrayList<?>) {
								ArrayList<MinuteData> minuteDataList = null;
								ArrayList<Map<String, Object>> serverMinList = (ArrayList<Map<String, Object>>) obj;
								for (Map<String, Object> minuteData : serverMinList) {
									if (minuteDataList == null) {
										minuteDataList = new ArrayList<MinuteData>();
									}
									minuteDataList.add(new MinuteData(minuteData));
								}
								if (mEventCallback != null) {
									mEventCallback.onMinuteListLoaded(minuteDataList);
								}
								if (mOnReqMinuteDataListener != null) {
									mOnReqMinuteDataListener.onSucceeded(minuteDataList, null);
								}
							}
						}
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling?")) {
					// The firmware info is parsed here but listeners are called from mFwHandler,
					// which runs handleMessage on the thread of that handler's looper.
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					mFirmwareInfo = new ClingFirmwareInfoModel(data);
					TagLogger.logInfo(TAG, "got cling firmware info: %s", mFirmwareInfo.toString());
					mFwHandler.sendMessage(mFwHandler.obtainMessage(FIRMWARE_INFO_AVAILABLE_MSG));
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sdk/firmware")) {
					if (result != null) {
						Map<String, Object> data = SdkUtils.getMap(result, "data");
						if (data != null) {
							// The release flag is true only for a value of 1. When the reply has
							// no firmware map, the info from an earlier request, or null, is
							// passed to the listener.
							int nRelease = SdkUtils.getInt(data, "release");
							Map<String, Object> firmwareContext = SdkUtils.getMap(data, "firmware");
							boolean bRelease = (nRelease == 1);
							if (firmwareContext != null) {
								mFirmwareInfo = new ClingFirmwareInfoModel(firmwareContext);
							}
							if (mOnReqFirmwareInfoListener != null)
								mOnReqFirmwareInfoListener.onSucceeded(Boolean.valueOf(bRelease), mFirmwareInfo);
						}
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getsport?")) {
					if (mDataCallback != null) {
						mDataCallback.onSportSucceeded();
					}
					if (mOnReqSportBubbleListener != null) {
						mOnReqSportBubbleListener.onSucceeded(null, null);
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get?")) {
					if (mDataCallback != null) {
						mDataCallback.onChartSucceeded();
					}
					if (mOnReqDayTotalListener != null) {
						mOnReqDayTotalListener.onSucceeded(null, null);
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/pager?")) {
					if (mDataCallback != null) {
						mDataCallback.onIndexListSucceeded();
					}
					if (mOnReqHealthIndexListListener != null) {
						mOnReqHealthIndexListListener.onSucceeded(null, null);
					}
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/detail?")) {
					if (mDataCallback != null) {
						mDataCallback.onIndexDetailSucceeded();
					}
					if (mOnReqHealthIndexListener != null) {
						mOnReqHealthIndexListener.onSucceeded(null, null);
					}
				}
			}
			return true;
		}

		@Override
		@Deprecated
		public void onSuccessText(NetworkRequest request, String result) {

		}

		@Override
		public void onSuccess(NetworkRequest request, Object result) {

		}

		@Override
		public void onError(NetworkRequest arg0, Object error) {

			// Errors without a request or URL are dropped. Failures in the login and token steps
			// both go to the auth listener with 10000; device binding failure gives 10002 with a
			// fixed message and the firmware info endpoint 10004.
			if (arg0 == null || arg0.url == null) {
			} else {
				String errorMessage = ClingSdk.getErrorMessage(error);
				if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/email/login")
						|| arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
					if (mOnReqAuthListener != null) {
						mOnReqAuthListener.onFailed(10000, errorMessage);
					}
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
					if (mOnReqUserProfileListener != null)
						mOnReqUserProfileListener.onFailed(10000, errorMessage);
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
					if (arg0.action != null && arg0.action.equals("changeChallengeLevel")) {
						if (mOnReqChangeHealthLevelListener != null)
							mOnReqChangeHealthLevelListener.onFailed(10000, errorMessage);
					} else {
						if (mOnUpdateUserProfileListener != null)
							mOnUpdateUserProfileListener.onFailed(10000, errorMessage);
					}
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/logout")) {
					if (mOnReqSignOutListener != null)
						mOnReqSignOutListener.onFailed(10000, errorMessage);
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/activityStats2?")) {
					if (mOnReqMinuteDataListener != null)
						mOnReqMinuteDataListener.onFailed(10000, errorMessage);
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/quick/bind?")) {
					if (mOnRegisterDeviceListener != null)
						mOnRegisterDeviceListener.onRegisterDeviceFailed(10002,
								"register to server failed");
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling?")) {
					if (mOnReqFirmwareInfoListener != null)
						mOnReqFirmwareInfoListener.onFailed(10004, errorMessage);
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sdk/firmware")) {
					if (mOnReqFirmwareInfoListener != null)
						mOnReqFirmwareInfoListener.onFailed(10000, errorMessage);
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/getsport?")) {
					if (mDataCallback != null) {
						mDataCallback.onSportFailed(errorMessage);
					}
					if (mOnReqSportBubbleListener != null) {
						mOnReqSportBubbleListener.onFailed(10000, errorMessage);
					}
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "data/chart/get?")) {
					if (mOnReqDayTotalListener != null) {
						mOnReqDayTotalListener.onFailed(10000, errorMessage);
					}
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/pager?")) {
					if (mDataCallback != null) {
						mDataCallback.onIndexListFailed(errorMessage);
					}
					if (mOnReqHealthIndexListListener != null) {
						mOnReqHealthIndexListListener.onFailed(10000, errorMessage);
					}
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "health/index/detail?")) {
					if (mDataCallback != null) {
						mDataCallback.onIndexDetailFailed(errorMessage);
					}
					if (mOnReqHealthIndexListener != null) {
						mOnReqHealthIndexListener.onFailed(10000, errorMessage);
					}
				} else if (arg0.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sdk/checked")) {
					if (m_checkAppIdListener != null)
						m_checkAppIdListener.onFailed(10000, errorMessage);
				}
			}
		}
	};
	/**
	 * Message codes for mFwHandler; FIRMWARE_INFO_AVAILABLE_MSG is sent when firmware info arrives
	 * from the server.
	 */
	private final static int FIRMWARE_INFO_AVAILABLE_MSG = 101;
	private final static int TAKE_OFFLINE_MSG = 100;
	private static Handler mFwHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TAKE_OFFLINE_MSG:
				Looper.prepare();

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mbUpgradeFirmware && mClingCommService != null) {
							mClingCommService.disconnectBleDevice();
						}
						mbScheduleDisconnect = false;
					}
				}, 5000);
				Looper.loop();
				break;
			// Reads mFirmwareInfo when the message is handled, so both listeners get the version
			// and size of the info set most recently before that point.
			case FIRMWARE_INFO_AVAILABLE_MSG:
				if (mEventCallback != null) {
					mEventCallback.onFirmwareInfoReady(mFirmwareInfo.mstrVersion, mFirmwareInfo.mnSize);
				}
				if (mOnReqFirmwareInfoListener != null) {
					mOnReqFirmwareInfoListener.onSucceeded(mFirmwareInfo.mstrVersion, mFirmwareInfo.mnSize);
				}
				break;
			}
		}
	};

	/**
	 * Stores the mode and context and turns logging off. Basic mode keeps the ready listener and
	 * registers the app with the network service; enterprise mode sets up ClingHttpClient; custom
	 * mode keeps the app id and its listener and marks the user logged in. Only basic mode lets
	 * the communicator use the network service, and an unknown value only logs a warning.
	 */
	private static void setupSdk(Context context, String appKey, String appSecret, OnSdkReadyListener initListener,
			int sdkVer, OnNetworkListener checkAppIdListener) {
		mnClingSdkVersion = sdkVer;
		TagLogger.enabled = false;
		TagLogger.enableTag(TAG);
		SdkUtils.setAppContext(context);
		mbEnableDebugMode = false;
		SdkUtils.sdkInitialized = true;
		appContext = context;
		if (sdkVer == ClingSdk.CLING_SDK_VERSION_BASIC) {
			ClingSdk.mOnSdkReadyListener = initListener;
			ClingNetWorkService.registerApp(appKey, appSecret);
			mbNetworkCtrlExt = false;
			TagLogger.logInfo(TAG, "Cling SDK inited");
		} else if (sdkVer == ClingSdk.CLING_SDK_VERSION_ENTERPRISE) {
			ClingSdk.mOnSdkReadyListener = initListener;
			SdkUtils.enterpriseMode = true;
			ClingHttpClient.init(context, appKey, appSecret);
			mbNetworkCtrlExt = true;
			TagLogger.logInfo(TAG, "Cling Enterprise SDK inited");
		} else if (sdkVer == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			msAppId = appKey;
			m_checkAppIdListener = checkAppIdListener;
			SdkUtils.customMode = true;

			ClingNetWorkService.registerApp(appKey, appSecret);
			mbNetworkCtrlExt = true;
			PrefsManager.getInstance().setLoggedIn(true);
			TagLogger.logInfo(TAG, "Cling Custom SDK inited");
		} else {
			TagLogger.logWarning(TAG, "SDK INIT WRONG");
		}
	}

	/**
	 * <p>
	 * Initialize Cling SDK with an App key and secret.
	 * </p>
	 * 
	 * @param context
	 * @param appKey
	 *            You get from Cling.
	 * @param appSecret
	 *            You get from Cling.
	 * @deprecated
	 */
	@Deprecated
	public static void init(Context context, String appKey, String appSecret) {
		setupSdk(context, appKey, appSecret, null, ClingSdk.CLING_SDK_VERSION_BASIC, null);
	}

	/**
	 * <p>
	 * Initialize Cling SDK with an App key and secret.
	 * </p>
	 * 
	 * @param context
	 * @param appKey
	 *            You get from Cling.
	 * @param appSecret
	 *            You get from Cling.
	 * @param listener
	 */
	public static void init(Context context, String appKey, String appSecret, OnNetworkListener listener) {
		// Passing an OnNetworkListener selects custom mode, where readiness is reported through
		// that listener after the app id check.
		setupSdk(context, appKey, appSecret, null, ClingSdk.CLING_SDK_VERSION_CUSTOM, listener);
	}

	/**
	 * <p>
	 * Initialize Cling SDK with an App key and secret.
	 * </p>
	 * 
	 * @param context
	 * @param appKey
	 *            You get from Cling.
	 * @param appSecret
	 *            You get from Cling.
	 * @param initListener
	 */
	public static void init(Context context, String appKey, String appSecret, OnSdkReadyListener initListener) {
		// Selects basic mode, where readiness is reported through the ready listener once both
		// services connect.
		setupSdk(context, appKey, appSecret, initListener, ClingSdk.CLING_SDK_VERSION_BASIC, null);
	}

	/**
	 * <p>
	 * Start Cling SDK in an activity
	 * </p>
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		// start network service
		startNetworkService(context);
		// start communication service
		startCommService(context);

		// Started after the network and communicator services; registering the status receiver
		// last means BLE broadcasts reach listeners only once start has run.
		startSystemBroadcastService(context);
		// register cling status receiver
		context.registerReceiver(mClingStatusRcv, ClingSdk.createStatusIntentFilter());
	}

	/**
	 * <p>
	 * Stop Cling SDK in an activity
	 * </p>
	 * 
	 * @param context
	 */
	public static void stop(Context context) {
		// stop network service
		stopNetworkService(context);
		// stop communication service
		stopCommService(context);

		// The receiver is unregistered without a check, so stop must follow a matching start on a
		// context where the receiver is registered.
		stopSystemBroadcastService(context);

		// unregister cling status receiver
		context.unregisterReceiver(mClingStatusRcv);
		TagLogger.logInfo(TAG, "stop");
	}

	/**
	 * <p>
	 * Resume Cling SDK in an activity
	 * </p>
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		if (context != null) {
			appContext = context;
			try {
				// Binding causes the readiness chain in the two service connections; a failure
				// from either bind is reported to the ready listener instead of being thrown.
				bindNetworkService(context);
				bindCommService(context);
				TagLogger.logInfo(TAG, "onResume");
			} catch (Exception e) {
				e.printStackTrace();
				if (mOnSdkReadyListener != null) {
					mOnSdkReadyListener.onFailed(e.toString());
				}
			}
		}
	}

	/**
	 * <p>
	 * Pause Cling SDK in an activity
	 * </p>
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		unbindCommService(context);
		unbindNetworkService(context);
	}

	/**
	 * Stores the upgrade listener before the worker thread starts, so download and upgrade events
	 * from that thread reach it.
	 */
	private static void startFirmwareUpgrade(String currentVersion, OnBleListener.OnUpgradeFirmwareListener listener) {
		mOnUpgradeFirmwareListener = listener;
		upgradeFirmwareAsync(currentVersion);
	}

	public static void startStreamingMode() {
		if (mClingCommService != null) {
			mClingCommService.startStreamingMode();
		}
	}

	public static void stopStreamingMode() {
		if (mClingCommService != null) {
			mClingCommService.stopStreamingMode();
		}
	}

	public static void loadDeviceData() {
		if (mClingCommService != null) {
			mClingCommService.loadDeviceData();
		}
	}

	public static void loadDeviceInfo() {
		if (mClingCommService != null) {
			mClingCommService.loadDeviceInfo();
		}
	}

	public static void setBleDataListener(OnBleListener.OnBleDataListener bleDataListener) {
		mOnBleDataListener = bleDataListener;
	}

	public static void formatDisk() {
		if (mClingCommService != null) {
			mClingCommService.formatDisk();
		}
	}

	/**
	 * Runs on a new thread because the firmware is downloaded synchronously. It needs
	 * mFirmwareInfo from a prior requestFirmwareUpgradeInfo reply and does nothing without it. In
	 * custom mode with no current version the version comparison is skipped; otherwise only a
	 * server version newer than currentVersion is written, and an older or equal one reports code
	 * 9.
	 */
	private static void upgradeFirmwareAsync(final String currentVersion) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mFirmwareInfo != null) {
					byte[] firmwareData = downloadFirmware(mFirmwareInfo.mstrFirmwareUrl);
					if (firmwareData == null) {
						TagLogger.logInfo(TAG, "download firmware failed");
					} else {
						// All but the last two bytes are handed to updatePeripheralFirmware, so an
						// image needs more than two bytes; the upgrade flags are set before the
						// write so the communicator callbacks can track it.
						if (mClingCommService != null && firmwareData.length > 2) {
							if (currentVersion == null && mnClingSdkVersion == CLING_SDK_VERSION_CUSTOM) {
								boolean bRet = checkFirmware(firmwareData, mFirmwareInfo.mstrVersion);
								if (bRet) {
									mbUpgradeFirstDisconnect = true;
									mbUpgradeFirmware = true;
									mFirmwareRawData = firmwareData;
									mClingCommService.updatePeripheralFirmware(firmwareData, firmwareData.length - 2);
								}
							} else {
								if (SdkUtils.compareVersion(mFirmwareInfo.mstrVersion, currentVersion) > 0) {
									boolean bRet = checkFirmware(firmwareData, mFirmwareInfo.mstrVersion);
									if (bRet) {
										mbUpgradeFirstDisconnect = true;
										mbUpgradeFirmware = true;
										mFirmwareRawData = firmwareData;
										mClingCommService.updatePeripheralFirmware(firmwareData, firmwareData.length - 2);
									}
								} else {
									// device already has this version or a newer one
									if (mEventCallback != null)
										mEventCallback.onUpgradeFailed(9);
									if (mOnUpgradeFirmwareListener != null) {
										mOnUpgradeFirmwareListener.onFirmwareUpgradeFailed(9, null);
									}
								}
							}
						} else {
							if (mClingCommService == null) {
								TagLogger.logInfo(TAG, "Cling comm is not ready");
							}
							if (firmwareData == null || firmwareData.length < 2) {
								TagLogger.logInfo(TAG, "firmware data is null or size is invalid");
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Returns the whole image or null. Download progress and completion go to both listener
	 * styles, and a malformed URL or I/O error is reported with 10001 before null is returned.
	 */
	private static byte[] downloadFirmware(String firmwareUrl) {
		byte[] firmwareData = null;
		FileDownloader downloader = new FileDownloader();
		downloader.setProgressListener(new FileDownloader.ProgressListener() {
			@Override
			public void onProgress(long bytes) {
				if (mEventCallback != null)
					mEventCallback.onFirmwareDownloadProgress(bytes);
				if (mOnUpgradeFirmwareListener != null) {
					mOnUpgradeFirmwareListener.onFirmwareDownloadProgress(bytes);
				}
			}

			@Override
			public void onComplete() {
				if (mEventCallback != null)
					mEventCallback.onFirmwareDownloaded();
				if (mOnUpgradeFirmwareListener != null) {
					mOnUpgradeFirmwareListener.onFirmwareDownloadSucceeded();
				}
			}
		});
		try {
			firmwareData = downloader.readBytes(downloader.openUrlStream(firmwareUrl));
		} catch (MalformedURLException e) {
			if (mEventCallback != null)
				mEventCallback.onDownloadFailed("Malformed URL Exception");
			if (mOnUpgradeFirmwareListener != null)
				mOnUpgradeFirmwareListener
						.onFirmwareDownloadFailed(10001, "Malformed URL Exception");
		} catch (IOException e) {
			if (mEventCallback != null)
				mEventCallback.onDownloadFailed("IO Exception");
			if (mOnUpgradeFirmwareListener != null)
				mOnUpgradeFirmwareListener
						.onFirmwareDownloadFailed(10001, "IO Exception");
		}
		return firmwareData;
	}

	public static boolean checkFirmware(byte[] firmwareData, String firmwareVer) {
		return SdkUtils.verifyFirmware(firmwareData, firmwareVer);
	}

	/**
	 * <p>
	 * Clear local database
	 * </p>
	 */
	public static void clearDatabase() {
		// The helper singleton is reset and fetched again before the tables are cleared, as
		// initDatabase does before creating them.
		ClingDatabaseHelper.getInstance().resetInstance();
		ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
		db.clearAllTables();
		db.close();
	}

	/**
	 * <p>
	 * Delete minute data at specified time range.
	 * </p>
	 * 
	 * @param timeStart
	 *            Start time to delete.
	 * @param timeEnd
	 *            End time to delete.
	 */
	public static void deleteMindataByTimeStamp(long timeStart, long timeEnd) {
		// The minute count is read before and after deletion only for logging; after a successful
		// delete the second count should drop to zero for that range.
		int cnt = ClingDatabaseHelper.getInstance().getMinuteCount(timeStart, timeEnd);
		TagLogger.logInfo(TAG, "min data count=%d", cnt);
		ClingDatabaseHelper.getInstance().deleteMinutesBetween(timeStart, timeEnd);
		cnt = ClingDatabaseHelper.getInstance().getMinuteCount(timeStart, timeEnd);
		TagLogger.logInfo(TAG, "deleted min data, now count=%d", cnt);

	}

	/**
	 * <p>
	 * Register Cling device with a Bluetooth connection.
	 * </p>
	 * 
	 * @param device
	 *            A BluetoothDevice found in Bluetooth connection.
	 * @param listener
	 * 
	 */
	public static void registerDevice(BluetoothDevice device, OnBleListener.OnRegisterDeviceListener listener) {
		ClingSdk.mOnRegisterDeviceListener = listener;
		connectDevice(device);
	}

	/**
	 * <p>
	 * Register Cling device with a Bluetooth connection.
	 * </p>
	 * 
	 * @param userId
	 *            Specified cling user id.
	 * @param device
	 *            A BluetoothDevice found in Bluetooth connection.
	 * @param listener
	 */
	public static void registerDevice(int userId, BluetoothDevice device, OnBleListener.OnRegisterDeviceListener listener) {
		// The member id is set before connecting, so the registration that follows uses this user;
		// as with the other overload, nothing happens unless the SDK is ready.
		SessionState.getInstance().getUserProfile().mMemberId = userId;
		ClingSdk.mOnRegisterDeviceListener = listener;
		connectDevice(device);
	}

	/**
	 * <p>
	 * Connect with the Cling device of the given cling id for the given user.
	 * </p>
	 * 
	 * @param userId
	 *            A legal Cling user id.
	 * @param clingId
	 *            The unique id of Cling device.
	 */

	public static void connectDeviceByClingid(int userId, String clingId) {
		// The member id and device id are stored even when the communicator is not bound, so the
		// id is kept in SessionState and saved storage for a later connect.
		SessionState.getInstance().getUserProfile().mMemberId = userId;
		if (!TextUtils.isEmpty(clingId)) {
			SessionState.getInstance().deviceModel = clingId;
			SdkUtils.saveClingId(clingId);
			if (mClingCommService != null) {
				mClingCommService.setRegisteredDeviceID(clingId);
				mClingCommService.getBluetoothAddress();
				mClingCommService.tryToConnectDevice();
			}
		}
	}

	/**
	 * Reloads the reminder set into the service and sends it to the device; the add, remove and
	 * clear methods change the database first so the device receives the updated set.
	 */
	private static void refreshReminderInfo() {
		if (mClingCommService != null) {
			mClingCommService.setPeripheralUserReminderInfo();
			mClingCommService.sendUserReminder();
		}
	}

	/**
	 * <p>
	 * Remove a reminder in device. After removing or adding reminder, current reminder array in Cling device will be
	 * refreshed immediately by SDK.
	 * </p>
	 * 
	 * @param userReminderCtx
	 *            A {@link PERIPHERAL_USER_REMINDER_CONTEXT} to delete.
	 */
	public static void removePeripheralReminderInfo(PERIPHERAL_USER_REMINDER_CONTEXT userReminderCtx) {
		ClingDatabaseHelper.getInstance().deleteReminder(userReminderCtx);
		refreshReminderInfo();
	}

	/**
	 * <p>
	 * Clear all reminders in device. After removing or adding reminder, current reminder array in Cling device will be
	 * refreshed immediately by SDK.
	 * </p>
	 */
	public static void clearPeripheralReminderInfo() {
		ClingDatabaseHelper.getInstance().deleteAllReminders();
		refreshReminderInfo();
	}

	/**
	 * <p>
	 * Add or update a reminder in device. After removing or adding reminder, current reminder array in Cling device
	 * will be refreshed immediately by SDK.
	 * </p>
	 * 
	 * @param userReminderCtx
	 *            A {@link PERIPHERAL_USER_REMINDER_CONTEXT} to add or update.
	 */
	public static void addPerpheralReminderInfo(PERIPHERAL_USER_REMINDER_CONTEXT userReminderCtx) {
		ClingDatabaseHelper.getInstance().saveReminder(userReminderCtx);
		refreshReminderInfo();
	}

	/**
	 * <p>
	 * Sign up with an email address.
	 * </p>
	 * 
	 * @param email
	 *            Must be a valid email address
	 * @param passwd
	 *            Must have at least 8 characters
	 * @param nickName
	 *            Nick name of this user
	 * @param listener
	 */
	public static void signUp(String email, String passwd, String nickName, OnNetworkListener listener) {
		// Custom mode does not use the server accounts, so the call returns without calling the
		// listener. The listener is also never called when the API client is missing. A valid
		// email with a password shorter than 8 characters fails locally with 10000.
		if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			return;
		}
		mOnReqAuthListener = listener;
		if (mApiClient != null) {
			if (SdkUtils.isValidEmail(email)) {
				if (passwd.length() < 8) {
					if (mOnReqAuthListener != null)
						mOnReqAuthListener.onFailed(10000, "password too short, 8 characters at least");
				} else {
					mApiClient.signUp(email, passwd, nickName, m_RequestCallback);
				}
			} else {
				if (mOnReqAuthListener != null)
					mOnReqAuthListener.onFailed(10000, "email address invalid");
			}
		}
	}

	/**
	 * <p>
	 * Sign in to Cling server. The result will be returned by listener.
	 * </p>
	 * 
	 * @param email
	 *            A registered email address
	 * @param passwd
	 *            Associated password
	 * @param listener
	 */

	public static void signIn(String email, String passwd, OnNetworkListener listener) {
		// On success the reply chain runs through the auth/email/login and auth/token branches of
		// m_RequestCallback, which connect the bound device and load the profile.
		if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			return;
		}
		mOnReqAuthListener = listener;
		if (mApiClient != null) {
			mApiClient.signIn(email, passwd, m_RequestCallback);
		}
	}

	/**
	 * <p>
	 * Sign out from Cling server.
	 * </p>
	 * 
	 * @param listener
	 *            Success and failed state will be called in this listener.
	 */
	public static void signOut(OnNetworkListener listener) {
		if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			return;
		}
		mOnReqSignOutListener = listener;
		if (mApiClient != null) {
			mApiClient.signOut(m_RequestCallback);
		}
	}

	/**
	 * <p>
	 * Request upgrade information.
	 * </p>
	 * 
	 * @param peripheralDeviceInfoContext
	 * @param listener
	 */
	public static void requestFirmwareUpgradeInfo(PERIPHERAL_DEVICE_INFO_CONTEXT peripheralDeviceInfoContext, OnNetworkListener listener) {
		// Custom mode needs device info: without it no request is sent and the listener is not
		// called. The request sends the device's id and software version, the app id and
		// SessionState.lastDeviceName.
		mOnReqFirmwareInfoListener = listener;
		if (mApiClient != null) {
			if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
				if (peripheralDeviceInfoContext != null) {
					String clingId = SessionState.getInstance().lastDeviceName;
					TagLogger.logInfo(TAG, "requestFirmwareUpgradeInfo PDIC is: "+ peripheralDeviceInfoContext.toString());
					mApiClient.fetchCustomSdkFirmwareVersion(peripheralDeviceInfoContext.clingId, msAppId, clingId,
							peripheralDeviceInfoContext.softwareVersion, m_RequestCallback);
				}
			} else {
				TagLogger.logInfo(TAG, "requestFirmwareUpgradeInfo");
				mApiClient.getLatestVersion(m_RequestCallback);
			}
		}
	}

	/**
	 * <p>
	 * Request upgrade information.
	 * </p>
	 * 
	 * @param listener
	 */
	public static void requestFirmwareUpgradeInfo(OnNetworkListener listener) {
		// Uses the device info last stored in SessionState, which may be null before the device
		// has reported it.
		requestFirmwareUpgradeInfo(SessionState.getInstance().deviceInfoContext, listener);
	}

    /**
     * <p>
     * Get the Bond device name.
     * </p>
     * 
     * @return Cling unique device name.
     */
	public static String getBondClingDeviceName() {
		return PrefsManager.getInstance().getClingIdSuffix();
	}

	public static int getClingDeviceType() {
		return SdkUtils.getDeviceType();
	}

	public static ArrayList<HealthIndexListModel> getHealthIndexList(long beginTs, long endTs) {
		return ClingDatabaseHelper.getInstance().getHealthIndexLists(beginTs, endTs);
	}

	/**
	 * Sums the per-item scores with each item's position as its index; for a list [a, b] the
	 * result is getHealthScore(0, grade, a) + getHealthScore(1, grade, b), and null or empty input
	 * gives 0.
	 */
	public static int getHealthEvalutionScore(ArrayList<Integer> contList, int grade) {
		int score = 0;
		if (contList != null) {
			if (contList.size() > 0) {
				for (int i = 0; i < contList.size(); i++) {
					score += SdkUtils.getHealthScore(i, grade, contList.get(i));
				}
			}
		}
		return score;
	}

	/**
	 * Runs the four percentage calculators with 0.0 as their last argument and returns the pending
	 * daily goal held in SessionState after those calls.
	 */
	public static DailyGoalModel getDayGoal(int restHrScore, int stepScore, int sleepScore) {
		HealthScoreCalculator.calcRestHrPercent(restHrScore, stepScore, sleepScore, 0.0f);
		HealthScoreCalculator.calcSleepPercent(restHrScore, stepScore, sleepScore, 0.0f);
		HealthScoreCalculator.calcStepsPercent(restHrScore, stepScore, sleepScore, 0.0f);
		HealthScoreCalculator.calcCaloriesPercent(restHrScore, stepScore, sleepScore, 0.0f);
		return SessionState.getInstance().dailyGoalPending;
	}

	public static TreeSet<DayTotalDataModel> getDayTotalList(long beginTs, long endTs) {
		if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			if( endTs > beginTs ){
				// The long division runs before Math.ceil, so partial days are dropped; for a
				// range of 90000 seconds days is 1 and the loop fetches two days starting at
				// beginTs and beginTs plus 86400.
				int days = (int) Math.ceil( (endTs-beginTs) / (3600L * 24) );
				for (int i = 0; i <= days; i++) {
					SdkUtils.fetchDayTotal(beginTs+3600*24*i);
				}
			}
		}
		// In every mode the result is read from the database; custom mode first fetches each day
		// in the range.
		TreeSet<DayTotalDataModel> dayTotalSet = ClingDatabaseHelper.getInstance().getDayTotals(beginTs, endTs);
		return dayTotalSet;
	}

	public static TreeSet<DayTotalDataModel> getDayTotalSet(long beginTs, long endTs) {
		TreeSet<DayTotalDataModel> dayTotalSet = new TreeSet<DayTotalDataModel>();
		if (mnClingSdkVersion == ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			if( endTs > beginTs ){
				// Same day count as getDayTotalList, but the totals are loaded directly into the
				// returned set; outside custom mode, or when endTs is not after beginTs, the set
				// is empty.
				int days = (int) Math.ceil( (endTs-beginTs) / (3600L * 24) );
				for (int i = 0; i <= days; i++) {
					dayTotalSet.add(SdkUtils.loadDayTotal(beginTs+3600*24*i));
				}
			}
		}
		return dayTotalSet;
	}

	/**
	 * <p>
	 * Get health index detail.
	 * </p>
	 * 
	 * @param beginTs
	 *            Beginning time.
	 * @param expire
	 *            Whether the health index is expired.
	 * @return {@link HealthIndexModel}.
	 */
	public static HealthIndexModel getHealthIndexModel(long beginTs, boolean expire) {
		HealthIndexModel healthIndex = null;
		// Past days and expired entries come from the database, while an index for today is
		// computed by SdkUtils.
		if (expire || beginTs < TimeUtils.getTodayBeginTime()) {
			healthIndex = ClingDatabaseHelper.getInstance().getHealthIndex(beginTs);
		} else {
			healthIndex = SdkUtils.getHealthIndex(beginTs);
		}
		return healthIndex;
	}

	/**
	 * <p>
	 * Get user's health level.
	 * </p>
	 * 
	 * @return Health level from the health info of the current {@link UserProfileModel}, or 0 if there is none.
	 */
	public static int getHealthLevel() {
		int healthLevel = 0;
		if (SessionState.getInstance().getUserProfile().mHealthInfo != null) {
			healthLevel = SessionState.getInstance().getUserProfile().mHealthInfo.level;
		}
		return healthLevel;
	}

	/**
	 * <p>
	 * Check if corresponding user is bind with current Cling device.
	 * </p>
	 * 
	 * @param userId
	 *            A legal Cling user id.
	 * @param pdic
	 *            Corresponding device context.
	 * @return True if the userId is bond in device, false otherwise.
	 */
	public static Boolean getIsDeviceRegistered(PERIPHERAL_DEVICE_INFO_CONTEXT pdic, int userId) {
		Boolean b = false;
		// pdic is read without a null check, so it must be given; the result is true only when its
		// bound user id equals userId.
		if (pdic.bondUserID == userId) {
			return true;
		}
		return b;
	}

	/**
	 * <p>
	 * Get minute data within specified time range and return as ArrayList.
	 * </p>
	 * 
	 * @param timeStart
	 * @param timeEnd
	 * @return Lists of {@link MinuteData} with time range from timeStart to timeEnd.
	 */
	public static ArrayList<MinuteData> getMinuteData(long timeStart, long timeEnd) {
		return ClingDatabaseHelper.getInstance().getMinuteData(timeStart, timeEnd);
	}

	/**
	 * <p>
	 * Get MAC address of the device which is paired with current account. Null if the communication service is not
	 * ready.
	 * </p>
	 * 
	 * @return A string which represent the hex of mac address.
	 */
	public static String getPeripheralMacAddress() {
		if (mClingCommService != null) {
			return mClingCommService.getPeripheralMacAddress();
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * Get sport bubbles within specified time range and return as TreeSet.
	 * </p>
	 * 
	 * @param timeStart
	 * @param timeEnd
	 * @return Lists of {@link TimeActivityModel} with time range from timeStart to timeEnd.
	 */
	public static TreeSet<TimeActivityModel> getSportBubble(long timeStart, long timeEnd) {
		return ClingDatabaseHelper.getInstance().getSportActivitiesBetween(timeStart, timeEnd);
	}

	/**
	 * <p>
	 * Check user is registered with current Cling device.
	 * </p>
	 * 
	 * @return True if the Cling account is bond with Cling device, false otherwise.
	 */
	public static boolean isAccountBondWithCling() {
		return PrefsManager.getInstance().hasClingId();
	}

	/**
	 * <p>
	 * Compare the firmware version in device with the version on server.
	 * </p>
	 * 
	 * @param verInDevice
	 *            Version string of current device.
	 * @param verInServer
	 *            Version string on server to check.
	 * @return True if we have newer version on server, false otherwise.
	 */
	public static boolean isNewFirmwareAvailable(String verInDevice, String verInServer) {
		// With either version null the answer is false; otherwise the server version must compare
		// strictly greater than the device version.
		if (verInServer != null && verInDevice != null) {
			return (SdkUtils.compareVersion(verInServer, verInDevice) > 0);
		}
		return false;
	}

	/**
	 * <p>
	 * Connect with target Cling device.
	 * </p>
	 * 
	 * @param device
	 *            Cling device
	 */

	public static void connectDevice(BluetoothDevice device) {
		// Needs a ready SDK and a bound service; otherwise the call is dropped and a registration
		// listener set by registerDevice gets no result.
		if (sdkReady && mClingCommService != null && device != null) {
			mClingCommService.connectBleDevice(device.getAddress());
		}
	}

	/**
	 * <p>
	 * Disconnect from the Cling device.
	 * </p>
	 * 
	 * @param isReConnect
	 *            False to also clear the registered device id.
	 */

	public static void disconnectDevice(boolean isReConnect) {
		if (sdkReady && mClingCommService != null) {
			// When no reconnect is wanted, the registered device id is cleared before
			// disconnecting.
			if (!isReConnect) {
				mClingCommService.setRegisteredDeviceID(null);
			}
			mClingCommService.disconnectBleDevice();
		}
	}

    /**
     * <p>
     * Start scan of paring Bluetooth devices. After scan callback, you need to check returned Bluetooth device and
     * connect to target Cling device.
     * </p>
     * 
     * @param time
     *            Timeout value for scanning.
     * @param listener
     *            The callback will be fired when new bluetooth device is found in air, or same device's RSSI is updated.
     */

	public static void startScan(int time, OnBleListener.OnScanDeviceListener listener) {
		// The listener is stored even when the scan cannot start, so it still receives scan
		// broadcasts from a scan started elsewhere.
		mOnScanDeviceListener = listener;
		if (sdkReady && mClingCommService != null) {
			mClingCommService.scanLeDevice(time);
		}
	}

    /**
     * <p>
     * Stop scan.
     * </p>
     */

    public static void stopScan() {
        if (sdkReady && mClingCommService != null) {
            mClingCommService.stopDeviceLeScan();
        }
    }

	public static void enableDebugMode(boolean enable) {
		mbEnableDebugMode = enable;
		TagLogger.enabled = enable;
	}

	/**
	 * Set the Cling device type.
	 * 
	 * @param deviceType
	 */
	public static void setClingDeviceType(int deviceType) {
		SdkUtils.setDeviceType(deviceType);
	}

	/**
	 * Applied both to the session profile and, when bound, to the service; onServiceConnected
	 * passes the same value on later binds.
	 */
	public static void setUserId(int userid) {
		mnUserId = userid;
		SessionState.getInstance().getUserProfile().mMemberId = mnUserId;
		if (mClingCommService != null) {
			mClingCommService.setSdkUserId(mnUserId);
		}
	}

	/**
	 * <p>
	 * Update user profile.
	 * </p>
	 * 
	 */
	public static void updateDeviceUserCfg() {
		// Sends the profile held by the service to the device; both calls are needed, the first
		// updates the cached profile and the second writes it out. Skipped in custom mode.
		if (sdkReady && mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM && mClingCommService != null) {
			mClingCommService.updateUserProfile();
			mClingCommService.setUserProfileDirectly();
		}
	}

	public static void updateDeviceUserCfg(PERIPHERAL_USER_PROFILE user_pro_ctx) {
		if (user_pro_ctx != null && sdkReady && mClingCommService != null) {
			mClingCommService.updateUserProfile(user_pro_ctx);
			mClingCommService.setUserProfileDirectly();

			// In custom mode the device profile is also copied into SessionState, where the rest
			// of the SDK reads the user profile from.
			if (SdkUtils.customMode) {
				UserProfileModel upm = new UserProfileModel(user_pro_ctx);
				SessionState.getInstance().setUserProfile(upm);
			}
		}
	}

	public static void updateUserProfile(UserProfile userProfile, OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			TagLogger.logInfo(TAG, "updateUserProfile");
			mOnUpdateUserProfileListener = listener;
			if (mApiClient != null) {
				mApiClient.setUserProfile2(userProfile, m_RequestCallback);
			}
		}
	}

	public static void requestChangeHealthLevel(int level, OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			mOnReqChangeHealthLevelListener = listener;
			if (mApiClient != null) {
				mApiClient.changeChallengeLevel(level, m_RequestCallback);
			}
		}
	}

	/**
	 * <p>
	 * Request day total data between a start time and end time.
	 * </p>
	 * 
	 * @param date
	 * @param entTime
	 * @param listener
	 */
	public static void requestDayTotalData(long date, long entTime, OnNetworkListener listener) {
		// Replies arrive in the data/chart/get branch of m_RequestCallback; this request uses the
		// network service directly rather than the API client.
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			mOnReqDayTotalListener = listener;
			if (mClingNetWorkService != null) {
				mClingNetWorkService.doDayTotalDataDownload(date, entTime, ClingNetWorkService.mDayTotalType_DAY,
						m_RequestCallback);
			}
		}
	}

	/**
	 * <p>
	 * Request minute data between a start time and end time.
	 * </p>
	 * 
	 * @param date
	 * @param mnDateEnd
	 * @param listener
	 */
	public static void requestMinuteData(long date, long mnDateEnd, OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			mOnReqMinuteDataListener = listener;
			if (mApiClient != null) {
				mApiClient.fetchMinuteData(date, mnDateEnd, m_RequestCallback);
			}
		}
	}

	public static void requestHealthIndexList(long date, int pageSize, OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			mOnReqHealthIndexListListener = listener;
			if (mApiClient != null) {
				// Always asks for the first page with the given page size; the reply arrives in
				// the health/index/pager branch.
				mApiClient.getHealthIndexList(date, 1, pageSize, m_RequestCallback);
			}
		}
	}

	public static void requestHealthIndexData(long date, OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			mOnReqHealthIndexListener = listener;
			if (mApiClient != null) {
				mApiClient.getHealthIndex(date, m_RequestCallback);
			}
		}
	}

	public static void requestSportBubble(long mnDateBegin, long mnDateEnd, OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			mOnReqSportBubbleListener = listener;
			if (mClingNetWorkService != null) {
				mClingNetWorkService.doSportsDatasBubbleDownload(mnDateBegin, mnDateEnd, m_RequestCallback);
			}
		}
	}

	public static void requestUserProfile(OnNetworkListener listener) {
		if (mnClingSdkVersion != ClingSdk.CLING_SDK_VERSION_CUSTOM) {
			TagLogger.logInfo(TAG, "requestUserProfile");
			mOnReqUserProfileListener = listener;
			if (mApiClient != null) {
				mApiClient.getUserProfile2(m_RequestCallback);
			}
		}
	}

	public static void setDeviceConnectListener(OnBleListener.OnDeviceConnectedListener listener) {
		ClingSdk.mOnDeviceConnectedListener = listener;
	}

	public static void upgradeFirmware(OnBleListener.OnUpgradeFirmwareListener listener) {
		startFirmwareUpgrade(null, listener);
	}

	/**
	 * The caller supplies the image, so no download or version check is done. A missing model or
	 * version reports code 8 and a failed image check reports code 2; an image of two bytes or
	 * fewer, or an unbound service, only logs.
	 */
	public static void upgradeFirmware(byte[] firmwareData, String deviceModel,
			String firmwareVer, OnBleListener.OnUpgradeFirmwareListener listener) {
		mOnUpgradeFirmwareListener = listener;
		if (firmwareData == null) {
			TagLogger.logInfo(TAG, "download firmware failed");
		} else {
			if (mClingCommService != null && firmwareData.length > 2) {
				if( deviceModel == null || firmwareVer == null){
					if (mEventCallback != null)
						mEventCallback.onUpgradeFailed(8);
					if (mOnUpgradeFirmwareListener != null) {
						mOnUpgradeFirmwareListener.onFirmwareUpgradeFailed(8, null);
					}
					return;
				}
				boolean bRet = checkFirmware(firmwareData, firmwareVer);
				if (bRet) {
					mbUpgradeFirstDisconnect = true;
					mbUpgradeFirmware = true;
					mFirmwareRawData = firmwareData;
					mClingCommService.updatePeripheralFirmware(firmwareData, firmwareData.length - 2);
				} else {
					if (mEventCallback != null)
						mEventCallback.onUpgradeFailed(2);
					if (mOnUpgradeFirmwareListener != null) {
						mOnUpgradeFirmwareListener.onFirmwareUpgradeFailed(2, null);
					}
				}
			} else {
				if (mClingCommService == null) {
					TagLogger.logInfo(TAG, "Cling comm is not ready");
				}
				if (firmwareData == null || firmwareData.length < 2) {
					TagLogger.logInfo(TAG, "firmware data is null or size is invalid");
				}
			}
		}
	}

	/**
	 * <p>
	 * Deregister device callback will be fired when unbind is done.
	 * </p>
	 * 
	 * @param listener
	 */
	public static void deregisterDevice(OnBleListener.OnDeregisterDeviceListener listener) {
		mOnDeregisterDeviceListener = listener;
		// The result arrives through onDeregisterDone of the communicator callback; without a
		// ready SDK and bound service nothing is sent and the listener is not called.
		if (sdkReady && mClingCommService != null) {
			TagLogger.logInfo(TAG, "ClingSdk deregisterDevice");
			mClingCommService.unbindDevice();
		}
	}

	/**
	 * <p>
	 * Send a notification based on parsed data to Cling device. Common notifications are SMS/incoming call, Emails,
	 * etc...
	 * </p>
	 * 
	 * @param notificationObj
	 */
	public static void sendSmartNotification(Notification notificationObj) {
		// Both paths fill a name and a text; on KitKat and later they come from the notification
		// extras, with the text used as the name when there is no title.
		ClingCallSmsModel callSmsModel = new ClingCallSmsModel();
		callSmsModel.mnType = 4;
		if (SdkVersion.isAtLeastKitKat()) {
			Bundle extras = notificationObj.extras;
			if (extras != null) {
				try {
					String title = extras.getString(Notification.EXTRA_TITLE);
					String text = extras.getCharSequence(Notification.EXTRA_TEXT) == null ? null : extras.getCharSequence(
							Notification.EXTRA_TEXT).toString();
					if (title == null) {
						callSmsModel.mstrNameOrPhoneNo = text;
					} else {
						callSmsModel.mstrNameOrPhoneNo = title;
					}
					callSmsModel.mstrText = text;
					TagLogger.logInfo(TAG, "got notification: title(%s), text(%s)", title, text);
				} catch (Exception e) {
				}
			}
		} else {
			if (notificationObj.tickerText != null) {
				String noticeText = notificationObj.tickerText.toString();
				if (noticeText != null && noticeText.length() > 0) {
					// A ticker text is split at its first colon: "Alerts: disk full" gives name
					// "Alerts" and text " disk full" with the leading space kept. With no colon,
					// or one at position 0, the whole text becomes the name and the text stays
					// null.
					int pos = noticeText.indexOf((int) ':');
					callSmsModel.mstrText = null;
					if (pos <= 0) {
						callSmsModel.mstrNameOrPhoneNo = noticeText;
					} else {
						callSmsModel.mstrNameOrPhoneNo = noticeText.substring(0, pos);
						if (noticeText.length() > pos) {
							callSmsModel.mstrText = noticeText.substring(pos + 1, noticeText.length());
						}
					}
				}
			}
		}
		// Only a notification with a name or text is forwarded; the model is stored in
		// SessionState before the broadcast is sent so that a receiver can read it, and nothing is
		// sent when no app context is set.
		if (callSmsModel.mstrText != null || callSmsModel.mstrNameOrPhoneNo != null) {
			// here we have something we want to know
			SessionState.getInstance().setCallSmsModel(callSmsModel);
			TagLogger.logInfo(TAG, "", callSmsModel.mstrNameOrPhoneNo, callSmsModel.mstrText);
			Intent intent = new Intent(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS);
			Context appContext = SdkUtils.getAppContext();
			if (appContext != null) {
				appContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * <p>
	 * Common user profile.
	 * </p>
	 * 
	 * @param sex
	 * @param height
	 * @param weight
	 */
	public static void setPeripheralProfile(int sex, int height, int weight) {
		// Each setter follows the same pattern as here: update the cached context in the service,
		// then send it to the device at once; nothing happens when the service is not bound.
		if (mClingCommService != null) {
			mClingCommService.updateUserProfile(sex, height, weight);
			mClingCommService.setUserProfileDirectly();
		}
	}

	public static void setPeripheralLanguage(int languageId) {
		if (mClingCommService != null) {
			mClingCommService.updateLanguageType(languageId);
			mClingCommService.setLanguageTypeDirectly();
		}
	}

	public static void setPeripheralNotification(DeviceNotification deviceNotification) {
		if (mClingCommService != null) {
			mClingCommService.setDeviceNotification(deviceNotification);
			mClingCommService.setSmartNotificationDirectly();
		}
	}

	public static void setPerpheralConfiguration(DeviceConfiguration cfg) {
		if (mClingCommService != null) {
			mClingCommService.setDeviceCfgCtx(cfg);
			mClingCommService.setupDeviceDirectly();
		}
	}

	/**
	 * <p>
	 * Device weather info.
	 * </p>
	 * 
	 * @param weatherInfo
	 */
	public static void setPeripheralWeatherInfo(ArrayList<PERIPHERAL_WEATHER_DATA> weatherInfo) {
		// A null or empty list is ignored, so the device keeps its earlier weather data.
		if (weatherInfo != null) {
			if (weatherInfo.size() > 0) {
				if (mClingCommService != null) {
					mClingCommService.setPeripheralWeatherInfo(weatherInfo);
					mClingCommService.sendWeatherDirectly();
				}
			}
		}
	}
}
