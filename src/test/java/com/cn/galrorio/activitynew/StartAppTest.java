/*
 * Robolectric tests of the start-up path. welcomeActivity waits about two seconds, then opens
 * GuideActivity on the first start and MainActivity afterwards. It opens MainActivity at once when
 * GoFinderService is already in the running-services list. The guide has three pages stepped with
 * btnNext, whose last press opens MainActivity and leaves Setting.getFirst() false.
 */
package com.cn.galrorio.activitynew;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.cn.galrorio.Phone;
import com.cn.galrorio.R;
import com.cn.galrorio.device.FakeTag;
import com.cn.galrorio.service.GoFinderService;
import com.cn.galrorio.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app starts as on a phone and prints each screen it reaches (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void firstStartShowsTheGuideThenMainAndTheSecondStartGoesStraightToMain() {
        Phone.bluetooth(true);
        // Bluetooth on and an advertising tag come before any screen, and GoFinderService must
        // already have started.
        new FakeTag("GoFinder", "A0:00:00:00:00:01").advertise();
        Phone.idle();
        GoFinderService service = Phone.startedService();
        assertNotNull("GoFinderService starts once the BLE service is bound", service);
        System.out.println("screen: welcomeActivity");
        welcomeActivity welcome = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        // At 1.9 s the splash is still up, and by 2.1 s it has moved on, so its delay lies between
        // the two.
        Phone.wait(1900);
        assertFalse(welcome.isFinishing());
        Phone.wait(200);
        GuideActivity guide = Phone.next(welcome, GuideActivity.class);
        System.out.println("screen: GuideActivity");
        ViewPager pager = guide.findViewById(R.id.vpPager);
        Button next = guide.findViewById(R.id.btnNext);
        assertEquals(3, pager.getAdapter().getCount());
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the last page the button reads done, and its press leaves the guide.
        assertEquals(guide.getString(R.string.done), next.getText().toString());
        next.performClick();
        Phone.next(guide, MainActivity.class);
        System.out.println("screen: MainActivity");
        assertFalse(Setting.getFirst());

        welcomeActivity again = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        // The first run cleared the flag, so the same 2.1 s wait now leads straight to
        // MainActivity.
        Phone.wait(2100);
        Phone.next(again, MainActivity.class);
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        welcomeActivity welcome = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        // Back before the delay ends must cancel the pending start, so nothing starts even 2.1 s
        // later.
        welcome.onBackPressed();
        Phone.wait(2100);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void skipLeavesTheGuideAtOnce() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btnBreak).performClick();
        Phone.next(guide, MainActivity.class);
    }

    @Test
    public void withGoFinderServiceRunningTheSplashDoesNotWait() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, GoFinderService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        // There is no Phone.wait here, so MainActivity must be started during setup itself.
        Phone.next(Robolectric.buildActivity(welcomeActivity.class).setup().get(), MainActivity.class);
    }
}
