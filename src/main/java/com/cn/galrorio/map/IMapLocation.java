/*
 * Two-call contract for starting and stopping a location source.
 */
package com.cn.galrorio.map;

public interface IMapLocation {

    /**
     * 开始定位
     */
    void startLocation();

    /**
     * 停止定位
     */
    void stopLocation();
}
