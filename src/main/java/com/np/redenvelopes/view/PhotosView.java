/*
 * Lays out a grid of local photos followed by an add cell, with numMax cells per row and at most
 * max cells in all. setPhoto stores the file paths and grid sizes and rebuilds every row through
 * update and addView. notifyDataSetChanged refreshes the grid in place, reusing the cells counted
 * in views and appending new ones. Each cell's tag is its position, which onClick passes to the
 * OnItemClickListener.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.OnItemClickListener;
import com.np.redenvelopes.util.ImageUtil;

import java.util.List;

/**
 *  照片可选择视图
 */

public class PhotosView extends LinearLayout implements android.view.View.OnClickListener {

    private Context context;
    /**
     * File paths decoded with BitmapFactory. The caller's list is kept by reference, so changes to
     * it show after notifyDataSetChanged.
     */
    private List<String> images;
    private int views;                              // 视图数量
    private ImageUtil imgUtil;                      // 图片工具类
    private OnItemClickListener listener;           // 点击事件
    private int numMax;                             // 每行数量
    private int max;                                // 最大数量

    public PhotosView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        imgUtil = new ImageUtil();
    }

    public PhotosView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        imgUtil = new ImageUtil();
    }

    public PhotosView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        imgUtil = new ImageUtil();
    }

    /**
     *  设置每行数量及最大数量
     * @param numMax 每行数量
     * @param max 最大数量
     */
    public void setPhoto(List<String> images, int numMax, int max) {
        this.images = images;
        this.numMax = numMax;
        this.max = max;
        update();
    }

    /**
     *  更新视图
     */
    private void update() {
        removeAllViews();
        views = 0;
        // One extra cell is added for the add button while there is room. For example, 2 paths
        // with max 9 give 3 cells, the last being the add icon; 9 or more paths with max 9 give 9
        // photo cells and no add cell.
        int count = images.size() < max ? images.size() + 1 : max;
        // 建立集合同等数量的图片视图
        for (int index = 0; index < count; index++) {
            addView(index);
        }
    }

    /**
     *  添加一个图片视图
     * @param position 图片所在位置
     */
    private void addView(int position) {
        LinearLayout linear;
        // 如果没有行布局就创建一个再添加进视图
        if (position / numMax >= getChildCount()) {
            linear = new LinearLayout(context);
            LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (position / numMax != 0) {
                linearParams.topMargin = (int) (context.getResources().getDimension(R.dimen.margin_defual));
            }
            linear.setOrientation(HORIZONTAL);
            addView(linear, linearParams);
        } else {
            linear = (LinearLayout) getChildAt(position / numMax);
        }

        LayoutParams imageParams = new LayoutParams((int) context.getResources().getDimension(R.dimen.add_image_side), (int) context.getResources().getDimension(R.dimen.add_image_side));
        imageParams.rightMargin = (int) context.getResources().getDimension(R.dimen.margin_defual);
        imageParams.weight = 1;
        ImageView view = new ImageView(context);       // 图片视图
        linear.addView(view, imageParams);             // 将图片视图添加至行布局视图
        // 判断是否为空
        if (position < images.size()) {
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(position));
            view.setImageBitmap(imgUtil.sizeCompress(bitmap, getResources().getDimensionPixelOffset(R.dimen.add_image_side), getResources().getDimensionPixelOffset(R.dimen.add_image_side)));           // 写入图片地址
        } else {
            view.setImageResource(R.mipmap.icon_add_image);      // 写入添加默认图
        }
        // The tag carries the position to onClick; a position equal to images.size() is the add
        // cell.
        view.setTag(position);                          // 写入图标签
        view.setOnClickListener(this);                  // 注册图片点击事件
        // Counts cells built since the last update, so notifyDataSetChanged knows which cells it
        // can reuse.
        views++;
    }

    /**
     *  数据集改变
     */
    public void notifyDataSetChanged() {
        // Needs setPhoto to have run first, since it uses the list and sizes set there. Cells
        // below views are reused by row and column: index 5 with numMax 4 is row 1, column 1.
        // Cells are only added here, never removed.
        int count = images.size() < max ? images.size() + 1 : max;
        // 建立集合同等数量的图片视图
        for (int index = 0; index < count; index++) {
            if (index >= views) {
                addView(index);
            } else {
                int row = index / numMax;
                int column = index % numMax;
                if (index < images.size()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(images.get(index));
                    bitmap = imgUtil.sizeCompress(bitmap, getResources().getDimensionPixelOffset(R.dimen.add_image_side), getResources().getDimensionPixelOffset(R.dimen.add_image_side));
                    ((ImageView) ((LinearLayout) getChildAt(row)).getChildAt(column)).setImageBitmap(bitmap);
                } else {
                    ((ImageView) ((LinearLayout) getChildAt(row)).getChildAt(column)).setImageResource(R.mipmap.icon_add_image);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag set in addView is an Integer, so the cast yields the cell's position.
            listener.onItemClick((int) v.getTag());
        }
    }
}
