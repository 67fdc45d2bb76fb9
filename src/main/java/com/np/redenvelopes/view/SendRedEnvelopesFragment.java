/*
 * Shows the current user's sent red envelopes as a paged, pull-to-refresh list, with two wallet
 * totals above it. onCreateView binds the views and calls init, which builds the request helper,
 * list and adapter, fills the totals and asks for the first page. refresh clears the list and
 * resets page to 0 before requesting, and loadMore requests the current page. Replies arrive on a
 * network callback and reach the UI thread through successDispose or errorDispose. There the data
 * is appended, page advances, the no-data view is toggled and both refresh animations are stopped.
 */
package com.np.redenvelopes.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.RedEnvelopesInfoActivity;
import com.np.redenvelopes.adapter.AcceptRedEnvelopesDynamicAdapter;
import com.np.redenvelopes.bean.DynamicRecordBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.RecordBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 发出的红包
 */
public class SendRedEnvelopesFragment extends Fragment implements BaseRefreshListener {

    @BindView(R.id.layout_refresh)
    PullToRefreshLayout layout_refresh;
    //发出的红包数量
    @BindView(R.id.txt_red_envelopes_number)
    TextView txt_redEnvelopesNumber;
    //包含人数
    @BindView(R.id.txt_effect_people)
    TextView txt_effectPeople;
    //用户发送记录
    @BindView(R.id.list_send_record)
    ListView list_sendRecord;
    //无数据提示
    @BindView(R.id.view_no_data)
    NoDataView view_noData;

    //请求操作类
    private RecordBiz record;
    //列表适配器
    private AcceptRedEnvelopesDynamicAdapter adapter;
    //接收到的数据,用于显示
    private List<DynamicRecordBean> list;
    //页数,第几次下载数据了
    private int page;

    /**
     * Kept from onCreateView so onDestroy can release the bound views.
     */
    private Unbinder unbinder;//解绑view

    /**
     * The adapter is set on the list before the first request, because the no-token path calls
     * notifyDataSetChanged straight away.
     */
    private void init(View v) {
        record = new RecordBiz();
        list = new ArrayList<>();
        adapter = new AcceptRedEnvelopesDynamicAdapter(getContext(), list);
        update();
        list_sendRecord.setAdapter(adapter);
        // page still holds its default of 0, so the first request asks for page 0.
        getSendRedEnvelopes();
    }

    //更新
    public void update() {
        // Requires NApplication.user and its wallet to be present; both totals pass through
        // StringUtil.formatBigDecimal before display.
        txt_redEnvelopesNumber.setText(StringUtil.formatBigDecimal(NApplication.user.getWallet().getSendRedEnvelopesTotal()));
        txt_effectPeople.setText(StringUtil.formatBigDecimal(NApplication.user.getWallet().getAcceptMyRedEnvelopesTotal()));
    }

    private void setEvent() {
        layout_refresh.setRefreshListener(this);
    }

    private void getSendRedEnvelopes(){
        // Without a token nothing is requested: the list, which refresh() may have cleared, is
        // shown as it is and the refresh layout is told to finish.
        if(NApplication.user.getToken() == null){
            adapter.notifyDataSetChanged();
            isNoData();
            layout_refresh.finishRefresh();
            layout_refresh.finishLoadMore();
            return;
        }
        // The page this request asks for; a reply that finds page moved on (a refresh, or an
        // overlapping request that came back first) adds nothing.
        final int requestPage = page;
        try {
            // The request call can itself throw IOException, which is handled below like a network
            // failure.
            record.requestSendRecord(NApplication.user.getToken(), page, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read on the callback thread; only the UI updates are posted
                        // back to the UI thread.
                        ResponseBean res = record.parsingSendRecord(response.body().string());
                        if(res.isSuccess()){
                            // The parsed data must be a List of DynamicRecordBean; the cast is
                            // unchecked. It is added to the list on the UI thread.
                            successDispose((List<DynamicRecordBean>) res.getData(), requestPage);
                        }else{
                            errorDispose(res.getInfo());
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
     * A null or empty info shows the generic internet-error toast; any other text is shown as the
     * server sent it. Once the fragment has no activity, nothing is posted.
     */
    private void errorDispose(final String info) {
        Activity a = getActivity();
        if(null == a){
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == info || "".equals(info)) {
                    ToastUtil.showShortToast(getContext(), R.string.tip_internet_error);
                } else {
                    ToastUtil.showShortToast(getContext(), info);
                }
                isNoData();
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
            }
        });
    }

    private void successDispose(final List<DynamicRecordBean> records, final int requestPage) {
        Activity a = getActivity();
        if(null == a){
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: loadMore at page 2 sends requestPage 2, and its reply appends and moves
                // page to 3. A second overlapping request for page 2 then finds page 3 and adds
                // nothing.
                if (page == requestPage) {
                    list.addAll(records);
                    page += 1;
                }
                // Notification and the refresh finish calls run even when the reply was discarded,
                // so the spinners still stop.
                adapter.notifyDataSetChanged();
                isNoData();
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
            }
        });
    }

    //监测是否有数据,如果没有数据则显示没有数据,有数据则显示列表
    private boolean isNoData() {
        // Both shows the placeholder when the list is empty and returns that result; callers here
        // use only the visibility change.
        if (list.size() <= 0) {
            view_noData.setVisibility(View.VISIBLE);
            return true;
        } else {
            view_noData.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * position indexes the backing list directly, so the list and the adapter must hold the same
     * rows.
     */
    @OnItemClick(R.id.list_send_record)
    void go2RedEnvelopesInfo(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        //红包id
        b.putString("id", list.get(position).getRedEnvelopesID());
        //是否是自己的红包
        b.putBoolean("isMine", true);
        //是否是标注红包
        b.putBoolean("isWait", false);
        FragmentActivity a = getActivity();
        if(null == a){
            return;
        }
        // The detail screen opens with this envelope's id, marked as the user's own and not as a
        // marked envelope.
        IntentUtil.go2Activity(a, RedEnvelopesInfoActivity.class, b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_send_red_envelopes, container, false);
        unbinder = ButterKnife.bind(this, v);
        init(v);
        setEvent();
        return v;
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    //刷新
    @Override
    public void refresh() {
        // Clearing before the request makes the reply fill an empty list starting at page 0.
        list.clear();
        page = 0;
        getSendRedEnvelopes();
    }

    //加载
    @Override
    public void loadMore() {
        // Does not reset anything; it asks for the page after the last one appended.
        getSendRedEnvelopes();
    }
}
