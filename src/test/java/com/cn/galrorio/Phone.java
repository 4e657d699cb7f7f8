/*
 * Test helpers that stand in for the device around the app: resetting listed classes' static state
 * so each test starts as a new process would, running the main and other loopers, moving the clock
 * in steps, switching Bluetooth with its state broadcast, and turning intents the app started into
 * real services and activities. freshProcess is called from the test application before the app's
 * own onCreate. The start helpers take intents off Robolectric's queues of started intents, so
 * each intent is seen once.
 */
package com.cn.galrorio;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.cn.galrorio.service.GoFinderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does for the tests: a fresh process, Bluetooth, time, and starting what the app asks for. */
public final class Phone {
    /** Singletons and flags that a new process starts without (Robolectric keeps statics across tests). */
    private static final String[] STATICS = {
            "com.cn.galrorio.GoFinder", "com.cn.galrorio.util.BLEConnect", "com.cn.galrorio.util.BLEScanner",
            "com.cn.galrorio.util.FontUtils", "com.cn.galrorio.util.GaodeMapUtil2", "com.cn.galrorio.util.Setting",
            "com.cn.galrorio.util.RepeatPrevent", "com.cn.galrorio.util.AlertPrevent", "com.cn.galrorio.util.SelectHeadTools",
            "com.cn.galrorio.activity.FindMeAlertActivity", "com.cn.galrorio.activity.CameraActivity",
            "com.cn.galrorio.map.GaodeMapUtil", "com.cn.galrorio.map.GoogleMapUtil", "com.cn.galrorio.db.DBHelper",
            "com.cn.galrorio.db.WifiTableDBUtil", "com.cn.galrorio.db.DeviceWifiAlertTableDBUtil",
            "com.cn.galrorio.db.DeviceTableDBUtil", "com.cn.galrorio.db.DeviceLocationTableDBUtil",
            "com.selletor.library.app.utils.ActivityManager", "com.selletor.library.app.utils.BroadCastUtils",
            "com.selletor.library.app.utils.RemiderUtils", "com.selletor.library.app.utils.FastClickCheckUtils",
            "com.selletor.library.app.utils.MXLoading", "com.selletor.library.app.utils.MXToast",
            "com.selletor.library.ble.utils.BLEManager", "com.selletor.library.ble.utils.BaseBleTool",
            "com.selletor.library.ble.utils.BleHelper", "com.selletor.library.ble.utils.BleScanTool",
            "com.selletor.library.ble.utils.BleControl", "com.mylhyl.acp.Acp", "com.bumptech.glide.Glide",
            "android.support.v4.content.FileProvider"};

    private Phone() {
    }

    static void freshProcess() {
        try {
            for (String name : STATICS) {
                // Class.forName loads and initialises each listed class; a class that can't be
                // found or a field that can't be read ends as an AssertionError.
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    // Only static fields are reset; instance and synthetic fields are skipped.
                    if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Object v = f.get(null);
                    // Collections and maps are emptied in place, final or not, so any holder of
                    // the same instance sees it empty.
                    if (v instanceof Collection) ((Collection<?>) v).clear();
                    else if (v instanceof Map) ((Map<?, ?>) v).clear();
                    else if (Modifier.isFinal(f.getModifiers()) || v instanceof android.os.Handler) continue;
                    else if (f.getType() == boolean.class) f.set(null, "isCanDisconnectAlert".equals(f.getName()));
                    else if (f.getType() == long.class) f.set(null, 0L);
                    else if (f.getType() == int.class) f.set(null, 0);
                    else if (!f.getType().isPrimitive() && !(v instanceof String)) f.set(null, null);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs everything due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due on the other loopers' threads (the map SDK's), which the main looper's idling leaves. */
    public static void idleOtherLoopers() {
        for (Looper l : ShadowLooper.getAllLoopers()) {
            // The main looper is left to idle(), and loopers whose thread has ended are skipped.
            if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
        }
    }

    /** Lets the phone's clock run on, in small steps so that posted work and threads get their turn. */
    public static void wait(int millis) {
        // The clock moves in 50 ms steps: wait(100) makes two steps, wait(120) three (t = 0, 50,
        // 100), so it may run up to 49 ms past millis; wait(0) makes none.
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs what the last step's tasks posted for the current time.
        idle();
    }

    public static void bluetooth(boolean on) {
        // The adapter state changes first, so it already matches when the broadcast is handled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so idling lets receivers run before
        // this returns.
        idle();
    }

    /** Creates GoFinderService if the app asked for it, as the phone would. */
    public static GoFinderService startedService() {
        Intent intent;
        // Each call removes an intent from the queue, so intents for other services are dropped
        // while searching.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (GoFinderService.class.getName().equals(intent.getComponent().getClassName())) {
                // create, then onStartCommand with flags 0 and startId 1.
                return Robolectric.buildService(GoFinderService.class, intent).create().startCommand(0, 1).get();
            }
        }
        // Null when no GoFinderService intent was queued.
        return null;
    }

    /** Starts the activity that the app asked for last (from an activity or from the application). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // With no activity, the application's queue is read instead.
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // No intent or one for another class fails the test; either way that intent is gone from
        // the queue.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
