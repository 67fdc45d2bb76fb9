/*
 * Connects the views of one dynamic-record row to the fields of
 * AcceptRedEnvelopesDynamicAdapter.ItemHolder. The constructor looks up eight views in the
 * inflated row and assigns them, and unbind nulls the same fields and drops the holder. The
 * adapter's ItemHolder constructor reaches this class through ButterKnife.bind, so all of a row's
 * fields are filled before getView reads them.
 */
package com.np.redenvelopes.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class AcceptRedEnvelopesDynamicAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind is detected.
   */
  private AcceptRedEnvelopesDynamicAdapter.ItemHolder target;

  @UiThread
  public AcceptRedEnvelopesDynamicAdapter$ItemHolder_ViewBinding(AcceptRedEnvelopesDynamicAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup casts to the given type and fails, naming the quoted field, if the id is absent
    // from the row, so the row layout must contain all eight ids.
    target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
    target.txt_nick = Utils.findRequiredViewAsType(source, R.id.txt_nick, "field 'txt_nick'", TextView.class);
    target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
    target.img_image = Utils.findRequiredViewAsType(source, R.id.img_image, "field 'img_image'", ImageView.class);
    target.txt_content = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txt_content'", TextView.class);
    target.txt_member = Utils.findRequiredViewAsType(source, R.id.txt_member, "field 'txt_member'", TextView.class);
    target.txt_comment = Utils.findRequiredViewAsType(source, R.id.txt_comment, "field 'txt_comment'", TextView.class);
    target.txt_praise = Utils.findRequiredViewAsType(source, R.id.txt_praise, "field 'txt_praise'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcceptRedEnvelopesDynamicAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_portrait = null;
    target.txt_nick = null;
    target.txt_price = null;
    target.img_image = null;
    target.txt_content = null;
    target.txt_member = null;
    target.txt_comment = null;
    target.txt_praise = null;
  }
}
