/*
 * Carries one server call through the queue: method name, parameters, callback and the state
 * filled in along the way. ApiClient sets action, params, callback and tag. ImageUploader sets
 * url, and callbacks read url and tag to tell replies apart.
 */
package com.tortavia.clingsdk.network;

import android.graphics.Bitmap;

import java.util.Map;

public class NetworkRequest {
	@SuppressWarnings("hiding")
	private static String TAG = NetworkRequest.class.getSimpleName();
	
	public NetworkRequest() {
		
	}
	
    /**
     * A null callback leaves the field null, and retries starts at zero.
     */
    public NetworkRequest(String ctrlAction, Map<String, Object> params, RequestCallback object) {
        this.action = ctrlAction;

        this.params = params;
        this.retries = 0;

        if (object != null) {
            setCallback(object);
        }
    }
    
    public void setCallback(RequestCallback object) {
        this.callback = object;
    }
	
    public String action;
    public String url;
    public Map<String, Object> params;

    public RequestCallback callback = null;
    
    public int retries = 0;
    
    public int priority = 0;
    
    public Map<String, String> headers = null;
    
    public Object tag = null;
    
    public Bitmap bitmap;
}
