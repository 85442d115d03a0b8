package com.tortavia.clingsdk;

import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfileModel;

import java.util.ArrayList;

/**
 * Events of the SDK, from the band and from the Cling cloud.
 */
public interface EventCallback {
	void onSdkReady();
	void onGattConnected();
	void onGattDisconnected();
	void onDeviceFound(ArrayList<BluetoothDeviceInfo> devices);
	void onSosReceived();
	void onUpgradeComplete();
	void onUpgradeFailed(int errorCode);
	/**
	 * A full device memory during an upgrade gets its own event, apart from onUpgradeFailed.
	 */
	void onUpgradeMemoryFull();
	void onUpgradeProgress(double progress);
	void onMinuteData(MinuteData minuteData);
	void onMinuteListLoaded(ArrayList<MinuteData> minuteDataList);
	void onSyncProgress(float progress);
	void onStreamingCommitted();
	void onLoginSucceeded();
	void onSignUpFailed(String errorMsg);
	void onSignedOut();
	void onUserProfileLoaded(UserProfileModel profile);
	void onUserProfileEdited();
	void onFirmwareInfoReady(String version, int size);
	/**
	 * Reports a byte count, while onUpgradeProgress reports a double.
	 */
	void onFirmwareDownloadProgress(long bytes);
	void onFirmwareDownloaded();
	void onDownloadFailed(String reason);
}
