/*
 * Supplies a list view with rows that pair a text label from a string list with a drawable
 * resource taken from a parallel int array at the same index, with the label drawn in a typeface
 * loaded from the app's assets. getView reuses rows through a tagged holder, so the view lookups
 * and typeface setup run only when a row is first inflated.
 */
package com.daldaro.one.daily.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaro.one.daily.R;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private ArrayList<String> arrayList;
    /**
     * Indexed by the same position as arrayList, so it must hold at least as many entries, because
     * getCount follows arrayList alone.
     */
    private int[] mAppsIcon;
    private LayoutInflater inflater;
    private Typeface tf_bold;

    public ListAdapter(Context context, ArrayList<String> arrayList, int[] apps_icon) {
        this.arrayList = arrayList;
        mAppsIcon = apps_icon;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tf_bold = Typeface.createFromAsset(context.getAssets(), "616.ttf");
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is null only when no old row can be reused; otherwise its tag already holds
        // the holder built below.
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_view_item, null);
            vHolder.images = convertView.findViewById(R.id.image);
            vHolder.app_name = convertView.findViewById(R.id.text);
            // The typeface stays on the view through recycling, so it is set only once, here.
            vHolder.app_name.setTypeface(tf_bold);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        vHolder.images.setPadding(20, 20, 0, 20);

        vHolder.app_name.setText(arrayList.get(position));
        vHolder.images.setImageResource(mAppsIcon[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView images;
        TextView app_name;
    }
}
