/*
 * Replaces the app's fonts with one loaded from assets. replaceSystemDefaultFontFromAsset loads
 * the typeface and writes it into Typeface's static default fields through reflection. replaceFont
 * walks an activity's view tree and sets that typeface on each TextView. The typeface is held in
 * the shared instance, so replaceFont uses whatever the last load stored there.
 */
package com.cn.galrorio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 字体工具：用assets里的字体替换系统默认字体
 */
public class FontUtils {

    private static FontUtils instance;
    private Typeface typeface;

    public static synchronized FontUtils getInstance() {
        if (instance == null) instance = new FontUtils();
        return instance;
    }

    /**
     * 加载字体并通过反射替换Typeface的DEFAULT、SANS_SERIF、MONOSPACE
     */
    public void replaceSystemDefaultFontFromAsset(Context context, String assetPath) {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            for (String name : new String[]{"DEFAULT", "SANS_SERIF", "MONOSPACE"}) {
                // A missing field or refused access throws, and the catch ends the loop, so the
                // fields after it keep their old value.
                Field field = Typeface.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给界面里的所有TextView设置字体
     */
    public void replaceFont(Activity activity) {
        replaceFont(activity.findViewById(android.R.id.content));
    }

    private void replaceFont(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Typeface old = tv.getTypeface();
            // The view's old style, such as bold, is kept; a view that has no typeface gets
            // NORMAL.
            tv.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion reaches TextViews nested at any depth; views that are neither TextView nor
            // ViewGroup are left as they are.
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceFont(group.getChildAt(i));
            }
        }
    }
}
