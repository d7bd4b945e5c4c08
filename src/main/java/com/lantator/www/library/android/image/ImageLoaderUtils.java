package com.lantator.www.library.android.image;

import android.content.Context;
import android.widget.ImageView;

import com.lantator.www.library.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载 (Universal Image Loader)
 */
public class ImageLoaderUtils {

    /**
     * Sets up the loader with memory and disk caches; no_picture shows while loading, for an
     * empty url and on failure.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageOnFail(R.drawable.no_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A new application context replaces the old configuration.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    /**
     * 加载图片; a null or empty url shows the placeholder.
     */
    public static void load(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
