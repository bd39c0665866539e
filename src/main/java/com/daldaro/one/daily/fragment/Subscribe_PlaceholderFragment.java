/*
 * Shows one category of channels as a three-column grid and lets the user mark channels to
 * subscribe or unsubscribe before Subscribe_Fragment's Submit. The category's queue comes from
 * AppConstants.appsCatInfoList, at the tab index stored in the arguments. refreshGrid builds a new
 * adapter when that queue object has been replaced, and otherwise only notifies the current one. A
 * tap changes MainActivity's mark lists, AppConstants.updateSubscribeInfo or the channel's own
 * subscribed flag, then has Subscribe_Fragment recount the bottom bar. Between onResume and
 * onPause a broadcast receiver refreshes the grid on each PROCESS_RESPONSE action.
 */
package com.daldaro.one.daily.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.adapter.SubscribeAdapter;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.DbBitmapUtility;
import com.daldaro.one.daily.model.SubscribeClass;

import java.util.LinkedList;
import java.util.Queue;

public class Subscribe_PlaceholderFragment extends Fragment implements SubscribeAdapter.ItemClickListener {

    // sent by DownloadInfoService each time one more channel is in the appInfo table and its category's queue
    private static final String PROCESS_RESPONSE = "com.tune.dailypedia.intent.action.PROCESS_RESPONSE";
    /**
     * Holds the tab index; a fragment without arguments reads it as 0, the first category.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int GRID_COLUMNS = 3;

    private String TAG = getClass().getSimpleName();
    /**
     * Set only when the host is MainActivity; while it is null, refreshGrid and both tap handlers
     * do nothing.
     */
    private MainActivity mainActivity;
    private RecyclerView recyclerView;
    private SubscribeAdapter adapter;
    /**
     * The queue the current adapter shows. refreshGrid compares it by identity to notice a
     * replaced queue, and getCategoryChannels falls back to it when the list has no entry at this
     * index.
     */
    private Queue<SubscribeClass> channels;
    /**
     * onPause unregisters only after a successful registration, since unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    private boolean isReceiverRegistered;

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the
     * RecyclerView through refreshGrid.
     */
    private final BroadcastReceiver downloadInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Channel list updated, refreshing category " + getCategoryIndex());
            refreshGrid();
        }
    };

    public Subscribe_PlaceholderFragment() {
    }

    // position: the tab, which is the index of the category in AppConstants.appsCatInfoList
    public static Subscribe_PlaceholderFragment newInstance(int position) {
        Subscribe_PlaceholderFragment fragment = new Subscribe_PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_placeholder_fragment, container, false);

        recyclerView = view.findViewById(R.id.rvSubscribe);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), GRID_COLUMNS));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A recreated view has a new RecyclerView. Dropping the adapter makes refreshGrid attach a
        // fresh one even when the queue is unchanged, instead of only notifying an adapter that
        // belonged to the old view.
        adapter = null;
        refreshGrid();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, refreshGrid returns early on the null RecyclerView, so a late
        // broadcast or Submit refresh touches no destroyed view.
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity must implement both listeners: Subscribe_Fragment calls
        // onPlaceholderFmInteraction on MainActivity after a submit's downloads end.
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
        // A failed registration is only logged; the flag stays false and the grid still refreshes
        // below.
        try {
            IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            requireContext().registerReceiver(downloadInfoReceiver, filter);
            isReceiverRegistered = true;
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: " + e);
            e.printStackTrace();
        }
        // Picks up changes made while paused, such as queues that Submit replaced or marks that
        // Close cleared.
        refreshGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            try {
                requireContext().unregisterReceiver(downloadInfoReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isReceiverRegistered = false;
        }
    }

    // Shows the category's channels as they are now. Submit and a failed download replace the queues
    // of AppConstants.appsCatInfoList: then the grid gets a new adapter over the new queue.
    void refreshGrid() {
        if (recyclerView == null || mainActivity == null)
            return;

        Queue<SubscribeClass> categoryChannels = getCategoryChannels();
        // Example: after Submit, appsCatInfoList holds new queues, so categoryChannels != channels
        // and the grid gets a new adapter. A tap changes the same queue in place, so
        // notifyDataSetChanged is enough.
        if (adapter == null || categoryChannels != channels) {
            channels = categoryChannels;
            adapter = new SubscribeAdapter(mainActivity, channels);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private int getCategoryIndex() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_SECTION_NUMBER) : 0;
    }

    private Queue<SubscribeClass> getCategoryChannels() {
        int position = getCategoryIndex();
        LinkedList<Queue<SubscribeClass>> appsCatInfoList = AppConstants.appsCatInfoList;
        // Example: with 3 category queues, position 4 falls through. The grid then keeps its
        // current queue, or an empty one before any queue was read, so the adapter is never given
        // null.
        if (appsCatInfoList != null && position < appsCatInfoList.size() && appsCatInfoList.get(position) != null) {
            return appsCatInfoList.get(position);
        }
        return channels != null ? channels : new LinkedList<SubscribeClass>();
    }

    /**
     * A Queue has no index access, so this counts through its iteration order up to the position.
     * A missing queue or an out-of-range position gives null.
     */
    private SubscribeClass getChannel(int position) {
        if (channels == null || position < 0 || position >= channels.size())
            return null;
        int index = 0;
        for (SubscribeClass channel : channels) {
            if (index++ == position)
                return channel;
        }
        return null;
    }

    // "Subscribe Now" marks the channel to be subscribed, "Subscribed" marks it to be unsubscribed,
    // a second tap takes the mark back. Nothing is saved before Submit.
    @Override
    public void onItemSubscribeClick(View view, int position) {
        // Taps are ignored while a submit is running, so the mark lists do not change while
        // Subscribe_Fragment writes them to the database and clears them.
        if (mainActivity == null || mainActivity.startUpdatingSubscription)
            return;
        SubscribeClass channel = getChannel(position);
        if (channel == null)
            return;

        int rowId = channel.getRowId();
        // A second tap on a channel marked for unsubscribe takes the mark back and shows it as
        // subscribed again.
        if (mainActivity.updateUnSubscribeList.contains(rowId)) {
            mainActivity.updateUnSubscribeList.remove(Integer.valueOf(rowId));
            channel.setSubscribedApp(1);
        } else if (mainActivity.updateSubscribeList.contains(rowId)) {
            mainActivity.updateSubscribeList.remove(Integer.valueOf(rowId));
            AppConstants.updateSubscribeInfo.delete(rowId);
        } else if (channel.isSubscribedApp() == 1) {
            // SubscribeAdapter shows a subscribed channel as such whatever updateSubscribeInfo says,
            // so the channel itself shows "Subscribe Now" until Submit or Close
            mainActivity.updateUnSubscribeList.add(rowId);
            channel.setSubscribedApp(0);
        } else {
            // Example: with totalSubscribeApp 2, marking one more channel gives 2 + 1 - 0 = 3 in
            // updateSubscribeBar. That reaches MIN_SUBSCRIBED_CHANNELS, so MainActivity's bar
            // shows Submit and Close.
            mainActivity.updateSubscribeList.add(rowId);
            AppConstants.updateSubscribeInfo.put(rowId, 1);
        }
        Log.d(TAG, "RowID: " + rowId + ", to subscribe: " + mainActivity.updateSubscribeList
                + ", to unsubscribe: " + mainActivity.updateUnSubscribeList);

        // Only this cell is redrawn; the other cells and the other tabs' grids are left as they
        // are.
        adapter.notifyItemChanged(position);
        Subscribe_Fragment.updateSubscribeBar(mainActivity);
    }

    // The channel's icon: its master, category and description
    @Override
    public void onItemAppInfo(View view, int position) {
        SubscribeClass channel = getChannel(position);
        if (channel == null || mainActivity == null)
            return;

        try {
            Bundle bundle = new Bundle();
            Bitmap masterIcon = channel.getMasterIcon();
            // The Bundle carries the icon as a byte array; a channel without an icon passes null.
            bundle.putByteArray("masterImageInfo", masterIcon != null ? DbBitmapUtility.getBytes(masterIcon) : null);
            bundle.putString("masterNameInfo", channel.getMasterName());
            bundle.putString("masterCateInfo", channel.getAppCateId());
            bundle.putString("masterAboutInfo", channel.getAppDescription());

            MasterInfoDialogFragment masterInfoDialog = new MasterInfoDialogFragment();
            masterInfoDialog.setArguments(bundle);
            // Shown through the activity's fragment manager. Any failure while building or showing
            // the dialog is only logged.
            masterInfoDialog.show(mainActivity.getSupportFragmentManager(), "masterInfoDialog");
        } catch (Exception e) {
            Log.e(TAG, "Exception onItemAppInfo: " + e);
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Subscribe_Fragment calls this on MainActivity when the quote databases of a submit have
         * finished downloading.
         */
        void onPlaceholderFmInteraction();
    }
}
