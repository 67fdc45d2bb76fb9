/*
 * Logs a user in with a phone number and password, then fetches that user's profile before
 * closing. login checks the protocol checkbox, then that the trimmed phone and password are
 * non-empty, and only then calls requestLogin. A successful login reply chains into
 * requestUserInfo, which reads the token from NApplication.user. A successful profile reply closes
 * the screen with RESULT_OK. Every failure, whether a thrown IOException, a network failure,
 * unparsable JSON or a server-reported error, goes through errorDispose.
 */
package com.np.redenvelopes.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class PhoneLoginActivity extends BaseActivity {
    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.edit_phone)
    EditText edit_phone;
    @BindView(R.id.edit_password)
    EditText edit_password;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.check_user_protocol)
    CheckBox check_userProtocol;

    private UserBiz user;

    private Dialog dialog;

    @OnClick(R.id.text_user_protocol)
    void go2Protocol(){
        Intent intent = new Intent();
        intent.putExtra("url", Config.URL_PROTOCOL);
        // The protocol page's address is passed to WebActivity under the url extra.
        IntentUtil.go2Activity(this, WebActivity.class, intent);
    }

    @OnClick(R.id.btn_login)
    void login(){
        // The checkbox is checked before the fields, so an unchecked box shows the must-agree tip
        // whatever the inputs hold.
        if(check_userProtocol.isChecked()){
            // Input is trimmed, so a phone field holding only spaces counts as empty.
            String phone = edit_phone.getText().toString().trim();
            String password = edit_password.getText().toString().trim();
            if(validation(phone, password)){
                requestLogin(phone, password);
            }
        }else{
            ToastUtil.showShortToast(R.string.tip_must_agree);
        }

    }

    /**
     * The phone is checked first. If both fields are empty, only the phone hint appears, and true
     * is returned only when both are non-empty.
     */
    private boolean validation(String phone, String password){
        if(phone != null && !"".equals(phone)){
            if(password != null && !"".equals(password)){
                return true;
            }else{
                ToastUtil.showShortToast(this, R.string.hint_password);
                return false;
            }
        }else{
            ToastUtil.showShortToast(this, R.string.hint_phone);
            return false;
        }
    }

    /**
     * Callbacks run on an OkHttp background thread; all UI work is posted through errorDispose or
     * runOnUiThread.
     */
    private void requestLogin(String phone, String password){
        try {
            user.phoneLogin(phone, password, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = user.parsingPhoneLogin(response.body().string());
                        if (bean.isSuccess()) {
                            // The second request is started from inside the login callback's
                            // background thread, so the two calls always run in order.
                            requestUserInfo();
                        } else {
                            errorDispose(bean.getInfo());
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

    private void requestUserInfo(){
        try {
            user.requestUserInfo(NApplication.user.getToken(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = user.parsingRequestUserInfo(response.body().string());
                        if (bean.isSuccess()) {
                            // Dismissing the dialog and finishing must happen on the UI thread, so
                            // they are posted from the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(dialog != null && dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    // RESULT_OK tells the calling screen that login and the
                                    // profile fetch both succeeded.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            errorDispose(bean.getInfo());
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
     * Dismisses the dialog if it exists and is showing, then toasts the server's message. A null
     * or empty message falls back to the generic network-error text.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                if(info != null && !"".equals(info)){
                    ToastUtil.showShortToast(PhoneLoginActivity.this, info);
                }else{
                    ToastUtil.showShortToast(PhoneLoginActivity.this, R.string.tip_internet_error);
                }
            }
        });
    }

    @Override
    public void init() {
        user = new UserBiz();

        view_title.setBackImageButton();
        view_title.setTitle(R.string.phone_code_login);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_phone_login;
    }
}
