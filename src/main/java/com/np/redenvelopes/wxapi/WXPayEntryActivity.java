/*
 * Handles payment callbacks from the WeChat app. Each incoming intent, whether it arrives at
 * creation or later, goes to the SDK's handleIntent, which reports the result through onResp; an
 * intent the SDK does not accept closes the activity. onResp broadcasts errCode under the
 * WXPayComplet action and finishes. Requests through onReq are ignored.
 */
package com.np.redenvelopes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.np.redenvelopes.interf.Config;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调，支付结果通过广播交给SendRedEnvelopesActivity
 * 0:成功 -1:失败 -2:取消
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Config.WEIXIN_APP_ID, false);
        // 不是微信发来的intent直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Same check as in onCreate, applied to an intent delivered to the running activity.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response is broadcast, with no check on its type.
        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.WXPayComplet");
        intent.putExtra("payStatusCode", baseResp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
