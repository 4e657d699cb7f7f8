/*
 * Robolectric tests of GoFinderService against FakeTag devices. They cover reconnecting stored
 * tags, the disconnect alarm and its stored lost position, the trusted-Wi-Fi and prevention rules
 * that hold the alarm back, map type 1 under Chinese settings, the find-phone alert from the tag
 * button, and the averaged low-battery warnings. Each test stores tag rows and Setting values,
 * then calls start() and link(), and moves time with Phone.wait. fix() feeds positions, and
 * place() sets the name the geocoder answers. Alerts are checked by building the started activity
 * with screen() and by reading the latest media player, the vibrator and the torch.
 */
package com.cn.galrorio.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.activity.DeviceSelectActivity;
import com.cn.galrorio.activity.DisconnectAlertActivity;
import com.cn.galrorio.activity.FindMeAlertActivity;
import com.cn.galrorio.activity.SettingActivity;
import com.cn.galrorio.activitynew.LowBatteryAlertActivity;
import com.cn.galrorio.db.DeviceLocationTable;
import com.cn.galrorio.db.DeviceLocationTableDBUtil;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.db.DeviceWifiAlertTable;
import com.cn.galrorio.db.DeviceWifiAlertTableDBUtil;
import com.cn.galrorio.db.WifiTable;
import com.cn.galrorio.db.WifiTableDBUtil;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.map.GoogleMapUtil;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.Setting;
import com.selletor.library.app.utils.BroadCastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GoFinderService with the tag stand-in, created as the phone creates it. */
@RunWith(RobolectricTestRunner.class)
public class GoFinderServiceTest {
    /**
     * Two tag addresses. B serves as the second tag, or as the tag with auto-connect off.
     */
    private static final String A = "A0:00:00:00:00:0A", B = "B0:00:00:00:00:0B";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the shadow of the most recently created MediaPlayer, so ringing() only sees that one.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // The app's AsyncTasks run at once on the main thread, not racing a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Tones last an hour: a short looping one would make the shadow replay it forever at one instant.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> player = s);
    }

    private FakeTag tag(String address, boolean autoConnect) throws Exception {
        File icon = new File(app.getFilesDir(), address + ".png");
        // Writes a 7x5 PNG for each address. Its width of 7 is checked on the disconnect alert's
        // icon.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", icon);
        DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable(address, icon.getPath(), "Keys", autoConnect));
        // The stored row is named Keys while the tag advertises GoFinder, so alert texts showing
        // Keys come from the row.
        return new FakeTag("GoFinder", address);
    }

    private GoFinderService start() {
        Phone.bluetooth(true);
        GoFinderService service = Phone.startedService();
        Phone.idle();
        return service;
    }

    private FakeTag link(FakeTag t) {
        // Exactly one scan must receive the advertisement, and the idle must complete the
        // authentication.
        assertEquals(1, t.advertise());
        Phone.idle();
        assertTrue(t.isAuthenticated());
        return t;
    }

    private void drop(FakeTag t) {
        t.goOutOfRange();
        Phone.idle();
    }

    private void place(String name) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, name);
        // Reads GoogleMapUtil's private geocoder field by reflection, so every test using place()
        // depends on that field name. The shadow then answers lookups with this single address.
        shadowOf((Geocoder) ReflectionHelpers.getField(GoogleMapUtil.getInstance(), "geocoder"))
                .setFromLocation(Collections.singletonList(a));
    }

    private void fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix is stamped with the present wall and elapsed time, and the idle runs the work
        // its listeners post.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        Phone.idle();
    }

    private List<DeviceLocationTable> rows() throws Exception {
        return DeviceLocationTableDBUtil.getInstance().getDao().queryForAll();
    }

    private boolean marked(String address) throws Exception {
        List<DeviceWifiAlertTable> l = DeviceWifiAlertTableDBUtil.getInstance().getDao().queryForEq("address", address);
        // True only when exactly one alert row exists for the address and its Wi-Fi flag is set.
        return l.size() == 1 && l.get(0).isWifiAlert();
    }

    /**
     * Lets the phone run in 1 s steps, each after the other loopers (the Gaode SDK's) have caught up,
     * until done: work on the app's own threads (at most 10 s of real time).
     */
    private void until(Callable<Boolean> done) throws Exception {
        // The bound is real time, not the looper's clock. A condition that never holds ends the
        // loop after 10 s without failing, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Phone.idleOtherLoopers();
            if (done.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> ActivityController<T> screen(Class<T> type, String text) {
        // Fails on a missing intent or on one for another class.
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // String.matches requires the regex to match the whole tip text.
        assertTrue(((TextView) c.get().findViewById(R.id.tvTipText)).getText().toString().matches(text));
        return c;
    }

    private boolean ringing(int raw) {
        // True only if the latest player is started and its source is this raw resource.
        return player != null && player.getState() == ShadowMediaPlayer.State.STARTED && player.getSourceResId() == raw;
    }

    private ShadowVibrator vibrator() {
        return shadowOf(app.getSystemService(Vibrator.class));
    }

    @Test
    public void reconnectsStoredTagsWithAutoConnectOnAndReloadsOnBluetoothOnAndDataChange() throws Exception {
        // B is stored with auto-connect off before the service starts, and A with it on only
        // afterwards. A's link therefore shows that the stored tags are read again when Bluetooth
        // comes on.
        FakeTag off = tag(B, false);
        Phone.idle();
        GoFinderService service = Phone.startedService();
        Phone.idle();
        FakeTag on = tag(A, true);
        Phone.bluetooth(true);
        assertEquals(1, off.advertise());
        assertEquals(1, on.advertise());
        Phone.idle();
        assertTrue(on.isAuthenticated());
        assertFalse(off.isConnected());
        // The reconnect is quiet: no alert screen and no toast.
        assertNull(next());
        assertNull(ShadowToast.getLatestToast());
        // deleted in the tag list: row, link and the data-change broadcast
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForEq("address", A));
        BLETool.disconnect(A);
        BroadCastUtils.sendBroadCast(service, "android.broadcast.BROADCAST_NOTIFY_DATA_SET_CHANGE");
        Phone.idle();
        // A scan still receives A's advertisement, but with its row gone the tag is not connected.
        assertEquals(1, on.advertise());
        Phone.idle();
        assertFalse(on.isConnected());
    }

    @Test
    public void dropRaisesTheDisconnectAlarmAndStoresThePosition() throws Exception {
        Setting.setDisConnectAlert(true, A);
        // Ring 1 gives R.raw.ring_2 below. A tag with no ring set uses ring_1, and ring 2 uses
        // ring_3 in later tests.
        Setting.setRing(1, A);
        place("1 Main St");
        FakeTag t = tag(A, true);
        start();
        link(t);
        // The link is held for 15 s before the drop, longer than the short links that raise no
        // alarm.
        Phone.wait(15000);
        drop(t);
        // The first fix after the drop writes the row with the geocoded name, the coordinates, and
        // map type 0 for this English locale.
        fix(51.5, -0.12);
        DeviceLocationTable row = rows().get(0);
        assertEquals(A, row.getDeviceAddress());
        assertEquals("1 Main St", row.getLostLocation());
        assertEquals(51.5, row.getLostLatitude(), 1e-9);
        assertEquals(-0.12, row.getLostLongitude(), 1e-9);
        assertEquals(0, row.getMapType());
        ActivityController<DisconnectAlertActivity> c = screen(DisconnectAlertActivity.class, "Keys  Disconnected\nTime: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n");
        ImageView icon = c.get().findViewById(R.id.ivDeviceIcon);
        // Width 7 is the icon tag() wrote, so the alert shows the tag's own icon file.
        assertEquals(7, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertTrue(ringing(R.raw.ring_2));
        assertTrue(vibrator().isVibrating());
        c.get().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(c.get().isFinishing());
        // The ringing and vibration checks come after the activity's full teardown.
        c.pause().stop().destroy();
        assertFalse(ringing(R.raw.ring_2));
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void alarmClosesWhenTheTagComesBackOrAfter20Seconds() throws Exception {
        Setting.setDisConnectAlert(true, A);
        FakeTag t = tag(A, true);
        start();
        link(t);
        Phone.wait(15000);
        drop(t);
        ActivityController<DisconnectAlertActivity> c = screen(DisconnectAlertActivity.class, "Keys  Disconnected\n.*\n");
        // The tag's return must authenticate it again and close the open alert.
        t.comeBack();
        Phone.idle();
        assertTrue(t.isAuthenticated());
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertFalse(ringing(R.raw.ring_1));
        Phone.wait(15000);
        drop(t);
        c = screen(DisconnectAlertActivity.class, "Keys  Disconnected\n.*\n");
        assertTrue(ringing(R.raw.ring_1));
        // With no ring set the tone is ring_1. The alert must still be open at 19.9 s and
        // finishing at 20 s.
        Phone.wait(19900);
        assertFalse(c.get().isFinishing());
        Phone.wait(100);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void onATrustedWifiTheDropIsMarkedAndWifiOffRaisesTheAlarm() throws Exception {
        Setting.setDisConnectAlert(true, A);
        Setting.setWifiRegionAlert(true, A);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        // The trusted network is stored for A with its SSID in quotes.
        WifiTableDBUtil.getInstance().getDao().create(new WifiTable(A, "\"Home\""));
        place("Home Rd");
        FakeTag t = tag(A, true);
        start();
        link(t);
        Phone.wait(15000);
        drop(t);
        // On the trusted network the drop opens no alert, yet the row is stored and the drop is
        // marked.
        fix(1, 2);
        assertNull(next());
        assertEquals("Home Rd", rows().get(0).getLostLocation());
        assertTrue(marked(A));

        // Wi-Fi off empties the connection info and broadcasts the state change. The marked drop
        // must then raise the alarm, which until() waits for.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        screen(DisconnectAlertActivity.class, "Keys  Disconnected\n.*\n");
        assertTrue(ringing(R.raw.ring_1));
    }

    @Test
    public void noAlarmInThePreventionWindowForShortLinksDuringCallsOnOwnDisconnectOrWithTheAlertOff() throws Exception {
        Setting.setDisConnectAlert(true, A);
        FakeTag t = tag(A, true), other = tag(B, true);
        start();
        link(t);
        Phone.wait(15000);
        link(other); // a connect holds alarms back for 10 s
        drop(t);
        fix(1, 2);
        assertTrue(rows().isEmpty()); // the phone knows no place name there
        t.comeBack();
        // The drop after this 12 s link, the drop during the off-hook call and the app's own
        // BLETool.disconnect must all raise no alert, which next() checks for all three together.
        Phone.wait(12000);
        drop(t);
        t.comeBack();
        Phone.wait(15000);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        drop(t);
        t.comeBack();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Phone.wait(15000);
        BLETool.disconnect(A);
        Phone.idle();
        assertNull(next());
        // None of these drops is marked for Wi-Fi either.
        assertFalse(marked(A));

        // With the alert off, a drop after a 15 s link opens no alert, yet it is still marked and
        // stored with its place name.
        Setting.setDisConnectAlert(false, A);
        t.advertise();
        Phone.wait(15000);
        place("Far Rd");
        drop(t);
        fix(1, 2);
        assertNull(next());
        assertTrue(marked(A));
        assertEquals("Far Rd", rows().get(0).getLostLocation());
    }

    @Test
    public void chinesePhoneStoresTheGaodePosition() throws Exception {
        // The zh-rCN qualifiers make the service store map type 1.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        FakeTag t = tag(A, true);
        start();
        link(t);
        drop(t);
        // A new fix is sent on every 1 s step, and the loop ends as soon as a row is stored.
        until(() -> {
            fix(39.9087, 116.3975);
            return !rows().isEmpty();
        });
        DeviceLocationTable row = rows().get(0);
        assertEquals(1, row.getMapType());
        assertEquals(A, row.getDeviceAddress());
    }

    @Test
    public void tagButtonRingsVibratesAndFlashesUntilPressedAgainOrOk() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // A camera with a flash unit lets the torch be switched on and checked.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        // Ring 2 selects R.raw.ring_3.
        Setting.setRing(2, A);
        FakeTag t = tag(A, true);
        start();
        link(t);
        PowerManager.WakeLock lock = null;
        // Round 0 ends the alert with a second button press and round 1 with the OK button. Both
        // must stop the tone, the vibration and the torch.
        for (int round = 0; round < 2; round++) {
            assertTrue(t.pressButton(2));
            Phone.idle();
            ActivityController<FindMeAlertActivity> c = screen(FindMeAlertActivity.class, "Keys is looking for this phone\nTime: .*\n");
            if (lock != null) assertFalse(lock.isHeld()); // the first alert's wake lock, let go for the second's
            // Kept so the next round can check it was released.
            lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(lock.isHeld());
            assertTrue(ringing(R.raw.ring_3));
            assertTrue(vibrator().isVibrating());
            assertTrue(shadowOf(cameras).getTorchMode("0"));
            if (round == 0) {
                t.pressButton(2);
                Phone.idle();
            } else {
                c.get().findViewById(R.id.dialog_sure).performClick();
            }
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
            assertFalse(ringing(R.raw.ring_3));
            assertFalse(vibrator().isVibrating());
            assertFalse(shadowOf(cameras).getTorchMode("0"));
        }
    }

    @Test
    public void alertBitIsResentAndTheAveragedBatteryWarnsOnceUnder20AndOnceUnder10() throws Exception {
        Setting.setDisConnectAlert(true, A);
        FakeTag t = tag(A, true);
        start();
        link(t);
        // With the disconnect alert on, the tag's config reads 1 after linking.
        assertEquals(1, t.getConfig());
        // The reading at link is 100. After that, readings come once a minute, and the stored
        // value is the integer mean of the last 16.
        assertEquals(100, Setting.getBattery(A));
        t.setBattery(20);
        Phone.wait(60000);
        // (100 + 20) / 2 = 60.
        assertEquals(60, Setting.getBattery(A));
        Phone.wait(15 * 60000);
        assertEquals(20, Setting.getBattery(A)); // the first reading has left the last 16
        t.setBattery(0);
        Phone.wait(60000);
        // With battery 0, (15 × 20 + 0) / 16 = 18.75, truncated to 18, the first value under 20.
        screen(LowBatteryAlertActivity.class, "Keys: battery low \\(18%\\)");
        Phone.wait(60000);
        assertNull(next());
        assertEquals(17, Setting.getBattery(A)); // no second warning, but the reading is kept
        // After seven more zero readings, (7 × 20 + 9 × 0) / 16 = 8.75, which gives 8, the first
        // value under 10.
        Phone.wait(7 * 60000);
        screen(LowBatteryAlertActivity.class, "Keys: battery low \\(8%\\)");
        Phone.wait(60000);
        assertNull(next());
        // One more reading gives (6 × 20) / 16 = 7.5, so 7, which the settings screen's battery
        // bar shows for the current tag.
        CurrentDevice.setDeviceTable(DeviceTableDBUtil.getInstance().getDao().queryForEq("address", A).get(0));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(7, (int) ReflectionHelpers.getField(settings.findViewById(R.id.horizontalBattery), "power"));
    }

    @Test
    public void aSecondTagsNotifyEnableIsNoBatteryReadingAfterTheFirstWarned() throws Exception {
        FakeTag a = tag(A, true), b = tag(B, true);
        // 12 is under 20 at A's first reading, so the warning comes right at link.
        a.setBattery(12);
        start();
        link(a);
        screen(LowBatteryAlertActivity.class, "Keys: battery low \\(12%\\)");
        Phone.wait(60000); // A's next reading: already warned
        b.setBattery(80);
        // B's link reports 80, which is stored as its battery with no second warning.
        link(b);
        assertNull(next());
        assertEquals(80, Setting.getBattery(B));
    }

    @Test
    public void aStoppedServiceScansNoMore() throws Exception {
        FakeTag t = tag(A, true);
        // onDestroy is called directly on the started service.
        start().onDestroy();
        // After 11 s, no scan may still be receiving advertisements.
        Phone.wait(11000);
        assertEquals(0, t.advertise());
    }

    @Test
    public void foregroundNotificationOpensTheTagList() throws Exception {
        GoFinderService service = start();
        // Sending the foreground notification's content intent must open the tag list.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Phone.next(null, DeviceSelectActivity.class);
    }
}
