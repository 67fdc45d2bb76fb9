/*
 * Shows the user's fans as a paged list, with earnings totals above it and pull-to-refresh and
 * load-more gestures. init sends one earnings request and fetches the first page; refresh clears
 * the list and restarts at page 0, and loadMore asks for the current page. Replies arrive on
 * OkHttp callbacks and are applied through runOnUiThread. successDispose and errorDispose both
 * update the empty view and end any refresh or load-more animation. list, page and adapter are
 * shared by these paths, and page only advances inside a UI-thread runnable.
 */
package com.np.redenvelopes.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.FansAdapter;
import com.np.redenvelopes.bean.EarningsBean;
import com.np.redenvelopes.bean.FansBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.NoDataView;
import com.np.redenvelopes.view.TitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 我的粉丝
 */
public class FansActivity extends BaseActivity implements BaseRefreshListener{
    @BindView(R.id.view_title) TitleView view_title;
    @BindView(R.id.txt_earnings) TextView txt_earnings;
    @BindView(R.id.txt_save_earnings) TextView txt_saveEarnings;
    @BindView(R.id.txt_fans_number) TextView txt_fansNumber;
    @BindView(R.id.layotu_refresh) PullToRefreshLayout layout_refresh;
    @BindView(R.id.list_fans) ListView list_fans;
    @BindView(R.id.view_no_data) NoDataView view_noData;
    private UserBiz user;
    private FansAdapter adapter;
    private List<FansBean> list;
    /**
     * Index of the next page to request; starts at 0 and rises by one per appended page.
     */
    private int page;

    /**
     * One request whose success fills the earnings, saved-earnings and fan-count labels; it does
     * not touch the list.
     */
    private void getEarnings(){
        try {
            user.requestEarnings(NApplication.user.getToken(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean responseBean = user.parsingEarnings(response.body().string());
                        if(responseBean.isSuccess()){
                            final EarningsBean earnings = (EarningsBean) responseBean.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both amounts go through StringUtil.formatBigDecimal and then
                                    // the money_format string; the fan count uses people_unit with
                                    // the value from getFansList.
                                    txt_earnings.setText(String.format(getString(R.string.money_format), StringUtil.formatBigDecimal(earnings.getEnrnings())));
                                    txt_saveEarnings.setText(String.format(getString(R.string.money_format), StringUtil.formatBigDecimal(earnings.getSaveEarnings())));
                                    txt_fansNumber.setText(String.format(getString(R.string.people_unit), earnings.getFansList()));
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

    private void getFansList(){
        // Captured so the reply can be matched with the page it asked for.
        final int requestPage = page;
        try {
            user.requestFans(NApplication.user.getToken(), page, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean responseBean = user.parsingFans(response.body().string());
                        if(responseBean.isSuccess()){
                            // Each successful page is appended and page advances, on the UI thread.
                            // A failed request leaves page unchanged, so the next loadMore asks for
                            // the same page again. A reply to a request made before a refresh is
                            // dropped.
                            final List<FansBean> data = (List<FansBean>)responseBean.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // e.g. a page-2 request still pending when refresh resets page
                                    // to 0 carries requestPage 2, so its reply is skipped.
                                    if(page != requestPage)
                                        return;
                                    list.addAll(data);
                                    page ++;
                                    // Already on the UI thread here, so successDispose's runnable
                                    // runs after this one and sees the appended items.
                                    successDispose();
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

    /**
     * Also ends both spinners and updates the empty view, so a failed earnings request stops a
     * pull-to-refresh that is in progress as well.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(info == null || "".equals(info))
                    ToastUtil.showShortToast(FansActivity.this, R.string.tip_internet_error);
                else
                    ToastUtil.showShortToast(FansActivity.this, info);
                isNoData();
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
            }
        });
    }

    private void successDispose(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                isNoData();
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
            }
        });
    }

    /**
     * Shows the no-data view when the list is empty and hides it otherwise.
     */
    private boolean isNoData(){
        if(list.size() <= 0){
            view_noData.setVisibility(View.VISIBLE);
            return true;
        }else
            view_noData.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void init() {
        user = new UserBiz();
        // list and adapter must exist before the first requests, because their callbacks append to
        // the list and notify the adapter.
        list = new ArrayList<>();
        adapter = new FansAdapter(this, list);
        list_fans.setAdapter(adapter);
        view_title.setTitle(R.string.mine_fans);
        getEarnings();
        getFansList();
    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
        layout_refresh.setRefreshListener(this);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_fans;
    }

    @Override
    public void refresh() {
        // Restarts from page 0.
        list.clear();
        // Notifying at once empties the screen before the new first page arrives; resetting page
        // makes replies to earlier requests stale.
        adapter.notifyDataSetChanged();
        page = 0;
        getFansList();
    }

    @Override
    public void loadMore() {
        getFansList();
    }
}
