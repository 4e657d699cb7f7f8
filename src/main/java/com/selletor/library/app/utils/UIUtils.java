/*
 * Converts dp to pixels and scales design-draft pixel sizes to the real screen, using the design
 * and screen sizes captured by init.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 描述：按设计稿尺寸换算屏幕像素
 */
public class UIUtils {

    private static int designWidth;
    private static int designHeight;
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context, int width, int height) {
        designWidth = width;
        designHeight = height;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getTranslateWidth(int px) {
        // Needs init first. With a design width of 750 on a 1080 px screen, 100 maps to
        // 100*1080/750 = 144; multiplying before dividing keeps the precision.
        return px * screenWidth / designWidth;
    }

    public static int getTranslateHeight(int px) {
        return px * screenHeight / designHeight;
    }
}
