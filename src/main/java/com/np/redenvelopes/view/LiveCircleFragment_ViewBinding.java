/*
 * Connects a LiveCircleFragment to the views of its inflated layout. The constructor looks up the
 * refresh layout, the list and the empty-data view by id and stores them in the fragment's fields,
 * then wires the join button to the fragment's go2JoinLiveCircle4Result. unbind reverses all of
 * this and can succeed only once per instance.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;

public class LiveCircleFragment_ViewBinding implements Unbinder {
  private LiveCircleFragment target;

  private View btnJoinLiveCircle;

  @UiThread
  public LiveCircleFragment_ViewBinding(final LiveCircleFragment target, View source) {
    this.target = target;

    View view;
    target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);
    target.list_liveCircle = Utils.findRequiredViewAsType(source, R.id.list_live_circle, "field 'list_liveCircle'", ListView.class);
    target.view_noData = Utils.findRequiredViewAsType(source, R.id.view_no_data, "field 'view_noData'", NoDataView.class);
    // The button view is kept in a field only so that unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.btn_join_live_circle, "method 'go2JoinLiveCircle4Result'");
    btnJoinLiveCircle = view;
    // DebouncingOnClickListener suppresses clicks that arrive before the previous one has been
    // handled, so rapid taps call go2JoinLiveCircle4Result once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2JoinLiveCircle4Result();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveCircleFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_refresh = null;
    target.list_liveCircle = null;
    target.view_noData = null;

    btnJoinLiveCircle.setOnClickListener(null);
    btnJoinLiveCircle = null;
  }
}
