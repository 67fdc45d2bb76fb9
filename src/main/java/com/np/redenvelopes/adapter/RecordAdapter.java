/*
 * Binds a list of RecordBean rows into the item_record layout for an Android list. The
 * adapter-wide type chosen by setType decides two things for each row: whether it shows its
 * content, and whether the number is the formatted yyPrice with the money unit or the formatted yy
 * with the stock unit. Every row also shows its time. Rows are recycled through an ItemHolder
 * stored as the view's tag, so getView looks up the three text views only when it inflates a new
 * row.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.RecordBean;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.StringUtil;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to read the money and stock format strings in getView.
     */
    private Context context;

    private int type;

    /**
     * 只显示金额, 不显示内容
     */
    public static final int TYPE_MONEY = 1;

    /**
     * 显示内容和金额
     */
    public static final int TYPE_CONTENT_MONEY = 2;

    /**
     * 显示内容和股票数量
     */
    public static final int TYPE_CONTENT_STOCK = 3;

    private List<RecordBean> list;

    /**
     * Stores the caller's list reference, not a copy, so getCount and getView read whatever that
     * list holds at the time.
     */
    public RecordAdapter(Context context, List<RecordBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The default value is 0, which matches neither TYPE_MONEY nor TYPE_CONTENT_MONEY. Rows then take the last
     * branch in getView and show content with the stock amount, the same as TYPE_CONTENT_STOCK.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        RecordBean bean = this.list.get(position);

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are cached in a holder set as the tag; otherwise the holder from an earlier call
        // is reused.
        if (convertView == null) {
            holder = new ItemHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_record, null);

            holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
            holder.txt_number = (TextView) convertView.findViewById(R.id.txt_number);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        if (RecordAdapter.TYPE_MONEY == this.type) {
            holder.txt_content.setVisibility(View.GONE);
            holder.txt_number.setText(String.format(this.context.getString(R.string.tip_money_format_unit), StringUtil.formatBigDecimal(bean.getYyPrice())));
        } else {
            // Visibility is set again here because a recycled row may have been hidden by an
            // earlier TYPE_MONEY bind.
            holder.txt_content.setVisibility(View.VISIBLE);
            holder.txt_content.setText(bean.getContent());

            if (RecordAdapter.TYPE_CONTENT_MONEY == this.type) {
                holder.txt_number.setText(String.format(this.context.getString(R.string.tip_money_format_unit), StringUtil.formatBigDecimal(bean.getYyPrice())));
            } else {
                holder.txt_number.setText(String.format(this.context.getString(R.string.tip_stock_format_unit), StringUtil.formatBigDecimal(bean.getYy())));
            }
        }

        holder.txt_time.setText(DateUtil.timestamp2PatternTime(bean.getTime(), "yyyy-MM-dd HH:mm"));

        return convertView;
    }

    class ItemHolder {

        TextView txt_content;

        TextView txt_number;

        TextView txt_time;

    }

}
