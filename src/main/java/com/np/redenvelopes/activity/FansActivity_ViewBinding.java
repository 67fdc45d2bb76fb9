/*
 * Wires FansActivity's seven view fields to the views with matching ids in a layout and clears
 * them again on unbind. The one-argument constructor searches the activity window's decor view, so
 * it must run after the content view is set; the two-argument form searches any given root. The
 * binding keeps a reference to its activity until unbind, which nulls every field and may be
 * called only once.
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

public class FansActivity_ViewBinding implements Unbinder {
    private FansActivity target;

    @UiThread
    public FansActivity_ViewBinding(FansActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FansActivity_ViewBinding(FansActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing from the source
        // tree or the view is not of the stated class, so a layout change shows up at bind time
        // rather than as a later null.
        target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
        target.txt_earnings = Utils.findRequiredViewAsType(source, R.id.txt_earnings, "field 'txt_earnings'", TextView.class);
        target.txt_saveEarnings = Utils.findRequiredViewAsType(source, R.id.txt_save_earnings, "field 'txt_saveEarnings'", TextView.class);
        target.txt_fansNumber = Utils.findRequiredViewAsType(source, R.id.txt_fans_number, "field 'txt_fansNumber'", TextView.class);
        target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layotu_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);
        target.list_fans = Utils.findRequiredViewAsType(source, R.id.list_fans, "field 'list_fans'", ListView.class);
        target.view_noData = Utils.findRequiredViewAsType(source, R.id.view_no_data, "field 'view_noData'", NoDataView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FansActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_title = null;
        target.txt_earnings = null;
        target.txt_saveEarnings = null;
        target.txt_fansNumber = null;
        target.layout_refresh = null;
        target.list_fans = null;
        target.view_noData = null;
    }
}
