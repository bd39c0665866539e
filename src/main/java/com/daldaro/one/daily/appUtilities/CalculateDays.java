/*
 * Decides whether today's date is later than a date saved in SharedPreferences and keeps a running
 * day count next to it, stored together as "yyyy.MM.dd|count". isCalculateDay compares today's
 * date with the saved one, raises the count when today is later and, when asked, writes the pair
 * back through saveData. It also sets today's day string and zero-based month on the MyApplication
 * instance on each call. Any parse error is logged and reported as no new day.
 */
package com.daldaro.one.daily.appUtilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldaro.one.daily.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CalculateDays {

    private final String TAG = getClass().getSimpleName();
    private SharedPreferences preferences;
    private final String TIMESTAMP_DAYS = "timeStamp_days";

    private String currentTimeStamp;
    private int diffDays;
    /**
     * Zero-padded, dot-separated date; Locale.US keeps the digits ASCII so the later split and
     * parseInt calls work.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    public boolean isCalculateDay(Context context, boolean isShowStartFrag) {
        try {
           // Date reading from another database if timestamp got changed

            Date nwDate;
            MyApplication appInstance = MyApplication.getInstance();

            nwDate = new Date();
            preferences = appInstance.getSharedPreferences();
            // When the application has a database name, the pair is read from and saved to the
            // context's "myPrefs" file instead of the application's preferences.
            if (appInstance.getDataBaseName_db().length() > 0) {
                preferences = context.getSharedPreferences("myPrefs",
                        Context.MODE_PRIVATE);
            }
            // Need time stamp only the date
            currentTimeStamp = sdf.format(nwDate.getTime());
            String[] cuurentDateArr = currentTimeStamp.split("\\.");
            // New one-element arrays on every call: item_day holds today's day as a string and
            // item_month the month as 0 to 11, so a month field of "03" stores 2.
            appInstance.item_day = new String[1];
            appInstance.item_month = new int[1];
            appInstance.item_day[0] = cuurentDateArr[2];
            appInstance.item_month[0] = Integer.parseInt(cuurentDateArr[1]) - 1;
            //*********** Condition To check we should go to download start page or app start page *****//

            String timeStamp = Objects.requireNonNull(preferences.getString(TIMESTAMP_DAYS, "|"));
            // split drops trailing empty strings, so the default "|" gives an empty array and
            // marks a first run, while a stored "date|4" gives two fields.
            String[] timeStampArr = timeStamp.split("\\|");
            if (timeStampArr.length == 0) {

                // First run with no start_day: the count starts at 0, today is saved and a new day
                // is reported. If start_day is set, nothing is saved and false is returned.
                if (preferences.getInt("start_day", 0) == 0) {
                    diffDays = 0;
                    saveData();
                    return true;
                }
            } else {
                // A saved value without a count part throws here and ends in the catch, returning
                // false.
                diffDays = Integer.parseInt(timeStampArr[1]);
                // A later date found with saving requested raises the count, stores today with it
                // and returns true, so the next same-day call sees equal strings and returns
                // false.
                if (!currentTimeStamp.equals(timeStampArr[0]) && isShowStartFrag) {
                    String[] arr = timeStampArr[0].split("\\.");
                    boolean isNeedToIncrease = isIncreaseDay(cuurentDateArr, arr);
                    if (isNeedToIncrease) {
                        ++diffDays;
                        saveData();
                        return true;
                    }
                } else if (!currentTimeStamp.equals(timeStampArr[0]) && !isShowStartFrag) {
                    String[] arr = timeStampArr[0].split("\\.");
                    boolean isNeedToIncrease = isIncreaseDay(cuurentDateArr, arr);
                    if (isNeedToIncrease) {
                        ++diffDays;
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception saveData: " + e);
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Compares [year, month, day] fields numerically. An earlier year is false. An earlier month
     * is true only if the year is later, and an earlier day only if the month or year is later.
     * Everything else is true, including an equal date, which callers exclude first. Examples:
     * month 1 against saved month 12 with a later year gives true; the same month with day 10
     * against saved day 9 gives true.
     */
    private boolean isIncreaseDay(String[] currentDate, String[] savedDate) {
        if (Integer.parseInt(currentDate[0]) < Integer.parseInt(savedDate[0])) {
            return false;
        }

        if (Integer.parseInt(currentDate[1]) < Integer.parseInt(savedDate[1])) {
            return Integer.parseInt(currentDate[0]) > Integer.parseInt(savedDate[0]);
        }

        if (Integer.parseInt(currentDate[2]) < Integer.parseInt(savedDate[2])) {
            return Integer.parseInt(currentDate[1]) > Integer.parseInt(savedDate[1])
                    || Integer.parseInt(currentDate[0]) > Integer.parseInt(savedDate[0]);
        }

        return true;
    }

    /**
     * Writes today's date and the count as one string, for example a count of 4 becomes
     * "<today>|4"; apply saves asynchronously, and nothing is written if no preferences were
     * found.
     */
    private void saveData() {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(TIMESTAMP_DAYS, currentTimeStamp + "|" + diffDays);
            editor.apply();
        }
    }

}
