/*
 * A singleton around the Bluetooth adapter's on/off state. It reports whether the adapter is
 * enabled, starts the system prompt that asks the user to enable it, and relays
 * ACTION_STATE_CHANGED broadcasts to registered listeners. startListener must be called before
 * listeners hear anything.
 */
package com.selletor.library.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selletor.library.ble.callback.BleOpenListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bluetooth switch: asks the user to turn it on, and tells listeners when it goes on or off.
 */
public class BleControl {
    private static BleControl instance;
    /**
     * Copy-on-write, so listeners can be added or removed while a broadcast is being relayed.
     */
    private final List<BleOpenListener> listeners = new CopyOnWriteArrayList<BleOpenListener>();
    private BroadcastReceiver receiver;

    public static synchronized BleControl getInstance() {
        if (instance == null) instance = new BleControl();
        return instance;
    }

    public void openBluetooth(Context context) {
        // NEW_TASK lets a non-activity context start the prompt. The user's answer is not returned
        // here; an accepted prompt shows up as a STATE_ON broadcast.
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false on devices that have no Bluetooth adapter.
        return adapter != null && adapter.isEnabled();
    }

    public void addBleOpenListener(BleOpenListener listener) {
        // Duplicates are ignored, so each listener hears each change once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeBleOpenListener(BleOpenListener listener) {
        listeners.remove(listener);
    }

    /** Registers once, on the application context, so it outlives the caller. */
    public void startListener(Context context) {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                for (BleOpenListener listener : listeners) {
                    // Transitional states such as turning on or turning off, and a missing extra
                    // read as ERROR, reach no listener.
                    if (state == BluetoothAdapter.STATE_ON) listener.onOpen();
                    else if (state == BluetoothAdapter.STATE_OFF) listener.onClose();
                }
            }
        };
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
