/*
 * Binds a RedEnvelopesFragment's views from a source view, wires three click handlers, and undoes
 * both in unbind. The constructor stores the title view, the send button and the location button
 * in the fragment's fields. It attaches debouncing click listeners that call changeCamera,
 * go2TaskActivity and clickYYPrice on the fragment. The three clicked views are kept in fields so
 * unbind can detach their listeners. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class RedEnvelopesFragment_ViewBinding implements Unbinder {
  private RedEnvelopesFragment target;

  /**
   * Holds the location button so unbind can remove its click listener.
   */
  private View view2131230907;

  private View view2131230912;

  private View view2131231168;

  @UiThread
  public RedEnvelopesFragment_ViewBinding(final RedEnvelopesFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is absent from the source or the view has another type,
    // and the quoted text names the field in that error.
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.imgbtn_sendRedEnvelopes = Utils.findRequiredViewAsType(source, R.id.imgbtn_send_red_envelopes, "field 'imgbtn_sendRedEnvelopes'", ImageButton.class);
    // One lookup serves both the location-button field and its click binding, so the view is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.imgbtn_location, "field 'imgbtn_location' and method 'changeCamera'");
    target.imgbtn_location = Utils.castView(view, R.id.imgbtn_location, "field 'imgbtn_location'", ImageButton.class);
    view2131230907 = view;
    // The debouncing listener collapses rapid repeated taps, so changeCamera is not triggered
    // twice by one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgbtn_red_envelopes_task, "method 'go2TaskActivity'");
    view2131230912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2TaskActivity();
      }
    });
    // The title text is bound only for its click and is never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.txt_title, "method 'clickYYPrice'");
    view2131231168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickYYPrice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RedEnvelopesFragment target = this.target;
    // The target is nulled first, so a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_title = null;
    target.imgbtn_sendRedEnvelopes = null;
    target.imgbtn_location = null;

    // Listeners are removed so the views no longer point back at the fragment through the
    // anonymous classes.
    view2131230907.setOnClickListener(null);
    view2131230907 = null;
    view2131230912.setOnClickListener(null);
    view2131230912 = null;
    view2131231168.setOnClickListener(null);
    view2131231168 = null;
  }
}
