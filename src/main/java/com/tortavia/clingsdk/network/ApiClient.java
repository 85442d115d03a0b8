/*
 * Builds a parameter map for each server call and hands it to a ClingNetWorkService queue. Most
 * public methods put named fields into a Map, often reading the member id from SessionState, and
 * pass it to postRequest with a server method name. postRequest wraps the map in a NetworkRequest
 * with an optional tag and the callback, and sendRequest adds that request to the service. With no
 * service set, requests are dropped without notice. Results come back only through the
 * RequestCallback given with each call.
 */
package com.tortavia.clingsdk.network;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.tortavia.clingsdk.util.PrefsManager;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.model.ClingFoundDeviceModel;
import com.tortavia.clingsdk.model.MinuteDataRequestParamModel;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.model.UserProfileModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

@SuppressLint("DefaultLocale")
public class ApiClient {
	private final static String TAG = ApiClient.class.getSimpleName();

	protected ClingNetWorkService service = null;

	/**
	 * Turns on logging for this class's tag before storing the service. A null service is
	 * accepted, and later requests are then no-ops until setService supplies one.
	 */
	public ApiClient(ClingNetWorkService service) {
		TagLogger.enableTag(TAG);

		this.setService(service);
	}
	
	private void signOut2(RequestCallback callback) {
		requestUserData3("signOutRequest", callback);
	}

	/**
	 * Nests the level under a "health" key, so the posted map is {health: {clevel: level}}.
	 */
	public void changeChallengeLevel(int level, RequestCallback callback) {
		Map<String, Object> param = new HashMap<String, Object>();
		Map<String, Object> innerParam = new HashMap<String, Object>();
		
		innerParam.put("clevel", level);
		
		param.put("health", innerParam);
		
		postRequest("changeChallengeLevel", param, callback);
	}

	/**
	 * Numeric fields are sent as strings, and a page size of zero or below falls back to 15. For
	 * example, getHealthIndexList(t, 2, 0, cb) posts pagesize "15" and pageindex "2". The session
	 * member id is sent as read, without the positive check that fetchMinuteData makes.
	 */
	public void getHealthIndexList(long time, int pagenum, int pagesize, RequestCallback callback) {
		Map<String, Object> param = new HashMap<String, Object>();

		int memberId = SessionState.getInstance().getUserProfile().mMemberId;
		
		param.put("userid", String.valueOf(memberId));
		if (pagesize <= 0) {
			pagesize = 15;
		}
		param.put("time", String.valueOf(time));
		param.put("pagesize", String.valueOf(pagesize));
		param.put("pageindex", String.valueOf(pagenum));
		
		postRequest("getHealthIndexList", param, callback);
	}
	

	/**
	 * Fetches minute data between two UTC minutes.
	 * @param startMinute
	 * @param endMinute
	 * @param reqModel optional parameters; its user id, if positive, replaces the session's
	 * @param callback
	 */
	public void fetchMinuteData(long startMinute, long endMinute, MinuteDataRequestParamModel reqModel, RequestCallback callback) {
		int memberId;
		
		// A positive user id in the request model takes precedence over the session's: mnUserId 42
		// posts userid 42 whatever the session holds.
		if (reqModel != null && reqModel.mnUserId > 0) {
			memberId = reqModel.mnUserId;
		}
		else {
			memberId = SessionState.getInstance().getUserMemberId();
		}
		
		// Without a positive member id nothing is queued and the callback is never invoked.
		if (memberId <= 0) {
			// exit early. 
			return;
		}
		
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Unlike getHealthIndexList, userid and the minute bounds are put as numbers, not strings.
		param.put("userid", memberId);
		
		param.put("startutcminute", startMinute);
		param.put("endutcminute", endMinute);
		
		// The request model is attached as the request tag, so the callback can read it back from
		// NetworkRequest.tag.
		postRequest("fetchMinuterData", param, reqModel, callback);
	}
	
	public void fetchMinuteData(long startMinute, long endMinute, RequestCallback callback) {
		fetchMinuteData(startMinute, endMinute, null, callback);
	}

	
	public void getHealthIndex(long time, RequestCallback callback) {
		Map<String, Object> param = new HashMap<String, Object>();

		int memberId = SessionState.getInstance().getUserProfile().mMemberId;
		
		param.put("userid", String.valueOf(memberId));
		param.put("time", String.valueOf(time));

		postRequest("getHealthIndex", param, callback);
	}

