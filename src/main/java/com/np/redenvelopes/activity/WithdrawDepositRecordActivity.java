/*
 * Shows one of several paged record lists for the signed-in user (red envelopes, sent envelopes,
 * withdrawals, envelope value with screened subsets, others' envelope prices), with a header
 * figure taken from the wallet. The field type drives everything: title, header label and value,
 * adapter row style, and which RecordBiz request getRecord starts. Replies arrive on OkHttp
 * threads and go to successDisponse or errorDispose, which post their work to the UI thread. page
 * counts the pages already appended to list, and refresh and every type change reset both before
 * requesting page 0. getWallet runs alongside and refreshes the header from the server.
 */
package com.np.redenvelopes.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.RecordAdapter;
import com.np.redenvelopes.bean.RecordBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WalletBean;
import com.np.redenvelopes.bean.WithdrawDepositRecordBean;
import com.np.redenvelopes.biz.RecordBiz;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.NoDataView;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * Acts as its own pull-to-refresh listener, as the click listener for the title and the screening
 * button, and as the checked-change listener for every radio button in both option dialogs, so
 * onCheckedChanged handles both the section switch and the screening choice.
 */
public class WithdrawDepositRecordActivity extends BaseActivity implements BaseRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.txt_tip)
    TextView txt_tip;
    @BindView(R.id.txt_value)
    TextView txt_value;
    @BindView(R.id.view_refresh)
    PullToRefreshLayout view_refresh;
    @BindView(R.id.list_data)
    ListView list_data;
    @BindView(R.id.view_no_data)
    NoDataView view_noData;
    /**
     * record starts and parses the list requests; user starts and parses the wallet request. Both
     * are created in init.
     */
    private RecordBiz record;
    private UserBiz user;
    /**
     * The option dialog last shown by showChangeTypeDialog or showScreeningDialog; each call
     * replaces it, and onCheckedChanged dismisses it after a choice.
     */
    private Dialog dialog;
    /**
     * The blocking wait dialog of a first request, kept apart from the option dialogs in dialog so
     * that a reply closes only this one.
     */
    private Dialog waitDialog;
    /**
     * Current section code, one of the TYPE_ constants; set from the intent in getData and changed
     * by onCheckedChanged. Each request captures it together with page.
     */
    private int type;
    /**
     * Intent extra key for the starting section; getData falls back to
     * TYPE_WITHDRAW_DEPOSIT_RECORD when it is absent.
     */
    public final static String KEY_TYPE = "type";
    public final static int TYPE_RED_ENVELOPES_PRICE = 1;//红包价值
    public final static int TYPE_RED_ENVELOPES = 2;//红包
    public final static int TYPE_SEND_RED_ENVELOPES = 3;//发红包
    public final static int TYPE_WITHDRAW_DEPOSIT_RECORD = 4;//提现记录
    public final static int TYPE_ACCEPT_RED_ENVELOPES = 5;//获得红包
    public final static int TYPE_INVITATION_AWARD = 6;//邀请好友奖励
    public final static int TYPE_OTHE_RED_ENVELOPES_PRICE = 7;//他人红包价格
    /**
     * Client-side section: requestRecord sends code 4 to the server for it, while the display
     * treats it like the envelope-value group with the screening button.
     */
    public final static int TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING = 41;//筛选提现
    /**
     * Zero-based count of pages already appended to list, and so the number of the next page to
     * request; reset to 0 by refresh and by section changes.
     */
    private int page;
    /**
     * Backing data of adapter, which is given this same list; it changes only through addAll and
     * clear, each followed by notifyDataSetChanged.
     */
    private List<RecordBean> list;
    private RecordAdapter adapter;

    /**
     * 获取钱包信息
     */
    private void getWallet() {
        try {
            // Failures, unsuccessful replies and parse errors leave the header at the value
            // getRecord set from the cached wallet.
            user.requestUserWallet(NApplication.user.getToken(), new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean responseBean = user.parsingRequestUserWallet(response.body().string());
                        if (responseBean.isSuccess()) {
                            //删除表中所有记录
                            DataSupport.deleteAll(WalletBean.class);
                            WalletBean walletBean = (WalletBean) responseBean.getData();
                            // After the deleteAll above, this saved row is the only wallet in the
                            // table; the same object also becomes the in-memory wallet of
                            // NApplication.user.
                            walletBean.save();
                            NApplication.user.setWallet(walletBean);
                            // yyPrice is copied out for the TYPE_OTHE_RED_ENVELOPES_PRICE header,
                            // which reads NApplication.yyPrice rather than the wallet.
                            NApplication.yyPrice = NApplication.user.getWallet().getYyPrice();

                            //广播钱包已更新
                            Intent intent = new Intent();
                            intent.setAction("com.np.redenvelopes.walletUpdate");
                            sendBroadcast(intent);
                            // View updates must run on the UI thread. type is read when the
                            // runnable runs, so if the user has switched sections meanwhile, the
                            // header matches the new section, using the same wallet field per type
                            // as getRecord.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (type) {
                                        case TYPE_RED_ENVELOPES_PRICE:
                                        case TYPE_ACCEPT_RED_ENVELOPES:
                                        case TYPE_INVITATION_AWARD:
                                        case TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING:
                                            txt_value.setText(String.format(getString(R.string.money_format), NApplication.user.getWallet().getMyYYPriceTotal()));
                                            break;
                                        case TYPE_RED_ENVELOPES:
                                            txt_value.setText(NApplication.user.getWallet().getMyYYTotal());
                                            break;
                                        case TYPE_SEND_RED_ENVELOPES:
                                            txt_value.setText(String.format(getString(R.string.money_format), NApplication.user.getWallet().getSendRedEnvelopesTotal()));
                                            break;
                                        case TYPE_WITHDRAW_DEPOSIT_RECORD:
                                            txt_value.setText(String.format(getString(R.string.money_format), NApplication.user.getWallet().getWithdrawDepositShareBenefit()));
                                            break;
                                        case TYPE_OTHE_RED_ENVELOPES_PRICE:
                                            txt_value.setText(String.format(getString(R.string.money_format), NApplication.yyPrice));
                                            break;
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets title, label and header value for the current type, then starts the matching request
     * for page. Only firstRequest shows a blocking wait dialog; refresh and load-more pass false
     * and rely on the refresh layout, which both reply handlers finish. The header here comes from
     * the wallet already held in NApplication.user.
     */
    private void getRecord(boolean firstRequest) {
        if (firstRequest) {
            waitDialog = DialogAssistUtil.buildWaitDialog(this, false);
            waitDialog.show();
        }
        switch (type) {
            case TYPE_RED_ENVELOPES:
                // The ▼ suffix marks the title as a drop-down; showChangeTypeDialog strips the
                // last character of this text and appends ▲ instead.
                view_title.setTitle(getString(R.string.red_envelopes) + " ▼");
                view_title.hiddeRightButton();
                txt_tip.setText(R.string.red_envelopes);
                txt_value.setText(NApplication.user.getWallet().getMyYYTotal());
                requestRecord();
                break;
            case TYPE_SEND_RED_ENVELOPES:
                view_title.setTitle(getString(R.string.send_red_envelopes) + " ▼");
                view_title.hiddeRightButton();
                txt_tip.setText(R.string.send_red_envelopes);
                txt_value.setText(String.format(getString(R.string.money_format), NApplication.user.getWallet().getSendRedEnvelopesTotal()));
                requestRecord();
                break;
            case TYPE_WITHDRAW_DEPOSIT_RECORD:
                view_title.setTitle(getString(R.string.withdraw_deposit_record) + " ▼");
                view_title.hiddeRightButton();
                txt_tip.setText(R.string.withdraw_deposit_record);
                txt_value.setText(String.format(getString(R.string.money_format), NApplication.user.getWallet().getWithdrawDepositShareBenefit()));
                requestRecord();
                break;
            case TYPE_OTHE_RED_ENVELOPES_PRICE:
                view_title.setTitle(getString(R.string.red_envelopes_price) + " ▼");
                view_title.hiddeRightButton();
                txt_tip.setText(R.string.red_envelopes_price);
                txt_value.setText(String.format(getString(R.string.money_format), NApplication.yyPrice));
                // Others' envelope prices use their own request and parser, in requestYYPrice.
                requestYYPrice();
                break;
            case TYPE_RED_ENVELOPES_PRICE:
            case TYPE_ACCEPT_RED_ENVELOPES:
            case TYPE_INVITATION_AWARD:
            case TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING:
                view_title.setTitle(getString(R.string.red_envelopes_value) + " ▼");
                // Only the envelope-value group gets the screening button, with this activity as
                // its click listener.
                view_title.setRightButtonFunction(R.string.screening, this);
                txt_tip.setText(R.string.red_envelopes_value);
                txt_value.setText(String.format(getString(R.string.money_format), NApplication.user.getWallet().getMyYYPriceTotal()));
                requestRecord();
                break;
        }
    }

    /**
     * Runs on the OkHttp callback thread. Rows are appended, so refresh and type switches must
     * clear list and reset page first. The list, page and view work are posted to the UI thread,
     * where a reply for a page or type that a refresh or switch has since replaced is dropped.
     */
    public void successDisponse(final List<WithdrawDepositRecordBean> list, final int requestPage, final int requestType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: page is 2 and a load-more captured requestPage 2; the user pulls to
                // refresh, so page becomes 0 and list is cleared. When the old reply arrives, 0 !=
                // 2 and it is dropped instead of appending stale rows to the new list.
                if (page != requestPage || type != requestType) return;
                WithdrawDepositRecordActivity.this.list.addAll(list);
                // Only an applied reply advances page, so the next loadMore asks for the following
                // page.
                page++;
                adapter.notifyDataSetChanged();
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // Runs after the append, so an empty first page leaves the no-data view visible.
                isNoData();
                // Both indicators are finished because this same handler serves first loads,
                // refresh and load-more.
                view_refresh.finishRefresh();
                view_refresh.finishLoadMore();
            }
        });
    }

    /**
     * Reports a failed request on the UI thread: closes the wait dialog, shows the server's info,
     * or a generic network message when info is null or empty, and stops the refresh indicators.
     * page and list are left as they were, so the next load-more asks for the same page again.
     */
    private void errorDispose(String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (info == null || "".equals(info)) {
                    ToastUtil.showShortToast(WithdrawDepositRecordActivity.this, R.string.tip_internet_error);
                } else {
                    ToastUtil.showShortToast(WithdrawDepositRecordActivity.this, info);
                }
                isNoData();
                view_refresh.finishRefresh();
                view_refresh.finishLoadMore();
            }
        });
    }

    /**
     * Requests page for the current type through RecordBiz and routes the outcome to
     * successDisponse or errorDispose.
     */
    private void requestRecord() {
        // Captured now so that successDisponse can tell whether this reply still belongs to the
        // list shown when it arrives.
        final int requestPage = page, requestType = type;
        try {
            okhttp3.Callback callback = new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read whole on the callback thread; a parse or read failure
                        // becomes errorDispose(null), that is, the generic network message.
                        ResponseBean responseBean = record.parsingRecord(response.body().string());
                        if (responseBean.isSuccess()) {
                            // The raw List cast expects parsingRecord to put a list of
                            // WithdrawDepositRecordBean in data on success.
                            successDisponse((List) responseBean.getData(), requestPage, requestType);
                        } else {
                            errorDispose(responseBean.getInfo());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorDispose(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorDispose(null);
                    }
                }
            };
            // Screening by withdrawals asks the server for the ordinary withdrawal records (code
            // 4); only the local type stays 41.
            if (type == TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING) {
                record.requestRecord(NApplication.user.getToken(), TYPE_WITHDRAW_DEPOSIT_RECORD, page, callback);
            } else {
                record.requestRecord(NApplication.user.getToken(), type, page, callback);
            }

        } catch (IOException e) {
            // An IOException thrown while starting the request is reported like a failed call.
            e.printStackTrace();
            errorDispose(null);
        }
    }

    /**
     * 请求他人红包的价格记录
     */
    private void requestYYPrice() {
        // Captures page and type as requestRecord does, so a price reply is dropped if the list
        // was reset or switched meanwhile.
        final int requestPage = page, requestType = type;
        try {
            // Takes no type argument; replies are parsed with parsingYYPriceRecord and then take
            // the same success or error path as requestRecord.
            record.requestYYPrice(NApplication.user.getToken(), page, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean responseBean = record.parsingYYPriceRecord(response.body().string());
                        if (responseBean.isSuccess()) {
                            successDisponse((List) responseBean.getData(), requestPage, requestType);
                        } else {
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
     * Opens the section chooser at the top edge with the current section preselected; picking a
     * radio button lands in onCheckedChanged.
     */
    private void showChangeTypeDialog() {
        String currentTitle = view_title.getTitleTextView().getText().toString();
        // Drops the final character, the ▼ that getRecord appends, and the dialog shows ▲ instead:
        // a title "Sent ▼" becomes "Sent " and then "Sent ▲".
        String title = currentTitle.subSequence(0, currentTitle.length() - 1).toString();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_change_type, null);
        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        txt_title.setText(title + "▲");
        RadioButton radio_red_envelopes_value = (RadioButton) v.findViewById(R.id.radio_red_envelopes_value);
        RadioButton radio_red_envelopes = (RadioButton) v.findViewById(R.id.radio_red_envelopes);
        RadioButton radio_red_envelopes_price = (RadioButton) v.findViewById(R.id.radio_red_envelopes_price);
        RadioButton radio_send_red_envelopes = (RadioButton) v.findViewById(R.id.radio_send_red_envelopes);
        RadioButton radio_withdraw_deposit_record = (RadioButton) v.findViewById(R.id.radio_withdraw_deposit_record);
        // The three value sub-types and the screening withdrawal type all preselect the value
        // button; default covers TYPE_OTHE_RED_ENVELOPES_PRICE, the only other code defined here.
        switch (type) {
            case TYPE_RED_ENVELOPES_PRICE:
            case TYPE_ACCEPT_RED_ENVELOPES:
            case TYPE_INVITATION_AWARD:
                radio_red_envelopes_value.setChecked(true);
                break;
            case TYPE_RED_ENVELOPES:
                radio_red_envelopes.setChecked(true);
                break;
            default:
                radio_red_envelopes_price.setChecked(true);
                break;
            case TYPE_SEND_RED_ENVELOPES:
                radio_send_red_envelopes.setChecked(true);
                break;
            case TYPE_WITHDRAW_DEPOSIT_RECORD:
                radio_withdraw_deposit_record.setChecked(true);
                break;
            case TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING:
                radio_red_envelopes_value.setChecked(true);
                break;
        }
        // Listeners are attached after the preselection, so the initial setChecked does not reach
        // onCheckedChanged and reload the list.
        radio_red_envelopes_value.setOnCheckedChangeListener(this);
        radio_red_envelopes.setOnCheckedChangeListener(this);
        radio_red_envelopes_price.setOnCheckedChangeListener(this);
        radio_send_red_envelopes.setOnCheckedChangeListener(this);
        radio_withdraw_deposit_record.setOnCheckedChangeListener(this);
        // Overwrites dialog so that onCheckedChanged dismisses this chooser; the window is then
        // made full width and pinned to the top edge.
        dialog = DialogAssistUtil.create(this, R.style.theme_dialog_location, v, true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        window.setGravity(Gravity.TOP);
        dialog.show();
    }

    /**
     * Opens the screening chooser at the bottom edge. It is reached through the right button,
     * which only the envelope-value group shows, and each of that group's four types preselects
     * its own option.
     */
    private void showScreeningDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_screening_type, null);
        RadioButton radio_accept_red_envelopes = (RadioButton) v.findViewById(R.id.radio_accept_red_envelopes);
        RadioButton radio_withdraw_deposit_record_screening = (RadioButton) v.findViewById(R.id.radio_withdraw_deposit_record_screening);
        RadioButton radio_invitation_award = (RadioButton) v.findViewById(R.id.radio_invitation_award);
        RadioButton radio_all = (RadioButton) v.findViewById(R.id.radio_all);
        switch (type) {
            case TYPE_ACCEPT_RED_ENVELOPES:
                radio_accept_red_envelopes.setChecked(true);
                break;
            case TYPE_INVITATION_AWARD:
                radio_invitation_award.setChecked(true);
                break;
            case TYPE_RED_ENVELOPES_PRICE:
                radio_all.setChecked(true);
                break;
            case TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING:
                radio_withdraw_deposit_record_screening.setChecked(true);
                break;

        }
        // Attached after the preselection, for the same reason as in showChangeTypeDialog.
        radio_accept_red_envelopes.setOnCheckedChangeListener(this);
        radio_withdraw_deposit_record_screening.setOnCheckedChangeListener(this);
        radio_invitation_award.setOnCheckedChangeListener(this);
        radio_all.setOnCheckedChangeListener(this);
        dialog = DialogAssistUtil.create(this, R.style.theme_dialog_location, v, true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * 没有数据
     *
     * @return true:没有数据，false:有数据
     */
    private boolean isNoData() {
        // An empty list shows the no-data view; any rows hide it.
        if (list.size() <= 0) {
            view_noData.setVisibility(View.VISIBLE);
            return true;
        } else {
            view_noData.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_withdraw_deposit_record;
    }

    @Override
    public void getData() {
        // init reads this value to choose the adapter row style and the first request.
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_WITHDRAW_DEPOSIT_RECORD);
    }

    @Override
    public void init() {
        // list must exist before the adapter, which is given this same list; row style then
        // follows the starting type.
        record = new RecordBiz();
        user = new UserBiz();
        list = new ArrayList<>();
        adapter = new RecordAdapter(this, list);
        switch (type) {
            case TYPE_RED_ENVELOPES:
                adapter.setType(RecordAdapter.TYPE_CONTENT_STOCK);
                break;
            case TYPE_OTHE_RED_ENVELOPES_PRICE:
                adapter.setType(RecordAdapter.TYPE_MONEY);
                break;
            default:
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                break;
        }
        list_data.setAdapter(adapter);
        // getRecord sets the header from the cached wallet at once; the getWallet reply then
        // replaces it with fresh figures.
        getRecord(true);
        getWallet();
    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
        // Clicking the title text opens the section chooser through onClick; the refresh layout
        // calls refresh and loadMore.
        view_title.getTitleTextView().setOnClickListener(this);
        view_refresh.setRefreshListener(this);
    }

    @Override
    public void refresh() {
        // Resetting page and emptying list before requesting means the reply appends onto an empty
        // list, and replies of earlier requests, whose captured page no longer matches, are
        // dropped.
        page = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        getRecord(false);
    }

    @Override
    public void loadMore() {
        // Requests page as it stands, which is one past the last page appended.
        getRecord(false);
    }

    @Override
    public void onClick(View v) {
        // Title clicks switch section; the right button, shown only for the envelope-value group,
        // opens screening.
        switch (v.getId()) {
            case R.id.txt_title:
                //切换版块
                showChangeTypeDialog();
                break;
            case R.id.btn_right:
                //筛选
                showScreeningDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An unchecked event carries no choice and is ignored.
        if (!isChecked) return;
        // Sets row style and type for the choice; the value button and "all" both map to
        // TYPE_RED_ENVELOPES_PRICE.
        switch (buttonView.getId()) {
            case R.id.radio_accept_red_envelopes:
                //获得的红包
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                type = TYPE_ACCEPT_RED_ENVELOPES;
                break;
            case R.id.radio_red_envelopes_value:
            case R.id.radio_all:
                //全部
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                type = TYPE_RED_ENVELOPES_PRICE;
                break;
            case R.id.radio_invitation_award:
                //邀请好友奖励
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                type = TYPE_INVITATION_AWARD;
                break;
            case R.id.radio_red_envelopes_price:
                //他人红包
                adapter.setType(RecordAdapter.TYPE_MONEY);
                type = TYPE_OTHE_RED_ENVELOPES_PRICE;
                break;
            case R.id.radio_red_envelopes:
                //红包
                adapter.setType(RecordAdapter.TYPE_CONTENT_STOCK);
                type = TYPE_RED_ENVELOPES;
                break;
            case R.id.radio_send_red_envelopes:
                //发红包
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                type = TYPE_SEND_RED_ENVELOPES;
                break;
            case R.id.radio_withdraw_deposit_record:
                //提现记录
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                type = TYPE_WITHDRAW_DEPOSIT_RECORD;
                break;
            case R.id.radio_withdraw_deposit_record_screening:
                //提现记录
                adapter.setType(RecordAdapter.TYPE_CONTENT_MONEY);
                type = TYPE_WITHDRAW_DEPOSIT_RECORD_4_SCREENING;
                break;
        }
        // Same reset as refresh, so replies for the previous section fail the page and type check
        // in successDisponse.
        page = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        // The option dialog is dismissed here; replies close only the wait dialog that
        // getRecord(true) shows.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // true shows the wait dialog and rewrites title, label and header for the new type.
        getRecord(true);
    }
}
