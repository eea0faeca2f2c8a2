package com.bratetix.cpm.host;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bratetix.cpm.devices.CpmUnit;
import com.bratetix.cpm.devices.Wristband;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app in its host, Robolectric, with the backend stand-in,
 * from the manifest's launcher activity past the splash; prints the screen reached and saves its
 * picture. Not one of the suite's tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() {
        Host host = new Host();
        // the devices in range, for the app's Bluetooth list to find and bind
        CpmUnit cpm = new CpmUnit("CPM-U-01", "C0:FF:EE:00:00:01");
        Wristband band = new Wristband("S1-B0A1", "C0:FF:EE:00:00:02");
        Radio.on(cpm, band);
        host.launch();
        host.advance(2500);
        Activity top = host.top();
        StringBuilder screen = new StringBuilder(top.getClass().getSimpleName());
        if (top instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    screen.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        File picture = new File("target/screenshots/start.png");
        Host.screenshot(top, picture);
        System.out.println("Backend stand-in: " + Host.backend().baseUrl());
        System.out.println("Devices in range: " + cpm.name() + " (CPM unit), " + band.name() + " (wristband)");
        System.out.println("Screen reached: " + screen);
        System.out.println("Picture saved: " + picture.getAbsolutePath());
    }
}
