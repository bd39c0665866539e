/*
 * Robolectric tests that use the app as a user would and check the quote reader, the favourite
 * star, sharing and the favourites screen. Each test starts from a reset process with the content
 * server running. openChannel launches MainActivity through the splash, and on a first launch it
 * subscribes the four Mystics channels and waits for their downloads. It then taps the channel on
 * the Daily tab and returns the DailyActivity that starts. The main field is shared across calls
 * within a test, so later channels reuse the same MainActivity until a test finishes it. Page
 * contents are read through currentPage and shown, and database state through DatabaseManager.
 */
package com.daldaro.one.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IabHelper;
import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.DailyImageUtility;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.fragment.ErrorDialogFragment;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.service.InAppPurchase;
import com.facebook.FacebookActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** J5 read quotes, J6 favourite a quote, J7 share a quote, J8 the favourites screen, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the Daily tab's four channels fit on the screen
public class DailyActivityTest {

    // the server's folders 0, 6, 12 and 18: category Mystics, templates T1, T2, T3 and T4
    private static final String T1 = "Mystics Daily", T2 = "Mystics Voices", T3 = "Mystics Stories", T4 = "Mystics Verses";
    // subscribed today, a channel shows its quotes 1 to 3; today's (quote 3) is the last page
    private static final List<String> TODAY_T1 = List.of("Let go of what you cannot change.");
    /**
     * Compared with texts(currentPage(...)), so each list holds every shown non-empty TextView of
     * the page in view-tree order; the favourites test expects the same texts there.
     */
    private static final List<String> TODAY_T4 = List.of("Verse 3", "Small steps still move you forward.", "Keep going.");

