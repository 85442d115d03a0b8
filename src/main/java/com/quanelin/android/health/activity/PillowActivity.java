package com.quanelin.android.health.activity;

import com.quanelin.android.health.base.YunBaseActivity;

/** Plain screen: the sleep pillow's screen, opened from the record tab; its own page is not written yet. */
public class PillowActivity extends YunBaseActivity {
    /** Set by the pillow's BluetoothLeService while a history sync runs. */
    public static boolean syncing;
}
