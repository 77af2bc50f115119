/*
 * Binds video note models to RecyclerView rows that show a title, a background image, a lock or
 * play icon and a tinted overlay. For YouTube links Glide fetches a thumbnail from a URL built
 * around the video id. For other links a frame is pulled from the video during binding and set
 * directly. The lock state picks the icon and the overlay, and row taps go to a ClickListener
 * registered through SetClickListener.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.NotesModel;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    ClickListener listener;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the frame decoded by the most recent non-YouTube bind; each such bind overwrites it.
     */
    public Bitmap bitmap;
    List<NotesModel> list = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, so changes to that list show once the adapter is
     * notified.
     */
    public VideosAdapter(Context continator, List<NotesModel> list) {
        this.context = continator;
        this.list = list;
        inflater = LayoutInflater.from(continator);

    }

    @Override
    public VideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.notes_adapter_row1, parent, false);
        ViewHolder HolderView = new ViewHolder(convertView);
        return HolderView;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        holder.test_name.setText(list.get(position).getName());
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));

        // Any link containing "youtube" counts as a YouTube video; the thumbnail URL places the id
        // from CommonUtilities.getYouTubeId between the fixed prefix and "/0.jpg".
        if (list.get(position).getLink().contains("youtube")) {

            String v_id = "http://img.youtube.com/vi/" + CommonUtilities.getYouTubeId(list.get(position).getLink()) + "/0.jpg";
            Glide.with(context).load(v_id).into(holder.back_image);
            CommonUtilities._Log(CommonUtilities.logs.e, "youtube ", "link " + list.get(position).getLink() + " v_id " + v_id);
        } else {
            // If decoding throws an Exception, back_image is cleared.
            Glide.clear(holder.back_image);
            try {
                // The frame is fetched synchronously inside onBindViewHolder, so binding waits
                // until the call returns.
                bitmap = CommonUtilities.retriveVideoFrameFromVideo(list.get(position).getLink());
                CommonUtilities._Log(CommonUtilities.logs.e, " bitmap", " value " + bitmap + " Link " + list.get(position).getLink());
                holder.back_image.setImageBitmap(bitmap);
            } catch (Exception e) {
                holder.back_image.setImageDrawable(null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // An unlocked value of 0 shows the lock icon over a half-transparent overlay; any other
        // value shows the play icon over a black overlay at 0.6 alpha.
        if (list.get(position).getUnlocked() == 0) {
            holder.icon.setImageResource(R.drawable.video_lock512);
            holder.viewupper.setBackgroundColor(ContextCompat.getColor(context, R.color.opacity));
            holder.viewupper.setAlpha(0.5f);
        } else {
            holder.icon.setImageResource(R.drawable.video_play512);
            holder.viewupper.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            holder.viewupper.setAlpha(0.6f);
        }
        // With an empty link the icon is hidden, whatever the lock state.
        if (list.get(position).getLink().isEmpty()) {
            holder.icon.setVisibility(View.GONE);
        } else
            holder.icon.setVisibility(View.VISIBLE);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // holder.getAdapterPosition gives the row's position at tap time, not its
                    // position at bind time.
                    listener.ItemClicked(v, holder.getAdapterPosition());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews test_name;
        ImageView icon;
        RelativeLayout parent;
        ImageView back_image;
        View viewupper;

        public ViewHolder(View itemView) {
            super(itemView);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            back_image = (ImageView) itemView.findViewById(R.id.back_image);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            viewupper = (View) itemView.findViewById(R.id.viewupper);
        }
    }

    public void SetClickListener(ClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface ClickListener {
        void ItemClicked(View v, int position);
    }
}
