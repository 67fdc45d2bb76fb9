/*
 * Connects WalletFragment's bound fields and click methods to the views of its inflated layout,
 * and undoes that on unbind. The constructor looks up each view by id, failing with a message
 * naming the field or method if a required view is missing or of the wrong type. It also wires the
 * two clickable rows to go2RedEnvelopesPrice and go2RedEnvelopesNumber. unbind clears the same
 * fields and listeners and may run only once.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;

import lecho.lib.hellocharts.view.LineChartView;

public class WalletFragment_ViewBinding implements Unbinder {
  private WalletFragment target;

  /**
   * The clickable rows are kept so unbind can remove their listeners.
   */
  private View todayRedEnvelopesPriceView;
  private View myRedEnvelopesView;

  @UiThread
  public WalletFragment_ViewBinding(WalletFragment target, View source) {
    this.target = target;

    View view;
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);
    target.txt_myRedEnvelopesPrice = Utils.findRequiredViewAsType(source, R.id.txt_my_red_envelopes_price, "field 'txt_myRedEnvelopesPrice'", TextView.class);
    target.btn_withdrawDeposit = Utils.findRequiredViewAsType(source, R.id.btn_withdraw_deposit, "field 'btn_withdrawDeposit'", Button.class);
    target.txt_todayRedEnvelopesPrice = Utils.findRequiredViewAsType(source, R.id.txt_today_red_envelopes_price, "field 'txt_todayRedEnvelopesPrice'", TextView.class);
    target.txt_myRedEnvelopes = Utils.findRequiredViewAsType(source, R.id.txt_my_red_envelopes, "field 'txt_myRedEnvelopes'", TextView.class);
    target.layout_chart = Utils.findRequiredViewAsType(source, R.id.layout_chart, "field 'layout_chart'", LineChartView.class);
    view = Utils.findRequiredView(source, R.id.linear_today_red_envelopes_price, "method 'go2RedEnvelopesPrice'");
    todayRedEnvelopesPriceView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2RedEnvelopesPrice();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_my_red_envelopes, "method 'go2RedEnvelopesNumber'");
    myRedEnvelopesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2RedEnvelopesNumber();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old views be released once the view is gone, so the
    // fragment must not use them afterwards.
    target.view_title = null;
    target.layout_refresh = null;
    target.txt_myRedEnvelopesPrice = null;
    target.btn_withdrawDeposit = null;
    target.txt_todayRedEnvelopesPrice = null;
    target.txt_myRedEnvelopes = null;
    target.layout_chart = null;

    todayRedEnvelopesPriceView.setOnClickListener(null);
    todayRedEnvelopesPriceView = null;
    myRedEnvelopesView.setOnClickListener(null);
    myRedEnvelopesView = null;
  }
}
