package com.quanelin.android.health.activity;

import com.quanelin.android.health.base.YunBaseActivity;

/** Plain screen: the blood oxygen meter's measuring screen, opened from the record tab; its own page is not written yet. */
public class OxygenDeviceActivity extends YunBaseActivity {
}
