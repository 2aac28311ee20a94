package com.teltario.mobilemanagerservice;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class SystemVariables$TelephonyManager {
    private android.telephony.TelephonyManager mManager;
    public SystemVariables$TelephonyManager(Context context) {
        mManager = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getSubscriberId(long subId) {
        // Before M, a reflective long overload is tried. If it is missing or throws, the int
        // overload below is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Method method = mManager.getClass().getMethod("getSubscriberId", long.class);
                return (String)method.invoke(mManager, subId);
            } catch (Exception ex) {
            }
        }
        // The cast keeps only the low 32 bits of subId.
        return mManager.getSubscriberId((int)subId);
    }
}
