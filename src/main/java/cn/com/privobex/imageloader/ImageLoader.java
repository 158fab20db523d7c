/*
 * Initializes the shared Universal Image Loader singleton with the library's default configuration
 * built from the given context, for later image loads.
 */
package cn.com.privobex.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载初始化，交由Universal Image Loader完成
 */
public class ImageLoader {

    public static void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(ImageLoaderConfiguration.createDefault(context));
    }

}
