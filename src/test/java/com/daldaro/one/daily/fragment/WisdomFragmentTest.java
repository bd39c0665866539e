package com.daldaro.one.daily.fragment;

import static com.daldaro.one.daily.fragment.SubscribeFragmentTest.launch;
import static com.daldaro.one.daily.fragment.SubscribeFragmentTest.subscribe;
import static com.daldaro.one.daily.fragment.SubscribeFragmentTest.tap;
import static com.daldaro.one.daily.fragment.SubscribeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IabHelper;
import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.DailyActivity;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.service.InAppPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WisdomFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.startServer();
    }

    @Test
    public void todaysQuotesAreListedUnreadAndATapOpensTheChannel() {
        MainActivity main = launch();
        // Subscribes the first three channels of the first tab.
        subscribe(main, 3);
        RecyclerView list = main.findViewById(R.id.rvNumbers);
        for (int i = 0; i < 3; i++) {
            // A shown status layout marks a quote as not yet read.
            assertTrue(row(list, i).findViewById(R.id.statusLayout).isShown());
        }
        assertEquals("Mystics Voices (Mystics)", text(row(list, 0), R.id.masterName));
        assertEquals("A quiet mind sees clearly.", text(row(list, 0), R.id.masterQuote));

        tap(row(list, 0));
        // The activity is started from a background thread, so the test waits for it.
        assertTrue(AppHost.waitFor(() -> host().peekNextStartedActivity() != null, 5));
        DailyActivity daily = AppHost.startNext(DailyActivity.class);
        String texts = AppHost.visibleTexts(daily);
        assertTrue(texts, texts.contains("Mystics Voices") && texts.contains("A quiet mind sees clearly."));
    }

    @Test
    public void aFreeUserOpensAtMostFiveChannelsADay() {
        MainActivity main = launch();
        // Four channels from the first tab and two from the second give six channels, one over the
        // free limit.
        subscribe(main, 4, 2);
        RecyclerView list = main.findViewById(R.id.rvNumbers);
        for (int i = 0; i < 5; i++) {
            assertTrue(opens(row(list, i)));
        }
        tap(row(list, 5));
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null, 5));
        DialogFragment limit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        AppHost.pass(Duration.ofMillis(100));
        // The limit dialog's text is txt_channels_total with "total" replaced by 5.
        assertEquals(main.getString(R.string.txt_channels_total).replace("total", "5"), text(limit.requireView(), R.id.top_error_txt));
        assertNull(host().getNextStartedActivity());
        tap(limit.requireView().findViewById(R.id.btn_cancel));
        // A channel already opened today still opens after the limit is reached.
        assertTrue(opens(row(list, 0)));
    }

    @Test
    public void aPurchaseLiftsTheLimit() {
        // The test purchase is set before launch, so the app starts as a pro member.
        IabHelper.setTestPurchase(InAppPurchase.SKU_INFINITE);
        MainActivity main = launch();
        assertTrue(MyApplication.getInstance().isProMember());
        subscribe(main, 4, 2);
        RecyclerView list = main.findViewById(R.id.rvNumbers);
        for (int i = 0; i < 6; i++) {
            assertTrue(opens(row(list, i)));
        }
    }

    @Test
    public void aQuoteWithoutACategoryIsListed() {
        MainActivity main = launch();
        tap(SubscribeFragmentTest.button(SubscribeFragmentTest.grid(main, 0), 3)); // Mystics Daily
        tap(main.btn_submit);
        assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Wisdom_Fragment, 30));
        // the channel's quotes have an empty category
        SQLiteDatabase quotes = SQLiteDatabase.openDatabase(DatabaseManager.getInstance(main).getSubscribeAppInfo(false).get(0).getAppLocalDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Blanks the category of every quote in the channel's own database.
        quotes.execSQL("UPDATE Pediadaily SET Item_Cat = ''");
        quotes.close();

        // Leaving the Daily tab and coming back reloads the list: one channel plus the extra item
        // makes two.
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
        AppHost.pass(Duration.ofMillis(100));
        main.bottomNavigationView.setSelectedItemId(R.id.navigation_daily);
        assertTrue(AppHost.waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvNumbers)).getAdapter().getItemCount() == 2, 10));
        RecyclerView list = main.findViewById(R.id.rvNumbers);
        assertEquals("Let go of what you cannot change.", text(row(list, 0), R.id.masterQuote));
    }

    private static ShadowApplication host() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Taps the row; true if the app then asks for DailyActivity (it does so from a background thread). */
    private static boolean opens(View row) {
        tap(row);
        // getNextStartedActivity consumes the started intent, so the next call sees only the
        // activity started by its own tap.
        return AppHost.waitFor(() -> host().peekNextStartedActivity() != null, 5)
                && DailyActivity.class.getName().equals(host().getNextStartedActivity().getComponent().getClassName());
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // scrolled to the row first.
        list.scrollToPosition(position);
        AppHost.pass(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
