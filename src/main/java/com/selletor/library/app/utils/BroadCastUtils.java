/*
 * Wraps system broadcasts, with at most one receiver kept per Context in a map. A second
 * registration for the same Context replaces the first, and unRrgistBroadCastListener takes the
 * receiver off again. The send methods that take no Context use the application context stored by
 * init, so init must run first. Sending goes through Context.sendBroadcast, not a local broadcast
 * manager.
 */
package com.selletor.library.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：应用内广播，每个Context登记一个接收器
 */
public class BroadCastUtils {

    private static Context mContext;
    private static Map<Context, BroadcastReceiver> receivers = new HashMap<Context, BroadcastReceiver>();

    public interface OnBroadcastReceiverListener {
        void onReceive(Context context, Intent intent, String action);
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void sendBroadCast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void sendBroadCast(String action) {
        sendBroadCast(mContext, action);
    }

    public static void sendBroadCast(String action, String key, String value) {
        mContext.sendBroadcast(new Intent(action).putExtra(key, value));
    }

    public static void registBroadCastListener(Context context, String[] actions, final OnBroadcastReceiverListener listener) {
        // Drops any receiver this Context already has, so each Context never has more than one.
        unRrgistBroadCastListener(context);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is passed on so that one listener can tell apart the several actions
                // it registered for.
                listener.onReceive(context, intent, intent.getAction());
            }
        };
        context.registerReceiver(receiver, filter);
        receivers.put(context, receiver);
    }

    public static void unRrgistBroadCastListener(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) context.unregisterReceiver(receiver);
    }
}
