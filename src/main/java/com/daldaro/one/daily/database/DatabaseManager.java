/*
 * Stores the app catalogue and the saved favourite quotes in one SQLite database, through a single
 * shared helper instance. The appInfo table keeps one row per app, with its category, icon bytes,
 * texts, download state and subscription and quote counters. The favoriteQuotes table keeps quotes
 * the user has saved. The read methods turn rows into SubscribeClass or FavoriteClass objects by
 * column position, so they depend on the column order set in onCreate. While reading subscribed
 * apps, two of them queue pending database and image downloads in AppConstants lists, and the
 * update methods later record those downloads so they are not queued again. readQuoteUsingIndex
 * opens a separate downloaded quote database by file path and returns one quote from it.
 */
package com.daldaro.one.daily.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.DbBitmapUtility;
import com.daldaro.one.daily.model.FavoriteClass;
import com.daldaro.one.daily.model.SubscribeClass;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * The single shared helper handed out by getInstance, which creates it on the first call.
     */
    private static DatabaseManager instance;
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = this.getClass().getSimpleName();
    private static final String dbName = "dailyAllInOne";
    private static final String TABLE_APP_INFO = "appInfo";
    private static final String TABLE_FAVORITE_QUOTES = "favoriteQuotes";
    /**
     * The only schema version; SQLiteOpenHelper calls onCreate when no database file exists yet.
     */
    private static final int DATABASE_VERSION =1;


    /**
     * Autoincrement primary key of both tables; the update methods use it to pick the row, and
     * readers read it as column 0.
     */
    private static final String KEY_ID="id";
    public static final String APP_CATE_ID = "app_cate_id";


    public static final String APP_ID ="app_id";
    public static final String MASTER_IMAGE = "master_image";
    public static final String MASTER_IMAGE_NAME = "master_image_name";
    public static final String TEMPLATE_ID = "template_id";
    public static final String MASTER_NAME ="master_name";
    public static final String APP_TITLE ="title_name";
    public static final String FB_SHARING_MSG ="fb_share_msg";
    public static final String APP_DESCRIPTION ="app_description";
    /**
     * Image reference text; updateDailyImageDownload appends "|done" to it, and the readers skip
     * any value that contains "done" when queueing image downloads.
     */
    public static final String APP_DAILY_IMAGES = "app_daily_image";



    /**
     * Stays null until updateLocalDbPath stores a path; readers queue a subscribed app for
     * database download while this is null.
     */
    private static final String APP_LOCAL_DB_PATH = "local_db_path";
    private static final String RANDOM_NUMBER_STRING = "random_number";
    /**
     * Stored as 0 or 1; readers turn it into a boolean by testing the integer for non-zero.
     */
    public static final String IS_SHOW_RANDOM_QUOTES = "is_show_random_quote";
    /**
     * Subscription flag; the queries compare it with the text '1', and readers pass the integer
     * straight to setSubscribedApp.
     */
    private static final String SUBSCRIBE_INFO = "subscribe_info";
    /**
     * Quote counter per app with column default 2; updateSubscribedInfo stores the given value
     * plus one, and updateQuoteNumber stores the value as given.
     */
    private static final String SHOW_QUOTE_NUMBER = "show_quote_number";
    /**
     * Holds a timestamp string that queries compare for equality with
     * MyApplication.getInstance().getTimestamp() to find the apps set for the current period.
     */
    private static final String SHOW_TODAY_SUBSCRIBED_APP = "show_today_subscribed_app";
    public static final String APP_DB_VERSION = "app_db_version";
    private static final String SHOW_HIDE_APP = "show_hide_app";
    private static final String APP_MUSIC_FILE_NAME = "music_file_name";

    private static final String APP_EXTRA1 = "app_extra1";
    private static final String APP_EXTRA2 = "app_extra2";
    private static final String APP_EXTRA3 = "app_extra3";


    //Favorite Table

    public static final String APP_QUOTE_ID ="app_quote_id";
    public static final String APP_QUOTE ="app_quote";
    public static final String CATEGORY_NAME ="cate_name";
    public static final String APP_QUOTE_MEANING ="app_quote_meaning";





    /**
     * Overwritten with the cursor row count by getAppInfo, getQueueAppInfo and
     * getSubscribeAppInfo, so it holds the count from whichever of them ran last.
     */
    private int totalRecords=0;


    /**
     * Private so that instances come only from getInstance; the version argument makes
     * SQLiteOpenHelper call onCreate when the file is new.
     */
    private DatabaseManager(@Nullable Context context) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper; only the context from the first call is used, and later contexts
     * are ignored once the instance exists.
     */
    public static DatabaseManager getInstance(Context context){
        if(instance==null){
            instance = new DatabaseManager(context);
        }
        return instance;
    }


    @Override
    public String getDatabaseName(){
     return super.getDatabaseName();
    }

    @Override
    public SQLiteDatabase getWritableDatabase(){
        return super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase(){
        return super.getReadableDatabase();
    }

    @Override
    public synchronized void close(){
        super.close();
    }

    /**
     * Builds both tables. Readers fetch columns by index, so in appInfo index 12 is the
     * random-quote flag, 13 the subscription flag, 14 the quote number and 15 the timestamp. In
     * favoriteQuotes index 11 is the quote id. A new column has to be appended at the end, or
     * every positional read below shifts.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //create app info table
        String CREATE_APP_INFO_TABLE = "CREATE TABLE IF NOT EXISTS  " + TABLE_APP_INFO + "("
                + KEY_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, " + APP_CATE_ID + " TEXT"
                + ", " + APP_ID + " TEXT"
                + "," + MASTER_IMAGE + " BLOB"
                + "," + TEMPLATE_ID + " TEXT"
                + "," + MASTER_NAME + " TEXT"
                + "," + APP_TITLE + " TEXT"
                + "," + FB_SHARING_MSG + " TEXT"
                + "," + APP_DESCRIPTION + " TEXT"
                + "," + APP_LOCAL_DB_PATH + " TEXT"
                + "," + APP_DAILY_IMAGES + " TEXT"
                + "," + RANDOM_NUMBER_STRING + " TEXT"
                + "," + IS_SHOW_RANDOM_QUOTES + " INTEGER" + " DEFAULT 0"
                + "," + SUBSCRIBE_INFO + " INTEGER" + " DEFAULT 0"
                + "," + SHOW_QUOTE_NUMBER + " INTEGER" + " DEFAULT 2"
                + "," + SHOW_TODAY_SUBSCRIBED_APP + " TEXT"
                + "," + APP_DB_VERSION + " TEXT"
                + "," + SHOW_HIDE_APP + " INTEGER" + " DEFAULT 1 "
                + "," + APP_MUSIC_FILE_NAME + " TEXT"
                + ")";

        sqLiteDatabase.execSQL(CREATE_APP_INFO_TABLE);


        //create favorite table
        String CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS  " + TABLE_FAVORITE_QUOTES + "("
                + KEY_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, " + APP_ID + " TEXT"
                + "," + TEMPLATE_ID + " TEXT"
                + "," + MASTER_NAME + " TEXT"
                + "," + APP_TITLE + " TEXT"
                + "," + FB_SHARING_MSG + " TEXT"
                + "," + APP_DESCRIPTION + " TEXT"
                + "," + APP_QUOTE + " TEXT"
                + "," + CATEGORY_NAME + " TEXT"
                + "," + APP_QUOTE_MEANING + " TEXT"
                + "," + APP_DAILY_IMAGES + " TEXT"
                + "," + APP_QUOTE_ID + " INTEGER" + " DEFAULT 0"
                + ")";

        sqLiteDatabase.execSQL(CREATE_FAVORITE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    // Closes only the cursor; the shared database stays open
    protected void close(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Counts appInfo rows: only subscribed ones when the flag is true, all rows otherwise. The
     * count comes from the cursor, which is then closed; the database stays open.
     */
    public int getTotalApps(boolean loadOnlyFavorite) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if(loadOnlyFavorite){
            cursor = db.rawQuery("select * from appInfo where subscribe_info='1'",null);
        }
        else {
            cursor = db.rawQuery("select * from appInfo",null);
        }

        int totalAppCount = cursor.getCount();
        close(db, cursor);
        return totalAppCount;
    }
    /**
     * Counts every saved favourite quote.
     */
    public int getTotalFavoriteItems() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from favoriteQuotes",null);
        int totalAppCount = cursor.getCount();
        close(db, cursor);
        return totalAppCount;
    }

    /**
     * Counts apps that are both subscribed and stamped with the current timestamp. For example, if
     * two subscribed rows hold today's timestamp and a third holds an older one, the result is 2.
     */
    public int getTotalSubscribedApps() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("select * from appInfo where " + SHOW_TODAY_SUBSCRIBED_APP + "='" + MyApplication.getInstance().getTimestamp() + "' AND subscribe_info='1'", null);
       int totalAppCount = cursor.getCount();
        close(db, cursor);
        return totalAppCount;
    }

    /**
     * Returns apps of one category, or every subscribed app when cat_id is null. It returns null,
     * not an empty list, when no row matches. Each subscribed row also feeds the download queues
     * in AppConstants, so calling this twice adds the same entries twice.
     */
    public List<SubscribeClass> getAppInfo(String cat_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        List<SubscribeClass> subscribeAppList = null;
        try {

            if (cat_id == null) {
                cursor = db.rawQuery("select * from appInfo where " + SUBSCRIBE_INFO + "='1'", null);
            } else {
                // The category id is trimmed and bound as a parameter, so " 3 " matches the stored
                // value "3".
                cursor = db.rawQuery("select * from appInfo where " + APP_CATE_ID + "=?", new String[]{cat_id.trim()});
            }
            totalRecords = cursor.getCount();
            if (cursor.moveToFirst()) {
                subscribeAppList = new ArrayList<>();
                do {
                    SubscribeClass appData = new SubscribeClass();
                    // Positional reads that follow the column order created in onCreate.
                    appData.setRowId(cursor.getInt(0));
                    appData.setAppCateId(cursor.getString(1));
                    appData.setAppId(cursor.getString(2));
                    // The icon is decoded only when a blob is stored; otherwise the master icon is
                    // left unset.
                    if (cursor.getBlob(3) != null) {
                        Bitmap bm = DbBitmapUtility.getBitmapImage(cursor.getBlob(3));
                        appData.setMasterIcon(bm);
                    }
                    appData.setTemplateId(cursor.getString(4));
                    appData.setMasterName(cursor.getString(5));
                    appData.setAppTitleName(cursor.getString(6));
                    appData.setFbSharingMsg(cursor.getString(7));
                    appData.setAppDescription(cursor.getString(8));
                    appData.setAppLocalDbPath(cursor.getString(9));
                    appData.setAppDailyImages(cursor.getString(10));
                    appData.setRandomNumberString(cursor.getString(11));
                    appData.setShowRandomQuotes(cursor.getInt(12) != 0);
                    appData.setSubscribedApp(cursor.getInt(13));
                    appData.setQuoteNumber(cursor.getInt(14));
                    appData.setTodayApp(cursor.getString(15));

                    // Subscribed rows with no local database path are queued for download as
                    // "rowId|appId|title|flag". Their daily images are queued as "rowId||images"
                    // until the stored value contains "done". For example, row 5 with images
                    // "a.jpg" adds "5||a.jpg".
                    if (appData.isSubscribedApp() == 1) {
                        if (appData.getAppLocalDbPath() == null) {
                            AppConstants.appsDbDownloadList.add(appData.getRowId() + "|" + appData.getAppId() + "|" + appData.getAppTitleName() + "|" + appData.isShowRandomQuotes());

                        }
                        if (!appData.getAppDailyImages().contains("done")) {
                            AppConstants.appDailyImageList.add(appData.getRowId() + "||" + appData.getAppDailyImages());
                        }
                    }
                    subscribeAppList.add(appData);

                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            close(db, cursor);
        }

        return subscribeAppList;
    }

    /**
     * Same row mapping and download queueing as getAppInfo, with three differences: it returns a
     * queue that is empty rather than null when nothing matches, it orders a category's rows by
     * descending id so the newest comes first, and its download entries carry the master name
     * instead of the title.
     */
    public Queue<SubscribeClass> getQueueAppInfo(String cat_id) {
        Queue<SubscribeClass> subscribeAppList = new LinkedList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            if (cat_id == null) {
                cursor = db.rawQuery("select * from appInfo where " + SUBSCRIBE_INFO + "='1'", null);
            } else {
                cursor = db.rawQuery("select * from appInfo where " + APP_CATE_ID + "=?" + " ORDER BY " + KEY_ID + " DESC", new String[]{cat_id.trim()});
            }

            totalRecords = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    SubscribeClass appData = new SubscribeClass();
                    appData.setRowId(cursor.getInt(0));
                    appData.setAppCateId(cursor.getString(1));
                    appData.setAppId(cursor.getString(2));
                    if (cursor.getBlob(3) != null) {
                        Bitmap bm = DbBitmapUtility.getBitmapImage(cursor.getBlob(3));
                        appData.setMasterIcon(bm);
                    }
                    appData.setTemplateId(cursor.getString(4));
                    appData.setMasterName(cursor.getString(5));
                    appData.setAppTitleName(cursor.getString(6));
                    appData.setFbSharingMsg(cursor.getString(7));
                    appData.setAppDescription(cursor.getString(8));
                    appData.setAppLocalDbPath(cursor.getString(9));
                    appData.setAppDailyImages(cursor.getString(10));
                    appData.setRandomNumberString(cursor.getString(11));
                    appData.setShowRandomQuotes(cursor.getInt(12) != 0);
                    appData.setSubscribedApp(cursor.getInt(13));
                    appData.setQuoteNumber(cursor.getInt(14));
                    appData.setTodayApp(cursor.getString(15));

                    if (appData.isSubscribedApp() == 1) {
                        if (appData.getAppLocalDbPath() == null) {
                            // Download entry format here is rowId|appId|masterName|flag, with the
                            // master name in the third field.
                            AppConstants.appsDbDownloadList.add(appData.getRowId() + "|" + appData.getAppId() + "|" + appData.getMasterName() + "|" + appData.isShowRandomQuotes());

                        }
                        if (!appData.getAppDailyImages().contains("done")) {
                            AppConstants.appDailyImageList.add(appData.getRowId() + "||" + appData.getAppDailyImages());
                        }

                    }
                    // LinkedList keeps the cursor order, so polling the queue gives the highest id
                    // first for a category query.
                    subscribeAppList.add(appData);

                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            close(db, cursor);
        }

        return subscribeAppList;
    }

    /**
     * Returns subscribed apps when the flag is false, or apps stamped with the current timestamp
     * when it is true; the second query does not check the subscription flag. It returns null when
     * no row matches. Unlike the two readers above, it adds nothing to the download queues.
     */
    public List<SubscribeClass> getSubscribeAppInfo(boolean loadOnlyFavorite) {

        SQLiteDatabase db = this.getReadableDatabase();
        List<SubscribeClass> subscribeAppList = null;
        Cursor cursor = null;
        try {
            if (!loadOnlyFavorite) {
               cursor = db.rawQuery("select * from appInfo where " + SUBSCRIBE_INFO + "='1'", null);
            } else {
                cursor = db.rawQuery("select * from appInfo where " + SHOW_TODAY_SUBSCRIBED_APP + "='" + MyApplication.getInstance().getTimestamp() + "'", null);
            }
            try {
                // If the fresh cursor reports closed, the same query is run once more before
                // reading.
                if (cursor.isClosed()) {
                    Log.d(TAG, "Db is Closed " + cursor.isClosed());
                    if (!loadOnlyFavorite) {
                        cursor = db.rawQuery("select * from appInfo where " + SUBSCRIBE_INFO + "='1'", null);
                    } else {
                        cursor = db.rawQuery("select * from appInfo where " + SHOW_TODAY_SUBSCRIBED_APP + "='" + MyApplication.getInstance().getTimestamp() + "'", null);
                    }

                }
                totalRecords = cursor.getCount();
                Log.d(TAG, "getSubscribeAppInfo getTimestamp: " + MyApplication.getInstance().getTimestamp());
                Log.d(TAG, "getSubscribeAppInfo totalRecords: " + totalRecords);
                if (cursor.moveToFirst()) {
                    subscribeAppList = new ArrayList<>();
                    do {
                        SubscribeClass appData = new SubscribeClass();
                        appData.setRowId(cursor.getInt(0));
                        appData.setAppCateId(cursor.getString(1));
                        appData.setAppId(cursor.getString(2));
                        if (cursor.getBlob(3) != null) {
                            Bitmap bm = DbBitmapUtility.getBitmapImage(cursor.getBlob(3));
                            appData.setMasterIcon(bm);
                        }
                        appData.setTemplateId(cursor.getString(4));
                        appData.setMasterName(cursor.getString(5));
                        appData.setAppTitleName(cursor.getString(6));
                        appData.setFbSharingMsg(cursor.getString(7));
                        appData.setAppDescription(cursor.getString(8));
                        appData.setAppLocalDbPath(cursor.getString(9));
                        appData.setAppDailyImages(cursor.getString(10));
                        appData.setRandomNumberString(cursor.getString(11));
                        appData.setShowRandomQuotes(cursor.getInt(12) != 0);
                        appData.setSubscribedApp(cursor.getInt(13));
                        // A stored quote number of 0 is replaced by 2, the column default, so an
                        // app with 0 reports 2 and one with 5 reports 5.
                        int showNoQuotes = cursor.getInt(14);
                        appData.setQuoteNumber(showNoQuotes == 0 ? 2 : showNoQuotes);
                        appData.setTodayApp(cursor.getString(15));

                        subscribeAppList.add(appData);

                    } while (cursor.moveToNext());
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, e.getMessage());
            }


        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            close(db, cursor);
        }

        return subscribeAppList;
    }

    /**
     * Returns the number of appInfo rows the query yields, or 0 if an IllegalArgumentException is
     * raised.
     */
    public int getAvailableDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int dbCount = 0;
        try {
            cursor = db.rawQuery("select * from appInfo where " + APP_LOCAL_DB_PATH + " IS NOT NULL OR NOT ?", null);
            if (cursor != null) {
                dbCount = cursor.getCount();
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            close(db, cursor);
        }
        return dbCount;
    }


    /**
     * Returns every saved favourite mapped by position into FavoriteClass, or null when the table
     * is empty.
     */
    public List<FavoriteClass> getFavoriteQuoteInfo() {

        SQLiteDatabase db = this.getReadableDatabase();
        List<FavoriteClass> subscribeFavoriteList = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_FAVORITE_QUOTES, null, null, null, null, "", null, null);

            if (cursor.moveToFirst()) {
                subscribeFavoriteList = new ArrayList<>();
                do {
                    FavoriteClass appData = new FavoriteClass();
                    appData.setRowId(cursor.getInt(0));
                    appData.setAppId(cursor.getString(1));
                    appData.setTemplateId(cursor.getString(2));
                    appData.setMasterName(cursor.getString(3));
                    appData.setAppTitleName(cursor.getString(4));
                    appData.setSharing_msg(cursor.getString(5));
                    appData.setAppDescription(cursor.getString(6));
                    appData.setQuote(cursor.getString(7));
                    appData.setCateName(cursor.getString(8));
                    appData.setQuoteMeaning(cursor.getString(9));
                    appData.setAppDailyImages(cursor.getString(10));
                    // Column 11 is app_quote_id, the quote index that deleteFavTableSingleRow
                    // later matches.
                    appData.setAppQuoteId(cursor.getInt(11));



                    subscribeFavoriteList.add(appData);
                } while (cursor.moveToNext());
            }


        }catch (IllegalArgumentException e){
            Log.d(TAG, e.getMessage());
        } finally {
            close(db,cursor);
        }
        return subscribeFavoriteList;
    }

    /**
     * Appends the quote id of each favourite saved for the app to MyApplication's favQuoteIdsList.
     * The list is not cleared first, so repeated calls add the same ids again.
     */
    public void getFavoriteDataOfTheApp(String appId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        MyApplication application=MyApplication.getInstance();
        try {

            // The app id is bound as a parameter; String.valueOf turns a null app id into the text
            // "null".
            cursor = db.rawQuery("select * from " + TABLE_FAVORITE_QUOTES +" where "+APP_ID+"=?", new String[]{String.valueOf(appId)});

            try {
                if (cursor.isClosed()) {
                    Log.d(TAG, "Db is Closed " + cursor.isClosed());
                    cursor = db.rawQuery("select * from " + TABLE_FAVORITE_QUOTES +" where "+APP_ID+"=?", new String[]{String.valueOf(appId)});
                }

                if (cursor.moveToFirst()) {
                    do {

                        application.favQuoteIdsList.add(cursor.getInt(11));

                    } while (cursor.moveToNext());
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, e.getMessage());
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            close(db, cursor);
        }
    }

    /**
     * Inserts a favourite row from the caller's values. Any failure is printed and swallowed, so
     * the declared SQLiteException never reaches the caller. The new row id, or -1 from insert on
     * failure, is only logged.
     */
    public void addFavoriteEntry(ContentValues favoriteValue) throws SQLiteException {
        try {
            SQLiteDatabase db=this.getWritableDatabase();
            long rowId = db.insert(TABLE_FAVORITE_QUOTES, null, favoriteValue);
            Log.d(TAG, "id: " + rowId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes favourites whose quote id and app title both match; the int is turned into text to
     * bind it as an argument.
     */
    public void deleteFavTableSingleRow(int quoteId,String appTitle){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FAVORITE_QUOTES, APP_QUOTE_ID + "=? AND " +APP_TITLE+"=?", new String[] {""+quoteId,appTitle} );
    }

    /**
     * Updates the in-memory category list first and then inserts the same values into appInfo.
     * Both steps share one catch, so if the cache update throws, the insert is skipped and the
     * error is only printed.
     */
    public void addEntry(int pos,ContentValues cv) throws SQLiteException {
            try {
                updateSubscribeClass(pos,cv);
                SQLiteDatabase db=this.getWritableDatabase();
                long rowId = db.insert(TABLE_APP_INFO, null, cv);
                Log.d(TAG, "rowId: " + rowId);
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Builds a SubscribeClass from the values being inserted and puts it at the front of the
     * cached category list at the given index. The values must hold APP_ID as numeric text, which
     * is parsed for the row id, MASTER_IMAGE as a byte array and IS_SHOW_RANDOM_QUOTES. The local
     * path is set to null, so the entry counts as not downloaded yet.
     */
    private void updateSubscribeClass( int position,ContentValues cv) {
        SubscribeClass subscribeClass= new SubscribeClass();
        subscribeClass.setRowId(Integer.parseInt((String) cv.get(APP_ID)));
        subscribeClass.setAppCateId((String) cv.get(APP_CATE_ID));
        subscribeClass.setAppId((String) cv.get(APP_ID));
        subscribeClass.setMasterIcon(DbBitmapUtility.getBitmapImage((byte[]) cv.get(MASTER_IMAGE)));
        subscribeClass.setTemplateId((String) cv.get(TEMPLATE_ID));
        subscribeClass.setMasterName((String) cv.get(MASTER_NAME));
        subscribeClass.setAppTitleName((String) cv.get(APP_TITLE));
        subscribeClass.setFbSharingMsg((String) cv.get(FB_SHARING_MSG));
        subscribeClass.setAppDescription((String) cv.get(APP_DESCRIPTION));
        subscribeClass.setAppLocalDbPath(null);
        subscribeClass.setAppDailyImages((String) cv.get(APP_DAILY_IMAGES));
        // The random-quote flag and subscribed=0 are applied only when the trimmed text is exactly
        // "0" or "1"; any other value leaves both at their defaults.
        String isShowRandomQuoteString=cv.get(IS_SHOW_RANDOM_QUOTES).toString().trim();
        if(isShowRandomQuoteString.trim().equals("0") || isShowRandomQuoteString.trim().equals("1")){
            subscribeClass.setShowRandomQuotes(Integer.parseInt(isShowRandomQuoteString.trim())==1);
            subscribeClass.setSubscribedApp(0);
        }
        // The slot at position must already exist in appsCatInfoList, since set replaces an
        // element and does not add one. A null slot is filled with a new list, and addFirst puts
        // the newest app at the head, in the same order getQueueAppInfo reads with descending ids.
        LinkedList<SubscribeClass> subscribeClassArrayList= (LinkedList<SubscribeClass>) AppConstants.appsCatInfoList.get(position);
        if(subscribeClassArrayList==null){
             subscribeClassArrayList= new LinkedList<>();
             AppConstants.appsCatInfoList.set(position, subscribeClassArrayList);
        }
        subscribeClassArrayList.addFirst(subscribeClass);

        Log.d(TAG, "updateSubscribeClass catId: " + position);
    }


    /**
     * Sets the subscription flag and timestamp for one row. A showQuoteNumber of -1 leaves the
     * stored quote number alone; any other value is stored plus one, so 4 is saved as 5. Errors
     * are logged and swallowed.
     */
    public void updateSubscribedInfo(int rowId, int subscribeInfo,String timeStamp,int showQuoteNumber) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SUBSCRIBE_INFO, subscribeInfo);
            values.put(SHOW_TODAY_SUBSCRIBED_APP, timeStamp);
            Log.d(TAG, "updateSubscribedInfo quoteNumber: " + showQuoteNumber);
            if(showQuoteNumber!=-1) {
                showQuoteNumber=(showQuoteNumber+1);
                values.put(SHOW_QUOTE_NUMBER, showQuoteNumber);
            }

            Log.d(TAG, "SHOW_QUOTE_NUMBER quoteNumber: " + showQuoteNumber);
            long id = db.update(TABLE_APP_INFO, values, KEY_ID + "=" + rowId, null);
            Log.d(TAG, "id: " + id);
        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + subscribeInfo + "," + rowId);
            e.printStackTrace();
        }

    }

    /**
     * Changes only the subscription flag, leaving the timestamp and quote number as they are.
     */
    public void updateSubscribedStatus(int rowId, int subscribeInfo) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SUBSCRIBE_INFO, subscribeInfo);

            long id = db.update(TABLE_APP_INFO, values, KEY_ID + "=" + rowId, null);
            Log.d(TAG, "id: " + id);
        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + subscribeInfo + "," + rowId);
            e.printStackTrace();
        }

    }
    /**
     * Recording a path removes the row from the null-path test the readers use to queue database
     * downloads.
     */
    public void updateLocalDbPath(String keyId, String dbPath) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(APP_LOCAL_DB_PATH, dbPath);
            db.update(TABLE_APP_INFO, values, KEY_ID + "=" + keyId, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + dbPath + "," + keyId);
            e.printStackTrace();
        }

    }

    /**
     * Stores the reference with "|done" appended, so "img.jpg" becomes "img.jpg|done" and the
     * readers' contains("done") check stops queueing it.
     */
    public void updateDailyImageDownload(String keyId, String imageUrl) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(APP_DAILY_IMAGES, imageUrl + "|done");
            db.update(TABLE_APP_INFO, values, KEY_ID + "=" + keyId, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + imageUrl + "," + keyId);
            e.printStackTrace();
        }

    }

    /**
     * Replaces the stored random-number text for the row given by its id.
     */
    public void updateRandomNumber(String keyId, String randomNumberString) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RANDOM_NUMBER_STRING, randomNumberString);
            db.update(TABLE_APP_INFO, values, KEY_ID + "=" + keyId, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + randomNumberString + "," + keyId);
            e.printStackTrace();
        }
    }
    /**
     * Stores the quote number unchanged, unlike updateSubscribedInfo, which adds one, and stamps
     * the row with the given timestamp.
     */
    public void updateQuoteNumber(int keyId, int quoteNumber,int currentRandomNumber,String timeStamp) throws SQLiteException {
        try {
            Log.e(TAG, "updateQuoteNumber, rowId " + quoteNumber + "," + keyId);
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SHOW_QUOTE_NUMBER, quoteNumber);
            values.put(SHOW_TODAY_SUBSCRIBED_APP, timeStamp);
            db.update(TABLE_APP_INFO, values, KEY_ID + "=" + keyId, null);

        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + quoteNumber + "," + keyId);
            e.printStackTrace();
        }
    }

    /**
     * Runs an update for the row with an empty set of values and logs the count that update
     * returns.
     */
    public void resetQuoteShowInfo( int rowId) throws SQLiteException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            int updateId=db.update(TABLE_APP_INFO, values, KEY_ID + "=" + rowId, null);
            Log.d(TAG, "resetQuoteShowInfo updateId: " + updateId );

        } catch (Exception e) {
            Log.e(TAG, "Exception updateDataBase:isSubscribed, cate " + rowId + "," + rowId);
            e.printStackTrace();
        }
    }

    /**
     * Opens the downloaded quote database at dbPath and reads the row whose Item_ID equals
     * quoteNumber. On success it returns "quote||meaning". The try-with-resources closes both the
     * cursor and this separate database, which is not the helper's shared one.
     */
    public String readQuoteUsingIndex(String dbPath,int quoteNumber,String catId) {
        String quoteText = "||";
        String quoteMeaningText = "test";
        String sql = "SELECT * FROM " + AppConstants.QUOTE_TABLE_NAME + " WHERE Item_ID='" + quoteNumber + "'";

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
             Cursor cursor = db.rawQuery(sql, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    // For most categories Item_txt is the quote and Item_Cat the second part, so a
                    // row with "A" and "B" gives "A||B". For category T4 the roles change:
                    // Item_Meaning becomes the quote and Item_txt the second part.
                    if (!catId.equals("T4")) {
                        if (cursor.getColumnIndex("Item_txt") != -1) {
                            quoteText = cursor.getString(cursor.getColumnIndex("Item_txt")).trim();
                        }
                        else
                        {
                            quoteText = "||";
                        }
                        if (cursor.getColumnIndex("Item_Cat") != -1) {
                            quoteMeaningText = cursor.getString(cursor.getColumnIndex("Item_Cat")).trim();
                        }



                    } else {
                        if (cursor.getColumnIndex("Item_txt") != -1) {
                            quoteMeaningText = cursor.getString(cursor.getColumnIndex("Item_txt")).trim();
                        }
                        if (cursor.getColumnIndex("Item_Meaning") != -1) {
                            quoteText = cursor.getString(cursor.getColumnIndex("Item_Meaning")).trim();
                        }
                        else
                        {
                            quoteText = "||";
                        }


                    }
                }
                else
                {
                    // With no matching row the result is "||" joined to the default second part,
                    // giving "||||test".
                    quoteText = "||";
                }
            }
            else
            {
                quoteText = "||";
            }
            return quoteText+"||"+quoteMeaningText;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "readQuoteUsingIndex Exception: " + e);
        }
        // Reached only after an exception. It returns quoteText alone without the separator and
        // second part; a null catId, for example, lands here through the general catch and yields
        // "||".
        return quoteText;
    }
}
