/*
 * Full-screen image viewer that pages through a comma-separated list of image addresses passed in
 * the launching intent. getData() reads that list and a 1-based starting position; init() relies
 * on both, building one PhotoPreviewFragment per entry, handing them to a GuideAdapter on the
 * ViewPager and keeping the title as position/count. A click reported by a fragment, a photo tap,
 * or a click on the content area all end the activity through close().
 */
package com.np.redenvelopes.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.adapter.GuideAdapter;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.view.PhotoPreviewFragment;
import com.np.redenvelopes.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseFragmetActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Intent extra holding the image addresses as one comma-separated string; it must be present,
     * since init() splits it.
     */
    public static final String KEY_IMAGES = "images";
    public static final String KEY_CURRENT="current";

    @BindView(R.id.view_title)
    TitleView view_title;

    @BindView(R.id.view_pager)
    ViewPager view_pager;

    @OnClick(R.id.linear_content)
    void close () {
        finish();
    }

     private String image;
     private int count;
     /**
      * 1-based position shown first, e.g. 2 means the second image, which is pager item 1.
      */
     private int current;

    private List<Fragment> list;
    private GuideAdapter adapter;



    @Override
    public int setLayout() {
        return R.layout.activity_photo_preview;
    }

    @Override
    public void getData() {
        super.getData();
        image= getIntent().getStringExtra(KEY_IMAGES);
        // Defaults to 1, the first image, when the extra is absent.
        current=getIntent().getIntExtra(KEY_CURRENT,1);
    }

    @Override
    public void init() {

        view_title.setBackgroudColor(getResources().getColor(R.color.transparent));

        view_title.getTitleTextView().setTextColor(getResources().getColor(R.color.font_inverse));

        list = new ArrayList<>();
        // split drops trailing empty pieces, so "a,b," gives two entries, while an empty string
        // gives one empty entry and count 1.
        String[] images= image.split(",");

        count = images.length;

        // The condition tests only the first entry: if it is empty no fragment is added at all,
        // otherwise every entry gets a fragment.
        for (int index=0 ; index<count &&!StringUtil.isEmpty(images[0]) ; index++){
            // Each fragment reports both plain clicks (onClick) and photo taps (onPhotoTap) back
            // here, so any tap closes the viewer.
            list.add(new PhotoPreviewFragment().setImage(images[index]).setOnClickLitener(this).setOnPhotoTapListener(PhotoPreviewActivity.this));
        }

        adapter = new GuideAdapter(getSupportFragmentManager(), list);

        view_pager.setAdapter(adapter);

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // index is 0-based, so index 0 of 3 images shows "1/3".
                view_title.setTitle((index+1)+"/"+count);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // The initial title is set from current instead of waiting for a page change, e.g. current
        // 2 of 3 shows "2/3" and opens pager item 1.
        view_title.setTitle(current+"/"+count);
        view_pager.setCurrentItem(current-1);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        close();
    }

    public void onOutsidePhotoTap() {

    }
}
