/*
 * Displays a ViewPager of quotes with a favorite toggle, a date label, a slide-in share menu, and
 * alarm and music buttons around it. Lifecycle calls drive the screen: onStart creates a
 * background handler thread, and onResume reloads the master image names. Unless the user is
 * returning from a share or alarm screen, onResume also rebuilds the pager through populateQuotes,
 * then schedules ad and music work on the background thread. Two handlers divide the work:
 * HandlerClass picks ad, music or share-menu actions by message code, while updateFavImage on the
 * main thread refreshes the favorite icon and date for a page index sent as index × 100. The
 * selected page, the swipe counter and the share-menu flag are shared by the pager, share and
 * favorite code.
 */
package com.daldaro.one.daily.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.adapter.ListAdapter;
import com.daldaro.one.daily.apiDbDownload.PopulateDataInterface;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.DailyImageUtility;
import com.daldaro.one.daily.appUtilities.HandlePhoneCall;
import com.daldaro.one.daily.dailyTune.DownloadTuneInfo;
import com.daldaro.one.daily.database.DataBaseHelper;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.service.FacebookClass;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class DailyActivity extends BaseActivity implements PopulateDataInterface {
    private ViewPager viewPager;
    private ListView share_itemList;
    private ImageButton favImage;
    private TextView dateTxView, todayMonth;
    /**
     * showRemainingQuotes counts net swipes toward lower pages and is subtracted from diffDays for
     * the date label; tmpPosition holds the last settled page so onPageSelected can tell the swipe
     * direction.
     */
    private int showRemainingQuotes, tmpPosition = noOfQuotes_to_show;
    /**
     * isShareMenuOpen makes the favorite, alarm and volume taps return early, and makes a touch on
     * a page close the menu.
     */
    private boolean isFavActivityCalled, isShareMenuOpen;
    /**
     * Holds the bitmap decoded for the most recently instantiated page; each instantiateItem call
     * overwrites it.
     */
    Bitmap bm;
    private OnTouchListener listenInstance;
    /**
     * Created once in onStart and kept across stop/start cycles; onDestroy ends its looper thread.
     */
    public HandlerClass mHandler;
    private FacebookClass mFacebookClass;


    /**
     * Runs on the "UIHandler" background looper, so any view work is posted back with
     * runOnUiThread. Codes: 2 = ads plus delayed music start, 3 = stop the player, 4 = hide the
     * share list, 8 = play music. Any other code matches no case.
     */
    private static class HandlerClass extends Handler {
        /**
         * A weak reference lets the activity be collected while delayed messages are still queued;
         * when get() returns null, the message is dropped.
         */
        private final WeakReference<DailyActivity> mDailyActivity;

        HandlerClass(Looper looper, DailyActivity mDailyActy) {
            super(looper);
            mDailyActivity = new WeakReference<>(mDailyActy);
        }

        @Override
        public void handleMessage(final Message msg) {
            final DailyActivity mDailyActy = mDailyActivity.get();
            if (mDailyActy != null) {
                try {

                    switch (msg.what) {
                        case 2:
                            // Ad views must be touched on the main thread. A subscribed user gets
                            // the ad destroyed and hidden; otherwise an existing ad resumes, or a
                            // new one is built.
                            mDailyActy.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDailyActy.myApplication.isSubscriptionDone()) {
                                        if (mDailyActy.adView != null) {
                                            mDailyActy.adView.destroy();
                                            mDailyActy.adView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (mDailyActy.adView != null) {
                                            mDailyActy.adView.resume();
                                        } else {
                                            mDailyActy.displayAd();
                                        }
                                    }
                                }
                            });

                            // Music starts 1 ms later as message 8 on this thread, after the ad
                            // runnable has been posted.
                            mDailyActy.mHandler.sendEmptyMessageDelayed(8, 1);
                            HandlePhoneCall.getInstance().registerListener(mDailyActy, mDailyActy);
                            break;

                        case 3:
                            mDailyActy.myApplication.stopPlayer();
                            break;

                        case 4:
                            // The list is only created in onClickShare, so before the menu is
                            // first opened there is nothing to hide and the flag stays unchanged.
                            if (mDailyActy.share_itemList != null) {
                                mDailyActy.isShareMenuOpen = false;
                                mDailyActy.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDailyActy.share_itemList.setVisibility(View.GONE);
                                    }
                                });
                            }
                            break;

                        case 8:
                            mDailyActy.myApplication.playMusic(mDailyActy, mDailyActy.volume_btn);
                            break;
                    }

                } catch (Exception e) {
                    Log.d(mDailyActy.TAG, "Exception: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ads appear only after the app has been opened on at least START_TO_SHOW_ADS days. A smart
     * banner is appended to mainLayout and kept hidden until the listener reports a loaded ad, so
     * an empty banner never takes space.
     */
    private void displayAd() {
        if (myApplication.getNoOfDaysAppOpen() >= AppConstants.START_TO_SHOW_ADS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adView = new AdView(DailyActivity.this);
                        adView.setAdUnitId(myApplication.getAdUnitId());
                        adView.setAdSize(AdSize.SMART_BANNER);
                        ((LinearLayout) findViewById(R.id.mainLayout)).addView(adView);

                        Bundle extras = new Bundle();
                        // AdMob network extra that caps ad content at the "PG" rating for this
                        // request.
                        extras.putString("max_ad_content_rating", "PG");

                        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                        adView.loadAd(request);
                        adView.setVisibility(View.GONE);

                        adView.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                adView.setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "displayAd Exception: " + e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps a restart from creating a second thread; onResume depends on
        // mHandler existing, which this guarantees because onStart runs first.
        if (mHandler == null) {
            HandlerThread mHandlerThread = new HandlerThread("UIHandler");
            mHandlerThread.start();
            mHandler = new HandlerClass(mHandlerThread.getLooper(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            myApplication = MyApplication.getInstance();
            // Names are '|'-separated, e.g. "12|7|3" gives three entries. When the first entry is
            // empty, the pages take their images from the category hash map instead.
            masterImgArray = myApplication.getMasterImgNames().split("\\|");
            masterImageLength = masterImgArray.length;

            // isShared is set before leaving for a share target or the alarm screen. Skipping the
            // rebuild then keeps the pager on the page the user left, because a rebuild jumps back
            // to the last page.
            if (!isShared) {
                try {
                    showRemainingQuotes = 0;
                    // Called from the main thread, runOnUiThread runs the runnable at once, so the
                    // pager is rebuilt before the rest of onResume continues.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            database = DataBaseHelper.getInstance(DailyActivity.this);
                            // Quotes are only populated once the database file is loaded;
                            // otherwise populateQuotes is expected to arrive later as the
                            // PopulateDataInterface callback.
                            if (database.isLoadDBFile()) {
                                populateQuotes();
                            }
                        }
                    });
                } catch (Exception e) {
                    myApplication.displayToast(DailyActivity.this, "OnResume isShared: " + e, Toast.LENGTH_LONG);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            isShared = false;

            if (myApplication.isMusicNeed()) {
                volume_btn.setImageResource(R.mipmap.music_yes_logo);
            } else {
                volume_btn.setImageResource(R.mipmap.music_no_logo);
            }

            mHandler.sendEmptyMessageDelayed(6, 500);
            // Ad handling and the music start (message 2, then 8) run 450 ms after resume on the
            // background thread.
            mHandler.sendEmptyMessageDelayed(2, 450);
            // A fresh touch listener per resume; pages created afterwards attach it to their
            // clickable layouts.
            listenInstance = new OnTouchListener();

            myApplication.setFBAppID(myApplication.getFBAppID());


        } catch (Exception e) {
            myApplication.displayToast(DailyActivity.this, "OnResume Exception: " + e, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }


    @Override
    public void populateQuotes() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (database != null) {
                    database.openDataBase();
                }
                calculateDays(DailyActivity.this, true);
                initializedUIComponents();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private class OnTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (isShareMenuOpen) {
                try {

                    Animation rightSwipe = AnimationUtils.loadAnimation(DailyActivity.this, R.anim.right_to_left);

                    if (isShareMenuOpen) {
                        mHandler.sendEmptyMessageDelayed(4, 200);
                        share_itemList.startAnimation(rightSwipe);
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 200);
                    }

                    isShareMenuOpen = false;

                } catch (Exception e) {
                    Log.e(TAG, "OnTouchListener Exception: " + e);
                    e.printStackTrace();
                }
            }

            // Returning false leaves the touch unconsumed, so the pager still receives swipes even
            // when the touch also closes the menu.
            return false;
        }
    }

    /**
     * Builds one page per quote. getItemPosition returns POSITION_NONE, so every page is recreated
     * when the pager refreshes; saveState returns null, so no page state is carried over.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private final String LOG_TAG = this.getClass().getName();
        private Context mContext;
        private LayoutInflater inflater;
        private View view;
        private ImageView master_image, arrow_left, arrow_right;

        public MyPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // selectedPage == -1 means no page has been chosen yet, so the last page becomes the
            // selection the first time the count is read.
            if (selectedPage == -1) {
                selectedPage = noOfQuotes_to_show - 1;
            }
            return noOfQuotes_to_show;
        }

        public void setContext(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            try {

                // The inflater is fetched on the first call (view still null) and reused
                // afterwards; each call still inflates a new layout, because the pager needs a
                // separate view per page.
                if (view == null) {
                    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                view = inflater.inflate(R.layout.dailylayout, null);

                view.findViewById(R.id.layout_to_click).setOnTouchListener(listenInstance);
                view.findViewById(R.id.layout_toClick).setOnTouchListener(listenInstance);

                // The pager position is mapped through getQuotesPos and quotes_index twice to get
                // the index into the item lists and favorite ids. The same expression is used in
                // sharing and favorites, so all of them address the same quote.
                int mPosition = getQuotesPos(quotes_index[getQuotesPos(position)]);

                TextView item_text = view.findViewById(R.id.text_item);
                TextView item_textT4 = view.findViewById(R.id.text_item_t4);
                TextView category_name = view.findViewById(R.id.category_name);

                if (myApplication.item_cats.size() > 0) {
                    AppConstants.displayCategoryInfo(category_name, myApplication.item_cats.get(mPosition), myApplication.getTemplateId());
                }

                // Template T4 shows the quote in its own text view, with a meaning line and two
                // divider views; every other template uses text_item and hides the T4 view.
                if (myApplication.getTemplateId().equals("T4")) {
                    TextView item_text_meaning = view.findViewById(R.id.text_meaning);
                    item_text_meaning.setTypeface(myTypeface);
                    item_text_meaning.setVisibility(View.VISIBLE);
                    item_text_meaning.setText(myApplication.item_meaning.get(mPosition).trim());
                    view.findViewById(R.id.view_1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.view_2).setVisibility(View.VISIBLE);

                    item_textT4.setText(myApplication.item_details.get(mPosition).trim());
                    item_textT4.setVisibility(View.VISIBLE);
                    item_text.setVisibility(View.GONE);
                } else {
                    item_text.setTypeface(myTypeface);
                    item_text.setText(myApplication.item_details.get(mPosition).trim());
                    item_text.setVisibility(View.VISIBLE);
                    item_textT4.setVisibility(View.GONE);
                }

                master_image = view.findViewById(R.id.master_image);

                arrow_right = view.findViewById(R.id.arrow_right);
                arrow_right.setBackgroundResource(myApplication.getArrow_right_image());

                arrow_left = view.findViewById(R.id.arrow_left);
                arrow_left.setBackgroundResource(myApplication.getArrow_left_image());

                // The last page has no right arrow and the first page has no left arrow; the
                // arrows between them stay visible.
                if (noOfQuotes_to_show == (position + 1)) {
                    arrow_right.setVisibility(View.INVISIBLE);
                    mHandler.sendEmptyMessage((selectedPage * 100));
                } else {
                    arrow_right.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    arrow_left.setVisibility(View.INVISIBLE);
                }

                System.gc();

                // With master images, the image rotates by position: with 3 names, position 7 uses
                // index 7 % 3 = 1. Without them, the image name comes from the quote's category; a
                // category missing from the map makes requireNonNull throw, and the catch shows a
                // toast.
                if (masterImgArray[0].length() > 0) {
                    bm = DailyImageUtility.getInstance().readFromDevice(masterImgArray[position % masterImageLength]);
                } else {
                    bm = DailyImageUtility.getInstance().readFromDevice(Objects.requireNonNull(myApplication.getHashMap().get(myApplication.item_cats.get(mPosition))));
                }

                if (bm != null) {
                    master_image.setImageBitmap(MyApplication.getInstance().scaleBitmap(bm));
                }
                master_image.setScaleType(ImageView.ScaleType.FIT_XY);

                container.addView(view);
                return view;

            } catch (Exception e) {
                myApplication.displayToast(DailyActivity.this, "Instantiate Item: " + e, Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "Exception occured: " + e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager discard and re-instantiate pages instead of reusing
            // them by position.
            return POSITION_NONE;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler updateFavImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The icon shows "selected" when the mapped quote id is in favQuoteIdsList.
                boolean newImg = !myApplication.favQuoteIdsList.contains(getQuotesPos(quotes_index[getQuotesPos((msg.what / 100))]));
                favImage.setImageResource(newImg ? R.mipmap.favorites_unselected : R.mipmap.favorites_selected);
                // The last page shows item_day[0] and the month name. Earlier pages show diffDays
                // minus the swipe count: with diffDays 30, after two swipes to lower pages, the
                // label reads 28.
                dateTxView.setText(String.format("%s", (selectedPage + 1) == noOfQuotes_to_show ? myApplication.item_day[0] : (diffDays - showRemainingQuotes)));

                if ((selectedPage + 1) == noOfQuotes_to_show) {
                    todayMonth.setText(String.format("%s", AppConstants.MONTHS_ARRAY[myApplication.item_month[0]]));
                    todayMonth.setVisibility(View.VISIBLE);
                } else {
                    todayMonth.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "updateFavImage Exception: " + e);
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        try {
            // The banner is paused before the activity pauses; isFavActivityCalled is cleared, so
            // onUserLeaveHint stops the music.
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
            isFavActivityCalled = false;
        } catch (Exception e) {
            Log.e(TAG, "onPause Exception: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // The stop message and the looper quit are both due 300 ms later. Because quitSafely lets
        // messages due before the quit run first, the player stop still happens after the activity
        // is destroyed.
        mHandler.sendEmptyMessageDelayed(3, 300);
        // the handler's thread ends after the player is stopped
        mHandler.postDelayed(() -> mHandler.getLooper().quitSafely(), 300);
        HandlePhoneCall.getInstance().UnRegisterListener(this);
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }

        try {
            // Stops the tune download service along with this screen; failures are only logged.
            stopService(new Intent(DailyActivity.this, DownloadTuneInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code except 10101 goes to the Facebook callback manager. If no Facebook
        // share was started, mFacebookClass is null and the resulting exception is caught and
        // logged.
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

    @Override
    public void onBackPressed() {
        // Music stops 300 ms after leaving with back, and the phone-call listener registered by
        // message 2 is removed.
        mHandler.sendEmptyMessageDelayed(3, 300);
        super.onBackPressed();
        HandlePhoneCall.getInstance().UnRegisterListener(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by Home or a similar action stops the music unless isFavActivityCalled is set;
        // the call listener is removed either way.
        if (!isFavActivityCalled) {
            mHandler.sendEmptyMessageDelayed(3, 300);
        }
        HandlePhoneCall.getInstance().UnRegisterListener(this);
    }

    /**
     * Closes the share menu if it is open, using the same slide-out and delayed hide as a page
     * touch, then leaves as with back.
     */
    public void onSlideMenu(View view) {
        if (isShareMenuOpen) {
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);

            if (share_itemList != null)
                share_itemList.startAnimation(rightSwipe);
        }
        onBackPressed();
    }

    /**
     * selectedID is the tapped row of the share list: 0 WhatsApp, 1 Facebook, 2 other apps, 3
     * clipboard. The message text is built first from the current page's quote, and the menu
     * slides shut afterwards.
     */
    private void DisplayShareList(int selectedID) {
        Intent whatsappIntent;
        boolean isWAppInstalled = false;
        try {

            myApplication = MyApplication.getInstance();
            // The template's index in templateTypeArray chooses the message layout; an id not in
            // the array gives -1, which takes the same branch as index 0.
            int tmpId = Arrays.asList(AppConstants.templateTypeArray).indexOf(myApplication.getTemplateId());
            String msg = "";

            int mPosition = getQuotesPos(quotes_index[getQuotesPos(selectedPage)]);

            if (tmpId < 3) {
                // Index 2 starts with name, category and a dashed line; index 1 starts with
                // "category says : "; index 0 or -1 starts with "name: ". Each is followed by the
                // quoted text, the sharing line and the store link for this package. Index 3 and
                // above list category, quote and meaning between dashed lines instead.
                msg += (tmpId > 1 ? myApplication.getMasterName() + ": \"" + myApplication.item_cats.get(mPosition) + "\"\n --------------------------- \n" : (tmpId > 0 ? myApplication.item_cats.get(mPosition) + " says " : myApplication.getMasterName()) + ": ") + " \"" + myApplication.item_details.get(mPosition) + "\"\n" + getString(R.string.quote_sharing_txt) + "\n https://play.google.com/store/apps/details?id=" + getPackageName();
            } else {
                msg += myApplication.item_cats.get(mPosition) + "\"\n -------------------- \n\"" + myApplication.item_details.get(mPosition) + "\"\n -------------------- \n\"" + myApplication.item_meaning.get(mPosition) + "\" \n" + getString(R.string.quote_sharing_txt) + "\n https://play.google.com/store/apps/details?id=" + getPackageName();
            }

            switch (selectedID) {
                case 0:
                    whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    whatsappIntent.setType("text/*");
                    whatsappIntent.setPackage("com.whatsapp");

                    // WhatsApp is opened only when its package is found; otherwise, and when
                    // startActivity throws, the user gets a toast.
                    isWAppInstalled = isAppInstalled(this, "com.whatsapp");
                    try {
                        if (isWAppInstalled) {
                            startActivity(whatsappIntent);
                        } else {
                            myApplication.displayToast(DailyActivity.this, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex) {
                        myApplication.displayToast(DailyActivity.this, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
                        ex.printStackTrace();
                    }
                    // Options that open another screen set isShared, so the next onResume keeps
                    // the pager where it was; copying to the clipboard stays on this screen and
                    // does not set it.
                    isShared = true;
                    break;

                case 1:
                    int master_image_index;
                    // The Facebook post needs a numeric image index, taken from the rotating
                    // master list or the category map, and parsed with Integer.parseInt.
                    if (masterImgArray[0].length() > 0) {
                        master_image_index = Integer.parseInt(masterImgArray[(selectedPage % masterImageLength)]);
                    } else {
                        master_image_index = Integer.parseInt(Objects.requireNonNull(myApplication.getHashMap().get(myApplication.item_cats.get(getQuotesPos(quotes_index[selectedPage])))));
                    }

                    mFacebookClass = new FacebookClass(this, DailyActivity.this);
                    mFacebookClass.facebooklogin(msg, master_image_index);
                    isShared = true;
                    break;

                case 2:
                    myApplication.shareOnOthers(msg, false);
                    isShared = true;
                    break;
                case 3:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", msg);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    myApplication.displayToast(DailyActivity.this, myApplication.mCopyClipboard, Toast.LENGTH_SHORT);
                    break;
            }

            // Whichever option ran, the menu slides out and message 4 hides it 200 ms later.
            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(rightSwipe);

        } catch (Exception e) {
            Log.e(TAG, "DisplayShareList Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package the PackageManager cannot
     * find, which becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Acts as a toggle: an open menu is closed with the slide-out animation and delayed hide; a
     * closed one is built and slid in.
     */
    public void onClickShare(View view) {
        Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        try {
            if (isShareMenuOpen) {
                mHandler.sendEmptyMessageDelayed(4, 200);

                if (share_itemList != null)
                    share_itemList.startAnimation(rightSwipe);

                return;
            }
            share_itemList = findViewById(R.id.share_itemList_view);
            int lengthOfList = myApplication.mShareOptions.length;
            // subList(0, length) copies every share option into a new list for the adapter; the
            // row positions match the cases in DisplayShareList.
            ArrayList<String> sub = new ArrayList<>(Arrays.asList(myApplication.mShareOptions).subList(0, lengthOfList));

            adapter = new ListAdapter(this, sub, myApplication.mShareOptionIcon);
            share_itemList.setAdapter(adapter);

            // The flag is cleared before the share runs, so the page buttons work again at once.
            share_itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        isShareMenuOpen = false;
                        DisplayShareList(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The same variable now holds the slide-in animation for opening the list.
            rightSwipe = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
            if (share_itemList != null) {
                share_itemList.startAnimation(rightSwipe);
                share_itemList.setVisibility(View.VISIBLE);
            }

            isShareMenuOpen = true;

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles the current page's quote in the favorites list and the favorites table; taps are
     * ignored while the share menu is open.
     */
    public void addUpdateFavorite(View view) {
        try {

            if (isShareMenuOpen) {
                return;
            }

            int mPosition = getQuotesPos(quotes_index[getQuotesPos(selectedPage)]);

            if (myApplication.favQuoteIdsList.contains(mPosition)) {
                // Integer.valueOf makes remove drop the id by value rather than by list index.
                myApplication.favQuoteIdsList.remove(Integer.valueOf(mPosition));
                // The row is keyed by id and by the title with spaces removed, which matches the
                // APP_TITLE written by addToFavoriteTable.
                DatabaseManager.getInstance(DailyActivity.this).deleteFavTableSingleRow(mPosition, myApplication.getTop_title().replaceAll(" ", ""));
                myApplication.displayToast(DailyActivity.this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
                totalFavoriteItems--;

            } else {
                // The count is raised before the limit check: with a limit of 10 and 10 saved, it
                // becomes 11, which exceeds the limit for a non-pro user, so the add is refused.
                totalFavoriteItems++;
                if (totalFavoriteItems > AppConstants.ADD_FAV_NON_PRIME_MEMBER && (!myApplication.isProMember())) {
                    // the quote was not added, so the count goes back
                    totalFavoriteItems--;
                    // The dialog text has "total" replaced by the limit number.
                    AppUtility.getInstance().callErrorDialogFragment(getString(R.string.txt_favorites_total).replaceAll("total", "" + AppConstants.ADD_FAV_NON_PRIME_MEMBER), getSupportFragmentManager());

                } else {
                    myApplication.favQuoteIdsList.add(mPosition);
                    addToFavoriteTable(mPosition);
                    myApplication.displayToast(DailyActivity.this, "Quote added to Favorites.", Toast.LENGTH_LONG);
                }
            }
            // The icon is set from the list after the change, so a refused add leaves it
            // unselected.
            favImage.setImageResource(!myApplication.favQuoteIdsList.contains(mPosition) ? R.mipmap.favorites_unselected : R.mipmap.favorites_selected);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With notifications on, a tap turns them off; otherwise the time picker opens, and isShared
     * keeps the pager position on return.
     */
    public void onClickAlarm(View view) {
        try {

            if (isShareMenuOpen) {
                return;
            }

            if (myApplication.isNotification()) {
                alarm_btn.setImageResource(R.mipmap.alarm_no_logo);
                myApplication.setNotification(false);
            } else {
                isShared = true;
                Intent intent = new Intent(this, TimeActivity.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null media player means music is off: it is enabled and started here. Otherwise it is
     * disabled, and message 3 stops the player 100 ms later on the background thread.
     */
    public void onClickVolume(View view) {
        try {

            if (isShareMenuOpen) {
                return;
            }

            myApplication = MyApplication.getInstance();
            if (myApplication.myMediaPlayer == null) {
                volume_btn.setImageResource(R.mipmap.music_yes_logo);
                myApplication.setMusicNeed(true);
                myApplication.playMusic(this, volume_btn);
            } else {
                volume_btn.setImageResource(R.mipmap.music_no_logo);
                myApplication.setMusicNeed(false);
                mHandler.sendEmptyMessageDelayed(3, 100);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception onClickVolume: " + e);
            e.printStackTrace();
            myApplication.stopPlayer();
            e.printStackTrace();
        }
    }

    /**
     * Builds a new pager adapter on the current quote data and opens on the last page. The swipe
     * listener keeps selectedPage and showRemainingQuotes current, and every selection triggers
     * updateFavImage.
     */
    private void initializedUIComponents() {
        try {
            // Resetting tmpPosition together with a fresh adapter keeps swipe counting consistent
            // with the rebuilt pager.
            tmpPosition = noOfQuotes_to_show;
            favImage = findViewById(R.id.start_logo);
            dateTxView = findViewById(R.id.todayDate);
            todayMonth = findViewById(R.id.todayMonth);
            actionBarTitle.setText(myApplication.getTop_title());
            if (viewPager == null) {
                viewPager = findViewById(R.id.viewPager);
            }

            MyPagerAdapter pagerAdapter = new MyPagerAdapter();
            pagerAdapter.setContext(DailyActivity.this);
            viewPager.setAdapter(pagerAdapter);
            // ViewPager clamps an index past the end to count - 1, so this lands on the last page.
            viewPager.setCurrentItem(noOfQuotes_to_show);
            viewPager.destroyDrawingCache();

            if (quotes_index.length > 0) {
                // The icon and date are refreshed for the initial page without waiting for a
                // selection event.
                updateFavImage.sendEmptyMessage((selectedPage * 100));
            }

            // each resume populates the quotes again: one listener, not one more each time
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int scrollStat = 0;

                @Override
                public void onPageScrollStateChanged(int state) {
                    scrollStat = state;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                    // Only selections that arrive while the pager is settling are counted. Moving
                    // to a lower page adds one and a higher page subtracts one: from page 9 to 8,
                    // the count goes from 0 to 1; landing on the same page changes nothing.
                    if (scrollStat == ViewPager.SCROLL_STATE_SETTLING) {
                        scrollStat = 0;
                        if (position < tmpPosition)
                            showRemainingQuotes++;
                        else {
                            if (tmpPosition != position)
                                showRemainingQuotes--;
                        }
                        tmpPosition = position;
                    }

                    updateFavImage.sendEmptyMessage((selectedPage * 100));
                }
            });

        } catch (Exception e) {
            myApplication.displayToast(DailyActivity.this, "initializedUI components: " + e, Toast.LENGTH_SHORT);
            Log.e(TAG, "Excet initializedUI: " + e);
            e.printStackTrace();
        }
    }


    /**
     * Writes one favorites row for the quote at mPosition, with app and template details, the
     * quote text and its image name.
     */
    private void addToFavoriteTable(int mPosition) {
        ContentValues values = new ContentValues();
        values.put(DatabaseManager.APP_ID, myApplication.getAppId());
        values.put(DatabaseManager.TEMPLATE_ID, myApplication.getTemplateId());
        values.put(DatabaseManager.MASTER_NAME, myApplication.getMasterName());
        values.put(DatabaseManager.APP_TITLE, myApplication.getTop_title().replaceAll(" ", ""));
        values.put(DatabaseManager.FB_SHARING_MSG, myApplication.getShare_msg());
        values.put(DatabaseManager.APP_DESCRIPTION, myApplication.getRateGooglePlay_msg());
        values.put(DatabaseManager.APP_QUOTE, myApplication.item_details.get(mPosition));

        // Templates after index 0 also store the category, and only index 3 stores the meaning,
        // matching the fields each template displays.
        int tmpId = Arrays.asList(AppConstants.templateTypeArray).indexOf(myApplication.getTemplateId());
        if (tmpId > 0) {
            values.put(DatabaseManager.CATEGORY_NAME, myApplication.item_cats.get(mPosition));
            if (tmpId == 3) {
                values.put(DatabaseManager.APP_QUOTE_MEANING, myApplication.item_meaning.get(mPosition));
            }
        }
        // The image name follows the same rule as the pager, master list by page or category map,
        // so the favorite keeps the image the user saw.
        if (masterImgArray[0].length() > 0) {
            values.put(DatabaseManager.APP_DAILY_IMAGES, masterImgArray[(selectedPage % masterImageLength)]);
        } else {
            values.put(DatabaseManager.APP_DAILY_IMAGES, myApplication.getHashMap().get(myApplication.item_cats.get(mPosition)));
        }
        // The quote id stored here is the same mPosition kept in favQuoteIdsList and used for
        // deleting the row.
        values.put(DatabaseManager.APP_QUOTE_ID, mPosition);

        DatabaseManager.getInstance(DailyActivity.this).addFavoriteEntry(values);
    }

}
