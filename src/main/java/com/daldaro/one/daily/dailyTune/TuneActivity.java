/*
 * Hosts a two-page tune screen: a ViewPager with an all-tunes list and a seven-day planner, both
 * driven by the UtilityTune singleton and refreshed by a broadcast receiver. onCreate builds the
 * toolbar, pager, tabs and bottom navigation, then posts handler message 0 to style the tabs and
 * message 1 half a second later to check storage permissions and start the DownloadTuneInfo
 * service. The plan lives in arrayTunePlanner, seven slots of tune indices with -1 for an empty
 * day; onStart loads it from shared preferences, onStop writes it back, and showDialog and the
 * receiver change it and push it to the planner adapter. The receiver is registered in onResume
 * and unregistered in onPause. The page fragments reach back into the activity to set its list
 * view, adapters and placeholder images.
 */
package com.daldaro.one.daily.dailyTune;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.DailyImageUtility;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class TuneActivity extends AppCompatActivity
{
    /**
     * Request code for the single-permission path; onRequestPermissionsResult uses it to decide
     * whether to open the system write-settings screen.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code for the storage read/write request from checkAndRequestPermissions; a full
     * grant starts the download service, any denial closes the activity.
     */
    private static final int PERMISSION_CODE_WRITE = 2;
    private String TAG = getClass().getSimpleName();
    ViewPager mViewPager;
    private TabLayout tabLayout;
    /**
     * Ringtone type waiting for the write-settings grant, paired with selectedTone; -1 means
     * nothing is pending.
     */
    private int ringToneType = -1;
    /**
     * Tab titles indexed by pager position.
     */
    private String[] tabTitles = new String[] {
            "All Tunes", "Tune Planner"
    };
    private LinearLayout layout;

    /**
     * Created by the fragment for section 1 and null until that view is built, which onResume and
     * the receiver check before using it.
     */
    public TuneAllAdapter mTuneAllAdapter;
    /**
     * Created by the fragment for section 2; null until then, so every planner refresh is guarded.
     */
    private TunePlanAdapter mTunePlanAdapter;

    public BottomNavigationView bottomNavigationView;
    private AdView adView;
    private LayoutInflater inflater;
    /**
     * Both fragments assign their own list view here, so it holds whichever page's view was
     * created last.
     */
    private ListView listView;
    private UtilityTune mUtilityTune;
    /**
     * Filled by the fragments in creation order; the receiver treats index 0 as the all-tunes
     * image and showDialog treats index 1 as the planner image.
     */
    private ArrayList<ImageView> defaultImage = new ArrayList<>();
    /**
     * Seven slots, index 0 for Monday through 6 for Sunday, each holding a tune index or -1 when
     * that day has no tune.
     */
    private ArrayList<Integer> arrayTunePlanner = new ArrayList<>();
    /**
     * Shown through MyApplication.dialogPermission when storage permissions are missing at
     * startup.
     */
    String permissionMsg = "To access DailyTunes, we will need to save tunes on your device. Would you like to provide permission to the app?";

    /**
     * Bottom navigation does not switch pages here; it reports a home-screen index back to the
     * caller and closes this screen.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item)
        {
            // Stays -1 for any item not matched below, so selecting it only returns true and the
            // screen stays open.
            int navigateToScreen = -1;

            switch (item.getItemId())
            {
                case R.id.navigation_daily:
                    navigateToScreen = 0;
                    break;
                case R.id.navigation_browse:
                    navigateToScreen = 1;
                    break;
                case R.id.navigation_ad_free:
                    navigateToScreen = 3;
                    break;
            }

            if (navigateToScreen != -1)
            {
                // The index rides back on this activity's own launch intent, returned as the
                // result before finishing, so the caller reads it under
                // AppConstants.NAVIGATE_TO_HOME.
                getIntent().putExtra(AppConstants.NAVIGATE_TO_HOME, navigateToScreen);
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
            // Returning true lets the navigation view mark the tapped item as selected.
            return true;
        }
    };

    private MyApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tune_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // requireNonNull turns a missing action bar into an immediate exception;
        // DISPLAY_SHOW_CUSTOM swaps the default title for the custom layout set next.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        TextView actionBarTitle = findViewById(R.id.actionBarTitle);
        Typeface fontVarelaRound= Typeface.createFromAsset(getAssets(),"fonts/varelaroundregular.ttf");

        actionBarTitle.setTypeface(fontVarelaRound);
        actionBarTitle.setText(R.string.daily_tunes);

        findViewById(R.id.dateLayout).setVisibility(View.GONE);
        findViewById(R.id.slidemenu_btn).setVisibility(View.VISIBLE);
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mUtilityTune = UtilityTune.getInstance();
        // Must run before onStart, which reads the planner slots through readSharePreData.
        mUtilityTune.sharedPreferences(this);

        // Cleared so only fragments built for this activity set them; until then the null checks
        // in onResume, the receiver and showDialog skip adapter work.
        mTunePlanAdapter = null;
        mTuneAllAdapter = null;

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        // With two pages a limit of 1 keeps both fragments alive, so both adapters and both
        // placeholder images get created.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(sectionsPagerAdapter);
        sectionsPagerAdapter.notifyDataSetChanged();

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelected(true);
        // setupWithViewPager rebuilds the tabs from the adapter's titles, so custom tab views have
        // to be attached afterwards; message 0 does that once the tabs exist.
        tabLayout.setupWithViewPager(mViewPager, true);
        tabLayout.setMeasureAllChildren(true);
        tabLayout.setWillNotDraw(false);
        // A 1 ms delay lets createTabIcons run after onCreate returns, on the next pass of the
        // main loop.
        mHandler.sendEmptyMessageDelayed(0, 1);

        myApp = MyApplication.getInstance();

        // Half a second later message 1 checks storage permissions; myApp is assigned just above,
        // before that message can be handled.
        mHandler.sendEmptyMessageDelayed(1, 500);

        // Selected tab text turns black and unselected grey (170, 170, 170), matching the starting
        // colours from createTabIcons; tabs without a custom view are left as they are.
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                TextView textView =  (TextView)tab.getCustomView();

                if (textView != null)
                {
                    textView.setTextColor(Color.rgb(0, 0, 0));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                TextView textView =  ((TextView)tab.getCustomView());

                if (textView != null)
                {
                    textView.setTextColor(Color.rgb(170, 170, 170));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }

        };

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        bottomNavigationView = findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Item index 2 marks this screen; it maps to no value in the navigation listener, so
        // tapping it again does nothing.
        bottomNavigationView.getMenu().getItem(2).setChecked(true);
    }

    /**
     * Starts DownloadTuneInfo only when isMyServiceRunning finds no running instance, so repeat
     * calls from the handler and the permission result do not start it again.
     */
    private void startTuneDownloadService() {
        boolean isMyServiceRunning = isMyServiceRunning();

        if (!isMyServiceRunning) {
            Intent intent = new Intent(TuneActivity.this, DownloadTuneInfo.class);
            startService(intent);
        }
    }

    /**
     * Scans running services for DownloadTuneInfo by class name; a null ActivityManager counts as
     * not running.
     */
    private boolean isMyServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null)
            return false;

        for (ActivityManager.RunningServiceInfo runningServices : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadTuneInfo.class.getName().equals(runningServices.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bound to the main looper so both messages posted from onCreate touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    createTabIcons();
                    break;
                case 1:

                    // Passing false only checks: no system prompt is raised here, and missing
                    // permissions lead to the app's own dialog instead.
                    if (checkAndRequestPermissions(false))
                    {
                        startTuneDownloadService();
                    } else {
                        myApp.dialogPermission(
                                TuneActivity.this, permissionMsg, TuneActivity.this, true
                        );
                    }
                    break;
            }
        }
    };

    /**
     * Inflates one TextView per tab from tune_custom_tab, gives it the bold font, its title and
     * colour (first tab black as selected, second grey), and sets it as that tab's custom view.
     * requireNonNull throws if a tab is absent; the catch logs it and any later tab stays
     * unstyled.
     */
    private void createTabIcons()
    {
        try {
            Typeface fontFilsonProBold = Typeface.createFromAsset(getAssets(), "fonts/filsonprobold.otf");

            TextView tab_allTune = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
            tab_allTune.setTypeface(fontFilsonProBold);
            tab_allTune.setText(tabTitles[0]);
            tab_allTune.setTextColor(Color.rgb(0, 0, 0));
            Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(tab_allTune);

            TextView tab_tunePlanner = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
            tab_tunePlanner.setTypeface(fontFilsonProBold);
            tab_tunePlanner.setText(tabTitles[1]);
            tab_tunePlanner.setTextColor(Color.rgb(170, 170, 170));
            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(tab_tunePlanner);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it fits the signature a layout onClick handler needs; finishing here sets no
     * result, unlike the bottom navigation.
     */
    public void onSlideMenu(View view) {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * A new receiver is made on each call, matching one registration per onResume and one
     * unregistration per onPause.
     */
    private void registerTuneReceiver()
    {
        IntentFilter intentFilter = new IntentFilter(UpdateTunesReceiver.PROCESS_RESPONSE);
        // Broadcasts must match the action, and any category they carry must also be in this
        // filter.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mUpdateTuneReceiver = new UpdateTunesReceiver();
        registerReceiver(mUpdateTuneReceiver, intentFilter);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Rebuilt from preferences on every start, reading the keys "0" to "6" in day order.
        arrayTunePlanner = new ArrayList<>();
        for (int i = 0; i < 7; i++)
        {
            arrayTunePlanner.add(mUtilityTune.readSharePreData(i + ""));
        }

        if (mUtilityTune == null)
            mUtilityTune = UtilityTune.getInstance();

        // Hands this activity to the singleton on each start.
        mUtilityTune.setTuneActivity(this);

        // A start counter defaulting to 1 that rises by one per start until it reaches 3 and then
        // stays; for example 1 becomes 2, then 3, over two starts.
        int displayFullAd = myApp.getSharedPreferences().getInt("isShowFulScreenAd", 1);

        if (displayFullAd < 3)
        {
            myApp.getEditor().putInt("isShowFulScreenAd", displayFullAd + 1);
            myApp.getEditor().commit();
        }
    }

    /**
     * Tune position waiting for the write-settings grant, set with ringToneType in
     * setDeviceRingTune; -1 when nothing is pending.
     */
    private int selectedTone = -1;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts sent while the screen is
        // paused are not received.
        registerTuneReceiver();
        // Apply a ringtone request that was waiting for the write-settings permission
        if (selectedTone != -1 && ringToneType != -1)
        {
            // Both pending fields are cleared only after the ringtone is applied, so returning
            // without the grant keeps the request pending and it is tried again on each later
            // resume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this))
            {
                mUtilityTune.displayInfo(selectedTone, ringToneType);
                selectedTone = -1;
                ringToneType = -1;
            }

        }

        // A finished subscription destroys and hides the banner; otherwise the banner paused in
        // onPause resumes. Both branches do nothing while adView is null.
        boolean isSubScriptionDone = myApp.getSharedPreferences().getBoolean("IsSubscriptionDone", false);

        if (isSubScriptionDone) {

            if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }

        } else
        {
            if (adView != null) {
                adView.resume();
            }
        }

        // Once the all-tunes adapter exists, the singleton's current playerPosition is passed to
        // playAndPause.
        if (mTuneAllAdapter != null)
            mUtilityTune.playAndPause(UtilityTune.getInstance().playerPosition);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves all seven slots under the keys "0" to "6"; the list must hold seven entries, which
        // onStart provides.
        for (int i = 0; i < 7; i++)
        {
            mUtilityTune.writeSharePreData(i + "", arrayTunePlanner.get(i));
        }
    }

    /**
     * Inner, not static, so it reaches the activity's adapters and planner list. Each broadcast
     * refreshes the all-tunes list, hides the first placeholder image, and refreshes the planner
     * when the boolean extra isRefreshPlanner is true.
     */
    public  class UpdateTunesReceiver extends BroadcastReceiver
    {
        /**
         * registerTuneReceiver filters on this exact action string.
         */
        public static final String PROCESS_RESPONSE = "com.tune.dailypedia.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {

                if (mTuneAllAdapter != null)
                    mTuneAllAdapter.notifyDataSetChange();

                // New tune data means the all-tunes empty-state image is no longer needed.
                if (defaultImage.size() > 0)
                    defaultImage.get(0).setVisibility(View.GONE);

                // A broadcast without extras throws here; the NullPointerException is caught and
                // logged below after the list refresh and image hide have already run. A missing
                // isRefreshPlanner key reads as false.
                if (Objects.requireNonNull(intent.getExtras()).getBoolean("isRefreshPlanner"))
                {
                    if (mTunePlanAdapter != null)
                        mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                }

            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointerException UpdateTunesReceiver: " + e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "UpdateTunesReceiver: " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        if (mUpdateTuneReceiver != null)
            unregisterReceiver(mUpdateTuneReceiver);

        if (adView != null) adView.pause();
    }

    /**
     * Runs when the user leaves by choice, such as pressing Home, not when another activity
     * interrupts; playback is paused and the player kept.
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

        if (mUtilityTune.mediaPlayer != null)
            mUtilityTune.mediaPlayer.pause();
    }

    @Override
    protected void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }

        // Stops playback and resets playerPosition to -1 on the shared singleton before this
        // activity drops its reference.
        mUtilityTune.stopPlayer();
        mUtilityTune.playerPosition = -1;
        mUtilityTune = null;
        super.onDestroy();
    }

    private void displayAd()
    {
    }

    /**
     * Works in two modes. From the all-tunes screen selectTune is a tune index: every empty day
     * gets that tune and is saved, and if all seven days then hold it a toast replaces the dialog;
     * otherwise a day list opens whose Set button copies the adapter's arrayTempPlan into the
     * planner. From the planner selectTune is a day index and the dialog lists downloaded tunes;
     * tapping one assigns it to that day. Any exception is logged and no dialog shows.
     */
    public void showDialog(final String selectTune, final boolean isAllTuneScreen)
    {
        final ArrayList<String> arrayList = new ArrayList<>();

        try {
            if (isAllTuneScreen) {
                // Assign the tune to every free day; if every day has it now, no dialog is needed
                int value = -1;
                for (int i = 0; i < 7; i++) {
                    value = arrayTunePlanner.get(i);
                    Log.d(TAG, "arrayTunePlanner index: " + value);
                    if (value == -1) {
                        arrayTunePlanner.set(i, Integer.parseInt(selectTune));
                        mUtilityTune.writeSharePreData(i + "", Integer.parseInt(selectTune));
                    }
                }

                // Seven matches means every day either already had this tune or was empty and has
                // just been filled.
                if (Collections.frequency(arrayTunePlanner, Integer.parseInt(selectTune)) == 7) {
                    if (mTunePlanAdapter != null) {
                        mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                    }
                    MyApplication.getInstance().displayToast(this, "This tune is selected for all days", Toast.LENGTH_LONG);
                    // Index 1 is the planner page's placeholder, hidden now that the plan is full.
                    defaultImage.get(1).setVisibility(View.GONE);
                    return;
                }
            }

            final Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View dialogLayout = layoutInflater.inflate(R.layout.tune_dailoglist, null);

            TextView textView = dialogLayout.findViewById(R.id.tuneName);
            Button setBtn = dialogLayout.findViewById(R.id.setBtn);

            if (isAllTuneScreen)
            {
                // Row positions 0 to 6 line up with the planner slots, Monday first.
                arrayList.add("Monday");
                arrayList.add("Tuesday");
                arrayList.add("Wednesday");
                arrayList.add("Thursday");
                arrayList.add("Friday");
                arrayList.add("Saturday");
                arrayList.add("Sunday");
                textView.setText("Please select the Day");
            } else {
                setBtn.setVisibility(View.INVISIBLE);
                textView.setText("Please select the Tune");
                // Lists only tunes whose file <external storage><folderName>/<i>/<i>.mp3 exists;
                // each row text is the part of the mTuneInfo entry before the first '|', then "|"
                // and the index.
                for (int i = 0, j = mUtilityTune.mTuneInfo.size(); i <= j; i++)
                {
                    File destinationPath = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + i,
                            i + ".mp3");

                    if (destinationPath.exists()) {
                        arrayList.add(mUtilityTune.mTuneInfo.get(i).split("\\|")[0] + "|" + i);
                    }
                }
            }

            ListView listView = dialogLayout.findViewById(R.id.listViewDailog);
            // DaysAdapter receives the live planner and the selected index; in day mode the Set
            // button reads its arrayTempPlan back.
            DaysAdapter daysAdapter = new DaysAdapter(inflater, listView, arrayList, isAllTuneScreen, arrayTunePlanner, Integer.parseInt(selectTune));
            listView.setAdapter(daysAdapter);

            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // In day mode a tap does nothing here; choices take effect only when Set is
                    // pressed.
                    if (!isAllTuneScreen)
                    {
                        // Saves the choice under the day's key, updates that day's slot, refreshes
                        // the planner list and closes the dialog.
                        mUtilityTune.writeSharePreData(Integer.parseInt(selectTune) + "", position);
                        arrayTunePlanner.set(Integer.parseInt(selectTune), view.getId());
                        if (mTunePlanAdapter != null) {
                            mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                        }
                        dialog.dismiss();
                    }
                }
            };

            listView.setOnItemClickListener(onItemClickListener);
            setBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Copies each entry of arrayTempPlan that is not -1 into the same day
                            // slot; -1 leaves that day as it was, so a temp plan of [-1, 3, -1,
                            // ...] changes only Tuesday. These slots reach preferences in onStop.
                            int value = -1;
                            int arraySize = daysAdapter.arrayTempPlan.size();

                            for (int i = 0; i < arraySize; i++) {
                                value = daysAdapter.arrayTempPlan.get(i);
                                if (value != -1)
                                    arrayTunePlanner.set(i, value);
                            }

                            if (mTunePlanAdapter != null) {
                                mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                            }

                            dialog.dismiss();
                        }
                    });

            Button cancelBtn = dialogLayout.findViewById(R.id.cancelBtn);

            // Closes without changing the planner; empty days already filled before the dialog
            // opened stay filled.
            cancelBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialogLayout);

            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * From Android 6.0 on, changing a system ringtone needs the write-settings grant. With it,
     * displayInfo runs at once; without it, the request is kept in selectedTone and ringToneType
     * and this package's system settings screen opens, and onResume applies the request once the
     * grant is present. Older versions apply it directly.
     */
    public void setDeviceRingTune(int position, int type)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.System.canWrite(this))
            {
                mUtilityTune.displayInfo(position, type);
            } else
            {
                selectedTone = position;
                ringToneType = type;
                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS).
                        setData(Uri.parse("package:" + getPackageName())).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            Log.e(TAG, "Permission already Granted, Now you can save image.");

        } else
        {
            mUtilityTune.displayInfo(position, type);
            Log.e(TAG, "Not required for requesting runtime permission");
        }
    }

    /**
     * If the system says a rationale should be shown for external-storage writing, only a toast
     * appears; otherwise WRITE_SETTINGS is requested under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:

                // Only the first result is checked; when granted and settings still cannot be
                // written, the system write-settings screen opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("value", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this))
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS).
                                setData(Uri.parse("package:" + getPackageName())).
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                }
                else
                {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;

            case PERMISSION_CODE_WRITE:

                // A single denial anywhere in the results counts; an empty result array counts as
                // granted, which starts the download service and the daily image update.
                boolean isPermissionDenied = false;

                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        isPermissionDenied = true;
                    }
                }

                if (!isPermissionDenied) {
                    startTuneDownloadService();
                    DailyImageUtility.getInstance().updateDailyImages();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true below Android 6.0 or when both storage read and write are granted. Otherwise it
     * collects the missing ones, asks the system for them under PERMISSION_CODE_WRITE only when
     * checkPermission is true, and returns false; any exception also returns false.
     */
    public boolean checkAndRequestPermissions(boolean checkPermission)
    {
        try
        {
            int permissionCheckRead, permissionCheckWrite;
            // Reset on each call, so after the checks below it holds 0, 1 or 2.
            missingPermissionCount = 0;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;

            permissionCheckWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionCheckRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ArrayList<String> listPermissionsNeeded = new ArrayList<>();

            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                missingPermissionCount++;
            }
            if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                missingPermissionCount++;
            }

            if (!listPermissionsNeeded.isEmpty())
            {
                if (checkPermission)
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), PERMISSION_CODE_WRITE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Replaced by each registerTuneReceiver call and unregistered in onPause.
     */
    private UpdateTunesReceiver mUpdateTuneReceiver;
    private int missingPermissionCount;

    /**
     * Builds one pager page from tune_fragment_main: section 1 is the all-tunes list, section 2
     * the planner. It wires its list view, adapter and placeholder image into the activity's
     * fields.
     */
    public static class PlaceholderFragment extends Fragment
    {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private TuneActivity mActivity;
        private View rootView;
        private ImageView defaultImage;

        /**
         * The section number goes into arguments, which the system keeps when it recreates the
         * fragment; the activity set here is replaced in onCreateView.
         */
        static PlaceholderFragment newInstance(int sectionNumber, TuneActivity activity)
        {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            fragment.mActivity = activity;
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            UtilityTune mUtilityTune = UtilityTune.getInstance();
            // a fragment the system restored (after a rotation) gets the new activity here
            mActivity = (TuneActivity) getActivity();

            try
            {
                rootView = inflater.inflate(R.layout.tune_fragment_main, container, false);
                // Puts this page's list view into the activity's shared field before the adapter
                // that uses it is built.
                mActivity.listView = rootView.findViewById(R.id.listViewAll);
                defaultImage = rootView.findViewById(R.id.default_image);

                if (sectionNumber == 1) {

                    mActivity.layout = rootView.findViewById(R.id.mainLayout);
                    mActivity.displayAd();
                    mActivity.mTuneAllAdapter = new TuneAllAdapter(inflater, mUtilityTune.mTuneIcon, mActivity.listView, mActivity);
                    mActivity.listView.setAdapter(mActivity.mTuneAllAdapter);

                    // With no tune icons loaded the list is empty, so the scaled default image is
                    // shown in its place.
                    if (mUtilityTune.mTuneIcon.size() == 0) {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap bitmapTune = BitmapFactory.decodeResource(getResources(),
                                R.mipmap.default_tune);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(bitmapTune));
                    }

                    // Both pages add their image; the receiver and showDialog rely on section 1's
                    // image being at index 0 and section 2's at index 1.
                    mActivity.defaultImage.add(defaultImage);

                } else if (sectionNumber == 2) {

                    mActivity.mTunePlanAdapter = new TunePlanAdapter(inflater, mActivity.arrayTunePlanner,
                            mActivity.listView, mActivity);
                    mActivity.listView.setAdapter(mActivity.mTunePlanAdapter);

                    // Only Monday's slot decides the empty-planner image: if slot 0 is -1 the
                    // placeholder shows even when later days have tunes.
                    int value = mActivity.arrayTunePlanner.get(0);

                    if (value == -1) {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap bitmapPlanner = BitmapFactory.decodeResource(getResources(),
                                R.mipmap.default_planner);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(bitmapPlanner));
                    }

                    mActivity.defaultImage.add(defaultImage);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }

    /**
     * Maps pager position 0 to section 1 and position 1 to section 2. FragmentPagerAdapter keeps
     * created fragments in the FragmentManager and calls getItem only for positions it does not
     * already hold.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Passes this activity to the new fragment, though onCreateView reads it again from
            // getActivity.
            return PlaceholderFragment.newInstance(position + 1, TuneActivity.this);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return tabTitles[0];
                case 1:
                    return tabTitles[1];
                case 2:
                    return tabTitles[2];
            }
            return null;
        }
    }
}
