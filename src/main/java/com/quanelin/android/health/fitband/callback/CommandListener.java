package com.quanelin.android.health.fitband.callback;

/**
 * SIT命令的返回
 */
public interface CommandListener {
    /**
     * result is passed as a string with no parsing here.
     */
    void onCommandResult(String result);
}
