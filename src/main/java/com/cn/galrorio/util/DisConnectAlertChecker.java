/*
 * Decides for each device address whether a disconnect should raise an alarm, and pushes that
 * decision to the device. isNeedAlert combines two stored settings with a database lookup of the
 * current Wi-Fi name. setAlertConfig writes the result into bit 0 of the config characteristic and
 * caches the byte returned in the write callback.
 */
package com.cn.galrorio.util;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.cn.galrorio.db.WifiTable;
import com.cn.galrorio.db.WifiTableDBUtil;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.ble.callback.BLECallBack;

import java.util.List;
import java.util.UUID;

public class DisConnectAlertChecker {

    /**
     * 返回true 需要报警,依据:
     * 1>手机APP里面 断开报警 的设置
     * 2>手机WIFI 位置报警 的设置
     * 3>WIFI 是否是信任的
     */
    public static boolean isNeedAlert(Context context, String address) {
        DebugLog.e("正在断开报警address:" + address);
        boolean isNeedAlert = false;
        boolean disConnectAlertOn = Setting.getDisConnectAlert(address);//断开报警
        boolean wifiRegionAlertOn = Setting.getWifiRegionAlert(address);//wifi区域报警
        String connectedWifiName = WifiUtil.getConnectWifiName(context);//当前连接wifi
        boolean isInWhiteList = isAddedWhiteList(connectedWifiName, address);//是否在白名单
        // An alert is raised only when the disconnect setting is on and either the Wi-Fi region
        // setting is off or the current Wi-Fi is not listed for this address.
        if (disConnectAlertOn) {
            if (wifiRegionAlertOn) {
                DebugLog.e("断开报警白名单 开启");
                if (isInWhiteList) {
                    DebugLog.e("断开报警白名单存在 不报警");
                } else {
                    isNeedAlert = true;
                    DebugLog.e("断开报警白名单存在  报警");
                    DebugLog.e("断开报警 报警");
                }
            } else {
                isNeedAlert = true;
                DebugLog.e("断开报警 报警");
            }
        } else {
            DebugLog.e("断开报警 不报警");
        }
        return isNeedAlert;
    }

    /**
     * True when at least one WifiTable row has both this Wi-Fi name and this address. A query
     * exception is printed and counts as not listed, which leads to an alert.
     */
    private static boolean isAddedWhiteList(String connectWifiName, String address) {
        boolean containsRecord = false;

        try {
            List<WifiTable> wifiTableList = WifiTableDBUtil.getInstance().getDao()
                    .queryBuilder()
                    .orderBy("id", false)
                    .where()
                    .eq("wifiName", connectWifiName)
                    .and()
                    .eq("address", address)
                    .query();

            if (wifiTableList != null && wifiTableList.size() > 0) {
                containsRecord = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return containsRecord;
    }

    public static void setAlertConfigAutoChecker(Context context, String address) {

        //检测是否需要报警,并发送设置指令
        boolean isNeedAlert = isNeedAlert(context, address);

        setAlertConfig(address, isNeedAlert);
    }

    public static void setAlertConfig(String address, boolean isNeedAlert) {
        DebugLog.i("修改前 报警状态:" + ((isNeedAlert) ? "开启报警" : "关闭报警"));
        // isOutAlert is null, so bit 1 and above keep the value from Setting.getConfigVal, which
        // is 0 for an address that was never cached.
        BLETool.writeConfig(address, Setting.getConfigVal(address), isNeedAlert, null, new BLECallBack() {
            @Override
            public boolean onDataChange(String tag, int type, BluetoothGatt bluetoothGatt, UUID serverUUID, byte[] value) {
                if (type == 10) {//写入回调
                    byte configByte = value[0];
                    // This byte becomes the cached config that later writes start from; the log
                    // treats any nonzero byte as alerting, not just bit 0.
                    Setting.setConfigVal(configByte, tag);
                    DebugLog.i("修改后,远程设备报警状态:" + (((configByte & 0xff) == 0) ? "关闭报警" : "开启报警"));
                }
                return true;
            }
        });
    }

}
