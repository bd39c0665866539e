/*
 * Downloads per-app info from the server one app at a time, fetching an icon and then a text file
 * for each app index and passing both to AppUtility.addAppInfo. The constructor starts the chain,
 * and each Retrofit callback drives the next request through downloadSuccess or downloadFailed, so
 * the object runs as a self-continuing loop until a request fails or the first-launch minimum is
 * reached. The app index, retry counter and last icon bytes are fields shared across callbacks,
 * and MyApplication's download flag and saved app count carry progress between runs.
 */
package com.daldaro.one.daily.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.appUtilities.ApiClient;
import com.daldaro.one.daily.appUtilities.ApiInterface;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.DbBitmapUtility;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadInfoService {

    private String TAG = this.getClass().getSimpleName();

    private Context context;
    /**
     * Index of the app whose files are being fetched; it is part of each request path and advances
     * only after that app's text file succeeds.
     */
    private int startToDownloadApp;
    private boolean isFileDownLoaded = false;
    /**
     * Icon bytes from the last icon download, held until the matching text file arrives so both
     * are stored together.
     */
    private byte[] appIconImage;
    private MyApplication myApplication;
    /**
     * Consecutive failures for the current file; each success resets it to zero.
     */
    private int countForRetry;

    public DownloadInfoService(Context context) {
        this.context = context;
        myApplication = MyApplication.getInstance();
        Log.d(TAG, "isAppInfoDownloading: " + myApplication.isAppInfoDownloading());
        // Only one chain runs at a time: when no download is flagged, the chain resumes from the
        // saved app count, starting with the icon. If a download is already flagged, this instance
        // starts nothing and clears the flag instead.
        if (!myApplication.isAppInfoDownloading()) {
            startToDownloadApp = myApplication.getNoOfAppsDownload();

            downloadAppInfoFile(AppConstants.APP_ICON_NAME);
            myApplication.setAppInfoDownloading(true);
        } else {
            myApplication.setAppInfoDownloading(false);
        }
    }

    private void downloadAppInfoFile(final String fileName) {
        ApiInterface downloadFileInterface = ApiClient.getClient().create(ApiInterface.class);
        Log.d(TAG, fileName + " file Start to connecting....." +startToDownloadApp);
        isFileDownLoaded = false;

        // The request path is the server base, then the app index, then the file name, e.g. index
        // 5 with the icon name gives COMMON_SERVER_PATH + "5/" + APP_ICON_NAME.
        downloadFileInterface.downloadFileWithDynamicUrlSync(AppConstants.COMMON_SERVER_PATH + startToDownloadApp + "/" + fileName).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response)  {

                if (response.isSuccessful()) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            InputStream inputStream = responseBody.byteStream();
                            int ch;
                            // Any name other than the icon name is treated as the text file: its
                            // body is decoded as UTF-8 one character at a time and stored together
                            // with the icon bytes fetched just before it.
                            if (!fileName.equals(AppConstants.APP_ICON_NAME)) {
                                StringBuilder buffer = new StringBuilder();
                                InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                                while ((ch = reader.read()) != -1) {
                                    buffer.append((char) ch);
                                }
                                AppUtility.getInstance().addAppInfo(true, context, appIconImage, buffer.toString());
                                inputStream.close();
                                isFileDownLoaded = true;
                                Log.d(TAG, "App txt file downloaded");
                            } else {
                                appIconImage = DbBitmapUtility.getBytes(inputStream);
                                isFileDownLoaded = true;
                            }
                            // Both branches continue the chain; a null body, an exception or a
                            // non-2xx status go to downloadFailed with false instead, which ends
                            // the chain without a retry.
                            downloadSuccess(fileName);
                        } else {
                            downloadFailed(false, fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadFailed(false, fileName);
                    }
                } else {
                    Log.d(TAG, fileName + " file contact failed, Please try again to file: " + isFileDownLoaded);
                    Log.d(TAG, fileName + " file onFailure to download");
                    downloadFailed(false, fileName);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Only transport failures pass true, so only they can be retried.
                downloadFailed(true, fileName);

                if (!isFileDownLoaded) {
                    Log.d(TAG, fileName + " file onFailure to download: ");
                }
            }
        });
    }

    private void downloadSuccess(String fileName) {
        toast("File downloaded " + fileName);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        countForRetry = 0;
        // An app counts as done only when its text file succeeds, since the icon is fetched first
        // for each index.
        if (fileName.equals(AppConstants.APP_TXT_NAME)) {

            startToDownloadApp++;
            toast("App Downloaded " + startToDownloadApp);
            // On first launch the chain stops once DOWNLOAD_MINIMUM_APPS apps are in: the count is
            // saved, the flag cleared and the progress bar dismissed, and no further request is
            // made. Otherwise each finished app is announced by broadcast and the chain goes on.
            if (myApplication.isAppLaunchedFirstTime() && startToDownloadApp >= AppConstants.DOWNLOAD_MINIMUM_APPS) {
                myApplication.setAppLaunchedFirstTime(false);
                myApplication.setNoOfAppsDownload(startToDownloadApp);
                myApplication.setAppInfoDownloading(false);
                toast("FirstTimeApps targeted: 24");
                myApplication.cancelProgressBar();
                return;
            } else {
                sendDownloadBroadcast();
            }
        }
        // After an icon comes the text file for the same index; after a text file comes the icon
        // for the next index.
        downloadAppInfoFile(fileName.equals(AppConstants.APP_ICON_NAME) ? AppConstants.APP_TXT_NAME : AppConstants.APP_ICON_NAME);

    }

    /**
     * The broadcast carries no extras, so receivers learn only that another app's info was stored.
     */
    private void sendDownloadBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.tune.dailypedia.intent.action.PROCESS_RESPONSE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(broadcastIntent);
    }

    private void downloadFailed(boolean isFailedWithError, String fileName) {
        toast("Failed to Download " + fileName + " - " + isFailedWithError);

        countForRetry++;
        // With the limit of 4, the first three transport failures in a row are retried and the
        // fourth stops the chain; a false flag stops it at once.
        if (countForRetry < 4 && isFailedWithError) {
            downloadAppInfoFile(fileName);
        } else {
            // Saving the index reached lets a later constructor call resume from the first app not
            // yet completed.
            myApplication.setNoOfAppsDownload(startToDownloadApp);
            myApplication.setAppInfoDownloading(false);
            Log.d(TAG, "countForRetry: " + countForRetry + " Stopped download service");
        }
    }

    // Toast output is disabled.
    private void toast(CharSequence text) {
    }

}
