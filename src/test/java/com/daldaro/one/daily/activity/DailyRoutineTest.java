/*
 * Robolectric tests that drive the app as a user would and check the daily routine: a reminder
 * alarm and its notification, background music across phone calls, buying Pro, the navigation
 * drawer, the rollover to a new day, and which quote indices calculateDays picks. openChannel
 * subscribes three channels on the Browse tab, submits them and opens the first Daily row in
 * DailyActivity. stop, resume, settle and drawFrames take the host's part: they move activities
 * through lifecycle callbacks, advance app time, run posted handler work and draw frames so
 * animations finish. setUp gives each test a fresh process and a started server before any of this
 * runs.
 */
package com.daldaro.one.daily.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.IabHelper;
import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.ReceiverBroadCast;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.service.InAppPurchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** J9 reminder, J10 music, J12 Go Pro, J13 drawer, J14 a new day, and the rule of the quotes shown up to today. */
@RunWith(RobolectricTestRunner.class)
public class DailyRoutineTest {

    private Application app;
    /**
     * Set by openChannel and then read by wisdomRows, backToMain, navigationButton and the tests,
     * so those need openChannel to run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before the Application is read and the server started, so every test begins from
        // the state freshProcess leaves.
        AppHost.freshProcess();
        app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
    }

    /** As a user: launch, subscribe the first three channels of the Browse tab, Submit, then tap the first channel of the Daily tab. */
    private DailyActivity openChannel() {
        main = AppHost.launch().get();
        // The Browse list is only checked once the first-launch flag has been cleared, that is,
        // once the first launch has run.
        assertTrue(AppHost.waitFor(() -> !MyApplication.getInstance().isAppLaunchedFirstTime(), 60));
        // The loop below clicks children 0, 1 and 2, so at least three channel rows must be laid
        // out first.
        assertTrue(AppHost.waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvSubscribe)).getChildCount() >= 3, 10));
        for (int i = 0; i < 3; i++) {
            ((RecyclerView) main.findViewById(R.id.rvSubscribe)).getChildAt(i).findViewById(R.id.subscribeButton).performClick();
        }
        main.btn_submit.performClick();
        // Submitting the three subscriptions should leave exactly three shown rows on the Daily
        // tab; the test polls because wisdomRows is empty until the list is shown.
        assertTrue(AppHost.waitFor(() -> wisdomRows().size() == 3, 30));
        // Drawing frames runs the rows' animations to their end before the tap.
        drawFrames(main);
        wisdomRows().get(0).performClick();
        // Waits for the start request without taking it off the queue; AppHost.startNext then
        // brings up the DailyActivity.
        nextStarted(false);
        DailyActivity daily = AppHost.startNext(DailyActivity.class);
        // MainActivity is now covered by DailyActivity, so the host pauses and stops it.
        stop(main);
        // A condition that is never true makes waitFor just let one unit of app time pass; its
        // result is ignored here and wherever else this pattern appears.
        AppHost.waitFor(() -> false, 1);
        return daily;
    }

    /**
     * Collects the rows of rvNumbers whose quote layout is shown. It returns an empty list while
     * the list is absent or hidden, so callers poll until the size they expect is reached.
     */
    private List<View> wisdomRows() {
        List<View> rows = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.rvNumbers);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.layoutShowQuote).isShown()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The host's part when activities leave the screen (finished, covered, or the user went Home). */
    private static void stop(Activity... activities) {
        // Pauses and then stops each activity in the order given, matching the platform's onPause
        // before onStop.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : activities) {
            host.callActivityOnPause(activity);
            host.callActivityOnStop(activity);
        }
    }

    /** The host's part when the user comes back to an activity. */
    private static void resume(Activity activity) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Restart, start, resume is the platform's order for an activity coming back from stopped,
        // so this only fits an activity that stop has already handled.
        host.callActivityOnRestart(activity);
        host.callActivityOnStart(activity);
        host.callActivityOnResume(activity);
    }

    /** A second of app time, the activity's handler thread running what falls due in it and the screen showing what that posts. */
    private static void settle(DailyActivity daily) {
        // Ten steps of 100 ms make up the second. The looper is idled after each step, so work
        // falls due and runs step by step rather than all at once at the end.
        for (int i = 0; i < 10; i++) {
            AppHost.pass(Duration.ofMillis(100));
            shadowOf(((Handler) daily.mHandler).getLooper()).idle();
        }
        // A zero-length pass lets the screen show what the last idle posted.
        AppHost.pass(Duration.ZERO);
    }

    /** The host's part: the screen draws its frames for a second, which runs the views' animations to their end. */
    private static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused for every frame; Bitmap.createBitmap
        // rejects a zero width or height, so the window must already be laid out.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten draws 100 ms apart cover one second of app time.
        for (int i = 0; i < 10; i++) {
            root.draw(new Canvas(frame));
            AppHost.pass(Duration.ofMillis(100));
        }
    }

    /** The activity the app asked the system to start (taken off the queue when take). */
    private Intent nextStarted(boolean take) {
        // Polls up to 5 for a start request. With take set to false the request stays queued for
        // the next reader, and with true it is removed so the next check sees a later request.
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
        return take ? shadowOf(app).getNextStartedActivity() : shadowOf(app).peekNextStartedActivity();
    }

    /**
     * The user goes back from the channel: DailyActivity handles back, then the host stops it and
     * brings main back to the screen.
     */
    private void backToMain(DailyActivity daily) {
        daily.onBackPressed();
        stop(daily);
        resume(main);
    }

    @Test
    public void reminderIsSetFiredAndTurnedOff() throws Exception {
        DailyActivity daily = openChannel();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        View alarmButton = daily.findViewById(R.id.alarm_btn);

        alarmButton.performClick();
        TimeActivity time = AppHost.startNext(TimeActivity.class);
        ((ViewGroup) time.findViewById(R.id.btn_Done).getParent()).getChildAt(0).performClick(); // Cancel
        stop(time);
        // Cancel leaves the reminder off and schedules no alarm.
        assertFalse(MyApplication.getInstance().isNotification());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        alarmButton.performClick();
        time = AppHost.startNext(TimeActivity.class);
        time.findViewById(R.id.btn_Done).performClick();
        stop(time);
        assertTrue(MyApplication.getInstance().isNotification());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Done schedules an alarm that repeats once a day, and its PendingIntent targets
        // ReceiverBroadCast with the action AlarmRepeat.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("AlarmRepeat", alarmIntent.getAction());
        assertEquals(ReceiverBroadCast.class.getName(), alarmIntent.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While DailyActivity is resumed, firing the alarm must post no notification.
        alarm.operation.send();
        AppHost.waitFor(() -> false, 1);
        assertEquals("no reminder while the app is on screen", 0, shadowOf(notifications).size());
        stop(daily);
        // Once DailyActivity is stopped, the same alarm posts the reminder, and tapping it opens
        // SplashActivity.
        alarm.operation.send();
        AppHost.waitFor(() -> false, 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dailypedia All in 1", shadowOf(notification).getContentText());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With the reminder on, the alarm button turns it off straight away, without TimeActivity,
        // and the alarm is cancelled.
        alarmButton.performClick();
        assertFalse(MyApplication.getInstance().isNotification());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Existing notifications are cleared first, so the count below only sees what the late
        // alarm posts.
        notifications.cancelAll();
        alarm.operation.send(); // one already on its way
        AppHost.waitFor(() -> false, 1);
        assertEquals("no reminder once it is off", 0, shadowOf(notifications).size());
    }

    @Test
    public void musicPlaysStopsAndPausesDuringACall() {
        // Registers the bundled background music with the media shadow so MediaPlayer can prepare
        // and play it in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.background_music),
                new ShadowMediaPlayer.MediaInfo());
        DailyActivity daily = openChannel();
        ImageButton volume = daily.findViewById(R.id.volume_logo);

        volume.performClick();
        // Kept in a local variable so the player can still be checked after the field on
        // MyApplication becomes null.
        MediaPlayer player = MyApplication.getInstance().myMediaPlayer;
        assertTrue(player.isPlaying());
        // settle lets the posted icon update reach the screen before the drawable is checked.
        settle(daily);
        assertEquals(R.mipmap.music_yes_logo, shadowOf(volume.getDrawable()).getCreatedFromResId());

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing and then off-hook pauses the music, and idle plays it again.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(player.isPlaying());
        // back in the app after the call, the user later dials out
        stop(daily);
        resume(daily);
        settle(daily); // the call listener is registered again
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(player.isPlaying());
        settle(daily); // the resumed music's own image update is shown before the click

        volume.performClick();
        // Turning music off clears the shared player field; the local reference confirms playback
        // stopped and the icon switched to the off image.
        assertTrue(AppHost.waitFor(() -> MyApplication.getInstance().myMediaPlayer == null, 3));
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.music_no_logo, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void goProBuysThroughTheBillingStandIn() {
        DailyActivity daily = openChannel();
        daily.findViewById(R.id.start_logo).performClick(); // a saved favourite
        backToMain(daily);
        // The ad-free tab shows the non-Pro layout, with its benefits and a buy button priced from
        // IabHelper.PRICE.
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_ad_free);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.layout_non_pro) != null && main.findViewById(R.id.layout_non_pro).isShown(), 5));
        String benefits = AppHost.visibleTexts(main);
        assertTrue(benefits, benefits.contains("Subscribe to unlimited channels"));
        View buy = main.findViewById(R.id.layout_non_pro).findViewById(R.id.btn_onGoPro);
        assertEquals("Get Dailypedia Pro for " + IabHelper.PRICE, ((TextView) buy).getText().toString());

        // With no test purchase set, buying leaves the user non-Pro and the non-Pro layout on
        // screen.
        buy.performClick();
        AppHost.waitFor(() -> false, 1);
        assertFalse(MyApplication.getInstance().isProMember());
        assertTrue(main.findViewById(R.id.layout_non_pro).isShown());

        // Once SKU_INFINITE is set as the test purchase, buying makes the user Pro and shows the
        // Pro layout, whose counts reflect the three subscriptions and the one favourite saved
        // above.
        IabHelper.setTestPurchase(InAppPurchase.SKU_INFINITE);
        buy.performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.layout_pro) != null && main.findViewById(R.id.layout_pro).isShown(), 5));
        assertTrue(MyApplication.getInstance().isProMember());
        String pro = AppHost.visibleTexts(main);
        assertTrue(pro, pro.contains("Subscribed to 3 channels") && pro.contains("Downloaded 0 Daily Tunes")
                && pro.contains("Saved 1 favorite quotes"));

        // In the opened drawer, the title now shows the prime-member text.
        navigationButton().performClick();
        assertEquals(app.getString(R.string.txt_a_prime_member), ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void theLimitDialogLeadsToGoPro() {
        for (int i = 0; i < 10; i++) { // saved on earlier days, as DailyActivity saves them
            ContentValues favourite = new ContentValues();
            favourite.put("app_id", "1");
            favourite.put("title_name", "MysticsDaily");
            favourite.put("app_quote", "Quote " + i);
            favourite.put("app_quote_id", i);
            // Ten favourites fill the free allowance, so the first star tap below opens the limit
            // dialog instead of saving.
            DatabaseManager.getInstance(app).addFavoriteEntry(favourite);
        }
        DailyActivity daily = openChannel();
        View star = daily.findViewById(R.id.start_logo);

        star.performClick();
        DialogFragment dialog = limitDialog(daily);
        // The dialog's know-more button opens MainActivity on the non-Pro layout.
        dialog.getView().findViewById(R.id.btn_know_more).performClick();
        MainActivity goPro = AppHost.startNext(MainActivity.class);
        AppHost.waitFor(() -> false, 1);
        assertTrue(goPro.findViewById(R.id.layout_non_pro).isShown());

        // A second star tap shows the dialog again, and buying from it makes the user Pro.
        star.performClick();
        IabHelper.setTestPurchase(InAppPurchase.SKU_INFINITE);
        limitDialog(daily).getView().findViewById(R.id.btn_onGoPro).performClick();
        assertTrue(AppHost.waitFor(() -> MyApplication.getInstance().isProMember(), 3));
        star.performClick();
        // As a Pro member the third tap saves the favourite: 10 + 1 = 11.
        assertEquals("the Pro member saves an 11th favourite", 11, DatabaseManager.getInstance(app).getTotalFavoriteItems());
    }

    private DialogFragment limitDialog(DailyActivity daily) {
        // Waits up to 3 for the fragment tagged "dialog", then checks that it carries the
        // free-limit message.
        AppHost.waitFor(() -> daily.getSupportFragmentManager().findFragmentByTag("dialog") != null, 3);
        DialogFragment dialog = (DialogFragment) daily.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Free users can save up to 10 favorites. Become a Pro member to save unlimited favorites.",
                ((TextView) dialog.getView().findViewById(R.id.top_error_txt)).getText().toString());
        return dialog;
    }

    private View navigationButton() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's first ImageButton child is taken as the menu button; the test fails if the
        // toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no menu button");
    }

    @Test
    public void drawerShowsTheFreeUserAndRatesAndSharesTheApp() {
        backToMain(openChannel());
        navigationButton().performClick();
        // Drawing frames runs the drawer's open animation so that isDrawerOpen holds.
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // A free user sees the you_user_free title in the drawer.
        assertEquals(app.getString(R.string.you_user_free), ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        NavigationView drawer = main.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_fav, 0);
        // Favourites starts MyFavoriteActivity; the request is taken so the next check sees the
        // next request.
        assertEquals(MyFavoriteActivity.class.getName(), nextStarted(true).getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_rate_dailypedia, 0);
        AppHost.waitFor(() -> false, 1);
        // The positive button of the rate dialog opens a market URI for this package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(true).getDataString());

        drawer.getMenu().performIdentifierAction(R.id.nav_share_dailypeida, 0);
        // Share opens a chooser that wraps a share intent whose text ends with the store link for
        // this package.
        Intent chooser = nextStarted(true);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void aNewDayAdvancesTheQuotesAndResetsTheReadMarks() {
        DailyActivity daily = openChannel();
        // No ad view is created on the first day.
        assertNull("no ads on the first day", daily.adView);
        backToMain(daily);
        // Switching to Browse and back to Daily rebuilds the Daily list.
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
        drawFrames(main);
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_daily);
        assertTrue(AppHost.waitFor(() -> wisdomRows().size() == 3, 5));
        // A hidden statusLayout means the row is marked read; the first row was opened above.
        assertFalse("read today", wisdomRows().get(0).findViewById(R.id.statusLayout).isShown());
        List<String> firstDay = new ArrayList<>();
        for (View row : wisdomRows()) {
            firstDay.add(((TextView) row.findViewById(R.id.masterQuote)).getText().toString());
        }

        stop(main);
        // the host's part: a night passes. The app keeps the last day it counted as "date|count"; that day is now yesterday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String counted = MyApplication.getInstance().getSharedPreferences().getString("timeStamp_days", "");
        // Only the date before the | is replaced, with yesterday's in yyyy.MM.dd form; the stored
        // count after it is kept.
        MyApplication.getInstance().getSharedPreferences().edit().putString("timeStamp_days",
                new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(yesterday.getTime()) + "|" + counted.split("\\|")[1]).commit();
        // On resume the app sees a new day: each channel's quote number should reach 3 and the
        // days-open count should become 2.
        resume(main);
        drawFrames(main);
        assertTrue(AppHost.waitFor(() -> {
            List<SubscribeClass> channels = DatabaseManager.getInstance(app).getSubscribeAppInfo(false);
            return channels.stream().allMatch(channel -> channel.getQuoteNumber() == 3);
        }, 5));
        assertEquals(2, MyApplication.getInstance().getNoOfDaysAppOpen());
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_daily);
        assertTrue(AppHost.waitFor(() -> wisdomRows().size() == 3, 5));
        for (int i = 0; i < 3; i++) {
            View row = wisdomRows().get(i);
            // Each row shows a different quote than on the first day and is marked unread again.
            assertNotEquals(firstDay.get(i), ((TextView) row.findViewById(R.id.masterQuote)).getText().toString());
            assertTrue("unread again", row.findViewById(R.id.statusLayout).isShown());
        }

        wisdomRows().get(0).performClick();
        nextStarted(false);
        DailyActivity secondDay = AppHost.startNext(DailyActivity.class);
        // From the second day on, DailyActivity creates its ad view.
        assertTrue("ads from the second day", AppHost.waitFor(() -> secondDay.adView != null, 3));
    }

    /** BaseActivity.calculateDays: which quotes DailyActivity pages through, ending on today's. */
    @Test
    public void quotesUpToTodayFollowTheChannelsDayCount() {
        // Only created, not started; calculateDays works on the fields of MyApplication set below.
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).create().get();
        MyApplication channel = MyApplication.getInstance();
        // Each channel has 8 quotes, so indices run from 0 to 7.
        channel.total_record = 8;

        channel.setNoOfDiffDays(2); // quote number 2: the third day
        daily.calculateDays(daily, true);
        // A day count of 2 shows days 0 to 2 in order, and the first date entry is today's day and
        // month.
        assertEquals(3, daily.noOfQuotes_to_show);
        assertArrayEquals(new int[]{0, 1, 2}, daily.quotes_index);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), Integer.parseInt(channel.item_day[0]));
        assertEquals(today.get(Calendar.MONTH), channel.item_month[0]);

        channel.setNoOfDiffDays(9); // past the last quote: the last 8, ending on today's (index 9 % 8)
        daily.calculateDays(daily, true);
        assertEquals(8, daily.noOfQuotes_to_show);
        // Tracing 9 % 8 = 1: the window holds 8 quotes and ends at index 1, so it starts at 2 and
        // wraps past 7 to 0 and 1.
        assertArrayEquals(new int[]{2, 3, 4, 5, 6, 7, 0, 1}, daily.quotes_index);

        channel.setShowRandomQuotes(true);
        channel.setRandomNumbersArray("5,0,7,2,4,1,6,3");
        channel.setNoOfDiffDays(2);
        daily.calculateDays(daily, true);
        assertEquals(3, daily.noOfQuotes_to_show);
        // With random order on, quotes_index is the whole stored random array, while the count
        // still follows the day count, 3.
        assertArrayEquals(new int[]{5, 0, 7, 2, 4, 1, 6, 3}, daily.quotes_index);
    }
}
