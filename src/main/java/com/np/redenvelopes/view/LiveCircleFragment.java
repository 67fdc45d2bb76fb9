/*
 * Shows a paged list of live circles for the signed-in user, with pull-to-refresh, load-more and a
 * button that opens JoinLiveCircleActivity for a result. Starting a request turns both gestures
 * off, and they are turned back on when the reply is handled on the UI thread, so a gesture cannot
 * start a second request while one is running. Success appends the records and raises page. Errors
 * leave list and page alone. refresh() clears both before asking again, and loadMore asks for the
 * current page.
 */
package com.np.redenvelopes.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.JoinLiveCircleActivity;
import com.np.redenvelopes.adapter.LiveCircleAdapter;
import com.np.redenvelopes.bean.LiveCircleBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.LiveCircleBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class LiveCircleFragment extends Fragment implements BaseRefreshListener{

    @BindView(R.id.layout_refresh)
    PullToRefreshLayout layout_refresh;
    @BindView(R.id.list_live_circle)
    ListView list_liveCircle;
    @BindView(R.id.view_no_data)
    NoDataView view_noData;

    /**
     * The request code passed when JoinLiveCircleActivity is started; a result handler compares
     * against 2.
     */
    public static final int REQUEST_JOIN_LIVE_CIRCLE = 2;

    private List<LiveCircleBean> list;
    private LiveCircleAdapter adapter;

    private Unbinder unbinder;

    private LiveCircleBiz liveCircle;

    /**
     * Page index sent with each request, starting at 0; it is reset by refresh() and raised by
     * success().
     */
    private int page ;

    private void requestLiveCircle(){
        // Without a token nothing is requested: the list, which refresh() may have cleared, is
        // shown as it is and both gestures are finished.
        if(NApplication.user.getToken() == null){
            adapter.notifyDataSetChanged();
            isNoData();
            layout_refresh.finishRefresh();
            layout_refresh.finishLoadMore();
            return;
        }
        // Both gestures stay off until success or errorDispose turns them back on.
        layout_refresh.setCanRefresh(false);
        layout_refresh.setCanLoadMore(false);
        try {
            // The page is sent as a decimal string, for example "0" for the first request.
            liveCircle.requestLiveCircle(NApplication.user.getToken(),String.valueOf(page),new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = liveCircle.parsingLiveCircle(response.body().string());
                        // The cast assumes parsingLiveCircle stores a List<LiveCircleBean> as the
                        // data of a successful reply.
                        if(bean.isSuccess())success((List<LiveCircleBean>) bean.getData());
                        else errorDispose(bean.getInfo());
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

    private void success(final List<LiveCircleBean> lives){
        // page rises as soon as a successful reply is parsed, before the activity check, so it
        // advances even when the reply is then dropped. For example, after the first page it is 1.
        page ++;
        // A reply that comes after the fragment was detached is dropped.
        Activity activity = getActivity();
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Records are appended on the UI thread, and the adapter is notified right after.
                list.addAll(lives);
                adapter.notifyDataSetChanged();
                isNoData();
                layout_refresh.setCanRefresh(true);
                layout_refresh.setCanLoadMore(true);
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
            }
        });
    }

    private void errorDispose(final String tip){
        // Reached from the callback thread, or from requestLiveCircle when starting the request
        // throws. Nothing is shown once the fragment was detached.
        Activity activity = getActivity();
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The gestures are turned back on first, so the user can pull again to retry.
                layout_refresh.setCanRefresh(true);
                layout_refresh.setCanLoadMore(true);
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
                isNoData();
                // A non-empty server message is shown as it is; otherwise the generic
                // internet-error string is shown.
                if(tip!=null && !"".equals(tip))ToastUtil.showShortToast(getContext(),tip);
                else  ToastUtil.showShortToast(getContext(),R.string.tip_internet_error);
            }
        });
    }

    /**
     * Shows the placeholder when the list has no circles and hides it otherwise; returns true in
     * the empty case.
     */
    private boolean isNoData(){
        if(list.size() <= 0){
            view_noData.setVisibility(View.VISIBLE);
            return true;
        }else{
            view_noData.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * The adapter wraps this list object, and it is attached before the first request so the reply
     * has something to notify.
     */
    private void init(View view){
        liveCircle = new LiveCircleBiz();
        list = new ArrayList<>();
        adapter = new LiveCircleAdapter(getContext(),list);
        list_liveCircle.setAdapter(adapter);
        requestLiveCircle();
    }

    private void setEvent(){
        layout_refresh.setRefreshListener(this);
    }

    //跳转到加入同城圈界面
    @OnClick(R.id.btn_join_live_circle)
    void go2JoinLiveCircle4Result() {
        // The request code lets the result of the join screen be told apart when it returns.
        IntentUtil.go2Activity4Result(getContext(), JoinLiveCircleActivity.class, REQUEST_JOIN_LIVE_CIRCLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the layout params of its root element are
        // not applied from a parent.
        View view = inflater.inflate(R.layout.fragment_live_circle,null);
        unbinder = ButterKnife.bind(this,view);
        // Turned on before init, so the first request can turn them off until it ends.
        layout_refresh.setCanRefresh(true);
        layout_refresh.setCanLoadMore(true);
        init(view);
        setEvent();
        return view;
    }

    @Override
    public void refresh() {
        // Resetting page and clearing the list before the request makes the reply for page 0
        // replace the old content.
        page = 0;
        list.clear();
        requestLiveCircle();
    }

    @Override
    public void loadMore() {
        // Asks for the current page, which only a successful reply moves forward.
        requestLiveCircle();
    }

    @Override
    public void onDestroy() {
        // Clears the bound views; the binding throws if it is unbound a second time.
        unbinder.unbind();
        super.onDestroy();
    }
}
