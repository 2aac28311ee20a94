/*
 * Watches device events and forwards each one as an explicit service intent to components in a
 * separate package, and exposes a binder interface through which callers holding custom
 * permissions read and change privileged system state. onCreate registers a signal-strength
 * listener, and the first onStartCommand registers four broadcast receivers kept in mReceivers;
 * onDestroy removes both. Signal changes go through a Handler that holds each notice for one
 * minute and drops any notice still waiting. Each public binder method starts by enforcing a
 * caller permission, then hands off to a platform manager, a system service stub, the settings
 * provider or an activity launch.
 */
package com.teltario.mobilemanagerservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.IActivityManager;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationCountData;
import android.app.NotificationFilter;
import android.app.NotificationFilterData;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.UserInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkPolicy;
import android.net.NetworkPolicyManager;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.TelephonyIntents;
import com.android.internal.widget.LockPatternUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The outer service owns the state shared by the monitors and the binder: the notification and
 * app-ops handles, the last signal level and the registered receivers. onCreate must run before
 * any binder call, because the binder reads mINM and mAppOps.
 */
public class MobileManagerService extends Service {

    /**
     * Binder proxy to the notification service, looked up in onCreate; every notification method
     * of the binder goes through it.
     */
    private INotificationManager mINM;
    /**
     * App-ops manager from the application context, used by checkOp, setMode, getPackagesForOps
     * and setUidMode.
     */
    private AppOpsManager mAppOps;
    /**
     * Created in the constructor so that onCreate and onDestroy register and unregister the same
     * listener instance.
     */
    private PhoneStateMonitor mPhoneStateMonitor;
    /**
     * Last signal level that led to a scheduled notice, or -1 before any. The -1 matches no real
     * level, so the first reading of "none or unknown" always counts as a change.
     */
    private int mSignalStrength;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the service;
     * the delayed notifiers run there.
     */
    private Handler mHandler;
    /**
     * The notifier posted most recently. Keeping it lets a new signal change cancel a notice that
     * has not fired yet.
     */
    private Runnable mSignalStrengthNotifier;
    /**
     * Stays null until the first onStartCommand. That null check stops a second registration, and
     * onDestroy uses the array to unregister.
     */
    private BroadcastReceiver[] mReceivers;

    public MobileManagerService() {
        super();
        mPhoneStateMonitor = new PhoneStateMonitor();
        mHandler = new Handler();
        // Starting at -1 rather than a real level means the low-signal branch fires on the first
        // reading of "none or unknown".
        mSignalStrength = -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        // The raw binder interface is used instead of NotificationManager because the binder later
        // calls package-level methods such as setNotificationsEnabledForPackage and
        // setPackagePriority on it.
        mINM = INotificationManager.Stub.asInterface(
                ServiceManager.getService(Context.NOTIFICATION_SERVICE));
        mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Signal monitoring starts here, in onCreate, while the broadcast receivers wait for
        // onStartCommand. A service that is only bound, never started, therefore tracks signal
        // strength but registers no receivers.
        tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new BinderService. It holds no fields of its own and works entirely
        // through the outer service's state and contexts.
        return new BinderService();
    }

    /**
     * Sends a screen-off notice to the other package only if the screen stays off for the whole
     * delay: screen-off arms an exact wakeup alarm, and screen-on cancels it.
     */
    private static class ScreenStateMonitor extends BroadcastReceiver {
        /**
         * Delay in milliseconds between screen-off and the alarm. It is static, so every instance
         * shares it.
         */
        static long SCREEN_OFF_DELAY = 60 * 1000; // Delay of 60 seconds.
        /**
         * The PendingIntent of the alarm now armed, or null when none is armed; screen-on uses it
         * to cancel.
         */
        PendingIntent mCurOperation = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Wall-clock time, to match the RTC_WAKEUP alarm type below. If the screen goes off at
            // time T, the alarm fires at T + 60000 ms.
            long now = System.currentTimeMillis();

