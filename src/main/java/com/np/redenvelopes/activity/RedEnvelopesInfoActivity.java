/*
 * Shows one red envelope's details above a comment list, and lets the user praise the envelope and
 * post comments. getData reads the envelope id and the isMine and isWait flags from the intent.
 * init builds the list with the detail view as its header, sends the own or the general detail
 * request, and starts a one-second countdown that blocks leaving until it ends. The detail
 * response sets isPraise and id and usually loads the first comment page; load-more fetches later
 * pages. OkHttp callbacks hand view work to the UI thread, and errorDispose is the shared end of
 * each request.
 */
package com.np.redenvelopes.activity;

import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.CommentAdapter;
import com.np.redenvelopes.bean.CommentBean;
import com.np.redenvelopes.bean.RedEnvelopesInfoBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.biz.RedEnvelopesBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.np.redenvelopes.view.DialogAssistUtil;
import com.np.redenvelopes.view.RedEnvelopesInfoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 描述：红包详情界面
 * <p>
 * 取值数据：
 * 传入：intent: id、isMine、isWait
 */
public class RedEnvelopesInfoActivity extends BaseActivity implements BaseRefreshListener {

    /**
     * Clicking it calls back(); the countdown runnable makes it visible once closeTime reaches
     * zero.
     */
    @BindView(R.id.imgbtn_back)
    ImageButton imgbtn_back; //返回(带倒数)
    @BindView(R.id.txt_count_down)
    TextView txt_countDown; //倒计时
    @BindView(R.id.layout_refresh)
    PullToRefreshLayout layout_refresh; //下拉刷新
    @BindView(R.id.list_comment)
    ListView list_comment; //小鱼们的评论
    @BindView(R.id.img_praise)
    ImageView img_praise; //是否赞过
    @BindView(R.id.edit_comment)
    EditText edit_comment; //评论内容

    /**
     * Intent extra keys read in getData; the envelope id uses the literal key "id" instead.
     */
    public static final String KEY_IS_MINE = "isMine"; //key_是否是自己的
    public static final String KEY_IS_WAIT = "isWait"; //key_是否是等待进来的

    private RedEnvelopesInfoView view_redEnvelopesInfo; //红包详情

    private CommentAdapter adapter; //评论adapter
    private List<CommentBean> list; //小鱼们评论的数据

    private ImageUtil imgUtil; //图片资源util

    private boolean isMine; //是否是自己的

    private boolean isWait; //是否是等待进来的
    /**
     * Set in init to 5 when isWait, else 0; each tick of run shows the value and then decrements
     * it.
     */
    private int closeTime; //关闭按钮倒计时(如果是等待进来的需要先等待几秒钟才能退出)

    private RedEnvelopesBiz redEnvelopes; //网络biz

    private String redEnvelopesID; //红包id
    /**
     * redEnvelopesID from the intent is used only to fetch details; id from the detail response is
     * what comments, praise and load-more send, so it stays null until that response arrives.
     */
    private String id; //详情返回的红包id
    /**
     * Next comment page to request: starts at 0, advances only after a successful page, and is
     * reset to 0 by refresh.
     */
    private int page; //分页page
    /**
     * Gates the back key in onKeyDown; init sets it false, and only the countdown runnable sets it
     * true.
     */
    private boolean canClose; //是否可以关闭
    /**
     * Praise state as last confirmed by the server; changeStatus draws the icon from it, while
     * changeStatusTemp draws the opposite ahead of a response.
     */
    private boolean isPraise; //是否赞过

    private Dialog dialog; //等待dialog


