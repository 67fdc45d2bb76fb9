/*
 * Assigns AdvertisingView's three fields from views found by id. The search runs inside a given
 * source view, or inside the view itself when the one-argument constructor is used. A missing id
 * fails at bind time; unbind clears the fields once and throws if called again.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class AdvertisingView_ViewBinding implements Unbinder {
  private AdvertisingView target;

  @UiThread
  public AdvertisingView_ViewBinding(AdvertisingView target) {
    // The view acts as both the target and the root that is searched for ids.
    this(target, target);
  }

  @UiThread
  public AdvertisingView_ViewBinding(AdvertisingView target, View source) {
    this.target = target;

    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_content = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txt_content'", TextView.class);
    target.img_image = Utils.findRequiredViewAsType(source, R.id.img_image, "field 'img_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvertisingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_title = null;
    target.txt_content = null;
    target.img_image = null;
  }
}
