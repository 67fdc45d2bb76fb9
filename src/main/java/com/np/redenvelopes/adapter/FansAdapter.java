/*
 * Fills each row of the fans list from the FansBean at the same index. item_fans is inflated only
 * when there is no recycled view, and its portrait, nick and time views are cached in a Holder set
 * as the view's tag. Every call reloads the portrait with a rounded transformation and sets the
 * nick and the relative time. The list is kept, not copied, so getCount follows its current size.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.FansBean;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.GlideRoundTransform;

import java.util.List;

/**
 * 我的粉丝列表适配器
 */
public class FansAdapter extends BaseImageAdapter {

    private Context context;

    private List<FansBean> list;

    public FansAdapter(Context context, List<FansBean> list) {
        this.context = context;

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FansBean bean = list.get(i);

        Holder holder;
        // Without a recycled view the row is inflated and its views are looked up once; otherwise
        // the Holder comes back from the tag.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_fans, null);
            holder.img_portrait = (ImageView) view.findViewById(R.id.img_portrait);
            holder.txt_nick = (TextView) view.findViewById(R.id.txt_nick);
            holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        setTransformation(new GlideRoundTransform(context, 10));
        loadImage(context, bean.getPortrait(), holder.img_portrait);

        holder.txt_nick.setText(bean.getNick());
        // getTime is the moment the user became a fan, and DateUtil turns it into text measured
        // from the current time.
        holder.txt_time.setText(DateUtil.fromTheCurrentTime(bean.getTime()));

        return view;
    }

    class Holder {
        ImageView img_portrait;     // 头像
        TextView txt_nick;          // 昵称
        TextView txt_time;          // 成为粉丝的时间
    }
}
