package com.cn.galrorio.util;

import android.content.Context;

import com.cn.galrorio.map.GaodeMapUtil;

/**
 * A second Gaode positioning client for LostGaodeActivity, so the service keeps its own listener.
 */
public class GaodeMapUtil2 extends GaodeMapUtil {

    private static GaodeMapUtil2 instance;

    private GaodeMapUtil2(Context context) {
        super(context);
    }

    public static void init(Context context) {
        if (instance == null) instance = new GaodeMapUtil2(context);
    }

    public static GaodeMapUtil2 getInstance() {
        return instance;
    }
}
