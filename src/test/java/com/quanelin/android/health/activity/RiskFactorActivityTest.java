package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.HealthCondition;
import com.quanelin.android.health.entity.HealthRiskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RiskFactorActivityTest {

    @Test
    public void listsTheHomePageRisksAndOpensTheTappedOnesExplanation() {
        HealthCondition condition = new HealthCondition();
        condition.setHealthRiskList(Arrays.asList(new HealthRiskList("http://127.0.0.1/risk/1.html", "肥胖"),
                new HealthRiskList("http://127.0.0.1/risk/2.html", "吸烟")));
        Intent intent = new Intent().putExtra("serializable", condition);
        RiskFactorActivity activity = Robolectric.buildActivity(RiskFactorActivity.class, intent).setup().get();

        ListView risks = (ListView) activity.findViewById(R.id.lv_risk_factor_health);
        assertEquals(2, risks.getAdapter().getCount());
        risks.performItemClick(null, 1, 1);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/risk/2.html", opened.getStringExtra("url"));
        assertEquals("吸烟", opened.getStringExtra("useSelfTitle"));
    }
}
