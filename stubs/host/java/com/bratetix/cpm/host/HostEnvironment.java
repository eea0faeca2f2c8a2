package com.bratetix.cpm.host;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host stand-in (the phone around the app under Robolectric): before the app is created, it points
 * the app's "cpm.host" setting at the local backend stand-in and lets Fresco run without its native
 * loader, as a phone with the server and the native libraries would. Each run of the app is a new
 * process on a phone, but Robolectric keeps static fields from one run to the next: Dexter's
 * instance, which holds the previous run's application, is dropped, so the app's onCreate sets it
 * up afresh.
 */
public final class HostEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        try {
            java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        System.setProperty("cpm.host", Host.backend().baseUrl());
    }
}
