/*
 * Decodes a drawable resource, scales it, and clips it to a circle. The circle cropping in
 * createCircleImage can also be called directly on any bitmap.
 */
package com.selsaren.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;

public class BitmapUtil {


    /**
     * Decodes a drawable resource, scales it to the given radius and returns it cropped to a circle.
     */
    @Nullable
    public static Bitmap createScaledCircleBitmap(Context mContext, int mRadius, int mDrawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mDrawableRes);
        if (bitmap == null)
            return null;

        // The scaled bitmap is a square of side mRadius * 2, so radius 24 gives 48x48. Filtering
        // is off, which is fast but can look blocky when upscaling.
        bitmap = Bitmap.createScaledBitmap(bitmap, mRadius * 2, mRadius * 2, false);
        return createCircleImage(bitmap);
    }

    @Nullable
    public static Bitmap createCircleImage(Bitmap source) {
        if (source == null) {
            return null;
        }
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int length = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // The opaque circle drawn first acts as a mask. SRC_IN then keeps source pixels only where
        // this circle already has coverage.
        canvas.drawCircle(length / 2, length / 2, length / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the crop on the source. For 200x100, length is 100, so the
        // bitmap is drawn at (-50, 0).
        canvas.drawBitmap(source, -(source.getWidth() - length) / 2f, -(source.getHeight() - length) / 2f, paint);
        return target;
    }
}
