package com.quanelin.android.health.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.quanelin.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    @Test
    public void eachButtonRunsItsOwnActionAndTheBackButtonCanBeHidden() {
        // Built from a plain Activity, so the actions set here are the only ones the buttons can
        // run.
        ActionBar actionBar = new ActionBar(Robolectric.buildActivity(Activity.class).setup().get());
        actionBar.setBackAction(action("back"));
        actionBar.setViewPlusAction(action("plus"));

        // Plus is clicked before back, so the log order shows each button ran its own action.
        actionBar.findViewById(R.id.actionbar_plus).performClick();
        actionBar.findViewById(R.id.actionbar_home_is_back).performClick();
        assertEquals("plus back ", log.toString());

        actionBar.settDisplayBackAsUpEnabled(false);
        assertEquals(View.GONE, actionBar.findViewById(R.id.actionbar_home_is_back).getVisibility());
    }

    /**
     * Each action appends its name and a space, hence "plus back ".
     */
    private final StringBuilder log = new StringBuilder();

    private ActionBar.ActionBarAction action(final String name) {
        return new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.home_icon_oval_normal;
            }

            @Override
            public void onAction(View view) {
                log.append(name).append(' ');
            }
        };
    }
}
