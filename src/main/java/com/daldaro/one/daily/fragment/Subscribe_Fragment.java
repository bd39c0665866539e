package com.daldaro.one.daily.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.adapter.ViewPagerAdapter;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.listener.FragmentCallBack;
import com.daldaro.one.daily.model.SubscribeClass;
import com.daldaro.one.daily.service.DownloadSubscribedFiles;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Subscribe_Fragment extends Fragment {

    private static final String TAG = Subscribe_Fragment.class.getSimpleName();

    // MainActivity's bar shows Submit and Close once this many channels would be subscribed, msg_one/two/three before
    private static final int MIN_SUBSCRIBED_CHANNELS = 3;

    private MainActivity mainActivity;

    public Subscribe_Fragment() {
        // the framework recreates fragments through this constructor
    }

    public Subscribe_Fragment(FragmentManager fragmentManager) {
        // MainActivity and Go_pro_fragment pass the activity's manager. The pages are kept in this fragment's
        // child manager instead: MainActivity shows this same instance again after the other tabs, and the pages
        // of a manager that outlives the ViewPager would not come back into the new one.
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_fragment, container, false);

        // one tab per AppConstants.mFragmentTitleList entry, each a Subscribe_PlaceholderFragment
        ViewPager viewPager = view.findViewById(R.id.subscribe_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = view.findViewById(R.id.subscribe_tabs);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity == null)
            return;

        // The listeners keep the activity, not this fragment: the bar stays usable wherever it is shown
        final MainActivity main = mainActivity;
        main.btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSubscription(main);
            }
        });
        main.btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSubscription(main);
            }
        });

        updateSubscribeBar(main);
    }

    // The counts of the marks and MainActivity's bottom bar; MainActivity.showFragment has set totalSubscribeApp
    static void updateSubscribeBar(MainActivity main) {
        main.subscribeCountInfo = main.updateSubscribeList.size();
        main.unsubscribeCountInfo = main.updateUnSubscribeList.size();
        int subscribedAfterSubmit = main.totalSubscribeApp + main.subscribeCountInfo - main.unsubscribeCountInfo;
        Log.d(TAG, "subscribe, unsubscribe, subscribed after submit: " + main.subscribeCountInfo + ", "
                + main.unsubscribeCountInfo + ", " + subscribedAfterSubmit);

        main.hideBottomUpdateSubLayout(subscribedAfterSubmit >= MIN_SUBSCRIBED_CHANNELS,
                Math.max(subscribedAfterSubmit, 0), true);
    }

    // Submit: save the marks, rebuild the channel lists from the table, download the new channels' quote databases
    private void submitSubscription(final MainActivity main) {
        if (main.startUpdatingSubscription) {
            Log.d(TAG, "Subscription update already running");
            return;
        }
        if (main.updateSubscribeList.isEmpty() && main.updateUnSubscribeList.isEmpty())
            return;

        main.startUpdatingSubscription = true;
        MyApplication.getInstance().progressBar(main, "Please wait, we are setting up your channels...");

        try {
            DatabaseManager databaseManager = DatabaseManager.getInstance(main);
            String timeStamp = MyApplication.getInstance().getTimestamp();

            for (int rowId : main.updateSubscribeList) {
                // subscribed today; -1 leaves the channel's quote number as it is
                databaseManager.updateSubscribedInfo(rowId, 1, timeStamp, -1);
            }
            for (int rowId : main.updateUnSubscribeList) {
                databaseManager.updateSubscribedStatus(rowId, 0);
            }
            Log.d(TAG, "Subscribed: " + main.updateSubscribeList + ", unsubscribed: " + main.updateUnSubscribeList);

            clearMarks(main);
            main.totalSubscribeApp = databaseManager.getTotalApps(true);

            // as SplashActivity builds them: getQueueAppInfo also lists the subscribed channels whose
            // quote database (appsDbDownloadList) or daily images (appDailyImageList) are not there yet
            AppConstants.appsCatInfoList = new LinkedList<>();
            AppConstants.appsDbDownloadList = new ArrayList<>();
            AppConstants.appDailyImageList = new ArrayList<>();
            for (String catType : AppConstants.catTypeArray) {
                AppConstants.appsCatInfoList.add(databaseManager.getQueueAppInfo(catType));
            }

            refreshPages();
            updateSubscribeBar(main);

            final Subscribe_PlaceholderFragment.OnFragmentInteractionListener placeholderListener = main;
            new DownloadSubscribedFiles(main, "textDb", new FragmentCallBack() {
                @Override
                public void callWisdomFragment(final boolean isShow) {
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Quote databases are in, some failed: " + isShow);
                            MyApplication.getInstance().cancelProgressBar();
                            main.startUpdatingSubscription = false;
                            placeholderListener.onPlaceholderFmInteraction();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception submitSubscription: " + e);
            e.printStackTrace();
            MyApplication.getInstance().cancelProgressBar();
            main.startUpdatingSubscription = false;
        }
    }

    // Close: drop the marks and give the bar back
    private void closeSubscription(MainActivity main) {
        if (main.startUpdatingSubscription)
            return;

        restoreSubscribed(main.updateUnSubscribeList);
        clearMarks(main);
        refreshPages();
        updateSubscribeBar(main);
    }

    private static void clearMarks(MainActivity main) {
        AppConstants.updateSubscribeInfo.clear();
        main.updateSubscribeList.clear();
        main.updateUnSubscribeList.clear();
        main.subscribeCountInfo = 0;
        main.unsubscribeCountInfo = 0;
    }

    // An unsubscribe mark shows its channel as not subscribed (SubscribeAdapter reads the channel's own state):
    // put the channels of these rows back to subscribed
    private static void restoreSubscribed(List<Integer> rowIds) {
        for (Queue<SubscribeClass> channels : AppConstants.appsCatInfoList) {
            for (SubscribeClass channel : channels) {
                if (rowIds.contains(channel.getRowId()))
                    channel.setSubscribedApp(1);
            }
        }
    }

    private void refreshPages() {
        if (!isAdded())
            return;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof Subscribe_PlaceholderFragment)
                ((Subscribe_PlaceholderFragment) fragment).refreshGrid();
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
