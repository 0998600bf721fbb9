/*
 * Pixel and colour arithmetic for layouts and theming. Sizes come from the system display metrics
 * or a Context's density, and colours are split into channels and rebuilt with the platform Color
 * helpers.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen sizes and colour helpers.
 */
public class DisplayUtils {

    /**
     * Blends the colour toward white; a factor of 0 keeps it, 1 gives white.
     */
    public static int lightenColor(int color, float factor) {
        // Each channel moves toward 255 by the factor and is truncated; for example, red 100 with
        // factor 0.5 gives 100 + 155 * 0.5 = 177.5, stored as 177.
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /** A 16:9 header across the screen's width. */
    public static int getHeaderImageHeight() {
        // Integer division rounds down: a width of 1080 gives 9720 / 16 = 607.
        return getScreenWidth() * 9 / 16;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The most frequent opaque colour (sampled, in coarse steps), or the fallback when the bitmap
     * has none.
     */
    public static int getDominantColor(Bitmap bitmap, int fallbackColor) {
        if (bitmap == null) {
            return fallbackColor;
        }
        Map<Integer, Integer> counts = new HashMap<>();
        // About 64 samples are taken along the longer side: for a 1280x720 bitmap the step is 20,
        // so a 64 by 36 grid is read. Small bitmaps use a step of 1.
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 64);
        int best = fallbackColor;
        int bestCount = 0;
        for (int x = 0; x < bitmap.getWidth(); x += step) {
            for (int y = 0; y < bitmap.getHeight(); y += step) {
                int pixel = bitmap.getPixel(x, y);
                // Mostly transparent pixels are skipped, so a bitmap with no pixel of alpha 128 or
                // more returns the fallback.
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                // The low four bits of each channel are dropped so near shades count together; for
                // example, a red of 0x7B falls into bucket 0x70. The bucket is fully opaque.
                int bucket = Color.rgb(Color.red(pixel) & 0xF0, Color.green(pixel) & 0xF0, Color.blue(pixel) & 0xF0);
                Integer count = counts.get(bucket);
                count = count == null ? 1 : count + 1;
                counts.put(bucket, count);
                // The comparison is strict, so on a tie the bucket that reached the count first is
                // kept.
                if (count > bestCount) {
                    bestCount = count;
                    best = bucket;
                }
            }
        }
        return best;
    }

    public static int dpToPx(int dp, Context context) {
        // For example, 16 dp at density 2.625 gives 42 px after rounding.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
