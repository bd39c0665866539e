/*
 * Handles two broadcast actions. "AlarmRepeat" posts notification 1, which opens the app's launch
 * activity, unless an app screen is visible or the application's notification setting is off; on
 * Android O and later it creates a channel first. "Clicked" opens either the store listing for
 * this package or DailyActivity, depending on the "launchplaystore" extra. Any exception is
 * printed and swallowed so onReceive returns normally.
 */
package com.daldaro.one.daily.appUtilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.daldaro.one.daily.AppLifecycleHandler;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.DailyActivity;

public class ReceiverBroadCast extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            MyApplication myApplication = MyApplication.getInstance();
            if (intent.getAction() != null && intent.getAction().equals("AlarmRepeat")) {
                Log.w(TAG, "Application is visible in onReceive: " + AppLifecycleHandler.isApplicationVisible());

                // Skips the reminder while the user already has the app in the foreground.
                if (AppLifecycleHandler.isApplicationVisible()) {
                    return;
                }

                PendingIntent pendingIntent;

                Intent appLaunchIntent =  context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
                // the notification carries the newest launch intent.
                pendingIntent = PendingIntent.getActivity(context,0,appLaunchIntent,PendingIntent.FLAG_CANCEL_CURRENT);

                // Used only on the pre-O branch; the O branch fetches its own manager.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    String CHANNEL_ID = "CHANNEL_ID";
                    CharSequence name = "DailypediaAll In 1";
                    String description = "description";

                    // The channel id must match the one passed to the builder below; the visible
                    // name and description are fixed strings.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription(description);

                    // Register the channel with the system. You can't change the importance
                    // or other notification behaviors after this.
                    NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(mChannel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(R.mipmap.notification_icon)
                            .setContentText("Dailypedia All in 1")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

                    if (mNotificationManager != null && myApplication.isNotification()) {
                        // The fixed id 1 makes a new reminder replace an earlier one still showing
                        // rather than stacking.
                        mNotificationManager.notify(1, builder.build());
                    }
                } else {

                    Notification n = new NotificationCompat.Builder(context, "CHANNEL_ID")
                            .setSmallIcon(R.mipmap.notification_icon)
                            .setContentText("Dailypedia All in 1")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();

                    // Pre-O notifications have no channel, so sound, vibration and lights are
                    // requested through the defaults flags instead.
                    n.defaults |= Notification.DEFAULT_ALL;

                    if (myApplication.isNotification()) {
                        if (notificationManager != null) {
                            notificationManager.notify(1, n);
                        }
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals("Clicked")) {

                // Missing extras or a missing key default to false, which opens DailyActivity.
                boolean launchPlayStore = false;
                if (intent.getExtras() != null) {
                    launchPlayStore = intent.getExtras().getBoolean("launchplaystore");
                }

                if (launchPlayStore) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // The market URI targets this app's own package; FLAG_ACTIVITY_NEW_TASK is
                    // needed because a receiver context has no activity task.
                    browserIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                } else {
                    Intent intent2 = new Intent(context.getApplicationContext(), DailyActivity.class);
                    // CLEAR_TOP brings an existing DailyActivity forward and removes activities
                    // above it.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent2);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
