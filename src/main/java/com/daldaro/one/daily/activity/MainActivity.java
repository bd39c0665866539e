/*
 * Hosts the app's main screen: a side drawer, a bottom bar that swaps three reused fragments into
 * one frame, and a bar at the bottom that shows subscription counts or a prompt. Lifecycle
 * callbacks drive the state. onResume reads the saved subscriptions and picks the starting tab.
 * onPause saves the quote IDs shown to non-pro users and clears them. onStart and onDestroy create
 * and dispose the billing helper. Much of the state is static in AppConstants and other
 * singletons, so this activity clears those lists on exit to avoid stale or duplicated entries.
 */
package com.daldaro.one.daily.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.NetworkUtility;
import com.daldaro.one.daily.appUtilities.ShowInterstitialAds;
import com.daldaro.one.daily.dailyTune.TuneActivity;
import com.daldaro.one.daily.dailyTune.UtilityTune;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.fragment.ErrorDialogFragment;
import com.daldaro.one.daily.fragment.Go_pro_fragment;
import com.daldaro.one.daily.fragment.Subscribe_Fragment;
import com.daldaro.one.daily.fragment.Subscribe_PlaceholderFragment;
import com.daldaro.one.daily.fragment.Wisdom_Fragment;
import com.daldaro.one.daily.service.InAppPurchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Implements the drawer's item listener and the callback interfaces of the hosted fragments, so
 * those fragments can ask this activity to switch tabs or start a purchase.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        Subscribe_Fragment.OnFragmentInteractionListener,
        Wisdom_Fragment.OnFragmentInteractionListener,
        Subscribe_PlaceholderFragment.OnFragmentInteractionListener,
        Go_pro_fragment.OnFragmentInteractionListener,
        ErrorDialogFragment.OnFragmentListener
{
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * The fragment fields are created lazily on first use and then kept, so each later tab switch
     * replaces the frame with the same instance instead of a new one.
     */
    private Subscribe_Fragment subscribeFragment = null;
    private Wisdom_Fragment wisdomFragment = null;
    private Go_pro_fragment goPro_fragment = null;
    /**
     * These public lists are cleared in onUserLeaveHint whenever the user leaves the app.
     */
    public List<Integer> updateSubscribeList = new ArrayList<>();
    public List<Integer> updateUnSubscribeList = new ArrayList<>();
    /**
     * subscribeCountInfo and unsubscribeCountInfo become the labels of the two count buttons in
     * updateSubscribeLayoutInfo; the two totals are refreshed from the database each time the
     * subscribe fragment is shown.
     */
    public int unsubscribeCountInfo, subscribeCountInfo, totalSubscribeApp, totalSubscribedDBApp;
    /**
     * Reset to false on every onResume.
     */
    public boolean startUpdatingSubscription;
    private MyApplication myApplication;
    /**
     * Set in onUserLeaveHint and read then reset in onResume, so that coming back to the app on
     * the same day does not force a tab change.
     */
    public boolean isCalledOtherActivity;
    /**
     * Double-back-to-exit flag: it stays true for 3000 ms after the first back press.
     */
    private boolean isExist;
    private TextView txt_title, actionBarTitle;
    private ImageView imageView;
    /**
     * Finishes this activity when the "android.intent.action.finish" broadcast arrives; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver rec = new BroadcastReceiver()
    {
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
            Log.w(TAG, "Application finished!");
        }
    };

    private ImageView msg_subscribe;
    public RelativeLayout appSubscribeCount_layout;
    private RelativeLayout appUpdateSubscribe;
    private Button btn_subscribeCount, btn_unSubscribeCount;
    public Button btn_submit, btn_close;
    public RelativeLayout subscribedLayout;

    private InAppPurchase inAppPurchase;

    /**
     * Binds the views of the subscription info bar. It must run after setContentView and before
     * onResume, because hideBottomUpdateSubLayout uses these views there.
     */
    private void initializeSubscribedLayout()
    {
        msg_subscribe = findViewById(R.id.msg_subscribe);
        appSubscribeCount_layout = findViewById(R.id.appSubscribeCount_layout);
        appUpdateSubscribe = findViewById(R.id.appUpdateSubscribe);
        btn_subscribeCount = findViewById(R.id.btn_subscribeCount);
        btn_unSubscribeCount = findViewById(R.id.btn_unSubscribeCount);
        btn_submit = findViewById(R.id.btn_submit);
        btn_close = findViewById(R.id.btn_close);
        subscribedLayout = findViewById(R.id.subscribeInfoLayout);
    }

    /**
     * Assigned from the drawer header inflated in onCreate, not from the activity layout.
     */
    public Button btn_onGoPro;
    public BottomNavigationView bottomNavigationView;
    private NavigationView navigationView;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initializeSubscribedLayout();

        //Hide Keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This second call replaces the mode set just above and adds adjust-pan to the
        // always-hidden keyboard state.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        myApplication = MyApplication.getInstance();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        // With the drawer indicator off, the toolbar shows the custom menu icon, and taps on it go
        // to the listener below instead of the toggle's own handling.
        toggle.setDrawerIndicatorEnabled(false);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The header is refreshed each time the drawer is opened, so a change in pro
                // status since onCreate is shown.
                drawer.openDrawer(Gravity.START);
                if(myApplication.isProMember())
                {
                    txt_title.setText(getString(R.string.txt_a_prime_member));
                    btn_onGoPro.setText(getString(R.string.txt_enjoy_your_benefits));
                    imageView.setImageResource(R.mipmap.paid_img);
                }
                else
                {
                    txt_title.setText(getString(R.string.you_user_free));
                    btn_onGoPro.setText(getString(R.string.become_prime_member));
                    imageView.setImageResource(R.mipmap.free_img);
                }
            }
        });

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        bottomNavigationView = findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // requireNonNull throws if there is no action bar; setSupportActionBar above supplies one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        actionBarTitle = findViewById(R.id.actionBarTitle);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/varelaroundregular.ttf");
        actionBarTitle.setTypeface(typeface);
        getSupportActionBar().getCustomView();

        // Appends six category titles to a static list. onDestroy and the back-press exit path
        // clear it, so a recreated activity does not append a second set.
        AppConstants.mFragmentTitleList.add(AppConstants.catTypeArray[0]);
        AppConstants.mFragmentTitleList.add(AppConstants.catTypeArray[1]);
        AppConstants.mFragmentTitleList.add(AppConstants.catTypeArray[2]);
        AppConstants.mFragmentTitleList.add(AppConstants.catTypeArray[3]);
        AppConstants.mFragmentTitleList.add(AppConstants.catTypeArray[4]);
        AppConstants.mFragmentTitleList.add(AppConstants.catTypeArray[5]);

        myApplication.readTuneDetails();
        // The header is inflated at run time, so its views are looked up on the returned view
        // rather than through the activity.
        View view = navigationView.inflateHeaderView(R.layout.nav_header_main);
        txt_title = view.findViewById(R.id.txt_title);
        btn_onGoPro = view.findViewById(R.id.btn_onGoPro);
        imageView = view.findViewById(R.id.imageView);
        if(myApplication.isProMember())
        {
            txt_title.setText(getString(R.string.txt_a_prime_member));
            btn_onGoPro.setText(getString(R.string.txt_enjoy_your_benefits));
            imageView.setImageResource(R.mipmap.paid_img);
        }
        else
        {
            txt_title.setText(getString(R.string.you_user_free));
            btn_onGoPro.setText(getString(R.string.become_prime_member));
            imageView.setImageResource(R.mipmap.free_img);
        }
        
        // Pro members are sent to the ad-free tab after 250 ms and others start the purchase flow
        // after 10 ms. Both are posted after closeDrawers, so they run once the drawer has begun
        // closing.
        btn_onGoPro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(myApplication.isProMember())
                {
                    drawer.closeDrawers();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onNavigationAdFreeFm();
                        }
                    }, 250);
                }
                else
                {
                    drawer.closeDrawers();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            becomeProMember();
                        }
                    }, 10);
                }
            }
        });

        IntentFilter filter = new IntentFilter("android.intent.action.finish");
        registerReceiver(rec, filter);
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * Back first closes an open drawer. With the drawer closed, the first press sets isExist and
     * shows a toast, and a second press within 3000 ms exits and clears the static lists. For
     * example, presses at 0 ms and 1000 ms exit, while presses at 0 ms and 4000 ms only show the
     * toast again.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            if (isExist)
            {
                super.onBackPressed();
                AppConstants.mFragmentTitleList.clear();
                AppConstants.updateSubscribeInfo.clear();
                finish();
                isExist = false;
            }
            else
            {
                isExist = true;
                myApplication.displayToast(this, "Press again to close the App", Toast.LENGTH_LONG);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isExist = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stores the day's quote-read info, which onResume loads back with loadQuoteReadInfo.
        AppUtility.getInstance().saveQuoteReadInfo(AppUtility.getInstance().todayQuoteReadInfo);

        if(!myApplication.isProMember())
        {
            // For non-pro users, the shown IDs are joined with "||": for example, [4, 7, 9]
            // becomes "4||7||9". The string is saved and the list is cleared, and onResume splits
            // the string back into the list.
            final int getQuoteArraySize = AppConstants.nonProMemberAppShow.size();
            StringBuilder nonProMemberQuote_Id = new StringBuilder();
            for (int i = 0; i < getQuoteArraySize; i++)
            {
                nonProMemberQuote_Id.append(AppConstants.nonProMemberAppShow.get(i));
                if (i < getQuoteArraySize - 1)
                    nonProMemberQuote_Id.append("||");
            }

            Log.d(TAG, "nonProMemberAppShow: "+nonProMemberQuote_Id.toString());

            myApplication.setTodayAppsQuote(nonProMemberQuote_Id.toString());
            AppConstants.nonProMemberAppShow.clear();
        }

        // Hands this activity to AppUtility as its listener on every pause.
        AppUtility.getInstance().setLister(MainActivity.this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppConstants.mFragmentTitleList.clear();
        unregisterReceiver(rec);

        // Disposes the billing helper and clears the shared reference. Any exception is only
        // printed, so the ad reset below still runs.
        try
        {
            Log.d(TAG, "Destroying helper.");
            inAppPurchase = InAppPurchase.getInstance();
            inAppPurchase.setContext(MainActivity.this);

            if (inAppPurchase.mHelper != null)
            {
                inAppPurchase.mHelper.disposeWhenFinished();
                inAppPurchase.mHelper = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        ShowInterstitialAds.getInstance().resetAdInfo();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Creates the billing helper only while the field is null, so repeated onStart calls reuse
        // it.
        initializeInAppPurchase();

        // Interstitial ads start loading only once the count of days the app was opened reaches
        // START_TO_SHOW_ADS.
        if (myApplication.getNoOfDaysAppOpen() >= AppConstants.START_TO_SHOW_ADS)
            ShowInterstitialAds.getInstance().loadInterstitialAds();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Intent intent = getIntent();
        boolean navigatetoAdFree = false;

        // The ad-free extra overrides the normal tab choice below.
        if (intent.hasExtra(AppConstants.NAVIGATE_TO_AD_FREE_FM)) //for navigating to Pro member details.
        {
            navigatetoAdFree = getIntent().getBooleanExtra(AppConstants.NAVIGATE_TO_AD_FREE_FM, false);
        }

        // fetch all the saved subscribed app info here
        boolean isReadNextDayQuote = AppUtility.getInstance().readSubscribedAppIfo(MainActivity.this, true);
        AppUtility.getInstance().todayQuoteReadInfo = AppUtility.getInstance().loadQuoteReadInfo();
        int subscribedSize = AppConstants.listOfSubscribedAppInfo == null ? 0 : AppConstants.listOfSubscribedAppInfo.size();

        if(!navigatetoAdFree)
        {
            // The daily tab is chosen only when at least one item is subscribed and no new day is
            // due, and only the first time, because wisdomFragment is then non-null. In every
            // other case the browse tab is selected. Selecting a tab fires the bottom-bar
            // listener, which shows the fragment. For example, a return on the same day after
            // onUserLeaveHint leaves the current tab unchanged.
            if (!isCalledOtherActivity || isReadNextDayQuote) { // first visit, or a new day's quotes are due
                if (subscribedSize > 0 && !isReadNextDayQuote) // make the Wisdom fragment selection only if at least 1 item is subscribed.
                {
                    Log.d(TAG, "isReadNextDayQuote: " + isReadNextDayQuote);

                    if (wisdomFragment == null)
                    {
                        wisdomFragment = new Wisdom_Fragment();
                        bottomNavigationView.setSelectedItemId(R.id.navigation_daily);
                    }
                } else {
                    if (subscribeFragment == null) {
                        subscribeFragment = new Subscribe_Fragment(getSupportFragmentManager());
                    }

                    bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
                    // On the first launch the progress bar is shown while the browse tab loads.
                    if (myApplication.isAppLaunchedFirstTime()) {
                        myApplication.progressBar(this, "Take 3 deep breaths, we are setting up your Dailypedia wisdom channels");
                    }
                }
            }
        }
        else
        {
            onNavigationAdFreeFm();
            // clear the intent variable
            intent.putExtra(AppConstants.NAVIGATE_TO_AD_FREE_FM,false);
        }

        isCalledOtherActivity = false;

        // subscribedSize also serves as the message index: 0, 1 and 2 select a prompt image, and
        // larger values leave the image unchanged.
        hideBottomUpdateSubLayout(myApplication.isMinAppSubscribed(), subscribedSize, false);
        startUpdatingSubscription = false;

        if(!myApplication.isProMember())
        {
            // Pattern.quote is needed because "|" is alternation in a regex. Empty pieces are
            // skipped, so a stored empty string adds nothing.
            String[] separated = myApplication.getTodayAppsQuote().split(Pattern.quote("||"));
            for (String s : separated)
            {
                Log.d(TAG, "nonProMemberApp: " + s);
                if (s.length() > 0)
                {
                    AppConstants.nonProMemberAppShow.add(Integer.parseInt(s));
                }
            }
        }
    }

    /**
     * Called when the user leaves the app. It marks the return for onResume and drops pending
     * subscribe changes.
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        isCalledOtherActivity = true;
        AppConstants.updateSubscribeInfo.clear();
        updateSubscribeList.clear();
        updateUnSubscribeList.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer and posts each action 200 ms later. Returning false for the rate item
     * keeps it from being shown as checked, while the home item does nothing but returns true.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        final int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.nav_home)
        {
        }
        else if (id == R.id.nav_fav)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent favIntent = new Intent(MainActivity.this, MyFavoriteActivity.class);
                    // CLEAR_TOP reuses an existing favorites activity in the task rather than
                    // stacking a second one.
                    favIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(favIntent);
                }
            }, 200);
        }
        else if(id == R.id.nav_rate_dailypedia)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    myApplication.displayDialog(MainActivity.this);
                }
            }, 200);
            return false;
        }
        else if (id == R.id.nav_share_dailypeida)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    String shareSubject = getString(R.string.app_sharing_txt) + appLink;
                    myApplication.shareOnOthers(shareSubject, true);
                }
            },200);

        }

        return true;
    }

    //Function for loading fragment
    public boolean showFragment(final Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment != null)
        {
            FragmentTransaction selectedFm = fragmentManager.beginTransaction();
            selectedFm.replace(R.id.frameLayout, fragment);
            selectedFm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commitAllowingStateLoss does not throw when called after the state is saved; a
            // transaction at that point may be lost on restore.
            selectedFm.commitAllowingStateLoss();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(fragment instanceof Subscribe_Fragment)
                    {
                        findViewById(R.id.dateLayout).setVisibility(View.GONE);
                        actionBarTitle.setText(R.string.action_bar_title_subscribe);
                        totalSubscribedDBApp = DatabaseManager.getInstance(MainActivity.this).getAvailableDB();
                        totalSubscribeApp = DatabaseManager.getInstance(MainActivity.this).getTotalApps(true);
                    }
                    else if(fragment instanceof Wisdom_Fragment)
                    {
                        // The progress bar opened here is cancelled 800 ms later by the post
                        // below.
                        myApplication.progressBar(MainActivity.this, "Please wait...");
                        actionBarTitle.setText(R.string.action_bar_title_wisdom);

                        TextView todayDate = findViewById(R.id.todayDate);
                        todayDate.setText(String.format("%s", myApplication.item_day[0]));
                        TextView todayMonth= findViewById(R.id.todayMonth);
                        // item_month[0] is used as an index into MONTHS_ARRAY, so it must be
                        // within that array's range.
                        todayMonth.setText(String.format("%s", AppConstants.MONTHS_ARRAY[myApplication.item_month[0]]));

                        findViewById(R.id.dateLayout).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.dateLayout).setVisibility(View.GONE);
                        actionBarTitle.setText(R.string.action_bar_title_pro);
                    }
                }
            });

            if(fragment instanceof Wisdom_Fragment)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        myApplication.cancelProgressBar();
                    }
                },800);
            }
            return true;
        }
        return false;
    }

    //Handling menu items on bottom navigation bar
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item)
        {
            switch (item.getItemId())
            {
                // The tune item returns false so it never stays selected. The tune activity opens
                // when online, or when offline with cached tune info; otherwise a dialog is shown.
                // Its result comes back to onActivityResult under REQUEST_CODE_CHECK.
                case R.id.navigation_tune:
                    if(!NetworkUtility.getInstance().isNetworkAvailable(MainActivity.this))
                    {
                        if(UtilityTune.getInstance().mTuneInfo.size() > 0)
                        {
                            Intent tuneIntent = new Intent(MainActivity.this, TuneActivity.class);
                            tuneIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(tuneIntent, AppConstants.REQUEST_CODE_CHECK);
                        }
                        else
                        {
                            myApplication.showConfirmDialog(MainActivity.this);
                        }
                    }
                    else
                    {
                        Intent tuneIntent = new Intent(MainActivity.this, TuneActivity.class);
                        tuneIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(tuneIntent, AppConstants.REQUEST_CODE_CHECK);
                    }
                    return false;

                case R.id.navigation_daily:
                    if(wisdomFragment == null)
                        wisdomFragment = new Wisdom_Fragment();
                    return showFragment(wisdomFragment);

                case R.id.navigation_browse:
                    if(subscribeFragment == null)
                        subscribeFragment = new Subscribe_Fragment(getSupportFragmentManager());
                    return showFragment(subscribeFragment);

                case R.id.navigation_ad_free:
                    if(goPro_fragment == null)
                        goPro_fragment = new Go_pro_fragment();
                    return showFragment(goPro_fragment);
            }
            return false;
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The bottom bar is shown only when isVisible is true and isSubscribePageVisible is false;
     * otherwise the subscription bar replaces it. For example, passing (true, 2, true) hides the
     * bottom bar and shows the count buttons.
     */
    public void hideBottomUpdateSubLayout(boolean isVisible, int msgIndex, boolean isSubscribePageVisible)
    {
        if(isVisible && !isSubscribePageVisible)
        {
            bottomNavigationView.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
        else
        {
            bottomNavigationView.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.VISIBLE);
        }

        updateSubscribeLayoutInfo(isVisible, msgIndex);
    }

    /**
     * When isVisible is false, a prompt image picked by msg_idx is shown; when it is true, the
     * count buttons are shown. If both counts are 0, the bottom bar is shown again, overriding
     * what the caller set.
     */
    private void updateSubscribeLayoutInfo(boolean isVisible, int msg_idx)
    {
        appSubscribeCount_layout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        appUpdateSubscribe.setVisibility(isVisible? View.VISIBLE : View.GONE);
        msg_subscribe.setVisibility(isVisible ? View.GONE : View.VISIBLE);

        if(!isVisible)
        {
            btn_close.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);
            findViewById(R.id.view_1).setVisibility(View.GONE);

            Bitmap icon = null;
            switch (msg_idx)
            {
                case 0:
                    icon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.msg_one);
                    break;
                case 1:
                    icon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.msg_two);
                    break;
                case 2:
                    icon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.msg_three);
                    break;
            }

            if(icon != null)
                msg_subscribe.setImageBitmap(MyApplication.getInstance().scaleBitmap(icon));
        }
        else
        {
            btn_subscribeCount.setText(String.format("%s", subscribeCountInfo));
            btn_unSubscribeCount.setText(String.format("%s", unsubscribeCountInfo));

            if(unsubscribeCountInfo == 0 && subscribeCountInfo == 0)
            {
                bottomNavigationView.setVisibility(View.VISIBLE);
                subscribedLayout.setVisibility(View.GONE);
            }

            btn_close.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);

            findViewById(R.id.view_1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaceholderFmInteraction()
    {
        // Switches to the daily tab after 300 ms.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                bottomNavigationView.setSelectedItemId(R.id.navigation_daily);
            }
        }, 300);

    }

    @Override
    public void onSubscribedFmInteraction()
    {
        bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
    }

    @Override
    public void onNavigationAdFreeFm()
    {
        // Guarded so that a call made before onCreate binds the bottom bar does nothing.
        if(bottomNavigationView != null)
            bottomNavigationView.setSelectedItemId(R.id.navigation_ad_free);
    }
    
    private boolean IsSubscriptionDone;

    @Override
    public void callInAppPurchaseAPI()
    {
        becomeProMember();
    }
    
    /**
     * Starts the subscription purchase with request code 10101 and an empty payload. The result
     * comes back through onActivityResult to the helper. It does nothing while inAppPurchase is
     * null, and an exception leads to initiateInAppPurchase being called again.
     */
    private void becomeProMember()
    {
        try
        {
            Log.e(TAG, "IsSubscriptionDone: " + IsSubscriptionDone);
            if (!IsSubscriptionDone && inAppPurchase != null)
            {
                inAppPurchase.setContext(this);
                if (inAppPurchase.mHelper == null)
                {
                    initializeInAppPurchase();
                }

                String userId = "";
                inAppPurchase.mHelper.launchSubscriptionPurchaseFlow(this, InAppPurchase.SKU_INFINITE, 10101, inAppPurchase.mPurchaseFinishedListener, userId);
            }
        }
        catch (Exception e)
        {
            inAppPurchase.initiateInAppPurchase();
            e.printStackTrace();
        }
    }

    /**
     * On failure the helper is initiated again if it was obtained, then the field is set to null
     * so that the next onStart tries again from the start.
     */
    private void initializeInAppPurchase()
    {
        try
        {
            if (inAppPurchase == null)
            {
                inAppPurchase = InAppPurchase.getInstance();
                inAppPurchase.setContext(this);
                inAppPurchase.initiateInAppPurchase();
            }
        }
        catch (Exception e)
        {
            if (inAppPurchase != null)
            {
                inAppPurchase.initiateInAppPurchase();
            }
            inAppPurchase = null;
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Results from the tune activity pick a tab by page number: 0 selects daily, 1 selects
            // browse and 3 selects ad-free, and any other value is ignored. Missing extras throw
            // and are only logged by the catch below.
            if(requestCode == AppConstants.REQUEST_CODE_CHECK && resultCode == Activity.RESULT_OK)
            {
                Bundle bundle = Objects.requireNonNull(data.getExtras());
                int page = bundle.getInt(AppConstants.NAVIGATE_TO_HOME);
                switch(page)
                {
                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_daily);
                        break;

                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_browse);
                        break;

                    case 3:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_ad_free);
                        break;
                }
            }
            else
            {
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

                // All other results go to the billing helper. When the helper is null, the result
                // is dropped.
                inAppPurchase = InAppPurchase.getInstance();
                if (inAppPurchase.mHelper == null)
                    return;

                // Pass on the activity result to the helper for handling
                if (!inAppPurchase.mHelper.handleActivityResult(requestCode, resultCode, data))
                {
                    // not handled, so handle it ourselves
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else
                {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: OnActivityResult: "+e);
            e.printStackTrace();
        }
    }
}
