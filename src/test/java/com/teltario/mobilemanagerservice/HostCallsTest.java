/*
 * Tests call IMobileManager methods on the bound service and check their effect, either on
 * Robolectric's shadows of platform managers or on scripted binder hosts. The four hosts set up in
 * addHosts stand in for system services under the given names. The tests put a host's reply under
 * the method's name in answers and read each call back from calls, written as the method name
 * followed by its bracketed arguments. Each test first grants the permissions its calls need.
 */
package com.teltario.mobilemanagerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkPolicyManager;
import android.net.NetworkTemplate;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;

import org.junit.Test;

import java.util.Arrays;

/** IMobileManager calls on the host services that Robolectric provides. */
public class HostCallsTest extends ServiceTestBase {
    Host connectivity;
    Host policy;
    Host lockSettings;
    Host phoneSubInfo;

    @Override
    void addHosts() {
        connectivity = addHost(Context.CONNECTIVITY_SERVICE, IConnectivityManager.class);
        policy = addHost(Context.NETWORK_POLICY_SERVICE, INetworkPolicyManager.class);
        lockSettings = addHost("lock_settings", ILockSettings.class);
        phoneSubInfo = addHost("iphonesubinfo", IPhoneSubInfo.class);
    }

    @Test
    public void appOps() throws Exception {
        // StartTest shows setMode being refused with only the read grant, so the update grant is
        // needed here.
        grant("UPDATE_APP_OPS_STATS");
        grant("GET_APP_OPS_STATS");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Modes set through the service must reach the platform AppOpsManager: the per-package
        // camera mode for uid 10051, and the uid-wide audio mode for 10052, which applies even to
        // a package name that was never set.
        manager.setMode(AppOpsManager.OP_CAMERA, 10050, "com.example.cam", AppOpsManager.MODE_IGNORED);
        manager.setMode(AppOpsManager.OP_CAMERA, 10051, "com.example.two", AppOpsManager.MODE_ERRORED);
        manager.setUidMode(AppOpsManager.OP_RECORD_AUDIO, 10052, AppOpsManager.MODE_IGNORED);

        assertEquals(AppOpsManager.MODE_ERRORED,
                appOps.checkOpNoThrow(AppOpsManager.OP_CAMERA, 10051, "com.example.two"));
        assertEquals(AppOpsManager.MODE_IGNORED,
                appOps.checkOpNoThrow(AppOpsManager.OP_RECORD_AUDIO, 10052, "com.example.mic"));
        // Both camera entries are reported, one for each package.
        assertEquals(2, manager.getPackagesForOps(new int[] {AppOpsManager.OP_CAMERA}).size());

        // isAppOpAllowed is false for both IGNORED and ERRORED and true for a package with no mode
        // set. OP_NONE gives false even for that same package.
        assertFalse(manager.isAppOpAllowed(AppOpsManager.OP_CAMERA, packageInfo("com.example.cam", 10050)));
        assertFalse(manager.isAppOpAllowed(AppOpsManager.OP_CAMERA, packageInfo("com.example.two", 10051)));
        assertTrue(manager.isAppOpAllowed(AppOpsManager.OP_CAMERA, packageInfo("com.example.ok", 10053)));
        assertFalse(manager.isAppOpAllowed(AppOpsManager.OP_NONE, packageInfo("com.example.ok", 10053)));
    }

    @Test
    public void reboot() throws Exception {
        grant("FORCE_STOP_PACKAGE");
        // The reason string reaches the power manager's reboot call unchanged.
        manager.reboot("Apply app settings");
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        assertEquals(Arrays.asList("Apply app settings"), shadowOf(pm).getRebootReasons());
    }

    @Test
    public void radioAndSim() throws Exception {
        grant("NETWORK_MANAGEMENT");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent the result is false. The dsds multi-SIM config makes it true with no
        // SIM and asks the connectivity host whether TYPE_MOBILE is supported. With the single-SIM
        // ss config, a ready SIM makes it true.
        connectivity.answers.put("isNetworkSupported", true);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(manager.hasReadyMobileRadio());
        SystemProperties.set("persist.radio.multisim.config", "dsds");
        assertTrue(manager.hasReadyMobileRadio());
        assertTrue(connectivity.calls.contains("isNetworkSupported[" + ConnectivityManager.TYPE_MOBILE + "]"));
        SystemProperties.set("persist.radio.multisim.config", "ss");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(manager.hasReadyMobileRadio());

        // With no subscription given, the id comes from TelephonyManager. With subscription 2, it
        // comes from the iphonesubinfo host, and only the first recorded argument, the id 2, is
        // checked.
        shadowOf(tm).setSubscriberId("310260000000001");
        assertEquals("310260000000001", manager.getSubscriberId());
        phoneSubInfo.answers.put("getSubscriberIdForSubscriber", "310260000000002");
        assertEquals("310260000000002", manager.getSubscriberIdBySubId(2L));
        assertTrue(phoneSubInfo.calls.get(0).startsWith("getSubscriberIdForSubscriber[2,"));

        // The enabled flag must round-trip in both directions, so the value read back is not a
        // constant.
        manager.setMobileDataEnabled(true);
        assertTrue(manager.isMobileDataEnabled());
        manager.setMobileDataEnabled(false);
        assertFalse(manager.isMobileDataEnabled());
    }

