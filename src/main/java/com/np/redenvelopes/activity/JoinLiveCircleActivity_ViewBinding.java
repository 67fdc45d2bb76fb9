/*
 * Binds JoinLiveCircleActivity's eight view fields and three handlers. Grid item taps go to
 * changePhotoClick, and the add and join buttons go to addLink and join through debouncing
 * listeners that filter out rapid repeated taps. The views that carry listeners are kept in fields
 * so unbind can detach them after nulling the activity's fields; unbind throws if it is called a
 * second time.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class JoinLiveCircleActivity_ViewBinding implements Unbinder {
    private JoinLiveCircleActivity target;

    /**
     * Views that received listeners; btn_add and btn_join have no field on the activity, so these
     * are the only references to them here.
     */
    private View gridImagesView;
    private View btnAddView;
    private View btnJoinView;

    @UiThread
    public JoinLiveCircleActivity_ViewBinding(JoinLiveCircleActivity target) {
        // The decor view is the window root, so this form works only after the activity's content
        // view has been set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public JoinLiveCircleActivity_ViewBinding(final JoinLiveCircleActivity target, View source) {
        this.target = target;

        target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
        target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
        target.txt_nick = Utils.findRequiredViewAsType(source, R.id.txt_nick, "field 'txt_nick'", TextView.class);
        target.edit_content = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'edit_content'", EditText.class);
        View view;
        // The grid is fetched once and used for both the field and the item listener, so both
        // refer to the same instance.
        view = Utils.findRequiredView(source, R.id.grid_images, "field 'grid_images' and method 'changePhotoClick'");
        target.grid_images = Utils.castView(view, R.id.grid_images, "field 'grid_images'", GridView.class);
        gridImagesView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                target.changePhotoClick(p0, p1, p2, p3);
            }
        });
        target.edit_phone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'edit_phone'", EditText.class);
        target.edit_address = Utils.findRequiredViewAsType(source, R.id.edit_address, "field 'edit_address'", EditText.class);
        target.linear_links = Utils.findRequiredViewAsType(source, R.id.linear_links, "field 'linear_links'", LinearLayout.class);
        // A missing btn_add or btn_join id fails here with a message naming the handler method.
        view = Utils.findRequiredView(source, R.id.btn_add, "method 'addLink'");
        btnAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addLink();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_join, "method 'join'");
        btnJoinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.join();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        JoinLiveCircleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_title = null;
        target.img_portrait = null;
        target.txt_nick = null;
        target.edit_content = null;
        target.grid_images = null;
        target.edit_phone = null;
        target.edit_address = null;
        target.linear_links = null;

        ((AdapterView<?>) gridImagesView).setOnItemClickListener(null);
        gridImagesView = null;
        btnAddView.setOnClickListener(null);
        btnAddView = null;
        btnJoinView.setOnClickListener(null);
        btnJoinView = null;
    }
}
