/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ImageLoader: the image loading the app
 * plugs into the picker (util/UILImageLoader implements it).
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
