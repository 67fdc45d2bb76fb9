/*
 * Shows comment messages in a ListView, one CommentBean per row. New rows are inflated from
 * item_message and their views looked up by hand into a Holder kept in the view's tag; recycled
 * rows reuse it. Each row loads a rounded portrait, then clears the shared transformation before
 * loading the first of the comma-separated images, and hides that image view when there is none.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.CommentBean;
import com.np.redenvelopes.util.DateUtil;
import com.np.redenvelopes.util.GlideRoundTransform;
import com.np.redenvelopes.util.StringUtil;

import java.util.List;

/**
 * 消息列表适配器
 */

public class MessageAdapter extends BaseImageAdapter {

	private Context context;
	private List<CommentBean> list;

	public MessageAdapter(Context context,List<CommentBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		CommentBean bean = list.get(position);
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder.img_portrait = (ImageView) convertView.findViewById(R.id.img_portrait);
			holder.txt_message = (TextView) convertView.findViewById(R.id.txt_message);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_nick = (TextView) convertView.findViewById(R.id.txt_nick);
			holder.img_redEnvelopes = (ImageView) convertView.findViewById(R.id.img_red_envelopes);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The transformation lives in the ImageUtil shared by all rows, so it is set before the
		// portrait and cleared before the message image; swapping these steps would round the
		// message image too.
		setTransformation(new GlideRoundTransform(context,10));
		loadImage(context, bean.getPortrait(), holder.img_portrait);
		holder.txt_message.setText(bean.getContent());
		holder.txt_time.setText(DateUtil.fromTheCurrentTime(bean.getTime()));
		holder.txt_nick.setText(bean.getNick());
		
		setTransformation(null);
		if(!StringUtil.isEmpty(bean.getImage())){
			String[] images = bean.getImage().split(",");
			loadImage(context,images[0],holder.img_redEnvelopes);
			// Visibility is set in both branches because a reused row may have hidden this view
			// for an earlier message.
			holder.img_redEnvelopes.setVisibility(View.VISIBLE);
		}else{
			holder.img_redEnvelopes.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class Holder{
		// 信息
		ImageView img_portrait;
		TextView txt_message;
		TextView txt_time;
		// 用户名，红包图片
		TextView txt_nick;
		ImageView img_redEnvelopes;
	}
}