	/**
	 * Posts the model's own upload map. A null model, or a null map from toUploadMap, sends
	 * nothing.
	 */
	public void reportFoundDevice(ClingFoundDeviceModel model, RequestCallback callback) {
		if (model != null) {
			Map<String, Object> param = model.toUploadMap();
			
			if (param != null) {
				postRequest("reportFoundDevice", param, callback);
			}	
		}
	}
	
	/**
	 * Sends the user profile to the server.
	 */
	public void setUserProfile2(UserProfile profile, RequestCallback callback) {
		TagLogger.logInfo(TAG, "setUserProfile() entered");

		if (profile != null) {
			Map<String, Object> params = profile.toUploadMap();

			postRequest("setUserProfile", params, callback);
		}
	}

	public void setService(ClingNetWorkService service) {
		this.service = service;
	}

	/**
	 * Any exception from the queue is printed and swallowed, so a failed enqueue reaches no
	 * callback.
	 */
	protected void sendRequest(NetworkRequest request) {
		if (service != null) {
			try {
				service.addRequest(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void signOut(RequestCallback callback) {
		signOut2(callback);
	}

	/**
	 * Posts userid as a string, and adds frienduserid as a number only when it is positive.
	 * requestUserData3 passes -1 to leave it out. Nothing is sent when the session member id is
	 * not positive.
	 */
	public void requestUserData2(String methodName, int friendUserId, RequestCallback callback) {
		UserProfileModel profile = SessionState.getInstance().getUserProfile();
		TagLogger.logInfo(TAG, "requestUserData() user id = %d", profile.mMemberId);

		if (profile.mMemberId > 0) {
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("userid", String.valueOf(profile.mMemberId));
			
			if (friendUserId > 0) {
				params.put("frienduserid", friendUserId);
			}
			
			postRequest(methodName, params, callback);
		}
	}
	
	protected void requestUserData3(String methodName, RequestCallback callback) {
		requestUserData2(methodName, -1, callback);
	}

	/**
	 * The password goes through SdkUtils.encodePassword before posting. mac_address is the fixed
	 * string below, not a value read from the device.
	 */
	public void signIn(String username, String password, RequestCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		String macAddress = "A8-20-66-37-76-F6"; // hard-coded mac address

		params.put("type", "login");
		params.put("username", username);
		params.put("password", SdkUtils.encodePassword(password));
		params.put("mac_address", macAddress);

		postRequest("signInRequest", params, callback);
	}
	
	/**
	 * Fetch custom SDK firmware version. 
	 */
	public void fetchCustomSdkFirmwareVersion(String clingId, String appId, String mac, String version, RequestCallback callback) {
		// appId and version are required, and without either nothing is queued. A missing clingId
		// or mac is sent as an empty string, so both keys are present in every request this method
		// sends.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(version)) {
			return;
		}
		
		if (TextUtils.isEmpty(clingId)) {
			clingId = "";
		}
		
		if (TextUtils.isEmpty(mac)) {
			mac = "";
		}
		
		Map<String, Object> param = new HashMap<String, Object>();
		
		param.put("os", "android");
		param.put("appid", appId);
		param.put("fv", version);
		param.put("clingid", clingId);
		param.put("mac", mac);
		
		postRequest("getCustomSdkFirmwareVersion", param, callback);
	}

	public void postRequest(String methodName, Map<String, Object> params, RequestCallback callback) {
		postRequest(methodName, params, null, callback);
	}
	
	/**
	 * Requests with a null method name or null params are dropped. The tag is assigned after
	 * construction because the NetworkRequest constructor takes no tag.
	 */
	public void postRequest(String methodName, Map<String, Object> params, Object tag, RequestCallback callback) {
		if (methodName != null && params != null) {
			NetworkRequest request = new NetworkRequest(methodName, params, callback);
			
			request.tag = tag;

			sendRequest(request);
		}
	}

	/**
	 * Posts a caller-built map under the same server method that setUserProfile2 uses.
	 */
	public void setUserProfile3(Map<String, Object> data, RequestCallback callback) {
		if (data != null) {
			postRequest("setUserProfile", data, callback);
		}
	}

	/**
	 * Sends a sign-up request; returns false if the user name is not accepted.
	 */
	public boolean signUp(String username, String password, String accountCreateMethod, RequestCallback callback) {
		boolean ret = false;
		
		// The user name must pass either the email check or the account-name check. Only then is
		// the request queued and true returned. AccountCreateMethod is added only when it is
		// non-null.
		if (SdkUtils.isValidEmail(username) || SdkUtils.isValidAccountName(username)) {
			Map<String, Object> params = new HashMap<String, Object>();
			String macAddress = "A8-20-66-37-76-F6"; // hard-coded mac address

			params.put("type", "signup");
			params.put("username", username);
			params.put("password", SdkUtils.encodePassword(password));
			params.put("mac_address", macAddress);
			
			if (accountCreateMethod != null) {
				params.put("AccountCreateMethod", accountCreateMethod);
			}
			
			postRequest("signUpRequest", params, callback);
			
			ret = true;
		}
		else {
			TagLogger.logInfo(TAG, "Not valid email address");
		}
		
		return ret;
	}

	public void getUserProfile2(final RequestCallback callback) {
		TagLogger.logInfo(TAG, "getUserProfile() entered");

		requestUserData3("getUserProfile", callback);
	}

	/**
	 * Exchanges the request token from the login reply for an access token. authCallback passes
	 * itself here so that the token reply returns to it.
	 */
	public void requestAccessToken2(String requestToken, final RequestCallback callback) {
		TagLogger.logInfo(TAG, "requestAccessToken()");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("request_token", requestToken);

		postRequest("getAccessToken", params, callback);
	}

	/**
	 * Drives sign-in by matching the reply URL prefix. A login reply stores the userid and request
	 * token in SessionState, then asks for an access token with this same callback. The token
	 * reply stores the access token in PrefsManager and SessionState, requests the profile and
	 * marks the user logged in. Profile replies and other URLs change nothing, and every map
	 * response returns true.
	 */
	private RequestCallback authCallback = new RequestCallback() {
		@Override
		public void onSuccess(NetworkRequest request, Object data) {
		}

		@Override
		@Deprecated
		public void onSuccessText(NetworkRequest request, String data) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onMapResponse(NetworkRequest request, HashMap<String, Object> data) {
			String url = request.url;
			// The casts expect a "data" map holding request_token as a String and userid as an
			// Integer.
			if (url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/email/login")) {
				Map<String, Object> objects = (Map<String, Object>) data.get("data");

				String requestToken = (String) objects.get("request_token");

				int userId = (Integer) objects.get("userid");

				SessionState.getInstance().getUserProfile().mMemberId = userId;
				SessionState.getInstance().deviceAddress = requestToken;

				requestAccessToken2(requestToken, this);
			}
			else if (url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/token")) {
				// authenticated
				Map<String, Object> objects = (Map<String, Object>) data.get("data");
				String token = (String) objects.get("access_token");

				PrefsManager.getInstance().setAccessToken(token);
				SessionState.getInstance().deviceName = token;

				getUserProfile2(this);

				// The logged-in flag is set right after the profile request is queued, without
				// waiting for its reply.
				PrefsManager.getInstance().setLoggedIn(true);
			}
			else if (url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/profile/get")) {
				// data on user retrieved
			}

			return true;
		}

		@Override
		public boolean onHttpResponse(NetworkRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public void onError(NetworkRequest request, Object data) {
		}
	};

	/**
	 * Only appId is required. clingId and mac are left out when empty, while fv is always put,
	 * even when it is null.
	 */
	public void checkAppId(String clingId, String appId, String mac, String fv, RequestCallback callback) {
		if (TextUtils.isEmpty(appId)) {
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		if (!TextUtils.isEmpty(clingId)) {
			params.put("clingid", clingId);
		}

		params.put("appid", appId);
		params.put("os", "android");
		
		if (!TextUtils.isEmpty(mac)) {
			params.put("mac", mac);
		}
		
		params.put("fv", fv);

		postRequest("checkAppid", params, callback);
	}

	/**
	 * Nothing is sent when SdkUtils returns no version type. The member id is formatted with %d,
	 * which falls under the class-level DefaultLocale suppression.
	 */
	public void getLatestVersion(RequestCallback callback) {
		String type = SdkUtils.getVersionType();

		if (type != null && type.length() > 0) {
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("userid", String.format("%d", SessionState.getInstance().getUserProfile().mMemberId));
			params.put("type", type);
			postRequest("getLatestVersion", params, callback);
		}
	}

	/**
	 * Requires a positive session member id, and userid goes as a number.
	 */
	public void requestLostDevicesList(RequestCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();

		int userid = SessionState.getInstance().getUserProfile().mMemberId;

		if (userid > 0) {
			params.put("userid", userid);
			
			postRequest("reqAllLostedDevicesList", params, callback);
		}
	}
}
