/*
 * Tracks how many of the app's activities have been started, stopped, resumed and paused, and
 * closes the app once it has stayed in the background for a fixed number of minutes. The counters
 * only move after the single shared instance is registered as activity lifecycle callbacks on the
 * Application. The app counts as foreground when there are more resumes than pauses, and as
 * visible when there are more starts than stops. A pause that leaves nothing in the foreground
 * posts a delayed message, and a later resume removes it. If the message fires, appClose finishes
 * the last paused activity and resets all four counters.
 */
package com.daldaro.one.daily;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldaro.one.daily.activity.MainActivity;

public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private final String TAG = getClass().getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static AppLifecycleHandler instance;
    /**
     * Minutes of background time before closing; when the message is posted, 7 becomes 7 * 60000 =
     * 420000 ms.
     */
    private int timeToCloseApp = 7;
    private int paused;
    private int resumed;
    private int started;
    private int stopped;
    /**
     * Last activity that was paused; appClose finishes this one.
     */
    private Activity activity;

    public static AppLifecycleHandler getInstance() {
        if (instance == null) {
            instance = new AppLifecycleHandler();
        }
        return instance;
    }

    private AppLifecycleHandler() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        // Cancels a pending close, so returning within the delay keeps the app running.
        handler.removeMessages(1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        this.activity = activity;
        // When moving from one activity to another, the first one's pause comes before the next
        // one's resume, so the close is posted here and then removed again by that resume.
        if (!AppLifecycleHandler.isApplicationInForeground()) {
            handler.sendEmptyMessageDelayed(1, timeToCloseApp * 60000); // minutes
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w(TAG, "application is visible: " + (started > stopped));
        Log.w(TAG, "application is foreground: " + isApplicationInForeground());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.w(TAG, "application called appClose(): " + (started > stopped));
            appClose();
        }
    };

    /**
     * Runs on a new thread. If no activity has been paused yet it returns early and the counters
     * are not reset; otherwise they go back to zero so counting starts fresh.
     */
    public void appClose() {
        new Thread(() -> {
            if (activity == null) {
                return;
            }
            if (!(activity instanceof MainActivity)) {
                activity.finish();
                Log.w(TAG, "Application is going to close from other activity!");
                Intent intent = new Intent("android.intent.action.finish");
                activity.sendBroadcast(intent);
            } else {
                activity.finish();
                Log.w(TAG, "Application is going to close!");
            }
            stopped = 0;
            started = 0;
            paused = 0;
            resumed = 0;
        }).start();
    }

    public static boolean isApplicationVisible() {
        return getInstance().started > getInstance().stopped;
    }

    public static boolean isApplicationInForeground() {
        return getInstance().resumed > getInstance().paused;
    }
}
