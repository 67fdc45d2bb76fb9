/*
 * Shows the user's blacklist in a ListView inside a pull-to-refresh layout. init creates the empty
 * list and its adapter and looks up the views. setEvent wires the back button and registers this
 * activity as the refresh listener, so pulls reach refresh and loadMore.
 */
package com.np.redenvelopes.activity;

import android.widget.ListView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.UserBlacklistAdapter;
import com.np.redenvelopes.bean.UserBlacklistBean;
import com.np.redenvelopes.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：黑名单
 */
public class UserBlacklistActivity extends BaseActivity implements BaseRefreshListener {

    private List<UserBlacklistBean> list;
    private UserBlacklistAdapter adapter;
    private TitleView view_title;
    private PullToRefreshLayout layout_refresh;
    private ListView list_blacklist;
    @Override
    public int setLayout() {
        return R.layout.activity_user_blacklist;
    }

    @Override
    public void init() {
        list = new ArrayList<>();
        // The adapter receives this list instance at construction.
        adapter = new UserBlacklistAdapter(this,list);
        view_title = (TitleView) findViewById(R.id.view_title);
        view_title.setTitle(R.string.about);
        layout_refresh = (PullToRefreshLayout)findViewById(R.id.layout_refresh);
        list_blacklist =(ListView) findViewById(R.id.list_blacklist);
        list_blacklist.setAdapter(adapter);
    }

    @Override
    public void setEvent() {
        // Uses views found in init, so init must run before setEvent.
        view_title.setBackImageButton();
        layout_refresh.setRefreshListener(this);
    }

    @Override
    public void getData() {
        //TODO 加载数据
    }

    @Override
    public void refresh() {
        //TODO 下拉刷新
    }

    @Override
    public void loadMore() {
        //TODO 上拉加载
    }
}
