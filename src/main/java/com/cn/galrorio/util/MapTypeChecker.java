/*
 * Returns map type 1 when the language code of the context's configured locale ends with "zh", and
 * 0 otherwise.
 */
package com.cn.galrorio.util;

import android.content.Context;

import java.util.Locale;

public class MapTypeChecker {


    public static int getMapType(Context context){
        return isZh(context)?1:0;
    }
    /**
     * 判断系统语言是否为中文
     */
    private static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
