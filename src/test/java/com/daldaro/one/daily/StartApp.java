package com.daldaro.one.daily;

import android.app.Activity;

import com.daldaro.one.daily.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: Robolectric is the host. Launches SplashActivity with the content server
 * stand-in running, waits on the splash as a user would, then prints what MainActivity shows and saves it
 * as target/screen.png. Surefire does not pick this class up; it runs through main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner set up the Android environment for
        // the test.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 only when every test passed; exiting also ends any threads still
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity main = AppHost.launch().get();
        // the first launch sets up 24 channels before the browse grid is full
        AppHost.waitFor(() -> !MyApplication.getInstance().isAppLaunchedFirstTime(), 60);
        // The condition never holds, so this just runs two more seconds of real and app time,
        // letting late results show before the capture.
        AppHost.waitFor(() -> false, 2);
        System.out.println("---- " + main.getClass().getSimpleName() + " shows:");
        System.out.print(AppHost.screenTexts(main));
        File png = new File("target/screen.png");
        AppHost.savePng(main, png);
        System.out.println("---- screenshot: " + png.getAbsolutePath());
    }
}
