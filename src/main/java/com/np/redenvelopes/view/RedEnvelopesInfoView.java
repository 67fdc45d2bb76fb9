/*
 * A RelativeLayout that inflates a red-envelope detail layout into itself and fills it from a
 * RedEnvelopesInfoBean. Each constructor stores the context and calls init, which inflates the
 * layout and binds its child views into the fields. updateInfo writes the portrait, nickname,
 * range, the amount or remaining count, accepted users, counts, content and images. It then calls
 * showAdvertising, which switches between the advertising panel and the user info panel. praise
 * and cancelPraise change the shown like count by parsing its current text, so they rely on
 * updateInfo having written a number there first.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.AdvertisingBean;
import com.np.redenvelopes.bean.RedEnvelopesInfoBean;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.ImageUtil;

public class RedEnvelopesInfoView extends RelativeLayout {

    @BindView(R.id.img_portrait)
    ImageView img_portrait;
    @BindView(R.id.txt_nick)
    TextView txt_nick;
    @BindView(R.id.txt_region)
    TextView txt_region;
    @BindView(R.id.txt_money)
    TextView txt_money;
    @BindView(R.id.txt_money_unit)
    TextView txt_moneyUnit;
    @BindView(R.id.txt_yy)
    TextView txt_yy;
    @BindView(R.id.txt_remain)
    TextView txt_remain;
    @BindView(R.id.txt_tip)
    TextView txt_tip;
    @BindView(R.id.view_overlap_portrait)
    OverlapPortraitView view_overlapPortrait;
    @BindView(R.id.view_advertising)
    AdvertisingView view_advertising;
    //红包信息
    @BindView(R.id.linear_red_envelopes_info)
    LinearLayout linear_redEnvelopesInfo;
    //已领红包人数
    @BindView(R.id.txt_number)
    TextView txt_number;
    //红包内容
    @BindView(R.id.txt_red_envelopes_content)
    TextView txt_content;
    //图片
    @BindView(R.id.view_photo)
    PhotoView view_photo;
    //评论数量
    @BindView(R.id.txt_comment_number)
    TextView txt_comment_number;
    //点赞数量
    @BindView(R.id.txt_praise_number)
    TextView txt_praiseNumber;

    /**
     * Kept for inflating, for string lookups in updateInfo and for image loading.
     */
    private Context c;

    private ImageUtil imgUtil;

    public RedEnvelopesInfoView(Context context) {
        super(context);
        c = context;
        init();
    }

    public RedEnvelopesInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
        init();
    }

    public RedEnvelopesInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        c = context;
        init();
    }

    private void init() {
        imgUtil = new ImageUtil();
        // The layout is inflated with no parent, so its root's layout params are dropped and
        // explicit ones are supplied in addView.
        View v = LayoutInflater.from(c).inflate(R.layout.view_red_envelopes_info, null);
        // Binding must finish before updateInfo, praise or cancelPraise, since every field is null
        // until then. The Unbinder is discarded, so the fields stay bound for the view's life.
        ButterKnife.bind(this, v);
        // The content fills the width and wraps its height.
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The ad panel is shown only when the type is 1; other types leave its visibility unchanged,
     * while the info panel is hidden in every case.
     */
    public void showSystem(AdvertisingBean advertising) {
        if (1 == advertising.getType()) {
            view_advertising.updateInfo(advertising);
            view_advertising.setVisibility(VISIBLE);
        }
        linear_redEnvelopesInfo.setVisibility(GONE);
    }

    /**
     * Reverses showSystem: the info panel is shown and the ad panel removed from layout.
     */
    public void showUser() {
        linear_redEnvelopesInfo.setVisibility(VISIBLE);
        view_advertising.setVisibility(GONE);
    }

    //设置广告信息
    public void showAdvertising(RedEnvelopesInfoBean red) {
        if (red.isSystem()) {
            //是系统用户领取的红包
            showSystem(red.getAdvertising());
        } else {
            //不是系统用户领取的红包
            showUser();
        }
    }

    public void praise() {
        String praise = txt_praiseNumber.getText().toString();
        // Parsing throws NumberFormatException if the text is not an integer, for example when it
        // is still empty before updateInfo; "12" becomes "13".
        int pra = Integer.valueOf(praise);
        txt_praiseNumber.setText(String.valueOf(pra + 1));
    }

    public void cancelPraise() {
        String praise = txt_praiseNumber.getText().toString();
        int pra = Integer.valueOf(praise);
        // There is no floor here: "0" becomes "-1".
        txt_praiseNumber.setText(String.valueOf(pra - 1));
    }

    public void updateInfo(RedEnvelopesInfoBean red, boolean wait) {
        //设置头像
        imgUtil.setTransformation(new GlideRoundTransform(c, 10))
                .loadImage(c, red.getPortrait(), img_portrait);
        //设置昵称
        txt_nick.setText(red.getNick());
        //设置地区
        int region = red.getRedPacketRange();
        // A range value outside these four cases leaves txt_region with whatever text it had
        // before.
        switch (region) {
            case RedEnvelopesInfoBean.VALUE_RANGE_KELOMITER:
                txt_region.setText(R.string.tip_kilometre);
                break;
            case RedEnvelopesInfoBean.VALUE_RANGE_AREA:
                txt_region.setText(R.string.tip_county);
                break;
            case RedEnvelopesInfoBean.VALUE_RANGE_CITY:
                txt_region.setText(R.string.tip_city);
                break;
            case RedEnvelopesInfoBean.VALUE_RANGE_COUNTRY:
                txt_region.setText(R.string.tip_qg);
                break;
        }
        if (wait) {
            //如果是标注红包
            int remain = red.getRedEnvelopesCount() - red.getAcceptRedEnvelopesCount();
            if (remain <= 0) {
                //如果没有红包了
                txt_remain.setText(R.string.tip_remain_over);
            } else {
                //设置可以领取的数量
                txt_remain.setText(String.format(c.getString(R.string.tip_remain), String.valueOf(remain)));
            }
            txt_remain.setVisibility(VISIBLE);
            //隐藏金额
            txt_money.setVisibility(GONE);
            txt_moneyUnit.setVisibility(GONE);
            //隐藏等于
            txt_yy.setVisibility(GONE);
            //隐藏标语
            txt_tip.setVisibility(INVISIBLE);
        } else {
            //如果不是标注红包
            txt_money.setText(red.getPrice());
            txt_yy.setText(red.getYy());
            txt_remain.setVisibility(GONE);
            txt_money.setVisibility(VISIBLE);
            txt_moneyUnit.setVisibility(VISIBLE);
            txt_yy.setVisibility(VISIBLE);
            txt_tip.setVisibility(VISIBLE);
        }
        //显示领取红包的用户
        view_overlapPortrait.setPortrait(red.getAcceptUsers());
        //已领红包数量
        if (red.getAcceptRedEnvelopesCount() <= 1000000) {
            txt_number.setText(String.valueOf(red.getAcceptRedEnvelopesCount()));
        } else {
            txt_number.setText("1000000+");
        }
        //点赞数量
        txt_praiseNumber.setText(String.valueOf(red.getPraiseCount()));
        //红包内容
        txt_content.setText(red.getContent());
        //设置评论数量
        txt_comment_number.setText(String.valueOf(red.getCommentCount()));
        //设置图片
        view_photo.setImages(red.getImages());
        //如果发送信息的是系统,就显示广告
        showAdvertising(red);
    }

}
