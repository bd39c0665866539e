/*
 * Base activity that installs the shared toolbar layout and works out how many daily quotes to
 * show and in what order. onCreate sets the custom action bar, font and buttons and loads the
 * favorites count. calculateDays turns the day count from MyApplication into quotes_index, the
 * record positions to display, and into noOfQuotes_to_show. A separate private path keeps its own
 * day counter in shared preferences as "yyyy.MM.dd|count". It raises that count once per new
 * calendar day through isIncreaseDay and saveData. Subclasses reach this state through
 * package-visible and protected fields.
 */
package com.daldaro.one.daily.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.adapter.ListAdapter;
import com.daldaro.one.daily.dailyTune.UtilityTune;
import com.daldaro.one.daily.database.DataBaseHelper;
import com.daldaro.one.daily.database.DatabaseManager;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BaseActivity extends AppCompatActivity {
    final String TAG = getClass().getSimpleName();
    int selectedPage = -1;
    boolean isShared = false;
    public int diffDays;
    String[] masterImgArray;
    int masterImageLength;
    int[] quotes_index;
    int noOfQuotes_to_show;
    ImageButton volume_btn;
    AdView adView;
    ImageButton alarm_btn;
    Animation rightSwipe;
    MyApplication myApplication;
    ListAdapter adapter;
    int year;
    int month;
    int day;
    Date date;
    Calendar now;
    SharedPreferences.Editor editor;
    DataBaseHelper database;
    private SharedPreferences preferences;
    private int start_day;
    private int start_month;
    private int start_year;
    private final String TIMESTAMP_DAYS = "timeStamp_days";
    private String currentTimeStamp;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    protected Typeface myTypeface;
    protected TextView actionBarTitle;
    protected UtilityTune mUtilityTune;
    protected int totalFavoriteItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dailylayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only the custom view is displayed, so the title shown comes from actionBarTitle rather
        // than the default action bar title.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        myApplication = MyApplication.getInstance();
        myApplication.setDataName();
        volume_btn = findViewById(R.id.volume_logo);
        alarm_btn = findViewById(R.id.alarm_btn);
        mUtilityTune = UtilityTune.getInstance();
        // Read once at creation; this class does not refresh the count afterwards.
        totalFavoriteItems = DatabaseManager.getInstance(this).getTotalFavoriteItems();
        actionBarTitle = findViewById(R.id.actionBarTitle);
        myTypeface = Typeface.createFromAsset(getAssets(), "fonts/varelaroundregular.ttf");
        actionBarTitle.setTypeface(myTypeface);
        findViewById(R.id.slidemenu_btn).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Compares today (strMainArray) with the stored date (strDaysArr), each split into year, month
     * and day strings, and returns true when today counts as later. An earlier year gives false. A
     * smaller month gives true only if the year is larger, and a smaller day gives true only if
     * the month is larger. Every other case, including equal dates, gives true, so callers first
     * check that the timestamps differ. Example: stored {y, 12, 31} and today {y+1, 1, 1} gives 1
     * < 12 with a larger year, so true.
     */
    private boolean isIncreaseDay(String[] strMainArray, String[] strDaysArr) {
        if (Integer.parseInt(strMainArray[0]) < Integer.parseInt(strDaysArr[0])) {
            return false;
        } else if (Integer.parseInt(strMainArray[1]) < Integer.parseInt(strDaysArr[1])) {
            return Integer.parseInt(strMainArray[0]) > Integer.parseInt(strDaysArr[0]);
        } else if (Integer.parseInt(strMainArray[2]) < Integer.parseInt(strDaysArr[2])) {
            return Integer.parseInt(strMainArray[1]) > Integer.parseInt(strDaysArr[1]);
        } else {
            return true;
        }
    }

    public void calculateDays(Context context, boolean isSaveData) {
        try {
            myApplication = MyApplication.getInstance();
            date = new Date();
            // The yyyy.MM.dd pattern with Locale.US yields ASCII digits, so splitting on the dot
            // puts year, month and day at indexes 0, 1 and 2.
            currentTimeStamp = sdf.format(date.getTime());
            String[] strMainArray = currentTimeStamp.split("\\.");
            myApplication.item_day = new String[1];
            myApplication.item_month = new int[1];
            myApplication.item_day[0] = strMainArray[2];
            // The month in the string is 1-based; subtracting one matches Calendar's zero-based
            // months.
            myApplication.item_month[0] = Integer.parseInt(strMainArray[1]) - 1;
            // Both branches below add one to this value, so a count of zero still yields one
            // quote.
            diffDays = myApplication.getNoOfDiffDays();
            if (myApplication.isShowRandomQuotes()) {
                diffDays += 1;
                noOfQuotes_to_show = diffDays;
                // In random mode the whole index order comes from MyApplication; only the count
                // depends on the day.
                quotes_index = myApplication.getRandomNumbersArray();
            } else {
                diffDays += 1;
                // Once the days exceed the number of records, every record is shown, rotated by
                // the day count. Example: total_record 10 and diffDays 13 give 10 entries
                // 3,4,...,9,0,1,2. Otherwise the first diffDays records are shown in order; for
                // example, diffDays 4 gives 0,1,2,3.
                if (diffDays > myApplication.total_record) {
                    noOfQuotes_to_show = myApplication.total_record;
                    quotes_index = new int[noOfQuotes_to_show];
                    for (int i = 0; i < noOfQuotes_to_show; i++) {
                        quotes_index[i] = ((diffDays + i) % myApplication.total_record);
                    }
                } else {
                    noOfQuotes_to_show = diffDays;
                    quotes_index = new int[noOfQuotes_to_show];
                    for (int i = 0; i < noOfQuotes_to_show; i++) {
                        quotes_index[i] = i;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; fields set before the failing step keep their new values
            // and the rest keep their old ones.
            Log.e(TAG, "Exception CalCulateDays: " + e);
            e.printStackTrace();
        }
    }

    void printLog(String s1, String s2) {
        Log.d(TAG, s1 + ": " + s2);
    }

    /**
     * Wraps a page position onto the record range; for example, position 25 with 10 records gives
     * 5. A total_record of zero makes the modulo throw ArithmeticException.
     */
    public int getQuotesPos(int position) {
        return position % myApplication.total_record;
    }

    private void calender() {
        now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH); // Note: zero based!
        day = now.get(Calendar.DAY_OF_MONTH);
        printLog("calender day:", day + "");
    }

    /**
     * Returns the day count kept in preferences, raised by one when today is a later date than the
     * stored one. With isSaveData true, the raised count and today's date are written back;
     * otherwise the increase is only returned. Returns 0 if anything throws, for example when the
     * stored value has no count after the bar.
     */
    private int readSharePre(Context context, boolean isSaveData) {
        try {
            date = new Date();
            preferences = myApplication.getSharedPreferences();
            // A non-empty database name switches from the application's preferences to the
            // context's "myPrefs" file.
            if (myApplication.getDataBaseName_db().length() > 0) {
                preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            }
            currentTimeStamp = sdf.format(date.getTime());
            String[] arrayOfMontYear = currentTimeStamp.split("\\.");

            myApplication.item_day = new String[1];
            myApplication.item_month = new int[1];
            myApplication.item_day[0] = arrayOfMontYear[2];
            myApplication.item_month[0] = Integer.parseInt(arrayOfMontYear[1]) - 1;

            String strDays = preferences.getString(TIMESTAMP_DAYS, "|");
            // The default "|" splits to an empty array, because Java drops trailing empty strings,
            // so a missing value takes the first branch.
            String[] strDaysArr = Objects.requireNonNull(strDays).split("\\|");
            if (strDaysArr.length == 0) {
                start_day = preferences.getInt("start_day", 0);
                start_month = preferences.getInt("start_month", 0);
                start_year = preferences.getInt("start_year", 0);
                // With no stored start day, the count starts at 1 and is saved with today's date;
                // if a start day exists, diffDays keeps its earlier value.
                if (start_day == 0) {
                    diffDays = 1;
                    saveData();
                }
            } else {
                // The stored form is date|count, so index 1 holds the count and index 0 the date
                // it was last saved.
                diffDays = Integer.parseInt(strDaysArr[1]);
                if (!currentTimeStamp.equals(strDaysArr[0]) && isSaveData) {
                    String[] strMainArr = strDaysArr[0].split("\\.");
                    if (isIncreaseDay(arrayOfMontYear, strMainArr)) {
                        diffDays++;
                        saveData();
                    }
                } else if (!currentTimeStamp.equals(strDaysArr[0]) && !isSaveData) {
                    String[] strMainArr = strDaysArr[0].split("\\.");
                    if (isIncreaseDay(arrayOfMontYear, strMainArr)) {
                        diffDays++;
                    }
                }
            }

            return diffDays;
        } catch (Exception e) {
            Log.e(TAG, "Exception saveData: " + e);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes "yyyy.MM.dd|count" from currentTimeStamp and diffDays, so both must be set first;
     * apply writes asynchronously. Does nothing when preferences was never loaded.
     */
    private void saveData() {
        if (preferences != null) {
            editor = preferences.edit();
            String strDays = currentTimeStamp + "|" + diffDays;
            editor.putString(TIMESTAMP_DAYS, strDays);
            editor.apply();
        }
    }
}
