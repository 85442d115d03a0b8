package com.quanelin.android.health.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quanelin.android.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    private ConfirmDialog dialog;

    @Before
    public void setUp() {
        // The dialog needs a fully set-up activity as its context before it can show.
        dialog = new ConfirmDialog(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void confirmCallsBackWithTheDialogAndLeavesDismissToTheCaller() {
        final List<ConfirmDialog> clicked = new ArrayList<>();
        dialog.setTitleText("提示").setMessage("删除历史记录？").setConfirmText("确定").setConfirmListener(clicked::add);
        dialog.show();

        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();

        assertEquals(1, clicked.size());
        assertSame(dialog, clicked.get(0));
        // The confirm listener receives the dialog itself. The dialog stays open, so dismissing it
        // is up to the listener.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelShowsOnlyWithItsTextAndDismissesWithoutAListener() {
        // The view already exists before show(). The cancel button stays hidden until it is given
        // a text.
        View cancel = dialog.findViewById(R.id.btn_confirm_dialog_cancel);
        assertEquals(View.GONE, cancel.getVisibility());

        dialog.setCancelText("取消");
        dialog.show();
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // No cancel listener is set, yet a click still dismisses the dialog.
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }
}
