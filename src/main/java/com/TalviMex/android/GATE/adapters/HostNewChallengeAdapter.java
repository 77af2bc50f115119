/*
 * Lists past challenges, each row showing the test name, a won or lost label with a thumb icon,
 * the opponent text and a play-again control. The constructor copies the given models into its own
 * list, so later changes to the caller's list are not seen. Play-again taps go to the
 * ClickListener with the row position and type 2.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.ExpandableTextView;
import com.TalviMex.android.GATE.model.HostNewChallengeHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class HostNewChallengeAdapter extends RecyclerView.Adapter<HostNewChallengeAdapter.MyViewHolder>  {
    /**
     * The adapter's own copy of the rows, read by the bind and count methods.
     */
    public List<HostNewChallengeHandler> handler;
    LayoutInflater inflater;
    Context context;
    ClickListener clickListener;

    public HostNewChallengeAdapter(Context context,List<HostNewChallengeHandler> models){
        this.context=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copied rather than stored, so the caller's list and this one can change independently.
        handler=new ArrayList<>(models);
    }

    @Override
    public int getItemCount() {
        return handler.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.host_challenge_list_row,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.topicName.setText(handler.get(position).getTestName());
        // Rank 1 counts as a win; any other rank, including 0, shows as a loss.
        if(handler.get(position).getRank()==1){
            holder.rank_text.setText("You Won");
            holder.rankCount.setImageResource(R.drawable.thumbs_up);
        }else{
            holder.rank_text.setText("You Lost");
            holder.rankCount.setImageResource(R.drawable.thumbs_down);
        }
        holder.rank_text.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        // The opponent text goes into an ExpandableTextView.
        holder.same_opponents.setText(handler.get(position).getOpponent());
    }
    public void setClickListener(ClickListener clickListener) {
        this.clickListener=clickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView play_again;
        ImageView rankCount;
        CustomTextviews rank_text,topicName;
        ExpandableTextView same_opponents;
        public MyViewHolder(View itemView) {
            super(itemView);
            play_again = itemView.findViewById(R.id.play_again);
            rankCount=itemView.findViewById(R.id.rank_count);
            rank_text=itemView.findViewById(R.id.rank_txt);
            topicName=itemView.findViewById(R.id.topic_name);
            same_opponents=itemView.findViewById(R.id.same_opponents);
            // Only play_again is clickable; taps are dropped while no listener is set.
            play_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The constant 2 is passed as the type for every play-again tap.
                        clickListener.ItemClicked(view, getAdapterPosition(), 2);
                    }
                }
            });
        }
    }
    public interface ClickListener {
        void ItemClicked(View view, int position, int type);
    }
}
