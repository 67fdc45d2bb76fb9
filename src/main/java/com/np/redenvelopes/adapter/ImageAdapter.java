/*
 * Fills a grid of fixed length max with pictures read from local file paths and shows an add icon
 * in each remaining cell. Cells are plain ImageViews created in code at the add_image_side
 * dimension and reused when the grid passes them back.
 */
package com.np.redenvelopes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.util.ImageUtil;

import java.util.List;

/**
 * 图片网格适配器，已选图片之后的位置显示添加图标
 */
public class ImageAdapter extends BaseImageAdapter {
    private Context context;
    private List<String> list;
    private int max;

    public ImageAdapter(Context context, List<String> list, int max) {
        this.context = context;
        this.list = list;
        this.max = max;
    }

    @Override
    public int getCount() {
        // The grid always has max cells: max 9 with 3 paths gives 3 pictures and 6 add icons, and
        // paths beyond max are never shown.
        return max;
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
        String imagePath = "";
        if (position < list.size()) {
            imagePath = list.get(position);
        }
        if (convertView == null) {
            convertView = new ImageView(context);
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams((int) (context.getResources().getDimension(R.dimen.add_image_side)),
                            (int) (context.getResources().getDimension(R.dimen.add_image_side))));
        }

        ImageView iv = (ImageView) convertView;
        // Positions past the last path get the add icon; visibility is set in both branches since
        // a reused cell may come from either kind.
        if (position >= list.size()) {
            iv.setImageResource(R.mipmap.icon_add_image);
            iv.setVisibility(View.VISIBLE);

        } else {
            // Every call decodes the whole file again and scales it to the cell side, as no bitmap
            // is kept between calls.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // 压缩后的图片
            Bitmap compressionBitmap = new ImageUtil().sizeCompress(bitmap,
                    context.getResources().getDimensionPixelOffset(R.dimen.add_image_side),
                    context.getResources().getDimensionPixelOffset(R.dimen.add_image_side));
            iv.setImageBitmap(compressionBitmap);
            iv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