    @Test
    public void dataPolicies() throws Exception {
        grant("NETWORK_MANAGEMENT");
        // Both are mobile policies: cycle days 1 and 15, warning and limit bytes 1000/2000 and
        // 3000/4000, the first metered and the second not.
        NetworkTemplate mobile = new NetworkTemplate.Builder(NetworkTemplate.MATCH_MOBILE).build();
        NetworkPolicy[] policies = {
            new NetworkPolicy(mobile, 1, "UTC", 1000L, 2000L, true),
            new NetworkPolicy(mobile, 15, "UTC", 3000L, 4000L, false)};
        policy.answers.put("getNetworkPolicies", policies);
        // assertSame shows the host's array is returned as is. The set call is recorded with the
        // whole array as its only argument, hence deepToString over a one-element Object array.
        assertSame(policies, manager.getNetworkPolicies());
        manager.setNetworkPolicies(policies);
        assertTrue(policy.calls.contains("setNetworkPolicies" + Arrays.deepToString(new Object[] {policies})));

        // true maps to POLICY_REJECT_METERED_BACKGROUND and false to POLICY_NONE. The read stays
        // false until the host answers getUidPolicy with the reject flag.
        manager.setUidRestrictBackground(10077, true);
        manager.setUidRestrictBackground(10078, false);
        assertTrue(policy.calls.contains("setUidPolicy[10077, "
                + NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND + "]"));
        assertTrue(policy.calls.contains("setUidPolicy[10078, " + NetworkPolicyManager.POLICY_NONE + "]"));
        assertFalse(manager.isUidRestrictBackground(10077));
        policy.answers.put("getUidPolicy", NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND);
        assertTrue(manager.isUidRestrictBackground(10077));

        manager.setRestrictBackground(true);
        assertTrue(policy.calls.contains("setRestrictBackground[true]"));
        policy.answers.put("getRestrictBackground", true);
        assertTrue(manager.isRestrictBackground());

        // Opens the settings SubSettings activity with the metered-settings fragment and the given
        // title passed as extras.
        manager.startDataUsageMeteredSettings("Metered networks");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.SubSettings", settings.getComponent().getClassName());
        assertEquals("com.android.settings.net.DataUsageMeteredSettings",
                settings.getStringExtra(":settings:show_fragment"));
        assertEquals("Metered networks", settings.getStringExtra(":settings:show_fragment_title"));
    }

    @Test
    public void users() throws Exception {
        grant("INTERACT_ACROSS_USERS");
        grant("MANAGE_USERS");
        // User 10 is added to the UserManager shadow. getCurrentUser reports user 0, and
        // getUserInfo reads the added user's name.
        UserManager um = (UserManager) app.getSystemService(Context.USER_SERVICE);
        shadowOf(um).addUser(10, "guest", 0);
        assertEquals(0, manager.getCurrentUser());
        assertEquals("guest", manager.getUserInfo(10).name);
    }

    @Test
    public void lockScreenAndDisplay() throws Exception {
        grant("NOTIFICATION_MANAGEMENT");
        grant("MANAGE_SETTINGS");
        // isSecure follows the lock-settings credential type: NONE gives false and PIN gives true.
        lockSettings.answers.put("getCredentialType", LockPatternUtils.CREDENTIAL_TYPE_NONE);
        assertFalse(manager.isSecure());
        lockSettings.answers.put("getCredentialType", LockPatternUtils.CREDENTIAL_TYPE_PIN);
        assertTrue(manager.isSecure());

        ContentResolver resolver = app.getContentResolver();
        // The first argument goes to the private-notifications secure setting and the second to
        // show-notifications, stored as 1 and 0.
        manager.setLockScreenNotificationsSettings(true, false);
        assertEquals(1, Settings.Secure.getInt(resolver,
                Settings.Secure.LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS));
        assertEquals(0, Settings.Secure.getInt(resolver,
                Settings.Secure.LOCK_SCREEN_SHOW_NOTIFICATIONS));

        // Auto brightness true stores brightness mode 1, and the timeout is stored in milliseconds
        // unchanged.
        manager.setAutoBrightness(true);
        manager.setScreenOffTimeout(30000);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void callLogLocationAndAccounts() throws Exception {
        grant("WRITE_CONTACTS");
        grant("GET_LOCATION");
        grant("GET_ACCOUNT");
        // Deleting the call log issues exactly one delete, on the call log content URI.
        manager.deleteCallLog();
        assertEquals(Arrays.asList(CallLog.Calls.CONTENT_URI),
                shadowOf(app.getContentResolver()).getDeletedUris());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLongitude(121.5);
        last.setLatitude(25.0);
        last.setAltitude(10.0);
        last.setAccuracy(20f);
        last.setSpeed(1.5f);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        // With the network provider disabled, every field reads NULL even though a last location
        // is set. Once enabled, the fields are longitude, latitude, altitude, accuracy, speed and
        // provider in that order, and the seventh field is still NULL.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("AutoStartMangerMsg:NULL;NULL;NULL;NULL;NULL;NULL;NULL", manager.getLocation());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("AutoStartMangerMsg:121.5;25.0;10.0;20.0;1.5;network;NULL", manager.getLocation());

        // Both accounts must come back in the order they were added.
        Account[] accounts = {new Account("a@example.com", "com.example"),
            new Account("b@example.com", "com.example")};
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(accounts[0]);
        shadowOf(am).addAccount(accounts[1]);
        assertEquals(Arrays.asList(accounts), Arrays.asList(manager.getAccounts()));
    }
}
