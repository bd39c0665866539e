/*
 * Shows a weekly tune plan. Row positions 0 to 6 are MON to SUN, and arrayList holds the tune
 * index chosen for each day, with -1 for none. Each row takes its icon and info from the
 * UtilityTune lists by that index and hides itself when the index is not valid. Tapping the select
 * icon hands the row position to the activity's dialog.
 */
package com.daldaro.one.daily.dailyTune;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldaro.one.daily.R;

import java.util.ArrayList;

public class TunePlanAdapter extends BaseAdapter {

    private String TAG = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<Integer> arrayList;
    private ListView mListView;
    private TuneActivity mActivity;
    /**
     * Read by row position in getView, so the plan list can hold at most seven entries.
     */
    private ArrayList<String> arrayWeekDays = new ArrayList<>();

    public TunePlanAdapter(LayoutInflater inflater, ArrayList<Integer> arrayList, ListView mListView, TuneActivity mActivity) {
        this.arrayList = arrayList;
        this.inflater = inflater;
        this.mListView = mListView;
        this.mActivity = mActivity;
        arrayWeekDays.add("MON");
        arrayWeekDays.add("TUE");
        arrayWeekDays.add("WED");
        arrayWeekDays.add("THU");
        arrayWeekDays.add("FRI");
        arrayWeekDays.add("SAT");
        arrayWeekDays.add("SUN");
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int i) {
        return arrayList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Swaps in a new plan list, then redraws.
     */
    public void notifyDataSetChanged(ArrayList<Integer> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tune_planner_format, null);
            holder.tuneSelect = convertView.findViewById(R.id.tuneSelect);
            holder.dayTitle = convertView.findViewById(R.id.dayTitle);
            holder.tuneTitle = convertView.findViewById(R.id.tuneTitle);
            holder.playImage = convertView.findViewById(R.id.playImage);
            holder.tuneTime = convertView.findViewById(R.id.tuneTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setId(position);

        int arrPosition = arrayList.get(position);
        // A row is shown only when its index is not -1 and is within both the icon and info lists.
        // For example, index 5 with four icons hides the row.
        if (UtilityTune.getInstance().mTuneIcon.size() > arrPosition && UtilityTune.getInstance().mTuneInfo.size() > arrPosition && arrPosition != -1) {
            Bitmap tempBitmap = UtilityTune.getInstance().mTuneIcon.get(arrPosition);
            // Draws a half-size copy, so a 400x400 icon becomes 200x200.
            tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth() / 2, tempBitmap.getHeight() / 2, true);
            holder.playImage.setImageBitmap(tempBitmap);

            String[] tuneContent = UtilityTune.getInstance().mTuneInfo.get(arrPosition).split("\\|");
            holder.tuneTitle.setText(tuneContent[0]);
            // Only the title (part 0) and time (part 2) of the pipe-separated info are shown.
            holder.tuneTime.setText(tuneContent[2]);
            holder.dayTitle.setText(arrayWeekDays.get(position));
            convertView.setVisibility(View.VISIBLE);
        } else {
            // Hidden rows keep their position, so the remaining rows still match their weekdays.
            convertView.setVisibility(View.GONE);
        }
        holder.tuneSelect.setOnClickListener(mOnTitleClickListener);
        return convertView;
    }

    private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Unlike the all-tunes list, the position is not mirrored: the row position is the
            // weekday index.
            int tuneId = mListView.getPositionForView((View) v.getParent());
            mActivity.showDialog("" + tuneId, false);
        }
    };

    private static class ViewHolder {
        ImageView playImage;
        TextView tuneTitle, tuneTime, dayTitle;
        ImageView tuneSelect;
    }
}
