package com.quanelin.android.health.activity;

import com.quanelin.android.health.base.YunBaseActivity;

/** Plain screen: the consultant payment screen, opened from the order detail (payment is not rebuilt); its own page is not written yet. */
public class PayDoctorActivity extends YunBaseActivity {
}
