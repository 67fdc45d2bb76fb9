/*
 * Binds MainActivity's RadioGroup field group_tab to the view whose id is group_tab, and clears it
 * again in unbind. The one-argument constructor searches the window's decor view. unbind works
 * only once: the first call nulls target, so a second call throws IllegalStateException.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class MainActivity_ViewBinding implements Unbinder {

	private MainActivity target;

	@UiThread
	public MainActivity_ViewBinding(MainActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MainActivity_ViewBinding(MainActivity target, View source) {
		this.target = target;

		target.group_tab = Utils.findRequiredViewAsType(source, R.id.group_tab, "field 'group_tab'", RadioGroup.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		MainActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.group_tab = null;
	}
}
