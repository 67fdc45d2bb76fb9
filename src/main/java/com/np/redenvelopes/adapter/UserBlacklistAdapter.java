/*
 * Adapts a list of UserBlacklistBean to a list view. The row count comes from the list size, while
 * getView builds no row of its own and returns whatever view it was given. The list is kept, not
 * copied, so it must not be null when getCount runs.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.np.redenvelopes.bean.UserBlacklistBean;

import java.util.List;

/**
 * 黑名单列表适配器
 */
public class UserBlacklistAdapter extends BaseAdapter {

    private Context context;
    private List<UserBlacklistBean> list;

    public UserBlacklistAdapter(Context context, List<UserBlacklistBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // 黑名单还没有数据，列表始终为空
        return view;
    }
}
