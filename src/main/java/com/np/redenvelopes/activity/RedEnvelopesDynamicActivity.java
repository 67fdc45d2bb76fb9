/*
 * Screen with two tabs, one for received and one for sent red envelopes, each shown by its own
 * fragment in layout_fragment, plus a button that opens the matching record list. init() adds both
 * fragments, marks the received tab and starts a wallet request; the tab listener set in
 * setEvent() hides the current fragment and shows the chosen one. The wallet reply arrives on an
 * OkHttp callback thread. On success it replaces the stored WalletBean rows, updates the shared
 * NApplication user and price, and refreshes both fragments on the UI thread; every failure
 * becomes a toast through errorDispose().
 */
package com.np.redenvelopes.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WalletBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.AcceptRedEnvelopesFragment;
import com.np.redenvelopes.view.SendRedEnvelopesFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * 领取到发出的红包页面
 */
public class RedEnvelopesDynamicActivity extends BaseFragmetActivity implements RadioGroup.OnCheckedChangeListener {


    @OnClick(R.id.imgbtn_back)
    void back () {
        finish();
    }

    @OnClick(R.id.btn_right)
    void go2Record () {
        Bundle bundle = new Bundle();
        if(R.id.radio_accept_red_envelopes==group_tab.getCheckedRadioButtonId()){//领取页面 根据type区分收支接口
            bundle.putInt("type",WithdrawDepositRecordActivity.TYPE_ACCEPT_RED_ENVELOPES);
        }else{
            bundle.putInt("type",WithdrawDepositRecordActivity.TYPE_SEND_RED_ENVELOPES);
        }
        IntentUtil.go2Activity(RedEnvelopesDynamicActivity.this,WithdrawDepositRecordActivity.class,bundle);
    }

    @BindView(R.id.group_tab)
    RadioGroup group_tab;

    @BindView(R.id.btn_right)
    Button btn_right;

    /**
     * 保存当前fragment状态
     */
    private Fragment currentFragment;

    /**
     * 领取的红包
     */
    private AcceptRedEnvelopesFragment fragment_acceptRedEnvelopes;

    /**
     * 发出的红包
     */
    private SendRedEnvelopesFragment fragment_sendRedEnvelopes;

    /**
     * Sends the wallet request and parses its reply; it is created in init() before getWallet()
     * uses it.
     */
    private UserBiz user;

    @Override
    public int setLayout() {
        return R.layout.activity_red_envelopes_dynamic;
    }

    @Override
    public void init() {
        user = new UserBiz();
        fragment_acceptRedEnvelopes = new AcceptRedEnvelopesFragment();
        fragment_sendRedEnvelopes = new SendRedEnvelopesFragment();
        // Selects the received tab to match currentFragment, which starts as the received
        // fragment.
        group_tab.check(R.id.radio_accept_red_envelopes);
        // Both fragments are added to the same container once and afterwards only hidden or shown,
        // so each keeps its state across tab switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment,fragment_acceptRedEnvelopes)
                .add(R.id.layout_fragment,fragment_sendRedEnvelopes);
        transaction.commit();
        transaction.hide(fragment_sendRedEnvelopes);
        // currentFragment must name the visible fragment, because onCheckedChanged hides it before
        // showing the new one.
        currentFragment = fragment_acceptRedEnvelopes;


        getWallet();
    }

    @Override
    public void setEvent() {
        group_tab.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding the previous fragment first keeps a single fragment visible inside one committed
        // transaction.
        transaction.hide(currentFragment);
        switch (checkedId){
            case R.id.radio_accept_red_envelopes:
                currentFragment = fragment_acceptRedEnvelopes;
                break;
            case R.id.radio_send_red_envelopes:
                currentFragment = fragment_sendRedEnvelopes;
                break;
            // Any id other than the two tabs falls back to the received fragment.
            default:
                currentFragment = fragment_acceptRedEnvelopes;
                break;
        }
        transaction.show(currentFragment);
        transaction.commit();
    }


    /**
     * 获取当前用户的钱包信息
     */
    private void getWallet() {
        try {
            // No request is sent without a token; NApplication.user must be non-null here.
            if (!StringUtil.isEmpty(NApplication.user.getToken()))
                user.requestUserWallet(NApplication.user.getToken(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure, errorDispose(null) shows the generic
                        // internet-error tip.
                        errorDispose(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // The body text is parsed into a ResponseBean whose data holds a
                            // WalletBean on success; a parse error is caught below.
                            ResponseBean object = user.parsingRequestUserWallet(response.body().string());
                            if (object.isSuccess()) {
                                // Old wallet rows are deleted before saving, so the LitePal table
                                // holds only the latest wallet.
                                DataSupport.deleteAll(WalletBean.class);
                                WalletBean wallet=(WalletBean) object.getData();
                                wallet.save();
                                NApplication.user.setWallet(wallet);//本地用户保存最新钱包信息
                                // yyPrice is copied into the application-wide field so other code
                                // reads the new value.
                                NApplication.yyPrice= NApplication.user.getWallet().getYyPrice();
                                //更新UI
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragments touch views, so their refresh is posted to
                                        // the UI thread instead of running on the callback thread.
                                        update();
                                    }
                                });
                            } else {
                                // On a server-side failure, its info text becomes the toast, or
                                // the generic tip if that text is empty.
                                errorDispose(object.getInfo());
                            }
                        } catch (JSONException e) {
                            errorDispose(null);
                            e.printStackTrace();
                        }
                    }
                });
        } catch (IOException e) {
            // An IOException thrown by requestUserWallet is reported the same way as a network
            // failure.
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * 更新UI
     */
    private void update() {
       // Asks each fragment that exists to refresh its display.
       if(null!=fragment_acceptRedEnvelopes)
           fragment_acceptRedEnvelopes.update();
       if(null!=fragment_sendRedEnvelopes)
           fragment_sendRedEnvelopes.update();
    }

    /**
     * 错误处理
     */
    private void errorDispose(final String info) {
        // Always posts to the UI thread because callers include OkHttp's background callback; null
        // or empty info falls back to tip_internet_error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == info || "".equals(info)) {
                    ToastUtil.showShortToast(RedEnvelopesDynamicActivity.this, R.string.tip_internet_error);
                } else {
                    ToastUtil.showShortToast(RedEnvelopesDynamicActivity.this, info);
                }
            }
        });
    }
}
