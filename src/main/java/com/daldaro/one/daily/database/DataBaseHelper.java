/*
 * Opens a bundled SQLite file, reads every row of the Pediadaily table and copies the text columns
 * into lists held on the MyApplication instance, closing the connection after each read.
 * getInstance must run first: it stores the application object and sets DB_NAME from it before
 * building the single helper. isLoadDBFile then takes the path from the application and checks
 * that the file exists. openDataBase or readDbForNotify opens that file, queries it and passes the
 * cursor to a getData overload, which fills the lists and closes both the cursor and the shared
 * myDataBase handle.
 */
package com.daldaro.one.daily.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.appUtilities.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Set only in getInstance; every instance method reads it, so the helper is unusable until
     * getInstance has run.
     */
    private static MyApplication myApplication;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Not final because getInstance overwrites it with the application's database name before the
     * constructor hands it to the superclass; checkAppVersion also uses it as the
     * SharedPreferences file name.
     */
    private static String DB_NAME = "dailypedia.db";// Database name
    private static final String DB_NAME_Default = "dailypedia.db";// default Database name
    private static final String DATABASE_TABLE_PEDIA = "Pediadaily";
    private Context myContext;

    private static final String CREATE_TABLE_NFO =
            "CREATE TABLE android_metadata ("
                    + "_id integer primary key autoincrement,"
                    + "locale text"
                    + ");" ;

    /**
     * DATABASE_TABLE_NAME is a placeholder that createTables replaces with a real table name.
     */
    private static final String DATABASE_CREATE =
            "create table DATABASE_TABLE_NAME(Item_txt text not null, Item_ID integer primary key autoincrement);";
    /**
     * Variant with an Item_Cat column, picked by createTables when the application reports a
     * category.
     */
    private static final String DATABASE_CREATE_with_Cat =
            "create table DATABASE_TABLE_NAME(_id integer primary key autoincrement, Item_txt text not null,Item_Cat text not null);";

    private String db_path;
    /**
     * The single instance handed out by getInstance.
     */
    private static DataBaseHelper _dbHelper = null;
    /**
     * Direct handle shared by the read methods; getData closes it and resets it to null after
     * every read, so each open call opens the file again.
     */
    private SQLiteDatabase myDataBase = null;

    @SuppressLint("SdCardPath")
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        db_path = "/data/data/" + context.getPackageName() + "/databases/" + DB_NAME;
    }

    /**
     * Check DB file Exists or Not
     *
     * @return true if the database file exists
     */
    public boolean isLoadDBFile() {
        try {
            // Points db_path at the application's path before checking, so later opens use that
            // file.
            db_path = myApplication.getDbPath();
            boolean dbExist = checkDataBase();
            if (!dbExist) {
                return false;
            }

            db_path = myApplication.getDbPath().length() == 0 ? db_path : myApplication.getDbPath();

            return true;
        } catch (SQLiteException e) {
            // Only SQLiteException is caught here; it is logged and the method falls through to
            // return false.
            Log.d(TAG, "Database load DB File: " + e);
        }

        return false;
    }

    /**
     * The first call captures the application and database name and builds the helper; later calls
     * ignore the context and return the same object.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (_dbHelper == null) {
            myApplication = MyApplication.getInstance();
            DB_NAME = myApplication.getDataBaseName();
            _dbHelper = new DataBaseHelper(context);
        }
        return _dbHelper;
    }


    /**
     * Check if the database file already exists.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        try {
            // Any exception while checking the path is treated as a missing file and yields false.
            File dbFile = new File(db_path);
            return dbFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Left empty, as is onUpgrade: the schema is expected to come with the existing file that
     * isLoadDBFile checks for.
     */
    @Override
    public void onCreate(final SQLiteDatabase myDataBase) {

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Needs db_path set by isLoadDBFile; opens it read-write if no handle is open, then loads the
     * application's item lists through getData(Cursor).
     */
    public void openDataBase() throws SQLException {

        try {

            if (myDataBase == null)
                myDataBase = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

            Log.d(TAG, "tableExists: " + tableExists(myDataBase, DATABASE_TABLE_PEDIA));
            Cursor cursor = selectItemDetails();
            getData(cursor);
            Log.d(TAG, "tableExistsend: ");

        } catch (SQLiteException se) {
            // Drops the failed handle before falling back, so the retry below does not reuse it.
            if (myDataBase != null) {
                myDataBase.close();// close db if open on catch; then open
                // again
                myDataBase = null;
            }

            Log.e(TAG, " Database SQLiteException openDataBase:" + se);
            se.printStackTrace();
            // Falls back to the helper-managed database named DB_NAME and retries the same query;
            // an exception thrown by this retry is not caught by the next catch and reaches the
            // caller.
            myDataBase = this.getReadableDatabase();

            Cursor cursor = selectItemDetails();
            getData(cursor);
        } catch (Exception e) {
            Log.e(TAG, " Database Exception openDataBase:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as openDataBase, but it opens the given path and fills quote_details for the given
     * template ID; if a handle is already open, dbPath is not used.
     */
    public void readDbForNotify(String dbPath, final String templateId) throws SQLException {

        try {

            if (myDataBase == null)
                myDataBase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
             Log.d(TAG, "tableExists: " + tableExists(myDataBase, DATABASE_TABLE_PEDIA));
            Cursor cursor = selectItemDetails();
            getData(cursor, templateId);
            Log.d(TAG, "tableExistsend: ");

        } catch (SQLiteException se) {
            if (myDataBase != null) {
                myDataBase.close();// close db if open on catch; then open
                // again
                myDataBase = null;
            }
            Log.e(TAG, " Database SQLiteException openDataBase:" + se);
            se.printStackTrace();
            myDataBase = this.getReadableDatabase();
            Cursor cursor = selectItemDetails();
            getData(cursor, templateId);
        } catch (Exception e) {
            Log.e(TAG, " Database Exception openDataBase:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns a cursor over all rows, or null when the query fails, for example when the table is
     * missing; getData then throws inside its try block and leaves the lists as they were.
     */
    private Cursor selectItemDetails() {

        try {
            return myDataBase.rawQuery("SELECT * FROM " + DATABASE_TABLE_PEDIA, null);
        } catch (Exception e) {
            Log.d(TAG, "Database exception selectItemDetails:" + e);
        }
        return null;
    }


    /**
     * list_item is the position of the application's current template ID in
     * AppConstants.templateTypeArray. Position 3 reads Item_Shlokas, Item_Meaning and Item_txt
     * into three parallel lists; any other position reads Item_txt, plus Item_Cat when that column
     * exists. For example, 5 rows at position 3 give three lists of 5 entries each.
     */
    private void getData(Cursor cursor) {
        try {

            myApplication.total_record = cursor.getCount();
            List<String> templateLIst = Arrays.asList(AppConstants.templateTypeArray);
            int list_item = templateLIst.indexOf(myApplication.getTemplateId());
            // The lists are replaced only when there is at least one row; an empty table sets
            // total_record to 0 but keeps the previous lists.
            if (cursor.moveToFirst()) {
                myApplication.item_details = new ArrayList<>();
                myApplication.item_cats = new ArrayList<>();
                myApplication.total_record = cursor.getCount();
                myApplication.item_meaning = new ArrayList<>();
                do {

                    if (list_item == 3) {
                        // A NULL column value makes trim throw; the catch below ends the loop, so
                        // the lists keep the rows read before it.
                        myApplication.item_cats.add(cursor.getString(cursor.getColumnIndex("Item_Shlokas")).trim());
                        myApplication.item_meaning.add(cursor.getString(cursor.getColumnIndex("Item_Meaning")).trim());
                        myApplication.item_details.add(cursor.getString(cursor.getColumnIndex("Item_txt")).trim());
                    } else {
                        myApplication.item_details.add(cursor.getString(cursor.getColumnIndex("Item_txt")).trim());
                        // getColumnIndex returns -1 for a missing column, so tables without
                        // Item_Cat leave item_cats empty.
                        if (cursor.getColumnIndex("Item_Cat") != -1)
                            myApplication.item_cats.add(cursor.getString(cursor.getColumnIndex("Item_Cat")).trim());
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Runs after both success and failure, so the next open call always opens the file afresh.
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
    }

    /**
     * Notification variant: it uses the passed template ID instead of the application's, and fills
     * only quote_details, with Item_Meaning at position 3 and Item_txt otherwise.
     */
    private void getData(Cursor cursor, final String templateId) {
        try {

            myApplication.total_record_notify = cursor.getCount();
            List<String> templateLIst = Arrays.asList(AppConstants.templateTypeArray);
            int list_item = templateLIst.indexOf(templateId);
            if (cursor.moveToFirst()) {
                myApplication.quote_details = new ArrayList<>();
                do {

                    if (list_item == 3) {
                        myApplication.quote_details.add(cursor.getString(cursor.getColumnIndex("Item_Meaning")).trim());
                    } else {
                        myApplication.quote_details.add(cursor.getString(cursor.getColumnIndex("Item_txt")).trim());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
    }


    /**
     * Closes the direct handle first, then whatever database the superclass holds open.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }

        super.close();
    }

    /**
     * Both branches go through SQLiteOpenHelper, so they reach the database named DB_NAME, not the
     * myDataBase handle.
     */
    private SQLiteDatabase getDataBase(boolean writable) {
        if (!writable) {
            return this.getReadableDatabase();
        } else {
            return this.getWritableDatabase();
        }
    }

    /**
     * Returns the number of rows changed, as reported by SQLiteDatabase.update on the writable
     * helper database.
     */
    public int update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return getDataBase(true).update(tableName, contentValues, whereClause, whereArgs);
    }

    /**
     * Builds CREATE TABLE text for the given name, for example "Quotes" gives "create table
     * Quotes(...)", with the category column only when isHasCategory is true.
     */
    private String createTables(String db_name_s) {
        String CREATE_TABLE;
        if (myApplication.isHasCategory())
            CREATE_TABLE = DATABASE_CREATE_with_Cat.replace("DATABASE_TABLE_NAME", db_name_s);
        else
            CREATE_TABLE = DATABASE_CREATE.replace("DATABASE_TABLE_NAME", db_name_s);
        return CREATE_TABLE;
    }

    /**
     * Counts sqlite_master entries of type table with this name; a null name, a null database or a
     * closed database gives false without querying.
     */
    boolean tableExists(SQLiteDatabase mDatabase, String tableName) {
        if (tableName == null || mDatabase == null || !mDatabase.isOpen()) {
            return false;
        }
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Compares versionName, parsed as a float, with the value last stored under manifest_version.
     * A higher version is stored, the database named DB_NAME is deleted and false is returned; an
     * equal or lower one returns true. For example, stored 1.0 and installed "1.1" stores 1.1 and
     * returns false, and the next call returns true. A name such as "1.2.3" fails parsing and
     * returns false.
     */
    private boolean checkAppVersion() {
        String MANIFEST_VERSION = "manifest_version";
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {

            PackageInfo pInfo = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
            float version = Float.parseFloat(pInfo.versionName);
            if (version > sharedPreferences.getFloat(MANIFEST_VERSION, 0)) {
                if (editor != null) {
                    editor.putFloat(MANIFEST_VERSION, version);
                    editor.apply();

                    myContext.deleteDatabase(DB_NAME);
                    return false;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "exception checkAppVersion: " + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
