package com.quanelin.android.health.activity;

import com.quanelin.android.health.base.YunBaseActivity;

/** Plain screen: the health questionnaire (CHQ) page, opened from the campaign page, HealthPsqs and messages; its own page is not written yet. */
public class CHQActivity extends YunBaseActivity {
}
