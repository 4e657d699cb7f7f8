/*
 * Tests of HomeActivity opened through Paired.home, that is by tapping a row of
 * DeviceSelectActivity. One test pairs two tags and follows the RSSI icon, the connection text on
 * each tab, the ring button and its blinking, and the screens the title and location buttons open;
 * the other checks that a single tag hides the tab arrows. The helpers read the RSSI icon's
 * resource id, a TextView's text and the class of the next started activity.
 */
package com.cn.galrorio.activity;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activitynew.LostGoogleMapActivity;
import com.cn.galrorio.device.FakeTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity, opened by a tap in DeviceSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static int rssiIcon(HomeActivity home) {
        // getCreatedFromResId gives the resource the drawable was made from, so icons compare by
        // R.mipmap id.
        return shadowOf(((ImageView) home.findViewById(R.id.ivDeviceRssi)).getDrawable()).getCreatedFromResId();
    }

    private static String shown(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String next(HomeActivity home) {
        // Takes the next started intent off the queue.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsShowEachTagsStateTheRingBlinksAndTheButtonsOpenTheirScreens() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        Paired.tag("Bag", "A0:00:00:00:00:02", false);
        // The test expects -75 to show as ic_rssi_2.
        keys.setRssi(-75);
        ActivityController<HomeActivity> c = Paired.home(0);
        HomeActivity home = c.get();
        // the screen's own thread reads the RSSI at once and then every 2 s of real time
        for (int i = 0; i < 500 && rssiIcon(home) != R.mipmap.ic_rssi_2; i++) {
            // Up to 500 tries of 10 ms real sleep, about 5 s, idling each time so the thread's
            // posted results show.
            Thread.sleep(10);
            Phone.idle();
        }
        assertEquals(R.mipmap.ic_rssi_2, rssiIcon(home));
        assertEquals(home.getString(R.string.connect_ok), shown(home, R.id.tvConnectStatus));

        // Robolectric steps a Gallery fling very slowly: the tabs jump
        ((Gallery) home.findViewById(R.id.mTextTab)).setAnimationDuration(0);
        // The right arrow moves to Bag, which is not connected; Phone.wait(100) is two 50 ms
        // steps.
        home.findViewById(R.id.ivSlideRight).performClick();
        Phone.wait(100);
        assertEquals(home.getString(R.string.is_disconnect), shown(home, R.id.tvConnectStatus));
        // An unconnected tag shows ic_rssi_0.
        assertEquals(R.mipmap.ic_rssi_0, rssiIcon(home));
        home.findViewById(R.id.ivSlideLeft).performClick();
        Phone.wait(100);
        assertEquals(home.getString(R.string.connect_ok), shown(home, R.id.tvConnectStatus));

        View ring = home.findViewById(R.id.ivRingAlert);
        // the icon blinks for ever: frames may only come as the clock moves on, or idling never ends
        ShadowChoreographer.setPaused(true);
        // The first tap starts Keys ringing and the icon's animation.
        ring.performClick();
        Phone.idle();
        assertTrue(keys.isRinging());
        assertNotNull(ring.getAnimation());
        // Eight 50 ms steps of blinking before the second tap stops both.
        Phone.wait(400);
        ring.performClick();
        Phone.idle();
        assertFalse(keys.isRinging());
        assertNull(ring.getAnimation());

        // Each button's screen is read off the queue before the next button is tapped.
        home.findViewById(R.id.ivTitleCenter).performClick();
        assertEquals(CameraActivity.class.getName(), next(home));
        home.findViewById(R.id.ivTitleRight).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        home.findViewById(R.id.ivLostLocation).performClick();
        assertEquals(LostGoogleMapActivity.class.getName(), next(home));
        c.pause().stop().destroy();
    }

    @Test
    public void aSingleTagHidesTheTabButtons() throws Exception {
        Paired.phone();
        Paired.tag("Keys", "A0:00:00:00:00:01", true);
        ActivityController<HomeActivity> c = Paired.home(0);
        // With one tag both tab arrows are GONE.
        assertEquals(View.GONE, c.get().findViewById(R.id.ivSlideLeft).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.ivSlideRight).getVisibility());
        c.pause().stop().destroy();
    }
}