            // Screen on and off broadcasts reach only receivers registered at runtime, which is
            // why onStartCommand registers this one through the context.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Intent servIntent = new Intent();
                servIntent.setComponent(new ComponentName("com.teltario.mobilemanager",
                    "com.teltario.mobilemanager.Initializer$InitializerService"));
                servIntent.setAction(action);
                // FLAG_UPDATE_CURRENT with a fixed request code 0 reuses the same PendingIntent
                // identity. A second screen-off before screen-on therefore re-arms the one alarm
                // instead of adding another.
                mCurOperation = PendingIntent.getService(context, 0, servIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                // setExact keeps the one-minute delay from being batched or deferred. RTC_WAKEUP
                // lets it fire even while the device sleeps.
                am.setExact(AlarmManager.RTC_WAKEUP, now + SCREEN_OFF_DELAY, mCurOperation);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A screen-on with no armed alarm, such as the first broadcast after registration,
                // does nothing.
                if (mCurOperation != null) {
                    am.cancel(mCurOperation);
                    mCurOperation = null;
                }
            }
        }
    }

    /**
     * Passes new package installs to the other package's service as the package name and uid.
     * Updates of installed packages are dropped.
     */
    private static class PackageMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                final String pkg = getPackageName(intent);
                // EXTRA_UID falls back to 0 when the broadcast leaves it out, so a forwarded uid
                // of 0 may mean "missing".
                final int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
                final boolean replacing =
                    intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                // An update arrives as an added broadcast with EXTRA_REPLACING set. Returning here
                // forwards only installs that are new.
                if (pkg == null || replacing) {
                    return;
                }

                Intent servIntent = new Intent();
                servIntent.setAction(Intent.ACTION_PACKAGE_ADDED);
                servIntent.putExtra("pkg", pkg);
                servIntent.putExtra("uid", uid);
                servIntent.setComponent(new ComponentName("com.teltario.mobilemanager",
                        "com.teltario.mobilemanager.Initializer$InitializerService"));
                try {
                    // Started as the owner user, whichever user the install was for. A failure to
                    // start is logged and the broadcast is otherwise ignored.
                    context.startServiceAsUser(servIntent, UserHandle.OWNER);
                } catch (Exception e) {
                    Log.e("MobileManagerService", "Start InitializerService failed, err: " +
                        e.getMessage());
                }
            }
        }

        /**
         * The package name is the part of the data URI after the scheme: "package:com.example.app"
         * gives "com.example.app". It returns null when the intent has no data.
         */
        private String getPackageName(Intent intent) {
            Uri uri = intent.getData();
            return uri != null ? uri.getSchemeSpecificPart() : null;
        }
    }

    /**
     * Forwards data connection state changes, keeping only the interface name, to the other
     * package's service.
     */
    private static class DataConnectionStateMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String iface = intent.getStringExtra("iface");
            // Broadcasts with no "iface" extra are dropped, so the service only ever gets an
            // interface name that is not null.
            if (iface == null) {
                return;
            }
            Intent servIntent = new Intent();
            servIntent.setAction(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED);
            servIntent.putExtra("iface", iface);
            servIntent.setComponent(new ComponentName("com.teltario.mobilemanager",
                    "com.teltario.mobilemanager.Initializer$InitializerService"));
            try {
                context.startServiceAsUser(servIntent, UserHandle.OWNER);
            } catch (Exception e) {
                Log.e("MobileManagerService", "Start InitializerService failed, err: " +
                    e.getMessage());
            }
        }
    }

    /**
     * Relays hotspot state and hotspot client list updates to a different service of the same
     * package, keeping the original action so that service can tell the two apart.
     */
    private class WifiApStateMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Intent servIntent = new Intent();
            servIntent.setComponent(new ComponentName("com.teltario.mobilemanager",
                "com.teltario.mobilemanager.soc.SystemOptimizationCloudService"));
            servIntent.setAction(action);
            // For a state change, the AP state int is copied under the key "wifi_state". It
            // becomes 0 if the broadcast has no state extra.
            if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_AP_STATE, 0);
                servIntent.putExtra("wifi_state", state);
            } else if ("android.net.wifi.WIFI_AP_USER_UPDATE_ACTION".equals(action)) {
                // The client list is copied as it is under the same key and may be null if the
                // broadcast had none. Any other action is forwarded with no extras.
                ArrayList<String> macs = intent.getStringArrayListExtra("user_list");
                servIntent.putStringArrayListExtra("user_list", macs);
            }
            try {
                context.startServiceAsUser(servIntent, UserHandle.OWNER);
            } catch (Exception e) {
                Log.e("MobileManagerService", "Start SystemOptimizationCloudService failed,"
                    + " err: " + e.getMessage());
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Every start command
     * returns it, whether or not receivers were registered this time.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Later start commands on the same instance return early, so each receiver is registered
        // once for the life of the service.
        if (mReceivers != null) {
            return Service.START_STICKY;
        }

        Context context = getApplicationContext();

        PackageMonitor packageMonitor = new PackageMonitor();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a "package:" data URI. Without this data scheme
        // the filter would match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(packageMonitor, filter);

        DataConnectionStateMonitor dataConnectionStateMonitor =
            new DataConnectionStateMonitor();
        filter = new IntentFilter();
        filter.addAction(TelephonyIntents.ACTION_ANY_DATA_CONNECTION_STATE_CHANGED);
        context.registerReceiver(dataConnectionStateMonitor, filter);

        ScreenStateMonitor screenStateMonitor = new ScreenStateMonitor();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The screen monitor carries alarm state in mCurOperation, so this one registered instance
        // must handle both the off and the on broadcast.
        context.registerReceiver(screenStateMonitor, filter);

        WifiApStateMonitor wifiApStateMonitor = new WifiApStateMonitor();
        filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_USER_UPDATE_ACTION");
        context.registerReceiver(wifiApStateMonitor, filter);
        // The array is filled only after all four registrations. If a registration throws,
        // mReceivers stays null and the next start command tries again.
        mReceivers = new BroadcastReceiver[] {packageMonitor, dataConnectionStateMonitor,
            screenStateMonitor, wifiApStateMonitor};

        return Service.START_STICKY;
    }

    /**
     * Tears down in the reverse way of setup: the phone listener is always removed, and receivers
     * only if onStartCommand ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE detaches the listener that onCreate registered. It must be the same
        // mPhoneStateMonitor instance.
        tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        if (mReceivers != null) {
            // Receivers are unregistered on the application context because that is where
            // onStartCommand registered them.
            for (BroadcastReceiver receiver : mReceivers) {
                getApplicationContext().unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Turns signal level changes into delayed low or recovered notices, with hysteresis. Low means
     * level "none or unknown"; recovery needs at least moderate, so levels in between never end a
     * low state.
     */
    private class PhoneStateMonitor extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // getLevel gives a bucket from "none or unknown" up to great. The worked steps below
            // use those buckets. Start at -1. A level of "none or unknown" arrives: it is stored
            // and a low notice is posted. A level of poor arrives next: neither branch matches and
            // the stored value stays "none or unknown". A level of good arrives: the second branch
            // stores it and posts a recovered notice.
            int curStrength = signalStrength.getLevel();
            // The inequality keeps repeated "none or unknown" readings from rescheduling, which
            // would push the notice back by a minute each time.
            if (curStrength == SignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN
                    && curStrength != mSignalStrength) {
                mSignalStrength = curStrength;

                // Removing the pending notifier before posting a new one means only the latest
                // change is reported. If the signal drops and recovers within the minute, only the
                // recovered notice is sent.
                mHandler.removeCallbacks(mSignalStrengthNotifier);
                mSignalStrengthNotifier = new SignalStrengthNotifier(true);
                mHandler.postDelayed(mSignalStrengthNotifier, 1 * 60 * 1000L); // 1 minute.
            } else if (curStrength >= SignalStrength.SIGNAL_STRENGTH_MODERATE
                    && mSignalStrength == SignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
                // This branch runs only when the stored state is low, so a move from moderate to
                // great while not low sends nothing.
                mSignalStrength = curStrength;

                mHandler.removeCallbacks(mSignalStrengthNotifier);
                mSignalStrengthNotifier = new SignalStrengthNotifier(false);
                mHandler.postDelayed(mSignalStrengthNotifier, 1 * 60 * 1000L); // 1 minute.
            }
        }
    }

    /**
     * A posted task that starts the other package's service with a fixed action and one boolean
     * saying whether the signal went low or recovered.
     */
    private class SignalStrengthNotifier implements Runnable {
        Intent mServIntent;

        /**
         * The intent is built when the notifier is created, so it records the direction of the
         * change at that moment, not when the task runs a minute later.
         */
        SignalStrengthNotifier(boolean signalLow) {
            mServIntent = new Intent();
            mServIntent.setAction("asus.intent.action.SIGNAL_STRENGTHS_CHANGED");
            mServIntent.putExtra("signal_strength_low", signalLow);
            mServIntent.setComponent(new ComponentName("com.teltario.mobilemanager",
                "com.teltario.mobilemanager.Initializer$InitializerService"));
        }

        /**
         * Runs on the Handler's thread one minute after posting. A failure to start is logged, and
         * no retry follows.
         */
        @Override
        public void run() {
            try {
                Context context = getApplicationContext();
                context.startServiceAsUser(mServIntent, UserHandle.OWNER);
            } catch (Exception e) {
                Log.e("MobileManagerService", "Start InitializerService failed, err: " +
                    e.getMessage());
            }
        }
    }

    /**
     * Binder implementation. Each public method first checks that the binder caller holds a custom
     * permission; enforceCallingPermission throws SecurityException if not, so nothing after that
     * line runs.
     */
    private final class BinderService extends IMobileManager.Stub {
        @Override
        public int checkOp(int op, int uid, String packageName) throws RemoteException {
            // checkOpNoThrow returns a mode such as MODE_ALLOWED or MODE_ERRORED instead of
            // throwing SecurityException when the op is refused.
            getBaseContext().enforceCallingPermission("asus.permission.UPDATE_APP_OPS_STATS", null);
            return mAppOps.checkOpNoThrow(op, uid, packageName);
        }

        @Override
        public void setMode(int code, int uid, String packageName, int mode)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.UPDATE_APP_OPS_STATS", null);
            mAppOps.setMode(code, uid, packageName, mode);
        }

        @Override
        public void forceStopPackage(String packageName, int userId) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.FORCE_STOP_PACKAGE", null);
            SystemVariables.IActivityManager.forceStopPackage(packageName, userId);
            SystemVariables.IActivityManager.forceStopNativeProcess(packageName);
        }

        @Override
        public List<AppOpsManager.PackageOps> getPackagesForOps(int[] ops)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.GET_APP_OPS_STATS", null);
            return mAppOps.getPackagesForOps(ops);
        }

        @Override
        public void reboot(String reason) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.FORCE_STOP_PACKAGE", null);
            PowerManager pm =
                (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            pm.reboot(reason);
        }

        /*
         * Return a map describe which uid is restricted for some network interfaces.
         */
        @Override
        public Map<Integer, List<String>> getUidInterfaceRules() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkManagementService nws = INetworkManagementService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));

            // The empty map is the fallback: any exception, including a failed service lookup, is
            // logged, and the caller receives an empty map instead of an error.
            Map<Integer, List<String>> res = new HashMap<Integer, List<String>>();

            try {
                res = nws.getUidInterfaceRules();
            } catch (Exception e) {
                Log.w("MobileManagerService", "Get UID interface rules failed, err: " +
                    e.getMessage());
            }

            return res;
        }

        @Override
        public void setUidInterfaceRules(int uid, String iface, boolean rule)
                throws RemoteException {
            // RemoteException from the network management service is caught and printed, so the
            // caller does not learn that the rule was not applied.
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkManagementService nws = INetworkManagementService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));

            try{
                nws.setUidInterfaceRules(uid,iface,rule);
            }catch(RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setInterfaceRestrict(String iface, boolean rule) throws RemoteException {
            // Same handling as setUidInterfaceRules: a remote failure is printed and not passed
            // back to the caller.
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkManagementService nws = INetworkManagementService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));

            try{
                nws.setInterfaceRestrict(iface,rule);
            }catch(RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end,
                boolean includeTags) throws RemoteException {
            // The steps are forced update, open session, query, close. Forcing the update first
            // makes the summary include counters not yet persisted.
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkStatsService nwss = INetworkStatsService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORK_STATS_SERVICE));

            nwss.forceUpdate();

            INetworkStatsSession session = nwss.openSession();
            final NetworkStats result = session.getSummaryForAllUid(template, start, end,
                includeTags);
            // closeQuietly releases the stats session without throwing, and it runs before the
            // result is returned.
            TrafficStats.closeQuietly(session);

            return result;
        }

        /**
         * Returns whether mobile data can be used at all. On a device configured for dual SIM dual
         * standby, network support alone is enough; otherwise a ready SIM is also required.
         */
        @Override
        public boolean hasReadyMobileRadio() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            boolean ret = false;

            Context context = getBaseContext();
            ConnectivityManager cs =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // If mobile support is true and the SIM state is ABSENT on a non-DSDS device, the
            // result is false. On a DSDS device the same state returns true.
            if (isMultiSimDSDS()) {
                // For DSDS system
                boolean netSupportFlag = cs.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
                Log.d("MobileManagerService", "hasReadyMobileRadio(), " +
                    "support=" + netSupportFlag);
                ret = netSupportFlag;
            } else {
                // Otherwise a ready SIM is required as well
                boolean netSupportFlag = cs.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
                boolean simFlag = (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
                Log.d("MobileManagerService", "hasReadyMobileRadio(), " +
                    "support=" + netSupportFlag + ", " +
                    "simReady=" + simFlag);
                ret = netSupportFlag && simFlag;
            }

            return ret;
        }

        /**
         * SystemProperties.get returns an empty string for an unset property, so equals never sees
         * null and any unset or other value counts as not DSDS.
         */
        private boolean isMultiSimDSDS() {
        	String msimConfig = SystemProperties.get("persist.radio.multisim.config");
            return msimConfig.equals("dsds");
        }

        @Override
        public NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkStatsService nwss = INetworkStatsService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORK_STATS_SERVICE));

            // As in getSummaryForAllUid, pending counters are flushed before the session is
            // opened.
            nwss.forceUpdate();

            INetworkStatsSession session = nwss.openSession();
            final NetworkStats result = session.getSummaryForNetwork(template, start, end);
            TrafficStats.closeQuietly(session);

            return result;
        }

        @Override
        public NetworkStatsHistory getHistoryForNetwork(NetworkTemplate template)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkStatsService nwss = INetworkStatsService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORK_STATS_SERVICE));

            nwss.forceUpdate();

            INetworkStatsSession session = nwss.openSession();
            // Only received and transmitted bytes are asked for; packet and operation counts are
            // not filled in this history.
            final NetworkStatsHistory result = session.getHistoryForNetwork(template,
                NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            TrafficStats.closeQuietly(session);

            return result;
        }

        @Override
        public NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkStatsService nwss = INetworkStatsService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORK_STATS_SERVICE));

            nwss.forceUpdate();
            INetworkStatsSession session = nwss.openSession();
            // Stats are read for one uid in one counter set, with TAG_NONE so tagged traffic is
            // not singled out, again with byte fields only.
            final NetworkStatsHistory result = session.getHistoryForUid(template,
                uid, set, NetworkStats.TAG_NONE,
                NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            TrafficStats.closeQuietly(session);
            return result;
        }

        @Override
        public NetworkPolicy[] getNetworkPolicies() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            final NetworkPolicyManager policyManager =
                NetworkPolicyManager.from(getBaseContext());
            // Returns the policies through NetworkPolicyManager built from the base context.
            // setNetworkPolicies below writes through the same manager.
            return policyManager.getNetworkPolicies();
        }

        @Override
        public void setNetworkPolicies(NetworkPolicy[] policies) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            final NetworkPolicyManager policyManager =
                NetworkPolicyManager.from(getBaseContext());
            policyManager.setNetworkPolicies(policies);
        }

        @Override
        public String getSubscriberId() throws RemoteException {
            // Gives the subscriber id of the default subscription; getSubscriberIdBySubId asks for
            // a given subscription.
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);

            TelephonyManager tm = (TelephonyManager) getBaseContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        }

        @Override
        public String getSubscriberIdBySubId(long subId) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);

            Context context = getBaseContext();
            // A SystemVariables.TelephonyManager wrapper is built around the base context because
            // the subscription-aware lookup is called through it.
            SystemVariables.TelephonyManager tm = new SystemVariables.TelephonyManager(context);

            return tm.getSubscriberId(subId);
        }

        @Override
        public boolean isMobileDataEnabled() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);

            TelephonyManager tm = (TelephonyManager) getBaseContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDataEnabled();
        }

        @Override
        public void setMobileDataEnabled(boolean flag) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);

            TelephonyManager tm = (TelephonyManager) getBaseContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            // Turns mobile data on or off through TelephonyManager; isMobileDataEnabled reads the
            // same flag.
            tm.setDataEnabled(flag);
        }

        @Override
        public int getCurrentUser() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.INTERACT_ACROSS_USERS", null);
            // Returns the foreground user. deletePackage also calls this method, so its permission
            // check applies there too.
            return ActivityManager.getCurrentUser();
        }

        @Override
        public boolean setNotificationsEnabled(String pkg, int uid, boolean enable) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.UPDATE_APP_OPS_STATS", null);

            // The boolean result reports whether the notification service call threw: true when it
            // completed, false when it failed and was logged.
            try {
                mINM.setNotificationsEnabledForPackage(pkg, uid, enable);
                return true;
            } catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean getNotificationsEnabled(String pkg, int uid) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.GET_APP_OPS_STATS", null);

            try {
                // A failed call is logged and gives false, which callers cannot tell apart from
                // notifications being disabled.
                return mINM.areNotificationsEnabledForPackage(pkg, uid);
            } catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public long getNotificationCount(String pkg) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            // 0 is both the value on failure and a real count, so a caller cannot tell an error
            // from no notifications.
            long count = 0;
            try {
                count = mINM.getNotificationCount(pkg);
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
            }

            return count;
        }

        @Override
        public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

            // Returns null instead of an empty list when the activity manager cannot be obtained.
            if (am != null) {
                return am.getRunningAppProcesses();
            }
            return null;
        }

        @Override
        public UserInfo getUserInfo(int userHandle) throws RemoteException {
            Context context = getApplicationContext();
            // Unlike most methods here, the check goes through the application context; it still
            // tests the binder caller's permission.
            context.enforceCallingPermission("asus.permission.MANAGE_USERS", null);
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);

            return um.getUserInfo(userHandle);
        }

        @Override
        public boolean isUidRestrictBackground(int uid) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT",
                null);
            final NetworkPolicyManager policyManager =
                NetworkPolicyManager.from(getBaseContext());

            int uidPolicy = policyManager.getUidPolicy(uid);
            // Tests one bit of the uid's policy. A policy holding POLICY_REJECT_METERED_BACKGROUND
            // together with other flags still reads as restricted.
            return (uidPolicy & NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND) != 0;
        }

        @Override
        public void setUidRestrictBackground(int uid,boolean isRestricted)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT",
                null);
            final NetworkPolicyManager policyManager =
                NetworkPolicyManager.from(getBaseContext());

            // The whole uid policy is replaced, not just one bit: setting false writes
            // POLICY_NONE, which also clears any other policy flags the uid had.
            policyManager.setUidPolicy(uid,
                isRestricted ? NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND
                    : NetworkPolicyManager.POLICY_NONE);
        }

        @Override
        public void setUidNetworkStatsNegligible(int uid, boolean negligible) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkStatsService nwss = INetworkStatsService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
            // Passed straight through to the network stats service, with no change to the
            // arguments.
            nwss.setUidNetworkStatsNegligible(uid, negligible);
        }

        @Override
        public void setNetworkTotalBytesAdjust(long adjust, long validateTime) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            INetworkStatsService nwss = INetworkStatsService.Stub.asInterface(
                ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
            // The adjustment and validation time go to the stats service unchanged; this method
            // does no range checking.
            nwss.setNetworkTotalBytesAdjust(adjust, validateTime);
        }

        @Override
        public boolean isRestrictBackground() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            final NetworkPolicyManager policyManager =
                NetworkPolicyManager.from(getBaseContext());
            return policyManager.getRestrictBackground();
        }

        @Override
        public void setRestrictBackground(boolean restrictBackground) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            final NetworkPolicyManager policyManager =
                NetworkPolicyManager.from(getBaseContext());
            // Sets the global background data restriction; isRestrictBackground reads the same
            // flag back.
            policyManager.setRestrictBackground(restrictBackground);
        }

        @Override
        public void startDataUsageMeteredSettings(String title) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NETWORK_MANAGEMENT", null);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Opens the settings sub-screen that holds the metered-networks fragment, passing the
            // fragment class and title as extras.
            intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.SubSettings"));
            intent.putExtra(":settings:show_fragment",
                "com.android.settings.net.DataUsageMeteredSettings");
            intent.putExtra(":settings:show_fragment_title", title);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public boolean setHighPriority(String pkg, int uid, boolean enabled)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // Enabling sets PRIORITY_MAX; disabling sets PRIORITY_DEFAULT, not the previous
                // priority.
                mINM.setPackagePriority(pkg, uid,
                    enabled ? Notification.PRIORITY_MAX : Notification.PRIORITY_DEFAULT);
                return true;
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean getHighPriority(String pkg, int uid) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // True only at exactly PRIORITY_MAX, so a package set to PRIORITY_HIGH by other
                // means reads as false.
                return mINM.getPackagePriority(pkg, uid) == Notification.PRIORITY_MAX;
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean setPeekable(String pkg, int uid, boolean enabled) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // Passes the peek flag to the notification service. The result is true if the call
                // completed and false if it threw.
                mINM.setPackagePeekable(pkg, uid, enabled);
                return true;
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean getPeekable(String pkg, int uid) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                return mINM.getPackagePeekable(pkg, uid);
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean setSensitive(String pkg, int uid, boolean enabled) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // Enabling sets a private lock-screen visibility override; disabling removes the
                // override entirely and does not force public visibility.
                mINM.setPackageVisibilityOverride(pkg, uid,
                    enabled ? Notification.VISIBILITY_PRIVATE
                        : NotificationListenerService.Ranking.VISIBILITY_NO_OVERRIDE);
                return true;
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean getSensitive(String pkg, int uid) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // True only when the override is exactly VISIBILITY_PRIVATE; no override or a
                // secret override both read as false.
                return mINM.getPackageVisibilityOverride(pkg, uid) ==
                    Notification.VISIBILITY_PRIVATE;
            }
            catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public boolean isSecure() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            LockPatternUtils utils = new LockPatternUtils(getBaseContext());
            // The check is made for the user this service runs as, not for the binder caller's
            // user.
            return utils.isSecure(UserHandle.myUserId());
        }

        @Override
        public void setLockScreenNotificationsSettings(boolean allowPrivate, boolean summary)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            Context context = getBaseContext();

            // Both settings are stored as 1 or 0. The summary argument controls whether
            // notifications appear on the lock screen at all, and allowPrivate controls whether
            // their private contents are shown.
            Settings.Secure.putInt(context.getContentResolver(),
                Settings.Secure.LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS, allowPrivate ? 1 : 0);
            Settings.Secure.putInt(context.getContentResolver(),
                Settings.Secure.LOCK_SCREEN_SHOW_NOTIFICATIONS, summary ? 1 : 0);
        }

        @Override
        public void setAutoBrightness(boolean value) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_SETTINGS", null);
            try {
                // True selects automatic brightness and false selects manual. A failed write is
                // logged and not reported to the caller.
                Settings.System.putInt(
                    getApplicationContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    value ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch(Exception e) {
                Log.w("MobileManagerService", "General Exception occurred", e);
            }
        }

        @Override
        public void setScreenOffTimeout(int secs) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_SETTINGS", null);
            try {
                // The value is stored unchanged and without a range check; errors from the
                // settings provider are logged only.
                Settings.System.putInt(
                    getApplicationContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    secs);
            } catch(Exception e) {
                Log.w("MobileManagerService", "General Exception occurred", e);
            }
        }

        @Override
        public void setUidMode(int appOp, int uid, int mode) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.UPDATE_APP_OPS_STATS", null);
            // Sets the mode for the uid as a whole, unlike setMode, which targets one package
            // within the uid.
            mAppOps.setUidMode(appOp, uid, mode);
        }

        public void grantRuntimePermission(String packageName, String permissionName,
                int userId) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.GRANT_RUNTIME_PERMISSIONS",
                null);

            // If the package manager binder is not available, the grant is skipped without any
            // error reaching the caller.
            IPackageManager pm = ActivityThread.getPackageManager();
            if (pm != null) {
                pm.grantRuntimePermission(packageName, permissionName, userId);
            }
        }

        public void updatePermissionFlags(String permissionName, String packageName, int flagMask,
                int flagValues, int userId) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.GRANT_RUNTIME_PERMISSIONS",
                null);

            // The mask chooses which permission flags change, and the values give their new
            // settings. Nothing happens when the package manager is missing.
            IPackageManager pm = ActivityThread.getPackageManager();
            if (pm != null) {
                pm.updatePermissionFlags(permissionName, packageName, flagMask, flagValues,
                    userId);
            }
        }

        public void killUid(int uid, String reason) throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.FORCE_STOP_PACKAGE",
                null);

            final IActivityManager am = ActivityManagerNative.getDefault();
            // The uid is split into app id and user id. For example, uid 1010123 gives user 10 and
            // app id 10123, since each user owns a block of 100000 uids.
            am.killUid(UserHandle.getAppId(uid), UserHandle.getUserId(uid), reason);
        }

        public void revokeRuntimePermission(String packageName, String permissionName, int userId)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.REVOKE_RUNTIME_PERMISSIONS",
                null);

            // As with the grant, a missing package manager means the revoke is silently skipped.
            IPackageManager pm = ActivityThread.getPackageManager();
            if (pm != null) {
                pm.revokeRuntimePermission(packageName, permissionName, userId);
            }
        }

        public void uninstallApps(String packageName) {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);

            final Uri packageURI = Uri.parse("package:" + packageName);
            // A custom uninstall action is started with confirmation turned off through the extra.
            // The package URI has the form "package:" followed by the name.
            Intent uninstallIntent = new Intent("asus.intent.action.UNINSTALL_PACKAGE", packageURI);
            uninstallIntent.putExtra("android.intent.extra.UNINSTALL_NEED_CONFIRM", false);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstallIntent);
        }

        public void setNonMarketAppsAllowed(boolean flag) {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();

            final UserManager userManager = (UserManager) context.getSystemService(
            Context.USER_SERVICE);
            // A user restriction on unknown sources wins: the setting is left untouched and the
            // call returns without telling the caller.
            if (userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)) {
                return;
            }

            Settings.Global.putInt(context.getContentResolver(),
                Settings.Global.INSTALL_NON_MARKET_APPS, flag ? 1 : 0);
        }

        public int getUntrustedAppNum() {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();

            PackageManager pm = context.getPackageManager();
            // Counts the entries of the same list that getUntrustedAppList returns.
            return pm.getUntrustedAppList().size();
        }

        public List<String> getUntrustedAppList() {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();

            PackageManager pm = context.getPackageManager();
            return pm.getUntrustedAppList();
        }

        public void deleteApplicationCacheFiles(String packageName) {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();

            PackageManager pm = context.getPackageManager();
            // A null observer means the call does not wait for the deletion to finish or report
            // its outcome.
            pm.deleteApplicationCacheFiles(packageName, null);
        }

        public void showPermissionAppList(String groupName) {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            // Opens the system screen that lists apps for the named permission group, in a new
            // task because the caller is a service.
            Intent allowedApps = new Intent(Intent.ACTION_MANAGE_PERMISSION_APPS);
            allowedApps.putExtra(Intent.EXTRA_PERMISSION_NAME, groupName);
            allowedApps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(allowedApps);
        }

        /**
         * Counts distinct installed packages linked to a permission group, either by requesting a
         * permission in the group or by declaring one in it. For example, a package that requests
         * two permissions of the group and also declares one is counted once.
         */
        public int getPermissionAppNum(String groupName) {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();
            PackageManager pm = context.getPackageManager();
            List<String> permissionApps = new ArrayList<String>();
            List<PackageInfo> installedPackages = pm.
                getInstalledPackages(PackageManager.GET_PERMISSIONS);

            // GET_PERMISSIONS fills both requestedPermissions and permissions; either may be null
            // for a package that requests or declares none, hence the null checks.
            for (PackageInfo packageInfo:installedPackages) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (String perm:requestedPermissions) {
                        try {
                            // A requested permission that no installed package defines throws
                            // NameNotFoundException. It is printed and skipped, so the scan goes
                            // on with the next permission.
                            String permissionGroupName = pm.getPermissionInfo(perm, 0).group;
                            if (groupName.equals(permissionGroupName) &&
                                !permissionApps.contains(packageInfo.packageName)) {
                                permissionApps.add(packageInfo.packageName);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                PermissionInfo[] permissions = packageInfo.permissions;
                if (permissions != null) {
                    for (PermissionInfo perm:permissions) {
                        String permissionGroupName = perm.group;
                        if (groupName.equals(permissionGroupName) &&
                            !permissionApps.contains(packageInfo.packageName)) {
                            permissionApps.add(packageInfo.packageName);
                        }
                    }
                }
            }
            return permissionApps.size();
        }

        public int getPermissionFlags(String permissionName, String packageName,
            UserHandle userHandle){
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // Reads the flags for the permission in the given user, through the application
            // context's package manager.
            return pm.getPermissionFlags(permissionName, packageName, userHandle);
        }

        public boolean isAppOpAllowed(int appOp,PackageInfo packageInfo) {
            getBaseContext().enforceCallingPermission("asus.permission.UPDATE_APP_OPS_STATS",
                null);
            final Context context = getApplicationContext();

            // OP_NONE short-circuits to false without asking AppOpsManager. Otherwise only
            // MODE_ALLOWED counts; ignored, errored or default modes give false.
            return (appOp != AppOpsManager.OP_NONE) && (context.getSystemService(AppOpsManager.class)
                .checkOpNoThrow(appOp, packageInfo.applicationInfo.uid, packageInfo.packageName) ==
                    AppOpsManager.MODE_ALLOWED);
        }

        /**
         * Removes recent tasks through removeTask, which is looked up by reflection on
         * ActivityManager, and keeps the first entry of the recent list.
         */
        public void clearRecentTasks() {
            getBaseContext().enforceCallingPermission("asus.permission.MANAGE_APPS", null);
            final Context context = getApplicationContext();

            try {
                Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
                ActivityManager activityManager = (ActivityManager) context.
                    getSystemService(Context.ACTIVITY_SERVICE);

                Method removeTask = activityManagerClass.getMethod("removeTask", int.class);
                removeTask.setAccessible(true);
                // Integer.MAX_VALUE asks for every recent task, and RECENT_IGNORE_UNAVAILABLE
                // leaves out tasks that cannot be relaunched.
                final List<ActivityManager.RecentTaskInfo> recentTasks =
                    activityManager.getRecentTasks(Integer.MAX_VALUE,
                            ActivityManager.RECENT_IGNORE_UNAVAILABLE);

                // The loop starts at index 1, so the first task of the list stays. With four
                // recent tasks, entries 1, 2 and 3 are removed and entry 0 is kept.
                for (int i = 1, k = recentTasks.size(); i < k; ++i) {
                    try {
                        removeTask.invoke(activityManager,
                            recentTasks.get(i).persistentId);
                    } catch (Exception e) {
                        Log.w("MobileManagerService", "Task removal failed", e);
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.w("MobileManagerService", "No Such Class Found Exception", e);
            } catch (Exception e) {
                Log.w("MobileManagerService", "General Exception occurred", e);
            }
        }

        @Override
        public void deleteCallLog() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.WRITE_CONTACTS", null);

            try {
                final Context context = getApplicationContext();
                // Null selection and arguments delete every row of the call log, not just some
                // entries.
                context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            } catch (Exception e) {
                Log.w("MobileManagerService", "Delete Call Log", e);
            }
        }

        @Override
        public boolean setNotificationBlockedByFilter(StatusBarNotification sbn)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
            	// Returns the notification service's own answer; when that call throws, the method
            	// logs the error and returns false.
            	return mINM.setNotificationBlockedByFilter(sbn);
            } catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return false;
            }
        }

        @Override
        public void removeDataFromFilterList(String pkg, int uid, NotificationFilterData removeBlockData)
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // A failed removal is only logged; the caller gets no sign of it.
                mINM.removeDataFromFilterList(pkg, uid, removeBlockData);
            } catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
            }
        }

        @Override
        public List<NotificationCountData> getNotificationCountData()
                throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // Null on failure, so a caller must tell null apart from an empty list.
                return mINM.getNotificationCountData();
            } catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return null;
            }
        }

        @Override
        public List<NotificationFilter> getNotificationFilterList() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.NOTIFICATION_MANAGEMENT",
                null);
            try {
                // Like getNotificationCountData, returns null when the notification service call
                // throws.
                return mINM.getNotificationFilterList();
            } catch (Exception e) {
                Log.w("MobileManagerService", "Error calling NoMan", e);
                return null;
            }
        }

        @Override
        public String getLocation() throws RemoteException {
            getBaseContext().enforceCallingPermission("asus.permission.GET_LOCATION", null);
            LocationManager locationManager = (LocationManager) getApplicationContext()
            .getSystemService(Context.LOCATION_SERVICE);
            // Each field defaults to the text "NULL", so the reply always has the same seven
            // fields even when no fix is available.
            String longitude = "NULL";
            String latitude = "NULL";
            String altitude = "NULL";
            String accuracy = "NULL";
            String speed = "NULL";
            String provider = "NULL";
            ArrayList<String> providers = new ArrayList<String>();
            // Only the network provider is ever added, so GPS fixes are never reported. When the
            // network provider is disabled the loop runs zero times and every field stays "NULL".
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                providers.add(LocationManager.NETWORK_PROVIDER);

            for (String providerid : providers) {
                try {
                    // The first provider with a last-known fix fills all fields and ends the loop.
                    // A SecurityException is logged and the next provider is tried.
                    Location currentLocation = locationManager.getLastKnownLocation(providerid);
                    if (currentLocation != null) {
                        provider = providerid;
                        longitude = String.valueOf(currentLocation.getLongitude());
                        latitude = String.valueOf(currentLocation.getLatitude());
                        altitude = String.valueOf(currentLocation.getAltitude());
                        accuracy = String.valueOf(currentLocation.getAccuracy());
                        speed = String.valueOf(currentLocation.getSpeed());
                        break;
                    }
                } catch (SecurityException e) {
                    Log.e("MobileManagerService", e.toString());
                }
            }
            // Fields are joined by semicolons after the fixed prefix. A fix at longitude 1.5,
            // latitude 2.0, altitude 0.0, accuracy 20.0 and speed 0.0 gives
            // "...:1.5;2.0;0.0;20.0;0.0;network;NULL".
            return "AutoStartMangerMsg:"+ longitude + ";"+ latitude+";"+altitude+
                ";"+ accuracy+ ";"+ speed + ";" + provider + ";"+"NULL";
        }

        public Account[] getAccounts() throws RemoteException {
            Context context = getBaseContext();
            context.enforceCallingPermission("asus.permission.GET_ACCOUNT", null);
            // Returns the accounts that AccountManager lists for this service's user.
            AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            return am.getAccounts();
        }

        public void deletePackage(String packageName, IPackageDeleteObserver observer)
                throws RemoteException{
            getBaseContext().enforceCallingPermission("asus.permission.DELETE_PACKAGE", null);

            IPackageManager pm = ActivityThread.getPackageManager();
            if (pm != null) {
                // Deletes for the foreground user returned by getCurrentUser. That call runs its
                // own permission check on the same binder caller, so the caller needs both
                // permissions, and flags 0 means no extra delete options.
                pm.deletePackageAsUser(packageName, observer, getCurrentUser(), 0);
            }
        }
    }
}
