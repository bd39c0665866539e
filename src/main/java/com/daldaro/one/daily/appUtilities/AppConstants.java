/*
 * Holds app-wide constants and mutable static state shared across screens: file names, numeric
 * limits for non-prime members, server folder URLs, navigation keys, template and category codes.
 * It also keeps lists and maps that other classes fill and that AppUtility.clearData replaces, all
 * except updateNextQuoteIndex. The server paths derive from one root read from a system property
 * when the class loads, so changing the property later has no effect. displayCategoryInfo is the
 * only method; it sets a category heading on a TextView according to the template code.
 */
package com.daldaro.one.daily.appUtilities;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.model.SubscribeClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AppConstants {

    public static final String APP_TXT_NAME = "app.txt";


    public static final String APP_ICON_NAME = "app_icon.jpg";

    public static final int START_TO_SHOW_ADS = 2;
    public static final int DOWNLOAD_TUNE_NON_PRIME_MEMBER = 2;
    public static final int SHOW_APP_NON_PRIME_MEMBER = 3;
    public static final int ADD_FAV_NON_PRIME_MEMBER = 10;
    public static final int SHOW_QUOTES_NON_PRIME_MEMBER = 5;
    public static final int SHOW_SUBSCRIBED_AD = 10;
    public static final String DATABASE_FILE_NAME = "database.db";
    public static final String QUOTE_TABLE_NAME = "Pediadaily";
    public static final int DOWNLOAD_MINIMUM_APPS = 24;
    // the content server's root, read once; runs and tests point it at this machine with -Ddailypedia.server=...
    public static final String SERVER_ROOT_PATH = System.getProperty("dailypedia.server", "https://s3-us-west-2.amazonaws.com/dailypediaplus/");
    /**
     * With the default root, this is the root plus "allin1new/", and DAILY_IMAGES_SERVER_PATH
     * nests one level deeper as the root plus "allin1new/dailyimages/".
     */
    public static final String COMMON_SERVER_PATH = SERVER_ROOT_PATH + "allin1new/";
    public static final String TUNES_SERVER_PATH = SERVER_ROOT_PATH + "Dailytunes/";
    public static final String DAILY_IMAGES_SERVER_PATH = COMMON_SERVER_PATH + "dailyimages/";

    // ------------------ Appliation Navigation Related ----------------
    public static final String NAVIGATE_TO_AD_FREE_FM = "onNavigationAdFreeFm";
    public static final String NAVIGATE_TO_HOME = "NavigateToHomeFragment";
    public static final int REQUEST_CODE_CHECK = 1001;

    //********* Quotes template type **********//
    public static final String[] templateTypeArray = {"T1", "T2", "T3", "T4"};


    // Constants for keys
    private static final String tab_mystics = "Mystics";
    private static final String tab_spirituality = "Spirituality";
    private static final String tab_motivational = "Motivational";
    private static final String tab_Affirmation = "Affirmations";
    private static final String tab_healthy = "Health";
    private static final String tab_zen = "Zen";


    /**
     * Order matters: AppUtility.addAppInfo passes a category's position here to
     * DatabaseManager.addEntry, so "Mystics" is 0 and "Zen" is 5, and reordering changes where
     * each category is stored.
     */
    public static String[] catTypeArray = {tab_mystics, tab_spirituality, tab_motivational, tab_Affirmation, tab_healthy, tab_zen};
    public static LinkedList<Queue<SubscribeClass>> appsCatInfoList = new LinkedList<>();
    public static List<String> appsDbDownloadList = new ArrayList<>();

    public static List<String> appDailyImageList = new ArrayList<>();


    /**
     * Replaced with an empty instance by AppUtility.clearData, like the other collections above
     * and below except updateNextQuoteIndex.
     */
    public static SparseIntArray updateSubscribeInfo = new SparseIntArray();
    public static List<String> mFragmentTitleList = new ArrayList<>();

    // List of subscribed List Info
    public static List<SubscribeClass> listOfSubscribedAppInfo = new ArrayList<>();

    // List of non prime member list if its 1/10 counting
    public static List<Integer> nonProMemberAppShow = new ArrayList<>();

    // Update with next quote index
    public static Hashtable<Integer, Integer> updateNextQuoteIndex = new Hashtable<>();

    // All months string
    public static String[] MONTHS_ARRAY = {
            "JAN", "FEB", "MAR", "APR", "MAY",
            "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
    };

    /**
     * Finds the template code's position in templateTypeArray; T1 (position 0) and unknown codes
     * (-1) leave the view untouched and return false. For T2 the heading is the info text plus "
     * Says", for T3 and T4 the text alone. An empty info text shows the subscribed_today string
     * instead. For example, ("Zen", "T2") sets "Zen Says" and ("Zen", "T4") sets "Zen"; the method
     * returns true whenever it made the view visible.
     */
    public static boolean displayCategoryInfo(TextView txt_title_cat,
                                              String txt_cat_info, String templatesType) {
        int templateType = Arrays.asList(templateTypeArray).indexOf(templatesType);
        if (templateType > 0) {
            txt_title_cat.setVisibility(View.VISIBLE);
            if (txt_cat_info.length() > 0) {
                txt_title_cat.setText(txt_cat_info + (templateType == 2 || templateType == 3 ? "" : " Says"));
            } else {
                txt_title_cat.setText(MyApplication.getInstance().getString(R.string.subscribed_today));
            }
            return true;
        }
        return false;
    }

}
