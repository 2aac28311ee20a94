package com.teltario.mobilemanagerservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

import java.time.Duration;

/** Starts and binds the service as Android does, then calls it as another app. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    static final int CALLER_PID = 4242;
    static final int CALLER_UID = 10123;

    Application app;
    ServiceController<MobileManagerService> controller;
    IMobileManager manager;

    @Before
    public void startAndBind() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MobileManagerService.class).create().startCommand(0, 1);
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
        ShadowLooper.idleMainLooper(Duration.ofMinutes(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
