/*
 * Runs SplashActivity under Robolectric against a content server that is started fresh before each
 * test, and follows the path from launch to MainActivity. With a network, the splash finishes
 * after it has loaded one category info per entry of AppConstants.catTypeArray. MainActivity then
 * completes the first launch with 24 apps downloaded. Without a network, the splash shows a
 * no-connection dialog. Retry brings up a new dialog while still offline and loads once a network
 * is back; cancel finishes the splash with nothing started or loaded.
 */
package com.daldaro.one.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.appUtilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The exact dialog text; both offline tests compare the shown message with it character for
     * character.
     */
    private static final String NO_NETWORK = "We are not able to connect to Internet. Please make sure that you are connected and then try again";

    @Before
    public void setUp() throws Exception {
        // Resets the app's process state before the server starts, since the offline tests expect
        // AppConstants.appsCatInfoList to hold nothing from an earlier test.
        AppHost.freshProcess();
        AppHost.startServer();
    }

    @Test
    public void launchLoadsTheChannelsAndOpensMainActivity() {
        // setup() takes the activity through create, start and resume, so the splash begins its
        // network check and load here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing marks the hand-off to the next screen; waitFor gives false if that has not
        // happened within the limit of 20.
        assertTrue(AppHost.waitFor(splash::isFinishing, 20));
        // One loaded entry per category type: if catTypeArray has six types, the list must hold
        // six.
        assertEquals(AppConstants.catTypeArray.length, AppConstants.appsCatInfoList.size());
        // The next activity is not launched by Robolectric on its own; startNext builds the
        // MainActivity that the splash asked for.
        AppHost.startNext(MainActivity.class);
        // The first-launch flag clears when MainActivity's first download ends, which takes far
        // longer than the splash, hence the limit of 60.
        assertTrue(AppHost.waitFor(() -> !MyApplication.getInstance().isAppLaunchedFirstTime(), 60));
        assertEquals(24, MyApplication.getInstance().getNoOfAppsDownload());
    }

    /** Gives the device a connected mobile network, or takes its network away. */
    private static void setOnline(boolean online) {
        // A connected, available mobile network with subtype 0; offline is modelled as no network
        // info at all.
        NetworkInfo mobile = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null;
        // The shadow of the application's own ConnectivityManager, so the activity reads exactly
        // the state set here.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network and the per-type entries are all set, with Wi-Fi cleared, so
        // whichever lookup the splash makes, it sees the same answer.
        network.setActiveNetworkInfo(mobile);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** A tap on one of the dialog's buttons; the dialog acts on it through the main looper. */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click's posted work, so the asserts that follow see the dialog's
        // outcome.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutNetworkRetryAsksAgainUntilOnlineThenLoads() {
        // Set before the activity is built, because the dialog is already up once setup() returns.
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NO_NETWORK, shadowOf(dialog).getMessage().toString());

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retry while offline shows a new dialog instance, not the old one shown again.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertEquals(NO_NETWORK, shadowOf(again).getMessage().toString());
        // Nothing is loaded while the device stays offline.
        assertTrue(AppConstants.appsCatInfoList.isEmpty());

        setOnline(true);
        // The same Retry, now online, closes the dialog and starts the load.
        tap(again, DialogInterface.BUTTON_POSITIVE);
        assertFalse(again.isShowing());
        assertTrue(AppHost.waitFor(splash::isFinishing, 20));
        assertEquals(AppConstants.catTypeArray.length, AppConstants.appsCatInfoList.size());
        AppHost.startNext(MainActivity.class);
        assertTrue(AppHost.waitFor(() -> MyApplication.getInstance().getNoOfAppsDownload() == 24, 60));
    }

    @Test
    public void withoutNetworkCancelClosesTheSplashWithoutLoading() {
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The negative button is the cancel choice.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The splash finishes at the tap, with no wait needed.
        assertTrue(splash.isFinishing());
        // Lets five seconds pass so that any delayed start or load would have happened before the
        // checks.
        AppHost.pass(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppConstants.appsCatInfoList.isEmpty());
        // The info download flag was never raised.
        assertFalse(MyApplication.getInstance().isAppInfoDownloading());
    }
}
