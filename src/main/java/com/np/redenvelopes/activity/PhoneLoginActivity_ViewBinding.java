/*
 * Connects PhoneLoginActivity's fields and click handlers to views found under a source view, and
 * later detaches them. The constructor looks up each required view by id, stores it on the
 * activity, and wires debounced click listeners to login() and go2Protocol(). unbind() reverses
 * this exactly once and throws if it is called a second time. The two View fields keep the clicked
 * views so their listeners can be removed in unbind().
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
  private PhoneLoginActivity target;

  private View view2131230773;

  private View view2131231153;

  @UiThread
  public PhoneLoginActivity_ViewBinding(PhoneLoginActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneLoginActivity_ViewBinding(final PhoneLoginActivity target, View source) {
    this.target = target;

    View view;
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.edit_phone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'edit_phone'", EditText.class);
    target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'edit_password'", EditText.class);
    // btn_login is fetched once as a plain View so the same instance serves both the field cast
    // and the click binding.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'login'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", Button.class);
    view2131230773 = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been handled on the
    // main thread, so a fast double tap calls login() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    target.check_userProtocol = Utils.findRequiredViewAsType(source, R.id.check_user_protocol, "field 'check_userProtocol'", CheckBox.class);
    // txt_protocol has no field on the activity; only its click is bound, which is why the view is
    // kept in view2131231153.
    view = Utils.findRequiredView(source, R.id.txt_protocol, "method 'go2Protocol'");
    view2131231153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Protocol();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneLoginActivity target = this.target;
    // target is nulled right after this check, so any second unbind() call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_title = null;
    target.edit_phone = null;
    target.edit_password = null;
    target.btn_login = null;
    target.check_userProtocol = null;

    // Clearing the listeners drops the anonymous listeners, which hold a reference to the
    // activity.
    view2131230773.setOnClickListener(null);
    view2131230773 = null;
    view2131231153.setOnClickListener(null);
    view2131231153 = null;
  }
}
