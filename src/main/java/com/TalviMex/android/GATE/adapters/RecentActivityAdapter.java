/*
 * Turns a list of RecentActivityHandler objects into rows of two text views, the activity and its
 * time. getView builds a row and its ViewHolder only when no recycled view is offered. Otherwise
 * it reuses the cached holder and rebinds both texts from the entry at that position. The adapter
 * keeps the caller's list itself rather than a copy, so changes made to it appear after
 * notifyDataSetChanged.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.RecentActivityHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

/**
 * Recent activities on another user's profile (UserProfile): the activity text and its time, one
 * entry per row.
 */
public class RecentActivityAdapter extends BaseAdapter {

    Context context;
    /**
     * This is the caller's list, not a copy; the adapter never changes it.
     */
    ArrayList<RecentActivityHandler> activities;
    LayoutInflater inflater;

    public RecentActivityAdapter(Context context, ArrayList<RecentActivityHandler> activities) {
        this.context = context;
        this.activities = activities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public RecentActivityHandler getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the position, not the activity, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fonts are set only when a row is first inflated; a recycled row keeps them and only its
        // two texts are set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recent_activity_row, parent, false);
            holder = new ViewHolder();
            holder.activity = (TextView) convertView.findViewById(R.id.recent_activity_text);
            holder.time = (TextView) convertView.findViewById(R.id.recent_activity_time);
            CommonUtilities.setTypeface(context, holder.activity, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(context, holder.time, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.activity.setText(activities.get(position).getRecentActivity());
        holder.time.setText(activities.get(position).getTime());
        return convertView;
    }

    /**
     * Stored as the row's tag, so a recycled row gets both TextViews back without calling
     * findViewById.
     */
    static class ViewHolder {
        TextView activity;
        TextView time;
    }
}
