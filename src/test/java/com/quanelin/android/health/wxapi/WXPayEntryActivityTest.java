package com.quanelin.android.health.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The WeChat app hands its payment answer to the exported .wxapi pay entry, which broadcasts it to the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent the WeChat app sends back with its answer (the opensdk's message fields and checksum). */
    private static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat starts this entry from its own process, so the manifest must export it. The test
        // fails early if it does not.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, entry), 0).exported);
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        // The checksum extra is built from the same content, sdkVersion and package values as the
        // extras beside it, so change them together. The command type is the response's own type.
        return new Intent().setClassName(app, entry.getName()).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    @Test
    public void aPaymentResultIsBroadcastToThePayScreen() throws Exception {
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        paid.prepayId = "wx-prepay-1";
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, paid)).setup().get();

        // The answer reaches the pay screen only as a broadcast. The last broadcast sent is the
        // entry's answer.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.kaiyun.pay.PayActivity", result.getAction());
        // The error code travels as text, not as an int extra.
        assertEquals(String.valueOf(BaseResp.ErrCode.ERR_USER_CANCEL), result.getStringExtra("errCode"));
        // The entry finishes itself once it has passed the answer on.
        assertTrue(entry.isFinishing());
    }
}
