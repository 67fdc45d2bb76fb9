/*
 * Binds the title view and the nickname edit box of UpdateNickActivity by id, using the window's
 * decor view when no source view is given. unbind nulls both fields and clears its target, so a
 * second call throws IllegalStateException. Neither view gets a click listener here, since
 * UpdateNickActivity wires its save button itself in init.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

/**
 * 修改昵称
 */

public class UpdateNickActivity_ViewBinding implements Unbinder {
    private UpdateNickActivity target;

    @UiThread
    public UpdateNickActivity_ViewBinding(UpdateNickActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UpdateNickActivity_ViewBinding(UpdateNickActivity target, View source) {
        this.target = target;

        target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
        target.edit_nick = Utils.findRequiredViewAsType(source, R.id.edit_nick, "field 'edit_nick'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateNickActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_title = null;
        target.edit_nick = null;
    }
}
