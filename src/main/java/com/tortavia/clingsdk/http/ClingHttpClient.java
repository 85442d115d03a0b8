/*
 * Posts JSON requests to a cloud service one at a time from a bounded queue. Static settings
 * (context, app id, signing key, device id) are set by init and shared by all instances; init must
 * come first, because header and envelope building read appContext. processNext peeks the head,
 * sets its url from its action and starts a thread running requestRunnable, which calls
 * postRequest. postRequest wraps the params in a signed envelope (toJsonBody, buildRequestParams,
 * buildSignature) and adds identity headers (applyHeaders, buildPass). The completion paths remove
 * the head and call processNext before invoking the request's callback.
 */
package com.tortavia.clingsdk.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortavia.clingsdk.network.NetworkRequest;
import com.tortavia.clingsdk.network.RequestCallback;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ClingHttpClient {
    private static final String TAG = ClingHttpClient.class
            .getSimpleName();

    // Properties
    private static String deviceId = null;
    /**
     * Fallback device id, used whenever neither the stored id nor the telephony id is usable.
     */
    private static String defaultDeviceId = "";
    private static String appId = null;
    private static String signKey = null;
    private static String userAgent = null;
    private final String sdkUserAgent = "Cling_android/java 1.4/";
    private static Context appContext = null;
    /**
     * Public and static; request urls are built from it, and requestRunnable matches login and
     * logout urls by prefix against it.
     */
    public static String baseUrl = SdkUtils.cloudUrl("http://enterprise.tortavia.com:8072/");
    /**
     * Timeouts in milliseconds; requestRunnable rewrites both before every post, so they hold the
     * values for the request in flight.
     */
    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;

    /**
     * Capacity 64. The head is the request in flight: dispatch only peeks it, and it is polled
     * when it completes.
     */
    private ArrayBlockingQueue<NetworkRequest> requestQueue = null;

    public ClingHttpClient() {
        requestQueue = new ArrayBlockingQueue<NetworkRequest>(64);


    }

    /**
     * Returns null when udid is null. SDK mode joins "udid:", the udid, the timestamp and the
     * version with the separator literals, then Base64-encodes the result without line wrapping
     * and digests it. Otherwise the Base64 forms of the udid and the timestamp are joined and
     * digested, and the digest text is Base64-encoded without padding and upper-cased; version is
     * not used in that branch.
     */
    private String buildPass(String udid, long timestamp, String version) {
        String pass = null;
        if (udid != null) {
            if (SdkUtils.isSdkMode) {
                StringBuilder sb = new StringBuilder();
                sb.append("udid");
                sb.append(":");
                sb.append(udid);
                sb.append("");
                sb.append(timestamp);
                sb.append("");
                sb.append(version);

                pass = SdkUtils.digest(Base64.encodeToString(
                        sb.toString().getBytes(), Base64.NO_WRAP));
            } else {
                String tmp = Base64.encodeToString(udid.getBytes(),
                        Base64.NO_WRAP);
                StringBuilder sb = new StringBuilder();
                sb.append(tmp);
                sb.append("");
                sb.append(Base64.encodeToString(String.valueOf(timestamp)
                        .getBytes(), Base64.NO_WRAP));
                String bas = SdkUtils.digest(sb.toString());
                // Locale.US keeps upper-casing independent of the device locale; a Turkish locale,
                // for example, would map 'i' to a dotted capital.
                pass = Base64.encodeToString(bas.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP)
                        .toUpperCase(Locale.US);
            }
        }
        return pass;
    }

    /**
     * Returns the Base64 HMAC-SHA1 of message under key, both encoded as UTF-8. Any exception,
     * including a null key or message, is swallowed and the initial value of hashString is
     * returned.
     */
    private static String hmacSha1(String key, String message) {
        String hashString = "";
        try {
            // Get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes("UTF-8");
            // HMAC pads a short key with zero bytes, so an empty key signs as a single zero byte
            // does; SecretKeySpec refuses an empty key
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes.length > 0 ? keyBytes : new byte[1], "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));

            // NO_WRAP keeps the signature on a single line, with no embedded newline.
            hashString = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return hashString;
    }

    /**
     * Builds a pipe-delimited string and signs it with hmacSha1. In SDK mode the fields are appId,
     * deviceId, version, time, tmp and json, signed with signKey when it is set. Otherwise they
     * are version, the Base64 deviceId, time, tmp and json, signed with the initial key. With
     * appId "A", deviceId "D", version "V", time "T" and json "{}", SDK mode signs "A|D|V|T|",
     * then tmp, then "|{}".
     */
    public static String buildSignature(String json, String time,
                                        String version) {

        String key = "";
        String res = null;

        String tmp = "";



        if (SdkUtils.isSdkMode) {
            if (signKey != null) {
                key = signKey;
            }


            StringBuilder sb = new StringBuilder();
            // A null appId is skipped but its pipe is still appended, so the remaining fields keep
            // their positions.
            if (appId != null) {
                sb.append(appId);
            }
            sb.append("|");
            // In SDK mode a null deviceId is appended as the text "null"; the other branch calls
            // getBytes on it and needs it non-null.
            sb.append(deviceId);
            sb.append("|");
            sb.append(version);
            sb.append("|");
            sb.append(time);
            sb.append("|");
            sb.append(tmp);
            sb.append("|");
            sb.append(json);
            res = sb.toString();

        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(version);
            sb.append("|");
            sb.append(Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP));
            sb.append("|");
            sb.append(time);
            sb.append("|");
            sb.append(tmp);
            sb.append("|");
            sb.append(json);

            res = sb.toString();
        }

        res = hmacSha1(key, res);

        return res;
    }

    /**
     * Serialises params with Gson, then wraps that JSON text in the envelope map from
     * buildRequestParams and returns the envelope as a JSONObject string, with the original params
     * nested as a string under request_body. Returns null for null params and on any Exception or
     * OutOfMemoryError; postRequest then sends no body.
     */
    private String toJsonBody(Map<String, Object> params) {
        String res = null;
        JSONObject jsonObject = null;
        if (params == null) {
            res = null;
        } else {
            try {
                GsonBuilder gsonb = new GsonBuilder();
                // Map entries are still written, but values that are objects contribute only their
                // @Expose fields.
                gsonb = gsonb.excludeFieldsWithoutExposeAnnotation();
                Gson gson = gsonb.create();
                String jsonRequest = gson.toJson(params);
                Map<String, String> paramsLeft = buildRequestParams(jsonRequest);
                jsonObject = new JSONObject(paramsLeft);

                if (jsonObject != null) {
                    res = jsonObject.toString();
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Builds the flat envelope: udid, version, timestamp, signature, request_body, lang, the raw
     * app version and, in SDK mode, AppId. An unusable deviceId (null, empty or "null" in any
     * case) is replaced in the static field, so later headers and signatures use the same value.
     * Returns null if the package lookup fails.
     */
    private Map<String, String> buildRequestParams(String jsonString) {Map<String, String> params = null;
        // Get info from PackageManager
        if (deviceId == null || deviceId.length() <= 0
                || deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = defaultDeviceId;

        }
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(appContext.getPackageName(),
                    0);


            // Raw app version as versionName(versionCode), for example "2.3.1(45)"; a null
            // versionName is concatenated as "null".
            String ver = info.versionName + "(" + info.versionCode + ")";

            // Envelope version is OS release, versionName (or "0" when null) and versionCode
            // joined by underscores, for example "11_2.3.1_45".
            StringBuilder sb = new StringBuilder();
            sb.append(Build.VERSION.RELEASE);
            sb.append("_");
            sb.append((info.versionName == null) ? "0" : info.versionName);
            sb.append("_");
            sb.append(info.versionCode);

            String version = sb.toString();

            String lang = SdkUtils.getLanguage();

            if (!lang.equals("") && !lang.equals("")) {
                lang = "";
            }

            // The same seconds value goes into both timestamp and the signature, so the signed
            // string can be rebuilt from the envelope fields.
            String time = String.valueOf(TimeUtils.getCurrentTimeSeconds());
            params = new HashMap<String, String>();
            params.put("udid", deviceId);
            params.put("version", version);
            params.put("timestamp", time);


            // The signature covers the serialised params, so request_body must be sent exactly as
            // signed.
            params.put("signature",buildSignature(jsonString, time, version));

            params.put("request_body", jsonString);


            params.put("lang", lang);
            params.put("", ver);
            if (SdkUtils.isSdkMode && appId != null) {
                params.put("AppId", appId);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Must be called before the first request. The application context is kept, so this static
     * field holds no Activity.
     */
    public static void init(Context context, String aid, String key)
    {
        appContext = context.getApplicationContext();

        appId = aid;
        signKey = key;

    }



    /**
     * Removes the head, starts the next request, then reports the failure to the removed request's
     * callback. throwable is null when the network is down.
     */
    private void onRequestFailed(Throwable throwable) {
        if (throwable != null)
            throwable.printStackTrace();
        NetworkRequest request = null;
        if (requestQueue != null) {
            request = requestQueue.poll();
            processNext();

            if (request != null && request.callback != null) {

                TagLogger.logNotice(TAG, "cling network failed with exception for request: " + request.action);

                request.callback.onError(request, throwable);

            }
        }
    }

    /**
     * Resolves a usable device id first: the stored one, then the telephony id (a
     * SecurityException when the permission is missing is caught), then the default. It then sets
     * the JSON content type and the Cling identity headers. Cling-AV carries versionName only,
     * unlike the envelope version.
     */
    private void applyHeaders(URLConnection conn) {
        if (deviceId == null || deviceId.length() <= 0
                || deviceId.compareToIgnoreCase("null") == 0) {
            try {
                deviceId = ((TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            if (deviceId == null || deviceId.length() <= 0
                    || deviceId.compareToIgnoreCase("null") == 0) {
                deviceId = defaultDeviceId;
            }
        }
        PackageManager pm = appContext.getPackageManager();
        try {
            String version = pm.getPackageInfo(appContext.getPackageName(), 0).versionName;
            long time = TimeUtils.getCurrentTimeSeconds();
            // The pass uses this call's own seconds value, which is also the one sent in
            // Cling-Time.
            String pass = buildPass(deviceId, time, version);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
            conn.setRequestProperty("Cling-MId", deviceId);
            conn.setRequestProperty("Cling-Time", String.valueOf(time));
            conn.setRequestProperty("Cling-M", Build.MODEL);
            conn.setRequestProperty("Cling-AV", version);
            conn.setRequestProperty("Cling-Pass", pass);
            conn.setRequestProperty("User-Agent", userAgent);


            // SDK mode adds Cling-Third, and adds Cling-AppId only when appId is non-empty.
            if (SdkUtils.isSdkMode) {
                conn.setRequestProperty("Cling-Third", "SDK");
                if (appId != null && appId.length() > 0) {
                    conn.setRequestProperty("Cling-AppId", appId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the response body on HTTP 200 and null otherwise. Every non-200 and exception path
     * has already polled the head and notified its callback, with null for a bad status or the
     * exception via onRequestFailed.
     */
    private byte[] postRequest(String urlstr, Map<String, Object> params) {

        HttpURLConnection conn;
        byte[] response = null;
        String json = toJsonBody(params);


        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Headers must be set before getOutputStream, because HttpURLConnection rejects
            // request properties once it has connected.
            applyHeaders(conn);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (json != null) {
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes());
                out.flush();
                out.close();
            }

            // getResponseCode sends the request if it has not been sent and blocks until the
            // status line arrives.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TagLogger.logWarning(TAG, "request response code is " + conn.getResponseCode());

                if (requestQueue != null) {
                    NetworkRequest request = requestQueue.poll();
                    if (request != null && request.callback != null) {
                        request.callback.onError(request, null);
                    }
                    // The connection is closed before the next request is started.
                    conn.disconnect();
                    processNext();
                }


            } else {
                response = SdkUtils.readStream(conn
                        .getInputStream());
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            onRequestFailed(e);
        } catch (ProtocolException e) {
            e.printStackTrace();
            onRequestFailed(e);
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFailed(e);
        }


        return response;
    }

    private void handleNetworkDown() {
        onRequestFailed(null);
    }

    /**
     * Runs on a new thread for each dispatched request. It peeks rather than polls, so the request
     * stays at the head, and processNext sees it, until one of the completion paths removes it.
     */
    Runnable requestRunnable=new Runnable() {
        @Override
        public void run() {
            NetworkRequest request =  requestQueue.peek();
            byte[] bytes = null;
            if (request != null && request.url != null) {
                if (!SdkUtils.isNetworkAvailable()) {
                    TagLogger.logInfo(TAG, "Network is down!!!");
                    handleNetworkDown();
                } else {
                    // Only spaces are percent-encoded here; any other character is passed through
                    // unchanged.
                    String url = request.url.replace(" ", "%20");

                    // Logins get a longer timeout
                    if (url.startsWith(baseUrl + "auth/email/login")) {
                        connectTimeout = 180 * 1000;
                        readTimeout = 180 * 1000;
                    } else {
                        connectTimeout = 30 * 1000;
                        readTimeout = 30 * 1000;
                    }

                    bytes = postRequest(url, request.params);
                    // A non-empty body takes the success path; a null body means postRequest's
                    // failure handling has normally removed the request already.
                    if (bytes != null && bytes.length > 0 || requestQueue == null) {
                        String result;
                        try {
                            result = new String(bytes);
                            JSONObject jobj = new JSONObject(result);
                            Map<String, Object> kv = new HashMap<>();
                            JsonUtil.jsonObjectToMap(jobj, kv, null);
                            // A body without status_code throws JSONException, and onRequestFailed
                            // then polls the head, which is still this request.
                            String status_code = jobj
                                    .getString("status_code");
                            TagLogger.logInfo(TAG, "Status: " + status_code);

                            if (url.startsWith(baseUrl + "auth/logout")) {
                            }

                            if (requestQueue != null) {
                                // Polled and the next request started before the callbacks run, so
                                // that request's post may overlap this callback.
                                request = requestQueue.poll();
                                processNext();

                                if (request != null) {
                                    TagLogger.logInfo(
                                            TAG,
                                            "Network succeed for url: %s, result: %s",
                                            url, result);

                                    if (request.params != null) {
                                        TagLogger.logInfo(TAG,
                                                "Network succeed for request: %s",
                                                request.params.toString());
                                    }

                                    // A callback is invoked only for a non-empty url; the request
                                    // has already left the queue either way.
                                    RequestCallback callback = request.callback;
                                    if (callback != null && url != null
                                            && url.length() > 0) {
                                        try {
                                            // Fall back to the raw text if the map form is not handled
                                            if (!callback.onMapResponse(request, new HashMap<String, Object>(kv))) {
                                                callback.onSuccessText(
                                                        request, result);
                                            }
                                        } catch (Exception e) {
                                            // Exceptions thrown by either callback are reported
                                            // through onError; the request has already been
                                            // polled, so none is removed twice.
                                            if (request != null && request.callback != null) {
                                                TagLogger.logError(TAG, "onresponse exception for request: " + request.action + "\nexception: " + e.toString());
                                                request.callback.onError(request, e);

                                            }
                                        }

                                    }

                                }
                            }

                        } catch (JSONException e) {
                            onRequestFailed(e);
                        }


                    } else if (requestQueue.peek() == request) {
                        // a failed connection has already taken the request off the queue
                        requestQueue.poll();
                        processNext();
                        if (request.callback != null) {
                            // This failure is reported with a message String instead of a
                            // Throwable.
                            request.callback.onError(request, "got zero return.");
                        }
                    }
                }
            } else {
                TagLogger.logWarning(TAG, "no request or url");
            }

        }
    };


    /**
     * Synchronized, so dispatch decisions are serialised across callers. Only a head with retries
     * 0 is dispatched: signInRequest and signOutRequest get a url and a new thread running
     * requestRunnable. A null or unknown action is dropped, and processNext recurses to the next
     * head, up to the queue capacity.
     */
    public synchronized void processNext() {
        TagLogger.logInfo(TAG, "start entered, size=" + (requestQueue != null ? requestQueue.size() : 0));
        if (requestQueue == null || requestQueue.size() < 1) {
            // Nothing to do.
            return;
        }
        NetworkRequest request = requestQueue.peek();

        if (request.retries == 0) {
            if (request.action == null) {
                // If something went wrong skip to the next request.
                requestQueue.poll();
                processNext();
            } else {
                String url = null;
                if (request.action.equals("signInRequest")) {
                    url = baseUrl + "";
                    request.url = url;
                    // Dispatch leaves the request in the queue; requestRunnable peeks the same
                    // request and a completion path removes it.
                    Thread t = new Thread(requestRunnable);
                    t.start();
                } else if (request.action.equals("signOutRequest")) {
                    url = baseUrl + "";
                    request.url = url;
                    Thread t = new Thread(requestRunnable);
                    t.start();
                } else {
                    // If something went wrong skip to the next request.
                    requestQueue.poll();
                    processNext();
                    return;
                }
            }
        } else if (request.retries == 1) {
        }
    }
}
