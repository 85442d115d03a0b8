/*
 * Runs an Android bound service that sends requests to a JSON backend and stores what comes back
 * in session state, preferences and the local database. Callers put NetworkRequest objects on one
 * of three bounded queues. startNetworkAccess maps the head of the main queue to an API path,
 * wraps and signs its parameters, and starts requestRunnable on a new thread. requestRunnable
 * posts the body, handles the reply by URL prefix and status_code, then removes the head and calls
 * start() for the next request. The simple queue sends header-only POSTs and the file queue
 * downloads files and images, each draining one item per worker thread. Minute-data and day-total
 * uploads continue themselves: each successful batch response queues the next batch, until the
 * local data is used up.
 */
package com.tortavia.clingsdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.ClingBleAlarmConnectionModel;
import com.tortavia.clingsdk.model.ClingFirmwareInfoModel;
import com.tortavia.clingsdk.model.ClingServerAddressModel;
import com.tortavia.clingsdk.model.ContactInfoModel;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DaysTimenodesForNetworkreq;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.MinuteDataRequestParamModel;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.util.BaseClingService;
import com.tortavia.clingsdk.util.BindClingidMacTable;
import com.tortavia.clingsdk.util.DailyGoalTable;
import com.tortavia.clingsdk.util.MinuteDataComparator;
import com.tortavia.clingsdk.util.PrefsManager;
import com.tortavia.clingsdk.util.RsaUtil;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.ThumbnailCache;
import com.tortavia.clingsdk.util.TimeUtils;
import com.tortavia.clingsdk.util.UserLoginInfoDb;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's default-locale warning is suppressed for the whole class. Several String.format calls
 * below pass no Locale, so their numbers are formatted with the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class ClingNetWorkService extends BaseClingService {
    private static final String TAG = ClingNetWorkService.class.getSimpleName();
    /**
     * Capacity shared by all three ArrayBlockingQueues. Once 64 requests are waiting, offer()
     * returns false, and the add methods then drop the new request without a callback or any log
     * of the loss.
     */
    private final int queueCapacity = 64;

    /**
     * Seconds timestamp used as the cursor of the day-total upload chain. doDayTotalDatasUpload
     * moves it forward before queuing a chart upload. The data/chart/set success handler then
     * stores it multiplied by 1000, because the preference holds milliseconds.
     */
    private static long lastDayTotalUploadTime;

    private static String defaultDeviceId = "unknown";

    /**
     * Static device identifier read from TelephonyManager in onCreate. It is replaced by
     * defaultDeviceId whenever it is null, empty or the text null. That check is repeated before
     * each use, because the value feeds the headers, the credential, the body wrapper and both
     * signature builders.
     */
    private static String deviceId;
    /**
     * Built in onCreate as OS release, versionName and versionCode joined by underscores; for
     * example release 9, version 2.1 and code 15 give 9_2.1_15. It is sent as the version field of
     * every request wrapper and is part of the signed string.
     */
    private static String appVersionInfo;
    /**
     * Broadcast sent after each main-queue response that reaches the end of requestRunnable. Its
     * extra is stored under the action name itself and holds a String[] of request URL and raw
     * response text.
     */
    public static final String ACTION_NETWORK_RESPONSE = "com.tortavia.cling.network.ClingNetWorkService.ACTION_NETWORK_RESPONSE";
    public static final String ACTION_NETWORK_APK_DOWNLOADED = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_APK_DOWNLOADED";
    public static final String ACTION_NETWORK_LOGOUT = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_POST_LOGOUT";

    public static final String ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETHELPER_FINISH_UPLOAD_MINUTEDATA";
    public static final String ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL";

    /**
     * Progress broadcasts for the two upload chains. Each carries KEY_BROADCAST_TIMESTAMP set to
     * the seconds timestamp from which the batch being queued starts.
     */
    public static final String ACTION_NETWORK_MINUTEDATA_UPLOADING = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_MINUTEDATA_UPLOADING";
    public static final String ACTION_NETWORK_DAYTOTALDATA_UPLOADING = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DAYTOTALDATA_UPLOADING";
    public static final String ACTION_NETWORK_DOMAIN_IP_NAME = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DOMAIN_IP_NAME";

    public static final String KEY_BROADCAST_TIMESTAMP = "timestamp";
    public static final String KEY_BROADCAST_DOMAIN_NAME = "domain";
    public static final String KEY_BROADCAST_IP_ADDRESS = "ipaddr";

    /**
     * Timeouts in milliseconds. requestRunnable chooses LOGIN for the email-login path, LONG for
     * picture upload and SHORT for everything else, and writes the choice into connectTimeout and
     * readTimeout on every send.
     */
    public static final int NETWORK_TIMEOUT_SHORT = 30000;
    public static final int NETWORK_TIMEOUT_LONG = 60000;
    public static final int NETWORK_TIMEOUT_LOGIN = 180000;

    /**
     * All three queues are created in onCreate. The main queue is read with peek, and its head is
     * removed with poll only once a response or failure has been handled. The head is therefore
     * the request currently being sent, and the one a retry resends.
     */
    private ArrayBlockingQueue<NetworkRequest> requestQueue = null;
    private ArrayBlockingQueue<NetworkRequest> simpleRequestQueue = null;
    private ArrayBlockingQueue<NetworkRequest> fileDownloadQueue = null;

    /**
     * Values for the type argument of doDayTotalDataDownload. The weekly type is the empty string,
     * so a week request sends type with no text.
     */
    public static String mDayTotalType_WEEK = "";
    public static String mDayTotalType_MONTH = "month";
    public static String mDayTotalType_YEAR = "year";
    public static String mDayTotalType_DAY = "day";

    /**
     * Base URL that every API path is appended to, with no separator added; each default ends in a
     * slash for this reason. It is set in onCreate, replaced by updateServerAddress, and used in
     * all of requestRunnable's prefix tests.
     */
    public static String mServerBaseUrl = null;

    /**
     * Timestamp of the newest minute in the batch being uploaded. The data/activity2 success
     * handler stores it as the last upload time, so the next doMinuteDatasUpload call starts after
     * this batch.
     */
    private static long fetchMaxTime = 0;
    /**
     * Set by registerApp. In sdkMode the appId is sent as a header and in the body wrapper, and
     * appSecret is the HMAC key used by createSignatureWithParamString.
     */
    private static String appId = null;
    private static String appSecret = null;

    private int connectTimeout = NETWORK_TIMEOUT_SHORT;
    private int readTimeout = NETWORK_TIMEOUT_SHORT;

    /**
     * Static flag set while a server-domain lookup runs. checkServerDomain refuses to start a
     * second lookup while it is true, and the updateServerAddress thread clears it when it
     * finishes.
     */
    private static boolean serverDomainChecking = false;
    /**
     * retryIfNeeded allows a retry while its counter is at most 5 and then increments it, so a
     * minute batch or chart upload gets up to six retries. doMinuteDatasUpload and
     * doDayTotalDatasUpload reset their counter to 0 each time they queue a new batch.
     */
    private final int maxRetryCount = 5;
    private int activityRetryCount = 0;
    private int chartRetryCount = 0;
    /**
     * Sorts each minute batch before upload, so that the first and last elements can be logged as
     * its range and the last one can set fetchMaxTime.
     */
    private MinuteDataComparator minuteDataComparator = new MinuteDataComparator();
    private final String baseUserAgent = "Cling_android/java 1.4/";
    /**
     * Full User-Agent value, baseUserAgent plus a suffix. Init sets it; until then it is null for
     * the headers and for file downloads.
     */
    private String userAgent = null;

    private final IBinder binder = new NetworkBinder();

    /**
     * Created in onCreate, which runs on the service's main thread, so delayed retries are posted
     * there. retryRunnable only calls start(), which launches a new sending thread.
     */
    private Handler retryHandler;
    private Runnable retryRunnable;
    /**
     * Shared hand-off between the code that builds a request and requestRunnable.
     * startNetworkAccess, or the deprecated start, sets both fields and then starts a thread that
     * reads them. requestBody is cleared after a non-empty reply; requestUrl stays and is read by
     * retryIfNeeded and the error log.
     */
    private String requestUrl;
    private String requestBody;
    /**
     * Consecutive NonRepeatableRequestException failures of the current image upload.
     * uploadImageBytes resends the image only while this count is below 10, and resets it after a
     * successful upload.
     */
    private int imageRetryCount = 0;
    private int maxImageRetryCount = 10;

    /**
     * Set at the start of requestRunnable. It is cleared on network-down, on non-200 HTTP codes,
     * on empty bodies, on logout and in handleNetworkError. addRequest also calls start() whenever
     * this flag is false, even if other requests are already queued.
     */
    private boolean requestInFlight = false;
    /**
     * Public result flags. DailyTotaldatelengthflag is set true or false by every data/chart/get
     * reply. DailyDetaildatalengthflag is only ever set false, when a data/getbubble reply has no
     * usable day list or no bubbles for a day.
     */
    public boolean DailyTotaldatelengthflag;
    public boolean DailyDetaildatalengthflag;

    /**
     * Returned from onBind, so a client bound in the same process can call getService() and use
     * the queue methods directly.
     */
    public class NetworkBinder extends Binder {
        public ClingNetWorkService getService() {
            return ClingNetWorkService.this;
        }
    }

    /**
     * Runs on a new thread for each send. It posts requestBody to requestUrl and dispatches the
     * reply. The queue head is peeked at the start and taken as the request this reply belongs to.
     */
    Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            requestInFlight = true;
            // The head is peeked, not polled. It stays queued until a branch below polls it, which
            // lets retries and token refreshes resend the same request.
            NetworkRequest request = requestQueue.peek();
            if (request != null) {
                if (request.url != null && request.url.equals(requestUrl)) {
                    TagLogger.logInfo(TAG, "try to request url: " + requestUrl);
                }
            }
            // With no connectivity, the send is treated as a failure through
            // handleNetworkError(null). Minute and chart uploads are retried later; any other head
            // is dropped and its callback gets onError with a null cause.
            if (!SdkUtils.isNetworkAvailable()) {
                TagLogger.logInfo(TAG, "Network is down!!!");
                requestInFlight = false;
                onNetworkDown();
                return;
            }
            // Only spaces are escaped; every other character of the URL is sent exactly as it was
            // built.
            requestUrl = requestUrl.replace(" ", "%20");

            // The timeout fields are overwritten here on every send, so a value passed to
            // setTimeout lasts only until the next main-queue request.
            if (requestUrl.startsWith(mServerBaseUrl + "auth/email/login")) {
                connectTimeout = NETWORK_TIMEOUT_LOGIN;
                readTimeout = NETWORK_TIMEOUT_LOGIN;
            }
            else if (requestUrl.startsWith(mServerBaseUrl + "file/picture/upload")) {
                connectTimeout = NETWORK_TIMEOUT_LONG;
                readTimeout = NETWORK_TIMEOUT_LONG;
            }
            else {
                connectTimeout = NETWORK_TIMEOUT_SHORT;
                readTimeout = NETWORK_TIMEOUT_SHORT;
            }

            try {
                URL mUrlCon = new URL(requestUrl);
                byte[] b, btResult = null;
                HttpURLConnection conn = (HttpURLConnection)mUrlCon.openConnection();
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Headers are set before getOutputStream, because HttpURLConnection rejects new
                // request properties once the connection is open for writing.
                setCommonHeaders(conn);
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);

                OutputStream os = conn.getOutputStream();
                b = requestBody.getBytes();
                os.write(b);
                os.flush();
                os.close();

                // A non-200 HTTP code does not go through retryIfNeeded. The head is dropped, its
                // callback gets onError with the numeric code, and start() moves on to the next
                // request.
                if (conn.getResponseCode() != 200) {
                    TagLogger.logWarning(TAG, "request(%s) response code is %d", requestUrl, conn.getResponseCode());
                    conn.disconnect();
                    requestInFlight = false;
                    if (requestQueue != null) {
                        NetworkRequest req = requestQueue.poll();
                        if (req != null && req.callback != null) {
                            req.callback.onError(req, conn.getResponseCode());
                        }
                        ClingNetWorkService.this.start();
                    }
                    return;
                }
                btResult = SdkUtils.readStreamBytes(conn.getInputStream());
                conn.disconnect();
                // An empty body counts as a failure: the head is dropped, its callback receives
                // onError with a null cause, and the next request is started.
                if (btResult.length <= 0) {
                    requestInFlight = false;
                    if (requestQueue != null) {
                        NetworkRequest req = requestQueue.poll();
                        if (req != null && req.callback != null) {
                            req.callback.onError(req, null);
                        }
                        ClingNetWorkService.this.start();
                    }
                    return;
                }
                requestBody = null;
                String result = new String(btResult);

                // The reply must be a JSON object with a status_code field. If parsing fails or
                // the key is missing, JSONException is thrown and handled by handleNetworkError,
                // which may schedule a retry. resultMap is the map form of the reply that is
                // handed to callbacks.
                JSONObject resultJson = new JSONObject(result);
                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                JsonUtil.jsonObjectToMap(resultJson, resultMap, null);

                String[] resultString = new String[] {requestUrl, result};
                String status = resultJson.getString("status_code");

                TagLogger.logInfo(TAG, "Status: " + status + ", mRequestUrl is: " + requestUrl);

                // Statuses 4000 and 4004 end the session. Every queued request is discarded
                // without a callback, and a logout broadcast is sent. The method returns without
                // sending the response broadcast.
                if (status.equals("4000") ||
                        status.equals("4004")) {
                    if (requestQueue != null) {
                        requestQueue.clear();
                    }
                    postLogoutBroadcast();
                    return;
                }
                // These statuses call for a new access token. If a request token is stored in
                // SessionState.deviceAddress, the deprecated start(getAccessToken) posts
                // auth/token outside the queue. The failed head stays queued; when the token reply
                // arrives, its head is not getAccessToken, so start() resends the head with the
                // new token.
                if (status.equals("4001") ||
                        status.equals("4002") ||
                        status.equals("4003") ||
                        status.equals("4005")) {
                    if (SessionState.getInstance().deviceAddress != null && SessionState.getInstance().deviceAddress.length() > 0) {
                        float latitude = PrefsManager.getInstance().getLastLatitude();
                        float longitude = PrefsManager.getInstance().getLastLongitude();
                        // A stored coordinate above 180 is treated as unset and sent as 0.
                        // Latitude is tested against the same bound of 180.
                        if (latitude > 180.0) {
                            latitude = 0.0f;
                        }
                        if (longitude > 180.0) {
                            longitude = 0.0f;
                        }
                        Map<String, Object> mapParam = new HashMap<String, Object>();
                        mapParam.put("request_token", SessionState.getInstance().deviceAddress);
                        mapParam.put("lat", String.valueOf(latitude));
                        mapParam.put("lng", String.valueOf(longitude));
                        TagLogger.logInfo(TAG, "request token available, refreshing access token");
                        ClingNetWorkService.this.start("getAccessToken", mapParam);
                    }
                    else {
                        postLogoutBroadcast();
                    }
                    return;
                }


                TagLogger.logInfo(TAG, "request url: " + requestUrl + ", base URL: " + mServerBaseUrl);
                // On success, the new access token is stored in SessionState.deviceName, the field
                // that startNetworkAccess appends as access_token. The user is also marked logged
                // in, and the token and the current time are recorded in the login info.
                if (requestUrl.startsWith(mServerBaseUrl + "auth/token")) {
                    if (status.equals("200")) {
                        Map<String, Object> mapData = (Map<String, Object>)resultMap.get("data");
                        String token = SdkUtils.getStringValue(mapData, "access_token");
                        SessionState.getInstance().deviceName = token;
                        TagLogger.logInfo(TAG, "access token updated");
                        Object obj;
                        PrefsManager.getInstance().setLoggedIn(true);

                        SessionState.getInstance().getLoginInfo().mstrAccessToken = token;
                        SessionState.getInstance().getLoginInfo().mlLastLoginTimestamp = TimeUtils.getCurrentTimeSeconds();
                        // A cling_id that arrives as a String is copied into deviceVersion,
                        // deviceModel and the login info, and saved with SdkUtils.saveClingId. A
                        // value of any other type is ignored.
                        if ((obj = mapData.get("cling_id")) != null) {
                            if (obj instanceof String) {
                                SessionState.getInstance().deviceVersion = (String) obj;
                                SessionState.getInstance().deviceModel = (String) obj;
                                SdkUtils.saveClingId((String)obj);
                                SessionState.getInstance().getLoginInfo().mstrClingId = (String)obj;
                                TagLogger.logInfo(TAG, SessionState.getInstance().deviceModel);
                            }
                        }

                        // cling_ids is used only when the JSON-to-map conversion produced a
                        // String[]; any other form leaves deviceTags unchanged.
                        if ((obj = mapData.get("cling_ids")) != null) {
                            if (obj instanceof String[]) {
                                SessionState.getInstance().deviceTags = (String[])obj;
                            }
                        }

                        String strHeartRateMac = SdkUtils.getStringValue(mapData, "heart_mac");
                        if (strHeartRateMac != null && strHeartRateMac instanceof String
                                && strHeartRateMac.length() > 0) {
                            SessionState.getInstance().deviceToken = strHeartRateMac;
                        }
                    }

                    // When the head is itself a queued getAccessToken request, it is polled and
                    // answered, and start() is not called afterwards. For any other head, start()
                    // resends it, now carrying the new token. A token request sent by
                    // start(action, map) never enters the queue.
                    if (requestQueue != null && request != null) {
                        TagLogger.logInfo(TAG, "mRequestName: " + request.action);
                        if (request.action.equals("getAccessToken")) {
                            requestQueue.poll();
                            RequestCallback callback = request.callback;
                            if (callback != null) {
                                if (callback.onMapResponse(request, resultMap) == false) {
                                    callback.onSuccessText(request, resultString[1]);
                                }
                            }
                        } else {
                            ClingNetWorkService.this.start();
                        }
                    }
                } else if (requestUrl.startsWith(mServerBaseUrl + "auth/email/login") ||
                        requestUrl.startsWith(mServerBaseUrl + "auth/SignUp")) {

                    // On success, the request token goes into SessionState.deviceAddress and the
                    // login info. If BindClingidMacTable has a cling id bound to this user id, it
                    // fills only the session fields that are still null, and it is saved again.
                    if (status.equals("200")) {
                        Object obj;

                        String data = resultJson.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        String request_token = jsonData.getString("request_token");
                        int userid = Integer.valueOf(jsonData.getInt("userid"));
                        SessionState.getInstance().deviceAddress = request_token;

                        SessionState.getInstance().getLoginInfo().mstrRequestToken = request_token;
                        SessionState.getInstance().getLoginInfo().mnUserId = userid;

                        String clingIdString = BindClingidMacTable.setupTableName().getClingidByUserId(userid);
                        if (clingIdString != null && clingIdString.length() > 0) {
                            if (SessionState.getInstance().deviceVersion == null) {
                                SessionState.getInstance().deviceVersion = clingIdString;
                            }
                            if (SessionState.getInstance().deviceModel == null) {
                                SessionState.getInstance().deviceModel = clingIdString;
                            }
                            if (SessionState.getInstance().getLoginInfo().mstrClingId == null) {
                                SessionState.getInstance().getLoginInfo().mstrClingId = clingIdString;
                            }
                            obj = clingIdString;

                            SdkUtils.saveClingId((String)obj);
                        }
                    } else {
                        // A non-200 login or sign-up result is sent to the head's callback through
                        // onError with the raw text. If the head is the sign-in or sign-up
                        // request, the block below also hands the same callback the map or text
                        // response, so it is called twice.
                        TagLogger.logInfo(TAG, "request: %s, result: %s", resultString[0], resultString[1]);
                        NetworkRequest req = request;
                        RequestCallback callback = req.callback;
                        if (callback != null) {
                            callback.onError(req, resultString[1]);
                        }
                    }

                    // A sign-in or sign-up head is polled and answered here, and start() is not
                    // called afterwards. Any other head is resent through start().
                    if (requestQueue != null && request != null) {
                        if (request.action.equals("signInRequest") ||
                                request.action.equals("signUpRequest")) {
                            requestQueue.poll();
                            RequestCallback callback = request.callback;
                            if (callback != null) {
                                if (callback.onMapResponse(request, resultMap) == false) {
                                    callback.onSuccessText(request, resultString[1]);
                                }
                            }
                        } else {
                            ClingNetWorkService.this.start();
                        }
                    }
                } else if (requestUrl.startsWith(mServerBaseUrl + "auth/logout")) {
                    // Logout clears the tokens in SessionState, the saved access token and the
                    // stored login tokens, then empties the queue. It returns early, so the
                    // callback is not called and the response broadcast is not sent.
                    SessionState sessionState = SessionState.getInstance();
                    sessionState.deviceName = null;
                    sessionState.deviceAddress = null;
                    sessionState.resetInstance();
                    PrefsManager.getInstance().setAccessToken(null);
                    UserLoginInfoDb.clearTokens(sessionState.getLoginInfo().mstrUserName);
                    sessionState.getLoginInfo().reset();
                    sessionState.clearDeviceInfoContext();
                    requestQueue.clear();
                    requestInFlight = false;
                    return;
                } else {
                    // Each branch below saves its part of a status-200 reply. After any of them,
                    // the head is polled, start() sends the next request, and the callback gets
                    // onMapResponse, followed by onSuccessText when onMapResponse returns false.
                    if (status.equals("200")) {
                        // The prefixes end in ? or ?access_token because startNetworkAccess
                        // appends ?access_token= to every token-protected path. This makes each
                        // prefix match one endpoint and not a longer path that begins with the
                        // same text.
                        if (requestUrl.startsWith(mServerBaseUrl + "data/getgoal?")) {
                            String records = resultJson.getString("data");
                            TagLogger.logInfo(TAG, "getgoal returned: " + records);
                            if (records != null && records.length() > 0) {
                                // Only the first goal entry is tested against today: if its time
                                // is at or after the start of today, it becomes the session's
                                // current goal. Every entry in the list is saved to DailyGoalTable
                                // either way.
                                List<DailyGoalModel> arrDailyGoal = new Gson().fromJson(records, new TypeToken<List<DailyGoalModel>>() {}.getType());
                                if (arrDailyGoal != null && arrDailyGoal.size() > 0) {
                                    DailyGoalModel dailyGoalCur =  arrDailyGoal.get(0);
                                    if (dailyGoalCur.time >= TimeUtils.getTodayBeginTime()) {
                                        SessionState.getInstance().dailyGoal = new DailyGoalModel(dailyGoalCur.time,
                                                dailyGoalCur.sleepgoal,
                                                dailyGoalCur.stepsgoal,
                                                dailyGoalCur.caloriesgoal);
                                    }
                                }

                                DailyGoalTable.getInstance().saveGoals(arrDailyGoal);
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "user/profile/get?")) {
                            Object objData = resultMap.get("data");
                            if (objData instanceof Map) {
                                Map<String, Object> map = (Map<String, Object>) objData;
                                TagLogger.logInfo(TAG, "mapProfile is " + map.toString());
                                UserProfileModel userprofile = new UserProfileModel(map);
                                SessionState ld = SessionState.getInstance();
                                TagLogger.logInfo(TAG, "ld.getmUserProfile().mMemberId " + ld.getUserProfile().mMemberId);
                                TagLogger.logInfo(TAG, "userprofile.mMemberId " + userprofile.mMemberId);
                                // The session profile is replaced only when none is set, its
                                // member id is 0, or the ids match. A reply for a different member
                                // leaves the session profile and its notification untouched.
                                if (ld.getUserProfile() == null || ld.getUserProfile().mMemberId == 0 || ld.getUserProfile().mMemberId == userprofile.mMemberId) {
                                    TagLogger.logInfo(TAG, "begin setmUserProfile  ");
                                    ld.setUserProfile(userprofile);
                                    ld.setOtherUserProfile(new UserProfileModel(map));
                                    SdkUtils.notifyProfileChanged();
                                }

                                // When the reply belongs to the session user, the raw JSON is kept
                                // in the login info, which is marked as the default user and
                                // saved.
                                if (userprofile.mMemberId == SessionState.getInstance().getUserProfile().mMemberId) {
                                    SessionState.getInstance().getLoginInfo().mstrUserProfileJsonString = result;
                                    SessionState.getInstance().getLoginInfo().mIsDefaultUser = 1;
                                    UserLoginInfoDb.saveLoginInfo(SessionState.getInstance().getLoginInfo());
                                }
                            } else if (request != null && request.callback != null) {
                                request.callback.onError(request, "data invalid");
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "data/activityStats2?access_token")) {
                            // The request's tag is a MinuteDataRequestParamModel and is
                            // deep-copied before it is read. A fetch made for a member other than
                            // the session user is not written to the local database, but its
                            // callback below still receives the data.
                            boolean originRequest = true;
                            if (request != null && request.tag != null) {
                                MinuteDataRequestParamModel requestModel = (MinuteDataRequestParamModel)SdkUtils.deepCopy(request.tag);
                                if (requestModel.mnUserId != SessionState.getInstance().getUserMemberId()) {
                                    originRequest = false;
                                }
                            }
                            if (originRequest == true) {
                                Object objData = resultMap.get("data");
                                if (objData instanceof Map) {
                                    Object objMinData = ((Map<String, Object>) objData).get("activityminutedata");
                                    if (objMinData instanceof List) {
                                        List<Map<String, Object>> arrMin = (List<Map<String, Object>>) objMinData;
                                        ArrayList arrMinutes = null;
                                        boolean isTodayDataUpdated = false;
                                        long todayBeginTime = TimeUtils.getTodayBeginTime();
                                        // Every returned minute is saved as already synced. If any
                                        // minute falls on or after the start of today,
                                        // SdkUtils.getDayTotal is called for today and a
                                        // data-changed notification is sent.
                                        for (Map<String, Object> map : arrMin) {
                                            MinuteData md = new MinuteData(map);
                                            if (arrMinutes == null) {
                                                arrMinutes = new ArrayList();
                                            }
                                            arrMinutes.add(md);
                                            if (md.minuteTimeStamp >= todayBeginTime) {
                                                isTodayDataUpdated = true;
                                            }
                                        }

                                        if (arrMinutes != null) {
                                            ClingDatabaseHelper.getInstance().saveMinuteListSynced(arrMinutes);
                                            TagLogger.logInfo(TAG, "isTodayDataUpdated is " + isTodayDataUpdated);
                                            if (isTodayDataUpdated) {
                                                SdkUtils.getDayTotal(todayBeginTime);
                                                SdkUtils.notifyDataChanged();
                                            }
                                            arrMinutes.clear();
                                        } else {
                                            TagLogger.logInfo(TAG, "arrMin == null");
                                        }
                                    }
                                }
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "data/activity2?access_token")) {
                            // Upload done, store the last uploaded minute timestamp.
                            PrefsManager.getInstance().storeLastUploadTime(fetchMaxTime);

                            // doMinuteDatasUpload then queues the next batch from this worker
                            // thread. The finished head is still queued and requestInFlight is
                            // still true, so addRequest only enqueues; the poll and start() after
                            // this switch send the new batch.
                            TagLogger.logInfo(TAG, "minute data: uploading done. set lastUploadTime %d(%s)",
                                    fetchMaxTime, TimeUtils.formatDateTimeMinute(fetchMaxTime));

                            // next upload minute data.
                            doMinuteDatasUpload();
                        } else if (requestUrl.startsWith(mServerBaseUrl + "data/chart/set?")) {
                            // lastDayTotalUploadTime already points at the next day to send, in
                            // seconds, and is stored in milliseconds here. doDayTotalDatasUpload
                            // then queues the following day behind the head that is polled below.
                            TagLogger.logInfo(TAG, "Uploading daytotal!~~");
                            PrefsManager.getInstance().setDayTotalUploadTime(lastDayTotalUploadTime * 1000L);
                            // next upload day total.
                            doDayTotalDatasUpload();
                        } else if (requestUrl.startsWith(mServerBaseUrl + "data/addbubble?")) {
                            // The sport upload time is stored as now minus 120 seconds.
                            // doSportsDatasUpload and doSportsDatasBubbleUpload start from this
                            // value, rounded down to the start of its day.
                            long updateTimeCur = TimeUtils.getCurrentTimeMillis() / 1000;
                            TagLogger.logInfo(TAG, "uploadSports Successfully");
                            PrefsManager.getInstance().setSportUploadTime(updateTimeCur - 120);
                        } else if (requestUrl.startsWith(mServerBaseUrl + "data/getbubble?")) {
                            // The expected shape is data.datas[].bubbles[], and each bubble is
                            // saved as a TimeActivityModel. A missing or empty level clears
                            // DailyDetaildatalengthflag.
                            Object objData = resultMap.get("data");
                            if (objData instanceof Map) {
                                ArrayList<Map<String, Object>> arrMapDaysBubble = SdkUtils.getList((Map)objData, "datas");
                                if (arrMapDaysBubble != null && arrMapDaysBubble.size() > 0) {
                                    for (Map<String, Object> mapDayBubble : arrMapDaysBubble) {
                                        TagLogger.logInfo(TAG, "getbubble arrMapDaysBubble.size: " + arrMapDaysBubble.size()
                                                + " mapDayBubble:" + mapDayBubble.toString());
                                        ArrayList<Map<String, Object>> arrMapBubble = SdkUtils.getList(mapDayBubble, "bubbles");
                                        if (arrMapBubble != null && arrMapBubble.size() > 0) {
                                            for (Map<String, Object> mapBubble : arrMapBubble) {
                                                if (mapBubble != null) {
                                                    TimeActivityModel activity = new TimeActivityModel(mapBubble);
                                                    SdkUtils.saveTimeActivity(activity);
                                                }
                                            }
                                        } else
                                            DailyDetaildatalengthflag = false;
                                    }
                                } else
                                    DailyDetaildatalengthflag = false;
                            }else
                             DailyDetaildatalengthflag = false;
                        } else if (requestUrl.startsWith(mServerBaseUrl + "data/chart/get?access_token")) {
                            Object objData = resultMap.get("data");
                            // data must be a list of day maps. An empty list, or data of any other
                            // type, clears DailyTotaldatelengthflag; otherwise every day is saved
                            // and the flag is set.
                            if (objData instanceof ArrayList) {
                                List<Map<String, Object>> arrMapDays = (List<Map<String, Object>>) objData;
                                if(arrMapDays.size() <= 0)
                                    DailyTotaldatelengthflag = false;
                                else {
                                    DailyTotaldatelengthflag = true;
                                    ArrayList arrDays = null;
                                    for (Map<String, Object> map : arrMapDays) {
                                        DayTotalDataModel dt = new DayTotalDataModel(map);
                                        if (arrDays == null) {
                                            arrDays = new ArrayList();
                                        }
                                        arrDays.add(dt);
                                    }

                                    if (arrDays != null) {
                                        ClingDatabaseHelper.getInstance().saveDayTotals(arrDays);
                                        arrDays.clear();
                                    }

                                    TagLogger.logInfo(TAG, "savedailytotaltodb is ok");
                                }
                            }
                            else
                                DailyTotaldatelengthflag = false;
                        } else if (requestUrl.startsWith(mServerBaseUrl + "social/HealthFive/get?")) {
                            TagLogger.logInfo(TAG, "get HealthFive is in");
                            // The data array is only logged. getJSONArray throws if data is not an
                            // array, and that exception reaches handleNetworkError instead of the
                            // callback.
                            JSONArray Health5 = resultJson.getJSONArray("data");
                            TagLogger.logInfo(TAG, "Health5 data in networkservice is " + Health5.toString());
                        } else if (requestUrl.startsWith(mServerBaseUrl + "sos/emergency/get?")) {
                            // The server list replaces the local contacts: all of them are deleted
                            // before the entries are saved. An empty or missing contact list
                            // therefore leaves no contacts stored.
                            Object objData = resultMap.get("data");
                            Map<String, Object> mapData = (Map<String, Object>)objData;
                            ArrayList<Map<String, Object>> arrMapContacts = (ArrayList<Map<String, Object>>)mapData.get("contact");

                            ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
                            db.deleteAllContacts();

                            if (arrMapContacts != null && arrMapContacts.size() > 0) {
                                for (Map<String, Object> mapContact : arrMapContacts) {
                                    ContactInfoModel contact = new ContactInfoModel(mapContact);
                                    db.saveContact(contact);
                                }
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "health/index/detail?")) {
                            Object objData = resultMap.get("data");
                            Map<String, Object> mapHealthIndex = (Map<String, Object>)objData;
                            // The index detail is always saved. If its timestamp is before the
                            // start of today, it is also saved as a list entry, which the pager
                            // handler below fills in bulk.
                            HealthIndexModel index = new HealthIndexModel(mapHealthIndex);

                            ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
                            db.saveHealthIndex(index);

                            if (index.mlTimestamp < TimeUtils.getTodayBeginTime()) {
                                HealthIndexListModel indexList = new HealthIndexListModel(index);
                                db.saveHealthIndexList(db.getWritableDatabase(), indexList);
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "health/index/calendar?")) {
                            // nothing to store for the monthly calendar.
                        } else if (requestUrl.startsWith(mServerBaseUrl + "health/index/pager?")) {
                            Object objData = resultMap.get("data");
                            Map<String, Object> mapData = (Map<String, Object>)objData;
                            if (mapData != null) {
                                // Each entry under data.indexs becomes one HealthIndexListModel,
                                // and all of them are saved in a single call. A missing data
                                // object or an empty list saves nothing.
                                ArrayList<Map<String, Object>> arrMapIndexList = (ArrayList<Map<String, Object>>)mapData.get("indexs");
                                if (arrMapIndexList != null && arrMapIndexList.size() > 0) {
                                    ArrayList<HealthIndexListModel> arrHealthIndexList = new ArrayList<HealthIndexListModel>();
                                    for (Map<String, Object> mapIndexList : arrMapIndexList) {
                                        arrHealthIndexList.add(new HealthIndexListModel(mapIndexList));
                                    }

                                    ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
                                    db.saveHealthIndexLists(arrHealthIndexList);
                                }
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "user/device/remove")) {
                            // Once the server confirms the device removal, the cling id is cleared
                            // from the session login info and from the stored login record for
                            // this user name.
                            SessionState.getInstance().getLoginInfo().mstrClingId = null;
                            UserLoginInfoDb.clearClingId(SessionState.getInstance().getLoginInfo().mstrUserName);
                        } else if (requestUrl.startsWith(mServerBaseUrl + "file/updatecling?access_token")) {
                            Object objData = resultMap.get("data");
                            Map<String, Object> mapData = (Map<String, Object>)objData;
                            if (mapData != null) {
                                ClingFirmwareInfoModel model = new ClingFirmwareInfoModel(mapData);
                                // Firmware info is kept only when the model has a non-empty
                                // download URL, so a reply without one leaves the previous
                                // firmware info in place.
                                if (SdkUtils.isNonEmpty(model.mstrFirmwareUrl)) {
                                    SessionState.getInstance().firmwareInfo = model;
                                }
                            }
                        } else if (requestUrl.startsWith(mServerBaseUrl + "trink/status?access_token")) {
                            Object objData = resultMap.get("data");
                            Map<String, Object> mapData = (Map<String, Object>)objData;
                            int userId = SdkUtils.getIntValue(mapData, "userid");
                            int totalCount = SdkUtils.getIntValue(mapData, "totalcount");
                            ArrayList<ClingBleAlarmConnectionModel> arrAlarmConnection = null;
                            ArrayList<Map<String, Object>> arrMapStatus = (ArrayList<Map<String, Object>>)SdkUtils.deepCopy(mapData.get("status"));
                            // All status entries are scanned, and trails older than
                            // SessionState.startTime are collected from each. handleAlarmList
                            // receives null when no trail qualifies. A missing status list makes
                            // the loop throw, which ends in handleNetworkError.
                            for (Map<String, Object> mapStatus : arrMapStatus) {
                                Map<String, Object> map = mapStatus;
                                if (map != null) {
                                    int status_user_id = SdkUtils.getIntValue(map, "userid");
                                    long begintime = SdkUtils.getLongValue(map, "begintime");
                                    long connect = SdkUtils.getLongValue(map, "connect");
                                    ArrayList<Map<String, Object>> arrTrails = (ArrayList<Map<String, Object>>)SdkUtils.deepCopy(map.get("trails"));
                                    if (arrTrails != null) {
                                        for (Map<String, Object> mapTrail : arrTrails) {
                                            ClingBleAlarmConnectionModel trail = new ClingBleAlarmConnectionModel(mapTrail);
                                            if (trail.mlTimeStamp < SessionState.getInstance().startTime) {
                                                if (arrAlarmConnection == null) {
                                                    arrAlarmConnection = new ArrayList<ClingBleAlarmConnectionModel>();
                                                }
                                                arrAlarmConnection.add(trail);
                                            }
                                        }
                                    }
                                }
                            }

                            SdkUtils.handleAlarmList(arrAlarmConnection, true);
                        } else if (requestUrl.startsWith(mServerBaseUrl + "trink/report?access_token")) {
                            if (request != null && request.tag != null) {
                                // request.tag holds the timestamps that
                                // uploadAlarmConnectionStatusList sent. Only those local rows are
                                // marked uploaded, and only after the server has confirmed them.
                                ArrayList<Long> arrTimeStamps = (ArrayList<Long>)SdkUtils.deepCopy(request.tag);
                                if (arrTimeStamps != null) {
                                    ClingDatabaseHelper.getInstance().updateUploadedFlags(arrTimeStamps, true);
                                }
                            }
                        }

                        if (requestQueue != null) {
                            // The head is polled and start() is called before the callback runs,
                            // so the next request may already be on its way while the callback
                            // executes on this worker thread.
                            NetworkRequest req = requestQueue.poll();
                            ClingNetWorkService.this.start();
                            if (req != null) {
                                TagLogger.logInfo(TAG, "Network succeed for url: %s, result: %s",
                                        resultString[0], result.substring(0, result.length() > 1000 ? 1000 : result.length() - 1));
                                if (req.params != null) {
                                    TagLogger.logInfo(TAG, "Network succeed for request: %s", req.params.toString());
                                }

                                RequestCallback callback = req.callback;
                                if (callback != null) {
                                    if (resultString[0] != null && resultString[0].length() > 0) {
                                        try {
                                            // A callback exception is reported to the same
                                            // callback's onError and not allowed to reach the
                                            // outer catch. That catch would call
                                            // handleNetworkError, which polls again and would drop
                                            // the next request as well.
                                            if (callback.onMapResponse(req, resultMap) == false) {
                                                callback.onSuccessText(req, resultString[1]);
                                            }
                                        } catch (Exception ex) {
                                            if (req != null && req.callback != null) {
                                                TagLogger.logError(TAG, "onresponse exception for request: " + req.action +
                                                        "\nexception: " + ex.toString());
                                                req.callback.onError(req, ex);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        TagLogger.logNotice(TAG, "cling network failed with status : " + status + ", response: " + resultMap.toString());
                        // For a non-200 status_code, minute and chart uploads keep their head and
                        // are resent after a delay. Any other request is dropped, and its callback
                        // gets onError with the parsed reply map.
                        if (!retryIfNeeded()) {
                            NetworkRequest req = requestQueue.poll();
                            ClingNetWorkService.this.start();
                            if (req != null && req.callback != null) {
                                req.callback.onError(req, resultMap);
                            }
                        }
                    }
                }

                // Every reply that reaches this point is broadcast as URL and raw text, including
                // token, login and failure replies. Replies handled by the early returns above are
                // not broadcast.
                Intent intent = new Intent(ACTION_NETWORK_RESPONSE);
                intent.putExtra(ACTION_NETWORK_RESPONSE, resultString);

                ClingNetWorkService.this.sendBroadcast(intent);
            } catch (ProtocolException e) {
                handleNetworkError(e);
            } catch (MalformedURLException ex) {
                handleNetworkError(ex);
            } catch (IOException e) {
                handleNetworkError(e);
            } catch (JSONException ex) {
                handleNetworkError(ex);
            } catch (Exception ex) {
                handleNetworkError(ex);
            } catch (OutOfMemoryError  ex) {
                handleNetworkError(ex);
            }
        }
    };

    /**
     * Sends one item from the simple queue as a POST with the request's headers and no body,
     * through Apache HttpClient. A 200 response is passed raw to onHttpResponse; other codes reach
     * onError as text. startSimple is called before the callback, so draining does not wait for
     * it.
     */
    Runnable simpleRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if (simpleRequestQueue == null || simpleRequestQueue.size() < 1) {
                return;
            }
            NetworkRequest request = simpleRequestQueue.poll();
            // A request with a null URL is dropped and the next one started. An empty URL is
            // dropped without starting anything, so the remaining items wait for the next
            // addSimpleRequest that triggers a worker.
            if (request.url != null) {
                request.url = request.url.replace(" ", "%20");
                TagLogger.logInfo(TAG, "simple try to request url: " + request.url);
            } else {
                startSimple();
                return;
            }
            if (request.url == null || request.url.length() <= 0) {
                return;
            }
            try {
                HttpPost httppost = new HttpPost(request.url);
                HttpClient client = new DefaultHttpClient();
                if (request.headers != null) {
                    for (String key: request.headers.keySet()) {
                        httppost.addHeader(key, request.headers.get(key));
                    }
                }
                // This queue uses the current connectTimeout and readTimeout, which
                // requestRunnable rewrites on every main-queue send.
                client.getParams().setParameter("http.connection.timeout", connectTimeout);
                client.getParams().setParameter("http.socket.timeout", readTimeout);
                HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
                HttpResponse response = client.execute(httppost);
                TagLogger.logInfo(TAG, "simple network status: %d ", response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    TagLogger.logInfo(TAG, "simple Network succeed for url: " + request.url);
                    startSimple();
                    if (request != null) {
                        RequestCallback callback = request.callback;
                        if (callback != null) {
                            callback.onHttpResponse(request, response);
                        }
                    }
                } else {
                    TagLogger.logInfo(TAG, "simple Network failed for url: " + request.url + ", response: " + response.getStatusLine().getReasonPhrase());
                    startSimple();
                    if (request != null) {
                        RequestCallback callback = request.callback;
                        if (callback != null) {
                            callback.onError(request, String.valueOf(response.getStatusLine().getStatusCode()));
                        }
                    }
                }
            } catch (Exception ex) {
                if (simpleRequestQueue != null) {
                    startSimple();
                    if (request != null) {
                        RequestCallback callback = request.callback;
                        if (callback != null) {
                            TagLogger.logNotice(TAG, "simple network failed with exception for request: " + request.action);
                            callback.onError(request, ex);
                        }
                    }
                }
                TagLogger.logNotice(TAG, "simple network failed with exception: " + ex);
                ex.printStackTrace();
            }
        }
    };

    /**
     * Downloads the head of the file queue with a GET. Images are cached with thumbnails and
     * passed to onSuccess as bytes; other files reach onHttpResponse. A non-200 response gets no
     * callback. startFileDownload runs at the end of every pass, so each thread handles one item
     * and hands on.
     */
    private Runnable fileDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (fileDownloadQueue != null) {
                NetworkRequest request = null;
                if (fileDownloadQueue.size() >= 1) {
                    request = fileDownloadQueue.poll();
                    // URLs that are null, the literal text null, or four characters or shorter are
                    // skipped without a callback.
                    if (request.url == null || request.url.compareToIgnoreCase("null") == 0 ||
                            request.url.length() <= 4) {
                        startFileDownload();
                        return;
                    }
                    request.url = request.url.replace(" ", "%20");
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet getRequest = new HttpGet(request.url);
                    // Only the User-Agent is set here; none of the custom headers from
                    // setCommonHeaders are sent with file downloads.
                    HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);

                    try {
                        HttpResponse httpresponse = httpClient.execute(getRequest);
                        if (httpresponse.getStatusLine().getStatusCode() == 200) {
                            if (ThumbnailCache.isImageFile(request.url)) {
                                byte[] cbytes = EntityUtils.toByteArray(httpresponse.getEntity());
                                // save image to cache path.
                                ThumbnailCache.saveImageToCache(request.url, cbytes);
                                // save thumbnails.
                                ThumbnailCache.saveThumbnails(request.url, cbytes);
                                if (request.callback != null) {
                                    request.callback.onSuccess(request, cbytes);
                                }
                            }
                            else {
                                if (request != null && request.callback != null) {
                                    NetworkRequest req = request;
                                    req.callback.onHttpResponse(req, httpresponse);
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        // Out-of-memory, protocol and I/O failures reach the callback's onError
                        // with the Throwable, and the loop continues with the next item.
                        e.printStackTrace();
                        notifyCallback(request, e);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        notifyCallback(request, e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyCallback(request, e);
                    }
                }
                startFileDownload();
            }
        }
    };

    /**
     * Builds the password header and returns null when deviceId is null. In sdkMode, the joined
     * device id, timestamp and version are Base64-encoded once and digested. Otherwise, device id
     * and timestamp are Base64-encoded separately and joined (a timestamp of 100 becomes MTAw),
     * then digested, Base64-encoded without padding and upper-cased.
     */
    private String createCredential(String deviceId, long timestamp, String appVersionInfo) {
        String strCredential = null;
        if (deviceId != null) {
            if (SdkUtils.sdkMode) {
                String digestSrc = "udid:" + deviceId + "" + timestamp + "" + appVersionInfo;
                strCredential = SdkUtils.digestString(Base64.encodeToString(digestSrc.getBytes(), Base64.NO_WRAP));
            } else {
                String pow2y = Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);
                String pow2t = Base64.encodeToString(String.valueOf(timestamp).getBytes(), Base64.NO_WRAP);
                String powerR = pow2y + "" + pow2t;
                String strPassBase64 = Base64.encodeToString(SdkUtils.digestString(powerR).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
                strCredential = strPassBase64.toUpperCase(Locale.US);
            }
        }
        return strCredential;
    }

    /**
     * Blocking GET with the common headers, so it must run off the main thread. It returns the
     * body as text, or null on a non-200 code. A malformed URL or connection failure is thrown as
     * IOException.
     */
    public String ClingHttpGet(String url) throws IOException {
        TagLogger.logInfo(TAG, "cling HttpGet: ClingHttpGet entered(%s)", url);
        URL mUrlCon = new URL(url);
        byte[] btResult = null;
        HttpURLConnection conn = (HttpURLConnection)mUrlCon.openConnection();
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        setCommonHeaders(conn);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (conn.getResponseCode() != 200) {
            TagLogger.logWarning(TAG, "HttpGet: request(%s) response code is %d", url, conn.getResponseCode());
            conn.disconnect();
            return null;
        }
        btResult = SdkUtils.readStreamBytes(conn.getInputStream());
        conn.disconnect();

        if (btResult != null) {
            String strResult = new String(btResult);
            TagLogger.logInfo(TAG, "cling HttpGet: request(%s) got result: %s", url, strResult);
            return strResult;
        }
        return null;
    }

    /**
     * Sets the User-Agent suffix. Before this call, userAgent is null for main-queue headers and
     * file downloads.
     */
    public boolean Init() {
        setUserAgent("ClingAndroidApp");
        return true;
    }

    /**
     * Plain GET without the Cling headers.
     */
    public String WebHttpGet(String url) throws IOException {
        // Returns null on a non-200 code and throws IOException on connection errors;
        // fetchExternalIp relies on both.
        URL mUrlCon = new URL(url);
        byte[] btResult = null;
        HttpURLConnection conn = (HttpURLConnection)mUrlCon.openConnection();
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if(conn.getResponseCode() != 200)
        {
            TagLogger.logWarning(TAG, "HttpGet: request(%s) response code is %d", url, conn.getResponseCode());
            conn.disconnect();
            return null;
        }
        btResult = SdkUtils.readStreamBytes(conn.getInputStream());
        conn.disconnect();

        if (btResult != null) {
            String strResult = new String(btResult);
            TagLogger.logInfo(TAG, "web HttpGet: request(%s) got result: %s", url, strResult);
            return strResult;
        }
        return null;
    }

    public synchronized void addFileDownloadRequest(NetworkRequest request) {
        addFileDownloadRequest(request, true);
    }

    /**
     * A null request only restarts draining when items are waiting. A new request starts a worker
     * only when it is the sole item, because a running worker restarts itself after each download.
     * A full queue drops the request.
     */
    public synchronized void addFileDownloadRequest(NetworkRequest request, boolean httpsfirst) {

        synchronized(fileDownloadQueue) {
            if (request == null) {
                if (fileDownloadQueue.size() >= 1) {
                    startFileDownload();
                }
            } else {
                boolean added = fileDownloadQueue.offer(request);
                if (added) {
                    TagLogger.logInfo(TAG, "requestFileDownloadQueue offer request entered, size=" + fileDownloadQueue.size());
                    if (fileDownloadQueue.size() == 1) {
                        startFileDownload();
                    }
                }
            }
        }
    }

    /**
     * Enqueues the request and starts sending if the queue was empty or nothing is in flight.
     * Otherwise requestRunnable's poll-and-start reaches it later. req must not be null, since its
     * action is logged first. Sending is still gated by start().
     */
    public synchronized void addRequest(NetworkRequest req) {
        TagLogger.logInfo(TAG, "addRequest() entered, request:%s, queue size=%d", req.action, requestQueue != null ? requestQueue.size() : 0);
        boolean bOffered = requestQueue.offer(req);
        if (bOffered) {
            TagLogger.logInfo(TAG, "requestQueue offer request entered, size=" + requestQueue.size());
            if (requestQueue.size() == 1 || !requestInFlight) {
                start();
            }
        }
    }

    /**
     * A request whose URL matches a queued one, ignoring case, is not added again. Either way
     * triggerSimpleRequest starts a worker only when exactly one item is queued. With more items,
     * the running worker's own startSimple calls keep draining.
     */
    public synchronized void addSimpleRequest(NetworkRequest request) {
        if (request == null) {
            triggerSimpleRequest();
        } else {
            TagLogger.logInfo(TAG, "addSimpleRequest() entered, request: " + request.action);
            boolean hasDuplicated = false;
            if (simpleRequestQueue.size() > 0) {
                for (NetworkRequest r : simpleRequestQueue) {
                    if (r.url.equalsIgnoreCase(request.url)) {
                        hasDuplicated = true;
                        break;
                    }
                }
            }

            if (hasDuplicated) {
                triggerSimpleRequest();
            } else {
                boolean added = simpleRequestQueue.offer(request);
                if (added) {
                    TagLogger.logInfo(TAG, "requestSimpleQueue offer request entered, size=" + simpleRequestQueue.size());
                    triggerSimpleRequest();
                }
            }
        }
    }

    private void triggerSimpleRequest() {
        if (simpleRequestQueue.size() == 1) {
            startSimple();
        }
    }

    /**
     * Stores the app credentials in statics that are read on every later request. In sdkMode they
     * supply the app-id header, the wrapper's AppId field and the HMAC key.
     */
    public static void registerApp(String appid, String appsecret) {
        appId = appid;
        appSecret = appsecret;
    }

    /**
     * Fetches the device's public IPv4 address on a new thread. The result always arrives through
     * onSuccessText with a null request. On IOException the text is the word failed; a non-200
     * answer gives null.
     */
    private void fetchExternalIp(final RequestCallback callback) {
        TagLogger.logInfo(TAG, "HttpGet: requestExternalIpAddress entered");

        Thread getIpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = WebHttpGet(SdkUtils.cloudUrl("http://ipv4.icanhazip.com"));
                    if (callback != null) {
                        callback.onSuccessText(null, ip);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onSuccessText(null, "failed");
                    }
                    e.printStackTrace();
                }
            }
        });
        getIpThread.start();
    }

    private void broadcastDomainIp(String domain, String ipaddress) {
        Intent intent = new Intent(ACTION_NETWORK_DOMAIN_IP_NAME);
        intent.putExtra(KEY_BROADCAST_DOMAIN_NAME, domain);
        intent.putExtra(KEY_BROADCAST_IP_ADDRESS, ipaddress);

        ClingNetWorkService.this.sendBroadcast(intent);
    }

    /**
     * Starts a background domain lookup and returns false when it does, true when none was
     * started. A lookup needs network, no sdkMode and no lookup already running, and either
     * resetPending false or no base URL. The caller's callback is only called, through onError,
     * when the lookup fails.
     */
    public boolean checkServerDomain(final RequestCallback callback) {
        TagLogger.logInfo(TAG, "HttpGet: checkServerDomain entered");
        boolean bReady = true;
        if (SdkUtils.isNetworkAvailable() && !SdkUtils.sdkMode && !serverDomainChecking && (!SessionState.getInstance().resetPending || TextUtils.isEmpty(mServerBaseUrl))) {
            TagLogger.logInfo(TAG, "HttpGet: sever domain is empty");
            serverDomainChecking = true;
            fetchExternalIp(new RequestCallback() {
                @Override
                public void onSuccess(NetworkRequest request, Object obj) {
                    updateServerAddress(null, !SdkUtils.testHost, callback);
                }

                @Override
                public void onSuccessText(NetworkRequest request, String text) {
                    TagLogger.logInfo(TAG, "httpGet: external ip: " + text);
                    // Newlines from the IP service are removed before the lookup. The word failed
                    // and a null result are passed on unchanged, and null is then replaced in
                    // updateServerAddress.
                    String trimmedStr = text != null ? text.replace("\n", "") : null;
                    updateServerAddress(trimmedStr, !SdkUtils.testHost, callback);
                }

                @Override
                public boolean onMapResponse(NetworkRequest request, HashMap<String, Object> result) {
                    return false;
                }

                @Override
                public boolean onHttpResponse(NetworkRequest req, HttpResponse response) {
                    return false;
                }

                @Override
                public void onError(NetworkRequest request, Object obj) {

                }
            });
            bReady = false;
        }
        return bReady;

    }

    /**
     * Queries the lookup service for this IP on a maximum-priority thread. A server IP is
     * preferred over a domain; whichever is present is saved to prefs and becomes mServerBaseUrl.
     * Finally start() releases requests queued while the lookup ran.
     */
    private void updateServerAddress(String ip, boolean live, final RequestCallback callback) {
        TagLogger.logInfo(TAG, "HttpGet: updateServerAddress entered");

        String ipAddress = ip;

        // A missing IP is sent as the IPv6 loopback address.
        if (TextUtils.isEmpty(ip)) {
            ipAddress = "::1";
        }


        // The final parameter is 1 for live hosts and 0 when SdkUtils.testHost is set, as passed
        // by checkServerDomain.
        final String url = SdkUtils.cloudUrl("https://geo-lookup.example/plus/iplocation") + "?ip=" + ipAddress + "&" + "" + (live ? 1 : 0);

        TagLogger.logInfo(TAG, "HttpGet: request(%s)", url);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                int success = 0;
                try {
                    result = ClingHttpGet(url);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonResult = new JSONObject(result);
                        Map<String, Object> resultMap = new HashMap<String, Object>();
                        JsonUtil.jsonObjectToMap(jsonResult, resultMap, null);
                        TagLogger.logInfo(TAG, "HttpGet: request got result map: %s", resultMap);

                        // Success needs status 200 and a data.cssm entry with a non-empty IP or
                        // domain. In every other case success stays 0, and the callback gets
                        // onError with two nulls.
                        if (resultMap != null && SdkUtils.getIntValue(resultMap, "status") == 200) {
                            Map<String, Object> mapData = SdkUtils.getMap(resultMap, "data");
                            ClingServerAddressModel model = new ClingServerAddressModel(mapData);

                            if (model != null && model.cssm != null) {
                                PrefsManager prefsManager = PrefsManager.getInstance();

                                if (!TextUtils.isEmpty(model.cssm.strServerIp)) {
                                    prefsManager.setServerDomain(model.cssm.strServerIp);
                                    success = 1;
                                } else if (!TextUtils.isEmpty(model.cssm.strDomain)) {
                                    prefsManager.setServerDomain(model.cssm.strDomain);
                                    success = 1;
                                }

                                if (success != 0) {
                                    broadcastDomainIp(model.cssm.strDomain, model.cssm.strServerIp);
                                    mServerBaseUrl = prefsManager.getServerDomain();
                                    TagLogger.logInfo(TAG, "HttpGet: request(%s) got server domain: %s", url, mServerBaseUrl);
                                }
                            }
                        }
                    }

                    if (success == 0 && callback != null) {
                        callback.onError((NetworkRequest) null, null);
                    }
                    // Set even when no address was found, so the start() below is no longer
                    // blocked and requests go to the current base URL. It is not set after a JSON
                    // or I/O exception, so start() then sends nothing outside sdkMode.
                    SessionState.getInstance().resetPending = true;
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError((NetworkRequest) null, null);
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError((NetworkRequest) null, null);
                    }
                    e.printStackTrace();
                }
                TagLogger.logInfo(TAG, "HttpGet: finished for request(%s)", url);
                serverDomainChecking = false;
                ClingNetWorkService.this.start();

            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Discards all pending main-queue requests without calling their callbacks. A request already
     * being sent still runs to its end.
     */
    public void clearRequest() {
        if (requestQueue != null) {
            requestQueue.clear();
        }
    }

    /**
     * Queues a data/chart/get for the current profile member between two seconds timestamps.
     * requestRunnable saves the returned days to the database and sets DailyTotaldatelengthflag
     * before the callback runs.
     */
    public void doDayTotalDataDownload(long beginTime, long endTime, String type, RequestCallback callback) {
        Map<String, Object> mapDownload = new HashMap<String, Object>();

        mapDownload.put("userid", String.valueOf(SessionState.getInstance().getUserProfile().mMemberId));
        mapDownload.put("beginTime", String.valueOf(beginTime));
        mapDownload.put("endTime", String.valueOf(endTime));
        mapDownload.put("type", type);
        NetworkRequest request = new NetworkRequest("downloadDayTotal", mapDownload, callback);
        try {
            TagLogger.logInfo(TAG, "doDayTotalDataDownload is added");
            addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a single day: both bounds are the start of the day containing the given time.
     */
    public void doDayTotalDataDownload(long day, String type, RequestCallback callback) {
        long dayTime = TimeUtils.getDayBeginTime(day);
        doDayTotalDataDownload(dayTime, dayTime, type, callback);
    }

    /**
     * Queues one day's total per call, moving a cursor across the days covered by local minute
     * data. The chart/set success handler calls this again, so the chain walks day by day. It ends
     * with a finish broadcast once the cursor passes the newest minute on its day.
     */
    public void doDayTotalDatasUpload() {
        // The preference holds milliseconds; the cursor is used in seconds and normalized before
        // any comparison.
        lastDayTotalUploadTime = PrefsManager.getInstance().getDayTotalUploadTime() / 1000;
        lastDayTotalUploadTime = SdkUtils.normalizeTimestamp(lastDayTotalUploadTime);
        ClingDatabaseHelper dbhelper = ClingDatabaseHelper.getInstance();
        long minTime = dbhelper.getEarliestMinuteTimestamp();
        long maxTime = dbhelper.getLatestMinuteTimestamp();
        long currentTime = TimeUtils.getCurrentTimeSeconds();
        TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d), currentMillis=%s(%d)",
                TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                TimeUtils.formatDateTimeMinute(minTime), minTime,
                TimeUtils.formatDateTimeMinute(maxTime), maxTime,
                TimeUtils.formatDateTimeMinute(currentTime), currentTime));

        // When the earliest local minute is at or below this fixed lower bound, the method returns
        // without uploading or broadcasting anything.
        if (minTime > 1388505600) {
            // A cursor at or before the oldest local minute restarts the chain from that minute.
            if (lastDayTotalUploadTime <= minTime) {
                // the first. so use minTime as the begin time.
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: >: lastUploadDaytotal is missing. lastUploadDaytotal=%s(%d), minTime=%s(%d)",
                        TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                        TimeUtils.formatDateTimeMinute(minTime), minTime));
                lastDayTotalUploadTime = minTime;
            } else if (lastDayTotalUploadTime >= currentTime + 3600L * 24 * 6) {
                // reset the last update time.
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: >: lastUploadDaytotal overflow.lastUploadDaytotal=%s(%d), currentMillis=%s(%d)",
                        TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                        TimeUtils.formatDateTimeMinute(currentTime), currentTime));
                // A cursor six or more days ahead of now is treated as invalid. The stored cursor
                // is reset to the start of today and nothing is uploaded this time. The in-memory
                // value set here is replaced on the next call, which rereads the preference.
                lastDayTotalUploadTime = maxTime - 3600L * 24 * 6;
                PrefsManager.getInstance().setDayTotalUploadTime(TimeUtils.getDayBeginTime(currentTime) * 1000L);
                return;
            } else if (TimeUtils.getDayBeginTime(lastDayTotalUploadTime) > TimeUtils.getDayBeginTime(maxTime)) {
                // maxTime in database is less than last update time.
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: >: maxTime in database is less than last update time.lastUploadDaytotal=%s(%d), maxTime=%s(%d)",
                        TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                        TimeUtils.formatDateTimeMinute(maxTime), maxTime));
                // When the cursor's day is later than the newest minute's day, the method returns
                // quietly, with no upload and no finish broadcast.
                return;
            } else if (lastDayTotalUploadTime > maxTime) {
                // all data are updated. simply return.
                Intent intent = new Intent(ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL);
                // The cursor is on the newest minute's day but past that minute, so every day has
                // been sent and the finish broadcast goes out.
                ClingNetWorkService.this.sendBroadcast(intent);
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: >: all data updated. lastUploadDaytotal=%s(%d), maxTime=%s(%d)",
                        TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                        TimeUtils.formatDateTimeMinute(maxTime), maxTime));
                return;
            }

            // The total is taken for the cursor's current day before the cursor moves on.
            DayTotalDataModel dtm = SdkUtils.getDayTotal(lastDayTotalUploadTime);

            broadcastTimestamp(lastDayTotalUploadTime, ACTION_NETWORK_DAYTOTALDATA_UPLOADING);
            // Example, with the newest minute on day D at 15:00. A cursor on D becomes maxTime+60,
            // so the next call broadcasts finish. A cursor at 16:00 on D-1 plus a day passes
            // maxTime, so it becomes maxTime and the next call sends D. A cursor on D-3 moves
            // exactly 86400 seconds.
            if (TimeUtils.getDayBeginTime(lastDayTotalUploadTime) == TimeUtils.getDayBeginTime(maxTime)) {
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: =: lastUploadDaytotal equals maxTime day begin time."));
                lastDayTotalUploadTime = maxTime + 60;
            } else if (lastDayTotalUploadTime + 24 * 3600 > maxTime){
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: >: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d)",
                        TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                        TimeUtils.formatDateTimeMinute(minTime), minTime,
                        TimeUtils.formatDateTimeMinute(maxTime), maxTime));
                lastDayTotalUploadTime = maxTime;
            } else {
                TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: <=: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d)",
                        TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                        TimeUtils.formatDateTimeMinute(minTime), minTime,
                        TimeUtils.formatDateTimeMinute(maxTime), maxTime));
                lastDayTotalUploadTime += 24 * 3600;
            }

            TagLogger.logInfo(TAG, String.format("doDayTotalDatasUpload: updated: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d)",
                    TimeUtils.formatDateTimeMinute(lastDayTotalUploadTime), lastDayTotalUploadTime,
                    TimeUtils.formatDateTimeMinute(minTime), minTime,
                    TimeUtils.formatDateTimeMinute(maxTime), maxTime));

            // The chart retry budget restarts for this day. postDayTotalComment may then queue a
            // second request, behind the upload.
            chartRetryCount = 0;
            if (dtm.castToMap() != null) {
                TagLogger.logInfo(TAG, "doDayTotalDatasUpload: daytotal upload: %s", dtm.castToMap().toString());
                NetworkRequest request = new NetworkRequest("uploadDayTotal", dtm.castToMap(), null);
                try {
                    addRequest(request);
                    postDayTotalComment(dtm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues one page of social/HealthFive/get. requestRunnable only logs the reply before passing
     * it to the callback.
     */
    public void doHealthFiveDataDownload(int pagesize, int pageIndex, RequestCallback callback) {
        Map<String, Object> mapDownload = new HashMap<String, Object>();

        mapDownload.put("pagesize", String.valueOf(pagesize));
        mapDownload.put("pageindex", String.valueOf(pageIndex));
        NetworkRequest request = new NetworkRequest("getHealthFive", mapDownload, callback);
        try {
            TagLogger.logInfo(TAG, "doHealthFiveDataDownload is added");
            addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the next batch of up to 800 local minutes, starting from the stored upload time. When
     * none remain, it starts the day-total chain and broadcasts that the minute upload is
     * finished. Each successful batch calls this again from requestRunnable.
     */
    public void doMinuteDatasUpload() {
        long lastUploadTime = PrefsManager.getInstance().getLastUploadTime();
        ClingDatabaseHelper dbhelper = ClingDatabaseHelper.getInstance();
        // Current time in whole seconds, rounded down to a minute: a clock of 125,000 ms gives 125
        // s and then 120.
        long currentMinute = TimeUtils.getCurrentTimeMillis() / 1000L / 60L * 60L;
        long uploadFrom = SdkUtils.normalizeTimestamp(lastUploadTime);
        long maxTime = dbhelper.getLatestMinuteTimestamp();
        // Uploading continues only while the cursor is before both the current minute and the
        // newest stored minute; otherwise the minute upload counts as finished.
        if (uploadFrom < currentMinute && uploadFrom < maxTime) {
            TagLogger.logInfo(TAG, String.format("minute data: lastUploadTime=%d(%s)", uploadFrom,
                    TimeUtils.formatDateTimeMinute(uploadFrom)));
            ArrayList arrMinutes = dbhelper.getMinutesFrom(uploadFrom, 800);
            broadcastTimestamp(uploadFrom, ACTION_NETWORK_MINUTEDATA_UPLOADING);
            if (arrMinutes.size() > 0) {
                Collections.sort(arrMinutes, minuteDataComparator);
                MinuteData lastMinute = (MinuteData) arrMinutes.get(arrMinutes.size() - 1);
                MinuteData firstMinute = (MinuteData) arrMinutes.get(0);
                TagLogger.logInfo(TAG, "minute data: upload %d entries, minute data from %d(%s) to %d(%s)",
                        arrMinutes.size(), firstMinute.minuteTimeStamp,
                        TimeUtils.formatDateTimeMinute(firstMinute.minuteTimeStamp), lastMinute.minuteTimeStamp,
                        TimeUtils.formatDateTimeMinute(lastMinute.minuteTimeStamp));
                // The batch's last timestamp becomes the next cursor when it lies between the
                // fixed lower bound and now. Otherwise the cursor advances one minute per entry:
                // 800 entries move it 48,000 seconds past uploadFrom.
                if (lastMinute.minuteTimeStamp < TimeUtils.getCurrentTimeMillis() / 1000L && lastMinute.minuteTimeStamp > 1388505600L) {
                    fetchMaxTime = lastMinute.minuteTimeStamp;
                } else {
                    fetchMaxTime = arrMinutes.size() * 60 + uploadFrom;
                }
                TagLogger.logInfo(TAG, "minute data: fetchMaxTime %d(%s)", fetchMaxTime,
                        TimeUtils.formatDateTimeMinute(fetchMaxTime));
                ArrayList arrMapMinutes = new ArrayList();
                for (int i = 0; i < arrMinutes.size(); i++) {
                    arrMapMinutes.add(((MinuteData) arrMinutes.get(i)).castMinuteDataToMap());
                }
                // The payload is timedata holding currenttime in seconds, dataversion and the list
                // of minute maps.
                Map mapTimeData = new HashMap();
                mapTimeData.put("currenttime", new BigDecimal(TimeUtils.getCurrentTimeMillis() / 1000L).toString());
                mapTimeData.put("dataversion", "");
                mapTimeData.put("activityminutedata", arrMapMinutes);
                Map<String, Object> mapParams = new HashMap<String, Object>();
                mapParams.put("timedata", mapTimeData);
                activityRetryCount = 0;
                NetworkRequest request = new NetworkRequest("uploadMinuterData", mapParams, null);
                try {
                    addRequest(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The cursor is behind maxTime but no minutes were returned from it, so the minute
                // upload is treated as finished and the day-total chain starts.
                doDayTotalDatasUpload();
                Intent intent = new Intent(ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA);
                intent.putExtra(ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA, 1);
                sendBroadcast(intent);
            }
        } else {
            TagLogger.logInfo(TAG, "minute data: finish uploading. update lastUploadTime To %d", currentMinute);
            doDayTotalDatasUpload();
            Intent intent = new Intent(ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA);
            intent.putExtra(ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA, 1);
            sendBroadcast(intent);
        }
    }

    /**
     * Queues data/getbubble for the profile member. The reply's bubbles are saved locally before
     * the callback receives it.
     */
    public void doSportsDatasBubbleDownload(long startTime, long endTime, RequestCallback callback) {
        Map<String, Object> mapDownload = new HashMap<String, Object>();
        mapDownload.put("userid", String.valueOf(SessionState.getInstance().getUserProfile().mMemberId));
        mapDownload.put("starttime", String.format(Locale.US, "", startTime));
        mapDownload.put("endtime", String.format(Locale.US, "", endTime));
        TagLogger.logInfo(TAG, "doSportsDatasBubbleDownload mapDownload is " + mapDownload.toString());
        NetworkRequest request = new NetworkRequest("getSportsBubbleData", mapDownload, callback);
        try {
            TagLogger.logInfo(TAG, "doSportsDatasBubbleDownload is added");
            addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects timeline bubbles day by day, from the day of the last sport upload, but never
     * earlier than seven days before today's start, up to now. All days that have bubbles go out
     * in one data/addbubble request; nothing is queued if none do. Past days span 86400 seconds
     * and today ends at now.
     */
    public void doSportsDatasBubbleUpload() {
        long lastUploadTime = SdkUtils.normalizeTimestamp(PrefsManager.getInstance().getSportUploadTime());
        long weekAgo = TimeUtils.getTodayBeginTime() - 604800L;
        long startDay = TimeUtils.getDayBeginTime(lastUploadTime >= weekAgo ? lastUploadTime : weekAgo);
        long now = TimeUtils.getCurrentTimeMillis() / 1000L;
        int days = TimeUtils.getDaysSince(startDay);
        ArrayList<Map<String, Object>> arrDays = null;
        for (int i = 0; i <= days; i++) {
            long dayBeginTime = startDay + 86400 * i;
            long dayEndTime;
            if (dayBeginTime == TimeUtils.getDayBeginTime(now)) {
                dayEndTime = now;
            } else {
                dayEndTime = 86400L + dayBeginTime;
            }
            TagLogger.logInfo(TAG, String.format("doSportsDatasDayBubble(), i=%d, startDayTime=%d, endDayTime=%d",
                    i, dayBeginTime, dayEndTime));
            Map<String, Object> mapDay = buildDayBubbleMap(dayBeginTime, dayEndTime);
            if (mapDay != null) {
                TagLogger.logInfo(TAG, "doSportsDatasBubbleUpload() mapUpload=%s", mapDay.toString());
                if (arrDays == null) {
                    arrDays = new ArrayList<Map<String, Object>>();
                }
                arrDays.add(mapDay);
            }
        }
        if (arrDays != null) {
            Map<String, Object> mapUpload = new HashMap<String, Object>();
            mapUpload.put("datas", arrDays);
            NetworkRequest request = new NetworkRequest("uploadSportsBubbleData", mapUpload, null);
            try {
                addRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the range into one-day nodes of 86400 seconds. The do-while always sends at least one
     * node, even when endTime is not after beginTime. A 36-hour range gives two nodes, and the
     * second ends 12 hours after endTime.
     */
    public void doSportsDatasDownload(long beginTime, long endTime, RequestCallback callback) {
        List<Map<String, Object>> arrMapNodes = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapDownload = new HashMap<String, Object>();
        UserProfileModel profile = SessionState.getInstance().getUserProfile();
        long remaining = endTime - beginTime;
        do {
            TagLogger.logInfo(TAG, "long begintime is " + beginTime);
            Map<String, Object> mapNode = new HashMap<String, Object>();
            mapNode.put("starttime", String.format(Locale.US, "", beginTime));
            mapNode.put("endtime", String.format(Locale.US, "", 86400L + beginTime));
            arrMapNodes.add(mapNode);
            beginTime += 86400L;
            remaining -= 86400L;
        } while (remaining > 0L);
        mapDownload.put("userid", String.valueOf(profile.mMemberId));
        mapDownload.put("type", String.valueOf(0));
        mapDownload.put("timenodes", arrMapNodes);
        TagLogger.logInfo(TAG, "doSportsDatasDownload mapDownload is " + mapDownload.toString());
        NetworkRequest request = new NetworkRequest("getSportsData", mapDownload, callback);
        try {
            TagLogger.logInfo(TAG, "doSportsDatasDownload is added");
            addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the range version, but the time nodes come ready-made from the caller.
     */
    public void doSportsDatasDownload(DaysTimenodesForNetworkreq networkreq, RequestCallback callback) {
        new ArrayList<Map<String, Object>>();
        Map<String, Object> mapDownload = new HashMap<String, Object>();
        UserProfileModel profile = SessionState.getInstance().getUserProfile();
        List<Map<String, Object>> arrMapNodes = networkreq.gettimenodes();
        mapDownload.put("userid", String.valueOf(profile.mMemberId));
        mapDownload.put("type", String.valueOf(0));
        mapDownload.put("timenodes", arrMapNodes);
        TagLogger.logInfo(TAG, "doSportsDatasDownload mapDownload is " + mapDownload.toString());
        NetworkRequest request = new NetworkRequest("getSportsData", mapDownload, callback);
        try {
            TagLogger.logInfo(TAG, "doSportsDatasDownload is added");
            addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every stored sport activity from the start of the day of the later of the last sport
     * upload and seven days before today, up to now. The request carries no callback. This method
     * does not move the sport upload time; only the addbubble success handler does.
     */
    public void doSportsDatasUpload() {
        long lastUploadTime = SdkUtils.normalizeTimestamp(PrefsManager.getInstance().getSportUploadTime());
        long beginTime = TimeUtils.getTodayBeginTime() - 604800L;
        if (lastUploadTime >= beginTime) {
            beginTime = lastUploadTime;
        }
        long dayBeginTime = TimeUtils.getDayBeginTime(beginTime);
        long now = TimeUtils.getCurrentTimeMillis() / 1000L;
        TagLogger.logInfo(TAG, "doSportsDatasUpload() entered, lastUploadTime=%s", TimeUtils.formatDateTimeMinute(beginTime));
        Set<TimeActivityModel> arrTimeActivity = SdkUtils.getTimeActivities(dayBeginTime, now, false);
        if (arrTimeActivity == null) {
            TagLogger.logInfo(TAG, "doSportsDatasUpload() no timeline bubble");
        } else {
            ArrayList<Map<String, Object>> arrMap = new ArrayList<Map<String, Object>>();
            for (TimeActivityModel activity : arrTimeActivity) {
                if (activity != null) {
                    arrMap.add(activity.translateToUploadMap());
                }
            }
            if (arrMap.size() <= 0) {
                TagLogger.logInfo(TAG, String.format("doSportsDatasUpload() arrMap is 0, startTime=%d, endTime=%d",
                        dayBeginTime, now));
            } else {
                Map<String, Object> mapUpload = new HashMap<String, Object>();
                mapUpload.put("sports", arrMap);
                NetworkRequest request = new NetworkRequest("uploadSportsData", mapUpload, null);
                try {
                    addRequest(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public long getFetchMaxTime() {
        return fetchMaxTime;
    }

    @Override
    public IBinder onBind(Intent intent) {
        TagLogger.logInfo(TAG, TAG + " onBind entered.");
        return binder;
    }

    /**
     * Resolves the device id, base URL and version string, and creates the queues. Outside
     * sdkMode, a saved domain is reused and resetPending set at once. Without one, a default URL
     * is used and a lookup started, and requests wait for it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TagLogger.enableTag(TAG);
        TagLogger.logInfo(TAG, TAG + " entered");

        try {
            // getDeviceId can throw, for example when the phone-state permission is missing. The
            // exception is ignored and the default id is used.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
        }

        if (deviceId == null || deviceId.length() <= 0 || deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = defaultDeviceId;
        }

        if (SdkUtils.sdkMode == true) {
            TagLogger.disableTag(TAG);
            mServerBaseUrl = SdkUtils.cloudUrl("http://partner-api.example:8062/");
        } else {
            String domain = PrefsManager.getInstance().getServerDomain();
            if (!TextUtils.isEmpty(domain)) {
                mServerBaseUrl = domain;
                SessionState.getInstance().resetPending = true;
                // The saved domain is broadcast as both the domain and the IP address.
                broadcastDomainIp(mServerBaseUrl, mServerBaseUrl);
            } else {
                if (SdkUtils.testHost) {
                    mServerBaseUrl = SdkUtils.cloudUrl("http://test-api.example:8068/");
                } else {
                    mServerBaseUrl = SdkUtils.cloudUrl("http://api-server.example/");
                }
                TagLogger.logInfo(TAG, "httpget: check server domain");
                // If checkServerDomain starts no lookup, for example without network, resetPending
                // stays false and start() sends nothing until something sets it.
                checkServerDomain(null);
            }
        }

        // The queues are created after the lookup thread may already be running.
        // startNetworkAccess returns early while requestQueue is still null.
        if (requestQueue == null) {
            requestQueue = new ArrayBlockingQueue<NetworkRequest>(queueCapacity);
        }

        if (simpleRequestQueue == null) {
            simpleRequestQueue = new ArrayBlockingQueue<NetworkRequest>(queueCapacity);
        }

        if (fileDownloadQueue == null) {
            fileDownloadQueue = new ArrayBlockingQueue<NetworkRequest>(queueCapacity);
        }

        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                appVersionInfo = "" +
                        android.os.Build.VERSION.RELEASE + "_" +
                        (packageInfo.versionName != null ? packageInfo.versionName : "0") + "_" +
                        packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (appVersionInfo == null || appVersionInfo.length() <= 0) {
            appVersionInfo = "Android";
        }

        retryHandler = new Handler();
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                ClingNetWorkService.this.start();
            }
        };

        TagLogger.logInfo(TAG, "Service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TagLogger.logInfo(TAG, "Service onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        TagLogger.logInfo(TAG, "Service onStartCommand");
        return super.onStartCommand(intent, flags, startid);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Clears the logged-in state in prefs and tells listeners to log out. Callers discard the
     * queue themselves where needed.
     */
    public void postLogoutBroadcast() {
        PrefsManager.getInstance().setLoggedIn(false);
        PrefsManager.getInstance().markLoggedOut();
        Intent intent = new Intent(ACTION_NETWORK_LOGOUT);
        ClingNetWorkService.this.sendBroadcast(intent);
    }

    /**
     * Queues notice/crashreport with the given fields as body parameters. The request is built
     * with a null callback, so no result comes back.
     */
    public void sendCrashReport(int userid, String email, String username, long timestamp,
                                String appver, String hardwareinfo,
                                String osver, String content, RequestCallback callback) {
        Map<String, Object> mapParams = new HashMap<String, Object>();

        mapParams.put("userid", userid);
        mapParams.put("name", email);
        mapParams.put("nickname", username);
        mapParams.put("timestamp", timestamp);
        mapParams.put("appver", appver);
        mapParams.put("devver", hardwareinfo);
        mapParams.put("iosver", osver);
        mapParams.put("content", content);

        NetworkRequest networkRequest = new NetworkRequest("submitCrashReport", mapParams, null);
        try {
            addRequest(networkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the report from the session profile, the package version as name(code), the device
     * info context and a build model and SDK string.
     */
    public void sendCrashReport(final String exception) {
        final UserProfileModel profile = SessionState.getInstance().getUserProfile();
        String appver = "null";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pkInfo = pm.getPackageInfo(getPackageName(), 0);
            appver = pkInfo.versionName + "(" + pkInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String hardWareInfo = SessionState.getInstance().getDeviceInfoContext().toString();
        String osver = "Android: \n" + "Product Model: " + android.os.Build.MODEL + ", " + "SDK: " + android.os.Build.VERSION.SDK_INT + "" + android.os.Build.VERSION.RELEASE;
        sendCrashReport(profile.mMemberId, profile.mMemberEmail, profile.mMemberNickName, TimeUtils.getCurrentTimeMillis() / 1000, appver, hardWareInfo, osver, exception, null);
    }

    /**
     * Queues an emergency message only if stored contacts exist and at least one enabled contact
     * gives an upload map. Otherwise nothing is queued and the callback is never called.
     */
    public void sendSosMsg(String text, String address, RequestCallback callback) {
        PrefsManager prefs = PrefsManager.getInstance();
        ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();

        ArrayList<ContactInfoModel> contacts = db.getContacts();

        if (contacts != null && contacts.size() > 0) {

            Map<String, Object> mapParams = new HashMap<String, Object>();

            mapParams.put("userid", SessionState.getInstance().getUserProfile().mMemberId);
            mapParams.put("name", text);

            float longitude = prefs.getLastLongitude();
            float latitude = prefs.getLastLatitude();
            String lastAddress = prefs.getLastAddress();

            // A stored address of three characters or fewer is replaced by a reverse lookup of the
            // last coordinates, which is saved for later messages.
            if (lastAddress == null || lastAddress.length() <= 3) {
                lastAddress = SdkUtils.getAddressFromLocation(latitude, longitude);
                if (lastAddress != null) {
                    prefs.setLastAddress(lastAddress);
                }
            }

            if (lastAddress != null) {
                mapParams.put("address", lastAddress);
            }

            // A longitude above 180 or a latitude above 90 is left out of the request.
            if (longitude <= 180.0) {
                mapParams.put("lng", longitude);
            }

            if (latitude <= 90.0) {
                mapParams.put("lat", latitude);
            }

            ArrayList<Map<String, Object>> arrMapContacts = null;
            for (ContactInfoModel contact : contacts) {
                if (contact.mbEnabled) {
                    Map<String, Object> mapContactInfo = contact.toUploadMap();
                    if (mapContactInfo != null) {
                        if (arrMapContacts == null) {
                            arrMapContacts = new ArrayList<Map<String, Object>>();
                        }
                        arrMapContacts.add(mapContactInfo);
                    }
                }
            }
            if (arrMapContacts != null) {
                mapParams.put("contact", arrMapContacts);
                NetworkRequest request = new NetworkRequest("sendEmergencySosMsg", mapParams, callback);
                try {
                    addRequest(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setFetchMaxTime(long maxtime) {
        fetchMaxTime = maxtime;
    }

    /**
     * requestRunnable overwrites both values on every main-queue send, so these hold only for
     * ClingHttpGet, WebHttpGet and the simple queue until the next main request.
     */
    public void setTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void setUserAgent(String pszUAID) {
        if (pszUAID == null) {
            userAgent = baseUserAgent + "unknown";
        } else {
            userAgent = baseUserAgent + pszUAID;
        }
    }

    /**
     * Gate for the main queue. Outside sdkMode nothing is sent until resetPending is set, either
     * in onCreate from a saved domain or by updateServerAddress.
     */
    public synchronized void start() {
        if (SdkUtils.sdkMode || SessionState.getInstance().resetPending) {
            startNetworkAccess();
        }
    }

    /**
     * Posts directly, bypassing the queue, to one of three paths chosen by action; any other
     * action posts to the bare base URL. It overwrites requestUrl and requestBody, and
     * requestRunnable then treats the reply as belonging to whatever request heads the queue.
     */
    @Deprecated
    public void start(String action, Map<String, Object> objparams) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String resApi = "";

        if (action.equals("getAccessToken")) {
            resApi = "auth/token";
        } else if (action.equals("uploadImage")) {
            resApi = "file/picture/upload?access_token=" + SessionState.getInstance().deviceName;
        } else if (action.equals("submitCrashReport")) {
            resApi = "notice/crashreport?access_token=" + SessionState.getInstance().deviceName;
        }

        requestUrl = mServerBaseUrl + resApi;
        String params = gson.toJson(objparams);
        if (deviceId == null || deviceId.length() <= 0 || deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = defaultDeviceId;
        }

        try {
            Map<String, String> requestParams = buildRequestParams(params, requestUrl);
            requestBody = new JSONObject(requestParams).toString();
            new Thread(requestRunnable).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory on a new thread, writes it to strFileSavePath and
     * broadcasts ACTION_NETWORK_APK_DOWNLOADED. Errors are only printed, so a missing broadcast is
     * the sign of failure.
     */
    public void startDownloadApk(final String strURL,
                                 long lFileMaxSize,
                                 final String strFileSavePath,
                                 final FileDownloader.ProgressListener listener) {

        Thread downloadFileReq = new Thread(new Runnable() {
            @Override
            public void run() {
               byte[] btApk = null;
               FileDownloader downloader = new FileDownloader();
               downloader.setProgressListener(listener);
               try {
                   InputStream stream = downloader.openUrlStream(strURL);
                   btApk = downloader.readBytesBuffered(stream);

                   SdkUtils.saveFile(strFileSavePath, btApk);
                   Intent intent = new Intent(ACTION_NETWORK_APK_DOWNLOADED);
                   ClingNetWorkService.this.sendBroadcast(intent);
               } catch (MalformedURLException e) {
                   e.printStackTrace();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
        });

        downloadFileReq.start();
    }

    /**
     * Starts one worker thread when the file queue has items. The worker calls this again after
     * each item, which keeps draining the queue.
     */
    public void startFileDownload() {
        if (fileDownloadQueue != null && fileDownloadQueue.size() < 1) {
            return;
        }

        if (fileDownloadQueue != null && fileDownloadQueue.size() >= 1) {
            new Thread(fileDownloadRunnable).start();
        }
    }

    public void startImageUpload() {
    }

    /**
     * Resolves the head request's action to an API path, builds the signed wrapper and starts
     * requestRunnable, without removing the head. A retries value of 1 sends the head to
     * handleImageRequest. Any other value leaves the head queued with nothing sent.
     */
    public synchronized void startNetworkAccess() {
        TagLogger.logInfo(TAG, "start entered");
        if (requestQueue == null) {
            return;
        }
        TagLogger.logInfo(TAG, "start entered, size=" + requestQueue.size());

        NetworkRequest request = null;
        if (requestQueue.size() >= 1) {
            request = requestQueue.peek();
            String resApi = "";

            //0: text request; 1: image upload.
            if (request.retries == 0) {
                Map<String, Object> reqParams = request.params;
                if (request.action != null && reqParams != null) {
                    // Actions in this chain need no access token.
                    if (request.action.equals("signInRequest")) {// Request access & Request token
                        resApi = "auth/email/login";
                    } else if (request.action.equals("getAccessToken")) {
                        resApi = "auth/token";
                    } else if (request.action.equals("PhoneVeriCodeReq")) {// Request access
                        resApi = "auth/captcha";
                    } else if (request.action.equals("signUpRequest")) {
                        resApi = "auth/SignUp";
                    } else if (request.action.equals("getAppVersion")) {
                        resApi = "file/app";
                    } else if (request.action.equals("getStartupAdvertiseImage")) {
                        resApi = "file/show/photos";
                    } else if (request.action.equals("checkAppid")) {
                        resApi = "sdk/checked";
                    } else if (request.action.equals("getCustomSdkFirmwareVersion")) {
                        resApi = "sdk/firmware";
                    } else if (request.action.equals("getClockFaceList")) {
                        resApi = "file/watchface";
                    } else if (request.action.equals("getClockFace")) {
                        resApi = "file/setface";
                    } else {
                        // Every other action needs both tokens and autoSync enabled. If either
                        // token is missing or autoSync is off, the whole queue is cleared and a
                        // logout is broadcast.
                        if (SessionState.getInstance().deviceName == null ||
                                SessionState.getInstance().deviceName.length() <= 0 ||
                                SessionState.getInstance().deviceAddress == null ||
                                SessionState.getInstance().deviceAddress.length() <= 0 ||
                                !SessionState.getInstance().autoSync) {
                            TagLogger.logInfo(TAG, "Access/Request token is null, no network api permitted.");
                            requestQueue.clear();
                            postLogoutBroadcast();
                            return;
                        }
                    }
                    // Token-protected actions. A known action gets ?access_token= with
                    // SessionState.deviceName appended; an unknown one is dropped and the next
                    // request tried.
                    if (resApi == null || resApi.length() < 1) {
                        if (request.action.equals("signOutRequest")) {// 登出
                            resApi = "auth/logout";
                            PrefsManager.getInstance().setLoggedIn(false);
                        } else if (request.action.equals("getUserProfile")) {// Request user profile.
                            resApi = "user/profile/get";
                        } else if (request.action.equals("getFriendProfile")) {
                            resApi = "user/friend/detail";
                        } else if (request.action.equals("setUserProfile")) {// Set user profile.
                            resApi = "user/profile/edit";
                        } else if (request.action.equals("changeChallengeLevel")) {
                            resApi = "user/profile/edit";
                        } else if (request.action.equals("bindDevice")) {
                            resApi = "user/quick/bind";
                        } else if (request.action.equals("unbindDevice")) {
                            resApi = "user/device/remove";
                        } else if (request.action.equals("uploadMinuterData")) {// Upload minute data.
                            resApi = "data/activity2";
                        } else if (request.action.equals("fetchMinuterData")) {// Download minute data.
                            resApi = "data/activityStats2";
                        } else if (request.action.equals("uploadImage")) {//Image request.
                            resApi = "file/picture/upload";
                        } else if (request.action.equals("getGoal")) // 获取目标表接口
                        {
                            resApi = "data/getgoal";
                        } else if (request.action.equals("getLatestVersion")) //获取最新固件版本
                        {
                            resApi = "file/updatecling";
                        } else if (request.action.equals("uploadSportsData")) // 上传运动数据接口
                        {
                            resApi = "data/makesport";
                        } else if (request.action.equals("uploadSportsBubbleData")) // 上传时间轴活动数据接口
                        {
                            resApi = "data/addbubble";
                        } else if (request.action.equals("newUploadSportsTrailData")) // 上传gps数据接口
                        {
                            resApi = "data/addtrail";
                        } else if (request.action.equals("getSportsData"))// 计算运动数据接口
                        {
                            resApi = "data/getsport";
                        } else if (request.action.equals("getSportsBubbleData"))// 获取时间轴活动数据接口
                        {
                            resApi = "data/getbubble";
                        } else if (request.action.equals("uploadDayTotal"))// 上传天状态摘要
                        {
                            resApi = "data/chart/set";
                        } else if (request.action.equals("downloadDayTotal"))// 获取天状态摘要
                        {
                            resApi = "data/chart/get";
                        } else if (request.action.equals("getNoticeCount")) {
                            resApi = "notice/GetCount";
                        } else if (request.action.equals("getFriendsLastInfo")) {
                            resApi = "user/friend/lastinfo";
                        } else if (request.action.equals("getHealthFive")) {
                            resApi = "social/HealthFive/get";
                        } else if (request.action.equals("getFriendContentList")) {
                            resApi = "social/friend/content/list";
                        } else if (request.action.equals("getWorldContent")) {
                            resApi = "social/content/all";
                        } else if (request.action.equals("getUserHomepageContent")) {
                            resApi = "social/content/list";
                        } else if (request.action.equals("getUserExtInfo")) {
                            resApi = "user/extinfo/get";
                        } else if (request.action.equals("sendComment")) {
                            resApi = "social/content/submit";
                        } else if (request.action.equals("getactsupersports")) {
                            resApi = "act/super/get";
                        }  else if (request.action.equals("featureme")) {
                            resApi = "user/featureme";
                        }  else if (request.action.equals("getactSportDetails")) {
                            resApi = "act/super/detail";
                        }  else if (request.action.equals("getfeaturemefriendslist")) {
                            resApi = "user/featureme/get";
                        }  else if (request.action.equals("getFriendsList")) {
                            resApi = "user/friend/my";
                        }  else if (request.action.equals("findNewFriend")) {
                            resApi = "user/search";
                        }  else if (request.action.equals("agreeFriendRequest")) {
                            resApi = "user/friend/pass";
                        }  else if (request.action.equals("rejectFriendRequest")) {
                            resApi = "user/friend/deny";
                        }  else if (request.action.equals("getAddFriendRequest")) {
                            resApi = "user/friend/needpass";
                        }  else if (request.action.equals("getFriendNewMsg")) {
                            resApi = "user/friend/message/newcount";
                        }  else if (request.action.equals("deleteFriend")) {
                            resApi = "user/friend/delete";
                        }  else if (request.action.equals("addFriend")) {
                            resApi = "user/friend/add";
                        }  else if (request.action.equals("getFriendsSports")) {
                            resApi = "user/friend/activity/total";
                        }  else if (request.action.equals("getFollowRank")) {
                            resApi = "follow/rank";
                        }  else if (request.action.equals("getBlogDetails")) {
                            resApi = "blog/article/detail";
                        }  else if (request.action.equals("getPlusyouList")) {
                            resApi = "user/plusyou";
                        }  else if (request.action.equals("getPlusyouNearby")) {
                            resApi = "user/location";
                        }  else if (request.action.equals("likeSubmit")) {
                            resApi = "social/content/praise";
                        }  else if (request.action.equals("favoriteSubmit")) {
                            resApi = "social/content/collection";
                        }  else if (request.action.equals("getContentDetails")) {
                            resApi = "social/content/get";
                        }  else if (request.action.equals("getGroupTotalInfo")) {
                            resApi = "group/activity";
                        }  else if (request.action.equals("getGroupBriefInfo")) {
                            resApi = "group/first";
                        }  else if (request.action.equals("getGroupSyncMember")) {
                            resApi = "group/sync";
                        }  else if (request.action.equals("getGroupMemberRank")) {
                            resApi = "group/rank";
                        }  else if (request.action.equals("likeBlogSubmit")) {
                            resApi = "blog/article/praise";
                        }  else if (request.action.equals("submitBlogComment")) {
                            resApi = "social/submit";
                        }  else if (request.action.equals("getMsgDlg")) {
                            resApi = "msg/dialog";
                        }  else if (request.action.equals("getFollowList")) {
                            resApi = "follow/list";
                        }  else if (request.action.equals("getFollowerList")) {
                            resApi = "follow/fans";
                        }  else if (request.action.equals("getMyCheckList")) {
                            resApi = "check/mission/my";
                        }  else if (request.action.equals("confirmFirstMission")) {
                            resApi = "check/mission/first";
                        }  else if (request.action.equals("getCheckTagList")) {
                            resApi = "check/tags";
                        }  else if (request.action.equals("getCheckListByTag")) {
                            resApi = "check/mission/list";
                        }  else if (request.action.equals("requestCheckJoinList")) {
                            resApi = "check/mission/member";
                        }  else if (request.action.equals("getSearchCheckList")) {
                            resApi = "check/mission/search";
                        }  else if (request.action.equals("quitCheck")) {
                            resApi = "check/mission/quit";
                        }  else if (request.action.equals("getMySliderCheckList")) {
                            resApi = "check/mission/slider";
                        }  else if (request.action.equals("joinCheck")) {
                            resApi = "check/mission/join";
                        }  else if (request.action.equals("sendMessage")) {
                            resApi = "msg/send";
                        }  else if (request.action.equals("getBlogList")) {
                            resApi = "blog/article/list";
                        }  else if (request.action.equals("getMyLikeList")) {
                            resApi = "social/content/praise/list";
                        }   else if (request.action.equals("getMyCommentList")) {
                            resApi = "social/content/comment/list";
                        }   else if (request.action.equals("getMyLikeListNew")) {
                            resApi = "social/praise/message";
                        }  else if (request.action.equals("getMyCommentListNew")) {
                            resApi = "social/comment/message";
                        }  else if (request.action.equals("delMyLikeList")) {
                            resApi = "social/delete/praise/message";
                        }  else if (request.action.equals("delMyCommentList")) {
                            resApi = "social/delete/comment/message";
                        }   else if (request.action.equals("getMyFavoriteList")) {
                            resApi = "social/content/collection/list";
                        } else if (request.action.equals("getUserPointsList")) {
                            resApi = "user/point/list";
                        }  else if (request.action.equals("uploadUserLocation")) {
                            resApi = "user/position";
                        }  else if (request.action.equals("getStatistics")) {
                            resApi = "social/statistic/list";
                        }  else if (request.action.equals("getTrailList")) {
                            resApi = "data/trail";
                        }  else if (request.action.equals("mainGetRank")) {
                            resApi = "data/extend";
                        }  else if (request.action.equals("getMinuteDataCount")) {
                            resApi = "data/activity/minute/itemcount";
                        }  else if (request.action.equals("sendEmergencySosMsg")) {
                            resApi = "sos/emergency/send";
                        }   else if (request.action.equals("gethealthevaluationscore")) {
                            resApi = "health/research/get";
                        } else if (request.action.equals("getacmewayhealthevaluationscore")) {
                            resApi = "health/acmeway";
                        } else if (request.action.equals("sethealthevaluationscore")) {
                            resApi = "health/research/set";
                        } else if (request.action.equals("uploadgpsinfo")) {
                            resApi = "data/gps/set";
                        } else if (request.action.equals("gettrackrecord")) {
                            resApi = "data/trail";
                        } else if (request.action.equals("getGPSDataSet")) {
                            resApi = "data/gps/get";
                        } else if (request.action.equals("getContactInfo")) {
                            resApi = "sos/emergency/get";
                        } else if (request.action.equals("updateContactInfo")) {
                            resApi = "sos/emergency/set";
                        } else if (request.action.equals("removeContactInfo")) {
                            resApi = "sos/emergency/remove";
                        } else if (request.action.equals("getHealthIndex")) {
                            resApi = "health/index/detail";
                        } else if (request.action.equals("getMonthlyHealthIndex")) {
                            resApi = "health/index/calendar";
                        } else if (request.action.equals("getHealthIndexList")) {
                            resApi = "health/index/pager";
                        } else if (request.action.equals("getHealthIndexListNew")) {
                            resApi = "health/challenge/chart";
                        } else if (request.action.equals("deleteTip")) {
                            resApi = "social/content/delete";
                        } else if (request.action.equals("sendMacAddress")) {
                            resApi = "user/wechat/device";
                        } else if (request.action.equals("PhoneBindVeriCodeReq")) {
                            resApi = "auth/captcha";
                        } else if (request.action.equals("PhoneBindReq")) {
                            resApi = "user/phone/bind";
                        } else if (request.action.equals("PhoneChangeReq")) {
                            resApi = "user/phone/change";
                        } else if (request.action.equals("SocialNewUserHomeReq")) {
                            resApi = "member/info";
                        } else if (request.action.equals("followUser")) {
                            resApi = "follow/add";
                        } else if (request.action.equals("cancelFollowUser")) {
                            resApi = "follow/cancel";
                        } else if (request.action.equals("requestFriendList")) {
                            resApi = "follow/both";
                        } else if (request.action.equals("addBatch")) {
                            resApi = "check/mission/batchjoin";
                        } else if (request.action.equals("requestCheckTagList")) {
                            resApi = "check/tags";
                        } else if (request.action.equals("requestCreateCheck")) {
                            resApi = "check/mission/add";
                        } else if (request.action.equals("requestCheckDetail")) {
                            resApi = "check/mission/detail";
                        } else if (request.action.equals("requestQuickCheck")) {
                            resApi = "check/mission/in";
                        } else if (request.action.equals("requestCheckTipList")) {
                            resApi = "check/mission/article";
                        } else if (request.action.equals("requestGroupTipList")) {
                            resApi = "group/article";
                        } else if (request.action.equals("requestEditCheck")) {
                            resApi = "check/mission/edit";
                        } else if (request.action.equals("submitCrashReport")) {
                            resApi = "notice/crashreport";
                        } else if (request.action.equals("HealthIndexAvgValueReq")) {
                            resApi = "health/challenge/get";
                        } else if (request.action.equals("requestCreateGroup")) {
                            resApi = "group/add";
                        } else if (request.action.equals("requestGroupInviteFriends")) {
                            resApi = "group/invite";
                        } else if (request.action.equals("requestGroupMemberList")) {
                            resApi = "group/members";
                        } else if (request.action.equals("requestGroupListInfo")) {
                            resApi = "group/my";
                        } else if (request.action.equals("requestGroupDetails")) {
                            resApi = "group/info";
                        } else if (request.action.equals("requestEditGroupInfo")) {
                            resApi = "group/edit";
                        } else if (request.action.equals("requestDelGroupMembers")) {
                            resApi = "group/memberdelete";
                        } else if (request.action.equals("requestDelGroup")) {
                            resApi = "group/delete";
                        } else if (request.action.equals("requestQuitGroup")) {
                            resApi = "group/quit";
                        } else if (request.action.equals("uploadAlarmConnectionStatus")) {
                            resApi = "trink/report";
                        } else if (request.action.equals("requestAlarmConnectionStatus")) {
                            resApi = "trink/status";
                        } else if (request.action.equals("getNewPlusyouList")) {
                            resApi = "user/plus";
                        } else if (request.action.equals("getCityAqi")) {
                            resApi = "weather/aqi";
                        } else if (request.action.equals("reportMyLostedDevice")) {
                            resApi = "lost/report";
                        } else if (request.action.equals("reqFoundMyDeviceDetails")) {
                            resApi = "lost/my";
                        } else if (request.action.equals("reqAllLostedDevicesList")) {
                            resApi = "lost/data";
                        } else if (request.action.equals("reportFoundDevice")) {
                            resApi = "lost/found";
                        } else if (request.action.equals("getClockFaceListV2")) {
                            resApi = "file/getface";
                        } else if (request.action.equals("updateUserClockFace")) {
                            resApi = "file/saveface";
                        } else {
                            requestQueue.poll();
                            start();
                            return;
                        }
                        resApi += "?access_token=" + SessionState.getInstance().deviceName;
                    }
                } else {
                    // A head with no action or no params is dropped, and the next request is
                    // tried.
                    requestQueue.poll();
                    start();
                    return;
                }
                requestUrl = mServerBaseUrl + resApi;
                // request.url records the final URL, so requestRunnable's check and the callbacks
                // see the URL that was actually sent.
                request.url = requestUrl;

                String params = null;
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    // Gson skips object fields without @Expose, which controls how model objects
                    // nested in params are serialized. Map entries and plain values are written as
                    // usual.
                    params = gson.toJson(request.params);
                    TagLogger.logInfo(TAG, "Url: " + requestUrl + ", request: " + params);

                    Map<String, String> requestParams = buildRequestParams(params, requestUrl);
                    requestBody = new JSONObject(requestParams).toString();
                    new Thread(requestRunnable).start();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (request.retries == 1) {//A simple request with image data.
                handleImageRequest(request);
            }
        }
    }

    /**
     * Starts one worker for the simple queue. The worker calls this again before each callback,
     * which keeps draining the queue.
     */
    public synchronized void startSimple() {
        TagLogger.logInfo(TAG, "startSimple entered, size=" + simpleRequestQueue.size());
        if (simpleRequestQueue != null && simpleRequestQueue.size() < 1) {
            return;
        }

        if (simpleRequestQueue != null && simpleRequestQueue.size() >= 1) {
            new Thread(simpleRequestRunnable).start();
        }
    }

    /**
     * Posts a past day's statistics as a social comment when the user's privacy setting allows it.
     * Days at or below the fixed lower bound, and today, are skipped. The comment text is the
     * formatted month and day followed by Statistics, with the day's totals attached.
     */
    private void postDayTotalComment(DayTotalDataModel dtm) {
        if (dtm != null && dtm.mDayBeginTime > 1388505600 &&
                dtm.mDayBeginTime < TimeUtils.getTodayBeginTime()) {
            UserProfileModel profile = SessionState.getInstance().getUserProfile();
            if (profile != null && profile.mTagPrivacy.mAutoposthealthtotal != 0) {
                try {
                    Map<String, Object> mapParams = new HashMap<String, Object>();
                    mapParams.put("replytoid", -1);
                    mapParams.put("type", 1);
                    String typeComment = TimeUtils.formatMonthDay(dtm.mDayBeginTime, "");
                    typeComment = String.format(Locale.US, "%s Statistics", typeComment);
                    mapParams.put("content", typeComment);
                    mapParams.put("time", TimeUtils.getCurrentTimeSeconds());
                    mapParams.put("userid", profile.mMemberId);
                    mapParams.put("replycommentid", 0);
                    mapParams.put("replyuserid", 0);
                    mapParams.put("security", 0);
                    mapParams.put("todayTotal", dtm.castToDtdmMap());
                    addRequest(new NetworkRequest("sendComment", mapParams, null));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps a single record in a list; a null model queues nothing.
     */
    public void uploadAlarmConnectionStatus(ClingBleAlarmConnectionModel model, RequestCallback callback) {
        if (model != null) {
            ArrayList<ClingBleAlarmConnectionModel> arr = new ArrayList<ClingBleAlarmConnectionModel>();
            arr.add(model);
            uploadAlarmConnectionStatusList(arr, callback);
        }
    }

    /**
     * Uploads only for a logged-in member whose id is above 0. The timezone of the last trail is
     * sent for the whole list. The trails' timestamps go into req.tag, so the trink/report success
     * handler marks exactly these rows uploaded.
     */
    public void uploadAlarmConnectionStatusList(ArrayList<ClingBleAlarmConnectionModel> arrTrails, RequestCallback callback) {
        if (arrTrails != null && arrTrails.size() > 0) {
            int userId = SessionState.getInstance().getUserMemberId();
            if (userId > 0) {
                ArrayList<Map<String, Object>> arrMapData = new ArrayList<Map<String, Object>>();
                ArrayList<Long> arrTimeStamps = new ArrayList<Long>();
                long timeZone = 0;
                for (ClingBleAlarmConnectionModel trail : arrTrails) {
                    arrMapData.add(trail.toUploadMap());
                    arrTimeStamps.add(trail.mlTimeStamp);
                    timeZone = trail.mlTimezone;
                }

                Map<String, Object> mapParams = new HashMap<String, Object>();
                mapParams.put("userid", userId);
                mapParams.put("", timeZone);
                mapParams.put("data", arrMapData);

                NetworkRequest req = new NetworkRequest("uploadAlarmConnectionStatus", mapParams, callback);
                req.tag = SdkUtils.deepCopy(arrTimeStamps);
                try {
                    addRequest(req);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends up to 500 alarm records that are not yet marked uploaded, in one request with no
     * callback.
     */
    public void uploadDirtyBleConnectionList() {
        if (ClingDatabaseHelper.getInstance() != null) {
            ArrayList<ClingBleAlarmConnectionModel> arrDirtyTrails = ClingDatabaseHelper.getInstance().getUnuploadedBleAlarms(500);
            if (arrDirtyTrails != null && arrDirtyTrails.size() > 0) {
                uploadAlarmConnectionStatusList(arrDirtyTrails, null);
            }
        }
    }

    /**
     * Adds the JSON content type, device id, time, model, app version, credential and User-Agent
     * to main-queue and ClingHttpGet connections. sdkMode adds a third-party marker and, if set,
     * the app id. If the package lookup fails, no headers are set.
     */
    private void setCommonHeaders(URLConnection conn) {
        if (deviceId == null || deviceId.length() <= 0 || deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = defaultDeviceId;
        }

        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            long timestamp = TimeUtils.getCurrentTimeSeconds();

            String shortVersion = versionName;
            // The credential takes versionName as its version argument, not the longer
            // appVersionInfo used in the body wrapper.
            String passwordString = createCredential(deviceId, timestamp, shortVersion);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + "utf-8");
            conn.setRequestProperty("Cling-MId", deviceId);
            conn.setRequestProperty("Cling-Time", String.valueOf(timestamp));
            conn.setRequestProperty("Cling-M", android.os.Build.MODEL);
            conn.setRequestProperty("Cling-AV", versionName);
            conn.setRequestProperty("Cling-Pass", passwordString);
            conn.setRequestProperty("User-Agent", userAgent);
            if (SdkUtils.sdkMode) {
                conn.setRequestProperty("Cling-Third", "SDK");
                if (appId != null && appId.length() > 0) {
                    conn.setRequestProperty("Cling-AppId", appId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void broadcastTimestamp(long timestamp, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(KEY_BROADCAST_TIMESTAMP, timestamp);

        ClingNetWorkService.this.sendBroadcast(intent);
    }

    /**
     * In sdkMode, bodies for the app-id check and SDK firmware paths are RSA-encrypted after
     * initCipher installs the public key. All other bodies are returned unchanged.
     */
    private String processRequestBody(String json, String url) {
        if (SdkUtils.sdkMode && url != null &&
                (url.contains("sdk/checked") || url.contains("sdk/firmware"))) {
            if (!TextUtils.isEmpty(json)) {
                initCipher();
                // For SDK APP ID checking.
                json = RsaUtil.encrypt(json);
            }
        }
        return json;
    }

    /**
     * Wraps the JSON parameters in the outer object that becomes the POST body. It holds device
     * id, version string, timestamp, signature, request body, language, package version and, in
     * sdkMode, AppId. It returns null if the package lookup fails.
     */
    private Map<String, String> buildRequestParams(String json, String url) {
        Map<String, String> headers = null;

        if (deviceId == null || deviceId.length() <= 0 || deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = defaultDeviceId;
        }

        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            String languageCode = SdkUtils.getLanguage();
            String langCode = "";
            if (!languageCode.equals("") && !languageCode.equals("")) {
                langCode = "";
            }
            else {
                langCode = languageCode;
            }
            String timestamp = String.valueOf(TimeUtils.getCurrentTimeSeconds());

            headers = new HashMap<String, String>();
            headers.put("udid", deviceId);
            headers.put("version", appVersionInfo);
            headers.put("timestamp", timestamp);
            // The signature covers the JSON before processRequestBody may encrypt it, and it uses
            // the same timestamp string that is sent in the wrapper.
            headers.put("signature", createSignatureWithParamString(json, timestamp));
            headers.put("request_body", processRequestBody(json, url));
            headers.put("lang", langCode);
            headers.put("", version);

            if (SdkUtils.sdkMode && appId != null) {
                headers.put("AppId", appId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return headers;
    }

    /**
     * Joins fields with pipes and returns their HMAC-SHA1 in Base64. In sdkMode the order is
     * appId, deviceId, appVersionInfo, timestamp, method, params, keyed by appSecret. Otherwise it
     * is appVersionInfo, Base64 device id, timestamp, method, params: version 9_2.1_15, device id
     * 12, timestamp 100 and params {} give 9_2.1_15|MTI=|100||{}.
     */
    public static String createSignatureWithParamString(String paramString, String timestamp) {
        String key = "";
        String method = "";
        if (SdkUtils.sdkMode) {
            key = appSecret;
            if (key == null) {
                key = "";
            }
        }

        String override_useridString;
        if (SdkUtils.sdkMode) {
            override_useridString = (appId == null ? "" : appId);
            method = "";
            override_useridString += "|" + deviceId;
            override_useridString += "|" + appVersionInfo;
            override_useridString += "|" + timestamp;
            override_useridString += "|" + method;
            override_useridString += "|" + paramString;
        } else {
            String deviceIdBase64 = Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);
            override_useridString = appVersionInfo + "|" + deviceIdBase64 +
                    "|" + timestamp + "|" + method + "|" + paramString;
        }

        String signature = hmacSha1(key, override_useridString);
        return signature;
    }

    /**
     * Joins device id, version string, parameters and timestamp with no separators before hashing.
     */
    public static String createSignatureWithParamStringOld(String paramString, String timestamp) {
        String key = "";
        String override_useridString = deviceId + appVersionInfo + paramString + timestamp;
        return hmacSha1(key, override_useridString);
    }

    /**
     * Any exception, such as an unavailable algorithm, yields an empty string instead of throwing,
     * so the request is still sent with that signature value.
     */
    private static String hmacSha1(String key, String value) {
        String result = "";
        try {

            // Get an hmac_sha1 key from the raw key bytes.
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            // Get an hmac_sha1 Mac instance and initialize with the signing key.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes.
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

            // Base64 encode the hmac.
            result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Builds the RSA public key and installs it in RsaUtil. This runs before every encrypted body,
     * and failures are only printed.
     */
    private void initCipher() {
        try {
            RSAPublicKey publicKey = RsaUtil.buildPublicKey("",
                    "");
            RsaUtil.setPublicKey(publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image requests carry the bitmap in request.bitmap and use request.priority as the quality
     * flag: 0 selects PNG, anything else JPEG. A missing bitmap or failed compression drops the
     * head and moves on.
     */
    private void handleImageRequest(NetworkRequest request) {
        if (request == null || request.retries != 1) {
            requestQueue.poll();
            start();
            return;
        }
        Bitmap bitmap = request.bitmap;
        int quality = request.priority;
        if (bitmap == null) {
            requestQueue.poll();
            start();
            return;
        }

        if (bitmap != null) {
            byte[] imageBuffer = null;
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (quality == 0) {
                format = Bitmap.CompressFormat.PNG;
            }
            imageBuffer = SdkUtils.compressBitmap(bitmap, format);

            if (imageBuffer != null) {
                uploadImageBytes(quality, imageBuffer, request);
            } else {
                requestQueue.poll();
                start();
            }
        }
    }

    /**
     * The upload runs on the calling thread, inside the synchronized startNetworkAccess, so other
     * synchronized queue methods wait until it returns. On NonRepeatableRequestException the head
     * stays queued and is resent while imageRetryCount is below 10. Any other exception drops the
     * head.
     */
    private void uploadImageBytes(int quality, byte[] imageBuffer, NetworkRequest request) {
        try {
            ImageUploader.uploadImage(quality, imageBuffer, deviceId, appVersionInfo, request);
            if (requestQueue != null) {
                requestQueue.poll();
                start();
            }
            imageRetryCount = 0;
        } catch (NonRepeatableRequestException ex) {
            ex.printStackTrace();
            imageRetryCount++;
            if (imageRetryCount < maxImageRetryCount) {
                TagLogger.logInfo(TAG, "upload image retry again");
                if (requestQueue != null) {
                    start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestQueue != null) {
                requestQueue.poll();
                start();
            }
        }
    }

    /**
     * Reports a file-download failure to the request's callback, if it has one.
     */
    private void notifyCallback(NetworkRequest request, Object obj) {
        if (request != null && request.callback != null) {
            request.callback.onError(request, obj);
        }
    }

    /**
     * Shared failure path. It clears requestInFlight, then either schedules a delayed resend of a
     * minute or chart upload, or drops the head, starts the next request and reports the Throwable
     * to its callback. The Throwable is null when the network was down.
     */
    private void handleNetworkError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        requestInFlight = false;
        if (!retryIfNeeded()) {
            if (requestQueue != null) {
                NetworkRequest req = requestQueue.poll();
                start();
                if (req != null && req.callback != null) {
                    TagLogger.logNotice(TAG, "cling network failed with exception for request: " + req.action);
                    req.callback.onError(req, e);
                }
            }

            if (e != null) {
                TagLogger.logWarning(TAG, "cling network failed with exception: %s, ex: %s, cause: %s, msg: %s",
                        requestUrl, e, e.getCause(), e.getMessage());
            }
        }
    }

    private void onNetworkDown() {
        handleNetworkError(null);
    }

    /**
     * Retries only minute uploads and chart uploads, each while its counter is at most
     * maxRetryCount. The nth retry waits n seconds, so six retries take 21 seconds in total. The
     * head is not polled, so retryRunnable's start() resends it.
     */
    private boolean retryIfNeeded() {
        boolean retry = false;
        int retryCount = 0;
        if (activityRetryCount <= maxRetryCount &&
                requestUrl.startsWith(mServerBaseUrl + "data/activity2?access_token")) {
            retry = true;
            activityRetryCount++;
            retryCount = activityRetryCount;
        } else if (chartRetryCount <= maxRetryCount &&
                requestUrl.startsWith(mServerBaseUrl + "data/chart/set")) {
            retry = true;
            chartRetryCount++;
            retryCount = chartRetryCount;
        }
        if (retry) {
            TagLogger.logInfo(TAG, "retry: %s, times:%d", requestUrl, retryCount);
            retryHandler.postDelayed(retryRunnable, retryCount * 1000);
        }
        return retry;
    }

    /**
     * Returns one day's bubbles with fixed range settings, using the start of the day as time. It
     * returns null when the day has no bubbles, so doSportsDatasBubbleUpload leaves that day out.
     */
    private Map<String, Object> buildDayBubbleMap(long dayBeginTime, long dayEndTime) {
        Set<TimeActivityModel> arrTimeActivityCur =
                SdkUtils.getTimeActivities(dayBeginTime, dayEndTime, false);
        if (arrTimeActivityCur == null) {
            TagLogger.logInfo(TAG, "doSportsDatasDayBubble() no timeline bubble");
        } else {
            ArrayList<Map<String, Object>> arrMap = new ArrayList<Map<String, Object>>();
            for (TimeActivityModel activity : arrTimeActivityCur) {
                if (activity != null) {
                    Map<String, Object> mapBubble = activity.translateToUploadMap();
                    arrMap.add(mapBubble);
                }
            }
            if (arrMap.size() <= 0) {
                TagLogger.logInfo(TAG, String.format("doSportsDatasDayBubble() arrMap is 0, startDayTime=%d, endDayTime=%d",
                        dayBeginTime, dayEndTime));
                return null;
            } else {
                Map<String, Object> mapUpload = new HashMap<String, Object>();
                mapUpload.put("bubbles", arrMap);
                mapUpload.put("range", 120);
                mapUpload.put("sleeprange", 600);
                mapUpload.put("activityrange", 300);
                mapUpload.put("time", TimeUtils.getDayBeginTime(dayBeginTime));
                return mapUpload;
            }
        }
        return null;
    }
}
