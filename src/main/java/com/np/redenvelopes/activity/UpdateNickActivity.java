/*
 * Lets the user change the nickname. init turns the title's right button into a transparent text
 * button that calls update. update trims the input, shows a wait dialog and sends the nickname
 * through UserBiz. On success the callback stores the new nick on the shared user object, then on
 * the UI thread dismisses the dialog, sets RESULT_OK and finishes. Every failure path goes through
 * errorDispose, which shows the server's message or a generic network error.
 */
package com.np.redenvelopes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 修改昵称
 */

public class UpdateNickActivity extends BaseActivity {

    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.edit_nick)
    EditText edit_nick;

    /**
     * Wait dialog shown during the request. One that is still showing is reused, so repeated taps
     * do not stack dialogs.
     */
    private Dialog dialog;
    private UserBiz user;

    //错误提示
    private void errorDispose(final String info) {
        // Posted to the UI thread because the network callback also calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null or empty info falls back to the generic network-error text, e.g.
                // errorDispose(null) from onFailure.
                if (null != info && !"".equals(info)) {
                    ToastUtil.showShortToast(UpdateNickActivity.this, info);
                } else {
                    ToastUtil.showShortToast(UpdateNickActivity.this, R.string.tip_internet_error);
                }
            }
        });
    }

    //修改昵称
    private void update() {
        final String nick = edit_nick.getText().toString().trim();
        // Whitespace-only input trims to empty and shows the please-input prompt instead of
        // sending a request.
        if (null != nick && !"".equals(nick)) {
            // A dialog left showing by an earlier tap is kept rather than replaced.
            if (null == dialog || !dialog.isShowing()) {
                dialog = DialogAssistUtil.buildWaitDialog(this, false);
                dialog.show();
            }
            try {
                user.updateUserInfo(NApplication.user.getToken(), null, nick, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        errorDispose(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // The body is parsed into a ResponseBean; a JSON parse error is
                            // reported as the generic network error.
                            ResponseBean bean = user.parsingUpdateUserInfo(response.body().string());
                            if (bean.isSuccess()) {
                                // The shared user is updated before finishing, so screens that
                                // read NApplication.user afterwards see the new nick.
                                NApplication.user.setNick(nick);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        setResult(Activity.RESULT_OK);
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
                // updateUserInfo can itself throw IOException before any callback; that case also
                // ends in the generic error.
                errorDispose(null);
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShortToast(this, R.string.hint_please_input_nick);
        }

    }

    @Override
    public int setLayout() {
        return R.layout.activity_update_nick;
    }

    @Override
    public void init() {
        user = new UserBiz();
        view_title.setBackImageButton();
        Button button = view_title.getRightButton();
        // The right button is restyled as plain text on a transparent background before the save
        // label and click handler are set.
        button.setBackgroundColor(getResources().getColor(R.color.transparent));
        button.setTextColor(getResources().getColor(R.color.font_title_button));
        view_title.setRightButtonFunction(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });
    }
}
