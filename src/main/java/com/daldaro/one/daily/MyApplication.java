/*
 * Holds the app-wide state and helpers as the process's single Application object; onCreate stores
 * it in a static field that getInstance returns, so other classes reach it without a Context.
 * Every preference accessor reads through getSharedPreferences() on the one "myPrefs" file and
 * writes through the single lazily built editor. Plain fields describe the channel being read and
 * the loaded quotes, which other classes set and later read back. Dialog and toast helpers move to
 * the UI thread before touching views. One looping MediaPlayer backs the music helpers,
 * setNotification turns the stored alarm time into a repeating daily broadcast, and
 * readTuneDetails loads stored tunes into UtilityTune.
 */
package com.daldaro.one.daily;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daldaro.one.daily.appUtilities.NetworkUtility;
import com.daldaro.one.daily.appUtilities.ReceiverBroadCast;
import com.daldaro.one.daily.dailyTune.TuneActivity;
import com.daldaro.one.daily.dailyTune.UtilityTune;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.listener.InAppPurchaseCallBack;
import com.facebook.FacebookSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Other classes reach this object through getInstance(), which returns null until the system has
 * called onCreate, so nothing should call it from a static initializer that may run earlier.
 */
public class MyApplication extends Application {

    /**
     * Log tag taken from the runtime class, so it reads "MyApplication" unless the class is
     * subclassed.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Set once in onCreate and never cleared; it points at the Application itself, which lives as
     * long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static MyApplication instance;

    // ************* Preferences: the one "myPrefs" file (CalculateDays and BaseActivity use it too) **********//
    private static final String PREFS_NAME = "myPrefs";
    /**
     * Key names are the stored identifiers; renaming one makes existing installs read the default
     * value instead of their saved one.
     */
    private static final String KEY_NO_OF_DAYS_APP_OPEN = "noOfDaysAppOpen";
    private static final String KEY_APP_LAUNCHED_FIRST_TIME = "isAppLaunchedFirstTime";
    private static final String KEY_APP_RUN_FIRST_TIME = "isAppRunFirstTime";
    private static final String KEY_NO_OF_APPS_DOWNLOAD = "noOfAppsDownload";
    private static final String KEY_APP_INFO_DOWNLOADING = "isAppInfoDownloading";
    private static final String KEY_APP_DB_DOWNLOADING = "isAppDBDownloading";
    private static final String KEY_TODAY_APPS_QUOTE = "todayAppsQuote";
    private static final String KEY_DAILY_IMAGE_IDS = "dailyImageIds";
    private static final String KEY_PERMISSION_STATUS = "isPermitted";
    private static final String KEY_NOTIFICATION = "isNotification";
    private static final String KEY_ALARM_TIME = "alarmTime_str";
    private static final String KEY_MUSIC_NEED = "isMusicNeed";
    // TuneActivity reads this flag directly
    private static final String KEY_SUBSCRIPTION_DONE = "IsSubscriptionDone";
    private static final String KEY_IN_APP_PURCHASE_AMOUNT = "InAppPurchaseAmount";
    private static final String KEY_FB_APP_ID = "FBAppID";
    /**
     * Built lazily by getEditor() and then reused for the life of the process.
     */
    private SharedPreferences.Editor editor;

    // ************* Daily reminder **********//
    private static final String ACTION_ALARM_REPEAT = "AlarmRepeat";
    /**
     * Same request code and action in every setNotification call, so the PendingIntent built to
     * cancel matches the one built to schedule.
     */
    private static final int ALARM_REQUEST_CODE = 1001;

    // MainActivity shows msg_one, msg_two, msg_three until this many channels are subscribed
    private static final int MIN_SUBSCRIBED_APPS = 3;

    // ************* Quote data: filled by DataBaseHelper, CalculateDays and BaseActivity **********//
    public String[] item_day;
    public int[] item_month;
    public ArrayList<String> item_details = new ArrayList<>();
    public ArrayList<String> item_cats = new ArrayList<>();
    public ArrayList<String> item_meaning = new ArrayList<>();
    public ArrayList<String> quote_details = new ArrayList<>();
    public int total_record;
    public int total_record_notify;
    public ArrayList<Integer> favQuoteIdsList = new ArrayList<>();

