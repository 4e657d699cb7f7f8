/*
 * Robolectric tests of the tag settings screen. Paired sets up the phone and fake tags and opens
 * SettingActivity, and Phone runs queued work and takes the next started activity. The first test
 * draws the battery, reads the version and tone tip, then picks a tone in RingSelectActivity and
 * finds it in Setting, in the check boxes and in the MediaPlayer shadow caught in player. The
 * second checks that the alert switch writes the fake tag's config before the flag is stored and
 * the zones switch is enabled.
 */
package com.cn.galrorio.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.util.Setting;
import com.cn.galrorio.view.BatteryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SettingActivity and RingSelectActivity, opened from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set by the create listener registered in the first test, so it holds the shadow of the
     * latest MediaPlayer made; it stays null until a player is created.
     */
    private ShadowMediaPlayer player;

    private static String shown(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts attached rows, so row matches a list position only while every row is on
     * screen, as the three tones are here.
     */
    private static boolean checked(ListView tones, int row) {
        return ((CheckBox) tones.getChildAt(row).findViewById(R.id.cbSelect)).isChecked();
    }

    @Test
    public void settingsDrawTheBatteryShowVersionAndToneAndAChosenToneIsStoredPlayedAndShown() throws Exception {
        Paired.phone();
        Phone.startedService();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", false);
        keys.setBattery(57);
        Paired.connect(keys);
        ActivityController<SettingActivity> c = Paired.settings();
        SettingActivity s = c.get();
        BatteryView battery = s.findViewById(R.id.horizontalBattery);
        // Robolectric draws nothing by itself, so the view is drawn into an off-screen bitmap; it
        // must be laid out, since a zero width makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(drawn));
        // Scans the middle pixel row; right ends as the last x that is exactly green, or 0 if no
        // pixel is.
        int right = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            if (drawn.getPixel(x, drawn.getHeight() / 2) == Color.GREEN) right = x;
        }
        // the level fills 57 % of the body (from 10 % to 80 % of the width): it ends in the middle
        assertEquals(battery.getWidth() / 2, right, 1);
        assertEquals("1.0", shown(s, R.id.tvVersion));
        assertEquals(s.getString(R.string.ring_1), shown(s, R.id.tvRingTip));

        // Every data source gets a 1000 ms duration and no preparation delay; this and the
        // listener must be set before the click creates the player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = shadow);
        s.findViewById(R.id.llRingSelect).performClick();
        RingSelectActivity ring = Phone.next(s, RingSelectActivity.class);
        ListView tones = ring.findViewById(R.id.lvRingList);
        assertEquals(3, tones.getChildCount());
        assertTrue(checked(tones, 0));
        tones.performItemClick(tones.getChildAt(2), 2, 2);
        // The stored tone, the check marks and the playback are asserted only after the queued
        // work runs.
        Phone.idle();
        assertEquals(2, Setting.getRing(keys.getAddress()));
        assertTrue(checked(tones, 2));
        assertFalse(checked(tones, 0));
        assertEquals(R.raw.ring_3, player.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Resume reads the stored tone again: index 2 shows ring_3, just as index 0 showed ring_1.
        c.pause().resume();
        assertEquals(s.getString(R.string.ring_3), shown(s, R.id.tvRingTip));
    }

    @Test
    public void alertSwitchIsStoredOnTheTagsAnswerWarnsWhenOffAndZonesFollowIt() throws Exception {
        Paired.phone();
        FakeTag keys = Paired.tag("Keys", "A0:00:00:00:00:01", true);
        SettingActivity s = Paired.settings().get();
        Switch alert = s.findViewById(R.id.swDisAlert);
        Switch zones = s.findViewById(R.id.swWifiRegion);
        assertFalse(zones.isEnabled());
        alert.performClick();
        Phone.idle();
        // Config 1 on the tag and the stored flag are checked only after idle, once the tag has
        // answered the write.
        assertEquals(1, keys.getConfig());
        assertTrue(Setting.getDisConnectAlert(keys.getAddress()));
        assertTrue(zones.isEnabled());
        zones.performClick();
        Phone.next(s, WifiRegionActivity.class);
        assertTrue(Setting.getWifiRegionAlert(keys.getAddress()));

        alert.performClick();
        // Turning the alert off first shows the tip_no_alert dialog; the write to the tag still
        // follows.
        assertTrue(Paired.dialogSays(R.string.tip_no_alert));
        Phone.idle();
        assertEquals(0, keys.getConfig());
        assertFalse(Setting.getDisConnectAlert(keys.getAddress()));
        assertFalse(zones.isEnabled());
    }
}
