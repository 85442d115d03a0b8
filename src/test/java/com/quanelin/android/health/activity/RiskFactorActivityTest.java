package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.HealthCondition;
import com.quanelin.android.health.entity.HealthRiskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.Jobs;
import host.Screens;

@RunWith(RobolectricTestRunner.class)
public class RiskFactorActivityTest {

    @Test
    public void listsTheHomePageRisksAndOpensTheTappedOnesExplanation() {
        HealthCondition condition = new HealthCondition();
        condition.setHealthRiskList(Arrays.asList(new HealthRiskList("http://127.0.0.1/risk/1.html", "肥胖"),
                new HealthRiskList("http://127.0.0.1/risk/2.html", "吸烟")));
        // The home page's condition is passed whole, as a Serializable under "serializable".
        Intent intent = new Intent().putExtra("serializable", condition);
        RiskFactorActivity activity = Robolectric.buildActivity(RiskFactorActivity.class, intent).setup().get();

        ListView risks = (ListView) activity.findViewById(R.id.lv_risk_factor_health);
        assertEquals(2, risks.getAdapter().getCount());
        // Position 1 is the second risk, 吸烟, so its URL and name must be the ones passed on.
        risks.performItemClick(null, 1, 1);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/risk/2.html", opened.getStringExtra("url"));
        // The risk's name goes to the web page as its title.
        assertEquals("吸烟", opened.getStringExtra("useSelfTitle"));
    }

    @Test
    public void homePagesRiskFactorsShowTheTrendOfTheLastTwoMeasurements() throws Exception {
        Screens.startServer();
        // The first element of the login result is the user id that the uploads below are filed
        // under.
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        // A rise from 120 to 145 in the high pressure is what should produce the single
        // rising-pressure trend.
        for (String high : new String[]{"120", "145"}) { // two blood pressures taken on the meter
            new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + "/bloodPressure/manual")
                    .post(new okhttp3.FormBody.Builder().add("userId", userId).add("highPress", high).add("lowPress", "80")
                            .add("pulse", "70").build()).build()).execute().close();
        }
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(1.5); // the health page loads
        // The left block of the first fragment on the discover tab opens the risk factor screen.
        Screens.shownFragments(main).get(0).getView().findViewById(R.id.rl_left).performClick();
        Activity risks = Screens.next(5);
        ListView trends = (ListView) risks.findViewById(R.id.lv_risk_factor_trend);
        // Two measurements of one kind give exactly one trend row.
        assertEquals(1, trends.getAdapter().getCount());
        assertEquals("血压上升", Jobs.text(trends.getAdapter().getView(0, null, trends), R.id.ky_health_comment));
    }
}
