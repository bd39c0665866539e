/*
 * Shows one card per subscribed app, each carrying that app's current quote, and opens the daily
 * reading screen when a card is tapped. onCreateView binds an empty list to a WisdomAdapter, then
 * a background thread reads subscription rows from DatabaseManager, picks a quote index for each
 * row, reads the quote text and hands the finished list to the UI thread through updateList.
 * hideText and updateList post their UI work through the attached Activity and do nothing once
 * onDetach has cleared it. onItemClick applies a limit for non-pro members, then a second thread
 * copies the tapped row's settings into the MyApplication singleton before starting DailyActivity.
 */
package com.daldaro.one.daily.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.DailyActivity;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.adapter.WisdomAdapter;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.ShowInterstitialAds;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.model.WisdomClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Wisdom_Fragment extends Fragment implements WisdomAdapter.ItemClickListener{

    private OnFragmentInteractionListener mListener;
    private String TAG = getClass().getSimpleName();
    private Activity activity;
    private MainActivity mainActivity;
    /**
     * Split of the current row's comma-separated random order; overwritten for each row in the
     * loading loop.
     */
    private String[] randomNumbers;
    private WisdomAdapter adapter;
    /**
     * Written in onItemClick and read by the thread that onItemClick starts, deciding whether the
     * tapped quote may open.
     */
    private boolean isShowQuote;
    /**
     * Loaded rows in the same order as the adapter's cards, so a click position indexes both
     * lists.
     */
    private List<SubscribeClass> listOfTodayQuoteAppInfo;

    public Wisdom_Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wisdom_fragment, container, false);

        TextView txt_msg = view.findViewById(R.id.txt_msg);

        // set up the RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.rvNumbers);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Owned by the adapter from here on; it stays empty until updateList appends the loaded
        // rows on the UI thread, so the view can be returned at once.
        final List<WisdomClass> list_masterInfo = new ArrayList<>();
        adapter = new WisdomAdapter(getContext(), list_masterInfo);

        new Thread() {
            public void run() {
                // filled here and handed to the adapter's list on the UI thread
                final List<WisdomClass> loadedMasterInfo = new ArrayList<>();
                // A null result keeps the empty-state message visible; an empty list also leaves
                // it visible, because hideText is called with true only when the size is above
                // zero.
                listOfTodayQuoteAppInfo =  DatabaseManager.getInstance(getContext()).getSubscribeAppInfo(false);
                if(listOfTodayQuoteAppInfo != null){
                    // The same list is shared through AppConstants with the rest of the app.
                    AppConstants.listOfSubscribedAppInfo = listOfTodayQuoteAppInfo;
                    Log.d(TAG,"listOfTodayQuoteAppInfo: "+listOfTodayQuoteAppInfo.size());
                    int appSize = listOfTodayQuoteAppInfo.size();
                    if(appSize > 0)
                        hideText(txt_msg, true);
                    for(int i = 0 ; i < appSize ; i++){
                        SubscribeClass subscribeClass = listOfTodayQuoteAppInfo.get(i);
                        int quoteNumber = 0;
                        // Random mode maps the counter onto a stored order: with
                        // randomNumberString "4,9,2" and quoteNumber 5, 5 % 3 = 2 picks "2", so
                        // quote 3 is read; a string with one entry or none leaves quoteNumber at
                        // 0.
                        if(subscribeClass.isShowRandomQuotes()){
                            randomNumbers = subscribeClass.getRandomNumberString().split(",");
                            if(randomNumbers.length > 1){
                                int randomCellPos = subscribeClass.getQuoteNumber() %randomNumbers.length;
                                quoteNumber = Integer.parseInt(randomNumbers[randomCellPos]) + 1;
                            }
                        }else {
                            // Sequential mode reads the quote one past the stored counter, so
                            // counter 0 reads quote 1.
                            quoteNumber = subscribeClass.getQuoteNumber() + 1;
                        }
                        Log.d(TAG,"AppId, QuoteNumber: "+subscribeClass.getAppId()+","+quoteNumber);
                        String quoteInfo = DatabaseManager.getInstance(getContext()).readQuoteUsingIndex(subscribeClass.getAppLocalDbPath(),quoteNumber,subscribeClass.getTemplateId());
                        // The record is read as quote||second part; a record without a second
                        // part, such as "abc" or "abc||" (split drops trailing empties), becomes
                        // ["abc",""], so index 1 always exists.
                        String[] quoteInfoArray = quoteInfo.split(Pattern.quote("||"));
                        if(quoteInfoArray.length < 2){
                            quoteInfoArray = new String[]{quoteInfoArray.length == 1 ? quoteInfoArray[0] : "",""};
                        }
                        // Text after the separator fills the cateName slot and text before it
                        // fills masterQuote, matching the WisdomClass constructor order.
                        loadedMasterInfo.add(new WisdomClass(subscribeClass.getMasterIcon(), subscribeClass.getAppTitleName(), subscribeClass.getMasterName(), quoteInfoArray[1], quoteInfoArray[0],
                                subscribeClass.getTemplateId(),subscribeClass.getRowId(),subscribeClass.isSubscribedApp(),subscribeClass.getAppCateId()));
                    }
                    updateList(adapter, list_masterInfo, loadedMasterInfo);
                }else {
                    hideText(txt_msg, false);
                }
            }
        }.start();

        // set up the RecyclerView
        adapter.setClickListener(this);
        // The adapter is attached while still empty; cards appear only when updateList runs.
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Runs on the UI thread: hides the message only when asked, but in both cases shows
     * MainActivity's bottom navigation and hides its subscription layout.
     */
    private void hideText(TextView textView, boolean isHideText){
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isHideText)
                    textView.setVisibility(View.GONE);
                mainActivity.bottomNavigationView.setVisibility(View.VISIBLE);
                mainActivity.subscribedLayout.setVisibility(View.GONE);
            }
        });

    }
    /**
     * The append runs on the UI thread because the adapter reads list_masterInfo while drawing;
     * addAll and notifyDataSetChanged must stay together so the adapter never sees a changed list
     * without being told.
     */
    private void updateList(final WisdomAdapter adapter, final List<WisdomClass> list_masterInfo, final List<WisdomClass> loadedMasterInfo) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list_masterInfo.addAll(loadedMasterInfo);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not an OnFragmentInteractionListener makes attaching throw; an Activity
        // host is also cast to MainActivity, which hideText and onItemClick use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if(context instanceof Activity){
            activity = (Activity) context;
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clearing activity makes pending hideText and updateList calls return without touching
        // the UI; mainActivity is left set.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every card each time the fragment comes back to the front.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // With isShowSubscriptionAd set, a position at or past the adapter's list size opens the
        // subscription flow through MainActivity instead of a quote.
        if(adapter.isShowSubscriptionAd && position >= adapter.list_masterInfoSize){
            mainActivity.onSubscribedFmInteraction();
        }else {
            // The returned flag later decides whether DailyActivity is started once the settings
            // are copied.
            boolean isCallNextActivity = ShowInterstitialAds.getInstance()
                    .showInterstitial(activity);
            SubscribeClass subscribeClass = listOfTodayQuoteAppInfo.get(position);
            // Non-pro gate: row ids already in nonProMemberAppShow stay allowed, new ones are
            // added until the set holds SHOW_QUOTES_NON_PRIME_MEMBER ids, and after that new ones
            // are refused; with a limit of 3 and {5,7,9}, row 5 opens and row 11 does not.
            if (AppConstants.SHOW_QUOTES_NON_PRIME_MEMBER <= AppConstants.nonProMemberAppShow.size()
                    || AppConstants.nonProMemberAppShow.contains(subscribeClass.getRowId())) {
                isShowQuote =  AppConstants.nonProMemberAppShow.contains(subscribeClass.getRowId());
            }else{
                AppConstants.nonProMemberAppShow.add(subscribeClass.getRowId());
                isShowQuote = true;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Pro members pass regardless of the gate result.
                    if (isShowQuote || MyApplication.getInstance().isProMember()){
                        // Marks this row as read today, keyed by its row id as a string.
                        AppUtility.getInstance().todayQuoteReadInfo.put(""+subscribeClass.getRowId(),true);
                        Log.i(TAG, "which is at cell position at Wisdom " + position);
                        try {
                            MyApplication myApp = MyApplication.getInstance();
                            myApp.setDbPath(subscribeClass.getAppLocalDbPath());
                            myApp.setMasterName(subscribeClass.getMasterName());
                            myApp.setAppId(subscribeClass.getAppId());
                            // A fresh list replaces the previous app's favorite ids before this
                            // app's favorite data is read.
                            myApp.favQuoteIdsList = new ArrayList<>();
                            DatabaseManager.getInstance(getContext()).getFavoriteDataOfTheApp(subscribeClass.getAppId());
                            myApp.setTemplateId(subscribeClass.getTemplateId());
                            // Template type comes from the position in templateTypeArray: index 1
                            // means categories, index 2 means a story with categories, and any
                            // other index, including -1 for an unknown id, means neither.
                            int tempIdIndex = Arrays.asList(AppConstants.templateTypeArray).indexOf(subscribeClass.getTemplateId());
                            myApp.setHasCategory(tempIdIndex == 1);
                            if(tempIdIndex == 2){
                                myApp.setStory(true);
                                myApp.setHasCategory(true);
                            }else {
                                myApp.setStory(false);
                            }
                            Log.d(TAG,"QuoteNumber: "+subscribeClass.getQuoteNumber());
                            // The raw counter is passed on, not the +1 index used for the card.
                            myApp.setNoOfDiffDays(subscribeClass.getQuoteNumber());

                            myApp.setShowRandomQuotes(subscribeClass.isShowRandomQuotes());
                            myApp.setRandomNumbersArray(subscribeClass.getRandomNumberString());
                            myApp.setTop_title(subscribeClass.getAppTitleName());
                            myApp.setMasterImgNames(subscribeClass.getAppDailyImages());
                            myApp.setShare_msg(subscribeClass.getFbSharingMsg());
                            myApp.setArrow_left_image(R.mipmap.arrow_left);
                            myApp.setArrow_right_image(R.mipmap.arrow_right);
                            // Settings are stored whether or not the activity is started here.
                            if (isCallNextActivity) {
                                Intent intent = new Intent(activity, DailyActivity.class);
                                // CLEAR_TOP makes an existing DailyActivity in the task come to
                                // the top by closing the activities above it, instead of stacking
                                // a new one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        } catch (Exception ex) {
                            Log.e("", "exception :" + ex);
                            ex.printStackTrace();
                        }
                    }else{
                        // The limit is put into the message by replacing the word "total" with
                        // SHOW_QUOTES_NON_PRIME_MEMBER.
                        AppUtility.getInstance().callErrorDialogFragment(getString(R.string.txt_channels_total)
                                        .replaceAll("total", "" + AppConstants.SHOW_QUOTES_NON_PRIME_MEMBER),
                                mainActivity.getSupportFragmentManager());
                    }
                }
            }).start();
        }
    }

    /**
     * Item decoration that leaves a fixed gap, in pixels, below every item of a list it is added
     * to.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the bottom offset is set, so items get no extra top or side space.
            outRect.bottom = verticalSpaceHeight;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
