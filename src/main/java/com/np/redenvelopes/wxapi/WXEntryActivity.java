/*
 * Handles callbacks sent back by the WeChat app. onCreate and onNewIntent both hand the incoming
 * intent to the SDK's handleIntent, which reports a response through onResp. When the SDK does not
 * accept the intent, the activity finishes at once. onResp broadcasts only auth results, carrying
 * the error code and the auth code under the WXLoginComplet action, and finishes for every
 * response. Requests arriving through onReq are ignored.
 */
package com.np.redenvelopes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.np.redenvelopes.interf.Config;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享的回调，登录结果通过广播交给LoginActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent below, and onNewIntent reuses this same instance.
        api = WXAPIFactory.createWXAPI(this, Config.WEIXIN_APP_ID, false);
        // 不是微信发来的intent直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused
        // rather than recreated.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 只有授权登录的结果需要通知，分享的结果直接关闭
        if (ConstantsAPI.COMMAND_SENDAUTH == baseResp.getType()) {
            Intent intent = new Intent();
            intent.setAction("com.np.redenvelopes.WXLoginComplet");
            intent.putExtra("status", baseResp.errCode);
            // The cast is only reached after the type check matched an auth response. The code is
            // what the receiver needs for login; status holds errCode.
            intent.putExtra("message", ((SendAuth.Resp) baseResp).code);
            sendBroadcast(intent);
        }
        // Runs for every response type, so non-auth results such as shares simply close the
        // activity.
        finish();
    }
}
