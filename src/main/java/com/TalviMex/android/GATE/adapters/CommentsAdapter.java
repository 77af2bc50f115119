/*
 * Shows a list of comments, one row per CommentDataSet, which addItem appends before refreshing
 * the list. getView inflates a row or reuses a recycled one, and keeps the row's child views in a
 * Holder stored as the view tag. Each bind fills in the name, a date-and-time line and the trimmed
 * comment text, then loads the commenter's image through Glide and shows it cropped to a circle.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.CommentDataSet;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

    Context mContext;
    Holder holder;
    LayoutInflater inflater;
    ArrayList<CommentDataSet> dataSet;


    public CommentsAdapter(Context context) {
        this.mContext = context;
        // The list starts empty, so rows appear only through addItem.
        dataSet = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }



    public void addItem(CommentDataSet commentData) {
        this.dataSet.add(commentData);
        // Tells the attached list to call getCount and getView again, so the new comment shows at
        // once.
        notifyDataSetChanged();
    }
    

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; since addItem only appends, an item's position does not
        // shift once added.
        return i;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {

        Holder holder;
        // A null view means nothing can be recycled, so a row is inflated and its Holder is
        // attached as the tag; otherwise the cached Holder avoids repeated findViewById lookups.
        if(v==null){
            v = inflater.inflate(R.layout.comment_list,parent,false);
            holder=new Holder(v);
            v.setTag(holder);
        }else{
            holder = (Holder)v.getTag();
        }

        CommentDataSet commentDataSet = dataSet.get(pos);

        holder.uname.setText(commentDataSet.getUname());

        CommonUtilities.setTypeface(mContext, holder.comment, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext, holder.uname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext, holder.datePosted, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        // getDate() must hold a space-separated time part, or temp[1] throws; for a value like "X
        // 10:30" the time is "10:30", appended after the formatted date.
        String temp[] = commentDataSet.getDate().split(" ");
        String date = CommonUtilities.dateFormatter(commentDataSet.getDate());

        String time = temp[1];

        holder.datePosted.setText(date + " " + time);
        holder.comment.setText(commentDataSet.getCommentText().trim());

        CommonUtilities._Log(CommonUtilities.logs.e, "Comment Adapters ", " path = " + commentDataSet.getImage());


         // A final copy is needed so the anonymous Glide target below can reach the holder.
         final Holder finalHolder = holder;
         // asBitmap makes Glide hand a Bitmap to setResource; the same icon is shown while loading
         // and if the load fails.
         com.bumptech.glide.Glide.with(mContext).load(commentDataSet.getImage())
                 .asBitmap()
                 .centerCrop()
                 .placeholder(R.drawable.no_image_icon)
                 .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.uImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // With no context there are no Resources to build the drawable from, so
                        // the bitmap is dropped.
                        if(mContext == null)
                            return;

                        // Overrides the default Bitmap display so the bitmap is wrapped in a
                        // circular drawable before it is shown.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        drawable.setCircular(true);
                        finalHolder.uImage.setImageDrawable(drawable);
                    }
                });

        return v;
    }


    class Holder {
        TextView comment, uname, datePosted;
        ImageView uImage;

        public Holder(View v) {
            this.comment = (TextView) v.findViewById(R.id.cmntr_comment);
            this.datePosted = (TextView) v.findViewById(R.id.cmntr_date);
            this.uImage = (ImageView) v.findViewById(R.id.cmntr_image);
            this.uname = (TextView) v.findViewById(R.id.cmntr_name);
        }
    }


}
