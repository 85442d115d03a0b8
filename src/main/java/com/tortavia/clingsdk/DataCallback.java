package com.tortavia.clingsdk;

/**
 * Results of the SDK's data requests to the Cling cloud.
 */
public interface DataCallback {
	void onChallengeLevelChanged();
	/**
	 * Chart requests report only success; there is no failure method for them.
	 */
	void onChartSucceeded();
	void onSportSucceeded();
	void onSportFailed(String errorMsg);
	void onIndexListSucceeded();
	void onIndexListFailed(String errorMsg);
	void onIndexDetailSucceeded();
	void onIndexDetailFailed(String errorMsg);
}
