/*
 * Connects AcceptRedEnvelopesFragment's annotated fields to views found by id in the inflated
 * layout, and sends list item clicks to go2RedEnvelopesInfo. Each lookup is required, so a layout
 * missing an id fails at bind time with the quoted field name in the message. unbind undoes this
 * once, clearing the fields and the click listener; a second call throws IllegalStateException.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;

public class AcceptRedEnvelopesFragment_ViewBinding implements Unbinder {
  private AcceptRedEnvelopesFragment target;

  /**
   * The list view is kept here so unbind can remove its item click listener after the target's
   * field is cleared.
   */
  private View listAcceptRecordView;

  @UiThread
  public AcceptRedEnvelopesFragment_ViewBinding(final AcceptRedEnvelopesFragment target,
      View source) {
    this.target = target;

    View view;
    target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);
    target.txt_acceptNumber = Utils.findRequiredViewAsType(source, R.id.txt_accept_number, "field 'txt_acceptNumber'", TextView.class);
    target.txt_walletNumber = Utils.findRequiredViewAsType(source, R.id.txt_wallet_number, "field 'txt_walletNumber'", TextView.class);
    // A single lookup serves both the list field and the click method, so both are named in the
    // failure message.
    view = Utils.findRequiredView(source, R.id.list_accept_record, "field 'list_acceptRecord' and method 'go2RedEnvelopesInfo'");
    target.list_acceptRecord = Utils.castView(view, R.id.list_accept_record, "field 'list_acceptRecord'", ListView.class);
    listAcceptRecordView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.go2RedEnvelopesInfo(p0, p1, p2, p3);
      }
    });
    target.view_noData = Utils.findRequiredViewAsType(source, R.id.view_no_data, "field 'view_noData'", NoDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcceptRedEnvelopesFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_refresh = null;
    target.txt_acceptNumber = null;
    target.txt_walletNumber = null;
    target.list_acceptRecord = null;
    target.view_noData = null;

    ((AdapterView<?>) listAcceptRecordView).setOnItemClickListener(null);
    listAcceptRecordView = null;
  }
}
