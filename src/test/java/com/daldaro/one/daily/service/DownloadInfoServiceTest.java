/*
 * Checks how the channel catalogue download behaves across launches when the content server fails
 * partway or cannot be reached. Each test changes the server, launches MainActivity, waits for the
 * application's download count and downloading flag to settle, and checks the database. It then
 * closes the app, restores the server and launches again to confirm the download carries on or
 * starts over and reaches 24 channels. The content server and its hidden-path set are shared by
 * every test in the JVM, so each test must leave them as it found them.
 */
package com.daldaro.one.daily.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.model.SubscribeClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import contentserver.ContentServer;

/** J2: the channel catalogue download that each launch starts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInfoServiceTest {

    /**
     * Path is relative to the server's data directory; hiding it makes the server answer 404 for
     * this file only.
     */
    private static final String CHANNEL_10 = "allin1new/10/app.txt";
    private ContentServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        server = AppHost.startServer();
        app = MyApplication.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Hidden paths live with the running server for the whole JVM, so a hide left in place
        // would give later tests a 404; restarting also replaces a server a test stopped.
        server.unhide(CHANNEL_10);
        AppHost.startServer();
    }

    /** The user closes the app; its next launch is a new process. */
    private static void closeApp(ActivityController<MainActivity> main) throws Exception {
        // The full lifecycle runs before the new process starts, so the next launch begins with no
        // activity from the old one.
        main.pause().stop().destroy();
        AppHost.freshProcess();
    }

    @Test
    public void firstLaunchStopsAtAMissingFileAndTheNextLaunchGoesOnTo24() throws Exception {
        server.hide(CHANNEL_10);
        ActivityController<MainActivity> first = AppHost.launch();
        // The 404 ends the download with 10 channels counted and the downloading flag cleared, so
        // the wait checks both.
        assertTrue(AppHost.waitFor(() -> app.getNoOfAppsDownload() == 10 && !app.isAppInfoDownloading(), 30));
        assertTrue(app.isAppLaunchedFirstTime());
        assertEquals(10, DatabaseManager.getInstance(app).getTotalApps(false));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Take 3 deep breaths, we are setting up your Dailypedia wisdom channels", shadowOf(progress).getMessage().toString());
        assertTrue(progress.isShowing());

        closeApp(first);
        server.unhide(CHANNEL_10);
        AppHost.launch();
        assertTrue(AppHost.waitFor(() -> app.getNoOfAppsDownload() == 24, 30));
        assertFalse(app.isAppLaunchedFirstTime());
        assertFalse(app.isAppInfoDownloading());
        // The dialog can close a little after the count reaches 24, hence this short separate
        // wait.
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 2));

        // each channel once in appInfo (app id = row id) and in its category's queue
        assertEquals(24, DatabaseManager.getInstance(app).getTotalApps(false));
        Set<Integer> channels = new HashSet<>();
        for (int k = 0; k < AppConstants.catTypeArray.length; k++) {
            for (SubscribeClass channel : AppConstants.appsCatInfoList.get(k)) {
                assertEquals(AppConstants.catTypeArray[k], channel.getAppCateId());
                assertEquals(String.valueOf(channel.getRowId()), channel.getAppId());
                // Set.add returns false on a repeat, so a channel listed twice or under two
                // categories fails here.
                assertTrue(channels.add(channel.getRowId()));
            }
        }
        assertEquals(24, channels.size());
        // app.txt is UTF-8
        assertEquals("Daily from Old Pine, \u8001\u677e.", DatabaseManager.getInstance(app).getQueueAppInfo("Zen").stream()
                .filter(channel -> channel.getAppId().equals("6")).findFirst().get().getAppDescription());
    }

    @Test
    public void anUnreachableServerStopsTheDownloadAndTheNextLaunchDownloadsAgain() throws Exception {
        server.stop();
        ActivityController<MainActivity> first = AppHost.launch();
        assertTrue(AppHost.waitFor(() -> !app.isAppInfoDownloading(), 10));
        assertEquals(0, app.getNoOfAppsDownload());
        assertEquals(0, DatabaseManager.getInstance(app).getTotalApps(false));

        closeApp(first);
        // stop() dropped the running server, so this start makes a new one; reassigning lets
        // tearDown act on it.
        server = AppHost.startServer();
        AppHost.launch();
        assertTrue(AppHost.waitFor(() -> app.getNoOfAppsDownload() == 24, 30));
        assertEquals(24, DatabaseManager.getInstance(app).getTotalApps(false));
    }
}
