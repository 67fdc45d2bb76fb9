/*
 * Binds a SendRedEnvelopesFragment's five views from its layout and sends item clicks on the
 * send-record list to go2RedEnvelopesInfo. The list view is also kept in a field of this class so
 * unbind can remove that click listener. unbind clears the fragment's fields and may run once; a
 * second call throws IllegalStateException.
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

public class SendRedEnvelopesFragment_ViewBinding implements Unbinder {
  private SendRedEnvelopesFragment target;

  /**
   * Holds the record list so unbind can clear its item-click listener.
   */
  private View view2131230976;

  @UiThread
  public SendRedEnvelopesFragment_ViewBinding(final SendRedEnvelopesFragment target, View source) {
    this.target = target;

    View view;
    target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);
    target.txt_redEnvelopesNumber = Utils.findRequiredViewAsType(source, R.id.txt_red_envelopes_number, "field 'txt_redEnvelopesNumber'", TextView.class);
    target.txt_effectPeople = Utils.findRequiredViewAsType(source, R.id.txt_effect_people, "field 'txt_effectPeople'", TextView.class);
    // One lookup serves both the list field and its item-click binding; castView then checks the
    // type.
    view = Utils.findRequiredView(source, R.id.list_send_record, "field 'list_sendRecord' and method 'go2RedEnvelopesInfo'");
    target.list_sendRecord = Utils.castView(view, R.id.list_send_record, "field 'list_sendRecord'", ListView.class);
    view2131230976 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // All four click arguments are passed on; the fragment uses position to pick the record.
        target.go2RedEnvelopesInfo(p0, p1, p2, p3);
      }
    });
    target.view_noData = Utils.findRequiredViewAsType(source, R.id.view_no_data, "field 'view_noData'", NoDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendRedEnvelopesFragment target = this.target;
    // Nulling the target first means a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_refresh = null;
    target.txt_redEnvelopesNumber = null;
    target.txt_effectPeople = null;
    target.list_sendRecord = null;
    target.view_noData = null;

    ((AdapterView<?>) view2131230976).setOnItemClickListener(null);
    // Dropping the reference lets the list view be collected with the fragment's layout.
    view2131230976 = null;
  }
}
