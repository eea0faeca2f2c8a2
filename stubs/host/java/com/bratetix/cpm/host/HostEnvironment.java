package com.bratetix.cpm.host;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host stand-in (the phone around the app under Robolectric): before the app is created, it points
 * the app's "cpm.host" setting at the local backend stand-in and lets Fresco run without its native
 * loader, as a phone with the server and the native libraries would.
 */
public final class HostEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        System.setProperty("cpm.host", Host.backend().baseUrl());
    }
}
