/*
 * Runs as an Android bound service that links a BLE wearable, driven through the ClingBleControl
 * singleton, to the app's session state, local database, a network service and app-wide
 * broadcasts. Device events arrive through the jres methods and the ClingBleService hooks:
 * streamed minutes are buffered in minuteDataList and committed to ClingDatabaseHelper, while
 * binding info goes to the server and to local tables. Work that must reach the UI is posted as a
 * msg_ code to mainHandler2, which turns most codes into broadcast intents. Nearly all state is
 * static, so it is shared by every instance and survives a service being re-created. onCreate must
 * succeed before the handlers, bleControl and activityDb exist, and onCharacteristicsReady starts
 * the SDK before it asks for a connection.
 */
package com.tortavia.clingsdk.bleservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortavia.clingsdk.R;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.database.gps.GpsDataTable;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_ACCOUNT_BINDING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_CONFIG_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_DOWNSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DAY_TOTAL;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_PROFILE;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.listener.OnBleListener;
import com.tortavia.clingsdk.model.ClingBleAlarmConnectionModel;
import com.tortavia.clingsdk.model.ClingCallSmsModel;
import com.tortavia.clingsdk.model.ClingFoundDeviceModel;
import com.tortavia.clingsdk.model.ClingLostedDeviceModel;
import com.tortavia.clingsdk.model.ClingStrideModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.tortavia.clingsdk.model.DeviceNotification;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ApiClient;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.NetworkRequest;
import com.tortavia.clingsdk.network.RequestCallback;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;
import com.tortavia.clingsdk.util.BindClingidMacTable;
import com.tortavia.clingsdk.util.BindingCodeEncryptor;
import com.tortavia.clingsdk.util.LostDeviceDbTable;
import com.tortavia.clingsdk.util.PrefsManager;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;
import com.tortavia.clingsdk.util.UserLoginInfoDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

// BLE Data Communication Service
public final class ClingCommunicatorService extends ClingBleService {
	// --- Log
	private final static String LOG_TAG = ClingCommunicatorService.class.getSimpleName();

	// --- Static
	public static final String ACTION_CLING_SCAN_DEVICE_FOUND = "com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND";
	/**
	 * Intent actions this service broadcasts. Most go out from mainHandler2 after the matching
	 * msg_ code is handled, while ACTION_CLING_MINUTE_DATA_DBG is sent straight from
	 * commitFailedMinData with the list size in its KEY_FOR extra.
	 */
	public static final String ACTION_CLING_STREAMING_PROGRESS = "com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS";
	public static final String ACTION_CLING_DEREGISTER = "com.tortavia.cling.bleservice.ACTION_CLING_DEREGISTER";
	public static final String ACTION_CLING_ACTIVITY_UPDATE_RT = "com.tortavia.cling.bleservice.ACTION_CLING_ACTIVITY_UPDATE_RT";
	public static final String ACTION_CLING_DAY_TOTAL_UPDATE = "com.tortavia.cling.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE";
	public static final String ACTION_CLING_DAILY_INFO_AVAILABLE = "com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE";
	public static final String ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED = "com.tortavia.cling.bleservice.ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED";
	public static final String ACTION_CLING_MINUTE_DATA_COMMITED = "com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED";
	public static final String ACTION_CLING_SOS_MESSAGE_RECEIVED = "com.tortavia.cling.bleservice.ACTION_CLING_SOS_MESSAGE_RECEIVED";
	public final static String ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED = "com.tortavia.cling.bleservice.ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED";
	public static final String ACTION_CLING_ALERT_NOTIFICATION_SIGNALED_MESSAGE = "com.tortavia.cling.bleservice.ACTION_CLING_ALERT_NOTIFICATION_SIGNALED_MESSAGE";
	public final static String ACTION_CLING_MINUTE_DATA_DBG = "com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG";
	public final static String KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE = "key.com.tortavia.cling.bleservice.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE";
	public final static String ACTION_CLING_MINUTE_DATA_DBG_ALL = "com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG_ALL";
	public final static String KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_ALL_DATA_SIZE = "key.com.tortavia.cling.bleservice.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_ALL_DATA_SIZE";
	/**
	 * Listed in createReceiverFilter, so any component can send this action to make a connected
	 * service resync its time offsets and reload device data.
	 */
	public final static String ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND = "com.tortavia.cling.bleservice.ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND";
	public static final String ACTION_CLING_PACE_RUNNING_MESSAGE_RECEIVED = "com.tortavia.cling.bleservice.ACTION_CLING_PACE_RUNNING_MESSAGE_RECEIVED";

	/**
	 * Category IDs passed as the third argument of cwsTrySmartNotification and
	 * cwsTrySmartNotificationWithContent. bluetoothReceiver sends only INCOMING_CALL, MISSED_CALL
	 * and SNS.
	 */
	public final static int ID_SYSTEM_INCOMING_CALL = 0x01;
	public final static int ID_SYSTEM_MISSED_CALL = 0x02;
	public final static int ID_SYSTEM_VOICE_MAIL = 0x03;
	public final static int ID_SYSTEM_SNS = 0x04;
	public final static int ID_SYSTEM_CALENDAR = 0x05;
	public final static int ID_SYSTEM_EMAIL = 0x06;
	public final static int ID_SYSTEM_NEWS = 0x07;
	public final static int ID_SYSTEM_FITNESS_HEALTH = 0x08;
	public final static int ID_SYSTEM_FINANCE = 0x09;
	public final static int ID_SYSTEM_LOCATION = 0x0A;
	public final static int ID_SYSTEM_ENTERTAINMENT = 0x0B;

	// --- UI messages
	private static final int msg_CLING_DAY_TOTAL_UPDATE = 1000;
	/**
	 * Codes for mainHandler2. sendUiMessage posts one of these so that the work runs on the thread
	 * that built the handler in onCreate. Most codes end in a broadcast, and a few start network
	 * uploads, a delayed scan or an alarm timeout.
	 */
	private static final int msg_CLING_SCAN_DEVICE_FOUND = 1001;
	private static final int msg_CLING_DEREGISTER = 1002;
	private static final int msg_CLING_ACTIVITY_UPDATE_RT = 1003;
	private static final int msg_CLING_STREAMING_PROGRESS = 1004;
	private static final int msg_CLING_DAILY_INFO_AVAILABLE = 1005;
	private static final int msg_CLING_DEVICE_UNBIND = 1006;
	private static final int msg_UI_DEVICE_UNBIND_FAILED = 1007;
	private static final int msg_CLING_MINUTE_DATA_COMMITED = 1008;
	private static final int msg_CLING_NETWORK_MINUTE_DATA_UPLOAD = 1009;
	private final static int msg_CLING_NETWORK_DAY_TOTAL_DATA_UPLOAD = 1010;
	private final static int msg_CLING_NETWORK_SPORTS_DATA_UPLOAD = 1011;
	private static final int msg_CLING_SOS_MESSAGE_RECEIVED = 1012;
	private static final int msg_CLING_SCAN_ALT = 1013;
	private static final int msg_CLING_FIND_PHONE_MESSAGE_RECEIVED = 1014;
	private static final int msg_CLING_DISCONNECT_ALARM_MESSAGE_RECEIVED = 1015;
	private static final int msg_CLING_PACE_RUNNING_MESSAGE_RECEIVED = 1016;

	/**
	 * Set in onCreate, so it is null until initialize() succeeds there. Both minute-commit paths
	 * and jresActivityUpdated save through it.
	 */
	private static ClingDatabaseHelper activityDb;

	// --- State
	private static PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();
	/**
	 * Replaced by jresSendBindingInfo. bindDeviceToServer and jresBindingCompleted read deviceID,
	 * version and token from whatever object was stored last.
	 */
	private static PERIPHERAL_ACCOUNT_BINDING_DATA bindingData = new PERIPHERAL_ACCOUNT_BINDING_DATA();

	private static boolean debugLogEnabled = false;

	// --- Static Access
	public static boolean mbClingCommServiceStarted = false;

	// --- GoGPS
	private static float lastDistanceKm = 0;
	/**
	 * Trail state for GoGPS packets: the base is the trail's first timestamp plus one, and the end
	 * time, distance and kcal hold the values from the latest packet.
	 * jresSetBodyAnswerAndSportType writes these values into a trail record.
	 */
	private static long gogpsTimestampBase = 0;
	private static long gogpsEndTime = 0;
	private static float gogpsDistanceKm = 0;
	private static float gogpsKcal = 0;

	/**
	 * Applied only when SdkUtils.useSdkUserId is set and the value is above zero. In that case
	 * applySdkUserId copies it into the profile's mMemberId.
	 */
	private static int sdkUserId = 0;

	// --- Network
	private static ClingNetWorkService networkService = null;
	/**
	 * Built in setNetworkService, and only after service.Init() succeeds, so callers that use it
	 * for lost-device lists or profile edits need the network service to be set first.
	 */
	private static ApiClient lostDeviceRequests = null;

	// --- Registration
	private static boolean registrationDone = false;
	/**
	 * The cling ID of the bound device. hasRegisteredDevice treats null, the literal string "null"
	 * or a value of three characters or fewer as no device.
	 */
	private static String registeredDeviceId;
	private static ClingBleControl bleControl = null;
	/**
	 * All four handlers are created in onCreate, so each one posts to the thread that ran
	 * onCreate.
	 */
	private static Handler mainHandler2 = null;
	private static Handler deregisterHandler = null;
	private static Handler bindHandler = null;
	private static Handler minuteCommitHandler = null;
	/**
	 * Set when the quick-bind response has status_code "200". endRegistration reports it and then
	 * clears it, so a later registration starts from false.
	 */
	private static boolean netRegistered = false;
	private static boolean netDeregistered = false;
	/**
	 * Created in onCreate. Each run resends the bind request and then raises bindRetries, and that
	 * count sets the delay for the next retry in networkCallback.onError.
	 */
	private static Runnable bindRetryRunnable;
	private int bindRetries = 1;
	private final int maxBindRetries = 5;

	/**
	 * Set while a sync is between 0 and 99 percent. Whichever comes first, progress reaching its
	 * end or jresCommitActivities, clears it and runs the day-total reset and uploads, so that
	 * work runs once for each sync.
	 */
	private boolean pendingDayTotalCommit = false;

	/**
	 * Passed as the retry count to commitAllMinData, which then makes up to eleven save attempts.
	 */
	private final int maxCommitRetries = 10;
	private final int defaultRetryCount = 1;

	// --- Bluetooth Connection
	final int modeIdle = 0;
	final int modeScan = 1;
	final int modeConnect = 2;
	final int resultOk = 0;
	final int resultRetry = 1;
	final int resultFail = 2;
	final int resultAbort = 3;
	/**
	 * The single static listener set by SetCommCallback, shared by every instance. Every call site
	 * checks it for null first.
	 */
	private static ClingCommunicatorCallback callback = null;
	/**
	 * Raised by connectToPeripheral. refreshDeviceInfo clears it when sync is disabled, so phone
	 * settings are pushed once after each connection request and not on every device-info refresh.
	 */
	private static boolean connectPending = false;

	// --- FileDownload
	private static OnBleListener.OnBleFildDownloadListener fileDownloadListener = null;

	/**
	 * Together with fileDownloadBusy this feeds isBusy, which keeps bluetoothReceiver from sending
	 * smart notifications while a firmware or file transfer is running. Turning the adapter off
	 * clears both flags.
	 */
	private static boolean firmwareBusy = false;

	// --- Smart Notification decisions
	int bindingStateCache = -1;
	/**
	 * Last binding and registration states seen by getRegistrationPercent. They are used only to
	 * decide when to log.
	 */
	int regStateCache = -1;
	/**
	 * A static flag, so the body of initNetworkState runs at most once per process, however many
	 * times setNetworkService is called.
	 */
	static Boolean networkStateInitialized = false;
	private static boolean fileDownloadBusy = false;
	/**
	 * Lets one failed download with reason 7 pass without telling the listener. updateClockFace
	 * and a successful download reset it to zero.
	 */
	private static int fileDownloadRetries = 0;

	/**
	 * True after a find-phone request has been forwarded. The ring-tone-end broadcast clears it,
	 * so repeated requests that arrive while the phone is ringing are dropped.
	 */
	private static Boolean findPhoneNotified = false;

	private int firmwareRetries = 0;

	private static int disconnectCount = 0;

	/**
	 * Running count sent as the fourth argument of incoming-call notifications. It goes up on each
	 * incoming call that is notified and down on offhook or missed call, with a floor of zero.
	 */
	private static int incomingCallCount = 0;

	/**
	 * Running count of missed calls, sent as the count for missed-call notifications. Nothing in
	 * this class lowers it.
	 */
	private static int missedCallCount = 0;

	private int bindCount = 0;
	private int unbindCount = 0;

	private ArrayList<MinuteData> failedMinuteData = null;
	/**
	 * Created on first use in jresActivityUpdated and used as its own lock. jresActivityUpdated
	 * appends new minutes to it, and commitAllMinData saves the whole list and empties it only
	 * when the save counts as done.
	 */
	private ArrayList<MinuteData> minuteDataList = null;
	/**
	 * When set through setDeviceNotification, it takes the place of the profile's mTagDevicePush
	 * in the receiver and in setSmartNotificationCapability.
	 */
	private DeviceNotification deviceNotification = null;

	/**
	 * Seconds timestamp of the last reload that onPoll triggered or of the last commit. onPoll
	 * compares it with the profile's sync period.
	 */
	private long lastSyncTimestamp = 0;

