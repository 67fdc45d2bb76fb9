/*
 * Reuses MessageAdapter unchanged for red-envelope comment rows, passing the context and the
 * CommentBean list straight to its constructor.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;

import com.np.redenvelopes.bean.CommentBean;

import java.util.List;

/**
 * 红包评论列表适配器，行的内容和消息列表一样(头像、昵称、内容、时间)
 */
public class CommentAdapter extends MessageAdapter {

    public CommentAdapter(Context context, List<CommentBean> list) {
        super(context, list);
    }
}
