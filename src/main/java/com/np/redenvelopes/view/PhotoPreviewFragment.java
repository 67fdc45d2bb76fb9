/*
 * Shows one image at full size in a zoomable photo view. The setters store the link and optional
 * listeners and return the fragment so the calls can be chained. onCreateView binds the views and
 * runs init, which loads the image and attaches the listeners. Because init reads these fields
 * only when the view is created, the setters must be called before that.
 */
package com.np.redenvelopes.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.np.redenvelopes.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *  图片查看碎片
 */

public class PhotoPreviewFragment extends Fragment {

    @BindView(R.id.view_photo)
    uk.co.senab.photoview.PhotoView view_photo;
    @BindView(R.id.linear_content)
    LinearLayout linear_content;
    private String url;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
    private View.OnClickListener listener;

    public PhotoPreviewFragment setImage(String url) {
        this.url = url;
        return this;
    }

    public PhotoPreviewFragment setOnClickLitener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PhotoPreviewFragment setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
        return this;
    }

    public void init() {
        // The bitmap is loaded at its original size into a plain target and set on the photo view
        // by hand; the placeholder shows until it arrives.
        Glide.with(getContext())
        .load(url)
        .asBitmap()
        .placeholder(R.mipmap.normal_image)
        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                view_photo.setImageDrawable(new BitmapDrawable(bitmap));
            }
        });
        // linear_content
        if (listener != null) {
            linear_content.setOnClickListener(listener);
        }
        // view_photo
        if (photoTapListener != null) {
            view_photo.setOnPhotoTapListener(photoTapListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_preview, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }
}
