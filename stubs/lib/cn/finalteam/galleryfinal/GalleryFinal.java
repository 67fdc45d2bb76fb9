/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.GalleryFinal: init(CoreConfig) and
 * openGallerySingle, which hands on to the com.library.gallery picker (one image) and reports
 * the pick as a list of one PhotoInfo.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.library.gallery.ImagePickerActivity;
import com.library.gallery.SelectOptions;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    private static CoreConfig coreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGallerySingle(final int requestCode, final OnHanlderResultCallback callback) {
        if (coreConfig == null || coreConfig.getContext() == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            }
            return;
        }
        // Only the context of the stored config is used here. Its image loader, theme and function
        // config are never read, whereas GalleryFinal draws its own picker with the configured
        // ImageLoader and theme.
        ImagePickerActivity.show(coreConfig.getContext(), new SelectOptions.Builder()
                .setHasCam(false)
                .setSelectCount(1)
                .setCallback(new SelectOptions.Callback() {
                    @Override
                    public void doSelected(String[] images) {
                        if (callback == null) {
                            return;
                        }
                        List<PhotoInfo> list = new ArrayList<>();
                        for (String path : images) {
                            PhotoInfo info = new PhotoInfo();
                            info.setPhotoPath(path);
                            list.add(info);
                        }
                        callback.onHanlderSuccess(requestCode, list);
                    }
                }).build());
    }
}
