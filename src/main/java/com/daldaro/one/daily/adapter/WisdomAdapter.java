/*
 * Shows quote rows built from a list of WisdomClass models. While the list is shorter than
 * AppConstants.SHOW_SUBSCRIBED_AD, one extra row is appended that shows a subscribe panel instead
 * of a quote. getItemCount stores the list size and the extra-row flag in public fields that
 * onBindViewHolder reads, so the count must be taken before rows are bound, as RecyclerView does.
 * Row taps reach ItemClickListener with the adapter position.
 */
package com.daldaro.one.daily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.model.WisdomClass;

import java.util.List;

public class WisdomAdapter extends RecyclerView.Adapter<WisdomAdapter.ViewHolder> {
    private String TAG = getClass().getSimpleName();

    /**
     * Written only by getItemCount, not by the constructor.
     */
    public int list_masterInfoSize;
    public boolean isShowSubscriptionAd;
    /**
     * Reused across binds as the two format arguments for the title, and both slots are
     * overwritten before each use.
     */
    private String[] args = new String[2];
    private ItemClickListener mClickListener;
    private List<WisdomClass> list_masterInfo;
    private LayoutInflater mInflater;
    private Context context;
    private Typeface myTypeface;

    // data is passed into the constructor
    public WisdomAdapter(Context context, List<WisdomClass> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list_masterInfo = data;
        myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/varelaroundregular.ttf");
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.wisdom_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "isSubscribedApp:isShowSubscriptionAd " + isShowSubscriptionAd);
        Log.d(TAG, "isSubscribedApp:position " + position);
        Log.d(TAG, "isSubscribedApp:list_masterInfoSize " + list_masterInfoSize);

        // Only the appended row has a position equal to the list size: with 4 models and the flag
        // set, the count is 5 and position 4 gets the panel.
        if (isShowSubscriptionAd && position >= list_masterInfoSize) {
            holder.layoutShowSubscribe.setVisibility(View.VISIBLE);
            holder.layoutShowQuote.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
        } else {
            holder.layoutShowSubscribe.setVisibility(View.GONE);
            holder.layoutShowQuote.setVisibility(View.VISIBLE);
            WisdomClass wModel = list_masterInfo.get(position);
            Bitmap masterImage = wModel.getMasterImage();
            holder.masterImage.setImageBitmap(masterImage);

            Resources resources = context.getResources();
            args[0] = wModel.getAppCateId();
            args[1] = wModel.getAppTitle();
            // The cate_master_name resource receives the category id and the title as its two
            // format arguments, passed as an Object array so they spread as varargs.
            holder.masterName.setText(String.format(resources.getString(R.string.cate_master_name), (Object[]) args));

            String cateName = wModel.getCateName();
            // When displayCategoryInfo returns false, the master name is shown in the category
            // view instead.
            if (!AppConstants.displayCategoryInfo(holder.cateName, cateName, wModel.getTemplateValue())) {
                holder.cateName.setText(wModel.getMasterName());
            }

            boolean isTodayRead = false;
            // Read state is kept per row id under a string key, and a missing map or a missing key
            // counts as unread.
            if (AppUtility.getInstance().todayQuoteReadInfo != null)
                isTodayRead = AppUtility.getInstance().todayQuoteReadInfo.containsKey("" + wModel.getRowId()) ? AppUtility.getInstance().todayQuoteReadInfo.get("" + wModel.getRowId()) : false;

            String masterQuote = wModel.getMasterQuote();
            // An empty quote shows fixed placeholder texts for category and quote and hides the
            // unread marker; a non-empty quote shows the marker only while unread.
            if (masterQuote.length() > 0) {
                holder.masterQuote.setText(masterQuote);
                holder.statusLayout.setVisibility(isTodayRead ? View.GONE : View.VISIBLE);
            } else {
                holder.cateName.setText(context.getString(R.string.subscribed_today));
                holder.masterQuote.setText(context.getString(R.string.quote_content));
                holder.statusLayout.setVisibility(View.GONE);
            }


            // Both branches set the label's visibility, so a recycled row never keeps a label from
            // another model.
            if (!wModel.isSubscribedApp()) {
                holder.subscribedStatus.setText(context.getString(R.string.unsubscribed_txt));
                holder.subscribedStatus.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
                holder.subscribedStatus.setVisibility(View.VISIBLE);
            } else {
                holder.subscribedStatus.setVisibility(View.GONE);
            }

            holder.masterQuote.setTypeface(myTypeface);
            Log.d(TAG, "isSubscribedApp: " + wModel.isSubscribedApp());
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Both fields are recomputed on every count so they follow changes to the list; for
        // example, 2 models below the threshold give a count of 3, and at or above it the count
        // equals the list size.
        list_masterInfoSize = list_masterInfo.size();
        Log.d(TAG, "isSubscribedApp:list_masterInfoSize:WisdomAdapter " + list_masterInfoSize);

        isShowSubscriptionAd = list_masterInfoSize < AppConstants.SHOW_SUBSCRIBED_AD;
        return isShowSubscriptionAd ? list_masterInfoSize + 1 : list_masterInfoSize;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView masterImage;
        TextView masterName, cateName, masterQuote, subscribedStatus;
        RelativeLayout statusLayout, layoutShowSubscribe, layoutShowQuote;

        ViewHolder(View itemView) {
            super(itemView);
            masterImage = itemView.findViewById(R.id.masterImage);
            masterName = itemView.findViewById(R.id.masterName);
            cateName = itemView.findViewById(R.id.cateName);
            masterQuote = itemView.findViewById(R.id.masterQuote);
            statusLayout = itemView.findViewById(R.id.statusLayout);

            layoutShowSubscribe = itemView.findViewById(R.id.layoutShowSubscribe);
            layoutShowQuote = itemView.findViewById(R.id.layoutShowQuote);
            // The whole row is clickable, including the subscribe panel row, whose reported
            // position equals the list size, one past the last model.
            itemView.setOnClickListener(this);

            subscribedStatus = itemView.findViewById(R.id.btn_subscribeInfo);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the caller implements this to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
