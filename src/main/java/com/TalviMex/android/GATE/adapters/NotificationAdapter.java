/*
 * Keeps its own list of notification entries, starting empty, and renders each one as a row with
 * title, message and display date, with unread entries in bold. Entries arrive one at a time
 * through addItems, updateData marks matching ids as read, and clearData empties the list; each of
 * these calls notifyDataSetChanged so the attached list view redraws. The read state is a string
 * on each entry, and only "0" counts as unread.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.NotificationHandler;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<NotificationHandler> dataList;
    LayoutInflater inflater;

    public NotificationAdapter(Context _context){
        mContext = _context;
        dataList = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }

    public void addItems(NotificationHandler _handler){
        dataList.add(_handler);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Scans every entry and sets the read status to "1" on each one whose id matches nID ignoring
     * case, so duplicate ids are all marked; the list is redrawn only when it was non-empty. Each
     * entry's id must be non-null, since equalsIgnoreCase is called on it.
     */
    public void updateData(String nID){
        if(dataList != null && dataList.size() > 0){
            for(int i = 0; i < dataList.size(); i++){
                if(dataList.get(i).getNotification_id().equalsIgnoreCase(nID)){
                    dataList.get(i).setRead_status("1");
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies even when the list is already empty, so the view is redrawn in every case.
     */
    public void clearData(){
        if(dataList != null){
            dataList.clear();
        }
        notifyDataSetChanged();
    }

    class ViewHolder{
        CustomTextviews dateIndicator;
        TextView notificationTitle, notificationDescription;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates a row and caches its three text views in a ViewHolder only when no recycled row
        // is given; a recycled row's tag already holds them.
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.custom_row_notification1, viewGroup, false);
            holder.dateIndicator = (CustomTextviews)view.findViewById(R.id.dateIndicator);
            holder.notificationTitle = (TextView)view.findViewById(R.id.notificationTitle);
            holder.notificationDescription = (TextView)view.findViewById(R.id.notificationDescription);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        holder.notificationTitle.setText(dataList.get(position).getTitle());
        holder.notificationDescription.setText(dataList.get(position).getMessage());
        holder.dateIndicator.setText(dataList.get(position).getDisplayDate());

        // Both branches set all three typefaces, because a recycled row may come from an entry
        // with the other read state. With a null typeface the platform falls back to its default
        // font family in the given style.
        if(dataList.get(position).getRead_status().equalsIgnoreCase("0")){
            holder.notificationTitle.setTypeface(null, Typeface.BOLD);
            holder.notificationDescription.setTypeface(null, Typeface.BOLD);
            holder.dateIndicator.setTypeface(null,Typeface.BOLD);
        }else{
            holder.notificationTitle.setTypeface(null, Typeface.NORMAL);
            holder.notificationDescription.setTypeface(null, Typeface.NORMAL);
            holder.dateIndicator.setTypeface(null,Typeface.NORMAL);
        }
        return view;
    }

}
