/*
 * Fills ListView rows with dynamic records: getView inflates item_red_envelopes_record only for
 * new rows, keeps the bound ItemHolder in the view's tag, and writes one DynamicRecordBean into
 * it. Images go through the ImageUtil held by BaseImageAdapter, whose transformation is shared
 * state, so each row sets rounded corners before the portrait and, for non-system records, clears
 * them before the posted image. System records hide the picture, member, comment and praise views;
 * other records show them again.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.DynamicRecordBean;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.StringUtil;

import java.util.List;

public class AcceptRedEnvelopesDynamicAdapter extends BaseImageAdapter{

    private Context context;

    private List<DynamicRecordBean> list;

    public AcceptRedEnvelopesDynamicAdapter(Context context, List<DynamicRecordBean> list) {
        this.context = context;

        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; the adapter keeps the constructor's reference, so changes
        // made to that list change the count.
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
        final DynamicRecordBean dynamic = list.get(i);

        ItemHolder holder;
        // A recycled row already carries its holder in the tag, so inflation and view lookup
        // happen only for new rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_red_envelopes_record, null);

            holder = new ItemHolder(view);

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // Reset on every call because the non-system branch below leaves the shared transformation
        // null for the next row.
        setTransformation(new GlideRoundTransform(context, 10));

        loadImage(context, dynamic.getPortrait(), holder.img_portrait);

        holder.txt_nick.setText(dynamic.getNick());

        // Hidden when yy is empty; otherwise yy is formatted by StringUtil.formatBigDecimal and
        // placed into the tip_stock_format_unit string.
        if (StringUtil.isEmpty(dynamic.getYy())) {
            holder.txt_price.setVisibility(View.GONE);
        } else {
            holder.txt_price.setVisibility(View.VISIBLE);

            holder.txt_price.setText(String.format(context.getString(R.string.tip_stock_format_unit), StringUtil.formatBigDecimal(dynamic.getYy())));
        }

        holder.txt_content.setText(dynamic.getContent());

        // Every visibility is set in both branches because a recycled row may come from a record
        // of the other kind.
        if (1 == dynamic.getIsSystem()) {   // 系统动态没有配图、用户姓名等信息
            holder.img_image.setVisibility(View.GONE);
            holder.txt_member.setVisibility(View.GONE);
            holder.txt_comment.setVisibility(View.GONE);
            holder.txt_praise.setVisibility(View.GONE);
        } else {
            setTransformation(null);

            String image = dynamic.getImage();
            if (!StringUtil.isEmpty(image)) {
                // Only the first entry of the comma-separated image string is shown; for
                // "a.jpg,b.jpg" that is a.jpg.
                image = image.split(",")[0];
                loadImage(context, image, holder.img_image);
                holder.img_image.setVisibility(View.VISIBLE);
            } else {
                holder.img_image.setVisibility(View.GONE);
            }

            holder.txt_member.setText(dynamic.getMember());
            holder.txt_member.setVisibility(View.VISIBLE);

            holder.txt_comment.setText(dynamic.getComment());
            holder.txt_comment.setVisibility(View.VISIBLE);

            holder.txt_praise.setText(dynamic.getPraise());
            holder.txt_praise.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ItemHolder {

        @BindView(R.id.txt_content) TextView txt_content;       // 动态内容
        @BindView(R.id.txt_member) TextView txt_member;         // 会员名称
        @BindView(R.id.txt_comment) TextView txt_comment;       // 评论数量
        @BindView(R.id.txt_praise) TextView txt_praise;        // 赞数量

        @BindView(R.id.img_portrait) ImageView img_portrait;    // 头像
        @BindView(R.id.img_image) ImageView img_image;        // 图片
        @BindView(R.id.txt_nick) TextView txt_nick;        // 用户昵称
        @BindView(R.id.txt_price) TextView txt_price;        // 最后收益

        ItemHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
