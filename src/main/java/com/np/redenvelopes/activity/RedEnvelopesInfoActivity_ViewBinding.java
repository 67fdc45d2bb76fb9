/*
 * Connects RedEnvelopesInfoActivity's bound fields and click methods to its layout through
 * ButterKnife. The constructor finds each required view by id, fills the target's fields, and
 * attaches debounced click listeners that call back(), praiseOrNot() and comment(). The three
 * clicked views are kept in fields so unbind can detach their listeners. unbind nulls the target's
 * view fields and listeners and can succeed only once.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;

public class RedEnvelopesInfoActivity_ViewBinding implements Unbinder {
  private RedEnvelopesInfoActivity target;

  private View view2131230903;

  private View view2131230960;

  private View view2131230760;

  @UiThread
  public RedEnvelopesInfoActivity_ViewBinding(RedEnvelopesInfoActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedEnvelopesInfoActivity_ViewBinding(final RedEnvelopesInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the text names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.imgbtn_back, "field 'imgbtn_back' and method 'back'");
    target.imgbtn_back = Utils.castView(view, R.id.imgbtn_back, "field 'imgbtn_back'", ImageButton.class);
    view2131230903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.txt_countDown = Utils.findRequiredViewAsType(source, R.id.txt_count_down, "field 'txt_countDown'", TextView.class);
    target.layout_refresh = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", PullToRefreshLayout.class);
    target.list_comment = Utils.findRequiredViewAsType(source, R.id.list_comment, "field 'list_comment'", ListView.class);
    target.img_praise = Utils.findRequiredViewAsType(source, R.id.img_praise, "field 'img_praise'", ImageView.class);
    target.edit_comment = Utils.findRequiredViewAsType(source, R.id.edit_comment, "field 'edit_comment'", EditText.class);
    // linear_praise has no field on the activity; only the view is kept here so unbind can clear
    // its listener.
    view = Utils.findRequiredView(source, R.id.linear_praise, "method 'praiseOrNot'");
    view2131230960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.praiseOrNot();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_comment, "method 'comment'");
    view2131230760 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RedEnvelopesInfoActivity target = this.target;
    // target is nulled below, so a second unbind ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgbtn_back = null;
    target.txt_countDown = null;
    target.layout_refresh = null;
    target.list_comment = null;
    target.img_praise = null;
    target.edit_comment = null;

    view2131230903.setOnClickListener(null);
    view2131230903 = null;
    view2131230960.setOnClickListener(null);
    view2131230960 = null;
    view2131230760.setOnClickListener(null);
    view2131230760 = null;
  }
}
