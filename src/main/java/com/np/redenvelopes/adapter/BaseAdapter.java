package com.np.redenvelopes.adapter;

/**
 * ListView 适配器基类
 */

public abstract class BaseAdapter extends android.widget.BaseAdapter {

}
