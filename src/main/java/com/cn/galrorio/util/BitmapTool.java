/*
 * Decodes a drawable resource into a bitmap.
 */
package com.cn.galrorio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class BitmapTool {

    /**
     * 以RGB_565读取资源图片，省内存
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel where ARGB_8888 takes four, but it has no alpha, so
        // transparent areas are not kept.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, opt);
    }
}
