/*
 * Loads a drawable resource shrunk close to a requested size. A first bounds-only decode reads the
 * image dimensions, calculateInSampleSize turns them into a power-of-two factor, and a second
 * decode applies that factor.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的尺寸缩小采样加载图片资源，避免加载原图
 */
public class BitmapUtils {

    /**
     * 先只读尺寸，再以不小于 reqWidth x reqHeight 的最大 2 的幂采样率解码
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Without resetting this flag, the second decode would again fill in only the sizes and
        // return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 2000x1000 image requested at 300x300 has halves of 1000x500; factor 1
            // passes (1000>=300, 500>=300) and becomes 2; at 2, 500/2=250 falls below 300, so the
            // loop stops at 2. Decoding then gives 1000x500, with both sides still at least the
            // request.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
