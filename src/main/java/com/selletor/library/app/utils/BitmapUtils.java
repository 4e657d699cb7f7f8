/*
 * Loads a bitmap from a file, and makes a scaled and rotated copy of a bitmap.
 */
package com.selletor.library.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 描述：图片读取与缩放
 */
public class BitmapUtils {

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 缩放到width x height，再旋转degree度
     */
    public static Bitmap getScalBitmap(Bitmap bitmap, int width, int height, int degree) {
        Matrix matrix = new Matrix();
        // Example: width 50 and height 100 on a 200x100 bitmap scale it by 0.25 and 1 to 50x100,
        // and a degree of 90 then gives a 100x50 result.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
