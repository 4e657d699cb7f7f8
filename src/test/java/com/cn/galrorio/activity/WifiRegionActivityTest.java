/*
 * Drives WifiRegionActivity, reached by turning on the alert and then the zones switch in
 * SettingActivity for a connected fake tag. wifi() sets the shadow WifiManager's connection, which
 * the add button reads, and each add is confirmed in a dialog. The test follows the list order,
 * the duplicate and no-network dialogs, a swipe delete, the stored row and the fake tag's config
 * after each change.
 */
package com.cn.galrorio.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.db.WifiTableDBUtil;
import com.cn.galrorio.device.FakeTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trusted Wi-Fi zones, opened by switching zones on in the tag's settings. */
@RunWith(RobolectricTestRunner.class)
public class WifiRegionActivityTest {

    /** The phone joins this Wi-Fi (null: none). */
    private static void wifi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // null gives an empty ShadowWifiInfo, so the phone reports no network.
        shadowOf(wm).setConnectionInfo(ssid == null ? ShadowWifiInfo.newInstance() : new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
    }

    private static String row(SwipeMenuListView list, int position) {
        return ((TextView) ((ViewGroup) list.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    @Test
    public void addsThePhonesWifiOnceNewestFirstSwipeDeletesAndEachChangeResendsTheAlertBit() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        wifi("Home");
        SettingActivity s = Paired.settings().get();
        s.findViewById(R.id.swDisAlert).performClick();
        Phone.idle();
        s.findViewById(R.id.swWifiRegion).performClick();
        Phone.idle();
        // Config is 1 before any zone exists; below it reads 0 after each add and 1 again after
        // the delete.
        assertEquals(1, keys.getConfig());
        WifiRegionActivity w = Phone.next(s, WifiRegionActivity.class);
        SwipeMenuListView list = w.findViewById(R.id.mSwipeMenuListView);
        View add = w.findViewById(R.id.tv_base_right);

        add.performClick();
        assertTrue(Paired.dialogSays(R.string.set_to_region));
        Paired.tap(R.string.ok);
        assertEquals("Home", row(list, 0));
        assertEquals(0, keys.getConfig());
        add.performClick();
        assertTrue(Paired.dialogSays(R.string.tip_is_exists));
        Paired.tap(R.string.ok);
        // The same SSID again gives tip_is_exists and adds no row.
        assertEquals(1, list.getChildCount());

        wifi("Office");
        add.performClick();
        Paired.tap(R.string.ok);
        assertEquals("Office", row(list, 0));
        assertEquals("Home", row(list, 1));
        assertEquals(0, keys.getConfig());

        // Opens row 0's swipe menu, then clicks the first button inside the row's second child,
        // which is its menu.
        list.smoothOpenMenu(0);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        Phone.idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Home", row(list, 0));
        // The stored name keeps the quotes that WifiInfo.getSSID puts around a UTF-8 SSID, while
        // the row shows the name without them.
        assertEquals("\"Home\"", WifiTableDBUtil.getInstance().getDao().queryForAll().get(0).getWifiName());
        assertEquals(1, keys.getConfig());

        wifi(null);
        add.performClick();
        assertTrue(Paired.dialogSays(R.string.un_connect_wifi));
    }
}
