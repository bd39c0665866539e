/*
 * Replaces a local SQLite database file with a copy fetched over HTTP. Constructing the helper
 * opens a writable database under the given name, so the file exists on disk. It then reads that
 * file's absolute path, closes the database, and enqueues an asynchronous Retrofit GET that uses
 * the same name as a URL resolved against ApiClient's base URL. A successful body is streamed into
 * a sibling ".part" file and renamed over the database path. Success and failure both show a toast
 * and update a shared failure counter. The empty onCreate and onUpgrade mean the helper never
 * builds a schema itself.
 */
package com.daldaro.one.daily.apiDbDownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldaro.one.daily.appUtilities.ApiClient;
import com.daldaro.one.daily.appUtilities.ApiInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownLoadDBFile extends SQLiteOpenHelper {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Raised by every failure handler call and reset to zero after a success; it is read only to
     * decide whether to log the stop message.
     */
    private int countForRetry;
    /**
     * Set only after the body has been written and renamed; onFailure reads it just to choose
     * whether to log.
     */
    private boolean isDBFileDownLoaded = false;

    /**
     * The name serves twice, as the SQLite database name and as the relative URL of the file to
     * fetch. The download starts from the constructor, so creating an instance is enough to start
     * network traffic.
     */
    public DownLoadDBFile(@Nullable Context context, @Nullable String dbName) {
        super(context, dbName, null, 1);
        this.context = context;
        setDbFilePath(dbName);
    }

    public void setDbFilePath(String downLoadDbFile) {
        String dbFilePath = null;
        // Opening for write makes the helper create the file if absent, so getPath yields the real
        // location that the download will overwrite.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            dbFilePath = sqLiteDatabase.getPath();
            // Closed before the download so no open connection holds the file while it is
            // replaced.
            sqLiteDatabase.close();
            downLoadDBFile(dbFilePath, downLoadDbFile);
        }
    }

    /**
     * storeDbPath is the absolute local file and downLoadDbFilePath the relative URL; enqueue
     * returns at once and the callbacks run later.
     */
    private void downLoadDBFile(String storeDbPath, String downLoadDbFilePath) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Log.d(TAG, "Database Start to connecting.....");
        Call<ResponseBody> call = apiService.downloadFileWithDynamicUrlSync(downLoadDbFilePath);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // written beside the database first, so a failed download leaves the old one whole
                    File partFile = new File(storeDbPath + ".part");
                    try {
                        InputStream inputStream;
                        // Each read copies at most 256 bytes, so a 1 MB body takes about 4096
                        // iterations.
                        byte[] priReadData = new byte[256];
                        ResponseBody responseBody = response.body();
                        // A successful response with no body writes nothing and calls neither the
                        // success nor the failure handler, leaving the counter unchanged.
                        if (responseBody != null) {
                            inputStream = responseBody.byteStream();

                            int read;
                            // Both streams are closed by this block even if a read or write
                            // throws, before the exception reaches the outer catch that deletes
                            // the part file.
                            try (InputStream bodyStream = inputStream;
                                 FileOutputStream fileOutputStream = new FileOutputStream(partFile)) {
                                while ((read = inputStream.read(priReadData)) != -1) {
                                    fileOutputStream.write(priReadData, 0, read);
                                }

                                //Close
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                inputStream.close();
                            }
                            // The rename runs only after the output stream is closed, so the
                            // database path receives the complete file.
                            partFile.renameTo(new File(storeDbPath));

                            isDBFileDownLoaded = true;
                            Log.d(TAG, "Database Db file downloaded");
                            downloadDbSuccess(downLoadDbFilePath);
                        }
                    } catch (Exception e) {
                        // Any exception while copying discards the partial file, leaving the
                        // existing database untouched, and reports a failure that is not retried.
                        partFile.delete();
                        downloadDbFailed(false, downLoadDbFilePath);
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Database server contact failed, "
                            + "Please try again "
                            + "to download db file");
                    // An HTTP error status is reported as a failure with isRetry false, so the
                    // stop message is logged at once.
                    downloadDbFailed(false, downLoadDbFilePath);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Transport-level failures are the only ones reported with isRetry true.
                downloadDbFailed(true, downLoadDbFilePath);
                if (!isDBFileDownLoaded) {
                    Log.d(TAG, "Database onFailure to download");
                }
            }
        });
    }

    /**
     * Shows the file name, blocks the callback's thread for 100 ms, then clears the failure count
     * so later failures count from one again.
     */
    private void downloadDbSuccess(String filePath) {
        toast("File downloaded DB: " + filePath);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        countForRetry = 0;
    }

    /**
     * Each call counts one failure. The stop message is logged when the failure is not retryable
     * or the count reaches four; for example, three transport failures log nothing and a fourth
     * logs "countForRetry: 4".
     */
    private void downloadDbFailed(boolean isRetry, String filePath) {
        toast("Failed to Download DB: " + filePath + " - " + isRetry);
        countForRetry++;

        if (countForRetry >= 4 || !isRetry) {
            Log.d(TAG, "countForRetry: " + countForRetry + " Stopped download service");
        }
    }

    private void toast(CharSequence mesg) {
        Toast.makeText(context, mesg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates no tables; the database's contents are whatever file gets written to its path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
