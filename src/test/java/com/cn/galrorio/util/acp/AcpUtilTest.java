/*
 * Checks, under Robolectric, that AcpUtil runs a job's doAcp at once when its permissions are
 * already held, and otherwise opens an AcpActivity whose answer decides what happens to the job.
 * The answer helper stands in for the user. Each job built by the job helper records its callbacks
 * into the shared done list, and the assertions compare that list in order.
 */
package com.cn.galrorio.util.acp;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.cn.galrorio.Phone;
import com.mylhyl.acp.AcpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions through AcpUtil. */
@RunWith(RobolectricTestRunner.class)
public class AcpUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> done = new ArrayList<String>();

    /**
     * Each callback appends a marker to done, so the list shows which jobs ran. A cancel would
     * appear as "cancel " plus the job's name.
     */
    private AcpCallBack job(final String name) {
        return new AcpCallBack() {
            @Override
            public void doAcp() {
                done.add(name);
            }

            @Override
            public void canelAcp() {
                done.add("cancel " + name);
            }
        };
    }

    /** The permission screen the app started asks; the user answers all with one result. */
    private void answer(int result) {
        AcpActivity screen = Phone.next(null, AcpActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // There is one result per permission the screen asked for, all with the same value. For
        // the storage and camera request that makes two entries.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // On a grant the shadow application is updated first, so any permission check made while
        // the results are handled sees the permissions as held.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantedPermissionLetsTheJobGoOn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AcpUtil.doAcp(app, job("photo"), Manifest.permission.CAMERA);
        AcpUtil.doAcpWithMessage(app, "no camera", job("scan"), Manifest.permission.CAMERA);
        assertEquals(Arrays.asList("photo", "scan"), done);
        // No AcpActivity is started when every permission asked for is already held.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingPermissionIsAskedDeniedShowsTheMessageGrantedGoesOn() {
        AcpUtil.doAcpWithMessage(app, "no location", job("locate"), Manifest.permission.ACCESS_COARSE_LOCATION);
        AcpUtil.doAcp(app, job("edit"), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The first screen answered is the location request, made first. The test expects its
        // denial to show that job's message as a toast and to call neither doAcp nor canelAcp.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("no location", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), done);
        // The second screen is the storage and camera request, so granting it runs only the edit
        // job.
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Collections.singletonList("edit"), done);

        ShadowToast.reset();
        AcpUtil.doAcp(app, job("photo"), Manifest.permission.RECORD_AUDIO);
        answer(PackageManager.PERMISSION_DENIED);
        // A denial for a job given no message shows no toast and runs nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Collections.singletonList("edit"), done);
    }
}
