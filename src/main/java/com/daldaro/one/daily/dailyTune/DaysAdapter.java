/*
 * Backs a ListView of names in one of two modes fixed at construction, reusing row views through a
 * ViewHolder kept in each view's tag. With mIsAllTuneScreen set, each row's checkbox mirrors and
 * edits the adapter's plan list. Otherwise rows show only the title part of each entry and take
 * the parsed id as their view id.
 */
package com.daldaro.one.daily.dailyTune;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldaro.one.daily.R;

import java.util.ArrayList;

public class DaysAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> arrayList = new ArrayList<>();
    private boolean mIsAllTuneScreen;
    private int selectedTune;
    /**
     * The adapter's own copy of the caller's plan, so edits land here and not in the caller's
     * list; entry i is the tune chosen for row i or -1, and in checkbox mode it needs at least as
     * many entries as arrayList.
     */
    public ArrayList<Integer> arrayTempPlan = new ArrayList<>();
    private ListView mListView;
    private String TAG = getClass().getSimpleName();

    public DaysAdapter(LayoutInflater inflater, ListView mListView, ArrayList<String> arrayList, boolean mIsAllTuneScreen, ArrayList<Integer> arrayTempPlan,
                       int selectedTune) {
        this.arrayList = arrayList;
        this.inflater = inflater;
        this.mListView = mListView;
        this.mIsAllTuneScreen = mIsAllTuneScreen;
        this.selectedTune = selectedTune;

        this.arrayTempPlan.addAll(arrayTempPlan);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tune_day_names, null);
            holder.tuneTitle = convertView.findViewById(R.id.tuneTitle);
            holder.checkbox = convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The non-checkbox branch overwrites this position id with the entry's parsed id.
        convertView.setId(position);

        if (mIsAllTuneScreen) {
            holder.checkbox.setVisibility(View.VISIBLE);
            // the row shows its own day's plan (not the one of the row it was recycled from)
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(arrayTempPlan.get(position) == selectedTune);
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The position is looked up again from the row instead of using the captured
                    // one, because a recycled row may now show another item; -1 means the row is
                    // no longer in the list.
                    int position = mListView.getPositionForView((View) compoundButton.getParent());       //to save checked box tune id
                    if (position != -1) {
                        // With selectedTune 3, checking row 2 stores 3 at index 2 and unchecking
                        // it stores -1.
                        arrayTempPlan.set(position, isChecked ? selectedTune : -1);
                    }
                }
            });
            holder.tuneTitle.setText(arrayList.get(position));
        } else {
            holder.checkbox.setVisibility(View.GONE);
            // entries have the form "title|id"
            String str[] = arrayList.get(position).split("\\|");
            holder.tuneTitle.setText(str[0]);
            // parseInt throws if the part after the bar is missing or not a number, so in this
            // mode every entry needs that form.
            convertView.setId(Integer.parseInt(str[1]));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tuneTitle;
        CheckBox checkbox;
    }
}
