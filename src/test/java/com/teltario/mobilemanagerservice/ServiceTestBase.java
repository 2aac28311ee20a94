/*
 * Gives each test a started and bound MobileManagerService, called as if from another app.
 * startAndBind() lets a subclass register host services, creates and starts the service through
 * Robolectric, wraps its binder as IMobileManager and sets the calling pid and uid that the
 * service sees. grant(), signal(), oneMinuteLater() and packageInfo() set up permissions, signal
 * readings, time and packages for the tests. Host is the recording proxy behind host services:
 * tests fill its answers table and check its calls list.
 */
package com.teltario.mobilemanagerservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IInterface;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts and binds the service as Android does, then calls it as another app. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /**
     * Reported as the calling pid and uid for calls made through manager.
     */
    static final int CALLER_PID = 4242;
    static final int CALLER_UID = 10123;

    Application app;
    ServiceController<MobileManagerService> controller;
    IMobileManager manager;

    @Before
    public void startAndBind() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the service is created, so host services registered here are found during
        // its startup.
        addHosts();
        // Starts the service with flags 0 and start id 1 after create().
        controller = Robolectric.buildService(MobileManagerService.class).create().startCommand(0, 1);
        // The binder is local, so asInterface returns the service's stub itself and calls run
        // directly without parceling.
        manager = IMobileManager.Stub.asInterface(controller.get().onBind(new Intent()));
        ShadowBinder.setCallingPid(CALLER_PID);
        ShadowBinder.setCallingUid(CALLER_UID);
    }

    /**
     * The caller holds the permission the method names (all of them share one prefix). Robolectric
     * checks a calling permission against its own process, so that is where it is granted.
     */
    void grant(String name) {
        shadowOf(app).grantPermissions("asus.permission." + name);
    }

    /** The host reports a GSM signal of this RSSI (-110 is level 0, -100 level 2) to listeners. */
    void signal(int rssi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr()));
    }

    void oneMinuteLater() {
        // Advances the main looper's clock by a minute and runs every task that falls due, such as
        // delayed signal reports.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
    }

    /**
     * Only names and uid are set; uid goes on the ApplicationInfo.
     */
    static PackageInfo packageInfo(String name, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        return info;
    }

    /** Puts the test's host service stand-ins in place before the service starts. */
    void addHosts() {
    }

    /** A host service's stand-in: records each call, answers from the test's table or a default. */
    static class Host implements InvocationHandler {
        final List<String> calls = new ArrayList<>();
        final Map<String, Object> answers = new HashMap<>();
        final Binder binder = new Binder();

        <T> T as(Class<T> type) {
            // Every proxy made from one Host shares its calls list and answers table.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // asBinder is answered with the same Binder each time and not recorded, so calls holds
            // only real service calls.
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            // Recorded as name plus bracketed arguments, e.g. "forceStopPackage[com.example.app,
            // 0]"; a call with no arguments becomes "name[]".
            calls.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            Object answer = answers.get(method.getName());
            // A Throwable in the table is thrown instead of returned, letting a test make a host
            // call fail.
            if (answer instanceof Throwable) {
                throw (Throwable) answer;
            }
            Class<?> type = method.getReturnType();
            // An unanswered primitive return gets its zero value from a fresh one-element array (0
            // or false), since returning null would fail unboxing; objects get null.
            if (answer == null && type.isPrimitive() && type != void.class) {
                return Array.get(Array.newInstance(type, 1), 0);
            }
            return answer;
        }
    }

    static <T extends IInterface> Host addHost(String name, Class<T> type) {
        Host host = new Host();
        // Registers the proxy with ServiceManager under the given name, so the service's lookup by
        // that name returns it.
        ShadowServiceManager.addBinderService(name, type, host.as(type));
        return host;
    }
}
