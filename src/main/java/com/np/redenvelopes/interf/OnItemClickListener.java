package com.np.redenvelopes.interf;

/**
 * 条目点击监听
 */
public interface OnItemClickListener {

    /**
     * @param position 点击的位置
     */
    void onItemClick(int position);
}
