package com.daldaro.one.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * J16: the ads a non-pro user meets on the way to and in DailyActivity (through the ads stand-in, which loads none);
 * and J15's close after 7 minutes in the background when the user left from DailyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyActivityAdsTest {

    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // The statics left by an earlier test are reset before this test begins.
        AppHost.freshProcess();
        AppHost.startServer();
        app = MyApplication.getInstance();
    }

    /** A launch, then MainActivity once the catalogue is in. */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = AppHost.launch();
        // The first launch is done once all 24 channels have downloaded.
        assertTrue(AppHost.waitFor(() -> app.getNoOfAppsDownload() == 24, 60));
        return main;
    }

    /**
     * Day 1: the first launch, three channels of the first tab subscribed and their files downloaded.
     * Then the app is opened again on day 2 (the day count is J14's: set as a new day leaves it) and the
     * user taps the first channel of the Daily tab.
     */
    private ActivityController<MainActivity> openDailyOnDayTwo() throws Exception {
        ActivityController<MainActivity> day1 = launch();
        MainActivity main = day1.get();
        RecyclerView grid = main.findViewById(R.id.rvSubscribe);
        // Once four items are shown, the three taps below have children to find.
        assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 4, 10));
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.subscribeButton).performClick();
        }
        main.btn_submit.performClick();
        // DownloadSubscribedFiles keeps this mark until the quote databases and daily images are all in
        assertTrue(AppHost.waitFor(() -> !app.getSharedPreferences().getBoolean("isAppDBDownloading", true), 30));
        // Day 1's activity is destroyed before its process is replaced.
        day1.pause().stop().destroy();

        AppHost.freshProcess();
        // This is set after the reset and before the launch, so the launch counts as day 2.
        app.setNoOfDaysAppOpen(2);
        ActivityController<MainActivity> day2 = launch();
        RecyclerView wisdom = day2.get().findViewById(R.id.rvNumbers);
        // At least three items are needed before the first one can be tapped.
        assertTrue(AppHost.waitFor(() -> wisdom.getChildCount() >= 3, 10));
        wisdom.getChildAt(0).performClick();
        return day2;
    }

    @Test
    public void aNonProUserOnDayTwoGoesPastTheInterstitialToABannerInDailyActivity() throws Exception {
        ActivityController<MainActivity> main = openDailyOnDayTwo();
        // MainActivity is stopped, as the system does when DailyActivity comes to the front.
        main.pause().stop();
        DailyActivity daily = AppHost.startNextController(DailyActivity.class).get();
        ViewGroup mainLayout = daily.findViewById(R.id.mainLayout);
        // The banner is added as the last child of mainLayout.
        assertTrue(AppHost.waitFor(() -> mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdView, 5));
        // the stand-in loads no ad: the banner stays hidden and the quotes are there
        assertEquals(View.GONE, mainLayout.getChildAt(mainLayout.getChildCount() - 1).getVisibility());
        ViewPager quotes = daily.findViewById(R.id.viewPager);
        assertTrue(quotes.getAdapter().getCount() > 0);
        assertFalse(daily.isFinishing());
    }

    @Test
    public void sevenMinutesAwayFromDailyActivityCloseItAndMainActivity() throws Exception {
        ActivityController<MainActivity> main = openDailyOnDayTwo();
        main.pause().stop();
        ActivityController<DailyActivity> daily = AppHost.startNextController(DailyActivity.class);
        // With both activities stopped, the app is in the background.
        daily.pause().stop();
        // Seven minutes of app time pass at once, with no real waiting.
        AppHost.pass(Duration.ofMinutes(7));
        assertTrue(AppHost.waitFor(() -> daily.get().isFinishing() && main.get().isFinishing(), 5));
    }
}
