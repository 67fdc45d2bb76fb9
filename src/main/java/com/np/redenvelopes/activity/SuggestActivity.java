/*
 * Shows the feedback screen: it supplies the layout, and init sets the bound title view's text and
 * back button.
 */
package com.np.redenvelopes.activity;

import butterknife.BindView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

/**
 * 意见反馈
 */

public class SuggestActivity extends BaseActivity {

    @BindView(R.id.view_title)
    TitleView view_title;

    @Override
    public int setLayout() {
        return R.layout.activity_suggest;
    }

    @Override
    public void init() {
        view_title.setTitle(R.string.suggest);
        view_title.setBackImageButton();
    }
}
