/*
 * Shows the signed-in user's accepted red envelope records as a paged list, with the accepted
 * total and the wallet total above it. onCreateView binds the views, builds an adapter over a list
 * the fragment owns and asks for page 0. Pull-to-refresh clears the list and resets page to 0,
 * while load-more asks for the page as it stands. Replies arrive on the OkHttp callback thread and
 * are passed to the UI thread. There, records are appended and page advances only when page still
 * equals the page that was requested. Each outcome that still has an activity updates the empty
 * view and finishes both gestures.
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

public class AcceptRedEnvelopesFragment extends Fragment implements BaseRefreshListener{

    /**
     * These fields are set when onCreateView binds the layout, and set back to null when onDestroy
     * unbinds.
     */
    @BindView(R.id.layout_refresh)
    PullToRefreshLayout layout_refresh;
    @BindView(R.id.txt_accept_number)
    TextView txt_acceptNumber;
    @BindView(R.id.txt_wallet_number)
    TextView txt_walletNumber;
    @BindView(R.id.list_accept_record)
    ListView list_acceptRecord;
    @BindView(R.id.view_no_data)
    NoDataView view_noData;

    /**
     * The adapter wraps the same object as list, so records added to list appear after
     * notifyDataSetChanged.
     */
    private AcceptRedEnvelopesDynamicAdapter adapter;

    /**
     * Only refresh() clears this list, and only the UI-thread runnable in successDispose adds to
     * it.
     */
    private List<DynamicRecordBean> list;
    private Unbinder unbinder;
    private RecordBiz record;

    /**
     * The next page to request, starting at 0 and raised by one for each accepted reply. For
     * example, after pages 0 and 1 are accepted, page is 2; refresh() sets it back to 0.
     */
    private int page;

    /**
     * The totals are shown and the adapter is attached before the first request, so a fast reply
     * always has an adapter to notify.
     */
    private void init(View view){
        record = new RecordBiz();
        list = new ArrayList<>();
        adapter = new AcceptRedEnvelopesDynamicAdapter(AcceptRedEnvelopesFragment.this.getContext(),list);
        update();
        list_acceptRecord.setAdapter(adapter);
        getAcceptRedEnvelopes();
    }

    /**
     * Reads both totals from NApplication.user's wallet and formats them. It needs a logged-in
     * user object with a wallet, and can be called again to redraw the totals.
     */
    public void update(){
        txt_acceptNumber.setText(StringUtil.formatBigDecimal(NApplication.user.getWallet().getAcceptRedEnvelopesTotal()));
        txt_walletNumber.setText(StringUtil.formatBigDecimal(NApplication.user.getWallet().getMyYYPriceTotal()));
    }

    /**
     * Registers this fragment with the layout, so a pull calls refresh() and a load-more gesture
     * calls loadMore().
     */
    private void setEvent(){
        layout_refresh.setRefreshListener(this);
    }

    //获取领取红包动态
    private void getAcceptRedEnvelopes(){
        // With no token nothing is requested: the list, which refresh() may have cleared, is shown
        // as it is and the refresh layout is told to finish.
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
            // The request carries the token and the current page, and its result comes back
            // through this callback off the UI thread.
            record.requestAcceptRecord(NApplication.user.getToken(), page, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure has no server message, so the generic internet-error text
                    // is shown.
                    errorDispose(null);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read once as a string; malformed JSON ends in the catch
                        // below.
                        ResponseBean bean = record.parsingAcceptRecord(response.body().string());
                        if(bean.isSuccess()){
                            // Records are appended on the UI thread, in successDispose(), just
                            // before the adapter is told about them.
                            successDispose((List<DynamicRecordBean>) bean.getData(), requestPage);
                        }
                        else errorDispose(bean.getInfo());
                    } catch (JSONException e) {
                        errorDispose(null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            // An IOException thrown while starting the request takes the same error path as a
            // failed call.
            errorDispose(null);
            e.printStackTrace();
        }
    }

    /**
     * Shows info when it is non-empty, or the generic internet-error string otherwise, then
     * updates the empty view and ends both gestures. Neither list nor page changes, so the next
     * loadMore asks for the same page again. Nothing runs once the fragment has lost its activity.
     */
    private void errorDispose(final String info){
        Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(info!=null && !"".equals(info))ToastUtil.showShortToast(AcceptRedEnvelopesFragment.this.getContext(),info);
                    else ToastUtil.showShortToast(AcceptRedEnvelopesFragment.this.getContext(),R.string.tip_internet_error);
                    isNoData();
                    layout_refresh.finishRefresh();
                    layout_refresh.finishLoadMore();
                }
            });
        }
    }

    /**
     * Applies a reply on the UI thread. The list is notified and the gestures are finished even
     * when the records are not added.
     */
    private void successDispose(final List<DynamicRecordBean> records, final int requestPage){
        Activity activity = getActivity();
        if(activity!= null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a request for page 2 is in flight when refresh() sets page to 0.
                    // When the reply for page 2 arrives, 2 does not equal 0, so its records are
                    // dropped and page stays 0. An accepted reply with an empty list still raises
                    // page by one.
                    if(page == requestPage){
                        list.addAll(records);
                        page ++;
                    }
                    adapter.notifyDataSetChanged();
                    isNoData();
                    layout_refresh.finishRefresh();
                    layout_refresh.finishLoadMore();
                }
            });
        }
    }

    /**
     * Shows the placeholder when the list holds no records and hides it otherwise; returns true in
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

    //跳转到红包信息界面
    @OnItemClick(R.id.list_accept_record)
    void go2RedEnvelopesInfo(AdapterView<?> parent, View view, int position, long id){
        // The receiving screen gets the record id under "id", and "isWait" set to false for an
        // accepted envelope.
        Bundle bundle = new Bundle();
        // position indexes list directly, which lines up because the adapter is built over this
        // same list.
        bundle.putString("id",list.get(position).getGetRedEnvelopesID());
        bundle.putBoolean("isWait",false);
        FragmentActivity activity = getActivity();
        if(activity != null)IntentUtil.go2Activity(activity,RedEnvelopesInfoActivity.class,bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_accept_red_envelopes,container,false);
        // The Unbinder is kept so onDestroy can clear the bound fields and the item click
        // listener.
        unbinder = ButterKnife.bind(this, view);
        init(view);
        setEvent();
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the bound view fields and the list's click listener; the binding throws if it is
        // unbound a second time.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // The list is cleared before the request, so page 0 replaces the old content instead of
        // being appended to it.
        list.clear();
        page = 0;
        getAcceptRedEnvelopes();
    }

    @Override
    public void loadMore() {
        // Asks for page as it stands; only an accepted reply moves it forward.
        getAcceptRedEnvelopes();
    }
}
