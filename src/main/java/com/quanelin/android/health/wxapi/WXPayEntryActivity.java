/*
 * Activity that WeChat opens with a payment result: onCreate and onNewIntent both pass the
 * launching intent to the IWXAPI handler, which calls back onReq or onResp. A pay response is
 * turned into a broadcast carrying its error code as text, and the activity then finishes.
 * onCreate must run first, because onNewIntent uses the api created there.
 */
package com.quanelin.android.health.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quanelin.android.health.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

	private IWXAPI api;
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The instance is reused, so setIntent makes later getIntent calls return this newest
		// intent rather than the first one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are forwarded; any other type leaves the activity open on the
		// pay_result layout.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				sendResultBroadcast(String.valueOf(resp.errCode));
				finish();
		}
	}

	/**
	 * 支付结果后的广播
	 * 即 通知给 PayActivity的广播接收器
	 */
	private void sendResultBroadcast(String payErrCode) {
		// Implicit broadcast matched only by its action; the receiver reads the "errCode" extra as
		// a String, so errCode 0 arrives as "0" and -2 as "-2".
		Intent intent = new Intent();
		intent.setAction("com.kaiyun.pay.PayActivity");
		intent.putExtra("errCode", payErrCode);
		sendBroadcast(intent);
	}
}
