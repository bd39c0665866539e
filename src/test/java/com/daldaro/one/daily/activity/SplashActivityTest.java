package com.daldaro.one.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.appUtilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.startServer();
    }

    @Test
    public void launchLoadsTheChannelsAndOpensMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppHost.waitFor(splash::isFinishing, 20));
        assertEquals(AppConstants.catTypeArray.length, AppConstants.appsCatInfoList.size());
        AppHost.startNext(MainActivity.class);
        assertTrue(AppHost.waitFor(() -> !MyApplication.getInstance().isAppLaunchedFirstTime(), 60));
        assertEquals(24, MyApplication.getInstance().getNoOfAppsDownload());
    }
}
