package com.bratetix.cpm.host;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * One run of the app from its start, for the start command (not a test of the suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() {
        Host host = new Host();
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
        System.out.println("Screen reached: " + screen);
        System.out.println("Picture saved: " + picture.getAbsolutePath());
    }
}
