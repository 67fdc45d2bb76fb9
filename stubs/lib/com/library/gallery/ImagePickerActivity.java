/*
 * Stand-in for the image picker module's com.library.gallery.ImagePickerActivity: lists the
 * device's images (MediaStore, newest first) in a grid built in code, lets the user tap up to
 * selectCount of them and hands their file paths to the SelectOptions callback. With a
 * selectCount of 1 a tap picks and closes at once; otherwise the "完成" button does. No camera
 * entry is offered. The options reach the activity through a static field, since the callback
 * can't travel in an Intent. Needs an <activity> entry in the app's manifest.
 */
package com.library.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    private static final int COLUMNS = 3;

    private static SelectOptions pendingOptions;

    private SelectOptions options;
    private final List<String> images = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private Button btnDone;
    private ImageAdapter adapter;
    private int cellSize;

    public static void show(Context context, SelectOptions options) {
        pendingOptions = options;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = pendingOptions;
        if (options == null) {
            finish();
            return;
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        updateDoneText();
        if (options.getSelectCount() <= 1) {
            btnDone.setVisibility(View.GONE);
        }
        root.addView(btnDone, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageTapped(images.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(index);
                if (path != null) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void onImageTapped(String path) {
        int max = Math.max(1, options.getSelectCount());
        if (max == 1) {
            selected.clear();
            selected.add(path);
            deliver();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < max) {
            selected.add(path);
        }
        updateDoneText();
        adapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        btnDone.setText("完成(" + selected.size() + "/" + Math.max(1, options.getSelectCount()) + ")");
    }

    /** Hands the chosen paths to the callback (only when there are any) and closes. */
    private void deliver() {
        SelectOptions.Callback callback = options.getCallback();
        if (!selected.isEmpty() && callback != null) {
            callback.doSelected(selected.toArray(new String[selected.size()]));
        }
        if (pendingOptions == options) {
            pendingOptions = null;
        }
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(ImagePickerActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            }
            String path = images.get(position);
            view.setImageBitmap(decodeThumbnail(path, cellSize));
            boolean isSelected = selected.contains(path);
            int pad = isSelected ? 8 : 0;
            view.setPadding(pad, pad, pad, pad);
            view.setBackgroundColor(isSelected ? Color.rgb(0x1E, 0x90, 0xFF) : Color.TRANSPARENT);
            return view;
        }
    }

    private static Bitmap decodeThumbnail(String path, int side) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (side > 0 && opts.outWidth / (sample * 2) >= side && opts.outHeight / (sample * 2) >= side) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
