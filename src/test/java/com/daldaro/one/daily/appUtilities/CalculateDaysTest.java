package com.daldaro.one.daily.appUtilities;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.daldaro.one.daily.AppHost;
import com.daldaro.one.daily.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The day counter behind a new day (J14): the last counted day is kept as "yyyy.MM.dd|count" in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class CalculateDaysTest {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        preferences = MyApplication.getInstance().getSharedPreferences();
    }

    /** Counts a day after the last counted day from `years`, `months`, `days` away, on `dayOfMonth` (0: the same, -1: the month's last). */
    private String countFrom(int years, int months, int days, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, years);
        day.add(Calendar.MONTH, months);
        day.add(Calendar.DAY_OF_MONTH, days);
        if (dayOfMonth != 0) {
            // -1 picks the month's last day through getActualMaximum, so it is 28 or 29 in
            // February.
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth > 0 ? dayOfMonth : day.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // Every case starts from a count of 5.
        preferences.edit().putString("timeStamp_days", format.format(day.getTime()) + "|5").commit();
        boolean newDay = new CalculateDays().isCalculateDay(RuntimeEnvironment.getApplication(), true);
        return newDay + " " + preferences.getString("timeStamp_days", "");
    }

    @Test
    public void eachNewCalendarDayCountsOnce() {
        String today = format.format(Calendar.getInstance().getTime());
        // With nothing stored, the first run counts a new day and stores today with count 0.
        assertEquals("first run", true, new CalculateDays().isCalculateDay(RuntimeEnvironment.getApplication(), true));
        assertEquals(today + "|0", preferences.getString("timeStamp_days", ""));

        // Any earlier day adds exactly one, however far back: a year ago still gives 6.
        assertEquals("same day", "false " + today + "|5", countFrom(0, 0, 0, 0));
        assertEquals("next day", "true " + today + "|6", countFrom(0, 0, -1, 0));
        assertEquals("month change", "true " + today + "|6", countFrom(0, -1, 0, -1));
        assertEquals("a year ago", "true " + today + "|6", countFrom(-1, 0, 0, 0));
        assertEquals("a year ago, at the end of the month", "true " + today + "|6", countFrom(-1, 0, 0, -1));

        // the clock was set back: a day before the counted one is no new day
        for (int[] later : new int[][]{{0, 0, 1, 0}, {0, 1, 0, 1}, {1, 0, 0, 1}, {1, -1, 0, -1}}) {
            String counted = countFrom(later[0], later[1], later[2], later[3]);
            assertEquals(counted, "false", counted.split(" ")[0]);
            // The count stays at 5 and no new day is counted.
            assertEquals(counted, "5", counted.split("\\|")[1]);
        }
    }
}
