/*
 * Lets the user bind a phone number to the account, or change it if one is already set, using a
 * text code and a password. A code request starts a two-minute cooldown on the get-code button.
 * The start time is kept in getTime and stored under KEY_GET_TIME in NApplication.sp, so getData
 * reloads it and init resumes the countdown when the screen reopens inside the window. Network
 * replies arrive through OkHttp callbacks, and every toast is posted to the UI thread by
 * errorDispose. init's timeout check needs the getTime that getData loads, so getData must run
 * before it.
 */
package com.np.redenvelopes.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity{
    /**
     * Intent extra; when true, setEvent adds a title-bar skip button that only finishes the
     * screen, without a result.
     */
    public static final String KEY_CAN_SKIP = "canSkip";
    /**
     * Preference key for the time of the last code request; 0 means no cooldown is pending, and it
     * is reset to 0 on each request failure and on a successful bind.
     */
    public static final String KEY_GET_TIME = "getTime";
    @BindView(R.id.view_title) TitleView view_title;
    @BindView(R.id.edit_phone) EditText edit_phone;
    @BindView(R.id.btn_get_code) Button btn_getCode;
    @BindView(R.id.edit_code) EditText edit_code;
    @BindView(R.id.edit_password) EditText edit_password;
    @BindView(R.id.btn_bind) Button btn_bind;
    private UserBiz user;
    private Handler handler = new Handler();
    /**
     * 60 * 1000 * 2 = 120000 ms, a two-minute cooldown; the countdown text divides the remainder
     * by 1000 to show seconds.
     */
    private final long GET_CODE_TIME = 60*1000*2;
    /**
     * Value of DateUtil.getCurrentTime taken when a code was last requested; isTimeOut and the
     * countdown subtract it from the current time.
     */
    private long getTime;
    private boolean canSkip;

    /**
     * Ticks once a second on the main-thread handler and reposts itself until isTimeOut() is true,
     * then restores the button text; onDestroy removes it. The button stays disabled for the whole run.
     */
    private void countDown(){
        btn_getCode.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Remaining seconds are (GET_CODE_TIME - now + getTime) / 1000; e.g. getTime
                // 100000 and now 130000 give (120000 - 130000 + 100000) / 1000 = 90, with integer
                // division dropping any part-second.
                long time = DateUtil.getCurrentTime();
                if(!isTimeOut()){
                    btn_getCode.setText(String.format(getString(R.string.get_code_time), (GET_CODE_TIME - time + getTime)/1000));
                    countDown();
                }else{
                    btn_getCode.setText(getString(R.string.get_code));
                    btn_getCode.setEnabled(true);
                }
            }
        }, 1000);
    }

    /**
     * True once at least GET_CODE_TIME has passed since getTime; with getTime reset to 0 this
     * holds for any realistic clock, so a pending countdown re-enables the button on its next
     * tick.
     */
    private boolean isTimeOut(){
        long time = DateUtil.getCurrentTime();
        if(GET_CODE_TIME <= time - getTime)
            return true;
        return false;
    }

    /**
     * Checks phone, then code, then password, stopping at the first failure so only one toast
     * shows; each field is checked only for null or empty, not for format.
     */
    private boolean validation(String phone, String code, String password){
        if(!validationPhone(phone))
            return false;
        if(code == null || "".equals(code)){
            ToastUtil.showShortToast(this, "请填写验证码");
            return false;
        }
        if(password == null || "".equals(password)){
            ToastUtil.showShortToast(this, "请填写正确的密码");
            return false;
        }
        return true;
    }

    /**
     * Only null or empty is rejected, so any non-blank text counts as a phone number here.
     */
    private boolean validationPhone(String phone){
        if(phone == null || "".equals(phone)){
            ToastUtil.showShortToast(this, "请填写正确的手机号");
            return false;
        }
        return true;
    }

    @OnClick(R.id.btn_get_code)
    void getCode(){
        String phone = edit_phone.getText().toString().trim();
        if(validationPhone(phone)){
            // The cooldown is started and stored before the request is sent, so the button locks
            // at once; each failure path below sets getTime back to 0, which lets the running
            // countdown unlock the button on its next tick.
            getTime = DateUtil.getCurrentTime();
            NApplication.sp.set(KEY_GET_TIME, getTime);
            countDown();
            try {
                user.getCode(NApplication.user.getToken(), phone, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        getTime = 0;
                        NApplication.sp.set(KEY_GET_TIME, getTime);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A reply the server marks unsuccessful shows its info text, or the
                            // generic network message if that text is empty.
                            ResponseBean responseBean = user.parsingGetCode(response.body().string());
                            if(!responseBean.isSuccess()){
                                getTime = 0;
                                NApplication.sp.set(KEY_GET_TIME, getTime);
                                errorDispose(responseBean.getInfo());
                            }
                        } catch (JSONException e) {
                            getTime = 0;
                            NApplication.sp.set(KEY_GET_TIME, getTime);
                            errorDispose(null);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                getTime = 0;
                NApplication.sp.set(KEY_GET_TIME, getTime);
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.btn_bind)
    void bind(){
        // Final so the success runnable can store this number on NApplication.user.
        final String phone = edit_phone.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        // Unlike phone and code, the password is not trimmed, so leading or trailing spaces are
        // sent as typed.
        String password = edit_password.getText().toString();
        if(validation(phone, code, password)){
            try {
                user.bindPhone(NApplication.user.getToken(), phone, code, password, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        errorDispose(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            ResponseBean responseBean = user.parsingBindPhone(response.body().string());
                            if(responseBean.isSuccess()){
                                // Clears the stored cooldown so a later visit starts with the
                                // button unlocked; the success message then goes out through
                                // errorDispose as an ordinary toast.
                                NApplication.sp.set(KEY_GET_TIME, 0L);
                                errorDispose(getString(R.string.tip_bind_success));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hides the soft keyboard for the focused window before
                                        // the screen closes.
                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
                                        // Updates the in-memory user with the new phone and
                                        // returns RESULT_OK, so the caller can tell the bind
                                        // succeeded.
                                        NApplication.user.setPhone(phone);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }else
                                errorDispose(responseBean.getInfo());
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
    }

    /**
     * Callable from any thread: it posts to the UI thread and shows the generic network error when
     * info is null or empty, otherwise the given text.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(info == null || "".equals(info))
                    ToastUtil.showShortToast(BindPhoneActivity.this, R.string.tip_internet_error);
                else
                    ToastUtil.showShortToast(BindPhoneActivity.this, info);
            }
        });
    }

    @Override
    public void getData() {
        // Restores the last request time, defaulting to 0 when none was saved.
        getTime = NApplication.sp.get(KEY_GET_TIME, (long) 0);
        canSkip = getIntent().getBooleanExtra(KEY_CAN_SKIP, false);
    }

    @Override
    public void init() {
        user = new UserBiz();
        // When the user already has a phone, it is prefilled and the title and button switch to
        // the update wording.
        if(!StringUtil.isEmpty(NApplication.user.getPhone())){
            edit_phone.setText(NApplication.user.getPhone());
            view_title.setTitle(R.string.update_phone);
            btn_bind.setText(R.string.update_phone);
        }else
            view_title.setTitle(R.string.bind_phone);
        // Resumes the cooldown left from an earlier visit; the remaining seconds come from the
        // restored getTime.
        if(!isTimeOut())
            countDown();
    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
        if(canSkip){
            view_title.setRightButtonFunction(R.string.skip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onDestroy() {
        // The countdown resumes from the stored request time when the screen is opened again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
