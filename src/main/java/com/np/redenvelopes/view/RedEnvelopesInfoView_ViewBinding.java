/*
 * Binds the sixteen child views of a RedEnvelopesInfoView into its fields and clears them again in
 * unbind. No listeners are attached, so binding and unbinding touch only the fields. The
 * one-argument constructor searches the view's own hierarchy. The two-argument form searches a
 * given source view. unbind may run once; a second call throws IllegalStateException.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class RedEnvelopesInfoView_ViewBinding implements Unbinder {
  private RedEnvelopesInfoView target;

  @UiThread
  public RedEnvelopesInfoView_ViewBinding(RedEnvelopesInfoView target) {
    // Uses the target view itself as the place to search for the children.
    this(target, target);
  }

  @UiThread
  public RedEnvelopesInfoView_ViewBinding(RedEnvelopesInfoView target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing from the source or the found view is not of the
    // stated class, and the quoted text names the field in the error.
    target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
    target.txt_nick = Utils.findRequiredViewAsType(source, R.id.txt_nick, "field 'txt_nick'", TextView.class);
    target.txt_region = Utils.findRequiredViewAsType(source, R.id.txt_region, "field 'txt_region'", TextView.class);
    target.txt_money = Utils.findRequiredViewAsType(source, R.id.txt_money, "field 'txt_money'", TextView.class);
    target.txt_moneyUnit = Utils.findRequiredViewAsType(source, R.id.txt_money_unit, "field 'txt_moneyUnit'", TextView.class);
    target.txt_yy = Utils.findRequiredViewAsType(source, R.id.txt_yy, "field 'txt_yy'", TextView.class);
    target.txt_remain = Utils.findRequiredViewAsType(source, R.id.txt_remain, "field 'txt_remain'", TextView.class);
    target.txt_tip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'txt_tip'", TextView.class);
    target.view_overlapPortrait = Utils.findRequiredViewAsType(source, R.id.view_overlap_portrait, "field 'view_overlapPortrait'", OverlapPortraitView.class);
    target.view_advertising = Utils.findRequiredViewAsType(source, R.id.view_advertising, "field 'view_advertising'", AdvertisingView.class);
    target.linear_redEnvelopesInfo = Utils.findRequiredViewAsType(source, R.id.linear_red_envelopes_info, "field 'linear_redEnvelopesInfo'", LinearLayout.class);
    target.txt_number = Utils.findRequiredViewAsType(source, R.id.txt_number, "field 'txt_number'", TextView.class);
    target.txt_content = Utils.findRequiredViewAsType(source, R.id.txt_red_envelopes_content, "field 'txt_content'", TextView.class);
    target.view_photo = Utils.findRequiredViewAsType(source, R.id.view_photo, "field 'view_photo'", PhotoView.class);
    target.txt_comment_number = Utils.findRequiredViewAsType(source, R.id.txt_comment_number, "field 'txt_comment_number'", TextView.class);
    target.txt_praiseNumber = Utils.findRequiredViewAsType(source, R.id.txt_praise_number, "field 'txt_praiseNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedEnvelopesInfoView target = this.target;
    // The target is nulled before the fields, so a repeated call throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, calling updateInfo, praise or cancelPraise on the view throws
    // NullPointerException.
    target.img_portrait = null;
    target.txt_nick = null;
    target.txt_region = null;
    target.txt_money = null;
    target.txt_moneyUnit = null;
    target.txt_yy = null;
    target.txt_remain = null;
    target.txt_tip = null;
    target.view_overlapPortrait = null;
    target.view_advertising = null;
    target.linear_redEnvelopesInfo = null;
    target.txt_number = null;
    target.txt_content = null;
    target.view_photo = null;
    target.txt_comment_number = null;
    target.txt_praiseNumber = null;
  }
}
