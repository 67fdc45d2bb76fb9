/*
 * Implements GalleryFinal's ImageLoader with Glide, loading each path into a GFImageView and
 * showing a placeholder while loading and on error.
 */
package com.np.redenvelopes.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.np.redenvelopes.R;

public class UILImageLoader implements ImageLoader {

	private Context context;
	/**
	 * width and height stay 0 until setSide is called, and 0 means no fixed size.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * 0 turns scaling off; a non-zero scale takes priority over setSide.
	 */
	private float scale = 0.0f;

	public UILImageLoader(Context context) {
		this.context = context;
	}

	public void setSide(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
		// Disk caching is off, so each display decodes from the source again, while the in-memory
		// cache stays in use.
		DrawableRequestBuilder<String> req = Glide.with(this.context)
				.load(path)
				.placeholder(R.mipmap.normal_image)
				.error(R.mipmap.normal_image)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(false);
		// Size choice: with scale 0.3 and a requested 200x300, the override is 60x90. With no
		// scale and either setSide value still 0, the requested size is used. Otherwise the
		// setSide size is used.
		if (0.0f != this.scale) {
			req.override((int) ((float) width * this.scale), (int) ((float) height * this.scale));
		} else if (this.width == 0 || this.height == 0) {
			req.override(width, height);
		} else {
			req.override(this.width, this.height);
		}
		req.into(imageView);
	}

	@Override
	public void clearMemoryCache() {

	}
}
