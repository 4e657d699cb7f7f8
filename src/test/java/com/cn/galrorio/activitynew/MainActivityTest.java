/*
 * Robolectric tests of MainActivity: the no-device view, the tab buttons, the Bluetooth-off tip,
 * the exit dialog shown on back, and the two-page help screen. main() builds the activity and
 * waits for its queued AsyncTask work. started() drains the intents the application was asked to
 * start, and click() presses dialog buttons by their text. The exit test stores one tag so that a
 * BLE scan runs, then starts location updates. It checks that pressing OK stops the scan, the
 * location listeners and GoFinderService before System.exit is reached.
 */
package com.cn.galrorio.activitynew;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.map.GoogleMapUtil;
import com.cn.galrorio.service.GoFinderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs, the Bluetooth tip, the exit dialog and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity and lets Fm_main1's AsyncTask (serial executor) load the stored tags. */
    private static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty task queued on the serial executor runs only after every task queued before it,
        // so after.get() blocks until the earlier loading work has finished.
        FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // The tasks' results are delivered through the main looper, which this idle then runs.
        Phone.idle();
        return main;
    }

    /** Drains what the app asked the phone to start: class names, or actions. */
    private static List<String> started() {
        List<String> names = new ArrayList<String>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Explicit intents are recorded by class name and implicit ones, such as the Bluetooth
            // enable request, by action. The queue is emptied, so a second call sees only later
            // starts.
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    /** Taps the latest dialog's button with this text. */
    private static void click(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> views = new ArrayList<View>();
        // findViewsWithText also matches a title or message with the same text, so only Button
        // instances are clicked. A dialog must already have been shown, or getLatestDialog gives
        // nothing to search.
        dialog.getWindow().getDecorView().findViewsWithText(views, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof Button) v.performClick();
        }
    }

    private static void assertDots(LinearLayout dots, int first, int second) {
        // Compares the resource each dot drawable was created from, checking only the first two
        // dots.
        assertEquals(first, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(second, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsShowNoDeviceTheScanScreenTheVersionAndTheHelpPages() throws Exception {
        Phone.bluetooth(true);
        MainActivity main = main();
        assertEquals(VISIBLE, main.findViewById(R.id.lyno_device).getVisibility());
        assertEquals(GONE, main.findViewById(R.id.llListLayout).getVisibility());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.ble_unopen)));
        assertFalse(started().contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));

        // btn_2 opens the scan screen while btn_1 stays checked, so this tab acts as a button
        // rather than a page.
        main.findViewById(R.id.btn_2).performClick();
        assertEquals(Collections.singletonList(ScanDeviceActivity.class.getName()), started());
        assertTrue(((RadioButton) main.findViewById(R.id.btn_1)).isChecked());

        main.findViewById(R.id.btn_3).performClick();
        Phone.idle();
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        main.findViewById(R.id.lyhelp).performClick();
        HelpActivity help = Phone.next(main, HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.vpGuanggao);
        LinearLayout dots = help.findViewById(R.id.llGuanggao);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // On page 1 the second dot gets ic_c_b and the first gets ic_c_a. On page 0 it is the
        // other way round, so ic_c_b marks the current page.
        assertDots(dots, R.drawable.ic_c_a, R.drawable.ic_c_b);
        pager.setCurrentItem(0);
        assertDots(dots, R.drawable.ic_c_b, R.drawable.ic_c_a);
        help.findViewById(R.id.btnTitleLeft).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void bluetoothOffShowsTheTipAndAsksToEnable() throws Exception {
        Phone.bluetooth(false);
        MainActivity main = main();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.ble_unopen)));
        assertTrue(started().contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * OK ends in System.exit(0): a SecurityManager (Java 17 allows one) turns the exit into an
     * exception, so what OK did before it can be checked in this JVM.
     */
    @Test
    public void backAsksFirstCancelKeepsTheAppOkStopsScanLocationAndServiceThenExits() throws Exception {
        Phone.bluetooth(true);
        // A stored tag makes the screen start a BLE scan, which the exit path must then stop.
        DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable("A0:00:00:00:00:01", "", "GoFinder", true));
        MainActivity main = main();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertFalse(scanner.getActiveScans().isEmpty());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first, and the next assertion requires startLocation() to have registered
        // a listener.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GoogleMapUtil.getInstance().startLocation();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // Cancel must close the dialog and leave the activity running.
        click(R.string.cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(back);
        // The manager is installed only around the OK click and removed in finally, so the rest of
        // the run in this JVM is unaffected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(R.string.ok);
            // Reached only if OK returned without calling System.exit.
            fail("no System.exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // These checks run after the exception, so everything OK stops must happen before its
        // System.exit call.
        assertTrue(scanner.getActiveScans().isEmpty());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(GoFinderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
