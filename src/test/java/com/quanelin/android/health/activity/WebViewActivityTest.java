package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanelin.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheUrlExtraUnderItsOwnTitle() {
        // Both a title and useSelfTitle are given. The action bar must show useSelfTitle, and the
        // page must load the url extra unchanged.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/help/article/5")
                .putExtra("title", "page").putExtra("useSelfTitle", "体脂仪使用说明").putExtra("TAG", "0");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.wv_web_view);
        assertEquals("http://127.0.0.1/help/article/5", shadowOf(webView).getLastLoadedUrl());
        assertEquals("体脂仪使用说明", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
