/*
 * A LinearLayout that inflates an advert card with a title, text and an image, and fills it from
 * an AdvertisingBean. Each constructor stores the context and runs init, which inflates the card,
 * binds its fields and adds it at full width. updateInfo must be called after construction. When
 * the advert has a non-empty url, tapping anywhere on the view opens WebActivity with that url.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.WebActivity;
import com.np.redenvelopes.bean.AdvertisingBean;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.ImageUtil;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;

public class AdvertisingView extends LinearLayout {

    @BindView(R.id.txt_title)
    TextView txt_title;
    @BindView(R.id.txt_content)
    TextView txt_content;
    @BindView(R.id.img_image)
    ImageView img_image;

    /**
     * The context is used for inflation, for image loading and for starting WebActivity.
     */
    private Context context;
    private ImageUtil imgUtil;

    public AdvertisingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdvertisingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdvertisingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        imgUtil = new ImageUtil();
        // The card is inflated without a parent, so the layout params passed to addView decide its
        // size: full width, height wrapping the content.
        View view = LayoutInflater.from(context).inflate(R.layout.view_advertising,null);
        ButterKnife.bind(this,view);
        addView(view,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
    }
    public void updateInfo(final AdvertisingBean advertising){
        Log.i("paladin","------------ advertising = " + advertising.toString());
        txt_title.setText(advertising.getName());
        txt_content.setText(advertising.getContent());
        // The image is requested at full screen width and 16:9 height using integer division. For
        // example, a width of 1080 gives 1080/16 = 67, and 67*9 = 603.
        imgUtil.setOverride(NApplication.screenWidth,NApplication.screenWidth/16*9).loadImage(context,advertising.getImage(),img_image);
        // With an empty url no click listener is set here; a listener set by an earlier call stays
        // in place.
        if(!StringUtil.isEmpty(advertising.getUrl())){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // WebActivity gets the link under the key "url".
                    bundle.putString("url",advertising.getUrl());
                    IntentUtil.go2Activity(context,WebActivity.class,bundle);
                }
            });
        }
    }
}
