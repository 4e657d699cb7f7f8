/*
 * Logging helpers that prefix each message with the caller's line and method, read from a fresh
 * exception's stack trace. Each v or e call checks DEBUG and then calls one helper, whose stack
 * index 2 is the code that called v or e. In the one-argument forms, _FILE_ supplies the tag.
 */
package com.cn.galrorio.util;

import android.util.Log;

/**
 * Log统一管理类
 */
public class L {

    /**
     * A compile-time constant true, so every v and e call logs.
     */
    public static final boolean DEBUG = true;
    private static final String LOG_INDICATOR_PLATE = "--->"; // 标志
    private static final String LOG_INTERVAL_LINE = " | "; // 每个log之间的间隔
    private static final char LOG_Method_LEFT = '['; // 括号左方向
    private static final char LOG_Method_RIGHT = ']'; // 括号右方向
    private static final char LOG_LEFT = '{'; // 括号左方向
    private static final char LOG_RIGHT = '}'; // 括号右方向
    private static final int JSON_INDENT = 15; // 输出json格式数据时的缩进量

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * 以最简形式打印v级log，log的tag为文件名，内容为行号+方法名+msg
     */
    public static void v(String msg) {
        // The one-argument v wraps the location in braces, as in {[42 | onCreate]}--->msg; the e
        // forms add neither braces nor the arrow.
        if (isDebug())
            Log.v(_FILE_(), LOG_LEFT + getLineMethod() + LOG_RIGHT + LOG_INDICATOR_PLATE + msg);
    }

    /**
     * 以自定义TAG打印v级log，内容为msg
     *
     * @param TAG 需要自定义的TAG
     */
    public static void v(String TAG, String msg) {
        if (isDebug())
            Log.v(TAG, LOG_LEFT + getFileLineMethod() + LOG_RIGHT + LOG_INDICATOR_PLATE + msg);
    }

    /**
     * 以最简形式打印e级log，log的tag为文件名，内容为行号+方法名+msg
     */
    public static void e(String msg) {
        if (isDebug())
            Log.e(_FILE_(), getLineMethod() + msg);
    }


    /**
     * 以自定义TAG打印e级log，内容为msg
     *
     * @param TAG 需要自定义的TAG
     */
    public static void e(String TAG, String msg) {
        if (isDebug())
            Log.e(TAG, getLineMethod() + msg);
    }

    public static String getFileLineMethod() {
        // Index 0 is this method and index 1 is v or e, so index 2 is their caller; if app code
        // called this directly, it would report that code's own caller instead.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        StringBuffer toStringBuffer = new StringBuffer().append(LOG_Method_LEFT).append(traceElement.getFileName())
                .append(LOG_INTERVAL_LINE).append(traceElement.getLineNumber()).append(LOG_INTERVAL_LINE).append
                        (traceElement.getMethodName()).append(LOG_Method_RIGHT);
        return toStringBuffer.toString();
    }

    public static String getLineMethod() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        StringBuffer toStringBuffer = new StringBuffer().append(LOG_Method_LEFT).append(traceElement.getLineNumber())
                .append(LOG_INTERVAL_LINE).append(traceElement.getMethodName()).append(LOG_Method_RIGHT);
        return toStringBuffer.toString();
    }

    public static String _FILE_() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        return traceElement.getFileName();
    }

    public static String _FUNC_() {
        // Index 1 is the method that called _FUNC_ directly, because no wrapper sits between them.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getMethodName();
    }

    public static int _LINE_() {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[1];
        return traceElement.getLineNumber();
    }
}
