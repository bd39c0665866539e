/*
 * Robolectric tests of how MainActivity closes. A first back press shows a "Press again" toast,
 * and only a second press within three seconds finishes the activity. An open drawer takes the
 * back press instead. After seven minutes stopped in the background, the activity finishes itself.
 * Each test starts from a fresh process and a started server, then launches through AppHost and
 * waits until the catalogue reports 24 downloaded apps.
 */
package com.daldaro.one.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J15: leaving MainActivity with the back key, and the app closing itself after 7 minutes in the background. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLeavingTest {

    private static final String PRESS_AGAIN = "Press again to close the App";

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.startServer();
    }

    /** The first launch, then MainActivity once the catalogue is in. */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = AppHost.launch();
        // The catalogue of 24 apps must be in before any back press is tested.
        assertTrue(AppHost.waitFor(() -> MyApplication.getInstance().getNoOfAppsDownload() == 24, 60));
        return main;
    }

    private static void pressBack(MainActivity main) {
        // A full press is a down event followed by an up event; the 100 ms pass advances app time
        // between presses.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.pass(Duration.ofMillis(100));
    }

    @Test
    public void backTwiceClosesMainActivity() {
        MainActivity main = launch().get();
        pressBack(main);
        assertEquals(PRESS_AGAIN, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sevenMinutesInTheBackgroundCloseTheApp() {
        ActivityController<MainActivity> main = launch();
        // Pause then stop puts the app in the background before the seven minutes pass.
        main.pause().stop();
        AppHost.pass(Duration.ofMinutes(7));
        assertTrue(AppHost.waitFor(main.get()::isFinishing, 5));
    }

    @Test
    public void onlyASecondBackWithinThreeSecondsClosesAndNotWithTheDrawerOpen() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        pressBack(main);
        assertEquals(PRESS_AGAIN, ShadowToast.getTextOfLatestToast());
        // Three seconds later the window has closed, so the second press shows the toast again
        // instead of finishing, for two toasts in total.
        AppHost.pass(Duration.ofSeconds(3));
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // with the drawer open, back only closes the drawer, even right after "Press again"
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        pressBack(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // coming back within 7 minutes keeps the app open
        controller.pause().stop();
        // There are 6 + 2 = 8 minutes in total, but only 6 of them are in the background, so the
        // app stays open.
        AppHost.pass(Duration.ofMinutes(6));
        controller.restart().resume();
        AppHost.pass(Duration.ofMinutes(2));
        assertFalse(AppHost.waitFor(main::isFinishing, 1));
    }
}
