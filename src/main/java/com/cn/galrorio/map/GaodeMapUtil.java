package com.cn.galrorio.map;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Gaode (AMap) positioning: each start asks for one fix and hands it to the listener.
 */
public class GaodeMapUtil implements IMapLocation {

    private static GaodeMapUtil instance;

    private AMapLocationClient client;
    private AMapLocationListener listener;

    protected GaodeMapUtil(Context context) {
        client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client.setLocationOption(option);
    }

    // The first context passed is kept and later calls do nothing.
    public static void init(Context context) {
        if (instance == null) instance = new GaodeMapUtil(context);
    }

    public static GaodeMapUtil getInstance() {
        return instance;
    }

    /**
     * The client keeps a list of listeners; the previous one is taken off so only the given one
     * gets the fixes.
     */
    public void setLocationListener(AMapLocationListener listener) {
        if (this.listener != null) client.unRegisterLocationListener(this.listener);
        this.listener = listener;
        client.setLocationListener(listener);
    }

    @Override
    public void startLocation() {
        client.startLocation();
    }

    @Override
    public void stopLocation() {
        client.stopLocation();
    }
}
