/*
 * Connects UpdateUserInfoActivity to its layout by looking up the title, portrait and nickname
 * views by id into the activity's fields. It also wires the portrait and nickname rows to
 * updatePortrait and updateNick through debouncing click listeners. The two row views are kept so
 * that unbind can detach their listeners and null every reference.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class UpdateUserInfoActivity_ViewBinding implements Unbinder {
  private UpdateUserInfoActivity target;

  private View view2131231034;

  private View view2131231032;

  @UiThread
  public UpdateUserInfoActivity_ViewBinding(UpdateUserInfoActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateUserInfoActivity_ViewBinding(final UpdateUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing or the view has the
    // wrong type.
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
    target.txt_nick = Utils.findRequiredViewAsType(source, R.id.txt_nick, "field 'txt_nick'", TextView.class);
    view = Utils.findRequiredView(source, R.id.relative_portrait, "method 'updatePortrait'");
    view2131231034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updatePortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_nick, "method 'updateNick'");
    view2131231032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateNick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateUserInfoActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_title = null;
    target.img_portrait = null;
    target.txt_nick = null;

    view2131231034.setOnClickListener(null);
    view2131231034 = null;
    view2131231032.setOnClickListener(null);
    view2131231032 = null;
  }
}
