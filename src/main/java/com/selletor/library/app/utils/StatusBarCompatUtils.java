/*
 * Tints the status bar on API 21 and above, using either a given color or the theme's
 * colorPrimary.
 */
package com.selletor.library.app.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.WindowManager;

/**
 * 描述：状态栏颜色（5.0以上）
 */
public class StatusBarCompatUtils {

    /**
     * 用主题的colorPrimary
     */
    public static void compat(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        // Falls back to 0, a transparent color, when the theme has no colorPrimary; the TypedArray
        // must be recycled after it is read.
        int color = a.getColor(0, 0);
        a.recycle();
        compat(activity, color);
    }

    public static void compat(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
