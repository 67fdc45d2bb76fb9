/*
 * Offers three ways to pick an image: the system picker through ACTION_PICK, GalleryFinal's
 * single-image gallery, and ImagePickerActivity limited to one image with no camera. The
 * constructor sets up GalleryFinal globally with default theme and function settings and a
 * Glide-backed loader at scale 0.3. It must therefore run before the GalleryFinal path, and each
 * new instance runs that setup again.
 */
package com.np.redenvelopes.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.library.gallery.ImagePickerActivity;
import com.library.gallery.SelectOptions;

public class PhotoUtil {

	private Context context;

	public PhotoUtil(Context context) {
		this.context = context;
		cn.finalteam.galleryfinal.ThemeConfig themeConfig = new cn.finalteam.galleryfinal.ThemeConfig.Builder()
				.build();
		cn.finalteam.galleryfinal.FunctionConfig functionConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder()
				.build();
		UILImageLoader uilImageLoader = new UILImageLoader(context);
		// Thumbnails load at 30% of the size GalleryFinal requests; UILImageLoader.displayImage
		// applies the scale.
		uilImageLoader.setScale(0.3f);
		cn.finalteam.galleryfinal.CoreConfig coreConfig = new cn.finalteam.galleryfinal.CoreConfig
				.Builder(context, uilImageLoader, themeConfig)
				.setFunctionConfig(functionConfig)
				.build();
		cn.finalteam.galleryfinal.GalleryFinal.init(coreConfig);
	}

	/**
	 * 跳转进相册界面
	 *
	 * @param requestCode
	 */
	public void go2PhotoAlbum(Activity ctx, int requestCode) {
		// The chosen image's URI comes back in ctx's onActivityResult under requestCode.
		Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ctx.startActivityForResult(it, requestCode);
	}

	/**
	 * 跳转进相册界面
	 *
	 * @param reqeustCode
	 * @param callback
	 */
	public void go2PhotoAlbum(int reqeustCode, GalleryFinal.OnHanlderResultCallback callback) {
		GalleryFinal.openGallerySingle(reqeustCode, callback);
	}

	/**
	 * 打开图片选择界面，不带拍照，只选一张
	 * @param callback
     */
	public void go2PhotoAlbum(final SelectOptions.Callback callback) {
		// Launches with the Context stored by the constructor, not one passed by the caller.
		ImagePickerActivity.show(this.context, new SelectOptions.Builder()
				.setHasCam(false)
				.setSelectCount(1)
				.setCallback(callback).build());

	}


}
