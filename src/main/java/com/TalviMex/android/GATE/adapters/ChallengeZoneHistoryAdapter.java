/*
 * Binds a copied list of hosted-challenge history entries to a RecyclerView, one row per entry.
 * Each row shows the test name, a won or lost label with a thumbs-up or thumbs-down icon chosen by
 * whether the rank is 1, the date and the opponent text. It also shows an action button labelled
 * for analysis or play again, chosen by the play-again flag. Taps on a row's rank area go to the
 * ClickListener set through setClickListener, together with the row's adapter position and the
 * type value 2.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.ExpandableTextView;
import com.TalviMex.android.GATE.model.HostNewChallengeHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ChallengeZoneHistoryAdapter extends RecyclerView.Adapter<ChallengeZoneHistoryAdapter.CZHistoryViewHolder> {
    Context context;
    /**
     * This is a copy of the constructor's list. Edits to the caller's list are not seen, and edits
     * made through this field need a notify call before the rows redraw.
     */
    public List<HostNewChallengeHandler> handler;
    LayoutInflater inflater;
    ClickListener clickListener;

    /**
     * Receives the tapped view, the row position and a type code; this adapter sends only type 2,
     * from the rank area.
     */
    public interface ClickListener {
        void ItemClicked(View v, int position, int type);
    }

    public ChallengeZoneHistoryAdapter(Context c, List<HostNewChallengeHandler> mModels) {
        this.context = c;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Copied, so the adapter's row count stays as it was at construction until this field is
        // changed.
        this.handler = new ArrayList<>(mModels);

    }

    @Override
    public int getItemCount() {
        return handler.size();
    }

    @Override
    public CZHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is not attached here; RecyclerView attaches it itself.
        View v =inflater.inflate(R.layout.host_challenge_list_row,parent,false);
        CZHistoryViewHolder holder = new CZHistoryViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(CZHistoryViewHolder holder, final int position) {
        holder.topicName.setText(handler.get(position).getTestName());


        // Only a rank of exactly 1 counts as won; any other value, including 0, shows the loss
        // text and thumbs-down icon.
        if(handler.get(position).getRank()==1){
            holder.rank_text.setText(context
                    .getString(R.string.you_won));
            holder.rankCount.setImageResource(R.drawable.thumbs_up);
        }else{
            holder.rank_text.setText(context
                    .getString(R.string.you_loss));
            holder.rankCount.setImageResource(R.drawable.thumbs_down);
        }
        holder.date.setText(handler.get(position).getDate());

        // A play-again flag of 0 turns the button into an analysis button with green styling; any
        // nonzero value shows play again with blue styling.
        if(handler.get(position).getPlayAgain() == 0) {
            holder.play_again.setText(context.getString(R.string.analysis));
            holder.play_again.setBackgroundResource(R.drawable.green_round_btn_states);
        } else {
            holder.play_again.setText(context.getString(R.string.play_again));
            holder.play_again.setBackgroundResource(R.drawable.blue_btn_states);
        }
        // Typefaces are applied on every bind, so recycled rows get them too.
        holder.rank_text.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        holder.same_opponents.setText(handler.get(position).getOpponent());

    }

    /**
     * May be called after rows exist, because the click handler reads this field at click time;
     * while it is null, taps are ignored.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    class CZHistoryViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews rank_text ;
        CustomTextviews topicName ;


        CustomTextviews date;
        ImageView rankCount;
        LinearLayout rank;
        ExpandableTextView same_opponents;
        TextView play_again;
        public CZHistoryViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank);
            play_again = itemView.findViewById(R.id.play_again);
            rankCount = itemView.findViewById(R.id.rank_count);
            rank_text = itemView.findViewById(R.id.rank_txt);
            topicName = itemView.findViewById(R.id.topic_name);
            date = itemView.findViewById(R.id.date);
            same_opponents = itemView.findViewById(R.id.same_opponents);
            // Set once per holder; onBindViewHolder never hides the date.
            date.setVisibility(View.VISIBLE);

            // Attached once per holder, not per bind. getAdapterPosition is read at tap time, so
            // it reflects the row's current place and can be RecyclerView.NO_POSITION (-1) while
            // the row is being removed. That value is passed on as is.
            rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null)
                        clickListener.ItemClicked(v,getAdapterPosition(),2);
                }
            });

        }


    }
}