    // ************* The channel being read: set by Wisdom_Fragment before it opens DailyActivity **********//
    private String dbPath = "";
    private String masterName = "";
    private String appId = "";
    private String templateId = "";
    private boolean hasCategory;
    private boolean story;
    private int noOfDiffDays;
    private boolean showRandomQuotes;
    private int[] randomNumbersArray = new int[0];
    private String top_title = "";
    private String masterImgNames = "";
    private String share_msg = "";
    /**
     * Default arrow drawables until a channel sets its own through the setters below.
     */
    private int arrow_left_image = R.mipmap.arrow_left;
    private int arrow_right_image = R.mipmap.arrow_right;
    private String rateGooglePlay_msg = "Enjoying Dailypedia All in 1? Please take a moment to rate us on Google Play. Thank you for your support!";
    // category name -> daily image id
    private HashMap<String, String> hashMap = new HashMap<>();
    private String dataBaseName = "";
    private String dataBaseName_db = "";

    // ************* Share menu, in the order of DisplayShareList's cases **********//
    public String[] mShareOptions = {"WhatsApp", "Facebook", "Other Apps", "Copy to Clipboard"};
    public int[] mShareOptionIcon = {R.drawable.share_whatsapp, R.drawable.share_facebook, R.drawable.share_others, R.drawable.share_copy};
    public String mCopyClipboard = "Copied to clipboard";

    // ************* Music, dialogs, purchase **********//
    public MediaPlayer myMediaPlayer;
    private ProgressDialog progressDialog;
    private Handler mainHandler;
    private InAppPurchaseCallBack inAppPurchaseCallBack;
    private String interstitialAdsId = "";

    /**
     * Returns the object stored by onCreate; null if called before the application has been
     * created.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // super.onCreate() must run first, as Application subclasses require.
        super.onCreate();
        // Stored before anything else so code reached from the lines below can already use
        // getInstance().
        instance = this;
        // Bound to the main looper so runOnMainThread can post work there from any background
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // AppLifecycleHandler then receives the lifecycle events of every activity in this
        // process.
        registerActivityLifecycleCallbacks(AppLifecycleHandler.getInstance());
    }

    //**************************************//
    // ************* Preferences **********//
    //*************************************//

    public SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app; every getter below reads through
        // this call.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // One editor for all callers: TuneActivity puts through one getEditor() call and commits through another
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getEditor() {
        // Created on the first call only; afterwards every setter and outside caller writes into
        // the same editor, so whichever apply() or commit() comes next saves all puts still
        // pending from any caller.
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }

    public int getNoOfDaysAppOpen() {
        return getSharedPreferences().getInt(KEY_NO_OF_DAYS_APP_OPEN, 0);
    }

    public void setNoOfDaysAppOpen(int noOfDaysAppOpen) {
        getEditor().putInt(KEY_NO_OF_DAYS_APP_OPEN, noOfDaysAppOpen).apply();
    }

