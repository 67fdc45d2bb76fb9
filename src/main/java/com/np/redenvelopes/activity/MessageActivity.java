/*
 * Shows the current user's messages as a paged list, with pull-to-refresh and load-more. init
 * creates the backing list and adapter, attaches them to the list view and requests the first
 * page. refresh empties the list, resets the page counter to 0 and requests again, while loadMore
 * requests the page the counter points at. Replies arrive on OkHttp background threads. Successful
 * pages are appended and the counter advanced on the UI thread; failures go through errorDispose,
 * which shows a toast and stops both loading indicators.
 */
package com.np.redenvelopes.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.MessageAdapter;
import com.np.redenvelopes.bean.CommentBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.NApplication;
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

public class MessageActivity extends BaseActivity implements BaseRefreshListener{
    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.layout_refresh)
    PullToRefreshLayout layout_refresh;
    @BindView(R.id.list_message)
    ListView list_message;
    @BindView(R.id.view_no_data)
    NoDataView view_noData;

    private UserBiz user;

    private MessageAdapter adapter;

    private List<CommentBean> list;

    /**
     * Index of the next page to request. It starts at 0, rises by one after each accepted reply
     * and is set back to 0 by refresh, so after two accepted pages it is 2.
     */
    private int page;

    /**
     * Called from network callbacks, so the work is posted to the UI thread. A null or empty
     * server message falls back to the generic network-error text. It also ends both the refresh
     * and the load-more animations, so a failed request does not leave a spinner running.
     */
    private void errorDispose(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(info != null && !"".equals(info)){
                    ToastUtil.showShortToast(MessageActivity.this, info);
                }else{
                    ToastUtil.showShortToast(MessageActivity.this, R.string.tip_internet_error);
                }
                isNoData();
                layout_refresh.finishLoadMore();
                layout_refresh.finishRefresh();
            }
        });
    }

    private void getMessage(){
        // Records which page this request asked for, so the reply can be matched against the
        // counter when it arrives.
        final int requestPage = page;
        try {
            // The request can throw IOException before any callback runs; that case is handled by
            // the outer catch.
            user.requestMessage(NApplication.user.getToken(), page, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A body that cannot be parsed raises JSONException and is reported as a
                        // network error.
                        ResponseBean bean = user.parsingMessage(response.body().string());
                        if (bean.isSuccess()) {
                            // The payload is cast to a raw List and added straight into the
                            // adapter's list.
                            final List data = (List) bean.getData();
                            // The list, page, adapter and view updates must happen on the UI
                            // thread, so they are posted from this background callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply to a request made before a refresh is dropped.
                                    if (page != requestPage) {
                                        return;
                                    }
                                    list.addAll(data);
                                    // The counter advances even when the returned page is empty.
                                    ++page;
                                    adapter.notifyDataSetChanged();
                                    layout_refresh.finishLoadMore();
                                    layout_refresh.finishRefresh();
                                    isNoData();
                                }
                            });
                        } else {
                            // The server answered but reported failure, so its own message is
                            // shown.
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
     * Shows the empty-state view when the list holds no rows and hides it otherwise. The return
     * value tells the caller which case applied.
     */
    private boolean isNoData(){
        if (list.size() <= 0 ) {
            view_noData.setVisibility(View.VISIBLE);
            return true;
        } else {
            view_noData.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void init() {
        user = new UserBiz();

        list = new ArrayList<>();

        // The adapter wraps this same list instance, so addAll followed by notifyDataSetChanged is
        // enough to show new rows. The list must therefore exist before the adapter is built.
        adapter = new MessageAdapter(this, list);

        view_title.setBackImageButton();
        view_title.setTitle(R.string.message);

        list_message = (ListView) findViewById(R.id.list_message);
        list_message.setAdapter(adapter);

        getMessage();
    }

    @Override
    public void setEvent() {
        // Registers this activity so the layout's pull and load gestures call refresh and
        // loadMore.
        layout_refresh.setRefreshListener(this);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_message;
    }

    @Override
    public void refresh() {
        // Old rows are cleared and the view is notified before the new request goes out, so stale
        // entries vanish at once. Resetting page also causes any reply to an earlier request to be
        // dropped.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        getMessage();
    }

    @Override
    public void loadMore() {
        // Asks for the page the counter currently points at; the counter only moves when a reply
        // is accepted.
        getMessage();
    }
}
