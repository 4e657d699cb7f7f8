/*
 * Keeps one GATT link per tag in a concurrent map and runs each link's reads, writes, notification
 * switches and RSSI reads one at a time through a per-link queue. request checks the link and the
 * characteristic before queuing; the Link's GATT callback finishes each operation with done, which
 * issues the next one. post turns every outcome into a numbered event for the shared callback list
 * on the main looper. Every removal of a link goes through end, which records the connection
 * duration in a static map.
 */
package com.selletor.library.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.selletor.library.ble.callback.BLECallBack;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT links, one per tag. Statuses: 1 connect could not start, 2 link ended before it
 * connected, 3 connecting, 4 connected, 5 disconnected, 6 services found, 7 GATT error.
 * Data: 9 notification, 10 characteristic written, 11 characteristic read, 13 descriptor written
 * or remote RSSI read (value[0]). Events reach the callbacks on the main thread.
 */
public class BleHelper {
    /**
     * The client characteristic configuration descriptor; NOTIFY requests need it on the
     * characteristic and write it to switch notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int READ = 0, WRITE = 1, NOTIFY = 2, RSSI = 3;
    /** How long each tag's last connection lasted, in ms. */
    private static final Map<String, Long> DURATIONS = new ConcurrentHashMap<String, Long>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new ConcurrentHashMap<String, Link>();
    private final List<BLECallBack> callbacks = new CopyOnWriteArrayList<BLECallBack>();
    /**
     * Set by end for each connected link that ends: true when the app ended the link itself or the
     * status was 133 or GATT_FAILURE. It is shared by all links, so it reflects the most recent
     * such end.
     */
    private volatile boolean exceptionDisconnect;

    public BleHelper(Context context) {
        this.context = context;
    }

    public static boolean isConnectTime(String tag) {
        Long duration = DURATIONS.get(tag);
        // True when the tag's last recorded connection lasted under 15 s; a link connected at 1000
        // ms and ended at 9000 ms stores 8000, so the result is true. Returns false for a tag that
        // never connected.
        return duration != null && duration < 15000;
    }

    public boolean isExceptionDisconnect() {
        return exceptionDisconnect;
    }

    public void addCallback(BLECallBack callBack) {
        if (callBack != null && !callbacks.contains(callBack)) callbacks.add(callBack);
    }

    public void removeCallback(BLECallBack callBack) {
        callbacks.remove(callBack);
    }

