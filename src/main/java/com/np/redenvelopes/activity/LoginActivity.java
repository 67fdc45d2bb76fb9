/*
 * Runs the login screen: a WeChat button, or an intent extra on launch, starts WeChat
 * authorization, and a phone button opens PhoneLoginActivity for a result. WeChat login is a chain
 * of asynchronous UserBiz calls that each start the next from their callback. The auth code
 * arrives by broadcast and is traded for an access token and openid, which fetch the WeChat
 * profile. That profile is posted to the app's login request, and then user info is fetched with
 * the token held in NApplication.user before MainActivity opens and this activity finishes. One
 * wait dialog, shown at the token step, stays up across the chain and is dismissed through
 * errorDispose when a caught failure ends it.
 */
package com.np.redenvelopes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class LoginActivity extends BaseActivity{
    /**
     * Created in init; every request method below dereferences it, so none of them may run before
     * init.
     */
    private UserBiz user;
    //登录方式
    private String action;
    /**
     * Intent extra key read in getData; when its value equals ACTION_WEIXIN_LOGIN, init starts
     * WeChat login without a button press.
     */
    public final static String KEY_ACTION = "action";
    public final static String ACTION_WEIXIN_LOGIN = "weixinLogin";
    /**
     * Rebuilt and re-registered on every getWXCode call.
     */
    private IWXAPI api;
    //等待对话框
    private Dialog dialog;
    /**
     * Request code for PhoneLoginActivity; onActivityResult goes on to MainActivity only for this
     * code together with RESULT_OK.
     */
    private final int REQUEST_LOGIN = 1;

    /**
     * Sends the authorization request and returns at once; the outcome comes back later as the
     * WXLoginComplet broadcast handled in receiverBroadcast, which passes its status and code on
     * to WXLoginAccredit.
     */
    public void getWXCode(){
        api = WXAPIFactory.createWXAPI(this, Config.WEIXIN_APP_ID, true);
        api.registerApp(Config.WEIXIN_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * Shows the wait dialog, so it must be called on the UI thread, as it is from WXLoginAccredit.
     * On a successful response it reads access_token and openid from the parsed map and hands them
     * to getWXUserInfo.
     */
    public void getWXToken(String code){
        dialog = DialogAssistUtil.buildWaitDialog(LoginActivity.this,false);
        dialog.show();
        user.requestWXToken(code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorDispose(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    try {
                        Map<String ,String> map = user.parsingWXToken(response.body().string());
                        getWXUserInfo(map.get("access_token"),map.get("openid"));
                    } catch (JSONException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }else {
                    // The body is never read on this branch, so the response is closed here to
                    // release it before the generic error is shown.
                    response.close();
                    errorDispose(null);
                }
            }
        });
    }

    /**
     * Leaves the wait dialog from getWXToken on screen and forwards unionid, openid, nickname and
     * headimgurl from the profile to requestWXLogin.
     */
    private void getWXUserInfo(String token, String openId) {
        user.requestWXUserInfo(token, openId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorDispose(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Map<String, String> map = user.parsingWXUserInfo(response.body().string());
                    requestWXLogin(map.get("unionid"), map.get("openid"), map.get("nickname"),map.get("headimgurl"));
                } catch (JSONException e) {
                    errorDispose(null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callbacks may arrive off the UI thread, so the dialog dismissal and the toast are posted
     * with runOnUiThread. A null or empty info, for example a server message of "", falls back to
     * the generic tip_internet_error text.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog!= null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                if (info!=null&&!"".equals(info)){
                    ToastUtil.showShortToast(LoginActivity.this, info);
                }else{
                    ToastUtil.showShortToast(LoginActivity.this, R.string.tip_internet_error);
                }
            }
        });
    }

    /**
     * The UserBiz call can throw IOException before any request is sent, which the outer catch
     * handles. A successful ResponseBean moves on to requestUserInfo; otherwise the server's info
     * text is shown.
     */
    public void requestWXLogin(String unionId,String openId, String nickName, String headImg){
        try {
            user.requestWXLogin(unionId,openId,nickName,headImg,new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean responseBean = user.parsingWXLogin(response.body().string());
                        if (responseBean.isSuccess()){
                            requestUserInfo();
                        }else{
                            errorDispose(responseBean.getInfo());
                        }
                    } catch (JSONException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * Uses the token held in NApplication.user at call time. On success the dialog is dismissed on
     * the UI thread and MainActivity replaces this activity; a failed bean shows its info text
     * through errorDispose.
     */
    public void requestUserInfo(){
        try {
            user.requestUserInfo(NApplication.user.getToken(),new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean responseBean = user.parsingRequestUserInfo(response.body().string());
                        if (responseBean.isSuccess()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            });
                            IntentUtil.go2ActivityAndFinish(LoginActivity.this,MainActivity.class);
                        }else{
                            errorDispose(responseBean.getInfo());
                        }
                    } catch (JSONException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    } catch (IOException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * Maps the WeChat result code: ERR_OK continues with the token exchange, user cancel and auth
     * denied both show user_reject, and any other code shows login_fail. That includes -1, which
     * receiverBroadcast passes when the status extra is missing.
     */
    private void WXLoginAccredit(int errCode,String code){
        switch (errCode){
            case BaseResp.ErrCode.ERR_OK:
                getWXToken(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showShortToast(this,R.string.user_reject);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showShortToast(this,R.string.user_reject);
                break;
            default:
                ToastUtil.showShortToast(this,R.string.login_fail);
        }
    }

    @OnClick(R.id.imgbtn_phone_login)
    void phoneLogin(){
        // The result comes back in onActivityResult under REQUEST_LOGIN.
        IntentUtil.go2Activity4Result(LoginActivity.this, PhoneLoginActivity.class, REQUEST_LOGIN);
    }

    @OnClick(R.id.btn_wx_login)
    void weixinLogin(){
        getWXCode();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void getData() {
        // init reads this field, so getData has to run before init for the launch-time WeChat
        // login to happen.
        action = getIntent().getStringExtra(KEY_ACTION);
    }

    @Override
    public void init() {
        // user must exist before weixinLogin below, since the chain it starts uses it.
        user = new UserBiz();
        //直接发起微信登录
        if (action!=null&&ACTION_WEIXIN_LOGIN.equals(action)){
            weixinLogin();
        }
    }

    @Override
    public void receiverBroadcast(String action, Intent intent) {
        // The base handling runs first, then this class acts only on the WeChat completion action.
        super.receiverBroadcast(action, intent);
        switch (action){
            case "com.np.redenvelopes.WXLoginComplet":
                WXLoginAccredit(intent.getIntExtra("status",-1),intent.getStringExtra("message"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Phone login reports success as RESULT_OK; any other result leaves the user on this
        // screen.
        if (REQUEST_LOGIN == requestCode&&Activity.RESULT_OK == resultCode){
            IntentUtil.go2ActivityAndFinish(LoginActivity.this, MainActivity.class);
        }
    }
}
