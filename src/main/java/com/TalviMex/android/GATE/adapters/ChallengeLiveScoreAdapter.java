/*
 * Feeds a list view with one row per live-score entry of a challenge, from the list the caller
 * passes in. The constructor reads the signed-in user's id once from the local database, so
 * getView can label that user's own row "You" instead of showing a name. Each row shows a name,
 * score, attempted count and circular profile picture loaded through Glide. A reward marker
 * appears on the first row only. Rows are recycled through a ViewHolder stored as the row view's
 * tag.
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
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.model.LiveScoreData;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

/**
 * This Class is used for Live Score of Challenge Zone
 */
public class ChallengeLiveScoreAdapter extends BaseAdapter {

    Context mContext;
    DBHelper dbhelper;
    /**
     * Holds the caller's list by reference, so the caller's later changes to it show up after the
     * list view next asks for rows.
     */
    ArrayList<LiveScoreData> dataList;
    String userid;

    public ChallengeLiveScoreAdapter(Context mContext, ArrayList<LiveScoreData> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        dbhelper = CommonUtilities.getDBObject(mContext);
        // Read once and kept for the adapter's life; each getView compares entry ids against this
        // cached value.
        userid = dbhelper.getValue("user_detail", "user_id", null);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        try {
            // Inflation, view lookup and typeface setup run only for a new row view; a recycled
            // view brings its holder back through getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.challenge_score_detail_item, parent, false);


                holder.player_name = convertView.findViewById(R.id.user_name);
                holder.player_score = convertView.findViewById(R.id.user_score);
                holder.player_attempted = convertView.findViewById(R.id.user_attempted);

                CommonUtilities.setTypeface(mContext, holder.player_name,
                        CommonUtilities.VIEW_TYPE.TEXTVIEW,
                        CommonUtilities.TYPE_FACE.CALLIBRI, 0);

                CommonUtilities.setTypeface(mContext, holder.player_score,
                        CommonUtilities.VIEW_TYPE.TEXTVIEW,
                        CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                CommonUtilities.setTypeface(mContext, holder.player_attempted,
                        CommonUtilities.VIEW_TYPE.TEXTVIEW,
                        CommonUtilities.TYPE_FACE.CALLIBRI, 0);

                holder.player_image = convertView.findViewById(R.id.user_image);
                holder.top_player = convertView.findViewById(R.id.user_reward);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LiveScoreData data = dataList.get(position);

            // Only the stored user id is trimmed before comparing, so an entry id with surrounding
            // spaces does not match.
            if (userid.trim().equals(data.getId())) {
                holder.player_name.setText("You");
            } else {
                holder.player_name.setText(data.getName());
            }
            // Both branches are needed because a recycled row keeps the visibility from its
            // previous position; the marker goes to whichever entry the caller placed first in
            // dataList.
            if (position == 0)
                holder.top_player.setVisibility(View.VISIBLE);
            else
                holder.top_player.setVisibility(View.GONE);

            holder.player_attempted.setText("Attempted: " + (int) data.getAttempted());
            holder.player_score.setText("Score: " + data.getScore());

            // The image URL is the domain from CommonUtilities followed by the entry's image path;
            // the placeholder shows while loading and also on a load error.
            Glide.with(mContext)
                    .load(CommonUtilities.getDomainTwoUrl(mContext) + data.getImage())
                    .asBitmap().centerCrop()
                    .placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon)
                    .into(new BitmapImageViewTarget(holder.player_image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Runs when the bitmap arrives; it sets a circular drawable in place
                            // of the square bitmap that BitmapImageViewTarget would set.
                            if (mContext == null) {
                                return;
                            }
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.player_image.setImageDrawable(circularBitmapDrawable);
                        }
                    });

        } catch (Exception e) {
            // A failure while binding is only logged, and the row view is returned as far as it
            // was filled.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView player_name;
        ImageView player_image;
        TextView player_score;
        TextView player_attempted;
        ImageView top_player;


    }
}
