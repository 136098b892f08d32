/*
 * Builds bitmaps pixel by pixel: a QR code from ZXing's bit matrix, and a blurred snapshot of an
 * activity's window. The snapshot is drawn into a full-size bitmap, scaled down by 8 on each side
 * and passed through a box blur. This way the blur works on about one sixty-fourth of the original
 * pixels.
 */
package com.selvolio.chainup.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成与模糊背景
 */
public class BitmapUtils {

    /**
     * 生成 width × height 的黑白二维码；内容为空或尺寸不合法时为 null
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) return null;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The UTF-8 charset lets non-ASCII content encode correctly; margin 1 keeps the quiet zone
        // to one module.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major pixel buffer: index y * width + x matches the layout that createBitmap
            // expects when the stride equals width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前界面的截图，缩小后做均值模糊，用作弹窗背景
     */
    public static Bitmap getBlurBackgroundDrawer(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Width and height are 0 before the first layout pass, so they are clamped to 1 to keep
        // createBitmap from rejecting them.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int scale = 8;
        // A 1080 by 1920 window becomes 135 by 240; filtering is on for a smoother downscale.
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(width / scale, 1), Math.max(height / scale, 1), true);
        return blur(small, 2);
    }

    /**
     * Box blur: each output pixel is the mean of every channel over the (2 * radius + 1) square
     * around it, which is 25 pixels for radius 2. Neighbours outside the bitmap are skipped.
     */
    private static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w) continue;
                        int c = in[yy * w + xx];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                // n is at least 1 because the centre pixel is always inside. Near edges it is
                // smaller, e.g. 9 at a corner with radius 2.
                out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
