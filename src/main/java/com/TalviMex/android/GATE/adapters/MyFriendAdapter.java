/*
 * Shows a list of friends, one row each, with the name, an optional city and category, an online
 * or offline marker and a round profile picture that loads in the background. Each bind reads its
 * item straight from the shared data list. Tapping a row opens UserProfile for that friend,
 * passing the friend's picture and id.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.UserProfile;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.FriendsHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MyFriendViewHolder> {

    String catname = "";
    Context context;
    /**
     * Every bind and click reads this list directly, and getItemCount returns its size, so code
     * that changes it must notify the adapter.
     */
    public List<FriendsHandler> data;


    public MyFriendAdapter(Context context, List<FriendsHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_row, parent, false);

        return new MyFriendViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final MyFriendViewHolder holder, final int position) {

        holder.friendName.setText(data.get(position).getName());

        // getCity() is compared with equals, so it has to be non-null. Rows are recycled, so the
        // else branch sets VISIBLE again; otherwise a city hidden for an earlier item would stay
        // hidden.
        if(data.get(position).getCity().equals("")){
            holder.cityName.setVisibility(View.GONE);
        }
        else{
            holder.cityName.setVisibility(View.VISIBLE);
            holder.cityName.setText(data.get(position).getCity());
        }

        holder.cityName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        holder.friendName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        // A status of exactly 1 shows the online drawable, and any other value shows offline.
        if(data.get(position).getStatus() == 1){
            // setBackground(Drawable) exists only from API 16, so older devices set the same
            // drawable by resource id.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.online_status.setBackground(ContextCompat.getDrawable(context,R.drawable.online));
            } else {
                holder.online_status.setBackgroundResource(R.drawable.online);
            }
        }
        else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.online_status.setBackground(ContextCompat.getDrawable(context,R.drawable.offline));
            } else {
                holder.online_status.setBackgroundResource(R.drawable.offline);
            }
        }
        if(data.get(position).getCategories().equals("")){
            holder.catName.setVisibility(View.GONE);
        }
        else {
            holder.catName.setVisibility(View.VISIBLE);
            holder.catName.setText(data.get(position).getCategories());
        }
        holder.catName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        catname="";

        // Glide loads the image as a bitmap and center-crops it, showing no_image_icon while
        // loading and on failure; the overridden setResource wraps the bitmap in a circular
        // drawable.
        Glide.with(context).load(data.get(position).getImage()).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.friend_pic) {
            @Override
            protected void setResource(Bitmap resource) {
                // With no context the resources can't be read, so the bitmap is dropped and the
                // placeholder stays.
                if(context == null){
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.friend_pic.setImageDrawable(circularBitmapDrawable);
            }
        });

        // The listener keeps the position from bind time and sends the image as "pro_pic" and the
        // id as "suggested_id".
        holder.friend_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserProfile.class);
                intent.putExtra("pro_pic", data.get(position).getImage());
                intent.putExtra("suggested_id", data.get(position).getId());

                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the friend_row views once, so binds don't have to look them up again.
     */
    public class MyFriendViewHolder extends RecyclerView.ViewHolder {

        LinearLayout friend_row;
        ImageView friend_pic;
        CustomTextviews friendName, cityName,catName,online_status;

        public MyFriendViewHolder(View itemView) {

            super(itemView);

            friend_row = (LinearLayout) itemView.findViewById(R.id.friend_row_design);
            friend_pic = (ImageView) itemView.findViewById(R.id.friend_dp);
            friendName = (CustomTextviews) itemView.findViewById(R.id.friend_name);
            cityName = (CustomTextviews) itemView.findViewById(R.id.city_name);
            catName=(CustomTextviews) itemView.findViewById(R.id.cat_name);
            online_status=(CustomTextviews) itemView.findViewById(R.id.status_icon);
        }
    }

}
