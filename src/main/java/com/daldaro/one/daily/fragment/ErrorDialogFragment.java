/*
 * Shows an upgrade dialog after an error: an optional message from the arguments, the purchase
 * price, and buttons to buy, cancel or learn more. onAttach takes the host as the listener when it
 * implements OnFragmentListener. When it doesn't, the buy button fetches a listener from
 * AppUtility, and the know-more button opens MainActivity directly.
 */
package com.daldaro.one.daily.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;

public class ErrorDialogFragment extends DialogFragment {
    private Context mContext;
    private OnFragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.error_scenarios, container, false);

        TextView topErrorTxt = v.findViewById(R.id.top_error_txt);
        Button btnOnGoPro = v.findViewById(R.id.btn_onGoPro);
        TextView btnCancel = v.findViewById(R.id.btn_cancel);
        TextView txtEnjoyAccess = v.findViewById(R.id.txt_enjoy_access);
        // Fills the resource's format placeholder with the price supplied by the application.
        txtEnjoyAccess.setText(String.format(getString(R.string.txt_enjoy_unlimited_access), MyApplication.getInstance().getInAppPurchaseAmount()));
        TextView btnKnowMore = v.findViewById(R.id.btn_know_more);

        // Optional error text passed in the arguments
        Bundle bundle = this.getArguments();
        // The "top_error_txt" argument replaces the layout's default message only when present.
        if (bundle != null) {
            String topErrorText = bundle.getString("top_error_txt");
            if (topErrorText != null)
                topErrorTxt.setText(topErrorText);
        }

        btnOnGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mListener == null) {
                    // Used when the host did not supply a listener in onAttach.
                    mListener = AppUtility.getInstance().getOnFragmentListener();
                }
                mListener.callInAppPurchaseAPI();
                // Clears the application's purchase callback, which Go_pro_fragment otherwise sets
                // to itself after the same purchase call.
                MyApplication.getInstance().setInAppPurchaseCallBack(null);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnKnowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Without a listener, it starts MainActivity with the ad-free navigation extra;
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity by finishing the
                // activities above it.
                if (mListener == null) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra(AppConstants.NAVIGATE_TO_AD_FREE_FM, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    mListener.onNavigationAdFreeFm();
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Optional here: a host that isn't a listener still gets the dialog, with fallbacks in the
        // click handlers.
        if(context instanceof OnFragmentListener){
            mListener = (OnFragmentListener) context;
        }
        mContext = context;
    }

    public interface OnFragmentListener {
        void callInAppPurchaseAPI();
        void onNavigationAdFreeFm();
    }
}
