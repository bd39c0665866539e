/*
 * Shows apps from a Queue of SubscribeClass models, each as a row with an icon, a title and a
 * subscribe button. A Queue has no index access, so each bind copies the queue and dequeues
 * elements up to the wanted position. The button is drawn as subscribed when the model's flag is 1
 * or, failing that, when the shared AppConstants.updateSubscribeInfo map holds 1 for the row id.
 * Taps on the button and on the icon go to the two ItemClickListener callbacks along with the
 * adapter position, and are dropped while no listener is set.
 */
package com.daldaro.one.daily.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.model.SubscribeClass;
import com.google.android.material.button.MaterialButton;

import java.util.LinkedList;
import java.util.Queue;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.CenterGridViewViewHolder> {
    private String TAG = getClass().getSimpleName();

    private Queue<SubscribeClass> list_masterInfo;
    private ItemClickListener mClickListener;
    private Context context;
    private LayoutInflater mInflater;

    public SubscribeAdapter(Context context, Queue<SubscribeClass> list_masterInfo) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list_masterInfo = list_masterInfo;
    }

    @Override
    @NonNull
    public CenterGridViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_layout, parent, false);
        return new CenterGridViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CenterGridViewViewHolder holder, int position) {
        // The model is found by walking a copy of the queue, so binding position n dequeues n
        // elements every time.
        SubscribeClass wModel = getFromQueue(list_masterInfo, position);

        // a recycled row drops the other kind of icon
        if (wModel.getMasterIcon() == null) {
            holder.masterImage.setBackground(null);
            holder.masterImage.setImageResource(R.mipmap.app_icon);
        } else {
            holder.masterImage.setImageDrawable(null);
            holder.masterImage.setBackground(new BitmapDrawable(context.getResources(), wModel.getMasterIcon()));
        }

        holder.masterName.setText(wModel.getAppTitleName());

        // The flag is an int, and only the value 1 counts as subscribed.
        boolean isSubscribedApp = wModel.isSubscribedApp() == 1;
        Log.d(TAG, "RowID, isSubscribedApp: " + wModel.getRowId() + ", " + wModel.isSubscribedApp());
        Log.d(TAG, "RowID  isSubscribedApp: " + AppConstants.updateSubscribeInfo.get(wModel.getRowId()));
        // A row whose own flag is not 1 is still drawn as subscribed when the shared map holds 1
        // for its row id.
        if (!isSubscribedApp) {
            isSubscribedApp = AppConstants.updateSubscribeInfo.get(wModel.getRowId()) == 1;
        }

        // Both branches set the icon, colours, text and stroke, so a recycled holder keeps nothing
        // from the row it showed before.
        if (isSubscribedApp) {
            holder.subscribeButton.setIconResource(R.drawable.ic_tick);
            holder.subscribeButton.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            holder.subscribeButton.setTextColor(context.getResources().getColor(R.color.tuneSubTitleColor));
            holder.subscribeButton.setText(context.getString(R.string.subscribed_txt));
            holder.subscribeButton.setStrokeWidth(0);
        } else {
            holder.subscribeButton.setIconResource(0);
            holder.subscribeButton.setBackgroundColor(context.getResources().getColor(R.color.colorButtonBackground));
            holder.subscribeButton.setText(context.getString(R.string.subscribeNow_txt));
            holder.subscribeButton.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.subscribeButton.setStrokeWidth(0);
        }
    }

    private <T> T getFromQueue(Queue<T> queue, int index) {
        // Positions at or past the size throw, for example index 2 on a queue of 2 elements.
        if (index >= queue.size()) {
            throw new IndexOutOfBoundsException("index=" + index + ",size=" + queue.size());
        }
        // Removing from a copy leaves the adapter's queue untouched; after index removals the head
        // is the wanted element, e.g. index 2 drops the first two and peeks the third.
        Queue<T> copyQueue = new LinkedList<>(queue);
        for (int i = 0; i < index; i++) {
            copyQueue.remove();
        }
        return copyQueue.peek();
    }

    @Override
    public int getItemCount() {
        return list_masterInfo.size();
    }

    public class CenterGridViewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView masterImage;
        TextView masterName;
        MaterialButton subscribeButton;
        LinearLayout card_viewLayout;

        CenterGridViewViewHolder(View itemView) {
            super(itemView);

            masterImage = itemView.findViewById(R.id.masterImage);
            masterName = itemView.findViewById(R.id.masterName);
            subscribeButton = itemView.findViewById(R.id.subscribeButton);
            subscribeButton.setOnClickListener(this);
            subscribeButton.setVisibility(View.VISIBLE);
            // Both views share this holder as their listener, and onClick tells them apart by view
            // id.
            masterImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.subscribeButton) {
                if (mClickListener != null)
                    mClickListener.onItemSubscribeClick(v, getAdapterPosition());
            } else {
                if (mClickListener != null)
                    mClickListener.onItemAppInfo(v, getAdapterPosition());
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the caller implements this to respond to click events
    public interface ItemClickListener {
        void onItemSubscribeClick(View view, int position);

        void onItemAppInfo(View view, int position);
    }
}
