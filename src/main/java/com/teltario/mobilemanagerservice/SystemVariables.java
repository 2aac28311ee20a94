/*
 * Wraps hidden Android platform calls behind reflection. One nested class looks up the activity
 * manager object and its two force-stop methods once, when the class loads. Each of its public
 * methods then invokes the cached Method on that object and logs any failure instead of throwing.
 * The other nested class gets the telephony service from a Context and reads the subscriber ID.
 * Before API level M it tries a long-argument overload by reflection, and otherwise it uses the
 * int overload.
 */
package com.teltario.mobilemanagerservice;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemVariables {
    public static class IActivityManager {
        private static Object sIActivityManager = null;

        private static Method sForceStopPackage = null;
        private static Method sForceStopNativeProcess = null;

        static {
            // If a lookup fails, that field and the ones after it stay null. A later invoke then
            // throws NullPointerException, which the wrapper's catch logs.
            try {
                Class<?> c;

                // get IActivityManager instance
                c = Class.forName("android.app.ActivityManagerNative");

                Method getDefault = c.getMethod("getDefault");
                sIActivityManager = getDefault.invoke(null);

                c = Class.forName("android.app.IActivityManager");
                sForceStopPackage = c.getMethod("forceStopPackage", String.class, int.class);
                sForceStopNativeProcess = c.getMethod("forceStopNativeProcess", String.class);
            } catch (Exception ex) {
                Log.d("SystemVariables", "Get ActivityManager field failed, err: " + ex.getMessage());
            }
        }

        public static void forceStopPackage(String packageName, int userId) {
            try {
                sForceStopPackage.invoke(sIActivityManager, packageName, userId);
            } catch (Exception ex) {
                Log.d("SystemVariables", "Invoke foreceStopPackage failed, err: " + ex.getMessage());
            }
        }

        public static void forceStopNativeProcess(String packageName) {
            try {
                sForceStopNativeProcess.invoke(sIActivityManager, packageName);
            } catch (Exception ex) {
                Log.d("SystemVariables", "Invoke forceStopNativeProcess failed, err: " + ex.getMessage());
            }
        }
    }

    public static class TelephonyManager {
        private android.telephony.TelephonyManager mManager;
        public TelephonyManager(Context context) {
            mManager = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public String getSubscriberId(long subId) {
            // A failed lookup or call here is swallowed, and control falls through to the int
            // overload below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    Method method = mManager.getClass().getMethod("getSubscriberId", long.class);
                    return (String)method.invoke(mManager, subId);
                } catch (Exception ex) {
                }
            }
            // The cast narrows to int, so an ID above int range wraps: 4294967297 becomes 1.
            return mManager.getSubscriberId((int)subId);
        }
    }
}
