/*
 * A reusable title bar: a LinearLayout that inflates view_title into itself and keeps references
 * to its title text, two text buttons and two image buttons. Callers configure these through
 * setters that return the bar, so calls can be chained. Each set...Function method shows a button
 * and installs the caller's click listener, while the back-button setters install a listener that
 * finishes the hosting Activity. Getters hand out the inner views for anything the setters do not
 * cover.
 */
package com.np.redenvelopes.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.redenvelopes.R;

public class TitleView extends LinearLayout {
	private RelativeLayout relative_content; 
	private TextView txt_title;
	private Button btn_left,btn_right;
	private ImageButton imgbtn_left,imgbtn_right;
	/**
	 * Kept from the constructor and cast to Activity by the back-button listeners, so those
	 * setters need the bar to be built with an Activity context; any other context throws
	 * ClassCastException when the button is clicked.
	 */
	private Context context;
	
	public TitleView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		init();
	}
	/**
	 * Called by every constructor. The layout is inflated with this as parent only for its layout
	 * params and then added as the child. The lookups after it depend on the ids in that layout,
	 * and every setter and getter uses the fields filled here.
	 */
	private void init(){
		addView(LayoutInflater.from(context).inflate(R.layout.view_title, this, false));
		relative_content=(RelativeLayout) findViewById(R.id.relative_content);
		txt_title=(TextView) findViewById(R.id.txt_title);
		btn_left=(Button) findViewById(R.id.btn_left);
		btn_right=(Button) findViewById(R.id.btn_right);
		imgbtn_left=(ImageButton) findViewById(R.id.imgbtn_left);
		imgbtn_right=(ImageButton) findViewById(R.id.imgbtn_right);
	}
	public TitleView setTitle(String title){
		txt_title.setText(title);
		return this;
	}
	/**
	 * title is a string resource id, resolved by the TextView.
	 */
	public TitleView setTitle(int title){
		txt_title.setText(title);
		return this;
	}

	/**
	 * Shows the left text button with the back label; clicking it finishes the host Activity.
	 */
	public TitleView setBackButton(){ 
		btn_left.setText(R.string.back);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		return this;
	}
	public TitleView setBackImageButton(){ 
		imgbtn_left.setImageResource(R.mipmap.imgbtn_back);
		imgbtn_left.setVisibility(View.VISIBLE);
		imgbtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		return this;
	}
	/**
	 * Same as the no-argument version but with a caller-chosen image resource.
	 */
	public TitleView setBackImageButton(int src){ 
		imgbtn_left.setImageResource(src);
		imgbtn_left.setVisibility(View.VISIBLE);
		imgbtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		return this;
	}
	
	public TitleView setLeftButtonFunction(String text, OnClickListener listener) {
		btn_left.setText(text);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(listener);
		return this;
	}
	public TitleView setLeftButtonFunction(int text, OnClickListener listener) {
		btn_left.setText(text);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(listener);
		return this;
	}
	public TitleView setLeftImageButtonFunction(int imgSrc, OnClickListener listener) {
		imgbtn_left.setImageResource(imgSrc);
		imgbtn_left.setVisibility(View.VISIBLE); 
		imgbtn_left.setOnClickListener(listener); 
		return this;
	}
	public TitleView setRightButtonFunction(String text, OnClickListener listener) {
		btn_right.setText(text);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(listener);
		return this;
	}
	public TitleView setRightButtonFunction(int resId, OnClickListener listener) {
		btn_right.setText(resId);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(listener);
		return this;
	}
	/**
	 * INVISIBLE rather than GONE, so the button keeps its space in the layout.
	 */
	public TitleView hiddeRightButton() { 
		btn_right.setVisibility(View.INVISIBLE);
		return this;
	}
	public TitleView setRightImageButtonFunction(int resId, OnClickListener listener) {
		imgbtn_right.setImageResource(resId);
		imgbtn_right.setVisibility(View.VISIBLE); 
		imgbtn_right.setOnClickListener(listener); 
		return this;
	}
	/**
	 * color is a colour value, not a resource id. This setter returns nothing, so it ends a chain.
	 */
	public void setBackgroudColor(int color){
		relative_content.setBackgroundColor(color);
	}
	/**
	 * The getters return the live inner views, so changes made through them act on the bar
	 * directly.
	 */
	public TextView getTitleTextView() {
		return txt_title;
	}
	public Button getLeftButton() {
		return btn_left;
	}
	public Button getRightButton() {
		return btn_right;
	}
	public ImageButton getLeftImageButton() {
		return imgbtn_left;
	}
	public ImageButton getRightImageButton() {
		return imgbtn_right;
	}
}
