/*
 * Tests check the service's lifecycle and its permission checks. startBindAndStop expects four
 * registered receivers, reads back through checkOp a mode set directly on the platform shadow,
 * then destroys the service and shows that a low signal no longer starts anything a minute later.
 * callerWithoutThePermissionIsRefused expects a SecurityException from calls made without their
 * grant and checks that each refusal leaves no side effect.
 */
package com.teltario.mobilemanagerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;

public class StartTest extends ServiceTestBase {
    @Test
    public void startBindAndStop() throws Exception {
        assertEquals(4, shadowOf(app).getRegisteredReceivers().size());

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_CAMERA, 10050, "com.example.cam",
                AppOpsManager.MODE_IGNORED);
        grant("UPDATE_APP_OPS_STATS");
        assertEquals(AppOpsManager.MODE_IGNORED,
                manager.checkOp(AppOpsManager.OP_CAMERA, 10050, "com.example.cam"));

        // After destroy, the low-signal sequence that starts the initializer in HandOffTest must
        // start nothing.
        controller.destroy();
        signal(-110);
        oneMinuteLater();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void callerWithoutThePermissionIsRefused() throws Exception {
        // Only the read grant is given, so setMode must be refused and the platform mode must stay
        // at MODE_ALLOWED.
        grant("GET_APP_OPS_STATS");
        try {
            manager.setMode(AppOpsManager.OP_CAMERA, 10050, "com.example.cam",
                    AppOpsManager.MODE_IGNORED);
            fail();
        } catch (SecurityException expected) {
        }
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        assertEquals(AppOpsManager.MODE_ALLOWED,
                appOps.checkOpNoThrow(AppOpsManager.OP_CAMERA, 10050, "com.example.cam"));

        // The remaining calls have no grant at all. The refused reboot records no reason, and the
        // refused settings call starts no activity.
        assertThrows(SecurityException.class, () -> manager.reboot("Reset auto start state"));
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        assertTrue(shadowOf(pm).getRebootReasons().isEmpty());
        assertThrows(SecurityException.class, () -> manager.getNotificationCount("com.example.cam"));
        assertThrows(SecurityException.class, () -> manager.getRunningAppProcesses());
        assertThrows(SecurityException.class, () -> manager.startDataUsageMeteredSettings("Metered"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
