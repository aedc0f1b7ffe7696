/*
 * Starts Glide requests for a URL or a drawable resource, layers the caller's RequestOptions onto
 * them, and loads the result into an ImageView. Both loaders skip the request when the context is
 * null or is a destroyed activity. The two static option factories supply the disk cache strategy
 * and rounded corners, whose radius comes from a dimension resource.
 */
package com.drarerex.frame.provider.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarerex.frame.provider.helper.ResourceHelper;

/**
 * Loads images into views with Glide, applying the given options in order.
 */
public final class GlideProvider {

    private GlideProvider() {
    }

    public static RequestOptions getDefaultOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    public static RequestOptions getRoundedCorners(@DimenRes int radiusRes) {
        // The radius is read in whole pixels, so an 8dp radius becomes 24 px on a 3x screen.
        return RequestOptions.bitmapTransform(new RoundedCorners(ResourceHelper.getDimensionPixelSize(radiusRes)));
    }

    public static void loadImage(Context context, String url, ImageView imageView, RequestOptions... options) {
        if (isLoadable(context)) {
            apply(Glide.with(context).load(url), options).into(imageView);
        }
    }

    public static void loadImage(Context context, @DrawableRes int drawableRes, ImageView imageView, RequestOptions... options) {
        loadDrawable(context, drawableRes, imageView, options);
    }

    public static void loadDrawable(Context context, @DrawableRes int drawableRes, ImageView imageView, RequestOptions... options) {
        if (isLoadable(context)) {
            apply(Glide.with(context).load(drawableRes), options).into(imageView);
        }
    }

    private static RequestBuilder<Drawable> apply(RequestBuilder<Drawable> builder, RequestOptions... options) {
        // Options are applied in the given order, so a later option overrides conflicting settings
        // of an earlier one. Null entries are skipped, and passing no options leaves the builder
        // unchanged.
        for (RequestOptions option : options) {
            if (option != null) {
                builder = builder.apply(option);
            }
        }
        return builder;
    }

    /**
     * Glide refuses to load for a destroyed activity.
     */
    private static boolean isLoadable(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isDestroyed());
    }
}
