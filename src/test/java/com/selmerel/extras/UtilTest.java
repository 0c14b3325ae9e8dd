/*
 * Checks Util against shadowed system services. The foreground test changes the running process's
 * importance to cached through the ActivityManager shadow, and the storage test calls createSD on
 * fresh external storage and expects the Pictures folder to exist.
 */
package com.selmerel.extras;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.selmerel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void theAppInTheBackgroundIsNotInTheForeground() {
        Context app = TestSupport.app();
        assertTrue(Util.applicationInForeground(app));
        // A process entry named after the package, set to CACHED, replaces the default list, so
        // only the importance differs between the two assertions.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        assertFalse(Util.applicationInForeground(app));
    }

    @Test
    public void createSDMakesThePicturesFolderOnAFreshDevice() {
        Util.createSD();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "G2mycity/Pictures").isDirectory());
    }
}
