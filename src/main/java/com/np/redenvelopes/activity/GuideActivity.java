/*
 * Shows a three-page swipeable introduction on the first launch and sends returning users straight
 * to AdvertisingActivity. A stored flag decides which path runs; it is checked and flipped before
 * the pager is built, and the button on the last page leads to LoginActivity.
 */
package com.np.redenvelopes.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.GuideAdapter;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.view.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    ViewPager view_pager;
    @BindView(R.id.btn_open_app)
    Button btn_openApp;

    private List<Fragment> list;
    private GuideAdapter adapter;

    /**
     * Preference key for the first-use flag; it holds a boolean that defaults to true when nothing
     * has been saved yet.
     */
    private final String KEY_FIRST_USE_VERSION_CODE = "1";
    private final int REQUEST_LOGIN = 1;

    @Override
    public void init() {
        // Runs before the pager is set up; on a repeat launch it starts the redirect, but the rest
        // of init still executes because nothing returns early.
        firstDispose();
        list = new ArrayList<>();
        list.add(new GuideFragment().setImage(R.drawable.img_load_one));
        list.add(new GuideFragment().setImage(R.drawable.img_load_two));
        list.add(new GuideFragment().setImage(R.drawable.img_load_three));
        adapter = new GuideAdapter(getSupportFragmentManager(), list);
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the page at the left edge, so index 2 is the last of the three
                // pages; while swiping back from it, position drops to 1 and the button hides at
                // once.
                if (2 == position) {
                    btn_openApp.setVisibility(View.VISIBLE);
                } else {
                    btn_openApp.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @OnClick(R.id.btn_open_app)
    void go2Login() { //进入登录界面
        IntentUtil.go2ActivityAndFinish(this, LoginActivity.class);
    }

    private void firstDispose() {
        boolean isFirstUse = NApplication.sp.get(KEY_FIRST_USE_VERSION_CODE, true);
        if (isFirstUse) { //程序第一次打开
            NApplication.sp.set(KEY_FIRST_USE_VERSION_CODE, false);
        } else { //程序之前已经打开过
            IntentUtil.go2ActivityAndFinish(this, AdvertisingActivity.class);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the login request moves on to MainActivity; any other
        // result code or request code is ignored.
        if(RESULT_OK == resultCode) {
            if(REQUEST_LOGIN == requestCode) {
                IntentUtil.go2ActivityAndFinish(this, MainActivity.class);
            }
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_guide;
    }
}
