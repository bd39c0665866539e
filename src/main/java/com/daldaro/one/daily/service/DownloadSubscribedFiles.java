/*
 * Downloads the quote database files for subscribed apps and then the daily images for each app,
 * walking AppConstants.appsDbDownloadList and then AppConstants.appDailyImageList in two phases
 * selected by isStartDbDownLoading. The constructor starts the first phase, and each Retrofit
 * callback calls fileDownloadSuccess or fileDownloadFailed, which either fetch the next file or
 * move on, so the object runs as a chain of asynchronous requests sharing the entry index, the
 * current entry's fields and the retry counter. The SQLiteOpenHelper base is used to find the
 * app's database directory, where downloaded databases are written beside the helper's own file.
 * MyApplication's DB-downloading flag stays set while the chain runs, and the fragment callback is
 * told at most once, when the database phase ends.
 */
package com.daldaro.one.daily.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.ApiClient;
import com.daldaro.one.daily.appUtilities.ApiInterface;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.DailyImageUtility;
import com.daldaro.one.daily.appUtilities.DbBitmapUtility;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.listener.FragmentCallBack;
import com.daldaro.one.daily.model.SubscribeClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadSubscribedFiles extends SQLiteOpenHelper {

    private final String TAG = this.getClass().getSimpleName();
    private boolean isFileDownLoaded = false;
    private Context context;
    /**
     * totalFilesToDownload is the size of whichever list the current phase walks;
     * totalFilesDownloaded is the index of the entry being worked on in that list.
     */
    private int totalFilesToDownload, countForRetry;
    private boolean isShowRandomQuotes, isStartDbDownLoading;
    private String rowIdInDB, appId, dbName, defaultDbFileName;
    private FragmentCallBack fragmentCallBack;
    private int totalFilesDownloaded = 0;
    /**
     * Image names of the current entry, and the index of the next one to fetch, counting down from
     * the last; -1 means every image of the entry is present.
     */
    private String[] dailyImagesArray;
    private int dailyImagesForApp;
    /**
     * Pipe-separated names of fetched images, loaded from and saved back to MyApplication.
     */
    private String dailyImageIdStore;
    private String storeLocalDbPath;

    public DownloadSubscribedFiles(@Nullable Context context, String defaultDbFileName, FragmentCallBack fragmentCallBack) {
        // Version 11 with empty onCreate and onUpgrade: the helper opens its own database file
        // only to learn the directory path.
        super(context, defaultDbFileName, null, 11);
        this.context = context;
        this.defaultDbFileName = defaultDbFileName;
        this.fragmentCallBack = fragmentCallBack;

        startDownloadDbFile();
    }

    private void startDownloadDbFile() {
        totalFilesToDownload = AppConstants.appsDbDownloadList.size();
        // With no databases to fetch, the fragment is told at once and the image phase starts
        // directly.
        if (totalFilesToDownload > 0) {
            MyApplication.getInstance().setAppDBDownloading(true);
            isStartDbDownLoading = true;
            // Reading the entry must come first, since setDbFilePath uses the appId and dbName it
            // sets.
            readNextDbInfoToDownload();

            setDbFilePath(appId);

        } else {
            Log.d(TAG, "No db needs to download");
            if (fragmentCallBack != null) {
                fragmentCallBack.callWisdomFragment(false);
                fragmentCallBack = null;
            }

            startDailyImageDownload();
        }
    }

    /**
     * Derives the target path by opening the helper's database and replacing its file name in the
     * path with dbName, so the downloaded file lands in the same folder. An existing file counts
     * as downloaded and is skipped without a request.
     */
    private void setDbFilePath(String appId) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null && db.isOpen()) {
            storeLocalDbPath = db.getPath();
            Log.d(TAG, "defaultDbFileName, dbName: " + defaultDbFileName + ", " + dbName);
            storeLocalDbPath = storeLocalDbPath.replaceAll(defaultDbFileName, dbName);
            db.close();

            if (new File(storeLocalDbPath).exists()) {
                Log.d(TAG, "DB is file exists");
                fileDownloadSuccess();
            } else {
                downloadSubscribedFile(appId);
            }
        }
    }

    private void downloadSubscribedFile(final String fileName) {

        ApiInterface downloadFileInterface = ApiClient.getClient().create(ApiInterface.class);
        Log.d(TAG, "SubscribedAppInfo start to connecting.....");
        String fileDownloadUrl;

        // The phase picks the URL: a database lives under the app id folder, while an image is the
        // name at the given index plus .jpg, so fileName carries an app id in one phase and an
        // image index in the other.
        if (isStartDbDownLoading) {
            fileDownloadUrl = AppConstants.COMMON_SERVER_PATH + fileName + "/" + AppConstants.DATABASE_FILE_NAME;
        } else {
            fileDownloadUrl = AppConstants.DAILY_IMAGES_SERVER_PATH + dailyImagesArray[Integer.parseInt(fileName)] + ".jpg";
        }

        isFileDownLoaded = false;
        downloadFileInterface.downloadFileWithDynamicUrlSync(fileDownloadUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {

                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            InputStream inputStream = responseBody.byteStream();
                            int read;
                            if (isStartDbDownLoading) {

                                // The database is streamed to storeLocalDbPath 256 bytes at a
                                // time, replacing any file already at that path.
                                try (InputStream dbStream = inputStream;
                                     FileOutputStream fileOutputStream = new FileOutputStream(storeLocalDbPath)) {

                                    byte[] fileReader = new byte[256];
                                    while ((read = inputStream.read(fileReader)) != -1) {
                                        fileOutputStream.write(fileReader, 0, read);
                                    }
                                    fileOutputStream.flush();
                                    fileOutputStream.close();

                                    inputStream.close();
                                }

                                isFileDownLoaded = true;
                                Log.d(TAG, "Database Db file downloaded");

                                // The row is pointed at the new file, and apps that show random
                                // quotes also get a list of random numbers sized to the quote
                                // count stored with it.
                                DatabaseManager.getInstance(context).updateLocalDbPath(rowIdInDB, storeLocalDbPath);
                                if (isShowRandomQuotes) {
                                    DatabaseManager.getInstance(context).updateRandomNumber(rowIdInDB, getRandomNumbers());
                                }
                                fileDownloadSuccess();


                            } else {

                                // The image is decoded and written to the device under its name; a
                                // failed write stops the chain like a server error, without a
                                // retry.
                                byte[] bytes = DbBitmapUtility.getBytes(inputStream);
                                isFileDownLoaded = true;
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                                if (DailyImageUtility.getInstance().writeToDevice(bitmap, dailyImagesArray[Integer.parseInt(fileName)])) {
                                    fileDownloadSuccess();
                                } else {
                                    fileDownloadFailed(false);
                                }
                            }
                        }

                    } catch (Exception e) {
                        fileDownloadFailed(false);
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status or an exception passes false, which stops without retrying.
                    Log.d(TAG, "Database server contact failed, Please try again to download db file");
                    fileDownloadFailed(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Only transport failures pass true and may be retried.
                fileDownloadFailed(true);
                Log.d(TAG, "Database onFailure to download:" + call.toString());

                if (!isFileDownLoaded) {
                    Log.d(TAG, "Database onFailure to download");
                }
            }
        });
    }

    private void fileDownloadSuccess() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        countForRetry = 0;
        if (isStartDbDownLoading) {
            // In the database phase each success moves to the next entry; after the last, the
            // image phase starts and the fragment is told with false.
            totalFilesDownloaded++;
            if (totalFilesDownloaded < totalFilesToDownload) {
                Log.d(TAG, "File downloaded DB: " + appId + ", MasterName-dbName: " + dbName);
                readNextDbInfoToDownload();
                setDbFilePath(appId);
            } else {
                logging("All db files are downloaded!");
                startDailyImageDownload();
                if (fragmentCallBack != null) {
                    fragmentCallBack.callWisdomFragment(false);
                }
                fragmentCallBack = null;
            }
        } else {
            // Records the image just fetched, then steps down to the next index and skips images
            // already on the device.
            dailyImageIdStore = dailyImageIdStore + "|" + dailyImagesArray[dailyImagesForApp];
            MyApplication.getInstance().setDailyImageIds(dailyImageIdStore);
            dailyImagesForApp--;
            logging("DailyImagesForApp: " + dailyImagesForApp);
            if (dailyImagesForApp != -1) {
                checkIsDailyImageExist();
            }
            // Once the index reaches -1, the entry's full image list is saved to its row and the
            // next entry is read.
            if (dailyImagesForApp == -1) {
                DatabaseManager.getInstance(context).updateDailyImageDownload(rowIdInDB, convertStringArrayToString(dailyImagesArray, "|"));
                totalFilesDownloaded++;
                Log.d(TAG, "totalFilesDownloaded, totalFilesToDownload: " + totalFilesDownloaded + "," + totalFilesToDownload);
                if (totalFilesDownloaded < totalFilesToDownload) {
                    readNextImageInfoToDownload();

                    if (dailyImagesForApp == -1) {
                        Log.d(TAG, "reading next Images...");
                        // Entries whose images are all present are marked done in turn without a
                        // request, until one has a missing image, which is then fetched, or the
                        // list runs out.
                        while (totalFilesDownloaded < totalFilesToDownload && dailyImagesForApp == -1) {

                            // every image of this set is there already
                            DatabaseManager.getInstance(context).updateDailyImageDownload(rowIdInDB, convertStringArrayToString(dailyImagesArray, "|"));
                            totalFilesDownloaded++;
                            readNextImageInfoToDownload();
                            if (dailyImagesForApp != -1) {
                                downloadSubscribedFile("" + dailyImagesForApp);
                            }

                            Log.d(TAG, "reading next Images...in while: " + dailyImagesForApp);
                        }

                        if (dailyImagesForApp == -1) {
                            logging("All daily images are downloaded! in else");
                            MyApplication.getInstance().setAppDBDownloading(false);

                        }
                    } else {
                        downloadSubscribedFile("" + dailyImagesForApp);
                    }
                } else {
                    logging("All daily images are downloaded!");
                    MyApplication.getInstance().setAppDBDownloading(false);
                }
            } else {
                downloadSubscribedFile("" + dailyImagesForApp);
            }
        }

    }

    /**
     * Appends the delimiter after each item and drops the last character, which fits a
     * one-character delimiter: ["a","b","c"] with "|" gives "a|b|c|" and then "a|b|c".
     */
    private static String convertStringArrayToString(String[] strArr, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (String str : strArr) {
            sb.append(str).append(delimiter);
        }
        return sb.substring(0, sb.length() - 1);
    }

    private void fileDownloadFailed(boolean isFailedWithError) {
        logging("Failed to Download " +"DB: "+ appId  + " - " + isFailedWithError);

        //contact to server again to get app for user
        countForRetry++;
        // The counter resets on each success, so up to three retries follow transport failures in
        // a row; appId is set only by reading a database entry, so when the database list was
        // empty, image failures are not retried either.
        if (countForRetry < 4 && isFailedWithError && appId != null) {
            // retry the file that failed: the quote database, or the daily image
            if (isStartDbDownLoading) {
                setDbFilePath(appId);
            } else {
                downloadSubscribedFile("" + dailyImagesForApp);
            }
        } else {
            // Giving up in the database phase unsubscribes every entry from the failed one onward
            // and rebuilds the per-category app queues from the database so they reflect the
            // change.
            boolean isCallWisdom = false;
            if (isStartDbDownLoading) {
                int length = AppConstants.appsDbDownloadList.size();
                Log.d(TAG, "isStartDbDownLoading: length: " + length);
                for (int i = totalFilesDownloaded; i < length; i++) {
                    rowIdInDB = AppConstants.appsDbDownloadList.get(i).split("\\|")[0];
                    DatabaseManager.getInstance(context).updateSubscribedStatus(Integer.parseInt(rowIdInDB), 0);
                    isCallWisdom = true;
                }

                int catLength = AppConstants.catTypeArray.length;
                AppConstants.appsCatInfoList = new LinkedList<>();
                Queue<SubscribeClass> list;
                for (int i = 0; i < catLength; i++) {
                    list = DatabaseManager.getInstance(context).getQueueAppInfo(AppConstants.catTypeArray[i]);
                    AppConstants.appsCatInfoList.add(list);
                }
            }

            Log.d(TAG, "countForRetry: " + countForRetry + " Stopped download service");
            // The fragment is told true only when some apps were unsubscribed, and only then is
            // the toast shown; the image phase is not started after a database failure.
            if (fragmentCallBack != null) {
                fragmentCallBack.callWisdomFragment(isCallWisdom);
            }
            fragmentCallBack = null;
            MyApplication.getInstance().setAppDBDownloading(false);

            if (isCallWisdom) {
                MyApplication.getInstance().displayToast(context, context.getString(R.string.few_channels_not_subscribe), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Entries are pipe-separated as row id, app id, database name and a random-quotes flag; the
     * name loses its spaces and is lower-cased, so "Daily Quotes" becomes "dailyquotes".
     */
    private void readNextDbInfoToDownload() {
        String rowIdDbName = AppConstants.appsDbDownloadList.get(totalFilesDownloaded);
        String[] dbInfoArr = rowIdDbName.split("\\|");
        rowIdInDB = dbInfoArr[0];
        appId = dbInfoArr[1];
        dbName = dbInfoArr[2].replaceAll(" ", "").toLowerCase();
        isShowRandomQuotes = Boolean.parseBoolean(dbInfoArr[3]);
        Log.d(TAG, "rowIdInDB: " + rowIdInDB + ", appId: " + appId + ", MasterName-dbName: " + dbName);
    }

    /**
     * Switches to the image phase and restarts the entry index at zero for the image list.
     */
    private void startDailyImageDownload() {
        dailyImageIdStore = MyApplication.getInstance().getDailyImageIds();
        isStartDbDownLoading = false;
        totalFilesDownloaded = 0;
        totalFilesToDownload = AppConstants.appDailyImageList.size();
        if (totalFilesToDownload > 0) {
            readNextImageInfoToDownload();
            if (dailyImagesForApp == -1) {
                while (totalFilesDownloaded < totalFilesToDownload && dailyImagesForApp == -1) {

                    // every image of this set is there already
                    DatabaseManager.getInstance(context).updateDailyImageDownload(rowIdInDB, convertStringArrayToString(dailyImagesArray, "|"));
                    totalFilesDownloaded++;
                    readNextImageInfoToDownload();
                    if (dailyImagesForApp != -1) {
                        downloadSubscribedFile("" + dailyImagesForApp);
                    }

                    Log.d(TAG, "reading next Images...in while: " + dailyImagesForApp);
                }
            } else {
                downloadSubscribedFile("" + dailyImagesForApp);
            }
        }
        // Clears the flag when nothing needs fetching; once a download has started, the success or
        // failure path clears it later.
        if (totalFilesToDownload == 0 || dailyImagesForApp == -1) {
            logging("No daily images to download");
            MyApplication.getInstance().setAppDBDownloading(false);
        }
    }

    /**
     * An entry is a row id, then "||", then image names separated by "|". Starting from the last
     * name, images already present are skipped: for a|b|c with c present and b missing, the index
     * goes from 2 to 1 and b is fetched first. Past the end of the list nothing changes, which
     * lets the callers' loops stop.
     */
    private void readNextImageInfoToDownload() {

        if (totalFilesDownloaded < totalFilesToDownload) {
            String rowIdDbName = AppConstants.appDailyImageList.get(totalFilesDownloaded);
            String[] imageInfoArr = rowIdDbName.split(Pattern.quote("||"));
            rowIdInDB = imageInfoArr[0];

            dailyImagesArray = imageInfoArr[1].split("\\|");
            dailyImagesForApp = dailyImagesArray.length;
            Log.d(TAG, "dailyImagesArray: " + Arrays.toString(dailyImagesArray));

            dailyImagesForApp--;
            checkIsDailyImageExist();
        }
    }

    /**
     * Walks the index down while the image at it exists on the device, stopping at the first
     * missing one or at -1.
     */
    private void checkIsDailyImageExist() {
        int dailyImagesForApp = this.dailyImagesForApp;
        while (this.dailyImagesForApp < dailyImagesArray.length && dailyImagesForApp != -1 && DailyImageUtility.getInstance().isDailyImageExist(dailyImagesArray[dailyImagesForApp])) {
            Log.d(TAG, "isDailyImageExist: " + dailyImagesArray[dailyImagesForApp]);
            this.dailyImagesForApp--;
            dailyImagesForApp--;
        }
    }

    /**
     * Counts the rows of the quote table in the downloaded file and turns the random numbers for
     * that count into a comma list without brackets or spaces, e.g. [3, 1, 2] becomes "3,1,2".
     */
    private String getRandomNumbers() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.storeLocalDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT * FROM " + AppConstants.QUOTE_TABLE_NAME, null);
        int totalRows = cursor.getCount();
        db.close();
        cursor.close();

        Integer[] rand = AppUtility.getRandomNumbers(totalRows);
        return Arrays.toString(rand).replaceAll("\\[|\\]|\\s", "");
    }

    private void logging(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Left empty because the helper only locates the database path and creates no schema.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
