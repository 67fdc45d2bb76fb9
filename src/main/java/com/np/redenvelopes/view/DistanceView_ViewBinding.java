/*
 * Sets DistanceView's distance text field and attaches a click listener on relative_distance that
 * calls task. The listener is a DebouncingOnClickListener, so a rapid double tap calls task only
 * once. unbind clears the field and removes the listener once, and throws if it is called again.
 */
package com.np.redenvelopes.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class DistanceView_ViewBinding implements Unbinder {
  private DistanceView target;

  /**
   * The clickable view is not a field on DistanceView, so it is kept here only to remove its
   * listener in unbind.
   */
  private View relativeDistanceView;

  @UiThread
  public DistanceView_ViewBinding(DistanceView target) {
    this(target, target);
  }

  @UiThread
  public DistanceView_ViewBinding(final DistanceView target, View source) {
    this.target = target;

    View view;
    target.txt_distance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'txt_distance'", TextView.class);
    // The failure message names only the method, because the view is looked up just to attach the
    // click.
    view = Utils.findRequiredView(source, R.id.relative_distance, "method 'task'");
    relativeDistanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.task();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DistanceView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_distance = null;

    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the target.
    relativeDistanceView.setOnClickListener(null);
    relativeDistanceView = null;
  }
}
