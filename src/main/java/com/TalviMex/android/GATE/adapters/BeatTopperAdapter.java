/*
 * Binds a list of BeatTopperHandler records to RecyclerView rows. Each row shows a test name, a
 * topper's name, a score, an opponent count and a round photo. onCreateViewHolder inflates a row,
 * and its holder looks up the views once and sets their typeface. onBindViewHolder then fills
 * those views from the list entry at the position. Row taps go to whatever ClickListener was last
 * set through setClickListener.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.BeatTopperHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class BeatTopperAdapter extends RecyclerView.Adapter<BeatTopperAdapter.MyViewHolder> {

    Context mContext;
    /**
     * The list is held by reference, so changes the caller makes to it show after a notify call,
     * and getItemCount reads its size directly.
     */
    List<BeatTopperHandler> dList;
    ClickListener clickListener;

    public BeatTopperAdapter(Context context, List<BeatTopperHandler> dHandler)
    {
        this.dList = dHandler;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(mContext).inflate(R.layout.beat_topper_row,parent,false);

        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder( final  MyViewHolder holder, int position) {

        holder.topperTestName.setText(dList.get(position).getTestName());
        holder.topperName.setText(dList.get(position).getTopperName());
        holder.tv_score.setText(dList.get(position).getScore());

        // Glide loads the image asynchronously and shows no_image_icon while loading and on
        // failure; the custom target replaces the default bitmap handling so the result is drawn
        // as a circle.
        Glide.with(mContext)

                .load(dList.get(position).getTopperImage())

                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.topperImage) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        // Returns without setting anything when there is no context, because
                        // building the rounded drawable needs its resources.
                        if(mContext == null)
                            return;

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.topperImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // For example, an opponent count of 5 shows "vs 5 player(s)".
        holder.topperCount.setText("vs "+dList.get(position).getTopperOpponents() + " player(s)");

    }

    @Override
    public int getItemCount() {
        return dList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_score;
        CustomTextviews beatTopper,topperCount,topperName,topperTestName;
        ImageView topperImage;
        public MyViewHolder(final View itemView) {
            super(itemView);

            tv_score = (TextView)itemView.findViewById(R.id.tv_score);
            beatTopper = (CustomTextviews)itemView.findViewById(R.id.beat_score);
            topperCount = (CustomTextviews)itemView.findViewById(R.id.topper_vs_count);
            topperName = (CustomTextviews)itemView.findViewById(R.id.topper_name);
            topperTestName = (CustomTextviews)itemView.findViewById(R.id.toppers_test_name);

            beatTopper.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperTestName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperImage = (ImageView)itemView.findViewById(R.id.topperImage);

            // The listener reads the clickListener field at tap time, so a listener set after the
            // rows were created still receives taps, and taps are ignored while none is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Passes getAdapterPosition as returned, which is RecyclerView.NO_POSITION
                        // when the row no longer maps to an item.
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public  void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Implemented by the screen that hosts the list so it can react to a tapped row.
     */
    public  interface  ClickListener{
        public void ItemClicked(View v,int position);
    }
}
