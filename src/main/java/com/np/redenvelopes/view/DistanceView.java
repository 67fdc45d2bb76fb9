/*
 * A RelativeLayout that inflates a distance badge, shows a formatted distance and opens
 * ShareActivity when the badge is tapped. Each constructor stores the context and calls init,
 * which adds the inflated layout and binds it. setDistance may be called only after that.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.ShareActivity;
import com.np.redenvelopes.util.IntentUtil;

public class DistanceView extends RelativeLayout {

    @BindView(R.id.txt_distance)
    TextView txt_distance;

    private Context context;

    public DistanceView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DistanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.view_distance,null);
        // The inflated view is searched directly when binding, so adding it before or after
        // ButterKnife.bind finds the same views.
        this.addView(view,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this,view);
    }

    public void setDistance(String distance){
        // distance is put into tip_distance_unit with String.format, so that resource must hold a
        // placeholder for one string argument.
        txt_distance.setText(String.format(context.getString(R.string.tip_distance_unit),distance));
    }

    //跳转到分享界面
    @OnClick(R.id.relative_distance)
    public void task(){
        IntentUtil.go2Activity(context,ShareActivity.class);
    }
}
