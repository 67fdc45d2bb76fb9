/*
 * Fills each row of the followed-users list from the AttentionBean at the same index. A row's
 * layout is inflated only when there is no recycled view, and its four child views are cached in a
 * Holder stored as the view's tag. Every call then loads the portrait with a rounded
 * transformation and sets the nick and the time relative to now. It also shows the sum of red
 * envelopes sent, or hides that field when the sum is empty. The list is kept, not copied, and
 * must not be null when getCount runs.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.AttentionBean;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.StringUtil;

import java.util.List;

/**
 * 我的关注列表适配器
 */
public class AttentionAdapter extends BaseImageAdapter {

    private Context context;

    private List<AttentionBean> list;

    public AttentionAdapter(Context context, List<AttentionBean> list) {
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
        AttentionBean bean = list.get(i);

        Holder holder;
        // A recycled view already carries its Holder in the tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_attention, null);
            holder.img_portrait = (ImageView) view.findViewById(R.id.img_portrait);
            holder.txt_nick = (TextView) view.findViewById(R.id.txt_nick);
            holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
            holder.txt_price = (TextView) view.findViewById(R.id.txt_price);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // The transformation is set again before each load, with a corner value of 10, so every
        // portrait in this list gets the same rounding.
        setTransformation(new GlideRoundTransform(context, 10));
        loadImage(context, bean.getPortrait(), holder.img_portrait);

        holder.txt_nick.setText(bean.getNick());
        holder.txt_time.setText(DateUtil.fromTheCurrentTime(bean.getTime()));

        // 关注的人发出的红包总额，没有时隐藏
        if (StringUtil.isEmpty(bean.getSendRedEnvelopesSum())) {
            holder.txt_price.setVisibility(View.GONE);
        } else {
            holder.txt_price.setVisibility(View.VISIBLE);
            holder.txt_price.setText(String.format(context.getString(R.string.tip_money_format_unit), StringUtil.formatBigDecimal(bean.getSendRedEnvelopesSum())));
        }

        return view;
    }

    class Holder {
        ImageView img_portrait;     // 头像
        TextView txt_nick;          // 昵称
        TextView txt_time;          // 关注时间
        TextView txt_price;         // 发出的红包总额
    }
}
