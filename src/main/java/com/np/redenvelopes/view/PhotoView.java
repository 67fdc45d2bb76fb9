/*
 * Shows up to nine photos from a comma-separated link string and opens a preview screen when one
 * is tapped. init inflates the layout, collects its nine ImageViews into view_images in order and
 * registers this view as their click listener. setImages keeps the string and fills the slots.
 * onClick sends that same string, plus the tapped position, to PhotoPreviewActivity.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.PhotoPreviewActivity;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;

/**
 *  照片视图
 */

public class PhotoView extends LinearLayout implements android.view.View.OnClickListener {

    private Context context;
    private ImageUtil imgUtil;                  // 图片工具
    private ImageView[] view_images;            // 图片集合视图
    /**
     * Holds the last string passed to setImages, which is forwarded unchanged to the preview
     * screen.
     */
    private String images;                      // 图片字符串

    public PhotoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        imgUtil = new ImageUtil();
        View view = LayoutInflater.from(context).inflate(R.layout.view_photo, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Nine entries, matching the nine ids looked up below; setImages never fills past this
        // length.
        view_images = new ImageView[9];
        view_images[0] = (ImageView) findViewById(R.id.img_one);
        view_images[0].setOnClickListener(this);
        view_images[1] = (ImageView) findViewById(R.id.img_two);
        view_images[1].setOnClickListener(this);
        view_images[2] = (ImageView) findViewById(R.id.img_three);
        view_images[2].setOnClickListener(this);
        view_images[3] = (ImageView) findViewById(R.id.img_four);
        view_images[3].setOnClickListener(this);
        view_images[4] = (ImageView) findViewById(R.id.img_five);
        view_images[4].setOnClickListener(this);
        view_images[5] = (ImageView) findViewById(R.id.img_six);
        view_images[5].setOnClickListener(this);
        view_images[6] = (ImageView) findViewById(R.id.img_seven);
        view_images[6].setOnClickListener(this);
        view_images[7] = (ImageView) findViewById(R.id.img_eight);
        view_images[7].setOnClickListener(this);
        view_images[8] = (ImageView) findViewById(R.id.img_nine);
        view_images[8].setOnClickListener(this);
    }

    /**
     *  写入图片链接集合
     * @param images 图片链接集合
     */
    public void setImages(String images) {
        this.images = images;
        // All slots are hidden first, so a recycled row does not keep the previous row's photos.
        for (ImageView view_image : view_images) {
            view_image.setVisibility(GONE);
        }
        if (images != null && !"".equals(images)) {
            // Each comma-separated link loads into the slot of the same index and makes it
            // visible. Links past the ninth have no slot and are not shown.
            String[] urls = images.split(",");
            for (int index = 0; index < urls.length && index < view_images.length; index++) {
                view_images[index].setVisibility(VISIBLE);
                imgUtil.loadImage(context, urls[index], view_images[index]);
                // After the fourth link, slots 4 and 5 become INVISIBLE, keeping their space but
                // drawing nothing; after the seventh, slots 7 and 8 do the same. A later link
                // makes its slot visible again. With four links, slots 0 to 3 show, 4 and 5 are
                // invisible and 6 to 8 are gone. With five links, slot 4 shows and only slot 5 is
                // invisible.
                if (3 == index) {
                    view_images[4].setVisibility(INVISIBLE);
                    view_images[5].setVisibility(INVISIBLE);
                }
                if (6 == index) {
                    view_images[7].setVisibility(INVISIBLE);
                    view_images[8].setVisibility(INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while StringUtil reports images as empty.
        if (!StringUtil.isEmpty(images)) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                // current is the 1-based position of the tapped slot: img_one gives 1 and img_nine
                // gives 9. Any other id leaves current unset.
                case R.id.img_one:
                    bundle.putInt("current", 1);
                    break;

                case R.id.img_two:
                    bundle.putInt("current", 2);
                    break;

                case R.id.img_three:
                    bundle.putInt("current", 3);
                    break;

                case R.id.img_four:
                    bundle.putInt("current", 4);
                    break;

                case R.id.img_five:
                    bundle.putInt("current", 5);
                    break;

                case R.id.img_six:
                    bundle.putInt("current", 6);
                    break;

                case R.id.img_seven:
                    bundle.putInt("current", 7);
                    break;

                case R.id.img_eight:
                    bundle.putInt("current", 8);
                    break;

                case R.id.img_nine:
                    bundle.putInt("current", 9);
                    break;

                default:
                    break;
            }
            bundle.putString("images", images);
            // The preview is started for a result with request code 1. The full link string is
            // passed, not only the tapped link.
            IntentUtil.go2Activity4Result(context, PhotoPreviewActivity.class, bundle, 1);
        }
    }
}