    public void connect(String address, String tag) {
        // Any existing link for the tag is ended as the app's own disconnect before the new link
        // takes its place.
        Link old = links.remove(tag);
        if (old != null) old.end(true, 0);
        Link link = new Link(tag);
        links.put(tag, link);
        // Status 3 is posted before connectGatt, so callbacks see connecting even if the start
        // then fails with status 1.
        post(tag, 3, null, null, null, true);
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            link.gatt = device.connectGatt(context, false, link);
        } catch (Exception e) {
            BLELog.e("connect " + address + ": " + e);
        }
        // The two-argument remove succeeds only if no newer connect has replaced this link
        // meanwhile, so status 1 is never posted on behalf of a newer link.
        if (link.gatt == null && links.remove(tag, link)) post(tag, 1, null, null, null, true);
    }

    public void disconnect(String tag) {
        Link link = links.remove(tag);
        if (link != null) link.end(true, 0);
    }

    public void close() {
        for (String tag : links.keySet()) {
            Link link = links.remove(tag);
            if (link != null) {
                // Clearing connected first makes end post no event, since own is true and the link
                // no longer counts as connected.
                link.connected = false;
                link.end(true, 0);
            }
        }
    }

    public boolean isConnected(String tag) {
        Link link = links.get(tag);
        return link != null && link.connected;
    }

    public BluetoothDevice getDevice(String tag) {
        Link link = links.get(tag);
        return link == null || link.gatt == null ? null : link.gatt.getDevice();
    }

    /** A non-null data is written to the characteristic first, then the reply is read. */
    public boolean read(byte[] data, UUID service, UUID characteristic, String tag) {
        if (data != null && !write(data, service, characteristic, tag)) return false;
        // The read is queued behind the write, so it runs only after the write's callback calls
        // done. If queuing the write fails, nothing is queued.
        return request(tag, READ, service, characteristic, null, false);
    }

    public boolean write(byte[] data, UUID service, UUID characteristic, String tag) {
        return request(tag, WRITE, service, characteristic, data, false);
    }

    public boolean notifyEnable(UUID service, UUID characteristic, String tag, boolean enable) {
        return request(tag, NOTIFY, service, characteristic, null, enable);
    }

    public boolean readRemoteRssi(String tag) {
        return request(tag, RSSI, null, null, null, false);
    }

    private boolean request(String tag, int kind, UUID service, UUID characteristic, byte[] data, boolean enable) {
        Link link = links.get(tag);
        // Needs a link that has reached STATE_CONNECTED; a true result below only means the
        // request was queued.
        if (link == null || !link.connected) return false;
        Request r = new Request(kind, data, enable);
        if (kind != RSSI) {
            BluetoothGattService s = link.gatt.getService(service);
            r.c = s == null ? null : s.getCharacteristic(characteristic);
            // A missing service or characteristic, or a NOTIFY target without the CCC descriptor,
            // is refused before anything is queued; before service discovery finishes, the lookups
            // find nothing.
            if (r.c == null || kind == NOTIFY && r.c.getDescriptor(CCC) == null) return false;
        }
        link.add(r);
        return true;
    }

    private void post(final String tag, final int code, final BluetoothGatt gatt, final UUID uuid, byte[] value, final boolean status) {
        // The value is cloned now because the characteristic's value buffer can change before the
        // main thread runs the callbacks.
        final byte[] v = value == null ? null : value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BLECallBack cb : callbacks) {
                    // status chooses between onStatusChange and onDataChange. A callback that
                    // returns true is removed, which the copy-on-write list allows in the middle
                    // of the loop.
                    if (status ? cb.onStatusChange(tag, code, gatt) : cb.onDataChange(tag, code, gatt, uuid, v)) {
                        callbacks.remove(cb);
                    }
                }
            }
        });
    }

    private static class Request {
        final int kind;
        final byte[] data;
        final boolean enable;
        BluetoothGattCharacteristic c;

        Request(int kind, byte[] data, boolean enable) {
            this.kind = kind;
            this.data = data;
            this.enable = enable;
        }

        boolean run(BluetoothGatt gatt) {
            switch (kind) {
                case READ:
                    return gatt.readCharacteristic(c);
                case WRITE:
                    c.setValue(data);
                    return gatt.writeCharacteristic(c);
                case NOTIFY:
                    // Local notification routing is switched first, then the CCC descriptor is
                    // written so the device starts or stops sending.
                    if (!gatt.setCharacteristicNotification(c, enable)) return false;
                    BluetoothGattDescriptor d = c.getDescriptor(CCC);
                    d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    return gatt.writeDescriptor(d);
                default:
                    return gatt.readRemoteRssi();
            }
        }
    }

    /**
     * One tag's link. Requests run one at a time; a GATT callback may arrive inside the call that
     * issued it, so the link is marked busy before each call.
     */
    private class Link extends BluetoothGattCallback {
        final String tag;
        final ArrayDeque<Request> queue = new ArrayDeque<Request>();
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        long connectTime;
        /**
         * busy means an operation is outstanding. issuing means next is already looping on this
         * thread, so a callback arriving inside run does not start a nested loop.
         */
        boolean busy, issuing;

        Link(String tag) {
            this.tag = tag;
        }

        synchronized void add(Request r) {
            queue.add(r);
            next();
        }

        synchronized void done() {
            busy = false;
            next();
        }

        private void next() {
            if (issuing) return;
            issuing = true;
            // The loop stops after the first request that starts. A request that fails to start
            // posts status 7, and the loop goes on with the next one. Nothing is issued until gatt
            // is set.
            while (!busy && !queue.isEmpty() && gatt != null) {
                busy = true;
                // busy is set before run so that a callback delivered inside run, whose done
                // clears busy, leaves the loop free to continue.
                if (!queue.poll().run(gatt)) {
                    busy = false;
                    post(tag, 7, gatt, null, null, true);
                }
            }
            issuing = false;
        }

        /** Closes the link (already out of the map); own is true for the app's own disconnect. */
        void end(boolean own, int status) {
            synchronized (this) {
                // Queued requests are dropped. An operation already issued still ends in a
                // callback, which isCurrent then ignores.
                queue.clear();
            }
            if (gatt != null) {
                // Only the app's own end sends disconnect; after a remote drop the link is already
                // down, so only close is needed.
                if (own) gatt.disconnect();
                gatt.close();
            }
            if (connected) {
                connected = false;
                // For example, a link connected at 5000 ms and ended at 25000 ms stores 20000, so
                // isConnectTime for the tag returns false.
                DURATIONS.put(tag, SystemClock.elapsedRealtime() - connectTime);
                exceptionDisconnect = own || status == 133 || status == BluetoothGatt.GATT_FAILURE;
                post(tag, 5, gatt, null, null, true);
            } else if (!own) {
                // A remote drop before connecting reports status 2; the app's own end of a link
                // that never connected reports nothing.
                post(tag, 2, gatt, null, null, true);
            }
        }

        private boolean isCurrent() {
            // Events from a link that was replaced or removed are ignored.
            return links.get(tag) == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (!isCurrent()) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                connected = true;
                connectTime = SystemClock.elapsedRealtime();
                post(tag, 4, g, null, null, true);
                // Discovery starts right after connecting. request accepts the link from this
                // point, but its characteristic lookups fail until services are found.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && links.remove(tag, this)) {
                end(false, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!isCurrent()) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(tag, 6, g, null, null, true);
            } else {
                post(tag, 7, g, null, null, true);
                // Failed discovery drops the link as the app's own disconnect, which then reports
                // status 5.
                disconnect(tag);
            }
        }

        private void result(BluetoothGatt g, int status, int type, UUID uuid, byte[] value) {
            if (!isCurrent()) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(tag, type, g, uuid, value, false);
            } else {
                post(tag, 7, g, null, null, true);
            }
            done();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            result(g, status, 11, c.getUuid(), c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            result(g, status, 10, c.getUuid(), c.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            result(g, status, 13, d.getUuid(), d.getValue());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // The RSSI is sent as one signed byte under code 13, the same code as a descriptor
            // write, with uuid null; -60 dBm arrives as value[0] == -60.
            result(g, status, 13, null, new byte[]{(byte) rssi});
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (isCurrent()) post(tag, 9, g, c.getUuid(), c.getValue(), false);
        }
    }
}