    public boolean isAppLaunchedFirstTime() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setAppLaunchedFirstTime(false) is stored.
        return getSharedPreferences().getBoolean(KEY_APP_LAUNCHED_FIRST_TIME, true);
    }

    public void setAppLaunchedFirstTime(boolean appLaunchedFirstTime) {
        getEditor().putBoolean(KEY_APP_LAUNCHED_FIRST_TIME, appLaunchedFirstTime).apply();
    }

    public void setAppRunFirstTime(boolean appRunFirstTime) {
        getEditor().putBoolean(KEY_APP_RUN_FIRST_TIME, appRunFirstTime).apply();
    }

    public int getNoOfAppsDownload() {
        return getSharedPreferences().getInt(KEY_NO_OF_APPS_DOWNLOAD, 0);
    }

    public void setNoOfAppsDownload(int noOfAppsDownload) {
        getEditor().putInt(KEY_NO_OF_APPS_DOWNLOAD, noOfAppsDownload).apply();
    }

    public boolean isAppInfoDownloading() {
        return getSharedPreferences().getBoolean(KEY_APP_INFO_DOWNLOADING, false);
    }

    public void setAppInfoDownloading(boolean appInfoDownloading) {
        getEditor().putBoolean(KEY_APP_INFO_DOWNLOADING, appInfoDownloading).apply();
    }

    public void setAppDBDownloading(boolean appDBDownloading) {
        getEditor().putBoolean(KEY_APP_DB_DOWNLOADING, appDBDownloading).apply();
    }

    // Row ids of the channels a non-pro user opened today, "id||id||..."
    public String getTodayAppsQuote() {
        return getSharedPreferences().getString(KEY_TODAY_APPS_QUOTE, "");
    }

    public void setTodayAppsQuote(String todayAppsQuote) {
        getEditor().putString(KEY_TODAY_APPS_QUOTE, todayAppsQuote).apply();
    }

    // Downloaded daily image ids, "-1|id|id|..." (DailyImageUtility skips the "-1")
    public String getDailyImageIds() {
        // Defaults to "-1" rather than empty, so the string always starts with that entry before
        // any real id is appended.
        return getSharedPreferences().getString(KEY_DAILY_IMAGE_IDS, "-1");
    }

    public void setDailyImageIds(String dailyImageIds) {
        getEditor().putString(KEY_DAILY_IMAGE_IDS, dailyImageIds).apply();
    }

    public boolean isPermitted() {
        return getSharedPreferences().getBoolean(KEY_PERMISSION_STATUS, false);
    }

    public void setPermissionStatus(boolean permissionStatus) {
        getEditor().putBoolean(KEY_PERMISSION_STATUS, permissionStatus).apply();
    }

    public boolean isNotification() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION, false);
    }

    // "H:M:AM" or "H:M:PM", as TimeActivity writes it
    public String getAlarmTime_str() {
        // Default used when no time has been saved; setNotification parses it as hour 8, minute
        // 31, AM.
        return getSharedPreferences().getString(KEY_ALARM_TIME, "8:31:AM");
    }

    public void setAlarmTime_str(String alarmTime_str) {
        getEditor().putString(KEY_ALARM_TIME, alarmTime_str).apply();
    }

    public boolean isMusicNeed() {
        return getSharedPreferences().getBoolean(KEY_MUSIC_NEED, false);
    }

    public void setMusicNeed(boolean musicNeed) {
        getEditor().putBoolean(KEY_MUSIC_NEED, musicNeed).apply();
    }

    //**************************************//
    // ************* Purchase **********//
    //*************************************//

    public boolean isSubscriptionDone() {
        return getSharedPreferences().getBoolean(KEY_SUBSCRIPTION_DONE, false);
    }

    public boolean isProMember() {
        // Pro status is exactly the stored subscription flag, so both methods always agree.
        return isSubscriptionDone();
    }

    // Only InAppPurchase sets it, from the billing result
    public void setSubscriptionDone(boolean subscriptionDone) {
        getEditor().putBoolean(KEY_SUBSCRIPTION_DONE, subscriptionDone).apply();
    }

    public String getInAppPurchaseAmount() {
        // Default price text shown until a value from the billing side is stored.
        return getSharedPreferences().getString(KEY_IN_APP_PURCHASE_AMOUNT, "$4.99");
    }

    public void setInAppPurchaseAmount(String inAppPurchaseAmount) {
        getEditor().putString(KEY_IN_APP_PURCHASE_AMOUNT, inAppPurchaseAmount).apply();
    }

    public InAppPurchaseCallBack getInAppPurchaseCallBack() {
        return inAppPurchaseCallBack;
    }

    public void setInAppPurchaseCallBack(InAppPurchaseCallBack inAppPurchaseCallBack) {
        this.inAppPurchaseCallBack = inAppPurchaseCallBack;
    }

    //**************************************//
    // ************* Facebook and ads **********//
    //*************************************//

    // The stored id, else the manifest's com.facebook.sdk.ApplicationId
    public String getFBAppID() {
        // A stored id wins; the manifest is read only when the stored value is null or empty.
        String fbAppId = getSharedPreferences().getString(KEY_FB_APP_ID, "");
        if (fbAppId == null || fbAppId.length() == 0) {
            fbAppId = "";
            try {
                // GET_META_DATA is needed, otherwise applicationInfo.metaData is not filled in.
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    Object value = applicationInfo.metaData.get(FacebookSdk.APPLICATION_ID_PROPERTY);
                    if (value != null) {
                        // toString() is used because the metadata value is an Object and may not
                        // arrive as a String.
                        fbAppId = value.toString();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getFBAppID Exception: " + e);
                e.printStackTrace();
            }
        }
        // The manifest fallback is returned but not stored, so the next call reads the manifest
        // again.
        return fbAppId;
    }

    public void setFBAppID(String fbAppID) {
        try {
            // Null or empty input returns before anything is written, keeping the id already
            // stored.
            if (fbAppID == null || fbAppID.length() == 0) {
                Log.d(TAG, "setFBAppID: no Facebook app id");
                return;
            }
            getEditor().putString(KEY_FB_APP_ID, fbAppID).apply();
            // The SDK receives the id before initialization is checked, so sdkInitialize below
            // starts with this id.
            FacebookSdk.setApplicationId(fbAppID);
            // Initializes only once per process; a later call just updates the stored id and the
            // SDK's application id.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
        } catch (Exception e) {
            Log.e(TAG, "setFBAppID Exception: " + e);
            e.printStackTrace();
        }
    }

    public String getAdUnitId() {
        return UtilityTune.AD_UNIT_ID;
    }

    // Empty: ShowInterstitialAds then uses its own id
    public String getInterstitialAdsId() {
        return interstitialAdsId;
    }

    //**************************************//
    // ************* The channel being read **********//
    //*************************************//

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        // Null is stored as "" so callers can use the path without a null check; setTemplateId and
        // setTop_title do the same.
        this.dbPath = dbPath == null ? "" : dbPath;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId == null ? "" : templateId;
    }

    public boolean isHasCategory() {
        return hasCategory;
    }

    public void setHasCategory(boolean hasCategory) {
        this.hasCategory = hasCategory;
    }

    public void setStory(boolean story) {
        this.story = story;
    }

    public int getNoOfDiffDays() {
        return noOfDiffDays;
    }

    public void setNoOfDiffDays(int noOfDiffDays) {
        this.noOfDiffDays = noOfDiffDays;
    }

    public boolean isShowRandomQuotes() {
        return showRandomQuotes;
    }

    public void setShowRandomQuotes(boolean showRandomQuotes) {
        this.showRandomQuotes = showRandomQuotes;
    }

    // "3,0,2,..." as DownloadSubscribedFiles stores it
    public void setRandomNumbersArray(String randomNumbers) {
        // Parses a comma-separated list into ints. Example: "3, 0,2" gives {3, 0, 2}; empty pieces
        // such as those from "3,,2" are skipped; null or "" gives an empty array.
        ArrayList<Integer> numbers = new ArrayList<>();
        try {
            if (randomNumbers != null) {
                for (String number : randomNumbers.split(",")) {
                    if (number.trim().length() > 0) {
                        numbers.add(Integer.parseInt(number.trim()));
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "setRandomNumbersArray Exception: " + e);
            e.printStackTrace();
        }
        // A new array is always assigned, so getRandomNumbersArray never returns null.
        randomNumbersArray = new int[numbers.size()];
        for (int i = 0; i < randomNumbersArray.length; i++) {
            randomNumbersArray[i] = numbers.get(i);
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes it for every
     * other caller too.
     */
    public int[] getRandomNumbersArray() {
        return randomNumbersArray;
    }

    public String getTop_title() {
        return top_title;
    }

    public void setTop_title(String top_title) {
        this.top_title = top_title == null ? "" : top_title;
    }

    public String getMasterImgNames() {
        return masterImgNames;
    }

    // the daily image ids only: DatabaseManager marks downloaded images with a trailing "|done"
    public void setMasterImgNames(String masterImgNames) {
        // Removes every "|done" marker. Example: "12|done|15" becomes "12|15".
        this.masterImgNames = masterImgNames == null ? "" : masterImgNames.replace("|done", "");
    }

    public String getShare_msg() {
        return share_msg;
    }

    public void setShare_msg(String share_msg) {
        this.share_msg = share_msg;
    }

    public int getArrow_left_image() {
        return arrow_left_image;
    }

    public void setArrow_left_image(int arrow_left_image) {
        this.arrow_left_image = arrow_left_image;
    }

    public int getArrow_right_image() {
        return arrow_right_image;
    }

    public void setArrow_right_image(int arrow_right_image) {
        this.arrow_right_image = arrow_right_image;
    }

    public String getRateGooglePlay_msg() {
        return rateGooglePlay_msg;
    }

    /**
     * Returns the live map, so entries a caller adds or removes are seen by every later caller.
     */
    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public void setDataName() {
        // Both names stay empty until this is called, so it must run before getDataBaseName or
        // getDataBaseName_db is used.
        dataBaseName = "dailypedia.db";
        dataBaseName_db = "dailypedia";
    }

    public String getDataBaseName() {
        return dataBaseName;
    }

    public String getDataBaseName_db() {
        return dataBaseName_db;
    }

    // Today, the value kept in appInfo's show_today_subscribed_app
    public String getTimestamp() {
        // Year, month and day with zero-padded month and day; Locale.US keeps the digits ASCII
        // whatever the device language, so stored values compare equal as strings.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
    }

    /**
     * True when at least MIN_SUBSCRIBED_APPS channels are counted as subscribed: 3 gives true, 2
     * gives false. A database error also gives false.
     */
    public boolean isMinAppSubscribed() {
        try {
            return DatabaseManager.getInstance(this).getTotalApps(true) >= MIN_SUBSCRIBED_APPS;
        } catch (Exception e) {
            Log.e(TAG, "isMinAppSubscribed Exception: " + e);
            e.printStackTrace();
        }
        return false;
    }

    //**************************************//
    // ************* Share **********//
    //*************************************//

    public void shareOnOthers(String msg, boolean isShareApp) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            // The subject, app name only, is added only when sharing the app itself; plain quote
            // shares send the text alone.
            if (isShareApp) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            }
            Intent chooser = Intent.createChooser(sendIntent, isShareApp ? "Share " + getString(R.string.app_name) : "Share via");
            // Needed because the chooser is started from the Application context, which is not an
            // Activity and has no task of its own.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        } catch (Exception e) {
            Log.e(TAG, "shareOnOthers Exception: " + e);
            e.printStackTrace();
        }
    }

    //**************************************//
    // ************* Dialogs and toasts **********//
    //*************************************//

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs at once, so ordering with the caller's next steps is
        // kept; from any other thread it is queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void displayToast(final Context context, final String msg, final int duration) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null context falls back to the Application, so a toast can still be shown
                    // without an activity.
                    Toast.makeText(context != null ? context : MyApplication.this, msg, duration).show();
                } catch (Exception e) {
                    Log.e(TAG, "displayToast Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    // Rate the app: opens its store page
    public void displayDialog(final Activity activity) {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts the dialog
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Showing a dialog on a finishing activity can throw, so nothing is shown
                    // then.
                    if (activity.isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder rateDialog = new AlertDialog.Builder(activity);
                    rateDialog.setTitle("Rate " + getString(R.string.app_name));
                    rateDialog.setMessage(getRateGooglePlay_msg());
                    rateDialog.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    });
                    rateDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    rateDialog.create().show();
                } catch (Exception e) {
                    Log.e(TAG, "displayDialog Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    // No internet: Retry checks again (and asks again while still offline), Cancel closes the dialog
    public void showConfirmDialog(final Context context) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only an Activity can be checked for finishing; any other context goes
                    // straight to building the dialog.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
                    confirmDialog.setMessage("We are not able to connect to Internet. Please make sure that you are connected and then try again");
                    // Not cancelable, so only Retry or Cancel closes it.
                    confirmDialog.setCancelable(false);
                    confirmDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Retry closes this dialog, then shows a new one through this same
                            // method while the network is still missing; once connected it simply
                            // closes.
                            if (!NetworkUtility.getInstance().isNetworkAvailable(context)) {
                                showConfirmDialog(context);
                            }
                        }
                    });
                    confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    confirmDialog.create().show();
                } catch (Exception e) {
                    Log.e(TAG, "showConfirmDialog Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    // One progress dialog at a time: a new one replaces the one showing
    @SuppressWarnings("deprecation")
    public void progressBar(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closes and forgets the dialog already showing before checking the activity,
                    // so an old dialog never outlives a new request.
                    dismissProgressDialog();
                    if (activity.isFinishing()) {
                        return;
                    }
                    // The new dialog is kept in the field so cancelProgressBar or the next
                    // progressBar call can close it.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(msg);
                    progressDialog.setIndeterminate(true);
                    // Touches outside do not close it; only cancelProgressBar or the next
                    // progressBar call does.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "progressBar Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Safe to call from any thread, since the dismissal is moved to the main thread first.
     */
    public void cancelProgressBar() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissProgressDialog Exception: " + e);
            e.printStackTrace();
        }
        // The field is cleared even when dismiss() throws, so the next call starts with no dialog.
        progressDialog = null;
    }

    // Storage permission for the tunes: OK asks for it, Cancel closes the tunes screen
    public void dialogPermission(final Activity activity, final String msg, final TuneActivity tuneActivity, final boolean isCloseOnCancel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder permissionDialog = new AlertDialog.Builder(activity);
                    permissionDialog.setTitle("Permission");
                    permissionDialog.setMessage(msg);
                    // Not cancelable, so the user must pick OK or Cancel.
                    permissionDialog.setCancelable(false);
                    permissionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // OK hands back to the tunes screen with true so it asks for the
                            // permission again.
                            tuneActivity.checkAndRequestPermissions(true);
                        }
                    });
                    permissionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Cancel closes the calling activity only when the caller asked for
                            // that; otherwise the screen stays open.
                            if (isCloseOnCancel) {
                                activity.finish();
                            }
                        }
                    });
                    permissionDialog.create().show();
                } catch (Exception e) {
                    Log.e(TAG, "dialogPermission Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    // The last favourite was removed: says so, and OK closes the favourites screen
    public void displayFavtInfo(final boolean isCloseActivity, final Context context, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // The builder uses the given context, while only the activity is checked for
                    // finishing and finished on OK.
                    AlertDialog.Builder favtDialog = new AlertDialog.Builder(context);
                    favtDialog.setMessage("You have removed all your favorite quotes. Tap the star on a quote to add it to your favorites.");
                    favtDialog.setCancelable(false);
                    favtDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (isCloseActivity) {
                                activity.finish();
                            }
                        }
                    });
                    favtDialog.create().show();
                } catch (Exception e) {
                    Log.e(TAG, "displayFavtInfo Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    //**************************************//
    // ************* Images **********//
    //*************************************//

    // Scales to the screen's width, keeping the aspect ratio
    public Bitmap scaleBitmap(Bitmap bitmap) {
        try {
            // Null or empty bitmaps are returned unchanged, as is any bitmap when scaling fails.
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return bitmap;
            }
            int width = getWidthScreen();
            // Height keeps the ratio. Example: a 500x250 bitmap on a 1080-pixel-wide screen gives
            // round(250 * 1080 / 500) = 540. The float cast avoids integer division.
            int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
            if (width <= 0 || height <= 0) {
                return bitmap;
            }
            // Returns a new scaled bitmap; the source bitmap is left as it was.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            Log.e(TAG, "scaleBitmap Exception: " + e);
            e.printStackTrace();
        }
        return bitmap;
    }

    public int getWidthScreen() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    // Prefix of the daily image files stored on the device
    public String getApplicationName() {
        // Removes every whitespace character: an app name of "My App" gives "MyApp".
        return getString(R.string.app_name).replaceAll("\\s", "");
    }

    //**************************************//
    // ************* Background music **********//
    //*************************************//

    public void playMusic(Context context, final ImageButton volumeButton) {
        try {
            // Does nothing to playback while the music flag is off; the button is still updated
            // below.
            if (isMusicNeed()) {
                if (myMediaPlayer == null) {
                    // Created only once and reused; the application context is used even when an
                    // activity is passed in.
                    myMediaPlayer = MediaPlayer.create(context != null ? context.getApplicationContext() : this, R.raw.background_music);
                    if (myMediaPlayer == null) {
                        Log.e(TAG, "playMusic: background music can't be played");
                        // MediaPlayer.create returns null when the player can't be prepared; the
                        // flag is turned off so later calls don't keep retrying.
                        setMusicNeed(false);
                    } else {
                        // Looping keeps the background music playing until it is paused or
                        // stopped.
                        myMediaPlayer.setLooping(true);
                    }
                }
                // A player that is already playing is left alone, so repeated calls don't restart
                // the track.
                if (myMediaPlayer != null && !myMediaPlayer.isPlaying()) {
                    myMediaPlayer.start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playMusic Exception: " + e);
            e.printStackTrace();
            // On any failure the player is released and the flag turned off, so the next call
            // starts fresh only after the user turns music on again.
            stopPlayer();
            setMusicNeed(false);
        }

        if (volumeButton != null) {
            // Icon reflects the state after the steps above: music_yes_logo only when music is
            // wanted and a player exists. Example: flag on but create failed gives music_no_logo.
            final int volumeImage = (isMusicNeed() && myMediaPlayer != null) ? R.mipmap.music_yes_logo : R.mipmap.music_no_logo;
            // Posted to the button so the image is set on its UI thread even when playMusic runs
            // elsewhere.
            volumeButton.post(new Runnable() {
                @Override
                public void run() {
                    volumeButton.setImageResource(volumeImage);
                }
            });
        }
    }

    public void stopPlayer() {
        try {
            if (myMediaPlayer != null) {
                if (myMediaPlayer.isPlaying()) {
                    // Stops only a playing player, then always releases it.
                    myMediaPlayer.stop();
                }
                myMediaPlayer.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "stopPlayer Exception: " + e);
            e.printStackTrace();
        } finally {
            // Cleared in finally so the next playMusic call builds a new player even when release
            // throws.
            myMediaPlayer = null;
        }
    }

    // HandlePhoneCall: pauses the music when a call is picked up, resumes it after the call
    public void pauseStartPlayer() {
        // Acts only on an existing player and toggles it: pauses while playing, otherwise resumes,
        // but only if music is still wanted.
        try {
            if (myMediaPlayer != null) {
                if (myMediaPlayer.isPlaying()) {
                    myMediaPlayer.pause();
                } else if (isMusicNeed()) {
                    myMediaPlayer.start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "pauseStartPlayer Exception: " + e);
            e.printStackTrace();
        }
    }

    //**************************************//
    // ************* Daily reminder **********//
    //*************************************//

    // true: a daily alarm at alarmTime_str to ReceiverBroadCast ("AlarmRepeat"); false: cancels it
    public void setNotification(boolean notification) {
        // The flag is stored before the alarm is touched, so it keeps the requested value even if
        // scheduling below fails.
        getEditor().putBoolean(KEY_NOTIFICATION, notification).apply();
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            Intent alarmIntent = new Intent(this, ReceiverBroadCast.class);
            alarmIntent.setAction(ACTION_ALARM_REPEAT);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android M (API 23) and later accept FLAG_IMMUTABLE, which the Android S (API 31)
                // requirement to state mutability also satisfies; older versions get
                // FLAG_UPDATE_CURRENT alone.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Scheduling and cancelling both build this same intent and request code, so cancel()
            // finds the alarm set earlier.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_REQUEST_CODE, alarmIntent, flags);

            if (notification) {
                // Splits "H:M:AM|PM". A missing or non-numeric hour or minute throws and is caught
                // below, leaving no alarm change.
                String[] alarmTime = getAlarmTime_str().split(":");
                int hour = Integer.parseInt(alarmTime[0].trim());
                int minute = Integer.parseInt(alarmTime[1].trim());
                // Converts 12-hour to 24-hour time. Example: "1:15:PM" gives 13, "12:05:AM" gives
                // 0, "12:30:PM" stays 12; a string with no third part is read as 24-hour.
                if (alarmTime.length > 2) {
                    String am_pm = alarmTime[2].trim();
                    if (am_pm.equalsIgnoreCase("PM") && hour < 12) {
                        hour += 12;
                    } else if (am_pm.equalsIgnoreCase("AM") && hour == 12) {
                        hour = 0;
                    }
                }

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // A time at or before now moves to tomorrow. Example: at 9:00 a setting of 8:31 AM
                // first fires at 8:31 the next day.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                // Repeats once a day from the first trigger; RTC_WAKEUP wakes the device to
                // deliver it.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                Log.d(TAG, "Daily reminder set at " + hour + ":" + minute);
            } else {
                alarmManager.cancel(pendingIntent);
                Log.d(TAG, "Daily reminder cancelled");
            }
        } catch (Exception e) {
            Log.e(TAG, "setNotification Exception: " + e);
            e.printStackTrace();
        }
    }

    //**************************************//
    // ************* Daily Tunes **********//
    //*************************************//

    // Loads the tunes already on the device (0, 1, ... until one is missing), once
    public void readTuneDetails() {
        try {
            UtilityTune utilityTune = UtilityTune.getInstance();
            // Any tune already loaded makes this return, so repeated calls never add entries
            // twice.
            if (utilityTune.mTuneInfo.size() > 0) {
                return;
            }
            int index = 0;
            // Reads indexes "0", "1", ... and stops at the first one readDataFromStorage reports
            // missing, so a gap hides the tunes after it. Example: files 0, 1 and 2 present give
            // three entries.
            while (utilityTune.readDataFromStorage("" + index)) {
                // One play icon and one unlock icon per loaded tune keeps both status lists in
                // step with the tune count.
                utilityTune.mediaPlayerStatus.add(R.mipmap.play);
                utilityTune.mp3Status.add(R.mipmap.unlock);
                index++;
            }
            // DownloadTuneInfo downloads from here
            utilityTune.indexTuneCount = index;
            Log.d(TAG, "readTuneDetails: tunes on the device: " + index);
        } catch (Exception e) {
            Log.e(TAG, "readTuneDetails Exception: " + e);
            e.printStackTrace();
        }
    }
}
