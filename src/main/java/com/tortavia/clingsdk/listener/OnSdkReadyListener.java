/*
 * Callback with one method for readiness and one for failure with a message.
 */
package com.tortavia.clingsdk.listener;

public interface OnSdkReadyListener {
    void onClingSdkReady();
    void onFailed(String strMsg);
}
