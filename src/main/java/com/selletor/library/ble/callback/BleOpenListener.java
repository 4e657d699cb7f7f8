/*
 * Callbacks for the Bluetooth adapter reaching fully on or fully off.
 */
package com.selletor.library.ble.callback;

public interface BleOpenListener {
    void onOpen();

    void onClose();
}