	/**
	 * Scans for 60 seconds. tryToConnectDevice reaches it through msg_CLING_SCAN_ALT, which posts
	 * it with a 500 ms delay.
	 */
	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(60 * 1000);
		}
	};

	/**
	 * Runs on its own thread, started by startStreamingMode, and re-enables streaming every 5
	 * seconds until stopStreamingMode sets streamingStopped. The last pass can end up to 5 seconds
	 * after the flag is set.
	 */
	private Runnable streamingRunnable = new Runnable() {
		@Override
		public void run() {
			TagLogger.logInfo(LOG_TAG, "Data Streaming started");
			while (streamingStopped == false) {
				if (bleControl != null) {
					bleControl.cwsEnableStreamingMode(true);
				}
				sleep(5000);
			}
			TagLogger.logInfo(LOG_TAG, "streaming thread stopped");
		}
	};
	private Thread streamingThread = null;
	/**
	 * Starts true so that the first startStreamingMode call creates the thread, and a second call
	 * while a thread is running does nothing.
	 */
	private boolean streamingStopped = true;

	/**
	 * One callback shared by every request this service sends. onError tells requests apart by
	 * request.action or URL, and the success hooks tell them apart by URL prefix.
	 */
	private RequestCallback networkCallback = new RequestCallback() {
		@Override
		public void onError(NetworkRequest request, Object result) {
			if (request != null) {
				if (request.action != null) {
					if (request.action.equals("bindDevice")) {
						if (!(result instanceof Exception) && result instanceof String) {
							String data = (String) result;
							if (data != null && data.length() > 0) {
							}
						}
						// Retry trace: bindRetries starts at 1, so failures post the retry after
						// 1, 2, 3, 4 and then 5 seconds. Each run raises the count, and the sixth
						// failure, with bindRetries at 6, reports onEndRegistration(false, false).
						if (bindRetries <= maxBindRetries) {
							TagLogger.logNotice(LOG_TAG, "onNetworkFailed mnBindDeviceRetries <= BIND_DEVICE_MAX_RETRIES");
							bindHandler.postDelayed(bindRetryRunnable, bindRetries * 1000);
						}
						else {
							if (callback != null) {
								callback.onEndRegistration(false, false);
							}
						}
					}
					else if (request.action.equals("unbindDevice")) {
						// A failed unbind both broadcasts ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED
						// through the handler and reports false for both flags to the callback.
						sendUiMessage(msg_UI_DEVICE_UNBIND_FAILED);
						if (callback != null) {
							callback.onDeregisterDone(false, false);
						}
					}
				}
				else if (request.url != null) {
					// A failed SOS send request still ends in ACTION_CLING_SOS_MESSAGE_RECEIVED
					// being broadcast, through jresReceivedSosMsg.
					if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "sos/emergency/send?")) {
						jresReceivedSosMsg();
					}
				}
			}
		}

		@Override
		public void onSuccess(NetworkRequest request, Object error) {
		}

		@Override
		public void onSuccessText(NetworkRequest request, String result) {
			// Success is decided by status_code being the string "200". The cling_id is read from
			// the JSON held in the data field and compared, ignoring case, with the row that
			// bindDevice cached for this user. On a match that row is deleted, so initNetworkState
			// will not send the bind again. A JSONException is only printed, which leaves
			// netRegistered false when parsing fails before the status check.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/quick/bind")) {
				try {
					JSONObject ob = new JSONObject(result);
					String status_code = ob.getString("status_code");
					if (status_code.equals("200")) {
						netRegistered = true;
						int userId = SessionState.getInstance().getUserMemberId();
						BindClingidMacTable bindingDb = BindClingidMacTable.setupTableName();
						String strClingid = bindingDb.getClingidByUserId(userId);
						String data = ob.getString("data");
						JSONObject dataob = new JSONObject(data);
						data = dataob.getString("cling_id");
						if (strClingid != null && data != null) {
							TagLogger.logInfo(LOG_TAG, "strClingid is: %s, data is: %s", strClingid, data);
							SessionState.getInstance().getLoginInfo().mstrClingId = strClingid;
							if (data.compareToIgnoreCase(strClingid) == 0) {
								bindingDb.deleteByUserId(userId);
							}
						}

						SessionState.getInstance().getUserProfile().updateHealthBits();
					}
				}
				catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/device/remove")) {
				// The server accepted the removal, so the local side of deregistration runs now,
				// through finishDeregistration.
				netDeregistered = true;
				TagLogger.logInfo(LOG_TAG, "unbind device successfully, mbNetDeregister is: %b", netDeregistered);
				finishDeregistration();
			}
			else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/edit")) {
				// Part of a chain that starts in refreshAlarmRecord: the profile edit is followed
				// by a profile fetch, and the fetch response pushes the profile to the device when
				// it is connected.
				TagLogger.logInfo(LOG_TAG, "editUserProfile pace running had the response");
				lostDeviceRequests.getUserProfile2(networkCallback);
			}
			else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
				TagLogger.logInfo(LOG_TAG, "getUserProfile pace running had the response");
				if (isBleConnected()) {
					updateUserProfile();
				}
			}
		}

		@Override
		public boolean onMapResponse(NetworkRequest request, HashMap<String, Object> map) {

			// The local lost-device table is emptied before parsing, so a null map or an empty
			// losts list leaves it empty. Otherwise each entry of data.losts becomes one
			// ClingLostedDeviceModel and the list is saved in one call. The method always returns
			// false.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "lost/data?")) {
				TagLogger.logInfo(LOG_TAG, "getAllLostedDevicesList for trinket the response");
				LostDeviceDbTable lostDeviceDb = LostDeviceDbTable.setupTableName();
				lostDeviceDb.removeAllLostDevicesList();

				boolean bValid = false;
				if (map != null) {
					Map<String, Object> dataMap = SdkUtils.getMap(map, "data");
					int totalcount = SdkUtils.getNumber(dataMap, "totalcount").intValue();
					ArrayList<Map<String, Object>> arrMapContents = SdkUtils.getList(dataMap, "losts");
					TagLogger.logInfo(LOG_TAG, "arrMapContents from web is " + arrMapContents);
					if (arrMapContents != null && arrMapContents.size() > 0) {
						ArrayList<ClingLostedDeviceModel> arrCldm = bValid == false ? new ArrayList<ClingLostedDeviceModel>()
								: null;
						for (Map<String, Object> oneContent : arrMapContents) {
							ClingLostedDeviceModel auscm = new ClingLostedDeviceModel(oneContent);
							arrCldm.add(auscm);
						}
						lostDeviceDb.saveLostDevices(arrCldm);
					}
				}
			}
			else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "lost/found?")) {
			}
			return false;
		}

		@Override
		public boolean onHttpResponse(NetworkRequest request, HttpResponse result) {
			return false;
		}
	};

	// An intent receiver to receive input from other modules
	protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

		// Does nothing until bleControl exists. The notification flags come from
		// deviceNotification when it is set and otherwise from the profile's mTagDevicePush. The
		// call and SMS branches also check isBusy, so no notification is sent during firmware or
		// file transfers.
		@Override
		public void onReceive(Context context, Intent intent) {
			TagLogger.logInfo(LOG_TAG, "onReceive is in");
			final String action = intent.getAction();
			if (bleControl != null) {
				DeviceNotification devnot = (deviceNotification != null) ? deviceNotification
						: SessionState.getInstance().getUserProfile().mTagDevicePush;
				TagLogger.logInfo(LOG_TAG, "device cfg(smart notice): incoming=%d, sms=%d, missed=%d", devnot.incomingcall,
						devnot.social, devnot.missedcall);

				if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got SMS");
					// With band content enabled and a pending ClingCallSmsModel of type 4 that has
					// a name or number, the text is sent with the notification and the model is
					// cleared so a later event cannot send it again. Otherwise a plain
					// notification with count 1 is sent.
					if (bleControl != null && !isBusy() && devnot.social != 0) {
						ClingCallSmsModel callOrSms = SessionState.getInstance().getCallSmsModel();
						if (SdkUtils.isBandContentEnabled() && callOrSms != null && callOrSms.mnType == 4
								&& callOrSms.mstrNameOrPhoneNo != null) {
							bleControl.cwsTrySmartNotificationWithContent(true, 0, ID_SYSTEM_SNS, 1, callOrSms.mstrNameOrPhoneNo,
									callOrSms.mstrText);
							SessionState.getInstance().setCallSmsModel(null);
							TagLogger.logInfo(LOG_TAG, "set SNS notification with content");
						}
						else {
							bleControl.cwsTrySmartNotification(true, 0, ID_SYSTEM_SNS, 1);
							TagLogger.logInfo(LOG_TAG, "set SNS notification");
						}
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got INCOMING_CALL");
					// Needs a live connection as well. The counter goes up before sending, so two
					// unanswered rings send count 1 and then count 2. With band content enabled, a
					// missing model or one whose type is not 1 sends nothing, but the counter
					// still goes up.
					if (bleControl != null && !isBusy() && isBleConnected() && devnot.incomingcall != 0) {
						incomingCallCount++;
						if (SdkUtils.isBandContentEnabled()) {
							ClingCallSmsModel callOrSms = SessionState.getInstance().getCallSmsModel();
							if (callOrSms != null && callOrSms.mnType == 1 && callOrSms.mstrNameOrPhoneNo != null) {
								bleControl.cwsTrySmartNotificationWithContent(true, 0, ID_SYSTEM_INCOMING_CALL, incomingCallCount,
										callOrSms.mstrNameOrPhoneNo, callOrSms.mstrText);
								SessionState.getInstance().setCallSmsModel(null);
								SdkUtils.showNotice(3, "incoming call");
								TagLogger.logInfo(LOG_TAG, "set incoming call notification(band): " + callOrSms.mstrNameOrPhoneNo);
							}
						}
						else {
							bleControl.cwsTrySmartNotification(true, 0, ID_SYSTEM_INCOMING_CALL, incomingCallCount);
							TagLogger.logInfo(LOG_TAG, "set incoming call notification");
						}

					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got incoming call offhook");
					if (bleControl != null && !isBusy() && devnot.incomingcall != 0) {
						// An answered call lowers the count, with a floor of zero: 1 becomes 0,
						// and 0 would become -1 and is reset to 0.
						incomingCallCount--;
						if (incomingCallCount < 0) {
							incomingCallCount = 0;
						}
						else {
							TagLogger.logInfo(LOG_TAG, "sdk deleting incoming call...");
						}
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_MISSED_CALL.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got MISSED_CALL");
					if (bleControl != null && !isBusy()) {
						// A missed call first undoes the incoming-call count that the ring added,
						// and then counts and notifies the missed call when missed-call notices
						// are on.
						if (devnot.incomingcall != 0) {
							incomingCallCount--;
							if (incomingCallCount < 0) {
								incomingCallCount = 0;
							}
							TagLogger.logInfo(LOG_TAG, "delete incoming call notification");
						}
						if (devnot.missedcall != 0) {
							missedCallCount++;
							if (SdkUtils.isBandContentEnabled()) {
								ClingCallSmsModel callOrSms = SessionState.getInstance().getCallSmsModel();
								if (callOrSms != null && callOrSms.mnType == 2 && callOrSms.mstrNameOrPhoneNo != null) {
									bleControl.cwsTrySmartNotificationWithContent(true, 0, ID_SYSTEM_MISSED_CALL, missedCallCount,
											callOrSms.mstrNameOrPhoneNo, callOrSms.mstrText);
									TagLogger.logInfo(LOG_TAG, "set missed call notification(band): " + callOrSms.mstrNameOrPhoneNo);
									SessionState.getInstance().setCallSmsModel(null);
								}
							}
							else {
								bleControl.cwsTrySmartNotification(true, 0, ID_SYSTEM_MISSED_CALL, missedCallCount);
								TagLogger.logInfo(LOG_TAG, "set missed call notification");
							}
						}
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_VOICE_MAIL.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got Voice mail");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_CALENDAR.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_CALENDAR");
					if (bleControl != null) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_EMAIL.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_EMAIL");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_NEWS.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_NEWS");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_FITNESS_HEALTH.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_FITNESS_HEALTH");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_BUSSNESS_FINANCE.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_FINANCE");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_LOCATION.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_LOCATION");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (ClingSystemBroadcastService.ACTION_CLING_SN_MSG_ENTERTAINMENT.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "Got ID_SYSTEM_ENTERTAINMENT");
					if (bleControl != null && !isBusy()) {
					}
				}
				else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// With the radio back on, the adapter is initialized again. A 60-second scan
					// runs when there is neither a stored cling ID nor a last device name.
					// Otherwise the service reconnects to deviceAddress.
					if (BluetoothAdapter.STATE_ON == intent
							.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {

						SessionState.getInstance().initialized = true;
						initialize();

						if (!PrefsManager.getInstance().hasClingId()
								&& (lastDeviceName == null || lastDeviceName.length() <= 0)) {
							scanLeDevice(60000);
						}
						else {
							connectBleDevice(deviceAddress);
							TagLogger.logInfo(LOG_TAG,
									"bluetooth adapter turned on, adapter " + bluetoothAdapter.getState());
						}

					}
					else if (BluetoothAdapter.STATE_OFF == intent
							.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
						// Radio off: connecting, scanning and the link all stop, and both busy
						// flags are cleared so that a transfer cut off by the radio does not keep
						// notifications blocked.
						TagLogger.logInfo(LOG_TAG, "bluetooth adapter turned off");
						SessionState.getInstance().initialized = false;
						stopAutoConnecting();
						stopLeScanDevice();
						disconnectBleDevice();
						firmwareBusy = false;
						fileDownloadBusy = false;
					}
				}
				else if (ClingCommunicatorService.ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND.equals(action)) {
					TagLogger.logInfo(LOG_TAG, "got ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND");
					if (isBleConnected() && bleControl != null) {
						syncTimeOffsets();
						bleControl.cwsReloadData();
					}
				}
				else if ("com.tortavia.cling.clingsdk.util.ClingConst.ACTION_NOTIFICATION_RING_TONE_END".equals(action)) {
					// The ringtone finished, so the next find-phone request from the device is
					// forwarded again.
					synchronized (findPhoneNotified) {
						TagLogger.logInfo(LOG_TAG, "got find phone ACTION_NOTIFICATION_RING_TONE_END");
						findPhoneNotified = false;
					}
				}
			}
		}
	};

	/**
	 * 2 × 60 × 60 = 7200 seconds, the shortest gap between sleep-algorithm runs in
	 * logConnectionCount.
	 */
	private final long syncIntervalSeconds = 2 * 60 * 60;

	private boolean sleepAlgDone = false;
	/**
	 * Subtracted from the start of the sleep window in logConnectionCount. At zero the window
	 * starts exactly at syncStart.
	 */
	private final long sleepAlgOffset = 0;
	private long lastSleepAlgRunTime = 0;
	/**
	 * Runs scheduleMinuteCommit again with the retry count that was stored in commitRetriesLeft
	 * before the post.
	 */
	private Runnable commitRetryRunnable = new Runnable() {
		@Override
		public void run() {
			scheduleMinuteCommit(commitRetriesLeft);
		}
	};
	private int commitRetriesLeft = 1;
	/**
	 * Posted 5 seconds after jresDeregisterDone. It disconnects the peripheral, shuts down the
	 * SDK, drops the GATT link and only then reports both the server-side and device-side
	 * deregistration results.
	 */
	private Runnable disconnectRunnable = new Runnable() {

		@Override
		public void run() {
			bleControl.cwsPeripheralDisconnect();
			stopClingSDK();
			if (bluetoothGatt != null) {
				bluetoothGatt.disconnect();
			}
			if (callback != null) {
				TagLogger.logInfo(LOG_TAG, "mbNetDeregister is:" + netDeregistered + ", mbDeregisterDoneStatus is:"
						+ deregisterDoneStatus);
				callback.onDeregisterDone(netDeregistered, deregisterDoneStatus);
			}
		}
	};
	private boolean deregisterDoneStatus = false;

	private LocationResolver locationResolver = null;

	private long lastPaceCheckTime = 0;
	private long lastScanTime = 0;

	/**
	 * Seconds used by onIdleTick: 180 between lost-device list refreshes and 240 between rescans.
	 * Both are compared with a strict greater-than.
	 */
	final long paceCheckIntervalSec = 3 * 60;
	final long scanIntervalSec = 4 * 60;

	public ClingCommunicatorService() {
	}

	/**
	 * When the in-memory ID is missing, the string "null" or three characters or fewer, for
	 * example "ab", the stored suffix in PrefsManager is loaded into registeredDeviceId and
	 * counted as registered, but only if prefs hold a cling ID. A longer in-memory ID counts as
	 * registered without looking at prefs.
	 */
	private boolean hasRegisteredDevice() {
		boolean bHasRegistered = false;
		if (registeredDeviceId == null || registeredDeviceId.equalsIgnoreCase("null") || registeredDeviceId.length() <= 3) {
			if (PrefsManager.getInstance().hasClingId()) {
				registeredDeviceId = PrefsManager.getInstance().getClingIdSuffix();
				bHasRegistered = true;
			}
		}
		else {
			TagLogger.logInfo(LOG_TAG, "registeredDeviceID=" + registeredDeviceId);
			bHasRegistered = true;
		}
		return bHasRegistered;
	}

	/**
	 * Sends the DST offset and the raw GMT offset, both in seconds. startClingSDK calls it after
	 * cwsInit, and the app-back-from-background broadcast calls it again.
	 */
	private void syncTimeOffsets() {
		int noffset = TimeUtils.getDstOffsetSeconds();
		TagLogger.logInfo(LOG_TAG, "setDstOffset noffset  is " + noffset);
		bleControl.cwsSetDstOffset(noffset);

		int diffsec = TimeUtils.getRawOffsetSeconds();
		TagLogger.logInfo(LOG_TAG, "diffsec: get timezone: " + diffsec);
		bleControl.cwsSetGmtOffset(diffsec);
	}

	/**
	 * Called before any request or check that uses the profile's mMemberId, so an ID supplied
	 * through setSdkUserId takes precedence. It does nothing when the flag is off or the stored ID
	 * is zero or less.
	 */
	private void applySdkUserId() {
		if (SdkUtils.useSdkUserId) {
			UserProfileModel profile = SessionState.getInstance().getUserProfile();
			if (ClingCommunicatorService.sdkUserId > 0) {
				profile.mMemberId = ClingCommunicatorService.sdkUserId;
			}
		}
	}

	/**
	 * Reads the device info into a new context. A null clingId drops the link. Otherwise both
	 * clock-face indexes keep only their low 16 bits, for example 0x00120034 becomes 0x0034, and
	 * the result becomes the static deviceInfo and is copied into the session context. The
	 * callback gets the session copy. With sync disabled and a connect pending, phone settings are
	 * pushed once here.
	 */
	private void refreshDeviceInfo() {
		if (ClingCommunicatorService.bleControl != null) {
			PERIPHERAL_DEVICE_INFO_CONTEXT tempdev = new PERIPHERAL_DEVICE_INFO_CONTEXT();
			ClingCommunicatorService.bleControl.cwsGetDeviceInfo(tempdev);
			if (tempdev.clingId == null) {
				TagLogger.logInfo(LOG_TAG, "deviceInfoUpdated: GetDeviceInfo clingid is null");
				disconnectBleDevice();
			}
			else {
				tempdev.clkfaceIndex0 = tempdev.clkfaceIndex0 & 0x0000FFFF;
				tempdev.clkfaceIndex1 = tempdev.clkfaceIndex1 & 0x0000FFFF;
				ClingCommunicatorService.deviceInfo = tempdev;
				SessionState sst = SessionState.getInstance();
				if (sst != null) {
					PERIPHERAL_DEVICE_INFO_CONTEXT sstDeviceInfo = sst.getDeviceInfoContext();
					sstDeviceInfo.setDevInfo(tempdev);
					if (!TextUtils.isEmpty(tempdev.clingId)) {
						SdkUtils.saveClingId(tempdev.clingId);
					}

					if (!SdkUtils.isSyncEnabled()) {
						/** if synced disabled **/
						if (connectPending) {
							connectPending = false;
							downloadPhoneSettings();
						}
					}

					if (ClingCommunicatorService.callback != null) {
						ClingCommunicatorService.callback.onDeviceInfoAvailable(sstDeviceInfo);
					}

					TagLogger.logInfo(LOG_TAG, "updated: " + sst.deviceInfoContext.toString());
				}
			}
		}
	}

	/**
	 * Combines the device's daily info with values kept from the session's current total: run and
	 * walk step totals, wakeups, efficiency, sport time and blood-pressure time and count.
	 * Calories are idle plus active, sleep is light plus REM plus sound seconds, and skin
	 * temperature is divided by 10, so 365 becomes 36.5. uv fills two positions. The new model
	 * replaces the session's total before the UI message is sent.
	 */
	private void refreshDailyActivity() {
		if (ClingCommunicatorService.bleControl != null) {
			// update overall daily activity data
			PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT dailyActivity = new PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT();
			ClingCommunicatorService.bleControl.cwsGetDailyActivityInfo(dailyActivity);
			SessionState sst = SessionState.getInstance();
			final DayTotalDataModel sstDailyActivity = sst.getDayTotalData();
			long todayBeginTimeSecond = TimeUtils.getTodayBeginTime();
			final DayTotalDataModel tempUpdated2 = new DayTotalDataModel(
					todayBeginTimeSecond,
					dailyActivity.caloriesIdle +
							dailyActivity.caloriesActive,
					dailyActivity.distance,
					dailyActivity.heartRate,
					sstDailyActivity.mRstepTotal,
					(dailyActivity.sleepLightSeconds +
							dailyActivity.sleepRemSeconds + dailyActivity.sleepSoundSeconds),
					sstDailyActivity.mWstepTotal,
					dailyActivity.steps,
					dailyActivity.skinTempeature / 10.0f,
					sstDailyActivity.mWakeupTimes,
					sstDailyActivity.mSleepEfficent,
					dailyActivity.caloriesActive,
					dailyActivity.caloriesIdle,
					sstDailyActivity.mSportsTimeTotal,
					dailyActivity.acttype,
					dailyActivity.uv,
					dailyActivity.bplp,
					dailyActivity.bphp,
					dailyActivity.uv,
					sstDailyActivity.mlBPtime,
					sstDailyActivity.mnBPcount
					);
			sst.setDayTotalData(tempUpdated2);
			TagLogger.logInfo(LOG_TAG, "dailyActivityInfoUpdated: %s", tempUpdated2.toString());
			sendUiMessage(msg_CLING_DAILY_INFO_AVAILABLE);
		}
	}

	/**
	 * Pushes the phone-side state in a fixed order: weather, reminders, streaming, alarm, device
	 * configuration from the real profile, language and user profile. refreshDeviceInfo calls it
	 * once per connection when sync is disabled.
	 */
	private void downloadPhoneSettings() {
		TagLogger.logInfo(LOG_TAG, "downloadPhoneSetting() entered.");

		// set weather
		setPeripheralWeatherInfo(SessionState.getInstance().weatherData);

		// set reminder
		setPeripheralUserReminderInfo();

		// set streaming data
		bleControl.cwsEnableStreamingMode(true);

		// set oclock alarm
		setOclockAlarm();

		setDeviceCfgCtx(false);

		// set language type
		updateLanguageType(SessionState.getInstance().getUserProfile().mTagDeviceCFG.language);

		updateUserProfile();
	}

	/**
	 * Starts from the current time and keeps the smallest minuteTimeStamp. For example, [100, 50]
	 * with now at 200 gives 50. An empty or null list, or one whose entries are all later than
	 * now, gives now.
	 */
	private long minTimestamp(ArrayList<MinuteData> list) {
		long tstamp = TimeUtils.getCurrentTimeSeconds();
		long _tstamp = tstamp;
		if (list != null && list.size() > 0) {
			for (MinuteData md : list) {
				_tstamp = (_tstamp > md.minuteTimeStamp) ? md.minuteTimeStamp : _tstamp;
			}
			tstamp = _tstamp;
		}
		return tstamp;
	}

	/**
	 * Build Token from binding object (returned by bind device callback)
	 * Pick up hard-coded defaults if binding data is not set
	 * @param binder
	 * @param userId
	 * @return
	 */
	private String buildBindingToken(PERIPHERAL_ACCOUNT_BINDING_DATA binder, int userId) {
		String token = "DEFAULT_TOKEN,DEFAULT_SDK";
		if (binder != null) {
			token = BindingCodeEncryptor.buildBindingCode(binder.token, userId);
		}
		return token;
	}

	private void saveGoGPSData(PERIPHERAL_GOGPS_UPSTREAMDATA gogpsUpStreamData, float preDistance) {
		// preDistance is the distance of the previous packet of the same trail.
		// jresUpdateGoGPSUpData resets it to 0 when a new trail starts.
		GpsDataTable.getInstance().saveGpsData(
				ClingDatabaseHelper.getInstance().getWritableDatabase(), gogpsUpStreamData, preDistance);
	}

	// if null is passed for clingid or mac address it is not matched
	private void matchLostDevice(String clingid, String mac, ClingLostedDeviceModel cldm) {
		// The target ID is normalized before comparing. A match on either the scanned name or the
		// mac argument builds a found-device report with the last stored longitude, latitude and
		// address. The lost record is removed locally before the report is sent, so the same
		// device is not reported again on the next scan. No match, or a null target, does nothing.
		if (cldm != null) {
			String strTargetClingid = SdkUtils.normalizeClingId(cldm.mstrClingId);
			applySdkUserId();
			if (strTargetClingid == null || ((clingid == null || clingid.equals(strTargetClingid) == false)
					&& (mac == null || mac.equals(strTargetClingid) == false))) {
			}
			else {
				ClingFoundDeviceModel obj = null;
				boolean bValid = obj == null ? false : true;
				if (!bValid) {
					obj = new ClingFoundDeviceModel();
				}
				obj.mlLostId = cldm.mlLostId;
				obj.mdLng = PrefsManager.getInstance().getLastLongitude();
				obj.mdLat = PrefsManager.getInstance().getLastLatitude();
				obj.mstrAddress = PrefsManager.getInstance().getLastAddress();
				obj.mnUserId = SessionState.getInstance().getUserProfile().mMemberId;
				LostDeviceDbTable lostDeviceDb = LostDeviceDbTable.setupTableName();
				TagLogger.logInfo(LOG_TAG, "lostDeviceName: remove the lostDevice is " + cldm);
				lostDeviceDb.removeLostDeviceByLostId(cldm.mlLostId);
				lostDeviceRequests.reportFoundDevice(obj, networkCallback);
			}
		}
	}

	/**
	 * When both ID and mac are non-empty, the user-to-device row is saved first. initNetworkState
	 * reads that row to resend the bind after a restart. In online mode only, the request map gets
	 * cling_id, version, token, userid and a mac with colons removed and letters in upper case, so
	 * "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". The action name "bindDevice" is what routes
	 * failures to the retry logic in onError.
	 */
	private void bindDevice(String strClingId, String firmVer, String token, String mac) {
		TagLogger.logInfo(LOG_TAG, "binddevice request map: clingid=" + strClingId);

		if (!TextUtils.isEmpty(strClingId) && !TextUtils.isEmpty(mac)) {
			BindClingidMacTable bindDb = BindClingidMacTable.setupTableName();
			TagLogger.logInfo(LOG_TAG, "userid: " + SessionState.getInstance().getUserMemberId() + "clingid is: " + strClingId + "mac: " + mac);
			bindDb.saveBinding(SessionState.getInstance().getUserMemberId(), strClingId, mac);
			TagLogger.logInfo(LOG_TAG, "userid: " + SessionState.getInstance().getUserMemberId() + "clingid is: " + bindDb.getClingidByUserId(SessionState.getInstance().getUserMemberId()) + "mac: " + bindDb.getMacByUserId(SessionState.getInstance().getUserMemberId()));
		}

		if (!SdkUtils.isOfflineMode) {
			Map<String, Object> map = new HashMap<String, Object>();
			UserProfileModel profile = SessionState.getInstance().getUserProfile();

			if (strClingId != null) {
				map.put("cling_id", strClingId);
				ClingCommunicatorService.registeredDeviceId = strClingId;
			}
			if (firmVer != null) {
				map.put("version", firmVer);
			}
			if (token != null) {
				map.put("token", token);
			}
			applySdkUserId();
			map.put("userid", String.format("%d", profile.mMemberId));
			if (mac != null && mac.length() > 0) {
				mac = mac.replace(":", "");
				mac = mac.toUpperCase(Locale.US);
				map.put("mac", mac);
			}

			TagLogger.logInfo(LOG_TAG, "binddevice request map: " + map.keySet().toString());
			if (networkService != null) {
				try {
					TagLogger.logInfo(LOG_TAG, "Binding device with server");
					NetworkRequest request = new NetworkRequest("bindDevice", map, networkCallback);
					networkService.addRequest(request);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * All three fields must be non-null and non-empty. A binding that fails this check ends
	 * registration with a device-side failure in processBindingInfo.
	 */
	private boolean isBindingDataValid(PERIPHERAL_ACCOUNT_BINDING_DATA binding) {
		return (binding != null &&
				binding.deviceID != null && binding.deviceID.length() > 0 &&
				binding.token != null && binding.token.length() > 0 &&
				binding.version != null && binding.version.length() > 0);
	}

	/**
	 * With valid data, the device ID is stored in the binding table, the login database, the
	 * session and prefs, and the encrypted token is passed to findDeviceByName to finish binding
	 * on the device. The server bind follows unless legacy unbind mode is on. Invalid data reports
	 * netRegistered and false to the callback.
	 */
	private void processBindingInfo() {
		if (isBindingDataValid(bindingData)) {
			String strAddress = getPeripheralMacAddress();
			TagLogger.logInfo(LOG_TAG, "mRegBindingInfo.deviceID is: %s", bindingData.deviceID);
			BindClingidMacTable bindDb = BindClingidMacTable.setupTableName();
			bindDb.saveBinding(SessionState.getInstance().getUserMemberId(), bindingData.deviceID, strAddress);

			String strClingid = bindingData.deviceID;

			UserLoginInfoDb.updateClingId(SessionState.getInstance().getLoginInfo().mstrUserName, strClingid);
			SessionState.getInstance().deviceModel = strClingid;
			SdkUtils.saveClingId(strClingid);
			String strClingidFinal = buildBindingToken(bindingData, SessionState.getInstance().getUserMemberId());
			findDeviceByName(strClingidFinal);
			if (!SdkUtils.isLegacyUnbind) {
				bindDeviceToServer();
			}
		}
		else {
			if (callback != null) {
				callback.onEndRegistration(netRegistered, false);
			}
		}
	}

	// ------------------------------------------------------------------------
	// BIND DEVICE
	// ------------------------------------------------------------------------
	@SuppressLint("DefaultLocale")
	private void bindDeviceToServer() {
		// The device ID comes from bindingData and falls back to this user's row in the binding
		// table. The mac is the connected address and falls back to the stored row. Nothing is
		// sent when neither source has an ID. The retry runnable calls this method as well.
		String model = null;
		String strMac = null;
		TagLogger.logInfo(LOG_TAG, "binddevice request map: entered");
		String strClingId = bindingData.deviceID;

		int user_id = SessionState.getInstance().getUserMemberId();

		if (TextUtils.isEmpty(strClingId)) {
			BindClingidMacTable bindDb = BindClingidMacTable.setupTableName();
			strClingId = bindDb.getClingidByUserId(user_id);
		}

		if (!TextUtils.isEmpty(strClingId)) {
			if (TextUtils.isEmpty(SessionState.getInstance().deviceModel)) {
				model = bindingData.deviceID;
				SessionState.getInstance().deviceModel = model;
			}
			SdkUtils.saveClingId(bindingData.deviceID);
			String strAddress = getPeripheralMacAddress();
			if (TextUtils.isEmpty(strAddress)) {
				BindClingidMacTable bindDb = BindClingidMacTable.setupTableName();
				strMac = bindDb.getMacByUserId(user_id);
			}
			else {
				strMac = strAddress;
			}

			bindDevice(strClingId, bindingData.version, bindingData.token, strMac);
		}

	}

	// ------------------------------------------------------------------------
	// UNBIND DEVICE (server)
	// ------------------------------------------------------------------------
	private void unbindDeviceFromServer() {
		// Both deregistration flags are reset before the request, so a stale true from an earlier
		// attempt cannot be reported. Success continues in onSuccessText and then
		// finishDeregistration. In offline mode nothing happens, and a missing network service or
		// an exception sends the unbind-failed message.
		if (!SdkUtils.isOfflineMode) {
			if (networkService != null) {
				netDeregistered = false;
				deregisterDoneStatus = false;

				try {
					TagLogger.logInfo(LOG_TAG, "unbinding device with server");
					Map<String, Object> map = new HashMap<String, Object>();
					applySdkUserId();
					UserProfileModel model = SessionState.getInstance().getUserProfile();
					map.put("userid", String.format("%d", model.mMemberId));
					NetworkRequest request = new NetworkRequest("unbindDevice", map, networkCallback);
					networkService.addRequest(request);
				}
				catch (Exception e1) {
					e1.printStackTrace();
					sendUiMessage(msg_UI_DEVICE_UNBIND_FAILED);
				}
			}
			else {
				sendUiMessage(msg_UI_DEVICE_UNBIND_FAILED);
			}
		}
	}

	/**
	 * Clears the binding state, the cached firmware info, the device registration and this user's
	 * binding row, updates the health bits and then broadcasts the unbind action through the
	 * handler.
	 */
	private void finishDeregistration() {
		SdkUtils.setBindingState(0);
		SessionState.getInstance().firmwareInfo = null;
		deRegister();
		SessionState.getInstance().getUserProfile().updateHealthBits();
		int userId = SessionState.getInstance().getUserMemberId();
		BindClingidMacTable.setupTableName().deleteByUserId(userId);
		sendUiMessage(msg_CLING_DEVICE_UNBIND);
	}

	private boolean hasPendingMinuteData() {
		if (minuteDataList != null && minuteDataList.size() > 0) {
		}
		return true;
	}

	/**
	 * True while a firmware upgrade or a file download is running. bluetoothReceiver uses it to
	 * hold back notifications.
	 */
	private boolean isBusy() {
		return firmwareBusy || fileDownloadBusy;
	}

	private void notifyFindPhone() {
		sendUiMessage(msg_CLING_FIND_PHONE_MESSAGE_RECEIVED);
	}

	/**
	 * Only when sync is enabled. The response is handled by networkCallback.onMapResponse under
	 * the "lost/data?" URL prefix.
	 */
	private void requestLostDeviceList() {
		TagLogger.enableTag(LOG_TAG);
		if (SdkUtils.isSyncEnabled()) {
			TagLogger.logInfo(LOG_TAG, "enter in get all losted devices list");
			lostDeviceRequests.requestLostDevicesList(networkCallback);
		}
	}

	/**
	 * Keeps the largest minuteTimeStamp, for example [100, 50] gives 100. An empty or null list
	 * gives 0.
	 */
	private long maxTimestamp(ArrayList<MinuteData> list) {
		long tstamp = 0;
		if (list != null && list.size() > 0) {
			for (MinuteData md : list) {
				tstamp = (tstamp < md.minuteTimeStamp) ? md.minuteTimeStamp : tstamp;
			}
		}
		return tstamp;
	}

	/**
	 * Needs mainHandler2, which exists only after onCreate's initialize() succeeds.
	 */
	private void sendUiMessage(int msg) {
		mainHandler2.sendEmptyMessage(msg);
	}

	private void sendBroadcastAction(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts the list size as a debug action, then tries to save up to retries + 1 times. With
	 * retries 1: attempt one fails, i becomes 1, which is not above 1, so attempt two runs, and
	 * then i becomes 2 and the loop stops. The list is emptied only after a save that succeeds.
	 */
	private void commitFailedMinData(int retries) {
		if (failedMinuteData != null && failedMinuteData.size() > 0) {
			TagLogger.logInfo(LOG_TAG, "datadbg: commitFailedMinData %d.", failedMinuteData.size());
			Intent intent = new Intent(
					ClingCommunicatorService.ACTION_CLING_MINUTE_DATA_DBG);
			intent.putExtra(ClingCommunicatorService.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE,
					failedMinuteData.size());
			sendBroadcast(intent);

			boolean b = false;
			int i = 0;
			while (!b) {
				b = activityDb.saveMinuteListSynced(failedMinuteData);
				if (++i > retries) {
					break;
				}
			}
			if (b == true) {
				failedMinuteData.clear();
			}
		}
	}

	/**
	 * Hands the encrypted token to the device to finish binding, then persists registeredDeviceId
	 * again through setRegisteredDeviceID, which also rebuilds lastDeviceName.
	 */
	private void findDeviceByName(String strClingId) {
		TagLogger.logInfo(LOG_TAG, "serverAuthResponse()");
		if (bleControl != null) {
			bleControl.cwsFinishBinding(strClingId);
			setRegisteredDeviceID(ClingCommunicatorService.registeredDeviceId);
		}
	}

	/**
	 * Commits now with the given retry count. A follow-up pass, when one is posted, runs 5 seconds
	 * later through commitRetryRunnable with one fewer retry.
	 */
	private void scheduleMinuteCommit(int retries) {
		commitAllMinData(retries);
		if (retries > 0 && !hasPendingMinuteData()) {
			commitRetriesLeft = retries - 1;
			minuteCommitHandler.postDelayed(commitRetryRunnable, 5000);
		}
	}

	/**
	 * The actions that bluetoothReceiver handles. onCreate registers it with this filter, and the
	 * ring-tone-end action is matched by its full string in both places.
	 */
	protected static IntentFilter createReceiverFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_MISSED_CALL);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_VOICE_MAIL);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_CALENDAR);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_EMAIL);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_NEWS);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_FITNESS_HEALTH);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_BUSSNESS_FINANCE);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_LOCATION);
		filter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_ENTERTAINMENT);
		filter.addAction(ClingCommunicatorService.ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND);
		filter.addAction("com.tortavia.cling.clingsdk.util.ClingConst.ACTION_NOTIFICATION_RING_TONE_END");
		return filter;
	}

	/**
	 * Posts msg_CLING_NETWORK_SPORTS_DATA_UPLOAD, which starts the sports bubble upload on the
	 * handler thread when a network service is set.
	 */
	void logFoundDevices() {
		sendUiMessage(msg_CLING_NETWORK_SPORTS_DATA_UPLOAD);
	}

	/**
	 * Sends the stride only when the truncated distance or the step rate is positive and differs
	 * from the profile. For example, mfDistance 72.6 becomes 72, and against a profile value of 70
	 * the edit is sent. The response starts the fetch-then-push chain in onSuccessText.
	 */
	void refreshAlarmRecord() {
		TagLogger.logInfo(LOG_TAG, "AUTOSTRIDE: enter in the pace running cal stride");
		applySdkUserId();
		UserProfileModel userProfile = SessionState.getInstance().getUserProfile();
		int userId = userProfile.mMemberId;
		if (userId > 0) {
			ClingStrideModel strideModel = SdkUtils.getStrideInfo();
			if (strideModel != null) {
				if (((int)strideModel.mfDistance > 0 && (int)strideModel.mfDistance != userProfile.mnRunLength)
						|| (strideModel.mnStepRate > 0 && strideModel.mnStepRate != userProfile.mnStepRateForRunLength)) {
					TagLogger.logInfo(LOG_TAG, "AUTOSTRIDE: pace running stride is: %d, step rate: %d", (int)strideModel.mfDistance, strideModel.mnStepRate);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("runlength", (int)strideModel.mfDistance);
					params.put("runsteprate", strideModel.mnStepRate);
					lostDeviceRequests.setUserProfile3(params, networkCallback);
				}
			}
		}
	}

	/**
	 * Callbacks for connection, registration, streaming and firmware events. The two-boolean
	 * methods get the server-side flag first and the device-side result second, for example
	 * onEndRegistration(netRegistered, true) or onDeregisterDone(netDeregistered,
	 * deregisterDoneStatus).
	 */
	public interface ClingCommunicatorCallback {

		public void onDeviceConnected();

		public void onForceUpgradeBeforeReg();

		public void onDeviceDisconnected();

		public void onEndRegistration(boolean success, boolean success2);

		public void onPerformRegistrationEndAuthorized();

		public void onDeregisterDone(boolean success, boolean success2);

		public void onRegistrationDeregFinished();

		public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo);

		public void onStreamingProgressUpdate();

		public void onStreamingCommitted();

		public void onStreamingMinuteData(MinuteData minuteData);

		void onFirmwareUpgradeProgress(double progress);

		void onFirmwareUpgradeComplete();

		void onFirmwareUpgradeFailed(int reason);

		void onFirmwareUpgradeMemoryFull();

	}

	/**
	 * Supplies addresses for the lookupAddress override. With no resolver set, lookups return
	 * null.
	 */
	public interface LocationResolver {
		String lookupAddress(double latitude, double longitude);
	}

	/**
	 * Returned from onBind, so bound clients can reach this service instance directly.
	 */
	public class ClingBinder extends Binder {
		public ClingCommunicatorService getService() {
			return ClingCommunicatorService.this;
		}
	}

	/**
	 * Replaces the static callback for every instance. Passing null stops all callback delivery.
	 */
	public void SetCommCallback(ClingCommunicatorCallback cb) {
		ClingCommunicatorService.callback = cb;
	}

	@Override
	protected String lookupAddress(double latitude, double longitude) {
		String result = null;
		if (locationResolver != null) {
			result = locationResolver.lookupAddress(latitude, longitude);
		}
		return result;
	}

	public void setCommLocListener(LocationResolver locationListener) {
		this.locationResolver = locationListener;
	}

	/**
	 * Runs only with sync enabled. Both timers start at 0, so the first tick both requests the
	 * lost-device list and rescans. Later, with lastPaceCheckTime at 800 and now at 1000, the gap
	 * of 200 is above 180 and the list is requested again.
	 */
	@Override
	protected void onIdleTick() {
		long now = TimeUtils.getCurrentTimeSeconds();
		if (SdkUtils.isSyncEnabled()) {
			// refresh the lost device list every 3 minutes
			if (lostDeviceRequests != null && (now - lastPaceCheckTime) > paceCheckIntervalSec) {
				requestLostDeviceList();
				lastPaceCheckTime = now;
			}

			if ((now - lastScanTime) > scanIntervalSec) { // Rescan every 4 minutes
				scanLeDevice(60 * 1000, true);
				lastScanTime = now;
			}
		}
	}

	/**
	 * Adds a two-byte header, 0xFF followed by a tag chosen by which read characteristic sent the
	 * data, before queueing the packet. A 3-byte read becomes 5 bytes. An unknown UUID leaves the
	 * tag at 0.
	 */
	@Override
	protected void onCharacteristicData(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int result) {
		byte[] dataread = characteristic.getValue();
		TagLogger.logInfo(LOG_TAG, "jdoe responseForCharacteristicRead dataread.length is %d", dataread.length);
		TagLogger.logHexDump(LOG_TAG, dataread);
		byte[] charwithname = new byte[dataread.length + 2];
		charwithname[0] = ((byte) 0xFF);
		if ((characteristic.getUuid().toString()).compareToIgnoreCase(BleUuids.read0Char) == 0) {
			charwithname[1] = ((byte) 0xe1);
		}
		else if ((characteristic.getUuid().toString()).compareToIgnoreCase(BleUuids.read1Char) == 0) {
			charwithname[1] = ((byte) 0xe2);
		}
		else if ((characteristic.getUuid().toString()).compareToIgnoreCase(BleUuids.read2Char) == 0) {
			charwithname[1] = ((byte) 0xe3);
		}
		else if ((characteristic.getUuid().toString()).compareToIgnoreCase(BleUuids.read3Char) == 0) {
			charwithname[1] = ((byte) 0xe4);
		}
		TagLogger.logInfo(LOG_TAG, "responseForCharacteristicRead() from char 0x%02x%02x", charwithname[0],
				charwithname[1]);
		System.arraycopy(dataread, 0, charwithname, 2, dataread.length);
		bleControl.cwsQueuePacket(charwithname, charwithname.length);
	}

	/**
	 * The ×8 setting is checked first, so a device flagged for both gets ×8: a distance of 10
	 * becomes 80, and with only ×2 it becomes 20.
	 */
	void scaleDistance(PERIPHERAL_STREAMING_DATA activity) {
		if (SdkUtils.isDistanceMultiply8()) {
			TagLogger.logInfo(LOG_TAG, "jdoe device distance multiply 8");
			activity.distance = activity.distance * 8;
		}
		else if (SdkUtils.isDistanceMultiply2()) {
			TagLogger.logInfo(LOG_TAG, "jdoe device distance multiply 2");
			activity.distance = activity.distance * 2;
		}
	}

	// perform any processing on streaming data
	void handleStreamingData(PERIPHERAL_STREAMING_DATA activity) {

	}

	/**
	 * Totals with an epoch earlier than today's start are ignored. The alternate model is updated
	 * in place with its date set to the day start. The step totals, wakeups, efficiency, calorie
	 * split and sport time keep the alternate model's own values, and the blood-pressure time and
	 * count come from the live model.
	 */
	void updateDayTotal(PERIPHERAL_STREAMING_DAY_TOTAL dayTotal) {
		SessionState sst = SessionState.getInstance();
		if (dayTotal.epoch >= TimeUtils.getTodayBeginTime()) {
			final DayTotalDataModel dstMidnight = sst.getDayTotalDataAlt();
			final DayTotalDataModel dstLive = sst.getDayTotalData();
			dstMidnight.setDayTotalModel(
					TimeUtils.getDayBeginTime(dayTotal.epoch), // date
					(int) dayTotal.calories, // ncal
					(int) dayTotal.distance, // mdistance
					dayTotal.heartRate, // nhrmin
					dstMidnight.mRstepTotal, // nRstep ---use the old value
					(dayTotal.sleepSeconds), // ntotalslp
					dstMidnight.mWstepTotal, // nstepTotal --use the old value
					dayTotal.steps, // nWstep
					(float) dayTotal.skinTemperature, // eskin
					dstMidnight.mWakeupTimes, // nwakeup
					dstMidnight.mSleepEfficent, // mSleepEffic
					dstMidnight.mCaloriesSport, // mcalsport
					dstMidnight.mCaloriesMetablism, // mcalmetablism
					dstMidnight.mSportsTimeTotal, // msporttime
					dayTotal.acttype, // nactivetype
					dayTotal.uv, // nuv
					dayTotal.bplp, // nbplp
					dayTotal.bphp, // nbphp
					dayTotal.uv, // nmaxuv
					dstLive.mlBPtime, // mlBPtime
					dstLive.mnBPcount
					);
			TagLogger.logInfo(LOG_TAG, "dailyActivityInfoUpdated: uv = %d", dstMidnight.mnUV);
		}
	}

	/**
	 * Always saved locally with the flag false when sync is enabled. It is uploaded only when
	 * alerts or debug are enabled and a network service exists.
	 */
	@Override
	protected void onAlarmModelUpdated(ClingBleAlarmConnectionModel alarmInfo) {
		if (SdkUtils.isSyncEnabled()) {
			ClingDatabaseHelper i = ClingDatabaseHelper.getInstance();
			i.saveBleAlarmWithFlag(i.getWritableDatabase(), alarmInfo, false);

			if ((SdkUtils.isAlertEnabled() || mbEnableDebug) && networkService != null) {
				networkService.uploadAlarmConnectionStatus(alarmInfo, networkCallback);
			}
		}
	}

	/**
	 * Counts every timeout, but sends the disconnect-alarm message only when alerts are enabled.
	 */
	@Override
	protected void onTrinketTimeout() {
		disconnectCount++;
		TagLogger.logInfo(LOG_TAG, "disconnected: %d", disconnectCount);
		if (SdkUtils.isAlertEnabled()) {
			sendUiMessage(msg_CLING_DISCONNECT_ALARM_MESSAGE_RECEIVED);
		}
	}

	/**
	 * pendingKey is used as the second key only when it equals the connected device's name, and
	 * otherwise null, so only deviceName can match. Each stored lost device is then checked
	 * through matchLostDevice.
	 */
	@Override
	protected void onDeviceFound(String deviceName) {
		if (SdkUtils.isSyncEnabled()) {
			LostDeviceDbTable lostDeviceDb = LostDeviceDbTable.setupTableName();
			ArrayList<ClingLostedDeviceModel> arrCldm = lostDeviceDb.getAllLostedDevice();
			if (arrCldm != null && arrCldm.size() > 0) {
				TagLogger.logInfo(LOG_TAG, "arrCldm is " + arrCldm.toString());
				String mac = SessionState.getInstance().pendingKey;
				if (mac == null || bluetoothGatt == null || bluetoothGatt.getDevice() == null
						|| bluetoothGatt.getDevice().getName() == null || !mac.equals(bluetoothGatt.getDevice().getName())) {
					mac = null;
				}
				for (int i = 0; i < arrCldm.size(); ++i) {
					ClingLostedDeviceModel cldm = arrCldm.get(i);
					matchLostDevice(deviceName, mac, cldm);
				}
			}
		}
	}

	/**
	 * Holds the list's lock for the whole save, so jresActivityUpdated's append waits. Each
	 * attempt saves and stops once i passes retries. Otherwise a reported success also needs at
	 * least one minute to be found between the list's earliest and latest timestamps, and a
	 * failure sleeps 5 ms before the next attempt. With retries 0 there is a single save, and its
	 * own result decides whether the list is emptied.
	 */
	public void commitAllMinData(int retries) {
		TagLogger.logInfo(LOG_TAG, "commitAllMinData: entered");
		if (minuteDataList != null && minuteDataList.size() > 0) {
			TagLogger.logInfo(LOG_TAG, "commitAllMinData: sync arrlist");
			synchronized (minuteDataList) {
				TagLogger.logInfo(LOG_TAG, "datadbg: commitAllMinData %d.", minuteDataList.size());
				long startTime = minTimestamp(minuteDataList);
				long endTime = maxTimestamp(minuteDataList);
				int i = 0;
				boolean b = false;
				while (!b) {
					b = activityDb.saveMinuteListSynced(minuteDataList);
					if (++i > retries) {
						break;
					}
					// the save only counts if the saved range can be found again
					if (b && activityDb.getMinuteCount(startTime, endTime) < 1) {
						b = false;
					}
					if (!b) {
						try {
							Thread.sleep(5);
						}
						catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
				if (b) {
					minuteDataList.clear();
				}
				else {
					TagLogger.logInfo(LOG_TAG, "datadbg: save minute data failed");
				}
			}
		}
		TagLogger.logInfo(LOG_TAG, "commitAllMinData: exit");
	}

	// Cling control GATT
	public void connectToPeripheral() {
		// connectPending tells refreshDeviceInfo that this connection has not had its phone
		// settings pushed yet.
		TagLogger.logInfo(LOG_TAG, "connectToPeripheral() entered");
		connectPending = true;
		bleControl.cwsPeripheralConnect();
	}

	/**
	 * Reloads only when connected and the profile enables interval sync. Example: begin 22 and end
	 * 6 give 79200 and 21600 seconds. The end is below the start, so it becomes 108000. A reload
	 * then needs now to lie between the day start plus 79200 and the day start plus 108000, and
	 * more than nSyncPeriod seconds since the last sync.
	 */
	@Override
	protected void onPoll() {
		if (isBleConnected()) {
			applySdkUserId();
			UserProfileModel userProfile = SessionState.getInstance().getUserProfile();
			int userId = userProfile.mMemberId;
			if (userId > 0 && userProfile.mTagAppConfiguration != null && userProfile.mTagAppConfiguration.appCfgSync != null
					&& userProfile.mTagAppConfiguration.appCfgSync.bSyncIntervalEnable) {
				int syncStart = userProfile.mTagAppConfiguration.appCfgSync.nBeginTime * 60 * 60;
				int syncEnd = userProfile.mTagAppConfiguration.appCfgSync.nEndTime * 60 * 60;
				if (syncEnd < syncStart) {
					syncEnd += 24 * 60 * 60;
				}
				int syncInterval = userProfile.mTagAppConfiguration.appCfgSync.nSyncPeriod;
				long currentSeconds = TimeUtils.getCurrentTimeSeconds();
				long secondsFromLastSync = (currentSeconds - this.lastSyncTimestamp);
				if (currentSeconds >= syncStart + TimeUtils.getDayBeginTime(currentSeconds)
						&& currentSeconds <= TimeUtils.getDayBeginTime(currentSeconds) + syncEnd
						&& secondsFromLastSync > syncInterval) {
					bleControl.cwsReloadData();
					this.lastSyncTimestamp = TimeUtils.getCurrentTimeSeconds();
				}
			}
		}
	}

	/**
	 * Clears the in-memory and persisted registration, with prefs storing the string "null", and
	 * stops connecting and scanning. A non-zero result from cwsUnbindPeripheral is reported to the
	 * callback at once and resets mConnectionState. A zero result reports nothing here, and
	 * jresDeregisterDone is the path that reports completion. The deregister broadcast is posted
	 * whenever bleControl exists.
	 */
	public void deRegister() {
		TagLogger.logInfo(LOG_TAG, "--- De-register this device");
		registrationDone = false;
		lastDeviceName = null;
		deviceAddress = null;
		SessionState.getInstance().deviceModel = null;
		recordingConnection = false;
		stopAutoConnecting();
		stopLeScanDevice();
		setRegisteredDeviceID(null);
		if (bleControl != null) {
			TagLogger.logInfo(LOG_TAG, "unbind peripheral now");
			int ret = bleControl.cwsUnbindPeripheral();
			if (ret == 0) {
			}
			else {
				if (callback != null) {
					callback.onDeregisterDone(netRegistered, deregisterDoneStatus);
				}

				mConnectionState = 0;
			}
			sendUiMessage(msg_CLING_DEREGISTER);
		}
		TagLogger.logInfo(LOG_TAG, "--- De-register exit");
	}

	/**
	 * Reports the current server result with a device-side success, then clears netRegistered so
	 * the next registration starts from false.
	 */
	public void endRegistration() {
		TagLogger.logInfo(LOG_TAG, "endRegistration() entered.");
		if (callback != null) {
			callback.onEndRegistration(netRegistered, true);
		}
		netRegistered = false;
	}

	/**
	 * Records the format against the current pendingKey. jresActivityDailyUpdated asks
	 * isDiskFormatDue with the same key, so the format is not repeated while it is not due.
	 */
	public void formatDisk() {
		if (bleControl != null) {
			TagLogger.logInfo(LOG_TAG, "send formatdisk command");
			bleControl.cwsFormatDisk();
			PrefsManager.getInstance().markDiskFormatted(SessionState.getInstance().pendingKey);
		}
	}

	/**
	 * Shuts down the SDK through stopClingSDK.
	 */
	@Override
	void releaseResources() {
		stopClingSDK();
	}

	/**
	 * Prefers the address saved in prefs for the stored suffix. When the suffix is empty, both ID
	 * and address come from this user's binding row. The local registeredDeviceId hides the field
	 * of the same name, so the field is left unchanged.
	 */
	public void getBluetoothAddress() {
		// Get device address to speed up connection time.
		String registeredDeviceId = PrefsManager.getInstance().getClingIdSuffix();
		if (TextUtils.isEmpty(registeredDeviceId)) {
			BindClingidMacTable bindingDb = BindClingidMacTable.setupTableName();
			registeredDeviceId = bindingDb.getClingidByUserId(SessionState.getInstance().getUserMemberId());
			deviceAddress = bindingDb.getMacByUserId(SessionState.getInstance().getUserMemberId());
		}
		else if (registeredDeviceId != null) {
			deviceAddress = PrefsManager.getInstance().getBleDeviceAddress(registeredDeviceId);
		}
		TagLogger.logInfo(LOG_TAG, "try to find device directly: " + registeredDeviceId + " "
				+ deviceAddress);
	}

	/**
	 * Returns 0 when there is no connection or no control object.
	 */
	public int getFirmwareUpgradeState() {
		if (bleControl != null && isBleConnected()) {
			return bleControl.cwsGetFirmwareUpgradeState();
		}
		return 0;
	}

	/**
	 * Null unless connected, so callers such as processBindingInfo and bindDeviceToServer fall
	 * back to the stored mac when the link is down.
	 */
	public String getPeripheralMacAddress() {
		String strAddress = null;
		if (isBleConnected()) {
			strAddress = deviceAddress;
		}
		return strAddress;
	}

	/**
	 * Returns 0 when not connected or when bindingState is 3. Otherwise registration states 2 to
	 * 15 map to fixed percentages, for example 7 gives 55 and 15 gives 100, and any other state
	 * gives 0. The states are logged only when both differ from the cached pair.
	 */
	public int getRegistrationPercent() {
		int percent = 0;
		if (isBleConnected()) {
			int bindingState = bleControl.cwsGetBindingState();
			int registrationState = bleControl.cwsGgetRegisterationState();
			if (this.bindingStateCache != bindingState && this.regStateCache != registrationState) {
				TagLogger.logInfo(LOG_TAG,
						String.format("Binding state=%d, reg state=%d", registrationState, bindingState));
				this.bindingStateCache = bindingState;
				this.regStateCache = registrationState;
			}
			// 3: already authorized
			if (bindingState != 3)
				switch (registrationState) {
					case 2:
						percent = 10;
						break;
					case 3:
						percent = 20;
						break;
					case 4:
						percent = 30;
						break;
					case 5:
						percent = 40;
						break;
					case 6:
						percent = 50;
						break;
					case 7:
						percent = 55;
						break;
					case 8:
						percent = 60;
						break;
					case 9:
						percent = 65;
						break;
					case 10:
						percent = 70;
						break;
					case 11:
						percent = 80;
						break;
					case 12:
						percent = 85;
						break;
					case 13:
						percent = 90;
						break;
					case 14:
						percent = 95;
						break;
					case 15:
						percent = 100;
						break;
					default:
						break;
				}
		}
		return percent;
	}

	/**
	 * Returns the static deviceInfo, which refreshDeviceInfo replaces and which disconnect or
	 * reset set to null.
	 */
	public PERIPHERAL_DEVICE_INFO_CONTEXT getmRegDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Runs once per process. With sync enabled, it uploads the connection records that are not yet
	 * uploaded. When prefs hold no cling ID but the binding table has one for this user, the bind
	 * is sent again without version or token.
	 */
	public void initNetworkState() {
		if (networkStateInitialized == false) {
			networkStateInitialized = true;

			if (SdkUtils.isSyncEnabled()) {
				networkService.uploadDirtyBleConnectionList();
			}
			TagLogger.logNotice(LOG_TAG, "check bind clingid");
			if (!PrefsManager.getInstance().hasClingId()) {
				int userId = SessionState.getInstance().getUserMemberId();
				BindClingidMacTable bindingDb = BindClingidMacTable.setupTableName();
				String strClingid = bindingDb.getClingidByUserId(userId);

				TagLogger.logNotice(LOG_TAG, "check bind clingid  userid: " + userId + ", clingid " + strClingid);
				if (!TextUtils.isEmpty(strClingid)) {
					bindDevice(strClingid, null, null, bindingDb.getMacByUserId(userId));
				}
			}
		}
	}

	/**
	 * Posts msg_CLING_SCAN_DEVICE_FOUND, which the handler turns into
	 * ACTION_CLING_SCAN_DEVICE_FOUND.
	 */
	@Override
	protected void onDeviceScanned() {
		sendUiMessage(msg_CLING_SCAN_DEVICE_FOUND);
	}

	// Update activity data for today, since today should be current only.
	public void jresActivityDailyUpdated(PERIPHERAL_STREAMING_DAY_TOTAL dt) {
		// Updates the day totals and broadcasts them before the disk-format check, so the totals
		// go out even when a format is sent. The format runs only when it is enabled and due for
		// the current pendingKey.
		TagLogger.logInfo(LOG_TAG, "jresActivityDailyUpdated() entered, dayTotal: " + dt.toString());
		updateDayTotal(dt);
		sendUiMessage(msg_CLING_DAY_TOTAL_UPDATE);

		if (SdkUtils.isDiskFormatEnabled() && PrefsManager.getInstance().isDiskFormatDue(SessionState.getInstance().pendingKey)) {
			TagLogger.logInfo(LOG_TAG, "jresActivityDailyUpdated: send format disk command now");
			formatDisk();
		}
		else TagLogger.logInfo(LOG_TAG, "jresActivityDailyUpdated: disk is formatted already today");
	}

	public void jresActivityUpdateRawData(PERIPHERAL_STREAMING_DATA dailyActivity) {
	}

	/**
	 * Order matters: earlier failed minutes are retried first, sleep seconds are set, distance is
	 * scaled and then the data is processed. A per-second update only broadcasts. A negative
	 * tailSizeMin returns before the semaphore post. Otherwise tailSizeMin entries are built, each
	 * taken after epoch has been advanced by 60 seconds for every earlier entry. The first entry
	 * sets both upload markers. The batch is saved and also added to minuteDataList.
	 */
	public void jresActivityUpdated(PERIPHERAL_STREAMING_DATA dailyActivity, boolean isSecond, int tailSizeMin) {
		TagLogger.logInfo(LOG_TAG, "jresActivityUpdated() entered, cling, datamindbg: " + dailyActivity.toString()
				+ ", bSecond=" + isSecond + ", entries=" + tailSizeMin);

		// first retry minute data that failed to save earlier
		commitFailedMinData(1); // one try only

		sleepAlgDone = false;

		// sleep states 2, 3 and 4 count as a full minute of sleep
		if (dailyActivity.sleepState != 2 &&
				dailyActivity.sleepState != 3 &&
				dailyActivity.sleepState != 4) {
			// Any other sleep state counts as zero sleep seconds for this minute.
			dailyActivity.sleepSeconds = 0;
		}
		else {
			dailyActivity.sleepSeconds = 60;
		}

		scaleDistance(dailyActivity);

		// apply proprietary data processing
		handleStreamingData(dailyActivity);

		if (isSecond) {
			sendUiMessage(msg_CLING_ACTIVITY_UPDATE_RT);
		}
		else if (tailSizeMin < 0) {
			return;
		}
		else // commiting minute data
		{
			MinuteData curMinData = null;
			ArrayList<MinuteData> minDataList = new ArrayList<MinuteData>();

			ArrayList<Long> timestampList = SessionState.getInstance().getTimestampList();
			PrefsManager pm = PrefsManager.getInstance();

			for (int i = 0; i < tailSizeMin; i++) {
				curMinData = new MinuteData(dailyActivity);

				minDataList.add(curMinData);
				timestampList.add(curMinData.minuteTimeStamp);

				if (i == 0) {
					// set latest date processed.
					pm.setLastUploadTimeRaw(curMinData.minuteTimeStamp);
					pm.setDayTotalUploadTimeSeconds(curMinData.minuteTimeStamp);
				}

				// The epoch moves forward 60 seconds after each entry, so a batch starting at 1000
				// with three entries ends with epoch at 1180.
				dailyActivity.epoch += 60;

				if (callback != null) {
					callback.onStreamingMinuteData(curMinData); // realtime minute update
				}
			} // for()

			for (int i = 0; i < minDataList.size(); i++) {
				TagLogger.logInfo(LOG_TAG, "new min(" + minDataList.size() + "): "
						+ minDataList.get(i).toTableString());
			}

			if (minuteDataList == null) {
				minuteDataList = new ArrayList<MinuteData>();
			}

			synchronized (minuteDataList) {
				minuteDataList.addAll(minDataList);
			}

			boolean dbsaved = activityDb.saveMinuteListSynced(minDataList);
			if (!dbsaved) {
			}
		}

		bleControl.cwsActivityUpdateSemaphorePost();
	}

	/**
	 * Persists the binding's device ID, reports registration success, and then sets
	 * registrationDone so later binding-state changes skip performRegisteration.
	 */
	public void jresBindingCompleted() {
		TagLogger.logInfo(LOG_TAG, "jresBindingCompleted() entered.");
		setRegisteredDeviceID(bindingData.deviceID);
		endRegistration();
		registrationDone = true;
	}

	/**
	 * Registration runs only until jresBindingCompleted marks it done. A disconnect clears that
	 * mark again.
	 */
	public void jresBindingStateChanged() {
		TagLogger.logInfo(LOG_TAG, "jresBindingStateChanged() entered.");
		if (!registrationDone) {
			performRegisteration();
		}
		TagLogger.logInfo(LOG_TAG, "jresBindingStateChanged() exit.");
	}

	/**
	 * Marks the sync as complete, at 100, and records its time, commits minutes with 10 retries,
	 * checks stride and runs the sleep algorithm when due. Day-total work runs here only if
	 * progress updates left it pending.
	 */
	public void jresCommitActivities() {
		TagLogger.logInfo(LOG_TAG, "jresCommitActivities() entered.");
		lastSyncTimestamp = TimeUtils.getCurrentTimeSeconds();
		SessionState.getInstance().dailyGoalStatus = 100;

		scheduleMinuteCommit(maxCommitRetries);
		refreshAlarmRecord();
		logConnectionCount();

		if (pendingDayTotalCommit) {
			pendingDayTotalCommit = false;
			SdkUtils.resetDayTotal();
			logFoundDevices();
			handleConnected();
			TagLogger.logInfo(LOG_TAG, "uploading day total & min data & bubble committed");
		}

		sendUiMessage(msg_CLING_MINUTE_DATA_COMMITED);

		if (callback != null) {
			callback.onStreamingCommitted();
		}
	}

	public void jresCommitRawActivities() {
		TagLogger.logInfo(LOG_TAG, "jresCommitRawActivities() entered.");
	}

	/**
	 * Rebuilds the session's day totals from the device's daily info and then broadcasts them.
	 */
	public void jresDailyActivityInfoAvailable() {
		TagLogger.logInfo(LOG_TAG, "jresDailyActivityInfoAvailable() entered.");
		refreshDailyActivity();
	}

	/**
	 * Stores the device-side result, then waits 5 seconds before disconnecting and reporting
	 * through disconnectRunnable.
	 */
	public void jresDeregisterDone(boolean success) {
		if (bleControl != null) {
			this.deregisterDoneStatus = success;
			TagLogger.logInfo(LOG_TAG, "unbind peripheral finished, mbNetDeregister: %b", netDeregistered);
			deregisterHandler.postDelayed(disconnectRunnable, 5000);
		}
	}

	/**
	 * Reads and stores the device info, and may push phone settings.
	 */
	public void jresDeviceInfoAvailable() {
		TagLogger.logInfo(LOG_TAG, "jresDeviceInfoAvailable() entered.");
		refreshDeviceInfo();
	}

	/**
	 * Clears the busy flag and retry count, tells the listener and drops it, so a later transfer
	 * needs a new listener.
	 */
	public void jresFileDownloadCompleted() {
		TagLogger.logInfo(LOG_TAG, "jresFileDownloadCompleted() entered.");
		fileDownloadBusy = false;
		fileDownloadRetries = 0;
		if (fileDownloadListener != null) {
			fileDownloadListener.onFileDownloadSucceeded();
		}
		fileDownloadListener = null;
	}

	/**
	 * The first failure with reason 7 only raises the retry count and keeps the listener, without
	 * telling it. Any other failure, or a second reason 7, resets the count, reports the failure
	 * and drops the listener.
	 */
	public void jresFileDownloadFailed(int reason) {
		TagLogger.logInfo(LOG_TAG, "jresFirmwareUpdateFailed() entered.");
		fileDownloadBusy = false;
		if (fileDownloadRetries < 1 && reason == 7) {
			TagLogger.logInfo(LOG_TAG, "DF: load file list time out");
			fileDownloadRetries++;
		}
		else {
			fileDownloadRetries = 0;
			fileDownloadBusy = false;
			if (fileDownloadListener != null) {
				fileDownloadListener.onFileDownloadFailed(reason, "download file failed");
			}
			fileDownloadListener = null;
		}
	}

	/**
	 * Forwarded only while a listener is registered by updateClockFace.
	 */
	public void jresFileDownloadProgress(double percent) {
		TagLogger.logInfo(LOG_TAG, "jresFileDownloadProgress() " + percent);
		if (fileDownloadListener != null) {
			fileDownloadListener.onFileDownloadProgress(percent);
		}
	}

	/**
	 * Clears firmwareBusy so notifications resume, then reports completion.
	 */
	public void jresFirmwareUpdateCompleted() {
		TagLogger.logInfo(LOG_TAG, "jresFirmwareUpdateCompleted() entered.");
		firmwareBusy = false;
		if (callback != null) {
			callback.onFirmwareUpgradeComplete();
		}
	}

	/**
	 * The first failure with reason 3 drops the link without telling the callback.
	 * updatePeripheralFirmware resets firmwareRetries, so each new upgrade gets one such silent
	 * retry.
	 */
	public void jresFirmwareUpdateFailed(int reason) {
		TagLogger.logInfo(LOG_TAG, "jresFirmwareUpdateFailed() entered.");
		firmwareBusy = false;
		if (firmwareRetries < 1 && reason == 3) {
			TagLogger.logInfo(LOG_TAG, "load file list time out");
			firmwareRetries++;
			disconnectBleDevice();
		}
		else {
			if (callback != null) {
				callback.onFirmwareUpgradeFailed(reason);
			}
		}
	}

	/**
	 * Forwarded to the callback when one is set.
	 */
	public void jresFirmwareUpdateProgress(double percent) {
		if (callback != null) {
			callback.onFirmwareUpgradeProgress(percent);
		}
	}

	public void jresInit() {
		TagLogger.logInfo(LOG_TAG, "jresInit() entered.");
	}

	/**
	 * Passes through the result of packetSentConfirmed from ClingBleService.
	 */
	public boolean jresPacketSentConfirmed() {
		return packetSentConfirmed();
	}

	/**
	 * Forwards only the first request until the ring-tone-end broadcast clears the flag, and the
	 * handler then sets the alarm timeout to 0.
	 */
	public void jresReceiveFindPhoneMsg() {
		synchronized (findPhoneNotified) {
			TagLogger.logInfo(LOG_TAG, "got find phone msg, mbGotFindPhoneMsg=" + findPhoneNotified);
			if (!findPhoneNotified.booleanValue()) {
				TagLogger.logInfo(LOG_TAG, "got find phone msg, sending notification");
				findPhoneNotified = true;
				notifyFindPhone();
			}
		}
	}

	/**
	 * Bytes 0 to 3 form an unsigned big-endian id, so 00 00 01 02 gives 258, and byte 4 is the
	 * sport type. The type is a signed byte, so values of 0x80 and above arrive as negative ints.
	 * Messages shorter than 5 bytes are ignored. The bundle travels through the handler and is
	 * broadcast under "paceInfo".
	 */
	public void jresReceivePaceRunningMsg(byte[] dataread, int datalength) {
		TagLogger.logInfo(LOG_TAG, "got pace running msg, length=%d", datalength);
		TagLogger.logHexDump(LOG_TAG, dataread);
		if (datalength >= 5) {
			long paceId = 0;
			paceId = (paceId << 8) + (dataread[0] & 0xff);
			paceId = (paceId << 8) + (dataread[1] & 0xff);
			paceId = (paceId << 8) + (dataread[2] & 0xff);
			paceId = (paceId << 8) + (dataread[3] & 0xff);
			byte sportType = dataread[4];
			TagLogger.logInfo(LOG_TAG, "got pace running msg. paceId(%d), sportType(%d)", paceId, (int) sportType);
			Message msg = mainHandler2.obtainMessage(msg_CLING_PACE_RUNNING_MESSAGE_RECEIVED);
			Bundle bundle = new Bundle();
			bundle.putLong("paceId", paceId);
			bundle.putInt("sportType", sportType);
			msg.setData(bundle);
			mainHandler2.sendMessage(msg);
		}
	}

	/**
	 * Reached from the device and also from a failed SOS send in networkCallback.
	 */
	public void jresReceivedSosMsg() {
		TagLogger.logInfo(LOG_TAG, "got sos msg");
		sendUiMessage(msg_CLING_SOS_MESSAGE_RECEIVED);
	}

	/**
	 * Replaces the stored binding data before processing, so retries of bindDeviceToServer use the
	 * latest info.
	 */
	public void jresSendBindingInfo(PERIPHERAL_ACCOUNT_BINDING_DATA info) {
		TagLogger.logInfo(LOG_TAG, "jresSendBindingInfo() entered, info: " + info.toString());
		ClingCommunicatorService.bindingData = info;
		processBindingInfo();
	}

	/**
	 * Sends the first byteSize bytes through ClingBleService.sendPackets.
	 */
	public void jresSendPacket(byte[] packetToBeSent, int byteSize) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < byteSize; i++) {
			b.append(String.format("%x ", packetToBeSent[i]));
		}
		sendPackets(packetToBeSent, byteSize);
	}

	/**
	 * Sport type 0 writes no record, type 2 writes record type 4001 and any other type writes
	 * 4000. The duration is the end time minus the base. With a base of 1001 and an end of 1600 it
	 * is 599 seconds. The values come from the latest GoGPS packet.
	 */
	public void jresSetBodyAnswerAndSportType(int BreathState, int BodyState, int SportType) {
		TagLogger.logInfo(LOG_TAG, "jdoe ClingCommunicatorService jresSetBodyAnswerAndSportType BreathState is %d", BreathState);
		TagLogger.logInfo(LOG_TAG, "jdoe ClingCommunicatorService jresSetBodyAnswerAndSportType BodyState is %d", BodyState);
		TagLogger.logInfo(LOG_TAG, "jdoe ClingCommunicatorService jresSetBodyAnswerAndSportType is SportType %d", SportType);
		GpsDataTable cdggpsudu = GpsDataTable.getInstance();
		if (cdggpsudu == null) {
			TagLogger.logInfo(LOG_TAG, "jdoe ClingCommunicatorService cdggpsudu==null");

		}
		switch (SportType) {
			case 0:
				break;
			case 2:
				cdggpsudu.saveTrailRecord(4001, gogpsTimestampBase, gogpsEndTime, gogpsEndTime - gogpsTimestampBase,
						gogpsDistanceKm, gogpsKcal, BodyState, BreathState);
				break;
			default:
				cdggpsudu.saveTrailRecord(4000, gogpsTimestampBase, gogpsEndTime, gogpsEndTime - gogpsTimestampBase,
						gogpsDistanceKm, gogpsKcal, BodyState, BreathState);
				break;
		}
	}

	/**
	 * Progress is a whole percent: 30 of 120 gives 25, which marks the day-total commit as
	 * pending. A total of 0 or less gives -1, which falls to the else branch. That branch, and a
	 * value of 100, run the pending commit once. The sync time is stored in milliseconds.
	 */
	public void jresStreamingProgressUpdated(int nCurrentSize, int nTotalSize) {
		TagLogger.logInfo(LOG_TAG, "jresStreamingProgressUpdated() entered, current=" + nCurrentSize
				+ ", overall=" + nTotalSize);
		SessionState st = SessionState.getInstance();
		if (nTotalSize <= 0) {
			st.dailyGoalStatus = -1;
		}
		else
			st.dailyGoalStatus = nCurrentSize * 100 / nTotalSize;
		long r = TimeUtils.getCurrentTimeMillis();
		PrefsManager.getInstance().setSyncTime(r);
		sendUiMessage(msg_CLING_STREAMING_PROGRESS);
		if (st.dailyGoalStatus >= 0 && st.dailyGoalStatus < 100) {
			pendingDayTotalCommit = true;
		}
		else {
			if (pendingDayTotalCommit) {
				TagLogger.logInfo(LOG_TAG, "uploading day total & min data & bubble in progress");
				pendingDayTotalCommit = false;
				scheduleMinuteCommit(maxCommitRetries);
				SdkUtils.resetDayTotal();
				logFoundDevices();
				handleConnected();
				sendUiMessage(msg_CLING_MINUTE_DATA_COMMITED);
			}
		}

		if (callback != null) {
			callback.onStreamingProgressUpdate();
		}
	}

	public void jresUpdateDebugMsg(String message) {
	}

	/**
	 * Packets of one trail repeat the same start timestamp, so the base is that value plus one. A
	 * first packet with timestamp 1000 sets the base to 1001, and later packets with 1000 match it
	 * and keep the trail. A new timestamp resets the previous distance to 0. The end time is the
	 * timestamp plus secondindex.
	 */
	public void jresUpdateGoGPSUpData(PERIPHERAL_GOGPS_UPSTREAMDATA gogpsUpStreamData) {
		TagLogger.logInfo(LOG_TAG, "ClingCommunicatorService gogpsUpStreamData.timestamp is "
				+ gogpsUpStreamData.toString());
		if ((gogpsUpStreamData.timestamp + 1) != gogpsTimestampBase) {
			// The beginning of a trail.
			lastDistanceKm = 0;
			gogpsTimestampBase = gogpsUpStreamData.timestamp + 1;
		}
		saveGoGPSData(gogpsUpStreamData, lastDistanceKm);
		lastDistanceKm = gogpsUpStreamData.distance_km;
		gogpsEndTime = gogpsUpStreamData.timestamp + gogpsUpStreamData.secondindex;
		gogpsDistanceKm = gogpsUpStreamData.distance_km;
		gogpsKcal = gogpsUpStreamData.kcal;
	}

	/**
	 * Tells the callback and any active download listener that the link is up.
	 */
	@Override
	void onConnectedSetup() {
		if (callback != null) {
			callback.onDeviceConnected();
		}
		if (fileDownloadListener != null) {
			fileDownloadListener.onFileDownloadBleConnected();
		}
	}

	/**
	 * The base class runs first. Registration is then marked not done so that the next binding
	 * change runs performRegisteration again, and buffered minutes are flushed with 10 retries
	 * before the SDK is shut down.
	 */
	@Override
	void onBleDisconnected() {
		TagLogger.logInfo(LOG_TAG, "onBleDisconnected: entered");
		super.onBleDisconnected();

		registrationDone = false;
		setmRegDeviceInfo(null);

		SessionState st = SessionState.getInstance();
		st.dailyGoalStatus = 0;
		commitAllMinData(maxCommitRetries);

		TagLogger.logInfo(LOG_TAG, "onBleDisconnected: stop jni.");
		stopClingSDK();
		if (callback != null) {
			TagLogger.logInfo(LOG_TAG, "onBleDisconnected: callback SDK onDeviceDisconnected enter.");
			callback.onDeviceDisconnected();
			TagLogger.logInfo(LOG_TAG, "onBleDisconnected: callback SDK onDeviceDisconnected exit.");
		}

		if (fileDownloadListener != null) {
			fileDownloadListener.onFileDownloadBleDisconnected();
		}

		TagLogger.logInfo(LOG_TAG, "onBleDisconnected: exit");
	}

	public void loadDeviceData() {
		if (bleControl != null) {
			bleControl.cwsReloadData();
		}
	}

	public void loadDeviceInfo() {
		if (bleControl != null) {
			bleControl.cwsLoadDeviceInfo();
		}
	}

	/**
	 * The SDK must be initialized before the peripheral connect. connectToPeripheral also sets
	 * connectPending for refreshDeviceInfo.
	 */
	@Override
	void onCharacteristicsReady() {
		TagLogger.logInfo(LOG_TAG, "start cling sdk now.");
		startClingSDK();
		connectToPeripheral();
	}

	/**
	 * Returns the ClingBinder created in onCreate. It is null if initialize() failed there.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		TagLogger.logInfo(LOG_TAG, "onBind() entered.");
		return binder;
	}

	/**
	 * Everything after super.onCreate depends on initialize() succeeding. On failure no handlers,
	 * binder or receiver are set up, and later calls such as sendUiMessage have no handler.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate() {
		super.onCreate();
		TagLogger.enableTag(LOG_TAG);
		if (initialize()) {
			SessionState.getInstance().communicatorService = this;
			bleControl = ClingBleControl.getInstance();
			activityDb = ClingDatabaseHelper.getInstance();

			deregisterHandler = new Handler();
			binder = new ClingBinder();

			// Built on the onCreate thread, so every msg_ code is handled on that thread whichever
			// thread posted it.
			mainHandler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					Context context = SdkUtils.getAppContext();
					switch (msg.what) {
						case msg_CLING_DAY_TOTAL_UPDATE:
							sendBroadcastAction(ACTION_CLING_DAY_TOTAL_UPDATE);
							break;
						case msg_CLING_SCAN_DEVICE_FOUND:
							sendBroadcastAction(ACTION_CLING_SCAN_DEVICE_FOUND);
							break;
						case msg_CLING_DEREGISTER:
							sendBroadcastAction(ACTION_CLING_DEREGISTER);
							break;
						case msg_CLING_ACTIVITY_UPDATE_RT:
							sendBroadcastAction(ACTION_CLING_ACTIVITY_UPDATE_RT);
							break;
						case msg_CLING_STREAMING_PROGRESS:
							sendBroadcastAction(ACTION_CLING_STREAMING_PROGRESS);
							break;
						case msg_CLING_DAILY_INFO_AVAILABLE:
							sendBroadcastAction(ACTION_CLING_DAILY_INFO_AVAILABLE);
							break;
						case msg_CLING_DEVICE_UNBIND:
							sendBroadcastAction("com.tortavia.clingsdk.util.ClingConst.CLING_ACTION_DEVICE_UNBIND");
							break;
						case msg_UI_DEVICE_UNBIND_FAILED:
							if (context != null) {
								sendBroadcastAction(ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED);
							}
							break;
						case msg_CLING_MINUTE_DATA_COMMITED:
							sendBroadcastAction(ACTION_CLING_MINUTE_DATA_COMMITED);
							break;
						case msg_CLING_NETWORK_MINUTE_DATA_UPLOAD:
							if (networkService != null) networkService.doMinuteDatasUpload();
							break;
						case msg_CLING_NETWORK_DAY_TOTAL_DATA_UPLOAD:
							if (networkService != null) TagLogger.logInfo(LOG_TAG, "msg_CLING_NETWORK_DAY_TOTAL_DATA_UPLOAD");
							break;
						case msg_CLING_NETWORK_SPORTS_DATA_UPLOAD:
							if (networkService != null) {
								TagLogger.logInfo(LOG_TAG, "msg_CLING_NETWORK_SPORTS_DATA_UPLOAD");
								networkService.doSportsDatasBubbleUpload();
							}
							break;
						case msg_CLING_SOS_MESSAGE_RECEIVED:
							TagLogger.logInfo(LOG_TAG, "msg_CLING_SOS_MESSAGE_RECEIVED");
							sendBroadcastAction(ACTION_CLING_SOS_MESSAGE_RECEIVED);
							break;
						case msg_CLING_SCAN_ALT: {
							// A new Handler on this thread delays the 60-second scan by 500 ms.
							new Handler().postDelayed(scanRunnable, 500);
							break;
						}
						case msg_CLING_FIND_PHONE_MESSAGE_RECEIVED:
							TagLogger.logInfo(LOG_TAG, "msg_CLING_FIND_PHONE_MESSAGE_RECEIVED");
							// A find-phone request sets the alarm timeout to 0, and a disconnect
							// alarm below sets it to 1 × 60 × 1000 = 60000 ms.
							SdkUtils.setAlarmTimeout(0);
							break;
						case msg_CLING_DISCONNECT_ALARM_MESSAGE_RECEIVED:
							TagLogger.logInfo(LOG_TAG, "msg_CLING_DISCONNECT_ALARM_MESSAGE_RECEIVED");
							SdkUtils.setAlarmTimeout(1 * 60 * 1000);
							sendBroadcastAction(ACTION_CLING_ALERT_NOTIFICATION_SIGNALED_MESSAGE);
							break;
						case msg_CLING_PACE_RUNNING_MESSAGE_RECEIVED: {
							TagLogger.logInfo(LOG_TAG, "msg_CLING_PACE_RUNNING_MESSAGE_RECEIVED");
							Bundle bundle = msg.getData();
							Intent intent = new Intent(ACTION_CLING_PACE_RUNNING_MESSAGE_RECEIVED);
							intent.putExtra("paceInfo", bundle);
							sendBroadcast(intent);
							break;
						}
						default:
							break;
					}
				}
			};

			bindHandler = new Handler();

			// Each run sends the bind again and raises bindRetries, which lengthens the next delay
			// set in networkCallback.onError.
			bindRetryRunnable = new Runnable() {
				@Override
				public void run() {
					TagLogger.logNotice(LOG_TAG, "mRunnableDeviceBind run");
					bindDeviceToServer();

					bindRetries++;
				}
			};

			minuteCommitHandler = new Handler();
			registerReceiver(bluetoothReceiver, createReceiverFilter());
			TagLogger.logInfo(LOG_TAG, "onCreate() exited");
		}
	}

	/**
	 * A connected link, state 2, is disconnected. Any other state only closes the GATT. The
	 * receiver is unregistered before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		TagLogger.logInfo(LOG_TAG, "onDestroy() entered.");
		stopAutoConnecting();
		stopDeviceLeScan();
		// 2: connected
		if (mConnectionState == 2) {
			disconnectBleDevice();
		}
		else closeGatt2();
		unregisterReceiver(bluetoothReceiver);
		super.onDestroy();
	}

	/**
	 * Keeps the base class's return value. When not connected, the stored suffix builds pendingKey
	 * as the model prefix, a space and the ID, and a connection is attempted only when prefs hold
	 * a cling ID.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = super.onStartCommand(intent, flags, startId);
		mbClingCommServiceStarted = true;
		if (!isBleConnected()) {
			// Pickup last saved Cling ID (device ID)
			registeredDeviceId = PrefsManager.getInstance().getClingIdSuffix();
			if (registeredDeviceId != null) {
				TagLogger.logInfo(LOG_TAG, "registeredDeviceID=" + registeredDeviceId);
				SessionState.getInstance().pendingKey = String.format("%s %s", SdkUtils.getDeviceModelPrefix(), registeredDeviceId);
			}
			if (PrefsManager.getInstance().hasClingId()) {
				getBluetoothAddress();
				tryToConnectDevice();
			}
		}
		return command;
	}

	/**
	 * Needs a control object and a member ID above 0. State 5 starts binding, except that firmware
	 * "1.298" or "1.299" under the force-upgrade check asks for an upgrade and returns. State 4
	 * only logs. In state 3, a missing registered device with autoSync deregisters. A different
	 * device account: MAX_VALUE starts binding, -1 starts binding and returns, and any other value
	 * unbinds and returns. The same account reports onPerformRegistrationEndAuthorized.
	 */
	public void performRegisteration() {
		TagLogger.logInfo(LOG_TAG, "performRegisteration() entered.");

		final PERIPHERAL_STREAMING_DATA bindingCode = new PERIPHERAL_STREAMING_DATA();

		if (bleControl != null) {
			applySdkUserId();
			final int accountId = SessionState.getInstance().getUserProfile().mMemberId;
			TagLogger.logInfo(LOG_TAG, "account_id : " + accountId);
			if (accountId > 0) {
				int peribindingstate = bleControl.cwsGetBindingState();
				int dev_user_id = (int) bleControl.cwsGetBondAccountUserID();
				TagLogger.logInfo(LOG_TAG, "performRegistration: 80, peribindingstate=" + peribindingstate
						+ ", dev_user_id=" + dev_user_id +
						", current user id account=" + accountId);

				PERIPHERAL_DEVICE_INFO_CONTEXT tempdevcfg = new PERIPHERAL_DEVICE_INFO_CONTEXT();
				bleControl.cwsGetDeviceInfo(tempdevcfg);

				if (SdkUtils.useSdkUserId && TextUtils.isEmpty(registeredDeviceId) && !TextUtils.isEmpty(tempdevcfg.clingId)) {
					setRegisteredDeviceID(tempdevcfg.clingId);
				}
				if (tempdevcfg.clingId == null) {
					if (!(peribindingstate == 0 || peribindingstate == 1)) {
						TagLogger.logInfo(LOG_TAG, "performRegisteration: GetDeviceInfo clingid is null");
						disconnectBleDevice();
					}
				}

				if (peribindingstate == 5) {
					TagLogger.logInfo(LOG_TAG, "performRegistration: 100, PERIPHERAL_BINDING_STATE_NOT_AUTHORIZED");
					if (SdkUtils.isForceUpgradeCheck()) {
						String firmware = tempdevcfg.softwareVersion;
						if (firmware.compareTo("1.298") == 0 || firmware.compareTo("1.299") == 0) {
							if (callback != null) {
								callback.onForceUpgradeBeforeReg();
							}
							return;
						}
					}
					bleControl.cwsStartBinding(bindingCode);
				}
				else if (peribindingstate == 4) {
					TagLogger.logInfo(LOG_TAG, "performRegistration: 200, PERIPHERAL_BINDING_STATE_AUTHORIZING");
				}
				else if (peribindingstate == 3) {
					TagLogger.logInfo(LOG_TAG, "performRegistration: 300, PERIPHERAL_BINDING_STATE_AUTHORIZED");
					if (hasRegisteredDevice() == false) {
						if (SessionState.getInstance().autoSync) {
							UserProfileModel userProfile = SessionState.getInstance().getUserProfile();
							if (userProfile != null && userProfile.mMemberId > 0) {
								TagLogger.logInfo(LOG_TAG,
										"This device doesn't belong to this account or has been previously deregistered, let's deregister this one more time!");
								deRegister();
								if (callback != null) {
									callback.onRegistrationDeregFinished();
								}
							}
						}
					}
					else if (dev_user_id != accountId) {

						if (dev_user_id != Integer.MAX_VALUE)
						{
							TagLogger.logInfo(LOG_TAG, "performRegistration: 400");
							if (dev_user_id == -1) // the device does not bond to any account
							{
								TagLogger.logInfo(LOG_TAG, "performRegistration: 430, start binding");
								bleControl.cwsStartBinding(bindingCode);
							}
							else {
								TagLogger.logInfo(LOG_TAG, "performRegistration: 470, unbind peripheral");
								bleControl.cwsUnbindPeripheral();
							}
							TagLogger.logInfo(LOG_TAG, "performRegistration: 500");
							TagLogger.logInfo(LOG_TAG, "performRegistration: 550");
							return;
						}
						bleControl.cwsStartBinding(bindingCode);
					}
					else if (callback != null) {
						callback.onPerformRegistrationEndAuthorized();
					}
				}

				TagLogger.logInfo(LOG_TAG, "performRegistration: 600, exit");

			}

		}
	}

	/**
	 * Buffered minutes are flushed before the registration is cleared and the link dropped, so
	 * minutes streamed before the reset stay in the database.
	 */
	public void resetBle() {
		commitAllMinData(maxCommitRetries);
		stopAutoConnecting();
		setRegisteredDeviceID(null);
		stopLeScanDevice();
		setmRegDeviceInfo(null);
		disconnectBleDevice();
	}

	/**
	 * Only with GoGPS support and a live connection.
	 */
	public void sendBloodPressureCalibrationDirectly() {
		if (bleControl != null && SdkUtils.isGoGpsSupported()) {
			if (isBleConnected()) {
				bleControl.cwsSendGoGPSBloodPressureCalibration();
			}
		}
	}

	// Command
	public void sendClingCommand(int command, boolean fromSelf) {
		// Sends a command with no payload. It does nothing without a control object.
		if (bleControl != null) {
			bleControl.cwsSendEmptyCmd(command, fromSelf);
		}
	}

	public void sendCommand(int command, byte[] datas, int length) {
		if (bleControl != null) {
			bleControl.cwsSendCommand(command, datas, length);
		}
	}

	public void sendFinanceCommand(byte[] datas, int length) {
		if (bleControl != null) {
			bleControl.cwsSendFinanceCommand(datas, length);
		}
	}

	public void sendGoGPSDownStreamData() {
		if (bleControl != null && SdkUtils.isGoGpsSupported()) {
			if (isBleConnected()) {
				bleControl.cwsSendGoGPSDownStreamData();
			}
		}
	}

	/**
	 * Does nothing without a control object.
	 */
	public void sendSimulation(int simulation) {
		if (bleControl != null) {
			bleControl.cwsSendSimulation(simulation);
		}
	}

	/**
	 * Picks the old or new reminder protocol from SdkUtils, and only while connected.
	 */
	public void sendUserReminder() {
		if (isBleConnected()) {
			if (SdkUtils.isNewReminderProtocol() == false) {
				bleControl.cwsSendUserReminder();
			}
			else {
				bleControl.cwsSendNewUserReminder();
			}
			TagLogger.logInfo(LOG_TAG, "REMINDER: update reminder now...");
		}
	}

	public void sendWeatherDirectly() {
		if (bleControl != null) {
			bleControl.cwsSendWeather();
		}
	}

	/**
	 * Only while connected.
	 */
	public void sendWorkoutGpsStatus(int status) {
		if (isBleConnected()) {
			TagLogger.logNotice(LOG_TAG, "sendWorkoutGpsStatus() entered, status=%d", status);
			bleControl.cwsSendWorkoutGpsStatus(status);
		}
	}

	public void sendWorkoutMsg(int navdisplay, int navspeed) {
		if (isBleConnected()) {
			TagLogger.logNotice(LOG_TAG, "sendWorkoutMsg() entered, distance=%d, speed=%d", navdisplay, navspeed);
			bleControl.cwsSendWorkoutMsg(navdisplay, navspeed);
		}
	}

	/**
	 * Intervals in minutes become milliseconds, so 5 gives 300000. Press-and-hold maps to the
	 * 1-second or the 3-second flag by nActHoldInterval, and any other interval leaves both false.
	 * A disabled idle alert zeroes all three idle fields. cityname_len is the byte count in the
	 * platform's default charset, and 0 when there is no city.
	 */
	public void setDeviceCfgCtx(DeviceConfiguration devCfg) {
		if (devCfg != null && bleControl != null) {
			PERIPHERAL_DEVICE_CONFIG_CONTEXT devcfgctx = new PERIPHERAL_DEVICE_CONFIG_CONTEXT();
			devcfgctx.PPGDayIntervalMilliSec = devCfg.hrDayInterval * 60 * 1000;
			devcfgctx.PPGNightIntervalMilliSec = devCfg.hrNightInterval * 60 * 1000;
			devcfgctx.SkinTempDayIntervalMilliSec = devCfg.tempDayInterval * 60 * 1000;
			devcfgctx.SkinTempNightIntervalMilliSec = devCfg.tempNightInterval * 60 * 1000;

			devcfgctx.bUIScreenActivateWristFlip = (devCfg.bActFlipWristEn != 0 ? true : false);
			devcfgctx.bUIScreenActivatePressHold1s = ((devCfg.bActHoldEn != 0 && devCfg.nActHoldInterval == 1) ? true : false);
			devcfgctx.bUIScreenActivatePressHold3s = ((devCfg.bActHoldEn != 0 && devCfg.nActHoldInterval == 3) ? true : false);
			devcfgctx.bUIScreenTapping = ((devCfg.bActTapEn != 0) ? true : false);
			devcfgctx.bUINavigationTapping = ((devCfg.bNavTapEn != 0) ? true : false);
			devcfgctx.bUINavigationWristShaking = ((devCfg.bNavShakeWrist != 0) ? true : false);
			if (devCfg.bIdleAlertEn != 0) {
				devcfgctx.idleAlertTimeInMinutes = devCfg.idleAlertInterval;
				devcfgctx.idleAlertTimeStart = devCfg.idleAlertHourStart;
				devcfgctx.idleAlertTimeEnd = devCfg.idleAlertHourEnd;
			}
			else {
				devcfgctx.idleAlertTimeInMinutes = 0;
				devcfgctx.idleAlertTimeStart = 0;
				devcfgctx.idleAlertTimeEnd = 0;
			}
			devcfgctx.screenOnTimeGeneral = devCfg.nScreenOffNormal;
			devcfgctx.screenOnTimeHeartRate = devCfg.nScreenOffHR;
			devcfgctx.sleepSensitivity = devCfg.nSleepSensitivity;
			devcfgctx.stepSensitivity = devCfg.nStepSensitivity;

			devcfgctx.bReminderOffWeekends = ((devCfg.bWeekendAlarmDisabled != 0) ? true : false);
			devcfgctx.vocSampleRate = devCfg.nVocSampleRate;
			devcfgctx.alcoholSensitivity = devCfg.nAlcoholSensitivity;
			String cityname = PrefsManager.getInstance().getLastCityName();
			devcfgctx.cityname = cityname;
			if (cityname != null) {
				devcfgctx.cityname_len = cityname.getBytes().length;
			}
			else devcfgctx.cityname_len = 0;
			devcfgctx.hrbroadcast = devCfg.nHrBroadcast;
			TagLogger.logInfo(LOG_TAG, String.format(
					"set device config: PPGDay:%d, ppgnight:%d, skinday:%d, skinnight:%d, " +
							"actflipen:%b, actHold1s:%b, acthold3s:%b, acttap:%b, navtap:%b, navshake:%b, " +
							"idleAlert:%d, idleAlertStart: %d, idleAlertEnd: %d, " +
							"screenOnGeneral: %d, screenOnHeartRate: %d, sleepSensitivity: %d, stepSensitivity: %d, " +
							"reminderOffWeekends: %b,vocSampleRate: %d, alcoholSensitivity: %d, cityname_len: %d, " +
							"cityname: %s, hrbroadcast: %d",
							devcfgctx.PPGDayIntervalMilliSec,
							devcfgctx.PPGNightIntervalMilliSec,
							devcfgctx.SkinTempDayIntervalMilliSec,
							devcfgctx.SkinTempNightIntervalMilliSec,
							devcfgctx.bUIScreenActivateWristFlip,
							devcfgctx.bUIScreenActivatePressHold1s,
							devcfgctx.bUIScreenActivatePressHold3s,
							devcfgctx.bUIScreenTapping,
							devcfgctx.bUINavigationTapping,
							devcfgctx.bUINavigationWristShaking,
							devcfgctx.idleAlertTimeInMinutes,
							devcfgctx.idleAlertTimeStart,
							devcfgctx.idleAlertTimeEnd,
							devcfgctx.screenOnTimeGeneral,
							devcfgctx.screenOnTimeHeartRate,
							devcfgctx.sleepSensitivity,
							devcfgctx.stepSensitivity,
							devcfgctx.bReminderOffWeekends,
							devcfgctx.vocSampleRate,
							devcfgctx.alcoholSensitivity,
							devcfgctx.cityname_len,
							devcfgctx.cityname,
							devcfgctx.hrbroadcast
							));
			TagLogger.logInfo(LOG_TAG, "setDeviceCfgCtx is: " + devcfgctx.toString());

			bleControl.cwsConfigureDevice(devcfgctx);
		}
	}

	/**
	 * The prewrite flag chooses the other user profile instead of the real one. Either way the
	 * configuration sent is that profile's mTagDeviceCFG.
	 */
	public void setDeviceCfgCtx(boolean prewrite) {
		UserProfileModel userProfile = null;
		if (prewrite) {
			TagLogger.logInfo(LOG_TAG, "Using prewrite profile");
			userProfile = SessionState.getInstance().getOtherUserProfile();
		}
		else {
			TagLogger.logInfo(LOG_TAG, "Using real profile");
			userProfile = SessionState.getInstance().getUserProfile();
		}
		DeviceConfiguration devCfg = userProfile.mTagDeviceCFG;
		setDeviceCfgCtx(devCfg);
	}

	/**
	 * Also pushes the capability bits at once, so the device and bluetoothReceiver use the same
	 * flags.
	 */
	public void setDeviceNotification(DeviceNotification newNf) {
		this.deviceNotification = newNf;
		setSmartNotificationCapability();
	}

	/**
	 * Returns 1 without a control object, and any non-zero result reports failure code 1 to the
	 * callback. firmwareBusy is set before the call.
	 */
	public int setFirmwareParams(byte[] data, int length) {
		TagLogger.logInfo(LOG_TAG, "setFirmwareParams entered. length=%d", length);
		int ret = 1;
		if (bleControl != null) {
			TagLogger.logInfo(LOG_TAG, "call cwsSetFirmwareParams");
			firmwareBusy = true;
			ret = bleControl.cwsSetFirmwareParams(data, length);
		}
		if (ret != 0) {
			TagLogger.logInfo(LOG_TAG, "setFirmwareParams error: %d", ret);
			if (callback != null) {
				callback.onFirmwareUpgradeFailed(1);
			}
		}
		return ret;
	}

	/**
	 * Forwards the new state to the device when a control object exists.
	 */
	public void setFirmwareUpgradeState(int status) {
		TagLogger.logInfo(LOG_TAG, "setFirmwareUpgradeState: new state = %d", status);
		if (bleControl != null) {
			bleControl.cwsSetFirmwareUpgradeState(status);
		}
	}

	/**
	 * Both values must be in 1..255 and the link must be up, otherwise nothing is sent.
	 */
	public void setGoGPSBloodPressureCalibrationData(int sBloodPressureHigh, int sBloodPressureLow) {
		if (bleControl != null && SdkUtils.isGoGpsSupported()) {
			if (sBloodPressureHigh > 0 && sBloodPressureHigh <= 255 && sBloodPressureLow > 0
					&& sBloodPressureLow <= 255) {
				if (isBleConnected()) {
					bleControl.cwsSetGoGPSBloodPressureCalibration(sBloodPressureHigh, sBloodPressureLow);
				}
			}
		}
	}

	/**
	 * A checksumsize above 64 shows a toast and sends nothing. A valid payload is sent only while
	 * connected.
	 */
	public void setGoGPSDownStreamData(Context context, PERIPHERAL_GOGPS_DOWNSTREAMDATA pd) {
		if (bleControl != null && SdkUtils.isGoGpsSupported()) {
			if (pd.checksumsize > 64) {
				String string = getString(R.string.string_gogpsdowndata_checksum_maxsize_error);
				Toast.makeText(context, string, Toast.LENGTH_LONG).show();
			}
			else {
				if (isBleConnected()) {
					bleControl.cwsSetGoGPSDownStreamData(pd);
				}
			}
		}
	}

	public void setLanguageTypeDirectly() {
		if (SdkUtils.isBandContentEnabled() && bleControl != null) {
			bleControl.cwsSetLanguageTypeDirectly();
		}
	}

	/**
	 * A null service is only logged and the previous one is kept. ApiClient is created only after
	 * Init() succeeds, and with autoSync it then runs the one-time network setup.
	 */
	public void setNetworkService(ClingNetWorkService service) {
		if (service == null) {
			TagLogger.logInfo(LOG_TAG, "ClingNetWorkService is null");
		}
		else {
			ClingCommunicatorService.networkService = service;
			if (!service.Init()) {
				TagLogger.logError(LOG_TAG, "Unable to initialize mClingNetWorkService");
			}
			else {
				lostDeviceRequests = new ApiClient(service);
				if (SessionState.getInstance().autoSync) {
					initNetworkState();
				}
			}
		}
	}

	public void setOclockAlarm() {

	}

	/**
	 * Loads reminders from the database and numbers them from 0, skipping null entries, so the
	 * index counts only the reminders sent. A null or empty list clears the device's reminders
	 * using the protocol chosen by SdkUtils.
	 */
	public void setPeripheralUserReminderInfo() {
		if (this.bleControl != null || isBleConnected()) {
			ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminders = ClingDatabaseHelper.getInstance()
					.getReminders(true);
			if (reminders != null && reminders.size() > 0) {
				int reminderIndex = 0;
				for (PERIPHERAL_USER_REMINDER_CONTEXT rem : reminders) {
					if (rem != null) {
						if (SdkUtils.isNewReminderProtocol() == false) {
							TagLogger.logInfo(LOG_TAG, "set old reminder protocol");
							bleControl.cwsSetUserReminder(rem, reminderIndex, true);
						}
						else {
							TagLogger.logInfo(LOG_TAG, "set new reminder protocol");
							bleControl.cwsSetNewUserReminder(rem, reminderIndex, true);
						}
						reminderIndex++;
						TagLogger.logInfo(
								LOG_TAG,
								"REMINDER: set reminder: (%d:%02d, 0x%x, %b, %b)",
								rem.hour,
								rem.minute,
								rem.weekday,
								rem.isOclockAlarm,
								rem.isEnable);
					}
				}
			}
			else {
				TagLogger.logInfo(LOG_TAG, "REMINDER: clear all reminders");
				if (SdkUtils.isNewReminderProtocol() == false) {
					TagLogger.logInfo(LOG_TAG, "clear old reminder protocol");
					bleControl.cwsClearUserReminders();
				}
				else {
					TagLogger.logInfo(LOG_TAG, "clear new reminder protocol");
					bleControl.cwsClearNewUserReminders();
				}
			}
		}
	}

	/**
	 * Stores the list in the session, then sends each entry with its position as the index. A null
	 * or empty list sends nothing and leaves the session unchanged.
	 */
	public void setPeripheralWeatherInfo(ArrayList<PERIPHERAL_WEATHER_DATA> weather) {
		TagLogger.logInfo(LOG_TAG, "setPeripheralWeatherInfo entered.");
		if (bleControl != null && weather != null && weather.size() > 0) {
			TagLogger.logInfo(LOG_TAG, "setPeripheralWeatherInfo: weather info ready.");
			SessionState.getInstance().weatherData = weather;
			for (int n = 0; n < weather.size(); n++) {
				PERIPHERAL_WEATHER_DATA onedata = weather.get(n);
				this.bleControl.cwsUpdateWeatherForecast(onedata, n);
			}
		}
		else {
			TagLogger.logInfo(LOG_TAG, "setPeripheralWeatherInfo: weather info NULL.");
		}
	}

	/**
	 * A null ID is stored in prefs as the string "null", which hasRegisteredDevice treats as no
	 * device. lastDeviceName is rebuilt each time.
	 */
	public void setRegisteredDeviceID(String strDeviceID) {
		ClingCommunicatorService.registeredDeviceId = strDeviceID;

		PrefsManager settings_pm = PrefsManager.getInstance();

		if (strDeviceID != null) {
			settings_pm.setClingId(strDeviceID);
		}
		else
			settings_pm.setClingId("null");

		SessionState.getInstance().deviceModel = strDeviceID;

		lastDeviceName = buildDefaultDeviceName();
	}

	/**
	 * Stored statically and applied later by applySdkUserId.
	 */
	public void setSdkUserId(int userId) {
		ClingCommunicatorService.sdkUserId = userId;
	}

	/**
	 * Uses the same flag source as bluetoothReceiver.
	 */
	public void setSmartNotificationCapability() {
		DeviceNotification devnot = (deviceNotification != null) ? deviceNotification : SessionState.getInstance()
				.getUserProfile().mTagDevicePush;
		TagLogger.logInfo(LOG_TAG, "devnot.incomingcall %d, devnot.missedcall %d, devnot.social %d",
				devnot.incomingcall, devnot.missedcall, devnot.social);
		// capability bits: incoming call, missed call, (unused), social, followed by 7 zero bits
		short digit = 0;
		// Example with incoming 1, missed 0 and social 1: the value becomes 2, then 4, then 8,
		// then 18, and six more doublings give 18 × 64 = 1152, which is 0x0480, setting bits 10
		// and 7.
		digit = (short) ((digit + devnot.incomingcall) * 2);
		digit = (short) ((digit + devnot.missedcall) * 2);
		digit = (short) (digit * 2);
		digit = (short) ((digit + devnot.social) * 2);
		digit = (short) (digit * 2);
		digit = (short) (digit * 2);
		digit = (short) (digit * 2);
		digit = (short) (digit * 2);
		digit = (short) (digit * 2);
		digit = (short) (digit * 2);

		if (bleControl != null) {
			TagLogger.logInfo(LOG_TAG, "mBleCtrl != null is in");
			bleControl.cwsSetANCSCapability(true, digit);
		}
	}

	/**
	 * Does nothing without a control object.
	 */
	public void setSmartNotificationDirectly() {
		if (bleControl != null) {
			bleControl.cwsSetSmartNotificationMode(true);
		}
	}

	/**
	 * Only when user-profile sync is enabled.
	 */
	public void setUserProfileDirectly() {
		if (SdkUtils.isUserProfileSyncEnabled() && bleControl != null) {
			bleControl.cwsSetUserProfileDirectly();
		}
	}

	/**
	 * Null clears it. Disconnect and resetBle do so.
	 */
	public void setmRegDeviceInfo(PERIPHERAL_DEVICE_INFO_CONTEXT info) {
		ClingCommunicatorService.deviceInfo = info;
	}

	/**
	 * Only while connected.
	 */
	public void setupDeviceDirectly() {
		if (isBleConnected()) {
			bleControl.cwsSetupDevice();
		}
	}

	// -----------------------------------------------------------------------
	// CLING SDK
	// START
	public void startClingSDK() {
		// The log level is set before cwsInit, and the time offsets are sent only after it.
		if (debugLogEnabled) {
			bleControl.cwsEnableLog(1);
		}
		else {
			bleControl.cwsEnableLog(0);
		}

		bleControl.cwsInit();
		syncTimeOffsets();
	}

	/**
	 * A new thread is created only when none is running. After stopStreamingMode the old thread
	 * may still be in its last 5-second sleep.
	 */
	public void startStreamingMode() {
		if (streamingStopped == true) {
			streamingStopped = false;
			streamingThread = new Thread(streamingRunnable);
			streamingThread.start();
		}
	}

	// STOP
	public void stopClingSDK() {
		// Calls cwsDeinit directly, so bleControl must have been set in onCreate.
		bleControl.cwsDeinit();
		TagLogger.logInfo(LOG_TAG, "JNI thread exits.");
	}

	public void stopStreamingMode() {
		streamingStopped = true;
	}
	// CLING SDK
	// -----------------------------------------------------------------------

	public void tryToConnectDevice() {
		// A known address connects at once. Otherwise the address is looked up by the full name,
		// the model prefix plus the ID, and saved only when it is longer than 12 characters, as
		// "AA:BB:CC:DD:EE:FF" with 17 is. Without an address, scanLock is set and a delayed
		// 60-second scan is posted.
		if (deviceAddress != null) {
			TagLogger.logInfo(LOG_TAG, "Connect device directly: " + deviceAddress);
			connectBleDevice(deviceAddress);
		}
		else {
			if (registeredDeviceId != null) {
				String fullid = SdkUtils.getDeviceModelPrefix() + " " + registeredDeviceId;
				deviceAddress = getAddressByName(fullid);

				if (deviceAddress != null && deviceAddress.length() > 12) {
					PrefsManager.getInstance().saveBleDeviceAddress(fullid, deviceAddress);
				}

				TagLogger.logInfo(LOG_TAG, "regdevid: " + fullid);
			}
			if (deviceAddress != null) {
				TagLogger.logInfo(LOG_TAG, "connect device from found list: " + registeredDeviceId);
				connectBleDevice(deviceAddress);
			}
			else {
				// otherwise we need to scan the device.
				synchronized (scanLock) {
					scanLock = true;
				}
				mainHandler2.sendMessage(mainHandler2.obtainMessage(msg_CLING_SCAN_ALT));
			}
		}
	}

	/**
	 * Legacy mode skips the server and finishes deregistration locally at once.
	 */
	public void unbindDevice() {
		if (!SdkUtils.isLegacyUnbind) {
			unbindDeviceFromServer();
		}
		else {
			finishDeregistration();
		}
	}

	/**
	 * Marks a download as busy and stores the listener before the transfer starts, so
	 * notifications pause until the completed or failed callback clears the flag.
	 */
	public void updateClockFace(byte[] data, int length, int nUiTheme, OnBleListener.OnBleFildDownloadListener listener) {
		if (isBleConnected() && bleControl != null) {
			fileDownloadBusy = true;
			fileDownloadRetries = 0;
			fileDownloadListener = listener;
			bleControl.updateFileDownloadParams("clockface.bin", "clockface_ok.txt", data, length, nUiTheme);
		}
	}

	/**
	 * 0 maps to "en", 1 to "zh_cn" and anything else to "zh_tw", but only for the log. The numeric
	 * value is what is sent and stored in the profile configuration.
	 */
	public void updateLanguageType(int clockfacelang) {
		if (SdkUtils.isBandContentEnabled() && bleControl != null) {
			String string = "en";
			if (clockfacelang == 0) {
				string = "en";
			}
			else if (clockfacelang == 1) {
				string = "zh_cn";
			}
			else {
				string = "zh_tw";
			}
			TagLogger.logInfo(LOG_TAG, "updateLanguageType: %s", string);
			bleControl.cwsSetLanguageType(clockfacelang);
			DeviceConfiguration cfg = SessionState.getInstance().getUserProfile().mTagDeviceCFG;
			cfg.language = clockfacelang;
		}
	}

	/**
	 * Returns 1 with no callback when not connected. A non-zero status of 3 reports memory full,
	 * and any other non-zero status reports failure code 1. firmwareRetries is reset so the
	 * reason-3 retry in jresFirmwareUpdateFailed is available again.
	 */
	public int updatePeripheralFirmware(byte[] data, int length) {
		int status = 1;
		if (bleControl != null && isBleConnected()) {
			TagLogger.logInfo(LOG_TAG, "start firmware upgrade");

			firmwareBusy = true;
			firmwareRetries = 0;
			status = bleControl.cwsUpdatePeripheralFirmware(data, length);
			TagLogger.logInfo(LOG_TAG, "updatePeripheralFirmware result is: " + status);
			if (status != 0) {
				// 3: peripheral memory full
				if (3 == status) {
					if (callback != null) {
						callback.onFirmwareUpgradeMemoryFull();
					}
				}
				else if (callback != null) {
					callback.onFirmwareUpgradeFailed(1);
				}
			}
		}
		return status;
	}

	/**
	 * Sent only when caller info is enabled in SdkUtils.
	 */
	public void updatePhoneCallerInfo(String callerName, String phoneNumber) {
		if (SdkUtils.isCallerInfoEnabled() && bleControl != null) {
			bleControl.cwsUpdatePhoneCallerInfo(callerName, phoneNumber);
		}
	}

	public void updateSmsInfo(String name, String text) {
		if (SdkUtils.isCallerInfoEnabled() && bleControl != null) {
			bleControl.cwsUpdateSmsInfo(name, text);
		}
	}

	/**
	 * Builds the device profile from the session profile and sends it through the
	 * PERIPHERAL_USER_PROFILE overload.
	 */
	public void updateUserProfile() {
		if (SdkUtils.isUserProfileSyncEnabled() && bleControl != null) {
			UserProfileModel userProfile = SessionState.getInstance().getUserProfile();
			PERIPHERAL_USER_PROFILE profile = new PERIPHERAL_USER_PROFILE(userProfile);
			TagLogger.logInfo(LOG_TAG, "updateUserProfile(): " + profile.toString());
			updateUserProfile(profile);
		}
	}

	/**
	 * Sends height, weight and stride only when profile sync is enabled and a control object
	 * exists.
	 */
	public void updateUserProfile(int height, int weight, int stride) {
		if (SdkUtils.isUserProfileSyncEnabled()) {
			TagLogger.logInfo(LOG_TAG, "updateUserProfile(old): height=%d, weight=%d, stride=%d", height, weight, stride);
			if (bleControl != null) {
				bleControl.cwsUpdateUserProfile(height, weight, stride);
			}
		}
	}

	public void updateUserProfile(PERIPHERAL_USER_PROFILE profile) {
		if (SdkUtils.isUserProfileSyncEnabled()) {
			TagLogger.logInfo(LOG_TAG, "updateUserProfile(pep): " + profile.toString());
			if (bleControl != null) {
				bleControl.cwsUpdateUserProfileCfg(profile);
			}
		}
	}

	/**
	 * Records today's start as the day-total time, then posts the minute-data upload to the
	 * handler thread.
	 */
	void handleConnected() {
		SdkUtils.saveDayTotalTime(TimeUtils.getTodayBeginTime());
		sendUiMessage(msg_CLING_NETWORK_MINUTE_DATA_UPLOAD);
	}

	// runs the sleep algorithm over recent minute data, at most every 2 hours
	void logConnectionCount() {
		long current = TimeUtils.getCurrentTimeSeconds();
		// The run time is recorded before the checks, so even a pass that finds no data or has
		// sleepAlgDone set waits another 7200 seconds. sleepAlgDone stays set until
		// jresActivityUpdated clears it.
		if ((current - lastSleepAlgRunTime) > syncIntervalSeconds) {
			lastSleepAlgRunTime = current;
			if (bleControl != null && !sleepAlgDone) {
				ClingDatabaseHelper helper = ClingDatabaseHelper.getInstance();
				long lastSyncTime = PrefsManager.getInstance().getLastUploadTime();
				long currentTime = TimeUtils.getCurrentTimeSeconds();

				if (lastSyncTime <= 1388505600L) { // 20140101 0:0:0
					lastSyncTime = currentTime - (24 * 60 * 60);
				}

				long dayBeginTime = TimeUtils.getDayBeginTime(lastSyncTime);
				long sleepStart;
				// The window starts at a noon: a last sync at 09:00 starts from the previous day's
				// noon, and one at 15:00 starts from the same day's noon.
				if (TimeUtils.isBeforeNoon(lastSyncTime)) {
					sleepStart = dayBeginTime - 12 * 60 * 60;
				}
				else {
					sleepStart = 12 * 60 * 60 + dayBeginTime;
				}

				// Uses the later of that noon and the earliest stored minute, and below, the
				// earlier of now and the latest stored minute.
				long syncStart = helper.getEarliestMinuteTimestamp();
				if (sleepStart >= syncStart) {
					syncStart = sleepStart;
				}

				long syncEnd = helper.getLatestMinuteTimestamp();
				if (currentTime <= syncEnd) {
					syncEnd = currentTime;
				}

				if (syncStart > 1388505600L && (syncStart - sleepAlgOffset) < syncEnd) {
					ArrayList<MinuteData> minList = helper.getSleepMinuteData(syncStart - sleepAlgOffset, syncEnd);
					if (minList != null && minList.size() > 0) {
						int nTotalSize = minList.size();
						int[] nactivity = new int[nTotalSize];
						int[] nWstep = new int[nTotalSize];
						int[] sleeptype = new int[nTotalSize];
						int[] nhr = new int[nTotalSize];
						TagLogger.logInfo(LOG_TAG, "sleep alg start from: %s, nTotalSize:%d",
								TimeUtils.formatDateTimeMinute(syncStart), nTotalSize);
						for (int i = 0; i < nTotalSize; i++) {
							MinuteData md = minList.get(i);
							// Clears bit 15 of the activity value, so 0x8005 becomes 5.
							nactivity[i] = md.activity_data & ~0x8000;
							nWstep[i] = md.wSteps;
							nhr[i] = md.heartRate;
						}
						boolean isBraceletNotBeltDetected = !SdkUtils.isSyncEnabled() && !SdkUtils.isBeltModel();
						bleControl.cwsSleepAlg(nactivity, nWstep, nhr, isBraceletNotBeltDetected, sleeptype, nTotalSize);

						for (int j = 0; j < nTotalSize; j++) {
							MinuteData md = minList.get(j);
							// Results of 4 or more become state 1 with 0 seconds. 2 and 3 keep
							// their state with 60 seconds, and 0 and 1 keep their state with 0
							// seconds.
							if (sleeptype[j] >= 4) {
								md.sleepState = 1;
								md.sleepSecond = 0;
							}
							else {
								md.sleepState = sleeptype[j];
								if (sleeptype[j] >= 2) {
									md.sleepSecond = 60;
								}
								else md.sleepSecond = 0;
							}
						}
						helper.saveSleepMinuteList(minList);
						// Both upload markers are moved back to the window start, so later uploads
						// include the minutes whose sleep state changed.
						PrefsManager.getInstance().setLastUploadTimeRaw(syncStart - sleepAlgOffset);
						PrefsManager.getInstance().setDayTotalUploadTimeSeconds(syncStart - sleepAlgOffset);
						sleepAlgDone = true;
						minList.clear();
					}
				}
			}
		}
	}

}
