/*
 * Binds RedEnvelopesDynamicActivity's group_tab and btn_right fields, and routes debounced clicks
 * on btn_right to go2Record() and on imgbtn_back to back(). The two View fields hold the clicked
 * views only so unbind() can clear their listeners. unbind() also nulls the activity fields and
 * throws if it is called twice.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class RedEnvelopesDynamicActivity_ViewBinding implements Unbinder {
  private RedEnvelopesDynamicActivity target;

  private View view2131230779;

  private View view2131230903;

  @UiThread
  public RedEnvelopesDynamicActivity_ViewBinding(RedEnvelopesDynamicActivity target) {
    // The decor view is the search root; each required id must exist there or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedEnvelopesDynamicActivity_ViewBinding(final RedEnvelopesDynamicActivity target,
      View source) {
    this.target = target;

    View view;
    target.group_tab = Utils.findRequiredViewAsType(source, R.id.group_tab, "field 'group_tab'", RadioGroup.class);
    // btn_right is both a field and a click target, so it is found once and cast for the field.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'btn_right' and method 'go2Record'");
    target.btn_right = Utils.castView(view, R.id.btn_right, "field 'btn_right'", Button.class);
    view2131230779 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Record();
      }
    });
    // imgbtn_back has no field on the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.imgbtn_back, "method 'back'");
    view2131230903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RedEnvelopesDynamicActivity target = this.target;
    // target is cleared before the fields, so any second unbind() call hits this guard.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.group_tab = null;
    target.btn_right = null;

    view2131230779.setOnClickListener(null);
    view2131230779 = null;
    view2131230903.setOnClickListener(null);
    view2131230903 = null;
  }
}
