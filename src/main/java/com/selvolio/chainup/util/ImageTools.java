/*
 * Starts camera or gallery picks from the wrapped activity and turns the result back into a bitmap
 * plus a JPEG file in the cache directory. For the listener to fire, the owning activity must
 * forward its onActivityResult to onAcitvityResult with the same request codes. The other helpers
 * encode bitmaps as Base64 and insert them into the system media store.
 */
package com.selvolio.chainup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照与相册选图、图片转 Base64、保存到相册
 */
public class ImageTools {

    /**
     * These request codes tie the startActivityForResult calls to the branches in
     * onAcitvityResult.
     */
    public static final int REQUEST_CAMERA = 0x301;
    public static final int REQUEST_GALLERY = 0x302;

    public interface OnBitmapCreateListener {
        /**
         * @param bitmap 取到的图片
         * @param path   图片在本机的路径
         */
        void onBitmapCreate(Bitmap bitmap, String path);
    }

    private final Activity activity;

    public ImageTools(Activity activity) {
        this.activity = activity;
    }

    public void openCamera() {
        // No output URI is given, so the camera app returns only a small thumbnail in the result's
        // "data" extra.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 处理拍照或选图的结果：图片写入缓存目录后回调图片和路径；取消或其他请求不回调
     */
    public void onAcitvityResult(int requestCode, int resultCode, Intent data, OnBitmapCreateListener listener) {
        // A cancelled result, a missing intent or no listener ends here without a callback.
        if (resultCode != Activity.RESULT_OK || data == null || listener == null) return;
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            if (data.getExtras() != null) bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY) {
            Uri uri = data.getData();
            if (uri == null) return;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                // decodeStream returns null for data it cannot decode, which the null check below
                // catches.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        if (bitmap == null) return;
        // A timestamped name in getCacheDir keeps repeated picks in separate files; the directory
        // is app-private and the system may clear it.
        File file = new File(activity.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90; if compress reports failure, the listener is not called.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onBitmapCreate(bitmap, file.getAbsolutePath());
    }

    /**
     * JPEG 压缩后的 Base64 文本（不换行）；图片为空时为 null
     */
    public String bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP omits line breaks, so the result is a single line of text.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        return saveImage2Gallery(context, "image_" + System.currentTimeMillis(), bitmap) != null;
    }

    /**
     * 保存到系统相册，返回图片的 Uri；失败时为 null
     */
    public static Uri saveImage2Gallery(Context context, String name, Bitmap bitmap) {
        if (context == null || bitmap == null) return null;
        // insertImage returns the new content URI as a string, or null when the insert fails.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        return url == null ? null : Uri.parse(url);
    }
}
