/*
 * Shows the online customer service screen: it supplies the layout, and init sets the bound title
 * view's text and back button.
 */
package com.np.redenvelopes.activity;

import butterknife.BindView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

/**
 * 在线客服
 */

public class ServiceOnlineActivity extends BaseActivity {

    @BindView(R.id.view_title)
    TitleView view_title;


    @Override
    public int setLayout() {
        return R.layout.activity_service_online;
    }

    @Override
    public void init() {
        view_title.setTitle(R.string.service_online);
        view_title.setBackImageButton();
    }
}
