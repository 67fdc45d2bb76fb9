/*
 * Gives each list adapter its own ImageUtil; loadImage sets the requested size to 200 by 200
 * before each load, and setTransformation changes the transformation for every later load by that
 * adapter.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.np.redenvelopes.util.ImageUtil;

/**
 * 带有加载图片方法的ListView 适配器基类，用于统一图片加载方法
 */

public abstract class BaseImageAdapter extends android.widget.BaseAdapter {

    ImageUtil util = new ImageUtil();

    public void setTransformation(BitmapTransformation transformation) {
        util.setTransformation(transformation);
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        if (context != null) {
            util.setOverride(200, 200);
            util.loadImage(context, url, imageView);
        }
    }

    public ImageUtil getImageUtil() {
        return util;
    }
}