    /**
     * Created with the activity on the main thread, so run executes on the UI thread and may touch
     * views.
     */
    private Handler handler = new Handler();

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            //如果不需要等待
            if (closeTime <= 0) {
                txt_countDown.setVisibility(View.GONE);
                imgbtn_back.setVisibility(View.VISIBLE);
                canClose = true;
            } else {
                // Worked example with closeTime 5: ticks show 5, 4, 3, 2, 1 one second apart, and
                // the sixth tick, about six seconds after init, hides the counter and reveals the
                // back button.
                txt_countDown.setText(String.valueOf(closeTime));
                closeTime--;
                // Reposts itself, so the chain stops only when the zero branch is reached.
                canCloseTime();
            }
        }
    };

    /**
     * Schedules one tick of run a second from now; init starts the chain.
     */
    private void canCloseTime() {
        handler.postDelayed(run, 1000);
    }

    //获取回复 小鱼们
    private void getCommentList(String redEnvelopesId) {
        try {
            // The call can also throw IOException at once, which the outer catch sends to
            // errorDispose.
            redEnvelopes.getCommentList(NApplication.user.getToken(), redEnvelopesId, String.valueOf(page), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        final ResponseBean res = redEnvelopes.parsingCommentList(response.body().string());
                        if (res.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pages are appended, not replaced, which is why refresh
                                    // clears list before reloading.
                                    list.addAll((List<CommentBean>) res.getData());
                                    adapter.notifyDataSetChanged();
                                    // page advances only here, so a failed page is asked for again
                                    // with the same number on the next load-more.
                                    page++;
                                    layout_refresh.finishRefresh();
                                    layout_refresh.finishLoadMore();
                                }
                            });
                        } else {
                            errorDispose(res.getInfo());
                        }
                    } catch (JSONException | IOException e) {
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

    //获取红包详情
    private void getRedEnvelopesInfo(boolean showDialog) {
        // Only the first load shows the wait dialog; pull-to-refresh passes false and relies on
        // the refresh indicator instead.
        if (showDialog) {
            dialog = DialogAssistUtil.buildWaitDialog(this, false);
            dialog.show();
        }
        redEnvelopes.getRedEnvelopesInfo(NApplication.user.getToken(), redEnvelopesID, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorDispose(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final ResponseBean res = redEnvelopes.parsingRedEnvelopesInfo(response.body().string());
                    if (res.isSuccess()) {
                        // When the header view is null nothing is drawn and no comments load, but
                        // the dialog below is still dismissed.
                        if (view_redEnvelopesInfo != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RedEnvelopesInfoBean data = (RedEnvelopesInfoBean) res.getData();
                                    isPraise = data.isPraise();
                                    // isPraise is set first so changeStatus draws the icon from
                                    // the server value.
                                    changeStatus();
                                    id = data.getRedEnvelopesID();
                                    view_redEnvelopesInfo.updateInfo(data, isMine);
                                    // System envelopes skip the comment request, so the refresh
                                    // indicators are ended here instead of in getCommentList's
                                    // success path.
                                    if (!data.isSystem()) {
                                        getCommentList(id);
                                    } else {
                                        layout_refresh.finishRefresh();
                                        layout_refresh.finishLoadMore();
                                    }
                                }
                            });
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        errorDispose(res.getInfo());
                    }
                } catch (JSONException | IOException e) {
                    errorDispose(null);
                    e.printStackTrace();
                }
            }
        });
    }

    //获取红包详情_自己的
    private void getRedEnvelopesInfo4Mine(boolean showDialog) {
        if (showDialog) {
            dialog = DialogAssistUtil.buildWaitDialog(this, false);
            dialog.show();
        }
        // Same flow as getRedEnvelopesInfo, parsed by the same parser, but sends the own-envelope
        // request and loads comments without the system check.
        redEnvelopes.getRedEnvelopesInfo4Mine(NApplication.user.getToken(), redEnvelopesID, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorDispose(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final ResponseBean res = redEnvelopes.parsingRedEnvelopesInfo(response.body().string());
                    if (res.isSuccess()) {
                        if (view_redEnvelopesInfo != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RedEnvelopesInfoBean data = (RedEnvelopesInfoBean) res.getData();
                                    isPraise = data.isPraise();
                                    changeStatus();
                                    id = data.getRedEnvelopesID();
                                    view_redEnvelopesInfo.updateInfo(data, isMine);
                                    getCommentList(id);
                                }
                            });
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        errorDispose(res.getInfo());
                    }
                } catch (JSONException | IOException e) {
                    errorDispose(null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared end of a request, also used for success messages. It closes the wait dialog and shows
     * info, or the network error tip when info is null or empty. It then redraws the praise icon
     * from isPraise, undoing any optimistic change from changeStatusTemp, and finishes the refresh
     * and load-more indicators.
     */
    private void errorDispose(final String info) {
        // Posted to the UI thread so it can be called both from OkHttp callback threads and from
        // UI code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (info == null || "".equals(info)) {
                    ToastUtil.showShortToast(RedEnvelopesInfoActivity.this, R.string.tip_internet_error);
                } else {
                    ToastUtil.showShortToast(RedEnvelopesInfoActivity.this, info);
                }
                changeStatus();
                layout_refresh.finishRefresh();
                layout_refresh.finishLoadMore();
            }
        });
    }

    @OnClick(R.id.linear_praise)
    void praiseOrNot() {
        // The icon flips before the request; on failure errorDispose calls changeStatus, which
        // redraws it from the unchanged isPraise.
        changeStatusTemp();
        try {
            // Sends the id from the detail response; the server toggles the praise, so no target
            // state is passed.
            redEnvelopes.praiseOrNot(NApplication.user.getToken(), id, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        final ResponseBean res = redEnvelopes.parsingPraiseOrNot(response.body().string());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res.isSuccess()) {
                                    // The stored state is toggled first, so praise/cancelPraise
                                    // follow the new state.
                                    isPraise = !isPraise;
                                    // The header view is told to praise or cancel according to the
                                    // toggled value.
                                    if (isPraise) {
                                        view_redEnvelopesInfo.praise();
                                    } else {
                                        view_redEnvelopesInfo.cancelPraise();
                                    }
                                    // Routed through errorDispose to show the success toast; its
                                    // changeStatus then draws the icon from the toggled isPraise.
                                    errorDispose(getString(R.string.tip_request_success));
                                } else {
                                    errorDispose(res.getInfo());
                                }
                            }
                        });
                    } catch (JSONException | IOException e) {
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
     * Draws the opposite of isPraise, that is, what a successful toggle will show.
     */
    private void changeStatusTemp() {
        if (isPraise) {
            img_praise.setImageResource(R.mipmap.icon_not_praise);
        } else {
            img_praise.setImageResource(R.mipmap.icon_is_praise);
        }
    }

    private void changeStatus() {
        if (isPraise) {
            img_praise.setImageResource(R.mipmap.icon_is_praise);
        } else {
            img_praise.setImageResource(R.mipmap.icon_not_praise);
        }
    }

    @OnClick(R.id.btn_comment)
    void comment() {
        // trim() makes whitespace-only input count as empty, so validationComment rejects it.
        String content = edit_comment.getText().toString().trim();
        if (!validationComment(content)) {
            return;
        }
        dialog = DialogAssistUtil.buildWaitDialog(this, false);
        dialog.show();
        try {
            // The trimmed text is sent, while the local entry below rereads the edit box as it is
            // at response time.
            redEnvelopes.comment(NApplication.user.getToken(), id, content, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    errorDispose(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = redEnvelopes.parsingComment(response.body().string());
                        if (bean.isSuccess()) {
                            // On success the comment is built locally from the logged-in user and
                            // the current time instead of reloading the list.
                            final CommentBean commentBean = new CommentBean();
                            commentBean.setUserID(NApplication.user.getUserId());
                            commentBean.setTime(DateUtil.getCurrentTime());
                            commentBean.setNick(NApplication.user.getNick());
                            commentBean.setContent(edit_comment.getText().toString());
                            commentBean.setPortrait(NApplication.user.getPortrait());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Index 0 puts the newest comment at the top.
                                    list.add(0, commentBean);
                                    edit_comment.setText("");
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Dismisses the wait dialog opened in comment() and shows the success
                            // toast.
                            errorDispose(getString(R.string.tip_request_success));
                        } else {
                            errorDispose(bean.getInfo());
                        }
                    } catch (JSONException | IOException e) {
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
     * Returns false and shows a prompt for null or empty text; comment() passes trimmed text.
     */
    private boolean validationComment(String comment) {
        if (comment == null || "".equals(comment)) {
            ToastUtil.showShortToast(this, R.string.tip_please_input_comment);
            return false;
        }
        return true;
    }

    @OnClick(R.id.imgbtn_back)
    public void back() {
        finish();
    }

    @Override
    public void getData() {
        redEnvelopesID = getIntent().getStringExtra("id");
        isMine = getIntent().getBooleanExtra(KEY_IS_MINE, false);
        // isWait defaults to true when the extra is missing, so callers must pass false to skip
        // the wait; isMine defaults to false.
        isWait = getIntent().getBooleanExtra(KEY_IS_WAIT, true);
    }

    @Override
    public void init() {
        if (isWait) {
            closeTime = 5;
        } else {
            closeTime = 0;
        }
        canClose = false;
        isPraise = false;
        imgUtil = new ImageUtil();
        redEnvelopes = new RedEnvelopesBiz();
        list = new ArrayList<>();
        adapter = new CommentAdapter(this, list);
        view_redEnvelopesInfo = new RedEnvelopesInfoView(this);
        // Added before setAdapter, so the detail view scrolls with the comments and sits above
        // them.
        list_comment.addHeaderView(view_redEnvelopesInfo);
        list_comment.setAdapter(adapter);
        layout_refresh.setRefreshListener(this);
        if (isMine) {
            getRedEnvelopesInfo4Mine(true);
        } else {
            getRedEnvelopesInfo(true);
        }
        // Runs whether or not isWait is set; with closeTime 0 the first tick, one second later,
        // enables closing.
        canCloseTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果不能关闭(5秒等待)，那么不管
        if (canClose == false && keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity stays open during the
            // countdown.
            return true;
        }
        //如果能关闭，点击一下可以关闭掉
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After the countdown back() finishes the activity; false is still returned to the
            // caller.
            back();
        }
        return false;
    }

    @Override
    public void refresh() {
        // Clears old comments and restarts paging before the detail request, whose response loads
        // page 0 again.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        if (isMine) {
            getRedEnvelopesInfo4Mine(false);
        } else {
            getRedEnvelopesInfo(false);
        }
    }

    @Override
    public void loadMore() {
        // Continues from the current page with the id from the last detail response.
        getCommentList(id);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_red_envelopes_info;
    }
}
