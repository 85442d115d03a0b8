package com.tortavia.clingsdk.listener;

/**
 * Outcome of an SDK request: exactly one of these is called.
 */
public interface OnNetworkListener {
    /**
     * Both arguments are untyped; each request decides what they hold.
     */
    void onSucceeded(Object result, Object extra);
    void onFailed(int errorCode, String errorMsg);
}
