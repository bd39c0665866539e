/*
 * Splash screen that, when a network is available, loads per-category app info from the database
 * on a background thread, starts the download service and opens MainActivity after three seconds.
 * Without a network it shows a retry dialog that repeats the check, or finishes on cancel.
 * isAppPaused is set by onPause and onResume. It stops the delayed step from starting MainActivity
 * while the splash is not in front, and the splash finishes in either case.
 */
package com.daldaro.one.daily.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.daldaro.one.daily.AppLifecycleHandler;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.NetworkUtility;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.service.DownloadInfoService;

import java.util.Queue;

public class SplashActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    private ProgressBar mProgressBar;
    private boolean isAppPaused;
    private ObjectAnimator anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes any activity left over from an earlier session and resets the lifecycle
        // counters before the splash takes over.
        AppLifecycleHandler.getInstance().appClose();
        setContentView(R.layout.activity_splash);
        mProgressBar = findViewById(R.id.progress_circular);
        // Animates the bar's progress from 0 to 100; it is started only when loading begins.
        anim = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 100);
        NetworkUtility networkUtility = NetworkUtility.getInstance();
        if (networkUtility.isNetworkAvailable(this)) {
            anim.start();
            AppUtility.getInstance().clearData();
            readAppData(this);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showConfirmDialog(this);
        }
    }

    /**
     * Fills AppConstants.appsCatInfoList on a background thread, appending one queue per entry of
     * catTypeArray in the same order. If the list starts empty, index k therefore matches
     * catTypeArray[k]. Subscribed app info is read afterwards. Any exception stops the loop and is
     * only logged.
     */
    public void readAppData(Context context) {
        final int length = AppConstants.catTypeArray.length;
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int k = 0; k < length; k++) {
                        Queue<SubscribeClass> appInfoQueue = DatabaseManager.getInstance(context).getQueueAppInfo(AppConstants.catTypeArray[k]);
                        AppConstants.appsCatInfoList.add(appInfoQueue);
                    }
                    AppUtility.getInstance().readSubscribedAppIfo(SplashActivity.this, false);
                    DatabaseManager.getInstance(SplashActivity.this);
                } catch (Exception error) {
                    Log.d(TAG, "Exception at readAppData: " + error.getMessage());
                }
            }
        }.start();
        try {
            // Blocks the calling UI thread for half a second, giving the loader a head start; it
            // does not wait for the loader to finish.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new DownloadInfoService(this);
        // Created on the UI thread, since both callers run there. After 3000 ms it moves on
        // whatever the loader's progress.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBar.clearAnimation();
                Intent intent = new Intent(SplashActivity.this,
                        MainActivity.class);
                if (!isAppPaused) {
                    startActivity(intent);
                }
                // Finish runs even when paused, so leaving during the splash ends it without
                // opening MainActivity.
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the delayed runnable to skip starting MainActivity while this screen is not in
        // front.
        isAppPaused = true;
        if (mProgressBar != null) {
            mProgressBar.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showConfirmDialog(final Context context) {
        try {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
            confirmDialog.setMessage("We are not able to connect to Internet. Please make sure that you are connected and then try again");
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
            // Retry or Cancel.
            confirmDialog.setCancelable(false);
            confirmDialog.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            NetworkUtility networkUtility = NetworkUtility.getInstance();
                            if (networkUtility.isNetworkAvailable(SplashActivity.this)) {

                                mProgressBar.setVisibility(View.VISIBLE);
                                anim.start();
                                AppUtility.getInstance().clearData();
                                readAppData(context);

                            } else {
                                // Still offline, so a fresh dialog is shown; this repeats until a
                                // network appears or Cancel is chosen.
                                showConfirmDialog(context);
                            }
                        }
                    });

            confirmDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

            confirmDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
