/*
 * Connects the ten views of one live-circle row to the fields of LiveCircleAdapter.ItemHolder. The
 * constructor looks each view up in the row passed in and assigns it; unbind clears the same
 * fields and drops the holder. ItemHolder's constructor reaches this class through
 * ButterKnife.bind, so every field is set before getView uses it.
 */
package com.np.redenvelopes.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.PhotoView;

public class LiveCircleAdapter$ItemHolder_ViewBinding implements Unbinder {
  private LiveCircleAdapter.ItemHolder target;

  @UiThread
  public LiveCircleAdapter$ItemHolder_ViewBinding(LiveCircleAdapter.ItemHolder target, View source) {
    this.target = target;

    // The field linear_item is bound to the id layout_item, not to an id named after the field;
    // each lookup fails with the quoted field name if its id is missing from the row.
    target.linear_item = Utils.findRequiredViewAsType(source, R.id.layout_item, "field 'linear_item'", LinearLayout.class);
    target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
    target.txt_nick = Utils.findRequiredViewAsType(source, R.id.txt_nick, "field 'txt_nick'", TextView.class);
    target.txt_sign = Utils.findRequiredViewAsType(source, R.id.txt_sign, "field 'txt_sign'", TextView.class);
    target.txt_content = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txt_content'", TextView.class);
    target.view_photo = Utils.findRequiredViewAsType(source, R.id.view_photo, "field 'view_photo'", PhotoView.class);
    target.txt_weekSum = Utils.findRequiredViewAsType(source, R.id.txt_week_sum, "field 'txt_weekSum'", TextView.class);
    target.linear_phone = Utils.findRequiredViewAsType(source, R.id.linear_phone, "field 'linear_phone'", LinearLayout.class);
    target.linear_address = Utils.findRequiredViewAsType(source, R.id.linear_address, "field 'linear_address'", LinearLayout.class);
    target.linear_link = Utils.findRequiredViewAsType(source, R.id.linear_link, "field 'linear_link'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveCircleAdapter.ItemHolder target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linear_item = null;
    target.img_portrait = null;
    target.txt_nick = null;
    target.txt_sign = null;
    target.txt_content = null;
    target.view_photo = null;
    target.txt_weekSum = null;
    target.linear_phone = null;
    target.linear_address = null;
    target.linear_link = null;
  }
}