    /**
     * The application context, used for string resources, the clipboard service and
     * DatabaseManager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept across openChannel and openFavourites calls within one test; openChannel replaces it
     * only when it is null or finishing, so later channels skip the launch and the subscription.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the app's singletons and static lists and waits for an earlier test's threads and
        // downloads, so every test begins as a first launch with nothing subscribed.
        AppHost.freshProcess();
        // The server the launch downloads the catalogue, quote databases and images from;
        // openChannel cannot finish without it.
        AppHost.startServer();
    }

    @Test
    public void readsTodaysAndEarlierQuotesOfEachTemplate() {
        // Split on dots: index 1 is read as the month (1 to 12, hence the minus one into
        // MONTHS_ARRAY) and index 2 as the day shown in todayDate.
        String[] today = MyApplication.getInstance().getTimestamp().split("\\.");
        Map<String, List<String>> pages = Map.of(T1, TODAY_T1, T4, TODAY_T4,
                T2, List.of("Ilan Moss Says", "A quiet mind sees clearly."),
                T3, List.of("Story 3", "Rest is part of the work."));
        // The first pass launches and subscribes; the other three reuse that MainActivity.
        for (String title : List.of(T1, T2, T3, T4)) {
            DailyActivity daily = openChannel(title);
            ViewPager pager = daily.findViewById(R.id.viewPager);
            // Three pages hold quotes 1 to 3, and the pager opens on index 2, the last one, which
            // is today's quote.
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(2, pager.getCurrentItem());
            assertEquals(pages.get(title), texts(currentPage(pager)));
            assertNotNull(((ImageView) currentPage(pager).findViewById(R.id.master_image)).getDrawable());
            // Action bar title, day, then month name; a month of 1 gives MONTHS_ARRAY[0].
            assertEquals(List.of(title, today[2], AppConstants.MONTHS_ARRAY[Integer.parseInt(today[1]) - 1]),
                    Stream.of(R.id.actionBarTitle, R.id.todayDate, R.id.todayMonth)
                            .map(id -> ((TextView) daily.findViewById(id)).getText().toString()).collect(Collectors.toList()));
            // Back closes DailyActivity, so the next pass taps the Daily tab of the same
            // MainActivity.
            daily.onBackPressed();
        }
    }

    @Test
    public void theStarAddsAndRemovesTheQuoteInFavourites() {
        DailyActivity daily = openChannel(T2);
        ImageButton star = daily.findViewById(R.id.start_logo);
        // getCreatedFromResId names the mipmap the star's drawable came from, so the icon swap is
        // checked without comparing bitmaps.
        assertEquals(R.mipmap.favorites_unselected, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.favorites_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
        // One favourite row, read as quote|category|template; for T2 the category field holds the
        // name shown above the quote.
        assertEquals(List.of("A quiet mind sees clearly.|Ilan Moss|T2"), favourites());

        // A second tap on the same quote removes its row and leaves favourites() empty.
        star.performClick();
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.favorites_unselected, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(List.of(), favourites());
    }

    @Test
    public void sharesAQuoteThroughEachMenuItem() {
        DailyActivity daily = openChannel(T1);
        // Item 0 ends in the toast the app shows when the app it shares through is not installed.
        share(daily, 0);
        assertEquals("Sorry, WhatsApp is not installed in your phone!", ShadowToast.getTextOfLatestToast());

        share(daily, 1);
        // nextStarted consumes this start, so the chooser check below sees only the next one.
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());

        share(daily, 2);
        // Item 2 wraps a send intent in a chooser; the message is the inner intent's EXTRA_TEXT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The message starts with the author, a colon and the quote in quotes, then the app's
        // sharing string; anything after that is not checked.
        assertTrue(message, message.startsWith("Amara Vale:  \"Let go of what you cannot change.\"\n"
                + app.getString(R.string.quote_sharing_txt)));

        share(daily, 3);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 3 copies the same message to the clipboard.
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the same quote from the favourites screen
        daily.findViewById(R.id.start_logo).performClick();
        // The star has saved the quote, so the favourites screen has a page to share.
        daily.onBackPressed();
        MyFavoriteActivity favourites = openFavourites();
        share(favourites, 2);
        // Sharing from the favourites screen builds the same message as DailyActivity does.
        assertEquals(message, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesScreenPagesThroughAndRemovesTheSavedQuotes() {
        openChannel(T1).onBackPressed();
        // With no favourites saved, the favourites screen finishes at once and shows the
        // add_to_favorite toast.
        assertTrue(openFavourites().isFinishing());
        assertEquals(app.getString(R.string.add_to_favorite), ShadowToast.getTextOfLatestToast());

        // One favourite from T1, then one from T4; the favourites pager opens on the last page,
        // T4's.
        for (String title : List.of(T1, T4)) {
            DailyActivity daily = openChannel(title);
            daily.findViewById(R.id.start_logo).performClick();
            daily.onBackPressed();
        }
        MyFavoriteActivity favourites = openFavourites();
        ViewPager pager = favourites.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(TODAY_T4, texts(currentPage(pager)));
        // Without a smooth scroll the page is in place once currentPage idles the looper.
        pager.setCurrentItem(0, false);
        assertEquals(TODAY_T1, texts(currentPage(pager)));

        View star = favourites.findViewById(R.id.start_logo);
        // The star removes the quote of the page in view (T1's); the pager and the table keep only
        // T4's.
        star.performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(TODAY_T4, texts(currentPage(pager)));
        assertEquals(List.of("Small steps still move you forward.|Verse 3|T4"), favourites());

        // Removing the last favourite brings up the all-removed dialog instead of an empty pager.
        star.performClick();
        // the progress dialogs of the Daily tab came before
        assertTrue(AppHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 5));
        AlertDialog allRemoved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(allRemoved).getMessage().toString().startsWith("You have removed all your favorite quotes."));
        assertEquals(List.of(), favourites());
        allRemoved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work the button click posted before isFinishing is checked.
        AppHost.pass(Duration.ZERO);
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void databaseManagerReadsQuotesByIndexAndKeepsFavouritesPerChannel() {
        // Opening a channel once subscribes the four channels and downloads the quote databases
        // read below.
        openChannel(T1).onBackPressed();
        DatabaseManager database = DatabaseManager.getInstance(app);
        Map<String, String> fifthQuotes = new HashMap<>();
        // Quote 5 of each channel, read from its own local database with its template id; four map
        // entries mean four distinct template ids.
        for (SubscribeClass channel : database.getSubscribeAppInfo(false)) {
            fifthQuotes.put(channel.getTemplateId(), database.readQuoteUsingIndex(channel.getAppLocalDbPath(), 5, channel.getTemplateId()));
        }
        // quote||category; for T4 meaning||shloka
        assertEquals(Map.of("T1", "Rest is part of the work.||Mystics", "T2", "Small steps still move you forward.||Ilan Moss",
                "T3", "Every storm runs out of rain.||Story 5", "T4", "Accept.||Let go of what you cannot change."), fifthQuotes);

        // the same quote number saved in two channels: the star of one channel removes only its own
        saveFavourites("1", "MysticsDaily", 1);
        // Both channels get quote number 0, under different app ids and titles.
        saveFavourites("7", "MysticsVoices", 1);
        // Cleared first so the assertion sees only what getFavoriteDataOfTheApp adds for app 7.
        MyApplication.getInstance().favQuoteIdsList.clear();
        database.getFavoriteDataOfTheApp("7");
        assertEquals(List.of(0), MyApplication.getInstance().favQuoteIdsList);
        // Deleting quote 0 by the MysticsDaily title leaves app 7's row with the same quote
        // number.
        database.deleteFavTableSingleRow(0, "MysticsDaily");
        assertEquals(1, database.getTotalFavoriteItems());
        assertEquals("7", database.getFavoriteQuoteInfo().get(0).getAppId());
    }

    @Test
    public void aFreeUserKeepsAndSeesTenFavouritesAndAPurchaseLiftsTheLimit() {
        // Twelve rows go straight into the table, past the free limit of ten that the star
        // enforces.
        saveFavourites("1", "MysticsDaily", 12); // saved while Pro
        DailyActivity daily = openChannel(T3);
        daily.findViewById(R.id.start_logo).performClick();
        // Lets the dialog's fragment transaction commit before findFragmentByTag looks it up.
        AppHost.pass(Duration.ZERO);
        ErrorDialogFragment limit = (ErrorDialogFragment) daily.getSupportFragmentManager().findFragmentByTag("dialog");
        // The limit text has "total" replaced by 10, and the refused star leaves the count at 12.
        assertEquals(app.getString(R.string.txt_favorites_total).replace("total", "10"),
                ((TextView) limit.getView().findViewById(R.id.top_error_txt)).getText().toString());
        assertEquals(12, DatabaseManager.getInstance(app).getTotalFavoriteItems());
        daily.onBackPressed();

        MyFavoriteActivity favourites = openFavourites();
        ViewPager pager = favourites.findViewById(R.id.viewPager);
        // A free user's pager shows ten of the twelve saved quotes.
        assertEquals(10, pager.getAdapter().getCount());
        favourites.findViewById(R.id.start_logo).performClick();
        assertEquals(10, pager.getAdapter().getCount());
        // One removal leaves eleven rows, still above the cap, so the pager keeps showing ten.
        assertEquals(11, DatabaseManager.getInstance(app).getTotalFavoriteItems());
        favourites.onBackPressed();

        // bought: the app starts again and its billing check makes the user Pro
        IabHelper.setTestPurchase(InAppPurchase.SKU_INFINITE);
        // A finished MainActivity makes openChannel launch again, so the billing check runs with
        // the test purchase set.
        main.finish();
        daily = openChannel(T3);
        assertTrue(MyApplication.getInstance().isProMember());
        daily.findViewById(R.id.start_logo).performClick();
        // As Pro the star adds a row to the eleven, past the former cap.
        assertEquals(12, DatabaseManager.getInstance(app).getTotalFavoriteItems());
        daily.onBackPressed();
        pager = openFavourites().findViewById(R.id.viewPager);
        // All twelve are shown once the cap is lifted.
        assertEquals(12, pager.getAdapter().getCount());
    }

    /**
     * The user's way to a channel: launch (again, once MainActivity has finished); on the first launch subscribe
     * the four Mystics channels on the Browse tab and Submit; then tap the channel on the Daily tab.
     */
    private DailyActivity openChannel(String title) {
        // A finished MainActivity, such as after main.finish(), forces a new launch.
        if (main == null || main.isFinishing()) {
            main = AppHost.launch().get();
            // isAppLaunchedFirstTime turns false once the first launch's setup is done; this waits
            // up to 60 s for it.
            assertTrue(AppHost.waitFor(() -> !MyApplication.getInstance().isAppLaunchedFirstTime(), 60));
            // Only a launch with too few subscribed channels goes through the Browse tab; later
            // launches in the same test find them subscribed.
            if (!MyApplication.getInstance().isMinAppSubscribed()) {
                for (String channel : List.of(T1, T2, T3, T4)) {
                    item(channel).findViewById(R.id.subscribeButton).performClick();
                }
                // Four marked channels are at least the three Subscribe_Fragment needs before its
                // bar shows Submit.
                assertTrue(main.btn_submit.isShown());
                main.btn_submit.performClick();
                // the quote databases, then the channels' daily images 1-3 and 7-9
                assertTrue(AppHost.waitFor(() -> Stream.of("1", "2", "3", "7", "8", "9")
                        .allMatch(DailyImageUtility.getInstance()::isDailyImageExist), 30));
            }
        }
        // Daily tab items add the category in parentheses, which sets them apart from the Browse
        // grid's titles.
        String wisdomItem = title + " (Mystics)";
        // The Daily tab fills after the downloads; find returns null until the item shows.
        assertTrue(AppHost.waitFor(() -> find(main.getWindow().getDecorView(), wisdomItem) != null, 10));
        item(wisdomItem).performClick();
        // startNext takes the start the tap requested and builds DailyActivity from its intent.
        return AppHost.startNext(DailyActivity.class);
    }

