/*
 * Shows the saved favorite quotes one per page in a ViewPager, and lets the user page through
 * them, remove, share or copy a quote, and toggle the alarm and background music. onResume loads
 * the list once, caps the shown count for non-pro users and builds the pager through
 * initializedUIComponents. MyPagerAdapter then reads the shared favoriteClassList, totalFavorite
 * and selectedPage fields. Delayed work goes through HandlerClass on a HandlerThread made in
 * onStart, so mHandler must exist before onResume or any click runs. The menu flags and
 * isShared/isFavtWriteDone are shared by the clicks, the touch listener, the lifecycle methods and
 * the handler.
 */
package com.daldaro.one.daily.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.adapter.ListAdapter;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.DailyImageUtility;
import com.daldaro.one.daily.appUtilities.HandlePhoneCall;
import com.daldaro.one.daily.database.DataBaseHelper;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.model.FavoriteClass;
import com.daldaro.one.daily.service.FacebookClass;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Displays and manages the favorite quotes saved by users.
 */
public class MyFavoriteActivity extends AppCompatActivity {

    final String TAG = getClass().getSimpleName();                                 //Current class name
    /**
     * Loaded from the database in onResume; MyPagerAdapter and DisplayShareList index into it with
     * pager positions.
     */
    private List<FavoriteClass> favoriteClassList;
    /**
     * -1 marks "not chosen yet": MyPagerAdapter.getCount replaces it with the last index, and
     * addUpdateFavorite sets it back to -1 before rebuilding the pager.
     */
    private int selectedPage = -1,                                       //store selected page
            totalFavorite;                                   //store the data count
    /**
     * Set when the user leaves for a share or alarm screen, so the next onResume keeps the current
     * pager instead of rebuilding it, then clears it.
     */
    private boolean isShared = false;
    private MyApplication myApplication;
    /**
     * Created once in onStart on its own HandlerThread; its looper is quit in onDestroy.
     */
    public HandlerClass mHandler;
    private FacebookClass mFacebookClass;
    private ListView share_itemList;                            // share menu list
    public boolean isSlideMenuOpen = false;
    private Animation rightSwipe;
    Bitmap bm;
    /**
     * isFavtWriteDone lets onUserLeaveHint skip its ONLEAVE_HINT message when leaving was caused
     * by back, share or alarm actions; isShareMenuOpen tracks the share list's visibility.
     */
    private boolean isFavtWriteDone, isShareMenuOpen;
    /**
     * Made in onResume and attached by MyPagerAdapter to each page's touch areas, so a tap on a
     * page closes any open menu.
     */
    private OnTouchListener listenInstance;

    private Typeface myTypeface;
    DataBaseHelper database;
    ListAdapter adapter;
    ViewPager viewPager;
    MyPagerAdapter myPagerAdapter;
    private ImageButton alarm_btn, volume_btn;
    private AdView adView; // shows admob view

