/*
 * Binds WithdrawDepositActivity's view fields to the views with matching ids, and fails with an
 * exception naming the field if one is missing or has the wrong type. It also routes clicks on the
 * submit button to withdrawDeposit. unbind reverses all of this and may be called only once.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class WithdrawDepositActivity_ViewBinding implements Unbinder {
  private WithdrawDepositActivity target;

  private View btnEnterWithdrawDepositView;

  @UiThread
  public WithdrawDepositActivity_ViewBinding(WithdrawDepositActivity target) {
    // Uses the activity's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawDepositActivity_ViewBinding(final WithdrawDepositActivity target, View source) {
    this.target = target;

    View view;
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.edit_withdrawDepositRedEnvelopes = Utils.findRequiredViewAsType(source, R.id.edit_withdraw_deposit_red_envelopes, "field 'edit_withdrawDepositRedEnvelopes'", EditText.class);
    target.txt_rmb = Utils.findRequiredViewAsType(source, R.id.txt_rmb, "field 'txt_rmb'", TextView.class);
    target.txt_myRedEnvelopes = Utils.findRequiredViewAsType(source, R.id.txt_my_red_envelopes, "field 'txt_myRedEnvelopes'", TextView.class);
    target.txt_withdrawDepositll = Utils.findRequiredViewAsType(source, R.id.txt_withdraw_deposit_all, "field 'txt_withdrawDepositll'", TextView.class);
    // The error text names both the field and the click method, since this one view serves both.
    view = Utils.findRequiredView(source, R.id.btn_enter_withdraw_deposit, "field 'btn_enterWithdrawDeposit' and method 'withdrawDeposit'");
    target.btn_enterWithdrawDeposit = Utils.castView(view, R.id.btn_enter_withdraw_deposit, "field 'btn_enterWithdrawDeposit'", Button.class);
    // Kept so unbind can detach the click listener after the activity's field is cleared.
    btnEnterWithdrawDepositView = view;
    // The debouncing listener drops further clicks until the current one has been handled, on top
    // of the wait dialog in withdrawDeposit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.withdrawDeposit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawDepositActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a later unbind call fails even if this one stops
    // partway.
    this.target = null;

    target.view_title = null;
    target.edit_withdrawDepositRedEnvelopes = null;
    target.txt_rmb = null;
    target.txt_myRedEnvelopes = null;
    target.txt_withdrawDepositll = null;
    target.btn_enterWithdrawDeposit = null;

    // Removes the listener so the view no longer holds a reference back to the activity.
    btnEnterWithdrawDepositView.setOnClickListener(null);
    btnEnterWithdrawDepositView = null;
  }
}
