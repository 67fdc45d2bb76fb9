/*
 * Fills AttentionActivity's four view fields from a root view and routes the list's item long
 * presses to the activity's onItemLongClick. unbind clears the fields and detaches that listener;
 * a second unbind throws.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.view.NoDataView;
import com.np.redenvelopes.view.TitleView;

public class AttentionActivity_ViewBinding implements Unbinder {

	private AttentionActivity target;

	/**
	 * Keeps the list view so unbind can still detach its listener after the target's field is
	 * nulled.
	 */
	private View view2131230968;

	@UiThread
	public AttentionActivity_ViewBinding(AttentionActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public AttentionActivity_ViewBinding(final AttentionActivity target, View source) {
		this.target = target;

		target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
		target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);

		View view;
		// The list is looked up once as a plain View, then cast for the field; that same view
		// receives the listener.
		view = Utils.findRequiredView(source, R.id.list_attention, "field 'list_attention' and method 'onItemLongClick'");
		target.list_attention = Utils.castView(view, R.id.list_attention, "field 'list_attention'", ListView.class);
		view2131230968 = view;
		((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The activity's return value is passed through, so it decides whether the long
				// press is consumed.
				return target.onItemLongClick(parent, itemView, position, id);
			}
		});

		target.view_noData = Utils.findRequiredViewAsType(source, R.id.view_no_data, "field 'view_noData'", NoDataView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AttentionActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.view_title = null;
		target.layout_refresh = null;
		target.list_attention = null;
		target.view_noData = null;

		((AdapterView<?>) view2131230968).setOnItemLongClickListener(null);
		view2131230968 = null;
	}
}
