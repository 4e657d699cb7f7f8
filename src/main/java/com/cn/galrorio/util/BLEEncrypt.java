/*
 * Exposes a native encrypt method from the "encrypt" library, which is loaded when the class is
 * initialized.
 */
package com.cn.galrorio.util;

public class BLEEncrypt {
    public static native byte[] encrypt(byte[] data);

    static {
        System.loadLibrary("encrypt");
    }
}
