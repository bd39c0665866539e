/*
 * Drives the daily tunes screen, TuneActivity, which opens from MainActivity's bottom bar and
 * talks to the content server with the channel catalogue hidden. After opening, the screen checks
 * the storage permission, then starts the DownloadTuneInfo service, which fills the shared
 * UtilityTune singleton. The tests read that singleton's tune info, lock flags, status icons and
 * downloaded count next to the list rows. Unlocking a row downloads its mp3 to external storage;
 * the tests cover playback, sharing, the Pro limit on the weekly app tune, the weekday planner,
 * rotation, a restart, failed downloads and a refused permission. The helpers at the end play the
 * parts of the system and the user.
 */
package com.daldaro.one.daily.dailyTune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.vending.billing.IabHelper;
import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.fragment.Go_pro_fragment;
import com.daldaro.one.daily.fragment.SubscribeFragmentTest;
import com.daldaro.one.daily.service.InAppPurchase;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TuneActivityTest {

    /**
     * The server started for each test; tests hide paths on it to make a download fail.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        server = AppHost.startServer();
        server.hide("allin1new"); // the tunes need no channels: the catalogue download stops at once
    }

    @After
    public void tearDown() {
        // Every path that any test here hides is listed, so a hidden path cannot leak into the
        // next test.
        for (String path : new String[]{"allin1new", "Dailytunes", "Dailytunes/2", "Dailytunes/1/1.mp3"}) {
            server.unhide(path);
        }
    }

    @Test
    public void dailyTunesListsUnlocksPlaysSharesAndReturnsToTheMainTabs() {
        MainActivity main = AppHost.launch().get();
        TuneActivity tune = openTunes(main);

        // Nothing is granted beforehand here, so the permission dialog appears and is accepted.
        allowStorage(tune);
        runTuneService();

        // Row 0 is the first tune; row() counts from the end of the list because the newest tune
        // is shown first.
        View row0 = row(tune, 0);
        assertEquals("Morning Bell", text(row0, R.id.tuneTitle));
        assertEquals("A soft bell to start the day", text(row0, R.id.tuneAbout));
        // The time column shows the tune's length, one second for the server's test file.
        assertEquals("0:01", text(row0, R.id.tuneTime));
        assertEquals("Temple Flute", text(row(tune, 2), R.id.tuneTitle));

        // Unlocking swaps the unlock icon for the share icon once the mp3 is on storage.
        unlock(tune, 0);
        row0 = row(tune, 0);
        assertEquals(View.GONE, row0.findViewById(R.id.tuneUnlockImg).getVisibility());
        assertEquals(View.VISIBLE, row0.findViewById(R.id.tuneShareImg).getVisibility());

        // ShadowMediaPlayer plays only sources with registered media info; this registers the
        // unlocked file with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tuneFile(0).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row0.findViewById(R.id.playImage).performClick();
        assertTrue(UtilityTune.getInstance().mediaPlayer.isPlaying());

        row(tune, 0).findViewById(R.id.tuneShareImg).performClick();
        // Share starts a chooser, and the actual send intent is wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's content provider, whose authority is the package name
        // plus ".provider", and points at the same 0/0.mp3 that tuneFile(0) names.
        assertEquals(tune.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/0/0.mp3"));

        // the app tune for the week: a free user is told it is a Pro feature
        row(tune, 0).findViewById(R.id.setAppTuneImg).performClick();
        // Lets the dialog fragment attach so its view exists.
        idle();
        // A free user gets an error dialog tagged "dialog" instead of a weekly tune; its text is
        // R.string.txt_tunes_total.
        DialogFragment error = (DialogFragment) tune.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(tune.getString(R.string.txt_tunes_total), text(error.getView(), R.id.top_error_txt));

        // The ad-free item finishes TuneActivity with a result for MainActivity.
        tune.bottomNavigationView.setSelectedItemId(R.id.navigation_ad_free);
        assertTrue(tune.isFinishing());
        // Robolectric does not return the result by itself, so it is passed to MainActivity here,
        // and MainActivity answers with Go_pro_fragment.
        shadowOf(main).receiveResult(tune.getIntent(), shadowOf(tune).getResultCode(), shadowOf(tune).getResultIntent());
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Go_pro_fragment);
    }

    @Test
    public void refusingStorageClosesTheTunesScreen() {
        MainActivity main = AppHost.launch().get();
        TuneActivity tune = openTunes(main);
        // Declining the explanation dialog closes the screen without asking the system.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(tune.isFinishing());

        tune = openTunes(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(tune).getLastRequestedPermission();
        // An int array starts at 0, which is PERMISSION_GRANTED, so every entry is set to
        // PERMISSION_DENIED.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        tune.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(tune.isFinishing());
        // A refusal means DownloadTuneInfo is never started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void storedTunesAreLoadedAtStartAndTheListDownloadGoesOnAfterThem() throws Exception {
        // Granted beforehand, so no dialog appears and the service starts straight after the
        // permission check.
        grantStorage();
        // With tune 2 hidden, the first run lists only tunes 0 and 1.
        server.hide("Dailytunes/2");
        TuneActivity tune = openTunes(AppHost.launch().get());
        runTuneService();
        unlock(tune, 1);

        // A new process: UtilityTune is filled again at launch from what the first run stored,
        // before the tunes screen is opened.
        AppHost.freshProcess(); // the app is started again later
        grantStorage();
        server.unhide("Dailytunes/2");
        MainActivity main = AppHost.launch().get();
        UtilityTune tunes = UtilityTune.getInstance();
        // Two tunes were listed on the first run, so the stored index count is 2.
        assertEquals(2, tunes.indexTuneCount);
        // Each stored entry is "title|about|time".
        assertEquals("Evening Rain|Light rain for winding down|0:01", tunes.mTuneInfo.get(1));
        // One flag per tune: tune 0 locked, tune 1 unlocked as in the first run.
        assertEquals(Arrays.asList(false, true), tunes.isUnLocked);
        assertEquals(Arrays.asList(R.mipmap.unlock, R.mipmap.unlock), tunes.mp3Status);
        assertEquals(1, tunes.totalTuneDownloaded);

        tune = openTunes(main);
        runTuneService();
        // The service appends tune 2 after the two stored tunes, for three in all.
        assertEquals(3, tunes.mTuneInfo.size());
        assertEquals("Temple Flute", text(row(tune, 2), R.id.tuneTitle));
        assertEquals(View.VISIBLE, row(tune, 1).findViewById(R.id.tuneShareImg).getVisibility());
    }

    @Test
    public void aFailedUnlockLocksTheTuneAgainAndATapRetriesIt() {
        grantStorage();
        TuneActivity tune = openTunes(AppHost.launch().get());
        runTuneService();
        UtilityTune tunes = UtilityTune.getInstance();

        // With tune 1's mp3 hidden, the unlock download fails.
        server.hide("Dailytunes/1/1.mp3");
        row(tune, 1).findViewById(R.id.tuneUnlockImg).performClick();
        // On failure the status goes back to the unlock icon and the downloaded count drops back
        // to 0.
        assertTrue(AppHost.waitFor(() -> tunes.mp3Status.get(1) == R.mipmap.unlock && tunes.totalTuneDownloaded == 0, 20));
        idle();
        View row1 = row(tune, 1);
        assertEquals(View.VISIBLE, row1.findViewById(R.id.tuneUnlockImg).getVisibility());
        assertEquals(View.GONE, row1.findViewById(R.id.tuneShareImg).getVisibility());
        // No partial file is left behind.
        assertFalse(tuneFile(1).exists());

        server.unhide("Dailytunes/1/1.mp3");
        row1.findViewById(R.id.tuneUnlockImg).performClick();
        // While a download runs, another tap gives a toast and starts nothing, so the count below
        // ends at 1 rather than 2.
        row1.findViewById(R.id.tuneUnlockImg).performClick(); // a second tap while it downloads
        assertEquals("It's downloading...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> tunes.isUnLocked.get(1), 20));
        idle();
        assertTrue(tuneFile(1).exists());
        assertEquals(View.VISIBLE, row(tune, 1).findViewById(R.id.tuneShareImg).getVisibility());
        assertEquals(1, tunes.totalTuneDownloaded);
    }

    @Test
    public void aPurchaseLiftsTheWeeklyTuneLimitAndThePlannerKeepsATunePerWeekday() {
        // A test purchase of the infinite SKU makes the user Pro before the app starts.
        IabHelper.setTestPurchase(InAppPurchase.SKU_INFINITE);
        grantStorage();
        TuneActivity tune = openTunes(AppHost.launch().get());
        runTuneService();
        unlock(tune, 0);
        unlock(tune, 2);

        // As Pro, setting the app tune opens no error dialog and picks this tune for all seven
        // days.
        row(tune, 0).findViewById(R.id.setAppTuneImg).performClick();
        idle();
        assertNull(tune.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("This tune is selected for all days", ShadowToast.getTextOfLatestToast());

        ((TabLayout) tune.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // The planner is the list whose adapter is a TunePlanAdapter; index 2 is WED, so the days
        // run from Monday.
        ListView planner = listOf(tune, TunePlanAdapter.class);
        assertEquals("WED", text(child(planner, 2), R.id.dayTitle));
        assertEquals("Morning Bell", text(child(planner, 2), R.id.tuneTitle));

        // Wednesday gets another downloaded tune
        child(planner, 2).findViewById(R.id.tuneSelect).performClick();
        // The choice dialog lists downloaded tunes only: tunes 0 and 2, so two items.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listViewDailog);
        idle();
        assertEquals(2, choices.getCount());
        assertEquals("Temple Flute", text(choices.getChildAt(1), R.id.tuneTitle));
        // Position 1, id 1, picks Temple Flute for Wednesday alone.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        for (int day = 0; day < 7; day++) {
            assertEquals(day == 2 ? "Temple Flute" : "Morning Bell", text(child(planner, day), R.id.tuneTitle));
        }

        // Morning Bell for the week again: Wednesday has another tune, so the day list opens with Morning Bell's days checked
        ((TabLayout) tune.findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        // Since Wednesday now has another tune, setting Morning Bell again opens a day list rather
        // than a toast.
        row(tune, 0).findViewById(R.id.setAppTuneImg).performClick();
        idle();
        ListView days = ShadowDialog.getLatestDialog().findViewById(R.id.listViewDailog);
        for (int day = 0; day < 7; day++) {
            assertEquals(day != 2, ((CheckBox) child(days, day).findViewById(R.id.checkbox)).isChecked());
        }
    }

    @Test
    public void theTunesAreListedAgainAfterARotation() {
        grantStorage();
        MainActivity main = AppHost.launch().get();
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_tune);
        // A controller is kept, so the activity can be recreated the way a rotation would.
        ActivityController<TuneActivity> tune = AppHost.startNextController(TuneActivity.class);
        // Time for the permission check, which passes at once because storage was granted
        // beforehand.
        AppHost.pass(Duration.ofSeconds(1));
        runTuneService();
        // After recreation the list is built again from UtilityTune and shows all three tunes.
        tune.recreate();
        idle();
        assertEquals(3, listOf(tune.get(), TuneAllAdapter.class).getCount());
    }

    @Test
    public void aStartAfterTheListDownloadEndedDownloadsAgain() {
        grantStorage();
        // With the whole tune list hidden, the service's download fails and it stops itself.
        server.hide("Dailytunes");
        openTunes(AppHost.launch().get());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A start command with flags 0 and start id 1, as the system sends for a first start.
        ServiceController<DownloadTuneInfo> service = Robolectric.buildService(DownloadTuneInfo.class, intent).create().startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 30));
        // Only lets a moment pass for the stop to settle; the result is not checked.
        AppHost.waitFor(() -> false, 1);

        server.unhide("Dailytunes");
        // A later start on the same service instance, start id 2, must download the list again.
        service.startCommand(0, 2); // the tunes screen is opened again
        assertTrue(AppHost.waitFor(() -> UtilityTune.getInstance().mTuneInfo.size() == 3, 30));
    }

    @Test
    public void dailyImagesStayInTheAppWhenTheStorageFolderCantBeMade() throws Exception {
        // Subscribing needs the channel catalogue, which setUp hid.
        server.unhide("allin1new");
        MainActivity main = SubscribeFragmentTest.launch();
        SubscribeFragmentTest.subscribe(main, 1); // Mystics Verses: its daily images 7|8|9 go to the app's own folder
        // The stored ids put the newest first after the leading -1: images 7, 8 and 9 read as
        // 9|8|7.
        assertTrue(AppHost.waitFor(() -> MyApplication.getInstance().getDailyImageIds().equals("-1|9|8|7"), 10));
        // a file stands where the storage folder would be made
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName() + "/Files");
        // A plain file at the folder's path makes creating that folder fail.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        // Granting storage leads the app to try the external folder, and the images must still be
        // found in its private DailyImageUtility directory.
        allowStorage(openTunes(main));
        for (String id : new String[]{"7", "8", "9"}) {
            assertTrue(id, new File(main.getDir("DailyImageUtility", Context.MODE_PRIVATE), id + ".jpg").exists());
        }
    }

    // ---- the host's part and small finders ----

    /** The user taps the tunes item of the bottom bar; the system starts TuneActivity. */
    private TuneActivity openTunes(MainActivity main) {
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_tune);
        TuneActivity tune = AppHost.startNext(TuneActivity.class);
        // It checks the permission after 500 ms.
        AppHost.pass(Duration.ofSeconds(1)); // it checks the permission after 500 ms
        return tune;
    }

    /** The storage permission: OK asks for it, the user grants it. */
    private static void allowStorage(TuneActivity tune) {
        // The explanation dialog must be showing before OK is tapped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(tune).getLastRequestedPermission();
        // Grants in the shadow application as well, so later permission checks agree with the
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // All entries are left at 0, which is PERMISSION_GRANTED.
        int[] granted = new int[request.requestedPermissions.length];
        tune.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The user granted the storage permission earlier. */
    private static void grantStorage() {
        // Both read and write are granted, as the screen asks for them together.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system runs the service TuneActivity started, until it stops itself. */
    private void runTuneService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Confirms that the started service is DownloadTuneInfo before running it.
        assertEquals(DownloadTuneInfo.class.getName(), intent.getComponent().getClassName());
        // Create, then one start command, as the system would run it.
        ServiceController<DownloadTuneInfo> service = Robolectric.buildService(DownloadTuneInfo.class, intent).create().startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 30));
        idle();
    }

    private void unlock(TuneActivity tune, int index) {
        row(tune, index).findViewById(R.id.tuneUnlockImg).performClick();
        // Unlocking is done when UtilityTune's flag for this index turns true.
        assertTrue(AppHost.waitFor(() -> UtilityTune.getInstance().isUnLocked.get(index), 20));
        idle();
    }

    private static File tuneFile(int index) {
        // Where an unlocked tune is saved: tune 1 is Android/data/dailypedia/1/1.mp3 under
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/dailypedia/" + index + "/" + index + ".mp3");
    }

    private static void idle() {
        AppHost.pass(Duration.ofMillis(200));
    }

    /** The row of the "All Tunes" list that shows this tune (newest first). */
    private static View row(TuneActivity tune, int index) {
        ListView list = listOf(tune, TuneAllAdapter.class);
        // The newest tune is listed first: with three tunes, index 0 is position 2 and index 2 is
        // position 0.
        return child(list, list.getCount() - 1 - index);
    }

    private static View child(ListView list, int position) {
        // Scrolls the position into view; getChildAt counts only visible rows, so with position 5
        // and first visible 3 the row is child 2.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ListView listOf(TuneActivity tune, Class<?> adapterType) {
        return find(tune.getWindow().getDecorView(), adapterType);
    }

    private static ListView find(View view, Class<?> adapterType) {
        // Depth-first search for the first ListView whose adapter is of the given type; null when
        // there is none.
        if (view instanceof ListView && adapterType.isInstance(((ListView) view).getAdapter())) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
