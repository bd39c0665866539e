/*
 * Runs as a started service whose single worker thread walks tune indexes upward from the
 * singleton's indexTuneCount, appending each tune's icon, text and status to the UtilityTune
 * lists. For each index, downloadImage gets the icon from local storage or the tunes server, and
 * httpConnection then fills in the info and unlock state; the index advances after a one second
 * pause. The first index whose icon can't be obtained ends the run with a refresh broadcast and
 * stopSelf. Both steps share one timeout counter and the TLS context in ctx.
 */
package com.daldaro.one.daily.dailyTune;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadTuneInfo extends Service {

    private final String TAG = getClass().getSimpleName();
    private SSLContext ctx = null;
    private UtilityTune mUtilityTune;
    /**
     * The worker's loop flag; each error that is not retried clears it, so the loop ends after the
     * current index.
     */
    private boolean isDownloadingApps = true;
    private Thread thread;
    private String mTune_url = AppConstants.TUNES_SERVER_PATH;
    private Toast toast;
    private Handler mHandler;
    /**
     * Counts timeouts across the whole run, not per index, and is reset only when a worker starts,
     * so retries stop after three timeouts in total.
     */
    private int countTimeoutException;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mUtilityTune = UtilityTune.getInstance();
            // This only builds the thread. The first onStartCommand finds it not alive, replaces
            // it and starts the replacement.
            startDownLoadThread();
            // showToastMSG posts to this main-looper handler, so it works only after onCreate.
            mHandler = new Handler(Looper.getMainLooper());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // An alive thread means a run is in progress, so repeated start requests never start a
            // second loop.
            if (!thread.isAlive()) {
                // a thread runs only once: a start after it ended gets a new one
                startDownLoadThread();
                thread.start();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "DownloadAppInfo onDestroy called");

        // Clearing the field is the stop signal. The loop checks it after each index and does not
        // interrupt a request in progress.
        thread = null;
        super.onDestroy();
    }

    private void startDownLoadThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isDownloadingApps = true;
                    countTimeoutException = 0;
                    // download tunes one after another until an icon can't be fetched
                    while (isDownloadingApps) {
                        // The index lives in the singleton, so a new run resumes where the last
                        // one stopped rather than at zero.
                        Bitmap iconBM = downloadImage(mUtilityTune.indexTuneCount);
                        if (iconBM != null) {
                            httpConnection(iconBM, "" + mUtilityTune.indexTuneCount);
                            Log.d(TAG, "Tune isDownloadingTune: " + mUtilityTune.indexTuneCount);
                            mUtilityTune.indexTuneCount++;
                            // An interrupt only ends this pause early and is logged.
                            sleep(1000);
                        } else {
                            // A null icon means either the end of the list or any download error,
                            // so in both cases receivers are asked to refresh the planner before
                            // the service stops.
                            sendBroadCast(true);
                            isDownloadingApps = false;
                            Log.d(TAG, "Stop Self is called");
                            DownloadTuneInfo.this.stopSelf();
                        }
                        if (thread == null) {
                            isDownloadingApps = false;
                        }
                    }

                } catch (Exception exp) {
                    // Dropping the context makes the next request build a new one.
                    ctx = null;
                    exp.printStackTrace();
                }
            }
        });
    }

    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private Bitmap downloadImage(int count) {
        String image_url = "";
        try {
            // Built once with the default key and trust managers, then shared with httpConnection
            // for every request.
            if (ctx == null) {
                try {
                    ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, null, null);
                } catch (NoSuchAlgorithmException exp) {
                    isDownloadingApps = false;
                    exp.printStackTrace();
                } catch (KeyManagementException exp) {
                    isDownloadingApps = false;
                    exp.printStackTrace();
                }
            }
            // A cached icon skips the network; for example, index 4 reads folderName/4/4.png under
            // external storage.
            File file = new File(Environment.getExternalStorageDirectory() + mUtilityTune.folderName + "/" + count, count + ".png");
            if (file.exists()) {
                try (FileInputStream stream = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(stream);
                }
            }
            image_url = mTune_url + count + "/" + count + ".png";
            Log.d(TAG, "DailyTune URL_TuneImg : " + image_url);

            URL url = new URL(image_url);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // Uses 30 second connect and read limits; a missing icon makes getInputStream throw an
            // IOException, which ends the run.
            conn.setSSLSocketFactory(ctx.getSocketFactory());
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.connect();

            InputStream iStream = conn.getInputStream();
            byte[] buff = getBytes(iStream);
            iStream.close();
            conn.disconnect();
            Log.d(TAG, "iStream byte: " + buff.length);
            // decodeByteArray returns null when the bytes are not an image, and the caller treats
            // that like the end of the list.
            return BitmapFactory.decodeByteArray(buff, 0, buff.length);
        } catch (SocketTimeoutException exp) {
            Log.d(TAG, "SocketTimeoutException image downloading: " + image_url);
            countTimeoutException++;
            // Retries the same index recursively. Starting from 0, the first and second timeouts
            // retry and the third returns null, which ends the run.
            if (countTimeoutException < 3) {
                return downloadImage(count);
            }
        } catch (MalformedURLException exp) {
            isDownloadingApps = false;
            Log.e(TAG, "MalformedURLException downloadImage:" + exp);
            exp.printStackTrace();
        } catch (IOException exp) {
            isDownloadingApps = false;
            Log.e(TAG, "IOException downloadImage:" + exp);
            exp.printStackTrace();
        } catch (OutOfMemoryError exp) {
            isDownloadingApps = false;
            Log.e(TAG, "OutOfMemoryError downloadImage:" + exp);
            exp.printStackTrace();
        } catch (Exception exp) {
            isDownloadingApps = false;
            Log.e(TAG, "Exception downloadImage:" + exp);
            ctx = null;
            exp.printStackTrace();
        } catch (Throwable exp) {
            Log.d(TAG, "Throwable downloadImage:" + exp);
            exp.printStackTrace();
            countTimeoutException++;
            if (countTimeoutException < 3) {
                return downloadImage(count);
            }
        }
        return null;
    }

    private byte[] getBytes(InputStream iStream) throws IOException {
        // Holds the whole body in memory; closing the stream is left to the caller.
        ByteArrayOutputStream bBuffer = new ByteArrayOutputStream();
        int bSize = 1024;
        byte[] buffer = new byte[bSize];
        int len = 0;
        while ((len = iStream.read(buffer, 0, buffer.length)) != -1) {
            bBuffer.write(buffer, 0, len);
        }
        bBuffer.flush();
        return bBuffer.toByteArray();
    }


    private void httpConnection(Bitmap bm, String count) {
        if (ctx == null) {
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, null, null);
            } catch (NoSuchAlgorithmException exp) {
                isDownloadingApps = false;
                exp.printStackTrace();
            } catch (KeyManagementException exp) {
                isDownloadingApps = false;
                exp.printStackTrace();
            }
        }
        try {
            String streamStr = "";
            // When readTxtFile returns false, the text is fetched as index/index.txt. Otherwise
            // save is called with empty text and no list entries are added here.
            if (!mUtilityTune.readTxtFile(count, bm)) {
                URL url = new URL(mTune_url + count + "/" + count + ".txt");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setSSLSocketFactory(ctx.getSocketFactory());
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();

                InputStream iStream = conn.getInputStream();

                StringBuilder stringBuilder = new StringBuilder();
                int ch;
                // Each byte becomes one char, so the text is read as single-byte characters.
                while ((ch = iStream.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
                streamStr = stringBuilder.toString();
                iStream.close();
                conn.disconnect();

                mUtilityTune.mTuneInfo.add(streamStr.trim());
                mUtilityTune.mTuneIcon.add(bm);

                File file = new File(Environment.getExternalStorageDirectory() + mUtilityTune.folderName + "/" + count, count + ".mp3");
                // One entry is added per fetched index and then set by index, which relies on the
                // list size being count plus one at this point.
                mUtilityTune.isUnLocked.add(false);
                if (file.exists()) {
                    mUtilityTune.isUnLocked.set(Integer.parseInt(count), true);
                    UtilityTune.getInstance().totalTuneDownloaded++;
                }
                mUtilityTune.save(bm, count, streamStr.trim());
            } else {
                mUtilityTune.save(bm, count, "");
            }
            // These adds run on both paths, keeping one status entry per processed tune.
            mUtilityTune.mediaPlayerStatus.add(R.mipmap.play);
            mUtilityTune.mp3Status.add(R.mipmap.unlock);

            //Refresh planner screen
            sendBroadCast(mUtilityTune.indexTuneCount % 10 == 0);
            Log.e(TAG, streamStr);

        } catch (SocketTimeoutException exp) {
            Log.d(TAG, "TimeoutException AppData downloading: " + count);
            countTimeoutException++;
            if (countTimeoutException < 3) {
                // The retry passes indexTuneCount, which equals count because the loop has not
                // advanced it yet.
                httpConnection(bm, "" + mUtilityTune.indexTuneCount);
            }
        } catch (MalformedURLException exp) {
            isDownloadingApps = false;
            exp.printStackTrace();
        } catch (IOException exp) {
            isDownloadingApps = false;
            exp.printStackTrace();
        } catch (Exception exp) {
            isDownloadingApps = false;
            ctx = null;
            exp.printStackTrace();
        }
    }

    // Notifies receivers that new tune data is available
    private void sendBroadCast(boolean isRefreshPlanner) {

        // The refresh flag travels as the isRefreshPlanner extra, with the action taken from
        // TuneActivity.UpdateTunesReceiver.
        Intent intent = new Intent();
        intent.putExtra("isRefreshPlanner", isRefreshPlanner);
        intent.setAction(TuneActivity.UpdateTunesReceiver.PROCESS_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    public void showToastMSG(final String msg) {
        // Toasts need the main thread, so callers on the worker thread go through mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 500);
                toast.show();
            }
        });
    }
}
