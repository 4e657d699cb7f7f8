/*
 * UUID constants for the GATT services and characteristics that BLETool uses: the standard battery
 * service with its battery level characteristic, and a custom 0xFFC0 service with its
 * characteristics.
 */
package com.cn.galrorio.util;

import java.util.UUID;

public class BLEUUID {

    /**
     * The standard Client Characteristic Configuration descriptor UUID; unlike the other constants
     * it is not final.
     */
    public static UUID DESC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public final static UUID SERVICE_BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");//电池的特征和服务
    public final static UUID CHARACTERISTIC_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805F9B34FB");//读取电池电量

    //自定义服务
    public final static UUID SERVICE_CUSTOM = UUID.fromString("0000FFC0-0000-1000-8000-00805F9B34FB");
    public final static UUID CHARACTERISTIC_AUTH = UUID.fromString("0000FFC1-0000-1000-8000-00805F9B34FB");//标识 	权限:[可读可写]
    public final static UUID CHARACTERISTIC_KEY_STATUS = UUID.fromString("0000FFC2-0000-1000-8000-00805F9B34FB");//按键状态 	权限:[只读,只通知]
    public final static UUID CHARACTERISTIC_TEST = UUID.fromString("0000FFC3-0000-1000-8000-00805F9B34FB");//测试
    public final static UUID CHARACTERISTIC_CONFIG_STATUS = UUID.fromString("0000FFC5-0000-1000-8000-00805F9B34FB");//配置      [可读可写]
    public final static UUID CHARACTERISTIC_FIND_DEVICE = UUID.fromString("0000FFC6-0000-1000-8000-00805F9B34FB");

}
