/*
 * Tests stopping apps, runtime permissions, app install settings and process listing, which go
 * through the activity and package managers. Two shadows route ActivityManagerNative.getDefault()
 * and the ActivityThread package manager to static Host objects, since shadow methods are static
 * and cannot reach a test instance. clearHosts() empties their call lists before each test,
 * because static fields keep their contents from one test to the next. Robolectric's
 * PackageManager, ActivityManager, UserManager and settings shadows serve the remaining checks,
 * which read results back from them.
 */
package com.teltario.mobilemanagerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Stopping apps, runtime permissions and apps: calls on the activity and package managers. */
@Config(shadows = {PackagesAndProcessesTest.HostActivityManagerNative.class,
        PackagesAndProcessesTest.HostActivityThread.class})
public class PackagesAndProcessesTest extends ServiceTestBase {
    // Static so the static shadow methods can reach them; they are shared by every test in the
    // class.
    static final Host activityManager = new Host();
    static final Host packageManager = new Host();

    /** Robolectric's activity manager answers nothing: the host's stand-in records the calls. */
    @Implements(ActivityManagerNative.class)
    public static class HostActivityManagerNative {
        @Implementation
        public static IActivityManager getDefault() {
            // Each call builds a new proxy, but all of them use the same Host, so every activity
            // manager call lands in one list.
            return activityManager.as(IActivityManager.class);
        }
    }

    /** Robolectric's IPackageManager does not grant permissions: the host's stand-in records it. */
    @Implements(value = ActivityThread.class, isInAndroidSdk = false)
    public static class HostActivityThread extends ShadowActivityThread {
        @Implementation
        public static Object getPackageManager() {
            // Only grantRuntimePermission goes to the recording Host; every other method is
            // forwarded to Robolectric's package manager, so lookups still work.
            Object robolectric = ShadowActivityThread.getPackageManager();
            return Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                    new Class<?>[] {IPackageManager.class}, (proxy, method, args) ->
                    method.getName().equals("grantRuntimePermission")
                    ? packageManager.invoke(proxy, method, args) : method.invoke(robolectric, args));
        }
    }

    @Before
    public void clearHosts() {
        // Without this, calls recorded in one test would still be in the lists in the next.
        activityManager.calls.clear();
        packageManager.calls.clear();
    }

    @Test
    public void stopApps() throws Exception {
        grant("FORCE_STOP_PACKAGE");
        manager.forceStopPackage("com.example.app", 0);
        // 1010077 splits by Android's per-user range of 100000 into user 10 and app id 10077,
        // which is why the host sees killUid[10077, 10, cleanup].
        manager.killUid(1010077, "cleanup");
        assertEquals(Arrays.asList("forceStopPackage[com.example.app, 0]", "killUid[10077, 10, cleanup]"),
                activityManager.calls);
    }

    @Test
    public void runtimePermissions() throws Exception {
        grant("GRANT_RUNTIME_PERMISSIONS");
        grant("MANAGE_APPS");
        // The grant must reach the package manager with package, permission and user id unchanged.
        manager.grantRuntimePermission("com.example.app", "android.permission.CAMERA", 0);
        assertEquals(Arrays.asList("grantRuntimePermission[com.example.app, android.permission.CAMERA, 0]"),
                packageManager.calls);

        PackageManager pm = app.getPackageManager();
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.group = "android.permission-group.CAMERA";
        shadowOf(pm).addPermissionInfo(camera);
        PermissionInfo declared = new PermissionInfo();
        declared.name = "com.example.scan.SCAN";
        declared.group = "android.permission-group.CAMERA";
        // cam requests CAMERA, scan declares a permission in the camera group, and other only
        // requests INTERNET, so the expected count 2 is cam and scan.
        shadowOf(pm).installPackage(packageInfo("com.example.cam", "android.permission.CAMERA"));
        PackageInfo scan = packageInfo("com.example.scan", "com.example.UNKNOWN");
        scan.permissions = new PermissionInfo[] {declared};
        shadowOf(pm).installPackage(scan);
        shadowOf(pm).installPackage(packageInfo("com.example.other", "android.permission.INTERNET"));
        assertEquals(2, manager.getPermissionAppNum("android.permission-group.CAMERA"));

        // The host sets the flag through the framework's PackageManager, which the stub leaves out.
        int userSet = 1; // PackageManager.FLAG_PERMISSION_USER_SET
        // Called by reflection because the method is absent from the compile-time API; the flag is
        // passed as both mask and value so it is set.
        PackageManager.class.getMethod("updatePermissionFlags", String.class, String.class, int.class,
                int.class, UserHandle.class).invoke(pm, "android.permission.CAMERA", "com.example.cam",
                userSet, userSet, Process.myUserHandle());
        // The manager must read back the flag just set for that permission and package.
        assertEquals(userSet, manager.getPermissionFlags(
                "android.permission.CAMERA", "com.example.cam", Process.myUserHandle()));

        // Expects the manage-permission-apps screen opened for the group name.
        manager.showPermissionAppList("android.permission-group.CAMERA");
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MANAGE_PERMISSION_APPS, list.getAction());
        assertEquals("android.permission-group.CAMERA", list.getStringExtra(Intent.EXTRA_PERMISSION_NAME));
    }

    // Every package built here gets uid 10100; only the names and requested permissions differ.
    static PackageInfo packageInfo(String name, String... requested) {
        PackageInfo info = packageInfo(name, 10100);
        info.requestedPermissions = requested;
        return info;
    }

    @Test
    public void apps() throws Exception {
        grant("MANAGE_APPS");
        manager.uninstallApps("com.example.app");
        // The default true in getBooleanExtra means the confirm extra must be present and false.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals("asus.intent.action.UNINSTALL_PACKAGE", uninstall.getAction());
        assertEquals("package:com.example.app", uninstall.getDataString());
        assertFalse(uninstall.getBooleanExtra("android.intent.extra.UNINSTALL_NEED_CONFIRM", true));

        // true stores 1; once DISALLOW_INSTALL_UNKNOWN_SOURCES is set, passing false must leave
        // the stored 1 unchanged.
        manager.setNonMarketAppsAllowed(true);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(),
                Settings.Global.INSTALL_NON_MARKET_APPS));
        UserManager um = (UserManager) app.getSystemService(Context.USER_SERVICE);
        shadowOf(um).setUserRestriction(Process.myUserHandle(),
                UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, true);
        manager.setNonMarketAppsAllowed(false);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(),
                Settings.Global.INSTALL_NON_MARKET_APPS));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo first = new ActivityManager.RunningAppProcessInfo();
        first.processName = "com.example.one";
        ActivityManager.RunningAppProcessInfo second = new ActivityManager.RunningAppProcessInfo();
        second.processName = "com.example.two";
        shadowOf(am).setProcesses(Arrays.asList(first, second));
        // The list must hold the shadow's objects in order; assertSame checks the second is the
        // same instance.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        assertEquals(2, processes.size());
        assertSame(second, processes.get(1));
    }
}
