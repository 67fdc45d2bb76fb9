/*
 * Fills AboutActivity's two view fields from a root view and clears them on unbind; the
 * one-argument constructor uses the window's decor view as that root.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class AboutActivity_ViewBinding implements Unbinder {

	private AboutActivity target;

	@UiThread
	public AboutActivity_ViewBinding(AboutActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public AboutActivity_ViewBinding(AboutActivity target, View source) {
		this.target = target;

		// Throws if the id is missing or the view has another type, naming the field in the
		// message.
		target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
		target.txt_version = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txt_version'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AboutActivity target = this.target;
		// A second unbind finds target already null and throws, so each binding is released only
		// once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.view_title = null;
		target.txt_version = null;
	}
}
