/*
 * Receives the outcomes of a NetworkRequest, and each method gets the request back so
 * implementations can branch on its url or tag.
 */
package com.tortavia.clingsdk.network;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public interface RequestCallback {
	void onSuccess(NetworkRequest request, Object data);
	
	@Deprecated
	void onSuccessText(NetworkRequest request, String data);
	
	boolean onMapResponse(NetworkRequest request, HashMap<String, Object> data);
	
	boolean onHttpResponse(NetworkRequest request, HttpResponse response);
	
	void onError(NetworkRequest request, Object data);
}