    /** The drawer's "My Favorites". */
    private MyFavoriteActivity openFavourites() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fav, 0);
        // Lets 300 ms of main-looper time pass so the start the drawer item requests is queued
        // before startNext takes it.
        AppHost.pass(Duration.ofMillis(300));
        return AppHost.startNext(MyFavoriteActivity.class);
    }

    /** The share button, then the item of the share menu. */
    private static void share(android.app.Activity activity, int menuItem) {
        ((ViewGroup) activity.findViewById(R.id.start_logo).getParent()).getChildAt(1).performClick();
        // Runs the main-looper work the share tap posted, so the share list is in the window.
        AppHost.pass(Duration.ZERO);
        ListView menu = activity.findViewById(R.id.share_itemList_view);
        // Items 0 to 3 are the four choices the share tests index.
        assertEquals(4, menu.getAdapter().getCount());
        // Goes through the list's item click listener, as a tap would.
        shadowOf(menu).performItemClick(menuItem);
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // or null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Favourites of the channel as the star saves them, for the quote numbers 0 to count - 1. */
    private void saveFavourites(String appId, String title, int count) {
        // Quote ids 0 to count - 1, all under template T1 with texts "quote i"; a count of 0 adds
        // nothing.
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(DatabaseManager.APP_ID, appId);
            values.put(DatabaseManager.TEMPLATE_ID, "T1");
            values.put(DatabaseManager.APP_TITLE, title);
            values.put(DatabaseManager.APP_QUOTE, "quote " + i);
            values.put(DatabaseManager.APP_QUOTE_ID, i);
            DatabaseManager.getInstance(app).addFavoriteEntry(values);
        }
    }

    /** quote|category|template of each saved favourite. */
    private List<String> favourites() {
        List<com.daldaro.one.daily.model.FavoriteClass> saved = DatabaseManager.getInstance(app).getFavoriteQuoteInfo();
        // A null from getFavoriteQuoteInfo counts as no favourites.
        return saved == null ? List.of() : saved.stream()
                .map(f -> f.getQuote() + "|" + f.getCateName() + "|" + f.getTemplateId()).collect(Collectors.toList());
    }

    /** The page the pager shows. */
    private static View currentPage(ViewPager pager) {
        // Idles the main looper so a page change is laid out before positions are compared.
        AppHost.pass(Duration.ZERO);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is in view; the
            // neighbouring pages sit a page width to either side.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** The list or grid item of MainActivity that shows the title. */
    private View item(String title) {
        View view = find(main.getWindow().getDecorView(), title);
        // Climbs to the RecyclerView's direct child, the row whose click opens the channel; a
        // title outside any RecyclerView fails with a cast error at the window root.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView find(View root, String text) {
        for (TextView view : shown(root)) {
            // Only masterName views count, so action bar or page texts with the same words are
            // skipped; the first match in view order wins.
            if (view.getId() == R.id.masterName && view.getText().toString().equals(text)) {
                return view;
            }
        }
        // null lets openChannel's waitFor keep polling until the item shows.
        return null;
    }

    private static List<String> texts(View root) {
        return shown(root).stream().map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    private static List<TextView> shown(View view) {
        List<TextView> found = new ArrayList<>();
        // Hidden and empty TextViews are left out, so the list holds what a user reads.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            found.add((TextView) view);
        }
        // Depth first, a parent before its children, in child index order; the expected lists are
        // written in this order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
