/*
 * Binds MineActivity's views and click handlers under a root view, and undoes both on unbind. Nine
 * views are assigned to the activity's fields. Ten views get a DebouncingOnClickListener that
 * forwards the click to the matching activity method, filtering out rapid repeated clicks. Each
 * clicked view is also kept in one of this class's own fields, so unbind can detach every listener
 * after clearing the activity's fields. The bind-phone and homepage rows are both fields and click
 * targets, so each is looked up once with findRequiredView and then type-checked with castView.
 */
package com.np.redenvelopes.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class MineActivity_ViewBinding implements Unbinder {
  private MineActivity target;

  /**
   * The stored view fields each hold a clicked view for unbind. Each is assigned exactly once in
   * the constructor.
   */
  private View view2131231023;

  private View view2131231033;

  private View view2131231030;

  private View view2131231035;

  private View view2131231022;

  private View view2131231028;

  private View view2131231037;

  private View view2131231038;

  private View view2131231021;

  private View view2131230774;

  @UiThread
  public MineActivity_ViewBinding(MineActivity target) {
    // With no explicit root, lookups search the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineActivity_ViewBinding(final MineActivity target, View source) {
    this.target = target;

    // Reused for every lookup that also needs a click listener.
    View view;
    target.view_title = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'view_title'", TitleView.class);
    target.img_portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'img_portrait'", ImageView.class);
    target.txt_nick = Utils.findRequiredViewAsType(source, R.id.txt_nick, "field 'txt_nick'", TextView.class);
    target.txt_userType = Utils.findRequiredViewAsType(source, R.id.txt_user_type, "field 'txt_userType'", TextView.class);
    target.img_type = Utils.findRequiredViewAsType(source, R.id.img_type, "field 'img_type'", ImageView.class);
    target.txt_id = Utils.findRequiredViewAsType(source, R.id.txt_id, "field 'txt_id'", TextView.class);
    // The description names both the field and the method, so an error about a missing view says
    // which binding needs it. castView then checks that the view is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.relative_bind_phone, "field 'relative_bindPhone' and method 'go2BindPhone'");
    target.relative_bindPhone = Utils.castView(view, R.id.relative_bind_phone, "field 'relative_bindPhone'", RelativeLayout.class);
    view2131231023 = view;
    // target is final so the anonymous listener can capture it and call the handler on the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2BindPhone();
      }
    });
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txt_phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.relative_person_homepage, "field 'relative_personHomePage' and method 'go2PersonHome'");
    target.relative_personHomePage = Utils.castView(view, R.id.relative_person_homepage, "field 'relative_personHomePage'", RelativeLayout.class);
    view2131231033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2PersonHome();
      }
    });
    // These rows are only click targets and have no field on the activity, so only the view
    // reference is kept here.
    view = Utils.findRequiredView(source, R.id.relative_mine, "method 'go2Update'");
    view2131231030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Update();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_red_envelopes_dynamic, "method 'go2Dynamic'");
    view2131231035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Dynamic();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_attention, "method 'go2Attention'");
    view2131231022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Attention();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_fans, "method 'go2Fans'");
    view2131231028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Fans();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_service_online, "method 'go2ServiceOnline'");
    view2131231037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2ServiceOnline();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_suggest, "method 'go2Suggest'");
    view2131231038 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Suggest();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_about, "method 'go2About'");
    view2131231021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2About();
      }
    });
    // The logout button follows the same pattern; its click runs the activity's logout.
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'logout'");
    view2131230774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineActivity target = this.target;
    // Guards against a second unbind, which would otherwise hit null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.view_title = null;
    target.img_portrait = null;
    target.txt_nick = null;
    target.txt_userType = null;
    target.img_type = null;
    target.txt_id = null;
    target.relative_bindPhone = null;
    target.txt_phone = null;
    target.relative_personHomePage = null;

    // Each listener is removed before its reference is dropped, so the views no longer call into
    // the activity after unbinding.
    view2131231023.setOnClickListener(null);
    view2131231023 = null;
    view2131231033.setOnClickListener(null);
    view2131231033 = null;
    view2131231030.setOnClickListener(null);
    view2131231030 = null;
    view2131231035.setOnClickListener(null);
    view2131231035 = null;
    view2131231022.setOnClickListener(null);
    view2131231022 = null;
    view2131231028.setOnClickListener(null);
    view2131231028 = null;
    view2131231037.setOnClickListener(null);
    view2131231037 = null;
    view2131231038.setOnClickListener(null);
    view2131231038 = null;
    view2131231021.setOnClickListener(null);
    view2131231021 = null;
    view2131230774.setOnClickListener(null);
    view2131230774 = null;
  }
}
