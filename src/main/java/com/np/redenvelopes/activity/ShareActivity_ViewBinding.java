/*
 * Binds the four display views of ShareActivity by id and wires the back and invitation buttons to
 * its back and share methods through debouncing click listeners. The two clicked views are kept
 * only so unbind can detach their listeners. unbind clears the activity's fields and throws
 * IllegalStateException if called a second time.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;

/**
 * 邀请好友
 */

public class ShareActivity_ViewBinding implements Unbinder {
    private ShareActivity target;

    /**
     * Held only for unbind; the activity keeps no field for either button.
     */
    private View imgbtnBackView;
    private View btnInvitationView;

    @UiThread
    public ShareActivity_ViewBinding(ShareActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShareActivity_ViewBinding(final ShareActivity target, View source) {
        this.target = target;

        View view;
        // The field view_title is bound to R.id.txt_title and cast to a plain TextView.
        target.view_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'view_title'", TextView.class);
        target.txt_userInvitation = Utils.findRequiredViewAsType(source, R.id.txt_user_invitation, "field 'txt_userInvitation'", TextView.class);
        target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
        target.img_QRCode = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'img_QRCode'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.imgbtn_back, "method 'back'");
        imgbtnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_invitation, "method 'share'");
        btnInvitationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_title = null;
        target.txt_userInvitation = null;
        target.img_portrait = null;
        target.img_QRCode = null;

        // Detaching the listeners drops their references to the target activity.
        imgbtnBackView.setOnClickListener(null);
        imgbtnBackView = null;
        btnInvitationView.setOnClickListener(null);
        btnInvitationView = null;
    }
}
