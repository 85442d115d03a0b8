/*
 * Receives WeChat SDK callbacks through the Umeng callback activity it extends; onResp maps the
 * response error code to a result label and logs it with the response type, and for mini-program
 * launch responses it also logs the openId, extMsg and errStr fields; incoming requests are
 * ignored.
 */
package com.quanelin.android.health.wxapi;

import com.quanelin.android.health.utils.DebugLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        // Only four error codes are recognised; any other code keeps result at its initial value
        // and is still logged with its type.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "";
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = "";
                break;
            default:
                break;
        }
        DebugLog.logDebugWithTag("", result + ", type=" + baseResp.getType());
        // The type check guards the cast below; a response of another type cast to
        // WXLaunchMiniProgram.Resp would throw ClassCastException.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;
            DebugLog.logDebugWithTag("", String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProResp.openId, extraData, launchMiniProResp.errStr));
        }
    }
}
