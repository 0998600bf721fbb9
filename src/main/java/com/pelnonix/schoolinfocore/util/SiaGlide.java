package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;

/**
 * Loads remote images into image views through the app's Glide module.
 */
public class SiaGlide {

    public static void load(Context context, ImageView imageView, String url) {
        load(context, imageView, url, false, false, null, null);
    }

    /**
     * @param dontAnimate      draw the image at once, without a fade
     * @param circularCrop     crop the image to a circle
     * @param placeholderResId drawable shown while loading, or null
     * @param listener         told when loading ends, or null
     */
    public static void load(Context context, ImageView imageView, String url, boolean dontAnimate, boolean circularCrop,
                            Integer placeholderResId, RequestListener<Drawable> listener) {
        GlideRequest<Drawable> request = GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (dontAnimate) {
            request = request.dontAnimate();
        }
        if (circularCrop) {
            request = request.circleCrop();
        }
        if (placeholderResId != null) {
            request = request.placeholder(placeholderResId);
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(imageView);
    }
}
