/*
 * Connects the views of the send-red-envelopes screen to fields of SendRedEnvelopesActivity and
 * routes clicks on six views to its methods. The constructor looks up each view by id in the
 * source view, casts it to the field's type and assigns it on the target. For each clickable view
 * it then registers a debouncing listener that calls the matching target method. The six clicked
 * views are also kept in private fields so unbind can detach their listeners later. unbind nulls
 * the target's fields and listeners and can run only once; a second call throws
 * IllegalStateException.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.PhotosView;

public class SendRedEnvelopesActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. unbind sets it to null and treats that null as the sign that the
     * bindings are already cleared.
     */
    private SendRedEnvelopesActivity target;

    /**
     * Views that received click listeners, held only so unbind can remove those listeners.
     * relative_scope and btn_pack_with_red_envelopes have no matching activity field, so these
     * references are their only handles.
     */
    private View imgbtnBackView;
    private View btnRecordView;
    private View imgAddView;
    private View btnPreviewView;
    private View relativeScopeView;
    private View btnPackWithRedEnvelopesView;

    @UiThread
    public SendRedEnvelopesActivity_ViewBinding(SendRedEnvelopesActivity target) {
        // Uses the window's decor view as the search root, so every id must already exist in the
        // activity's inflated layout when binding runs. A missing id makes findRequiredView throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SendRedEnvelopesActivity_ViewBinding(final SendRedEnvelopesActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the error message when the id is missing or the
        // view has the wrong type.
        view = Utils.findRequiredView(source, R.id.imgbtn_back, "field 'imgbtn_back' and method 'finishThis'");
        target.imgbtn_back = Utils.castView(view, R.id.imgbtn_back, "field 'imgbtn_back'", ImageButton.class);
        imgbtnBackView = view;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double
        // tap on back calls finishThis once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.finishThis();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_record, "field 'btn_record' and method 'go2RedEnvelopesDynamic'");
        target.btn_record = Utils.castView(view, R.id.btn_record, "field 'btn_record'", Button.class);
        btnRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2RedEnvelopesDynamic();
            }
        });

        // Fields without a click handler are looked up and cast in one step.
        target.group_tab = Utils.findRequiredViewAsType(source, R.id.group_tab, "field 'group_tab'", RadioGroup.class);
        target.edit_broadcast = Utils.findRequiredViewAsType(source, R.id.edit_broadcast, "field 'edit_broadcast'", EditText.class);

        view = Utils.findRequiredView(source, R.id.img_add, "field 'img_add' and method 'chooseImage'");
        target.img_add = Utils.castView(view, R.id.img_add, "field 'img_add'", ImageView.class);
        imgAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseImage();
            }
        });

        target.view_add = Utils.findRequiredViewAsType(source, R.id.view_add, "field 'view_add'", PhotosView.class);

        view = Utils.findRequiredView(source, R.id.btn_preview, "field 'btn_preview' and method 'preview'");
        target.btn_preview = Utils.castView(view, R.id.btn_preview, "field 'btn_preview'", Button.class);
        btnPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.preview();
            }
        });

        target.edit_money = Utils.findRequiredViewAsType(source, R.id.edit_money, "field 'edit_money'", EditText.class);
        target.edit_number = Utils.findRequiredViewAsType(source, R.id.edit_number, "field 'edit_number'", EditText.class);
        target.txt_scope = Utils.findRequiredViewAsType(source, R.id.txt_scope, "field 'txt_scope'", TextView.class);
        target.txt_location = Utils.findRequiredViewAsType(source, R.id.txt_location, "field 'txt_location'", TextView.class);
        target.check_redEnvelopes = Utils.findRequiredViewAsType(source, R.id.check_red_envelopes, "field 'check_redEnvelopes'", CheckBox.class);
        target.txt_update = Utils.findRequiredViewAsType(source, R.id.txt_update, "field 'txt_update'", TextView.class);
        target.txt_password = Utils.findRequiredViewAsType(source, R.id.txt_password, "field 'txt_password'", TextView.class);

        // relative_scope is bound only for its click; the activity holds no field for it.
        view = Utils.findRequiredView(source, R.id.relative_scope, "method 'chooseAddress'");
        relativeScopeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseAddress();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_pack_with_red_envelopes, "method 'packet'");
        btnPackWithRedEnvelopesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.packet();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the target into a local before clearing the field, so the rest of unbind can still
        // null the activity's view fields.
        SendRedEnvelopesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's view fields lets the views be released even if the activity
        // outlives its layout.
        target.imgbtn_back = null;
        target.btn_record = null;
        target.group_tab = null;
        target.edit_broadcast = null;
        target.img_add = null;
        target.view_add = null;
        target.btn_preview = null;
        target.edit_money = null;
        target.edit_number = null;
        target.txt_scope = null;
        target.txt_location = null;
        target.check_redEnvelopes = null;
        target.txt_update = null;
        target.txt_password = null;

        // Listeners are removed because each anonymous listener captures the target activity;
        // leaving them in place would keep the activity reachable from the views.
        imgbtnBackView.setOnClickListener(null);
        imgbtnBackView = null;
        btnRecordView.setOnClickListener(null);
        btnRecordView = null;
        imgAddView.setOnClickListener(null);
        imgAddView = null;
        btnPreviewView.setOnClickListener(null);
        btnPreviewView = null;
        relativeScopeView.setOnClickListener(null);
        relativeScopeView = null;
        btnPackWithRedEnvelopesView.setOnClickListener(null);
        btnPackWithRedEnvelopesView = null;
    }
}
