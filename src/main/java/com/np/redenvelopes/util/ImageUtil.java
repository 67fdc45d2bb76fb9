/*
 * Loads images into views with Glide and compresses bitmaps and image files. The setters return
 * this, so the placeholder, error image, target size and extra transformation can be chained
 * before loadImage uses them. sizeCompress scales a bitmap to fit a box. compressImage re-encodes
 * a file as JPEG with a quality chosen from its size and writes it to a new file under
 * Config.FILE_DIRECTORY.
 */
package com.np.redenvelopes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * The defaults are used when no setter is called: the normal_image placeholder and error
	 * image, and a 300 x 300 decode size.
	 */
	private int placeholder = R.mipmap.normal_image;
	private int error = R.mipmap.normal_image;
	private BitmapTransformation transforms;
	private int width = 300;
	private int height = 300;

	public ImageUtil setPlaceholder(int placeholder) {
		this.placeholder = placeholder;
		return this;
	}

	public ImageUtil setError(int error) {
		this.error = error;
		return this;
	}

	public ImageUtil setOverride(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public ImageUtil setTransformation(BitmapTransformation transforms) {
		this.transforms = transforms;
		return this;
	}

	// 读取图片
	public void loadImage(Context context, String url, ImageView view) {
		// Skips the memory cache but keeps the original source on disk, and resizes to the
		// configured width and height.
		DrawableRequestBuilder<String> requestBuilder = Glide.with(context).load(url).placeholder(placeholder)
				.error(error).override(width, height).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.skipMemoryCache(true);
		// A custom transformation is applied after a center crop, so it works on the already
		// cropped image.
		if (transforms != null)
			requestBuilder.transform(new CenterCrop(context), transforms);
		else
			requestBuilder.centerCrop();
		requestBuilder.into(view);
	}

	// 读取圆形图片
	public void loadTransformImage(Context context, String url, ImageView view) {
		// Ignores the configured placeholder, error and size, and crops the image to a circle.
		Glide.with(context).load(url).centerCrop().transform(new GlideCircleTransform(context)).into(view);
	}

	// 读取gif图片
	public void loadImage(Context context, int res, ImageView view) {
		// Loads an animated GIF from a resource id rather than a URL.
		Glide.with(context).load(res).asGif().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
	}

	// 压缩
	public Bitmap sizeCompress(Bitmap bitmap, int width, int height) {
		Bitmap res;

		float scale;
		// The smaller of the two ratios is chosen, so the result fits inside the box and keeps its
		// aspect ratio. Example: 1000x500 into 300x300 gives ratios 0.3 and 0.6, so scale is 0.3
		// and the result is 300x150.
		if (width / (float) bitmap.getWidth() > height / (float) bitmap.getHeight()) {
			scale = height / (float) bitmap.getHeight();
		} else {
			scale = width / (float) bitmap.getWidth();
		}
		res = Bitmap.createBitmap((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(res);
		canvas.drawBitmap(bitmap, null,
				new Rect(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale)), null);

		// The input bitmap is recycled, so the caller must not use it after this call.
		bitmap.recycle();
		return res;
	}

	public String compressImage(String imagePath) {

		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		if (bm == null)
			return null;// 图片无法解码，返回null
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩开始
		// Scale is 100 KB divided by the size at full quality. Example: a 400 KB encoding gives
		// scale 0.25, so the image is re-encoded at quality 25.
		float scale = 100f / (baos.toByteArray().length / 1024f);
		baos.reset();// 重置baos即清空baos

		// A scale of 1 or more means the image is 100 KB or less at full quality, so it is kept at
		// quality 100.
		if (0 < scale && scale < 1) {
			Log.e("wzl", "compress scale==" + scale);
			bm.compress(Bitmap.CompressFormat.JPEG, (int) (scale * 100), baos);// 按scale压缩质量，把压缩后的数据存放到baos中
		} else {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}

		// The file name starts with the current millisecond; createTempFile makes it unique, so
		// photos compressed at the same time on different threads each get a file of their own.
		String path;

		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			// createTempFile throws IOException when Config.FILE_DIRECTORY does not exist, and the
			// method then returns null.
			path = File.createTempFile(String.valueOf(DateUtil.getCurrentTime()), ".jpg", new File(Config.FILE_DIRECTORY)).getPath();
			fos = new FileOutputStream(new File(path));
			dos = new DataOutputStream(fos);
			baos.writeTo(dos);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// All three streams are closed, even when the write failed.
				if (baos != null)
					baos.close();
				if (dos != null)
					dos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only a fully written file's path is returned; a failed write gives null.
		return path;
	}
}
