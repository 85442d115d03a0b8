package com.quanelin.android.health.ecg.bluetooth;

import com.quanelin.android.health.base.YunBaseActivity;

/** Plain screen: the ECG recorder's connect screen, opened from EcgActivity; its own page is not written yet. */
public class ConnectActivity extends YunBaseActivity {
}
