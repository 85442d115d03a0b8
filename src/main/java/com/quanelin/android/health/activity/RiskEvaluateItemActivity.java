package com.quanelin.android.health.activity;

import com.quanelin.android.health.base.YunBaseActivity;

/** Plain screen: a risk evaluation item, opened from the discover tab, HealthTest and HealthPsqs; its own page is not written yet. */
public class RiskEvaluateItemActivity extends YunBaseActivity {
}
