/*
 * Shows up to five overlapping avatar images, filled either from a comma-separated link string or
 * from a list of users. init inflates the layout and gathers its five ImageViews into
 * img_portraits in order. Both setPortrait methods walk that array: slot i loads the i-th link
 * through ImageUtil with a circular crop and is shown, and the remaining slots are hidden. No more
 * than five links are ever shown.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.AcceptRedEnvelopesUserBean;
import com.np.redenvelopes.util.GlideCircleTransform;
import com.np.redenvelopes.util.ImageUtil;

import java.util.List;

/**
 *  交叠头像View
 */

public class OverlapPortraitView extends LinearLayout {

    private Context context;
    private ImageUtil imgUtil;

    private ImageView img_portrait_one;         // 第一个头像
    private ImageView img_portrait_two;         // 第二个头像
    private ImageView img_portrait_three;       // 第三个头像
    private ImageView img_portrait_four;        // 第四个头像
    private ImageView img_portrait_five;        // 第五个头像

    /**
     * Holds the same five views as the fields above, indexed 0 to 4, so the setters can loop
     * instead of naming each one.
     */
    private ImageView[] img_portraits;

    public OverlapPortraitView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public OverlapPortraitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public OverlapPortraitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        imgUtil = new ImageUtil();
        // The array length sets how many slots the setters walk, so it must match the five views
        // looked up below.
        img_portraits = new ImageView[5];
        View view = LayoutInflater.from(context).inflate(R.layout.view_overlap_portrait, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        img_portrait_one = (ImageView) findViewById(R.id.img_portrait_one);
        img_portraits[0] = img_portrait_one;
        img_portrait_two = (ImageView) findViewById(R.id.img_portrait_two);
        img_portraits[1] = img_portrait_two;
        img_portrait_three = (ImageView) findViewById(R.id.img_portrait_three);
        img_portraits[2] = img_portrait_three;
        img_portrait_four = (ImageView) findViewById(R.id.img_portrait_four);
        img_portraits[3] = img_portrait_four;
        img_portrait_five = (ImageView) findViewById(R.id.img_portrait_five);
        img_portraits[4] = img_portrait_five;
    }

    /**
     *  写入头像链接集合
     * @param portraits 头像链接字符串
     */
    public void setPortrait(String portraits) {
        // Null or empty input leaves every slot as it was. Links are split on commas and any past
        // the fifth are ignored. Slots with a link are shown, slots with no link are set to GONE.
        // For "a,b", slots 0 and 1 load and show and slots 2 to 4 are hidden.
        if (portraits != null && !"".equals(portraits)) {
            String[] images = portraits.split(",");
            for (int index = 0; index < img_portraits.length; index++) {
                if (index < images.length) {
                    // A new GlideCircleTransform is passed for every image, so each avatar is
                    // drawn as a circle.
                    imgUtil.setTransformation(new GlideCircleTransform(context)).loadImage(context, images[index], img_portraits[index]);
                    img_portraits[index].setVisibility(VISIBLE);
                } else {
                    img_portraits[index].setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Unlike the string form, this has no empty check. An empty list hides all five slots, and
     * each user's getPortrait link fills the slot of the same index. For three users, slots 0 to 2
     * load and show, and slots 3 and 4 are hidden.
     */
    public void setPortrait(List<AcceptRedEnvelopesUserBean> list) {
        for (int index = 0; index < img_portraits.length; index++) {
            if (index < list.size()) {
                imgUtil.setTransformation(new GlideCircleTransform(context)).loadImage(context, list.get(index).getPortrait(), img_portraits[index]);
                img_portraits[index].setVisibility(VISIBLE);
            } else {
                img_portraits[index].setVisibility(GONE);
            }
        }
    }
}
