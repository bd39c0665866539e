/*
 * Screen for picking the daily alarm time. The picker starts from the stored alarm string. Each
 * change records the 24-hour hour, a 12-hour copy, the minutes and an AM/PM label in static
 * fields. Done saves "hour:minute:AM/PM" only if the time changed, then turns notifications on.
 * Cancel sets isDone false, and any pause finishes the screen.
 */
package com.daldaro.one.daily.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;

import java.util.Calendar;

public class TimeActivity extends Activity {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Static, so the values outlive this instance. hourOfDay holds the picker's 0-23 hour and
     * stays -1 until the time is changed, while hourOfDays holds the 12-hour form.
     */
    public static int hourOfDays = -1;
    public static int hourOfDay = -1;
    public static int minutes;
    protected static String am_pm = "";
    public static boolean isDone;
    private boolean isChangeTime;
    TimePicker timePicker;
    private MyApplication myApplication;
    String[] arrayOfTime = {"8", "31", "AM"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // lock screen portrait mode
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {

            setContentView(R.layout.time);
            myApplication = MyApplication.getInstance();

            timePicker = findViewById(R.id.timePicker1);
            // Set the current time

            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR is the 12-hour value 0-11; these starting values are replaced once the
            // user moves the picker.
            hourOfDays = calendar.get(Calendar.HOUR);
            minutes = calendar.get(Calendar.MINUTE);
            am_pm = (calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM";
            // The stored string is split on ':' and only the hour and minute parts feed the
            // picker. A malformed value throws, is caught below, and the picker stays at its
            // default.
            arrayOfTime = myApplication.getAlarmTime_str().split(":");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(arrayOfTime[0]));
                timePicker.setMinute(Integer.parseInt(arrayOfTime[1]));
            } else {
                timePicker.setCurrentHour(Integer.parseInt(arrayOfTime[0]));
                timePicker.setCurrentMinute(Integer.parseInt(arrayOfTime[1]));
            }
            timePicker.setIs24HourView(false); // used to display AM/PM mode
            timePicker.setOnTimeChangedListener((timePicker, hour, minute) -> {
                hourOfDays = hour;
                hourOfDay = hour;
                minutes = minute;
                // The listener's hour runs 0-23; 12 and above is PM, and hours above 12 lose 12.
                // Example: 15:05 gives hourOfDays 3 and PM while hourOfDay keeps 15. Midnight
                // gives hourOfDays 0 with AM.
                am_pm = (hourOfDays > 12) ? "PM" : (hourOfDays == 12) ? "PM" : "AM";
                if (hourOfDays > 12) {
                    hourOfDays -= 12;
                } else if (hourOfDays == 12) {
                    hourOfDays = 12;
                }
                isChangeTime = true;

                Log.e(TAG, "Time: am_pm: " + am_pm);
                Log.e(TAG, hourOfDays + " Time: hourOfDay: " + hourOfDays);
                Log.e(TAG, minutes + " Time: minute: " + minute);
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
        Button btn_Done = findViewById(R.id.btn_Done);
        btn_Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the 24-hour hour, e.g. "15:5:PM", which setHour reads back directly next
                // time; if nothing changed, the stored time is kept.
                if (isChangeTime) {
                    myApplication.setAlarmTime_str(hourOfDay + ":" + minutes + ":" + am_pm);
                    isChangeTime = false;
                }
                myApplication.setNotification(true);
                isDone = true;
                TimeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means leaving the screen discards any unsaved change.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onCancelClick(View v) {
        if (!myApplication.isNotification()) {
            myApplication.setNotification(false);
        }
        // Marks the pick as cancelled; the stored alarm time is left as it was.
        isDone = false;
        finish();
    }
}
