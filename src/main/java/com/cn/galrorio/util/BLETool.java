/*
 * Static helpers on top of BaseBleTool that each start one GATT read, write or notification switch
 * on the battery service or the custom service. Each one registers the given callback with
 * addCallback and returns whether the request was started. Devices are picked by the address or
 * tag string, and replies arrive through the registered BLECallBack rather than through the return
 * value.
 */
package com.cn.galrorio.util;

import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.BaseBleTool;

public class BLETool extends BaseBleTool {

    /**
     * True once the inherited BLE_HELPER has been set.
     */
    public static boolean isBleSDKRuning() {
        return BLE_HELPER != null;
    }

    /**
     * 读取电量
     */
    public static boolean readBattery(String deviceAddrss, BLECallBack callBack) {
        boolean isSuccess = read(null, BLEUUID.SERVICE_BATTERY, BLEUUID.CHARACTERISTIC_BATTERY, deviceAddrss);
        // The callback is added after the read is issued, and it is added on every call whatever
        // isSuccess is.
        addCallback(callBack);
        return isSuccess;
    }

    /**
     * 开通知
     */
    public static boolean notifyBattery(String deviceAddrss, BLECallBack callBack) {
        boolean isSuccess = notifyEnable(BLEUUID.SERVICE_BATTERY, BLEUUID.CHARACTERISTIC_BATTERY, deviceAddrss, true);
        addCallback(callBack);
        return isSuccess;
    }

    //校验: 命令 + 4字节原始数据 + 4字节加密数据
    public static boolean writeAuth(String tag, byte[] rawData, byte cmd, BLECallBack callBack) {
        // rawData must hold at least four bytes, or indexing it throws
        // ArrayIndexOutOfBoundsException; only its first four bytes are sent, and likewise only
        // the first four bytes of the encrypted result.
        byte[] value = new byte[9];
        value[0] = cmd;
        value[1] = rawData[0];
        value[2] = rawData[1];
        value[3] = rawData[2];
        value[4] = rawData[3];

        byte[] encryptedData = BLEEncrypt.encrypt(rawData);
        value[5] = encryptedData[0];
        value[6] = encryptedData[1];
        value[7] = encryptedData[2];
        value[8] = encryptedData[3];
        boolean isSuccess = write(value, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_AUTH, tag);
        addCallback(callBack);
        return isSuccess;
    }

    public static boolean readAuth(String tag, BLECallBack callBack) {
        boolean isSuccess = read(null, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_AUTH, tag);
        addCallback(callBack);
        return isSuccess;
    }

    public static boolean notifyKeyStatus(String tag, BLECallBack callBack) {
        // The final true is the enable flag, and no helper here passes false to turn the
        // notification off.
        boolean isSuccess = notifyEnable(BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_KEY_STATUS, tag, true);
        addCallback(callBack);
        return isSuccess;
    }

    public static boolean readConfig(String tag, BLECallBack callBack) {
        boolean isSuccess = read(null, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_CONFIG_STATUS, tag);
        addCallback(callBack);
        return isSuccess;
    }

    /**
     * Bit 0 holds isInClose and bit 1 holds isOutAlert; a null argument keeps the current value.
     * Because outAlertBits is shifted, not masked, every bit above bit 0 survives when isOutAlert is null.
     * For example, 0x02 with isInClose true and isOutAlert null gives 1*2+1 = 3.
     */
    public static boolean writeConfig(String tag, byte configVal, Boolean isInClose, Boolean isOutAlert, BLECallBack callBack) {
        // configVal is a signed byte, so >> keeps the sign: (byte)0x81 gives outAlertBits -64 and
        // inCloseBit 1, and -64*2+1 = -127 rebuilds the same byte.
        int outAlertBits = configVal >> 1;//高位
        int inCloseBit = configVal & 0x01;//最低位
        if (isInClose != null) {
            inCloseBit = isInClose ? 1 : 0;
        }
        if (isOutAlert != null) {
            outAlertBits = isOutAlert ? 1 : 0;
        }
        configVal = (byte) (outAlertBits * Math.pow(2, 1) + inCloseBit * Math.pow(2, 0));
        byte[] bytes = new byte[]{configVal};
        boolean isSuccess = write(bytes, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_CONFIG_STATUS, tag);
        addCallback(callBack);
        return isSuccess;
    }

    public static boolean writeFindDevice(String tag, boolean flag, BLECallBack callBack) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (flag ? 0x01 : 0);
        boolean isSuccess = write(bytes, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_FIND_DEVICE, tag);
        addCallback(callBack);
        return isSuccess;
    }

    public static boolean getVersion(String deviceAddr, BLECallBack callBack) {

        byte[] bytes = new byte[8];
        byte[] header = new byte[]{0x55, 0x5A, (byte) 0xA5, (byte) 0xAA,};
        //帧头4个字节
        bytes[0] = header[0];
        bytes[1] = header[1];
        bytes[2] = header[2];
        bytes[3] = header[3];
        //cmd 1个字节
        bytes[4] = 0x50;//80

        // Bytes 5-7 stay zero. The whole eight-byte frame goes as the first argument to read on
        // the auth characteristic, where the other read helpers pass null.
        bytes[5] = 0;
        bytes[6] = 0;
        bytes[7] = 0;

        boolean isSuccess = read(bytes, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_AUTH, deviceAddr);
        addCallback(callBack);
        return isSuccess;
    }

}
