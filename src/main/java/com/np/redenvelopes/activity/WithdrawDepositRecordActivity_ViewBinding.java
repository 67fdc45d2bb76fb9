/*
 * Binds the activity's annotated view fields to views of its layout and clears them again on
 * unbind.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.view.NoDataView;
import com.np.redenvelopes.view.TitleView;

public class WithdrawDepositRecordActivity_ViewBinding implements Unbinder {
  private WithdrawDepositRecordActivity target;

  @UiThread
  public WithdrawDepositRecordActivity_ViewBinding(WithdrawDepositRecordActivity target) {
    // Searches the activity's decor view, which holds the whole inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawDepositRecordActivity_ViewBinding(WithdrawDepositRecordActivity target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class fails with a message naming
    // the field.
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.txt_tip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'txt_tip'", TextView.class);
    target.txt_value = Utils.findRequiredViewAsType(source, R.id.txt_value, "field 'txt_value'", TextView.class);
    target.view_refresh = Utils.findRequiredViewAsType(source, R.id.view_refresh, "field 'view_refresh'", PullToRefreshLayout.class);
    target.list_data = Utils.findRequiredViewAsType(source, R.id.list_data, "field 'list_data'", ListView.class);
    target.view_noData = Utils.findRequiredViewAsType(source, R.id.view_no_data, "field 'view_noData'", NoDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawDepositRecordActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references leaves the activity holding no views after unbinding.
    target.view_title = null;
    target.txt_tip = null;
    target.txt_value = null;
    target.view_refresh = null;
    target.list_data = null;
    target.view_noData = null;
  }
}
