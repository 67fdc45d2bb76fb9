/*
 * Profile screen that shows the logged-in user's portrait, nickname, number, type badge and phone
 * label, and opens other screens from click handlers. Every value shown is read from the global
 * NApplication.user, first in init. The edit-info screen is started for a result, and when it
 * returns RESULT_OK the portrait and nickname are redrawn from that same global object. Logout
 * sends a server request when a token exists. It does not wait for the reply: it clears the local
 * user state at once, returns RESULT_OK and finishes.
 */
package com.np.redenvelopes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.UserBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

public class MineActivity extends BaseActivity {
    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.img_portrait)
    ImageView img_portrait;
    @BindView(R.id.txt_nick)
    TextView txt_nick;
    @BindView(R.id.txt_user_type)
    TextView txt_userType;
    @BindView(R.id.img_type)
    ImageView img_type;
    @BindView(R.id.txt_id)
    TextView txt_id;
    @BindView(R.id.relative_bind_phone)
    RelativeLayout relative_bindPhone;
    @BindView(R.id.txt_phone)
    TextView txt_phone;
    @BindView(R.id.relative_person_homepage)
    RelativeLayout relative_personHomePage;

    private UserBiz user;

    private ImageUtil imgUtil;

    /**
     * Request codes that tell results apart in onActivityResult. Only REQUEST_UPDATE_INFO
     * returning RESULT_OK causes a redraw.
     */
    private final int REQUEST_BIND_PHONE = 0x1;
    private final int REQUEST_UPDATE_INFO = 0x2;

    /**
     * Type codes compared with NApplication.user.getType() in init. Any other value leaves the
     * type label and badge as the layout defines them.
     */
    private final int MASTER = 3;
    private final int FRIEND = 2;

    private void hiddePersonHomePage(){
        relative_personHomePage.setVisibility(View.GONE);
    }

    /**
     * Re-reads the portrait and nickname from NApplication.user, so it shows whatever that object
     * holds when the edit screen returns. The portrait uses the same rounded transform as init.
     */
    private void updateUserInfo(){
        imgUtil.setTransformation(new GlideRoundTransform(this, 10)). loadImage(this, NApplication.user.getPortrait(), img_portrait);
        txt_nick.setText(NApplication.user.getNick());
    }

    /**
     * An empty phone number gets the bind prompt; otherwise the label offers to change the number.
     */
    private void showBindOrUpdate(){
        if(StringUtil.isEmpty(NApplication.user.getPhone())){
            txt_phone.setText(R.string.bind_phone);
        }else{
            txt_phone.setText(R.string.update_phone);
        }
    }

    /**
     * Only shows a toast. It is posted to the UI thread because it is called from network
     * callbacks.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(info != null && !"".equals(info)){
                    ToastUtil.showShortToast(MineActivity.this, info);
                }else{
                    ToastUtil.showShortToast(MineActivity.this, R.string.tip_internet_error);
                }
            }
        });
    }

    @OnClick(R.id.relative_mine)
    void go2Update(){
        IntentUtil.go2Activity4Result(this, UpdateUserInfoActivity.class, REQUEST_UPDATE_INFO);
    }

    @OnClick(R.id.relative_bind_phone)
    void go2BindPhone(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("canSkip", false);
        IntentUtil.go2Activity4Result(this, BindPhoneActivity.class, bundle, REQUEST_BIND_PHONE);
    }

    @OnClick(R.id.relative_person_homepage)
    void go2PersonHome(){
        Bundle bundle = new Bundle();
        // Appends a percent-encoded JSON object to the base URL. For token abc and userId 7 the
        // suffix is %7B%22token%22:%22abc%22,%22userId%22:%227%22%7D, which decodes to
        // {"token":"abc","userId":"7"}. The values are inserted as they are, with no further
        // encoding.
        bundle.putString("url", Config.URL_PERSON_HOME + "%7B%22token%22:%22" + NApplication.user.getToken() + "%22,%22userId%22:%22" + NApplication.user.getUserId() + "%22%7D");
        IntentUtil.go2Activity(this, WebActivity.class, bundle);
    }

    @OnClick(R.id.relative_red_envelopes_dynamic)
    void go2Dynamic(){
        IntentUtil.go2Activity(this, RedEnvelopesDynamicActivity.class);
    }

    @OnClick(R.id.relative_attention)
    void go2Attention(){
        IntentUtil.go2Activity(this, AttentionActivity.class);
    }

    @OnClick(R.id.relative_fans)
    void go2Fans(){
        IntentUtil.go2Activity(this, FansActivity.class);
    }

    @OnClick(R.id.relative_service_online)
    void go2ServiceOnline(){
        IntentUtil.go2Activity(this, ServiceOnlineActivity.class);
    }

    @OnClick(R.id.relative_suggest)
    void go2Suggest(){
        IntentUtil.go2Activity(this, SuggestActivity.class);
    }

    @OnClick(R.id.relative_about)
    void go2About(){
        IntentUtil.go2Activity(this, AboutActivity.class);
    }

    @OnClick(R.id.btn_logout)
    void logout(){
        try {
            // The server is only contacted when a token exists; the local logout below runs in
            // every case.
            if(NApplication.user.getToken() != null){
                user.logout(NApplication.user.getToken(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        errorDispose(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            ResponseBean bean = user.parsingLogout(response.body().string());
                            // Success needs no further action, because local state has already
                            // been cleared by the time the reply arrives.
                            if (!bean.isSuccess()) {
                                errorDispose(null);
                            }
                        } catch (JSONException e) {
                            errorDispose(null);
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (IOException e) {
            errorDispose(null);
            e.printStackTrace();

        }
        // Replaces the global user with an empty bean, deletes the stored UserBean rows through
        // LitePal and clears the saved x-auth-token. The screen then finishes with RESULT_OK so
        // the caller can react to the logout.
        NApplication.user = new UserBean();
        DataSupport.deleteAll(UserBean.class);
        NApplication.sp.set("x-auth-token", null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void init() {
        user = new UserBiz();
        imgUtil = new ImageUtil();

        view_title.setTitle(R.string.mine);
        imgUtil.setTransformation(new GlideRoundTransform(this, 10)).loadImage(this, NApplication.user.getPortrait(), img_portrait);
        txt_nick.setText(NApplication.user.getNick());
        // Fills the id format string with the user's number.
        txt_id.setText(String.format(getString(R.string.id_format), NApplication.user.getNo()));

        // The type label and badge are shown only for the two known type codes, each with its own
        // text and colour.
        switch (NApplication.user.getType()){
            case MASTER :
                txt_userType.setText(R.string.master);
                txt_userType.setTextColor(getResources().getColor(R.color.font_master));
                txt_userType.setVisibility(View.VISIBLE);
                img_type.setVisibility(View.VISIBLE);
                break;
            case FRIEND :
                txt_userType.setText(R.string.friend);
                txt_userType.setTextColor(getResources().getColor(R.color.font_friend));
                txt_userType.setVisibility(View.VISIBLE);
                img_type.setVisibility(View.VISIBLE);
                break;
        }

        showBindOrUpdate();


        // The personal homepage row is removed from the layout for users who have not joined the
        // live circle.
        if(!NApplication.user.isJoinLiveCircle()){
            hiddePersonHomePage();
        }
    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_mine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_UPDATE_INFO == requestCode && RESULT_OK == resultCode){
            updateUserInfo();
        }
    }
}
