/*
 * Tests channel browsing and subscribing in MainActivity against the content server: each category
 * tab is a grid of channels with a subscribe button, and a bar counts marked changes and offers
 * submit or close. Submitting downloads each marked channel's quote database, then its daily
 * images. It records channels in DatabaseManager and shows their quotes on the daily tab in
 * Wisdom_Fragment. Tests hide one channel's database or file, or stop the server, to check partial
 * failures. launch, subscribe and grid are also used from TuneActivityTest.
 */
package com.daldaro.one.daily.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.appUtilities.DailyImageUtility;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.service.DownloadInfoService;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeFragmentTest {

    /**
     * Channel 7's quote database; hiding it makes that channel's subscription fail.
     */
    private static final String MISSING_DB = "allin1new/7/database.db";
    /**
     * Channel 10's info file; hiding it makes the catalogue download stop short.
     */
    private static final String MISSING_CHANNEL = "allin1new/10/app.txt";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.unhide(MISSING_DB);
        server.unhide(MISSING_CHANNEL);
    }

    @Test
    public void theOpenGridShowsEachChannelAsItDownloads() {
        // With channel 10's file missing, the first pass stops at a count of 10, and the Health
        // tab grid, tab 4, shows one channel.
        server.hide(MISSING_CHANNEL);
        MainActivity main = AppHost.launch().get();
        MyApplication app = MyApplication.getInstance();
        assertTrue(AppHost.waitFor(() -> app.getNoOfAppsDownload() == 10 && !app.isAppInfoDownloading(), 30));
        RecyclerView health = grid(main, 4);
        assertEquals(1, health.getChildCount());

        server.unhide(MISSING_CHANNEL);
        // Constructing a DownloadInfoService with the activity starts another pass, and the open
        // grid gains the remaining channels without being reopened.
        new DownloadInfoService(main);
        assertTrue(AppHost.waitFor(() -> health.getChildCount() == 4, 30));
    }

    @Test
    public void subscribeThreeChannelsAndReadThemOnTheDailyTab() {
        MainActivity main = launch();
        RecyclerView grid = grid(main, 0);
        // The first tab holds four channels; there are six tabs, with Zen last.
        assertEquals(4, grid.getChildCount());
        TabLayout tabs = main.findViewById(R.id.subscribe_tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Zen", tabs.getTabAt(5).getText().toString());

        // Tapping a channel image opens the info dialog tagged masterInfoDialog with name,
        // category and about text.
        tap(grid.getChildAt(1).findViewById(R.id.masterImage));
        View info = main.getSupportFragmentManager().findFragmentByTag("masterInfoDialog").requireView();
        assertEquals("Sera Quill|Mystics|Stories from Sera Quill.", text(info, R.id.masterNameInfo) + "|"
                + text(info, R.id.masterCateName) + "|" + text(info, R.id.txt_aboutMaster));
        info.findViewById(R.id.btn_ok).performClick();

        for (int i = 0; i < 3; i++) {
            tap(button(grid, i));
        }
        assertEquals("Subscribed", button(grid, 2).getText().toString());
        // The bar counts the three marked channels.
        assertEquals("3", text(main.findViewById(R.id.appUpdateSubscribe), R.id.btn_subscribeCount));
        main.btn_submit.performClick();
        // Submit ends on the daily tab once a quote from the marked channels is visible.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("Rest is part of the work."), 30));
        String daily = AppHost.visibleTexts(main);
        assertTrue(daily, daily.contains("A quiet mind sees clearly.") && daily.contains("Keep going."));

        // the daily images come after the quote databases
        DatabaseManager table = DatabaseManager.getInstance(main);
        // A channel's daily images entry ends in "done" once all of its images are fetched.
        assertTrue(AppHost.waitFor(() -> table.getSubscribeAppInfo(false).stream().allMatch(c -> c.getAppDailyImages().endsWith("done")), 10));
        List<SubscribeClass> saved = table.getSubscribeAppInfo(false);
        assertEquals(3, saved.size());
        for (SubscribeClass channel : saved) {
            assertTrue(new File(channel.getAppLocalDbPath()).isFile());
            // Drops the "|done" marker and splits the ids: "7|8|9|done" gives 7, 8 and 9.
            for (String image : channel.getAppDailyImages().replace("|done", "").split("\\|")) {
                assertTrue(image, DailyImageUtility.getInstance().isDailyImageExist(image));
            }
        }
    }

    @Test
    public void marksAreCountedTakenBackAndDroppedByClose() {
        MainActivity main = launch();
        RecyclerView grid = grid(main, 0);
        // Submit appears only at three marks: after 0 and 1 it stays hidden with a message, taking
        // 0 back and marking 2 still leaves two, and marking 3 makes three.
        tap(button(grid, 0));
        tap(button(grid, 1));
        assertFalse(main.btn_submit.isShown());
        assertTrue(main.findViewById(R.id.msg_subscribe).isShown());
        tap(button(grid, 0));
        assertEquals("Subscribe Now", button(grid, 0).getText().toString());
        tap(button(grid, 2));
        assertFalse(main.btn_submit.isShown());
        tap(button(grid, 3));
        assertTrue(main.btn_submit.isShown());
        assertEquals("3", text(main.findViewById(R.id.appUpdateSubscribe), R.id.btn_subscribeCount));

        // Close drops every mark and saves nothing.
        tap(main.btn_close);
        assertFalse(main.btn_submit.isShown());
        assertEquals("Subscribe Now", button(grid, 3).getText().toString());
        assertEquals(0, DatabaseManager.getInstance(main).getTotalApps(true));
    }

    @Test
    public void unsubscribingAChannelRemovesItFromTheDailyTab() {
        MainActivity main = launch();
        // Four channels from tab 0 are subscribed and then the browse tab is opened again.
        subscribe(main, 4);
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
        RecyclerView grid = grid(main, 0);
        assertEquals("Subscribed", button(grid, 0).getText().toString());
        // Tapping a subscribed channel marks it for removal; with two of the four marked, Submit
        // is hidden.
        tap(button(grid, 0));
        tap(button(grid, 1));
        assertFalse(main.btn_submit.isShown());
        // Taking one removal back leaves one, which shows Submit and a removal count of 1.
        tap(button(grid, 1));
        assertEquals("Subscribed", button(grid, 1).getText().toString());
        assertTrue(main.btn_submit.isShown());
        assertEquals("1", text(main.findViewById(R.id.appUpdateSubscribe), R.id.btn_unSubscribeCount));

        tap(main.btn_close);
        // Close keeps all four subscriptions.
        assertEquals("Subscribed", button(grid, 0).getText().toString());
        assertEquals(4, DatabaseManager.getInstance(main).getTotalApps(true));

        tap(button(grid, 0));
        tap(main.btn_submit);
        // Removing channel 0 takes its quote, "Keep going.", off the daily tab, and three channels
        // remain.
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Wisdom_Fragment
                && AppHost.visibleTexts(main).contains("Rest is part of the work."), 30));
        assertFalse(AppHost.visibleTexts(main).contains("Keep going."));
        assertEquals(3, DatabaseManager.getInstance(main).getTotalApps(true));
    }

    @Test
    public void aChannelWhoseDatabaseIsMissingEndsUnsubscribed() {
        // Channel 7, among the first three, has no database on the server.
        server.hide(MISSING_DB);
        MainActivity main = launch();
        RecyclerView grid = grid(main, 0);
        for (int i = 0; i < 3; i++) {
            tap(button(grid, i));
        }
        tap(main.btn_submit);
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30));
        // Partial failure is reported with a toast, and channel 7 ends unsubscribed while the
        // other two stay.
        assertEquals(main.getString(R.string.few_channels_not_subscribe), ShadowToast.getTextOfLatestToast());
        List<SubscribeClass> subscribed = DatabaseManager.getInstance(main).getSubscribeAppInfo(false);
        assertEquals(2, subscribed.size());
        assertFalse(subscribed.get(0).getAppId().equals("7") || subscribed.get(1).getAppId().equals("7"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("Keep going."), 10));
        // Channel 7's quote never reaches the daily tab.
        assertFalse(AppHost.visibleTexts(main).contains("A quiet mind sees clearly."));
    }

    @Test
    public void aChannelWhoseDailyImagesAreAllThereEndsTheDownload() {
        MainActivity main = launch();
        MyApplication app = MyApplication.getInstance();
        tap(button(grid(main, 0), 3)); // Mystics Daily, images 1|2|3
        tap(main.btn_submit);
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Wisdom_Fragment
                && !downloading(app) && app.getDailyImageIds().equals("-1|3|2|1"), 30));

        main.bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
        // The images of this channel are already stored, so its entry must still reach "done" and
        // the download flag must clear.
        tap(button(grid(main, 4), 3)); // Health Daily: the same images
        tap(main.btn_submit);
        DatabaseManager table = DatabaseManager.getInstance(main);
        assertTrue(AppHost.waitFor(() -> table.getTotalApps(true) == 2
                && table.getSubscribeAppInfo(false).stream().allMatch(c -> c.getAppDailyImages().endsWith("done")), 30));
        assertTrue(AppHost.waitFor(() -> !downloading(app), 5));
    }

    @Test
    public void aDailyImageThatCantBeReachedIsRetriedAndNotMarkedDownloaded() throws Exception {
        MainActivity main = launch();
        MyApplication app = MyApplication.getInstance();
        // Mystics Voices' quote database is on the device already; then the network goes down
        Files.copy(new File("stubs/server/data/allin1new/7/database.db").toPath(), main.getDatabasePath("ilanmoss").toPath());
        // With the server down, fetching the daily images fails.
        server.stop();
        tap(button(grid(main, 0), 2));
        tap(main.btn_submit);
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Wisdom_Fragment, 30));
        assertTrue(AppHost.waitFor(() -> !downloading(app), 30));
        // No image id is added, and the channel's entry stays "7|8|9" without "|done", so a later
        // run fetches them again.
        assertEquals("-1", app.getDailyImageIds());
        assertEquals("7|8|9", DatabaseManager.getInstance(main).getSubscribeAppInfo(false).get(0).getAppDailyImages());
    }

    private static boolean downloading(MyApplication app) {
        // The app's preference flag for a running database or image download.
        return app.getSharedPreferences().getBoolean("isAppDBDownloading", false);
    }

    public static MainActivity launch() {
        MainActivity main = AppHost.launch().get();
        // The first-launch flag clears once the catalogue is loaded, so the grids are complete.
        assertTrue(AppHost.waitFor(() -> !MyApplication.getInstance().isAppLaunchedFirstTime(), 60));
        return main;
    }

    /** Subscribes the first channels of the first tabs (as many as given per tab) and submits. */
    public static void subscribe(MainActivity main, int... perTab) {
        // Counts every mark across tabs for the wait below; subscribe(main, 4) marks four channels
        // on tab 0.
        int total = 0;
        for (int tab = 0; tab < perTab.length; tab++) {
            RecyclerView grid = grid(main, tab);
            for (int i = 0; i < perTab[tab]; i++, total++) {
                tap(button(grid, i));
            }
        }
        tap(main.btn_submit);
        final int channels = total;
        // The daily tab list holds one more item than the subscribed channels, so subscribe(main,
        // 1) waits for two items.
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Wisdom_Fragment
                && ((RecyclerView) main.findViewById(R.id.rvNumbers)).getAdapter().getItemCount() == channels + 1, 30));
    }

    /** The grid of a category tab. */
    static RecyclerView grid(MainActivity main, int tab) {
        // Time is passed before and after the tab select, so the pager shows the chosen page
        // before it is looked up.
        AppHost.pass(Duration.ofMillis(100));
        ((TabLayout) main.findViewById(R.id.subscribe_tabs)).getTabAt(tab).select();
        AppHost.pass(Duration.ofMillis(100));
        Fragment browse = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
        // finds the tab's page.
        Fragment page = browse.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.subscribe_viewpager + ":" + tab);
        return page.requireView().findViewById(R.id.rvSubscribe);
    }

    static void tap(View view) {
        view.performClick();
        // Lets the click's posted work run before the next step.
        AppHost.pass(Duration.ofMillis(100));
    }

    static TextView button(RecyclerView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.subscribeButton);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
