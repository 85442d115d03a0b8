package com.evnevik;

import android.os.Message;

/**
 * 服务消息接口
 */
public interface MessageCallback {
	/**
	 * Interface fields are implicitly static and final, so these are shared constants.
	 */
	boolean ENABLED = true;
	boolean DISABLED = false;
	
	String getName();

	boolean handleMessage(Message msg);

	void onStart();

	void onStop();
}
