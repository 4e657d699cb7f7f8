/*
 * Toast helper whose initMXToast stores an application context once; the static tip methods then
 * show a short system Toast with it, from either a string or a string resource. The constructor
 * keeps its own application context for instance use.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 描述：toast工具类
 */

public class MXToast {
    public static final int LENGTH_SHORT = 1500;
    public static final int LENGTH_LONG = 3000;
    public static final int LENGTH_MAX = Integer.MAX_VALUE;
    private Context mContext;
    private WindowManager wm ;
    private View mNextView;
    private int mDuration;
    private boolean isShowing;

    /**
     * Shared by both tip overloads; null until initMXToast runs.
     */
    private static Context mStaticContext;

    public boolean isShowing(){
        return isShowing;
    }

    public MXToast(Context context) {
        mContext=context.getApplicationContext();
    }


    public  static void  initMXToast(Context context){
        // Keeping the application context rather than the caller's context avoids holding on to an
        // Activity.
        mStaticContext=context.getApplicationContext();
    }

    public static void tip(String str) {
        // Prefixing with "" turns a null str into the text "null" instead of passing null.
        Toast.makeText(mStaticContext,""+str,Toast.LENGTH_SHORT).show();
        DebugLog.i("MXToast:"+str);
    }
    public static void tip(@StringRes int id) {
        Toast.makeText(mStaticContext,""+mStaticContext.getResources().getString(id),Toast.LENGTH_SHORT).show();
    }

    private static MXToast result;
    private static MXToast makeToastView;

}
