/*
 * Binds GuideActivity's pager and open-app button and routes button clicks to go2Login through a
 * debouncing listener that filters out rapid repeated taps. It keeps the button view so unbind can
 * remove that listener as well as clear both fields.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

public class GuideActivity_ViewBinding implements Unbinder {
    private GuideActivity target;

    private View btnOpenAppView;

    @UiThread
    public GuideActivity_ViewBinding(GuideActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuideActivity_ViewBinding(final GuideActivity target, View source) {
        this.target = target;

        target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
        View view;
        // The button is looked up once as a plain View and then cast for the field, so the field
        // and the click handler use the same instance.
        view = Utils.findRequiredView(source, R.id.btn_open_app, "field 'btn_openApp' and method 'go2Login'");
        target.btn_openApp = Utils.castView(view, R.id.btn_open_app, "field 'btn_openApp'", Button.class);
        btnOpenAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2Login();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_pager = null;
        target.btn_openApp = null;

        // Detaching the listener drops its reference to the activity; a second unbind throws
        // before reaching here.
        btnOpenAppView.setOnClickListener(null);
        btnOpenAppView = null;
    }
}
