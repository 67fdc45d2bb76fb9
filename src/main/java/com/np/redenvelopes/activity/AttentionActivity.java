/*
 * Pages through the user's followed accounts in a pull-to-refresh list and lets a long press
 * cancel one. getAttention requests the current page with the stored token, and the callbacks hand
 * results to the UI thread, where rows are appended and page advances. Refresh clears the list and
 * restarts at page 0; load-more asks for the next page. A long press opens a bottom dialog whose
 * button tags the row position, and tapping it calls cancelAttention.
 */
package com.np.redenvelopes.activity;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemLongClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.AttentionAdapter;
import com.np.redenvelopes.bean.AttentionBean;
import com.np.redenvelopes.bean.ResponseBean;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class AttentionActivity extends BaseActivity implements BaseRefreshListener, View.OnClickListener {

	@BindView(R.id.view_title)
	TitleView view_title;

	@BindView(R.id.layout_refresh)
	PullToRefreshLayout layout_refresh;

	@BindView(R.id.list_attention)
	ListView list_attention;

	@BindView(R.id.view_no_data)
	NoDataView view_noData;

	private UserBiz user;

	private List<AttentionBean> list;

	private AttentionAdapter adapter;

	/**
	 * Next page to request; starts at 0 and grows by one per successful page.
	 */
	private int page;

	/**
	 * Last cancel dialog shown; onClick dismisses it if it is still showing.
	 */
	private Dialog dialog;

	private void getAttention() {
		// requestPage records which page this request was for, so a reply that arrives after
		// refresh reset page is dropped rather than appended. Example: page 2 is loading, refresh
		// sets page to 0, then the page-2 reply sees 0 != 2 and returns.
		final int requestPage = page;
		try {
			user.getAttention(NApplication.user.getToken(), page, new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					errorDispose(null);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						ResponseBean bean = user.parsingAttention(response.body().string());

						if (bean.isSuccess()) {
							final List<AttentionBean> data = (List<AttentionBean>) bean.getData();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (page != requestPage) return;
									list.addAll(data);
									page++;
									successDispose();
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
			errorDispose(null);
			e.printStackTrace();
		}
	}

	/**
	 * Shows info as a toast, or the generic network-error text when info is null or empty, then
	 * updates the empty view and stops both spinners. It posts to the UI thread itself, so
	 * callbacks may call it directly.
	 */
	private void errorDispose(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (info == null || "".equals(info)) {
					ToastUtil.showShortToast(AttentionActivity.this, R.string.tip_internet_error);
				} else {
					ToastUtil.showShortToast(AttentionActivity.this, info);
				}

				isNoData();
				layout_refresh.finishRefresh();
				layout_refresh.finishLoadMore();
			}
		});
	}

	/**
	 * Posted to the UI thread like errorDispose, so the adapter update runs there whichever thread
	 * calls it.
	 */
	private void successDispose() {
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

	private void showCancleDialog(int position) {
		Button button = new Button(AttentionActivity.this);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setBackgroundColor(getResources().getColor(R.color.transparent));
		button.setText(R.string.cancel_attention);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(getResources().getColor(R.color.font_title_button));
		// Raw pixels are used because getDimension already converts the dimen resource to pixels.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_button));
		button.setOnClickListener(AttentionActivity.this);
		// The tag carries the list position to onClick, which casts it back to int.
		button.setTag(position);

		// The window is widened to full width and pinned to the bottom edge, so the button shows
		// as a bottom sheet.
		dialog = DialogAssistUtil.create(AttentionActivity.this, R.style.theme_dialog_location, button, true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attrs);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	private void cancelAttention(final int position) {
		// The bean is captured now and later removed by identity, not by index, so the row removed
		// is the one that was pressed even if positions shift during the request.
		final AttentionBean attention = list.get(position);
		try {
			user.cancelAttention(NApplication.user.getToken(), attention.getFocusUserID(), new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					errorDispose(null);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						final ResponseBean bean = user.parsingCancelAttention(response.body().string());

						if (bean.isSuccess()) {
							AttentionActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// errorDispose is used here only to toast the success text and
									// stop the spinners.
									errorDispose(getString(R.string.tip_request_success));
									list.remove(attention);
									adapter.notifyDataSetChanged();
									isNoData();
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
			errorDispose(null);
			e.printStackTrace();
		}
	}

	/**
	 * Shows the no-data view when the list is empty and hides it otherwise; the return value
	 * reports emptiness.
	 */
	private boolean isNoData() {
		if (list.size() <= 0) {
			view_noData.setVisibility(View.VISIBLE);
			return true;
		} else {
			view_noData.setVisibility(View.GONE);
			return false;
		}
	}

	@OnItemLongClick(R.id.list_attention)
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showCancleDialog(position);
		return false;
	}

	@Override
	public void init() {
		user = new UserBiz();
		list = new ArrayList<>();

		view_title.setTitle(R.string.attention);

		adapter = new AttentionAdapter(this, list);
		list_attention.setAdapter(adapter);

		getAttention();
	}

	@Override
	public void setEvent() {
		view_title.setBackImageButton();
		layout_refresh.setRefreshListener(this);
	}

	@Override
	public void refresh() {
		// Clearing and notifying first makes the old rows vanish before the new first page
		// arrives.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		getAttention();
	}

	@Override
	public void loadMore() {
		getAttention();
	}

	@Override
	public void onClick(View v) {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();

		cancelAttention((int) v.getTag());
	}

	@Override
	public int setLayout() {
		return R.layout.activity_attention;
	}
}
