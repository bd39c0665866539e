/*
 * Downloads one tune's mp3 on a background thread and records the result in the shared UtilityTune
 * singleton. execute takes the tune index as its first argument and the target file path as its
 * second, and the file comes from the tunes server as index/index.mp3. Success marks the tune
 * unlocked. Failure deletes the file and puts back the lock icon. In both cases the activity's
 * tune adapter is refreshed afterwards.
 */
package com.daldaro.one.daily.dailyTune;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTune extends AsyncTask<String, Integer, String> {
    @SuppressLint("StaticFieldLeak")
    private TuneActivity mActivity;
    private String TAG = getClass().getSimpleName();
    private int position;

    public DownloadTune(TuneActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            position = Integer.parseInt(url[0]);
            URL url_1 = new URL(AppConstants.TUNES_SERVER_PATH + position + "/" + position + ".mp3");

            URLConnection connection = url_1.openConnection();
            connection.connect();
            connection.getContentLength();
            // download the file
            try (InputStream input = new BufferedInputStream(url_1.openStream());
                 OutputStream output = new FileOutputStream(url[1])) { // url[1] -> file_path

                // The body is copied in 1 KB chunks until read returns -1; try-with-resources
                // closes both streams even if a write fails.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            }
            // set needs isUnLocked to already hold an entry at this index; otherwise it throws and
            // the failure branch runs.
            UtilityTune.getInstance().isUnLocked.set(position, true);

        } catch (Exception e) {
            // download failed: no partial mp3 is left, show the tune as locked again
            new File(url[1]).delete();
            UtilityTune.getInstance().mp3Status.set(position, R.mipmap.unlock);
            UtilityTune.getInstance().totalTuneDownloaded--;
            Log.d("", "Exception: " + e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground whatever the outcome, so the list shows the
        // new lock state.
        mActivity.mTuneAllAdapter.notifyDataSetChange();
    }

}
