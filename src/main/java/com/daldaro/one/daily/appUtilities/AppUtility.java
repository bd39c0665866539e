/*
 * Gathers helpers around subscribed-quote data: a lazily created shared instance, a shuffled index
 * generator, and a daily refresh. The refresh reads subscriptions from DatabaseManager into
 * AppConstants and advances each one's quote number. The class also persists a per-subscription
 * read-flag map in SharedPreferences as JSON, opens an error dialog, and turns a "||"-separated
 * record into a database row. readSubscribedAppIfo asks CalculateDays whether a new day began and
 * does its database work on a new thread, so callers get that answer at once while
 * AppConstants.listOfSubscribedAppInfo is replaced later. todayQuoteReadInfo is the instance state
 * the refresh fills before saving it with saveQuoteReadInfo.
 */
package com.daldaro.one.daily.appUtilities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.fragment.ErrorDialogFragment;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.service.DownloadSubscribedFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtility {

    private static AppUtility instance;

    // ************* Below variables are used for Error dialog Fragment **********//
    private ErrorDialogFragment.OnFragmentListener mListener;
    private String TAG = getClass().getSimpleName();

    // Updated today App readed -- update flag track
    @SuppressLint("UseSparseArrays")
    public Map<String, Boolean> todayQuoteReadInfo = new HashMap<>();
    /**
     * Number of categories, fixed at construction; it bounds the category search in addAppInfo.
     */
    private int length;

    public AppUtility() {
        length = AppConstants.catTypeArray.length;
    }

    public static AppUtility getInstance() {
        if (instance == null) {
            instance = new AppUtility();
        }
        return instance;
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //Get the random numbers from 0 to maxNumber - 1
    public static Integer[] getRandomNumbers(int maxNumber) {
        Integer[] qArray = new Integer[maxNumber];

        for (int i = 0; i < qArray.length; i++) {
            qArray[i] = i;
        }

        // if you go to use Random class to generate Random index
        // then you may encounter duplicate issue.
        // Hence use Collections class shuffle able to solve above problem
        Collections.shuffle(Arrays.asList(qArray));
        System.out.println("getRandomNumbers: " + Arrays.toString(qArray));
        return qArray;
    }

    public boolean readSubscribedAppIfo(Context context, boolean isResumeApp) {
        // Passing true makes CalculateDays also save today's date when a new day is found; this
        // result is returned before the thread below finishes.
        boolean isCalculateDay = new CalculateDays().isCalculateDay(context, true);
        new Thread() {
            @Override
            public void run() {

                //Fetching data from database and set it
                DatabaseManager mDatabaseManager = DatabaseManager.getInstance(context);

                // if it's already downloaded if no data needs to do nothing
                if (isCalculateDay && isResumeApp) {
                    // The list is reloaded on a fresh start (isResumeApp false) or on a resume
                    // that falls on a new day; a same-day resume keeps the list already in memory.
                    AppConstants.listOfSubscribedAppInfo = mDatabaseManager.getSubscribeAppInfo(false);
                } else if (!isResumeApp) {
                    AppConstants.listOfSubscribedAppInfo = mDatabaseManager.getSubscribeAppInfo(false);
                }

                // Only on a new day: clear today's quote text and first-run flag, add one to the
                // days-opened count, start the textDb download and advance every subscription.
                if (isCalculateDay) {
                    MyApplication application = MyApplication.getInstance();
                    application.setTodayAppsQuote("");
                    application.setAppRunFirstTime(false);
                    application.setNoOfDaysAppOpen(application.getNoOfDaysAppOpen() + 1);
                    new DownloadSubscribedFiles(context, "textDb", null);

                    if (AppConstants.listOfSubscribedAppInfo != null) {
                        int length = AppConstants.listOfSubscribedAppInfo.size();
                        SubscribeClass mSubscribeClass;
                        int startQuoteNum, rowID;
                        String timeStamp = application.getTimestamp();

                        for (int i = 0; i < length; i++) {
                            mSubscribeClass = AppConstants.listOfSubscribedAppInfo.get(i);
                            startQuoteNum = mSubscribeClass.getQuoteNumber();
                            Log.d(TAG, "starting Quote Number: " + startQuoteNum);
                            // Since quote number value start with 1 to n
                            // hence quote start with 1, and first quote fetch & show on home page
                            // default starting quote number 2 since reading first one from home page
                            if (startQuoteNum == 0) {
                                startQuoteNum = 2;
                            }

                            mSubscribeClass.setQuoteNumber(startQuoteNum);
                            rowID = mSubscribeClass.getRowId();
                            // Update quote number & read list for later use
                            mDatabaseManager.updateQuoteNumber(rowID, ++startQuoteNum, 1,timeStamp);
                            // Marks each subscription unread for today, keyed by its row id as a
                            // string.
                            todayQuoteReadInfo.put("" + rowID, false);
                        }

                        // Updated today App readed -- update file to shared preference
                        saveQuoteReadInfo(todayQuoteReadInfo);
                    }
                }
            }
        }.start();

        return isCalculateDay;
    }

    /**
     * Assigns new empty collections instead of clearing the old ones, so a reference kept
     * elsewhere still sees the old contents; updateNextQuoteIndex and the arrays stay as they are.
     */
    public void clearData() {
        AppConstants.appsCatInfoList = new LinkedList<>();
        AppConstants.appsDbDownloadList = new ArrayList<>();
        AppConstants.appDailyImageList = new ArrayList<>();
        AppConstants.updateSubscribeInfo = new SparseIntArray();
        AppConstants.mFragmentTitleList = new ArrayList<>();
        AppConstants.listOfSubscribedAppInfo = new ArrayList<>();
        AppConstants.nonProMemberAppShow = new ArrayList<>();
    }

    /**
     * Stores the whole map as one JSON object string, for example {"12":false,"15":true}; the old
     * key is removed and applied before the new string is written and applied.
     */
    public void saveQuoteReadInfo(Map<String, Boolean> todayQuoteReadInfo) {
        JSONObject json = new JSONObject(todayQuoteReadInfo);
        String jsonString = json.toString();
        SharedPreferences.Editor ed = MyApplication.getInstance().getEditor();
        ed.remove("QuoteReadInfo").apply();
        ed.putString("QuoteReadInfo", jsonString);
        ed.apply();
    }

    /**
     * When nothing is stored, the default empty JSON object gives an empty map. A non-boolean
     * value or malformed JSON throws, is caught and printed, and the entries read before it are
     * still returned.
     */
    public Map<String, Boolean> loadQuoteReadInfo() {
        Map<String, Boolean> todayQuoteReadInfo = new HashMap<>();
        SharedPreferences settings = MyApplication.getInstance().getSharedPreferences();
        JSONObject jsonObject;
        JSONObject json = new JSONObject();
        String keyId;

        if (settings != null) {
            try {
                jsonObject = new JSONObject(settings.getString("QuoteReadInfo", json.toString()));
                Iterator<String> itr = jsonObject.keys();
                while (itr.hasNext()) {
                    keyId = itr.next();
                    todayQuoteReadInfo.put(keyId, (Boolean) jsonObject.get(keyId));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return todayQuoteReadInfo;
    }

    /**
     * Wraps the text in an HTML font tag with both values inserted as given, e.g. ("Hi",
     * "#FF0000") gives <font color=#FF0000>Hi</font>.
     */
    public String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    //**************************************//
    // ************* Error dialog Fragment **********//
    //*************************************//

    public void callErrorDialogFragment(String title, FragmentManager mFragmentManager) {
        //Call to error dialog fragment
        Bundle bundle = new Bundle();
        bundle.putString("top_error_txt", title);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // With the transaction on the back stack, dismissing the dialog pops this entry as well.
        fragmentTransaction.addToBackStack(null);
        DialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(fragmentTransaction, "dialog");
    }

    public ErrorDialogFragment.OnFragmentListener getOnFragmentListener() {
        return mListener;
    }

    public void setLister(ErrorDialogFragment.OnFragmentListener mListener) {
        this.mListener = mListener;
    }

    /**
     * info must hold at least ten "||"-separated fields: version, category, app id, template,
     * title, master name, description, random flag, sharing message, daily images. Fewer fields
     * throw ArrayIndexOutOfBoundsException. Pattern.quote is needed because a bare "|" means
     * alternation in a regular expression.
     */
    public void addAppInfo(boolean isBatchInsertion,
                           Context context, byte[] imageInByte,
                           String info) {
        String[] read_value = info.split(Pattern.quote("||"));

        ContentValues values = new ContentValues();
        values.put(DatabaseManager.MASTER_IMAGE, imageInByte);
        values.put(DatabaseManager.APP_DB_VERSION, read_value[0]);
        values.put(DatabaseManager.APP_CATE_ID, read_value[1]);
        values.put(DatabaseManager.APP_ID, read_value[2]);
        // Only the template field is trimmed; the category must match a catTypeArray entry
        // exactly, spaces included.
        values.put(DatabaseManager.TEMPLATE_ID, read_value[3].trim());

        values.put(DatabaseManager.APP_TITLE, read_value[4]);
        values.put(DatabaseManager.MASTER_NAME, read_value[5]);
        values.put(DatabaseManager.APP_DESCRIPTION, read_value[6]);
        values.put(DatabaseManager.IS_SHOW_RANDOM_QUOTES, read_value[7]);
        values.put(DatabaseManager.FB_SHARING_MSG, read_value[8]);
        values.put(DatabaseManager.APP_DAILY_IMAGES, read_value[9]);

        // The row is added under the position of the first category equal to field 1, e.g. "Zen"
        // goes to 5; a category not in the array stores nothing.
        for (int i = 0; i < length; i++) {
            String catTypeArray = read_value[1];
            if (AppConstants.catTypeArray[i].equals(catTypeArray)) {
                Log.d(TAG, "App.txt catTypeArray: " + catTypeArray);
                DatabaseManager.getInstance(context).addEntry(i, values);
                break;
            }
        }

    }
}
