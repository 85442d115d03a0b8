package com.quanelin.android.health.cardiocheck.callback;

import android.content.Context;
import android.content.Intent;

/** The lipid meter's link: connected, disconnected, and each report it sends as spaced hex text. */
public interface ConnectionListener {
    void onConnected(Context context, Intent data);

    void onDisconnected(Context context, Intent data);

    /**
     * From BluetoothConnector, action is ACTION_DATA_AVAILABLE and data is spaced upper-case hex,
     * e.g. "0A FF", delivered on the main thread.
     */
    void onDataReceived(String action, String data);
}
