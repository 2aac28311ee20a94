/*
 * Tests check which service in the companion app package the running mobile manager service starts
 * for each system broadcast or alarm, and which extras it copies onto that intent. Each test sends
 * a broadcast and drains the main looper, then pops the next started service from the application
 * shadow and checks its component and extras. Each pop consumes one queued start, so a null result
 * proves nothing further was started at that point. In the signal cases, no start is expected
 * right after signal is called, and a start is expected only once oneMinuteLater has run.
 */
package com.teltario.mobilemanagerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.android.internal.telephony.TelephonyIntents;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** What the started service hands on to the companion app. */
public class HandOffTest extends ServiceTestBase {
    /**
     * The $ is how Class.getName spells a nested class, and the component's class name must match
     * it exactly.
     */
    static final String INITIALIZER = "com.teltario.mobilemanager.Initializer$InitializerService";

    /**
     * Robolectric queues broadcast delivery on the main looper. Idling the looper runs the
     * receivers before the caller asserts on their effects.
     */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the oldest unread service start and fails unless it targets the given class in the
     * companion package. If nothing was started, reading getComponent on the null intent throws a
     * NullPointerException.
     */
    Intent started(String className) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.teltario.mobilemanager", intent.getComponent().getPackageName());
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newAppStartsInitializerButReplacingInstallDoesNot() {
        // The first broadcast sends a copy of this intent flagged as replacing, and it must start
        // nothing, so an update of an installed app is told apart from a new install.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"))
                .putExtra(Intent.EXTRA_UID, 10077);
        broadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(shadowOf(app).getNextStartedService());

        // The unflagged original must start the initializer with the package name from the
        // package: data URI and the uid carried over as an int extra.
        broadcast(added);
        Intent intent = started(INITIALIZER);
        assertEquals(Intent.ACTION_PACKAGE_ADDED, intent.getAction());
        assertEquals("com.example.app", intent.getStringExtra("pkg"));
        assertEquals(10077, intent.getIntExtra("uid", 0));
    }

    @Test
    public void dataConnectionWithInterfaceStartsInitializer() {
        Intent changed = new Intent(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED);
        // A state change with no iface extra is ignored.
        broadcast(changed);
        assertNull(shadowOf(app).getNextStartedService());

        // putExtra changes and returns the same intent, so this second broadcast is the same
        // action now carrying an interface name, which is forwarded.
        broadcast(changed.putExtra("iface", "rmnet0"));
        Intent intent = started(INITIALIZER);
        assertEquals(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED, intent.getAction());
        assertEquals("rmnet0", intent.getStringExtra("iface"));
    }

    @Test
    public void screenOffSetsWakeUpAlarmThatScreenOnCancels() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The time read before the broadcast and the time read after it bracket the moment the
        // alarm was set. For example, before = 1000 makes the lowest accepted trigger 61000, one
        // minute later.
        long before = System.currentTimeMillis();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A window length of zero means an exact alarm, not an inexact batched one.
        assertEquals(0, alarm.getWindowLengthMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000
                && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60_000);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(INITIALIZER, intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SCREEN_OFF, intent.getAction());

        // Screen on must cancel the pending wake-up alarm, leaving no alarm scheduled.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void hotspotStateAndUsersGoToOptimizationService() {
        // Hotspot broadcasts go to a different service in the same package, which receives the AP
        // state int and the list of connected MACs.
        String soc = "com.teltario.mobilemanager.soc.SystemOptimizationCloudService";
        broadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_ENABLED));
        assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, started(soc).getIntExtra("wifi_state", 0));

        ArrayList<String> macs = new ArrayList<>(Arrays.asList("aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02"));
        broadcast(new Intent("android.net.wifi.WIFI_AP_USER_UPDATE_ACTION")
                .putStringArrayListExtra("user_list", macs));
        Intent intent = started(soc);
        assertEquals("android.net.wifi.WIFI_AP_USER_UPDATE_ACTION", intent.getAction());
        assertEquals(macs, intent.getStringArrayListExtra("user_list"));
    }

    @Test
    public void lostSignalAndItsRecoveryStartInitializerAMinuteLater() {
        // A reading of -110 counts as low. Nothing starts at once, and after a minute the
        // initializer starts with the low flag set.
        signal(-110);
        assertNull(shadowOf(app).getNextStartedService());
        oneMinuteLater();
        Intent intent = started(INITIALIZER);
        assertEquals("asus.intent.action.SIGNAL_STRENGTHS_CHANGED", intent.getAction());
        assertTrue(intent.getBooleanExtra("signal_strength_low", false));

        // -105 followed by a minute starts nothing, so it does not end the low state, while -100
        // does. The default of true in the later read makes a missing extra fail the check.
        signal(-105);
        oneMinuteLater();
        assertNull(shadowOf(app).getNextStartedService());

        signal(-100);
        oneMinuteLater();
        assertFalse(started(INITIALIZER).getBooleanExtra("signal_strength_low", true));
    }
}