    /**
     * This function creates the initial framework for all class variable and UI components.
     *
     * @param savedInstanceState variable used to save the current state of the activity from inner
     *                           destroyed state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dailylayout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // requireNonNull fails fast here because the toolbar was just set as the action bar, so a
        // null means the layout lacks it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        findViewById(R.id.slidemenu_btn).setVisibility(View.VISIBLE);
        myApplication = MyApplication.getInstance();
        // The list, pager and ads are not built here; onResume and the ENABLE_ADS message do that
        // once the handler exists.
        myApplication.setDataName();
        volume_btn = findViewById(R.id.volume_logo);
        alarm_btn = findViewById(R.id.alarm_btn);
    }

    /**
     * Runs on the UI thread, inside the ENABLE_ADS runnable. It adds a banner only after the app
     * has been opened on enough days; any failure is logged and no ad is shown.
     */
    protected void displayAd() {
        try {
            if (myApplication.getNoOfDaysAppOpen() >= AppConstants.START_TO_SHOW_ADS) {
                //Show admob banner ad
                adView = new AdView(this);
                adView.setAdUnitId(myApplication.getAdUnitId());
                adView.setAdSize(AdSize.SMART_BANNER);

                // The banner is appended as the last child of the main layout, so it sits below
                // the existing content.
                LinearLayout layout = findViewById(R.id.mainLayout);
                layout.addView(adView);
                Bundle extras = new Bundle();
                // Passed to the AdMob adapter as network extras, asking for ads rated no higher
                // than PG.
                extras.putString("max_ad_content_rating", "PG");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
                // The view stays hidden until onAdLoaded, so no empty banner space is shown while
                // a request is pending or after it fails.
                adView.setVisibility(View.GONE);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(TAG, "adView: onAdLoaded");
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "displayAd Exception: " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps one handler thread for the activity's life even though onStart runs
        // again after every stop.
        if (mHandler == null) {
            HandlerThread mHandlerThread = new HandlerThread("UIHandler");
            mHandlerThread.start();
            // The handler holds the activity only weakly (see HandlerClass), so the thread's
            // pending messages do not keep a finished activity alive.
            mHandler = new HandlerClass(mHandlerThread.getLooper(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            myApplication = MyApplication.getInstance();
            // After returning from a share or alarm screen the pager keeps its page; otherwise it
            // is rebuilt on the page chosen below.
            if (!isShared) {
                try {
                    // The database is read only the first time; later resumes rebuild from the
                    // in-memory list, which addUpdateFavorite keeps in step with deletions.
                    if (totalFavorite == 0) {
                        favoriteClassList = DatabaseManager.getInstance(this).getFavoriteQuoteInfo();
                        // A null list means no favorites are stored: the user is told to add some,
                        // and the activity finishes.
                        if (favoriteClassList == null) {
                            myApplication.displayToast(this, getString(R.string.add_to_favorite), Toast.LENGTH_SHORT);
                            mHandler.sendEmptyMessageDelayed(HandlerClass.BACK_TO_STACK, 300);
                            finish();
                            return;
                        }
                        totalFavorite = favoriteClassList.size();
                        // Non-pro users see at most ADD_FAV_NON_PRIME_MEMBER pages even if more
                        // are stored; the list itself is not cut.
                        if (totalFavorite > AppConstants.ADD_FAV_NON_PRIME_MEMBER && !myApplication.isProMember()) {
                            totalFavorite = AppConstants.ADD_FAV_NON_PRIME_MEMBER;
                        }
                    }
                    // Passing the count opens on the last favorite: with 5 shown pages,
                    // initializedUIComponents(5) shows item 4 and the counter "5".
                    initializedUIComponents(totalFavorite);
                } catch (Exception e) {
                    myApplication.displayToast(this, "OnResume: " + e, Toast.LENGTH_SHORT);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            isShared = false;
            if (myApplication.isMusicNeed()) {
                volume_btn.setImageResource(R.mipmap.music_yes_logo);
            } else
                volume_btn.setImageResource(R.mipmap.music_no_logo);
            // Ads, music and the phone call listener start one second after resume, from the
            // ENABLE_ADS case of the handler.
            mHandler.sendEmptyMessageDelayed(HandlerClass.ENABLE_ADS, 1000);
            // A fresh listener per resume; pages built after this get it when the pager is
            // rebuilt.
            listenInstance = new OnTouchListener();
            //Check in case of short time change Facebook APP id or name
            myApplication.setFBAppID(myApplication.getFBAppID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner stops its refresh while the activity is not in front; onResume's
        // ENABLE_ADS resumes it.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * destroys the current container and its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            //Destroy admob ad view
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stop music if it is playing then releases it.
            mHandler.sendEmptyMessageDelayed(HandlerClass.STOPPED_MUSIC, 300);
            // the handler's thread ends after the music is stopped
            mHandler.postDelayed(() -> mHandler.getLooper().quitSafely(), 300);
        }
        if (viewPager != null) {
            //Destroy drawing cache after clicking of go to back button
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }
    }

    /**
     * Forwards activity results to the Facebook callback manager.
     *
     * @param requestCode represents the code of the request that was sent.
     * @param resultCode  represents the result code of the request.
     * @param data        represents the result data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 10101 are not forwarded; all others go to the Facebook
        // callback manager made when a Facebook share began.
        if (10101 != requestCode) {
            try {
                Log.d("FacebookSampleActivity", "Facebook session opened");
                mFacebookClass.callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Log.e(TAG, "Exception: OnActivityResult: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the favorites as written, stops the music and moves to the previous page.
     */
    @Override
    public void onBackPressed() {
        // Setting the flag first stops onUserLeaveHint from sending ONLEAVE_HINT as the activity
        // closes.
        isFavtWriteDone = true;
        // BACK_TO_STACK has the same value, 3, as STOPPED_MUSIC, so the handler runs its
        // stop-music case for it.
        mHandler.sendEmptyMessageDelayed(HandlerClass.BACK_TO_STACK, 300);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        // The guard skips ONLEAVE_HINT once when a back, share or alarm action already set the
        // flag; the flag is cleared at the end so the next leave is handled again.
        if (!isFavtWriteDone) {
            isFavtWriteDone = true;
            mHandler.sendEmptyMessageDelayed(HandlerClass.ONLEAVE_HINT, 1);
        }
        super.onUserLeaveHint();
        // Value 3, handled as STOPPED_MUSIC, so the music stops whenever the user leaves the app.
        mHandler.sendEmptyMessageDelayed(HandlerClass.BACK_TO_STACK, 100);
        HandlePhoneCall.getInstance().UnRegisterListener(this);
        isFavtWriteDone = false;
    }

    /**
     * Hides the share menu if it is open and moves to the previous page.
     *
     * @param view represents the back_btn(i.e arrow button) used move to previous page when clicked.
     */
    public void onSlideMenu(View view) {
        // The share list slides out first; its hiding is delayed so the animation can run before
        // the view is set to GONE.
        if (isShareMenuOpen) {
            Animation leftToRight = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            //Delay hiding the view for 200 milli seconds so that the animation can play
            mHandler.sendEmptyMessageDelayed(HandlerClass.HIDE_SHARE_MENU, 200);
            if (share_itemList != null)
                share_itemList.startAnimation(leftToRight);
        }
        // Marks the slide menu open 10 ms later on the handler thread, then the back action closes
        // this screen.
        mHandler.sendEmptyMessageDelayed(HandlerClass.SHOW_SLIDE_MENU, 10);
        onBackPressed();
    }

    /**
     * Displays the selected screen for sharing according to the selected share method.
     *
     * @param pos: represents the position of the clicked section
     *             <p/>
     *             0: Show WhatsApp screen for sharing
     *             1: Shows quote sharing screen for facebook sharing.
     *             2: Shows quote sharing screen for other supported apps share widget screen.
     *             3: Copy content to clip board
     */
    private void DisplayShareList(int pos) {
        // Any failure here, such as an out-of-range selectedPage, is logged and the menu flag is
        // cleared through closeSlideMenu.
        try {
            FavoriteClass favoriteClass = favoriteClassList
                    .get(this.selectedPage);
            // The template id's position in templateTypeArray picks the message format; an unknown
            // id gives -1 and takes the first branch.
            int idx = Arrays.asList(AppConstants.templateTypeArray).indexOf(favoriteClass.getTemplateId());
            String mShareMsg;
            // For idx 2 the header is master name, quoted category and a dashed line; for idx 1 it
            // is "Cate says : "; for idx 0 or -1 it is "Master: ". The quote, sharing text and
            // store link follow.
            if (idx < 3) {
                mShareMsg = idx > 1 ? (favoriteClass.getMasterName()
                        + ": \"" + favoriteClass.getCateName()
                        + "\"\n --------------------------- \n")
                        : (idx > 0 ? (favoriteClass.getCateName()
                        + " says ")
                        : favoriteClass.getMasterName()) + ": ";

                mShareMsg += " \"" + favoriteClass.getQuote() + "\"\n"
                        + getString(R.string.quote_sharing_txt)
                        + "\n https://play.google.com/store/apps/details?id="
                        + getPackageName();
            } else {
                // Templates from index 3 on share the category, quote and quote meaning, each
                // separated by dashed lines and quotes.
                mShareMsg = favoriteClass.getCateName()
                        + "\"\n -------------------- \n\""
                        + favoriteClass.getQuote()
                        + "\"\n -------------------- \n\""
                        + favoriteClass.getQuoteMeaning()
                        + "\" \n" + getString(R.string.quote_sharing_txt)
                        + "\n https://play.google.com/store/apps/details?id="
                        + getPackageName();
            }

            Intent shareintent = null;
            boolean mIsInstalled = false;
            // Options 0 to 2 set isFavtWriteDone because they leave the screen; options 1 and 2
            // also set isShared, and option 0 sets it after the switch. Copying to the clipboard
            // sets neither.
            switch (pos) {
                case 0://WhatsApp
                    isFavtWriteDone = true;
                    shareintent = new Intent();
                    shareintent.setAction(Intent.ACTION_SEND);
                    shareintent.putExtra(Intent.EXTRA_TEXT, mShareMsg);
                    shareintent.setType("text/*");
                    shareintent.setPackage("com.whatsapp");
                    // The intent is started only if the WhatsApp package is found, so a missing
                    // app gives a toast instead of an activity error.
                    mIsInstalled = isAppInstalled(this, "com.whatsapp");
                    break;

                case 1://Facebook
                    isFavtWriteDone = true;
                    mFacebookClass = new FacebookClass(MyFavoriteActivity.this, this);
                    mFacebookClass.facebooklogin(mShareMsg, 0);
                    isShared = true;
                    break;

                case 2://Other apps
                    isFavtWriteDone = true;
                    myApplication.shareOnOthers(mShareMsg, false);
                    isShared = true;
                    break;
                case 3:// Copy clip board
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text", mShareMsg);
                    if (clipboardManager != null)
                        clipboardManager.setPrimaryClip(clipData);
                    myApplication.displayToast(this, myApplication.mCopyClipboard, Toast.LENGTH_SHORT);
                    break;
            }

            // The catch also shows the not-installed toast, since starting a package-bound intent
            // can still fail.
            if (0 == pos) {
                try {
                    if (mIsInstalled)
                        startActivity(shareintent);
                    else
                        myApplication
                                .displayToast(
                                        this,
                                        "Sorry, WhatsApp is not installed in your phone!",
                                        Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    myApplication
                            .displayToast(
                                    this,
                                    "Sorry, WhatsApp is not installed in your phone!",
                                    Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
                // Set even when WhatsApp was missing, so the next onResume keeps the current page.
                isShared = true;
            }

            // Every option ends by sliding the share list out and hiding it after the 200 ms
            // animation delay.
            Animation leftToRight = AnimationUtils
                    .loadAnimation(this, R.anim.right_to_left);
            //Delay hiding the view for 200 milli seconds so that the animation can play
            mHandler.sendEmptyMessageDelayed(HandlerClass.HIDE_SHARE_MENU, 200);
            share_itemList.startAnimation(leftToRight);

        } catch (Exception e) {
            Log.e(TAG, "DisplayShareList Exception:  " + e);
            e.printStackTrace();
            closeSlideMenu();
        }

    }

    /**
     * this method checks whether an app is installed or not and returns boolean value.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getApplicationInfo throws NameNotFoundException when the package is absent, which
        // becomes false; other exceptions are not caught.
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * shows the share menu, or hides it if it is already open.
     *
     * @param view represents the share btn which triggers the share menu when clicked.
     */
    public void onClickShare(View view) {
        // Tapping share while the menu is open closes it instead; otherwise the list is filled
        // from the application's share options and slid in.
        String[] mShareSource;
        int noOfShareOptions;
        ArrayList<String> mArrayList;
        Animation leftToRight = AnimationUtils.loadAnimation(this, R.anim.right_to_left);

        try {
            if (isShareMenuOpen) {
                mHandler.sendEmptyMessageDelayed(HandlerClass.HIDE_SHARE_MENU, 200);
                if (share_itemList != null)
                    share_itemList.startAnimation(leftToRight);
                isSlideMenuOpen = false;
                return;
            }
            share_itemList = findViewById(R.id.share_itemList_view);
            mShareSource = myApplication.mShareOptions;
            noOfShareOptions = mShareSource.length;

            // subList(0, length) covers the whole array, so the list holds every share option in
            // order.
            mArrayList = new ArrayList<>(Arrays.asList(mShareSource)
                    .subList(0, noOfShareOptions)
            );

            adapter = new ListAdapter(this, mArrayList, myApplication.mShareOptionIcon);
            share_itemList.setAdapter(adapter);

            share_itemList
                    .setOnItemClickListener((parent, v, position, id) -> {
                        try {
                            isSlideMenuOpen = false;
                            isShareMenuOpen = false;
                            DisplayShareList(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });

            rightSwipe = AnimationUtils.loadAnimation(this,
                    R.anim.left_to_right);

            // The list is shown before the flags are set, so the touch listener and handler see an
            // open menu only once it is visible.
            if (share_itemList != null) {
                share_itemList.startAnimation(rightSwipe);
                share_itemList.setVisibility(View.VISIBLE);
            }
            isSlideMenuOpen = true;
            isShareMenuOpen = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the current displaying quote from favorites.
     * If it is the last entry left, it shows the info msg with options to add favorite entries.
     * Else it removes the quote from the list and refreshes the page.
     * In both cases the quote is deleted from the database.
     *
     * @param view represents the favt button used for off and on.
     */
    public void addUpdateFavorite(View view) {
        try {
            // Ignored while a menu is open, so a tap meant to close the menu does not delete a
            // quote.
            if (isSlideMenuOpen)
                return;
            FavoriteClass favoriteClass = this.favoriteClassList
                    .get(this.selectedPage);
            // The last favorite is not removed from the list; the handler's EMPTY_FAVT_LIST case
            // shows the info screen, and the row is still deleted from the database below.
            if (totalFavorite == 1) {
                mHandler.sendEmptyMessageDelayed(HandlerClass.EMPTY_FAVT_LIST, 1);
            } else {
                int selectedpage = this.selectedPage;
                this.selectedPage = -1;

                // The index is saved first because selectedPage is reset to -1 for the rebuild.
                this.favoriteClassList.remove(selectedpage);
                // Recounted and capped like onResume, since removing a page can bring a hidden
                // favorite into the non-pro range.
                totalFavorite = this.favoriteClassList.size();
                if (totalFavorite > AppConstants.ADD_FAV_NON_PRIME_MEMBER && !myApplication.isProMember()) {
                    totalFavorite = AppConstants.ADD_FAV_NON_PRIME_MEMBER;
                }
                // Rebuilding with the removed index shows the quote before it: removing index 3
                // gives current item 2 and the counter "3"; removing index 0 gives item 0 and "1".
                initializedUIComponents(selectedpage);
                myApplication.displayToast(this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
            }
            //Remove from DataBase
            DatabaseManager.getInstance(this).deleteFavTableSingleRow(favoriteClass.getAppQuoteId(), favoriteClass.getAppTitleName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the daily alarm off, or opens the time screen to set it.
     *
     * @param view represents the btn used to ON and OFF the daily alarm.
     */
    public void onClickAlarm(View view) {
        if (isSlideMenuOpen)
            return;
        try {
            // With notifications on, the button only turns them off. With them off it opens
            // TimeActivity to set the time and does not change the icon here.
            if (myApplication.isNotification()) {
                this.alarm_btn.setImageResource(R.mipmap.alarm_no_logo);
                myApplication.setNotification(false);
            } else {
                // Both flags are set because TimeActivity takes the user away: onResume keeps the
                // page, and onUserLeaveHint skips ONLEAVE_HINT.
                isShared = true;
                isFavtWriteDone = true;
                Intent timeActivity = new Intent(this, TimeActivity.class);
                startActivity(timeActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On and Off the background music.
     *
     * @param view represents the btn used to ON and OFF the background music.
     */
    public void onClickVolume(View view) {
        if (isSlideMenuOpen)
            return;
        try {
            myApplication = MyApplication.getInstance();
            // A null media player is taken as music being off, so the tap turns it on; otherwise
            // the tap stops it through the handler.
            if (myApplication.myMediaPlayer == null) {
                volume_btn.setImageResource(R.mipmap.music_yes_logo);
                myApplication.setMusicNeed(true);
                myApplication.playMusic(this, volume_btn);
            } else {
                volume_btn.setImageResource(R.mipmap.music_no_logo);
                myApplication.setMusicNeed(false);
                mHandler.sendEmptyMessageDelayed(HandlerClass.STOPPED_MUSIC, 100);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception onClickVolume: " + e);
            e.printStackTrace();
            // On any failure the player is stopped, so the music does not keep playing with the
            // wrong icon shown.
            myApplication.stopPlayer();
            e.printStackTrace();
        }
    }

    /**
     * Initializes all the UI components.
     *
     * @param page defines the current page index.
     */
    private void initializedUIComponents(final int page) {

        try {
            final TextView date_view = findViewById(R.id.todayDate);
            TextView month_view = findViewById(R.id.todayMonth);
            month_view.setVisibility(View.GONE);

            TextView title = findViewById(R.id.actionBarTitle);
            myTypeface = Typeface.createFromAsset(getAssets(),
                    "fonts/varelaroundregular.ttf");
            title.setTypeface(myTypeface);
            title.setText(getString(R.string.menu_favorite));
            viewPager = findViewById(R.id.viewPager);


            myPagerAdapter = new MyPagerAdapter();

            myPagerAdapter.setContext(this);
            viewPager.setAdapter(myPagerAdapter);
            // setCurrentItem(-1) for page 0 is clamped by ViewPager to item 0, and the counter and
            // selectedPage are set to match.
            int nextPageSelect = page - 1;
            viewPager.setCurrentItem(nextPageSelect);
            // The counter is set by hand here because the page change listener is attached
            // afterwards and does not fire for this first selection.
            date_view.setText(String.valueOf((page == 0) ? 1 : page));
            selectedPage = (nextPageSelect == -1) ? 0 : nextPageSelect;
            viewPager.destroyDrawingCache();
            myPagerAdapter.notifyDataSetChanged();
            // Clearing first keeps one listener per pager, since this method runs on every resume
            // and every removal.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int pos) {/*Empty function*/}

                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {/*Empty function*/}

                public void onPageSelected(int pos) {
                    selectedPage = pos;
                    // The counter shows a 1-based page number: item 0 shows "1".
                    date_view.setText(String.valueOf((selectedPage + 1)));
                }
            });

        } catch (Exception e) {
            myApplication.displayToast(this, "initializedUI components: " + e, Toast.LENGTH_SHORT);
            Log.e(TAG, "initializedUIC: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Closes the side menu.
     */
    private void closeSlideMenu() {
        try {
            isSlideMenuOpen = false;
            mHandler.sendEmptyMessageDelayed(HandlerClass.HIDE_SLIDE_MENU, 200);
        } catch (Exception e) {
            Log.e(TAG, "closeSlideMenu Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever menu is open when a page is touched. It returns false so the touch still
     * reaches the page's own views.
     */
    private class OnTouchListener implements android.view.View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (isSlideMenuOpen || isShareMenuOpen) {
                    Animation leftToRight;
                    isSlideMenuOpen = false;
                    leftToRight = AnimationUtils.loadAnimation(MyFavoriteActivity.this, R.anim.right_to_left);
                    // The share list needs its slide-out animation and delayed hide; the slide
                    // menu only needs its flag cleared after the delay.
                    if (isShareMenuOpen) {
                        mHandler.sendEmptyMessageDelayed(HandlerClass.HIDE_SHARE_MENU, 200);
                        share_itemList.startAnimation(leftToRight);
                    } else {
                        mHandler.sendEmptyMessageDelayed(HandlerClass.HIDE_SLIDE_MENU, 200);
                    }
                    isShareMenuOpen = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "OnTouchListener Exception: " + e);
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Builds each page from favoriteClassList and totalFavorite; only the first totalFavorite
     * entries are shown.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ImageView arrow_left, arrow_right, master_image;
        private View view;
        private final String LOG_TAG = getClass().getName();

        /**
         * When selectedPage is -1 it is moved to the last index before the count is returned;
         * initializedUIComponents overwrites it after setAdapter.
         */
        public int getCount() {
            if (selectedPage == -1)
                selectedPage = totalFavorite - 1;
            return totalFavorite;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            try {
                // The inflater is obtained when no page has been made yet and reused afterwards. A
                // new layout is inflated for each position, and the view field keeps the latest
                // one.
                if (view == null)
                    inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    view = inflater.inflate(R.layout.dailylayout, null);
                }

                final FavoriteClass favoriteClass = favoriteClassList.get(position);
                //Touch listener for slide menu
                View toClickView = view.findViewById(R.id.layout_to_click);
                View toClickSlideLayout = view.findViewById(R.id.layout_toClick);
                toClickView.setOnTouchListener(listenInstance);
                toClickSlideLayout.setOnTouchListener(listenInstance);
                TextView mTextView = view.findViewById(R.id.text_item);
                TextView mTextView2 = view.findViewById(R.id.text_item_t4);

                //Display category name and its image
                TextView mCategoryNameView = view.findViewById(R.id.category_name);
                AppConstants.displayCategoryInfo(mCategoryNameView, favoriteClass.getCateName(), favoriteClass.getTemplateId());

                //Show quote meaning for the T4 template
                if (favoriteClass.getTemplateId().equals("T4")) {
                    TextView mTextView1 = view.findViewById(R.id.text_meaning);
                    mTextView1.setTypeface(myTypeface);
                    mTextView1.setVisibility(View.VISIBLE);
                    mTextView1.setText(favoriteClass.getQuoteMeaning().trim());
                    view.findViewById(R.id.view_1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view_2).setVisibility(View.VISIBLE);

                    mTextView2.setText(favoriteClass.getQuote().trim());
                    mTextView2.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                } else {
                    mTextView.setTypeface(myTypeface);
                    mTextView.setText(favoriteClass.getQuote().trim());
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView2.setVisibility(View.GONE);
                }

                master_image = view.findViewById(R.id.master_image);

                arrow_right = view.findViewById(R.id.arrow_right);
                //Show right side arrow image
                int arrowRightImage = myApplication.getArrow_right_image();
                arrow_right.setBackgroundResource(arrowRightImage);

                arrow_left = view.findViewById(R.id.arrow_left);
                //Show left side arrow image
                int arrowLeftImage = myApplication.getArrow_left_image();
                arrow_left.setBackgroundResource(arrowLeftImage);

                // The right arrow is hidden on the last page and the left arrow on the first. A
                // single page hides both.
                if (totalFavorite == (position + 1) || totalFavorite == 1)
                    arrow_right.setVisibility(View.INVISIBLE);
                else
                    arrow_right.setVisibility(View.VISIBLE);

                if (position == 0 || totalFavorite == 1)
                    arrow_left.setVisibility(View.INVISIBLE);
                System.gc();
                // The page image is read from device storage by its stored name. If nothing is
                // read, the image view keeps its layout default, still scaled with FIT_XY.
                bm = DailyImageUtility.getInstance().readFromDevice(favoriteClass.getAppDailyImages());

                if (bm != null) {
                    master_image.setImageBitmap(MyApplication.getInstance().scaleBitmap(bm));
                }
                master_image.setScaleType(ImageView.ScaleType.FIT_XY);

                container.addView(view);
                return view;
            } catch (Exception e) {
                //Display an error toast message to indicate user
                myApplication.displayToast(MyFavoriteActivity.this, "instantiateItem: " + e, Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "Exception occured: " + e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which keeps pages
            // matching the list after a removal shifts positions.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setContext(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so after recreation the page comes from onResume, not from
            // the pager.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            /*Empty function*/
        }
    }

    /**
     * Runs on the HandlerThread looper, so each UI change it makes goes through runOnUiThread. It
     * holds the activity through a WeakReference and reads and writes the activity's fields.
     */
    private static class HandlerClass extends Handler {
        private static final int EMPTY_FAVT_LIST = 7;
        /**
         * Shares the value 3 with STOPPED_MUSIC, so BACK_TO_STACK messages run the stop-music
         * case.
         */
        private static final int BACK_TO_STACK = 3;
        private static final int HIDE_SHARE_MENU = 4;
        /**
         * No case matches 5, so these messages reach the default branch.
         */
        private static final int ONLEAVE_HINT = 5;
        private static final int MARK_FAVT_WRITTEN = 6;
        private static final int SHOW_SLIDE_MENU = 1;
        private static final int ENABLE_ADS = 2;
        private static final int STARTED_MUSIC = 8;
        private static final int HIDE_SLIDE_MENU = 0;
        private static final int STOPPED_MUSIC = 3;
        private final WeakReference<MyFavoriteActivity> mFavActivity;

        HandlerClass(Looper looper, MyFavoriteActivity mActy) {
            super(looper);
            mFavActivity = new WeakReference<>(mActy);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            // If the activity has been collected this is null, and the resulting exception is
            // caught below.
            MyFavoriteActivity mFavActy = mFavActivity.get();
            try {
                switch (inputMessage.what) {
                    case HIDE_SLIDE_MENU:
                        mFavActy.isSlideMenuOpen = false;
                        break;

                    case SHOW_SLIDE_MENU:
                        mFavActy.rightSwipe = AnimationUtils.loadAnimation(mFavActy, R.anim.left_to_right);
                        mFavActy.isSlideMenuOpen = true;
                        break;

                    case HIDE_SHARE_MENU:
                        if (mFavActy.share_itemList != null) {
                            mFavActy.isShareMenuOpen = false;
                            // The share list is hidden on the UI thread, but the flag is cleared
                            // here on the handler thread.
                            mFavActy.runOnUiThread(() -> {
                                mFavActy.share_itemList.setVisibility(View.GONE);
                            });
                        }
                        break;

                    case ENABLE_ADS:
                        //Enable and start ads message
                        mFavActy.runOnUiThread(() -> {
                            if (mFavActy.myApplication.isSubscriptionDone()) {
                                if (mFavActy.adView != null) {
                                    mFavActy.adView.destroy();
                                    mFavActy.adView.setVisibility(View.GONE);
                                }
                            } else {
                                if (mFavActy.adView != null)
                                    mFavActy.adView.resume();
                                else
                                    mFavActy.displayAd();
                            }
                        });
                        // Music starts 50 ms after ads are set up, and the phone call listener is
                        // registered from this thread.
                        mFavActy.mHandler.sendEmptyMessageDelayed(HandlerClass.STARTED_MUSIC, 50);
                        //Register call listener
                        HandlePhoneCall.getInstance().registerListener(mFavActy, mFavActy);
                        break;

                    case STOPPED_MUSIC:
                        mFavActy.myApplication.stopPlayer();
                        break;

                    case MARK_FAVT_WRITTEN:
                        try {
                            mFavActy.isFavtWriteDone = true;
                            mFavActy.isShared = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case EMPTY_FAVT_LIST:
                        mFavActy.myApplication.displayFavtInfo(true, mFavActy, mFavActy);
                        // The application reference is fetched again after the favorites info
                        // screen is shown.
                        mFavActy.myApplication = MyApplication.getInstance();
                        break;

                    case STARTED_MUSIC:
                        //Start background music
                        mFavActy.myApplication.playMusic(mFavActy, mFavActy.volume_btn);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(mFavActy.TAG, "Exception: " + e);
                e.printStackTrace();
            }
        }
    }
}
