/*
 * Chooses one of five signal icons from an RSSI reading by its absolute value.
 */
package com.cn.galrorio.util;

import com.cn.galrorio.R;

/**
 * 主要用于判断信号强度来显示不同的图片
 */
public class BLERssiUtil {

    public static int toRssiImageResId(int rssi) {
        int result = R.mipmap.ic_rssi_3;
        // The sign is dropped, so -75 and 75 both give ic_rssi_2. Values from 51 to 60 keep the
        // default ic_rssi_3.
        rssi = Math.abs(rssi);
        if (rssi >= 130) {
            result = R.mipmap.ic_rssi_0;
        } else if (rssi > 80) {
            result = R.mipmap.ic_rssi_1;
        } else if (rssi > 70) {
            result = R.mipmap.ic_rssi_2;
        } else if (rssi > 60) {
            result = R.mipmap.ic_rssi_3;
        } else if (rssi > 50) {
        } else {
            result = R.mipmap.ic_rssi_4;
        }
        return result;
    }

}
