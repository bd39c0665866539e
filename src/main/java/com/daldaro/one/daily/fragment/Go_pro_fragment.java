/*
 * Builds the upgrade screen in one of two layouts, depending on membership: a non-member sees
 * benefit titles and a buy button, while a member sees counts of subscribed apps, downloaded tunes
 * and saved favorites, each with a button to that section. onAttach requires the host to implement
 * OnFragmentInteractionListener and casts any Activity host to MainActivity. After the buy button
 * starts a purchase, the fragment registers itself as the application's InAppPurchaseCallBack.
 * When that callback fires, detaching and reattaching the fragment rebuilds the view, so
 * onCreateView reads the membership again and switches layouts.
 */
package com.daldaro.one.daily.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.activity.MyFavoriteActivity;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.NetworkUtility;
import com.daldaro.one.daily.dailyTune.UtilityTune;
import com.daldaro.one.daily.database.DatabaseManager;
import com.daldaro.one.daily.listener.InAppPurchaseCallBack;

import java.util.Objects;
import java.util.regex.Pattern;

public class Go_pro_fragment extends Fragment implements InAppPurchaseCallBack {
    private String TAG = getClass().getSimpleName();
    private MainActivity mainActivity;
    private Context mContext;
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.go_pro_fragment, container, false);

        // Membership is read once per view creation; InAppPurchaseCallBack forces a new view so
        // this check runs again.
        boolean isProVersion = MyApplication.getInstance().isProMember();
        if (!isProVersion) {
            goProMember(view);
        } else {
            asProMember(view);
        }

        return view;
    }

    private void goProMember(View view) {
        RelativeLayout rlNonPro = view.findViewById(R.id.layout_non_pro);
        RelativeLayout rlPro = view.findViewById(R.id.layout_pro);
        rlNonPro.setVisibility(View.VISIBLE);
        rlPro.setVisibility(View.GONE);

        TextView txtSubscribeToChannelsTitle = view.findViewById(R.id.txt_subscribe_channels_title);
        // "||" separates words in these resources; Pattern.quote is needed because an unquoted
        // "||" is a regex that matches the empty string and would insert a space between every
        // character. "A||B" becomes "A B".
        txtSubscribeToChannelsTitle.setText(getString(R.string.txt_subscribe_channels_tile).replaceAll(Pattern.quote("||"), " "));

        TextView txtAllAdsRemovesTitle = view.findViewById(R.id.txt_all_ads_removed_title);
        txtAllAdsRemovesTitle.setText(getString(R.string.txt_all_ads_removed_title).replaceAll(Pattern.quote("||"), " "));

        TextView txtAccessAllTitle = view.findViewById(R.id.txt_access_all_title);
        txtAccessAllTitle.setText(getString(R.string.txt_access_all_title).replaceAll(Pattern.quote("||"), " "));

        TextView txtSaveAllFavTitle = view.findViewById(R.id.txt_save_all_fav_title);
        txtSaveAllFavTitle.setText(getString(R.string.txt_save_all_fav_title).replaceAll(Pattern.quote("||"), " "));

        Button btnGoPro = view.findViewById(R.id.btn_onGoPro);
        // Puts the application's price into the button label's format placeholder.
        btnGoPro.setText(String.format(getString(R.string.btn_get_dailypedia_pro), MyApplication.getInstance().getInAppPurchaseAmount()));
        btnGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, only the confirm dialog is shown and no callback is registered.
                if (NetworkUtility.getInstance().isNetworkAvailable(mContext)) {
                    mListener.callInAppPurchaseAPI();
                    // Registers the fragment after the purchase call, so InAppPurchaseCallBack
                    // refreshes this screen.
                    MyApplication.getInstance().setInAppPurchaseCallBack(Go_pro_fragment.this);
                } else {
                    MyApplication.getInstance().showConfirmDialog(mContext);
                }
            }
        });

        ImageView imageViewLogo = view.findViewById(R.id.dailyLogo);
        // Decodes the header from resources and scales it through the application helper before
        // display.
        Bitmap originalBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.header_nopro);
        Bitmap scaleBitmap = MyApplication.getInstance().scaleBitmap(originalBitmap);
        imageViewLogo.setImageBitmap(scaleBitmap);
    }

    private void asProMember(View view) {
        RelativeLayout rlNonPro = view.findViewById(R.id.layout_non_pro);
        RelativeLayout rlPro = view.findViewById(R.id.layout_pro);
        rlNonPro.setVisibility(View.GONE);
        rlPro.setVisibility(View.VISIBLE);

        // Both counts are queried from DatabaseManager every time the member view is built.
        int totalFavItems = DatabaseManager.getInstance(mContext).getTotalFavoriteItems();
        Log.d(TAG, "totalFavItems: " + totalFavItems);

        int totalSubscribedApp = DatabaseManager.getInstance(mContext).getTotalSubscribedApps();
        Log.d(TAG, "totalSubscribedApp: " + totalSubscribedApp);

        TextView txtSubscribedChannel = view.findViewById(R.id.txt_subscribed_channels);
        // The resource is split on "||": part 0 is a grey label and part 1 follows the count in
        // black, both as markup for Html.fromHtml. For example, "Subscribed||Channels" with 4 apps
        // gives a grey "Subscribed" and a black "4 Channels". A string without "||" makes index 1
        // throw.
        String[] templateArray = getString(R.string.txt_subscribed_Channels).split(Pattern.quote("||"));
        StringBuilder templateBuilder = new StringBuilder();
        templateBuilder.append(AppUtility.getInstance().getColoredSpanned(templateArray[0], "#808080")).append(" ");
        templateBuilder.append(AppUtility.getInstance().getColoredSpanned(totalSubscribedApp + " " + templateArray[1], "#000000"));
        txtSubscribedChannel.setText(Html.fromHtml(templateBuilder.toString()));

        TextView txtDownloadTune = view.findViewById(R.id.txt_layout_dailyTune);
        String[] dailyTuneArray = getString(R.string.txt_downloaded_tunes).split(Pattern.quote("||"));
        StringBuilder dailyDownloadTuneBuilder = new StringBuilder();
        dailyDownloadTuneBuilder.append(AppUtility.getInstance().getColoredSpanned(dailyTuneArray[0], "#808080")).append(" ");
        // The tune count comes from a field on UtilityTune, not from the database.
        dailyDownloadTuneBuilder.append(AppUtility.getInstance().getColoredSpanned(UtilityTune.getInstance().totalTuneDownloaded + " " + dailyTuneArray[1], "#000000"));
        txtDownloadTune.setText(Html.fromHtml(dailyDownloadTuneBuilder.toString()));

        TextView txtSavedFavCount = view.findViewById(R.id.txt_saved_favorites);
        String[] savedFAvArray = getString(R.string.txt_saved_favorites).split(Pattern.quote("||"));
        StringBuilder favBuilder = new StringBuilder();
        favBuilder.append(AppUtility.getInstance().getColoredSpanned(savedFAvArray[0], "#808080")).append(" ");
        favBuilder.append(AppUtility.getInstance().getColoredSpanned(totalFavItems + " " + savedFAvArray[1], "#000000"));
        txtSavedFavCount.setText(Html.fromHtml(favBuilder.toString()));

        Button btnSubscribeMoreChannels = view.findViewById(R.id.btn_subscribeMoreChannels);
        btnSubscribeMoreChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the subscribe screen through MainActivity first, then reports the
                // interaction to the listener.
                mainActivity.showFragment(new Subscribe_Fragment(mainActivity.getSupportFragmentManager()));
                mListener.onSubscribedFmInteraction();
            }
        });

        Button btnListenTune = view.findViewById(R.id.btn_listen_your_tunes);
        btnListenTune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the tune tab by selecting its bottom navigation item.
                mainActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_tune);
            }
        });

        Button btnReadFav = view.findViewById(R.id.btn_read_your_favorites);
        btnReadFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_favorite = new Intent(mainActivity, MyFavoriteActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing favorites activity by finishing the
                // activities above it.
                i_favorite.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i_favorite);
            }
        });

        ImageView imageViewLogo = view.findViewById(R.id.dailyLogo_pro);
        Bitmap originalBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.header_pro);
        Bitmap scaleBitmap = MyApplication.getInstance().scaleBitmap(originalBitmap);
        imageViewLogo.setImageBitmap(scaleBitmap);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface fails here, as the fragment cannot work
        // without it.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
        mContext = context;

        // Any Activity host is cast to MainActivity, so a different Activity type throws
        // ClassCastException.
        if (context instanceof Activity)
            mainActivity = (MainActivity) context;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnFragmentInteractionListener {
        void callInAppPurchaseAPI();
        void onSubscribedFmInteraction();
    }

    @Override
    public void InAppPurchaseCallBack() {
        // requireNonNull throws if the fragment is not attached. Detach and attach in one
        // transaction recreate the view; turning off reordering keeps the two steps from
        // cancelling out.
        FragmentTransaction ft = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }
        ft.detach(this).attach(this).commit();
    }
}
