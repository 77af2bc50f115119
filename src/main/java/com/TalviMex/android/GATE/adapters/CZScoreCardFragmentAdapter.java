/*
 * Fills ListView rows of a challenge score card from a list of CZ_Score_data, showing each
 * player's name, score, correct count, wrong count and result. getView reuses a recycled row
 * through the ViewHolder stored in its tag and computes wrong answers as attempts minus correct.
 * It picks the result text, colour and icon from the rank string. The signed-in user's id comes
 * from SharedPrefManager, so the current player's row reads a personal won or lost message.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.CZ_Score_data;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

/**
 * ListView adapter for challenge score card rows. OnLayoutChangeListener is implemented with an
 * empty body; each row's thumb icon is set once by a global-layout listener that removes itself.
 */
public class CZScoreCardFragmentAdapter extends BaseAdapter
implements View.OnLayoutChangeListener{

    Context mContext;
    ArrayList<CZ_Score_data> sList;
    LayoutInflater inflater;
    /**
     * These fields are overwritten on each getView call, so they only ever hold the values of the
     * row bound last.
     */
    String rank,correct;


    public CZScoreCardFragmentAdapter(Context context, ArrayList<CZ_Score_data> mList)
    {
        super();

        this.mContext = context;
        this.sList = mList;
        this.inflater = LayoutInflater.from(mContext);

        CommonUtilities._Log(CommonUtilities.logs.e,"CZScoreCardFragmentAdapter ","here ");

    }
   
	@Override
    public int getCount() {
        return sList.size();
    }

    @Override
    public Object getItem(int position) {
        return sList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated only when the ListView has none to recycle; otherwise the holder
        // tagged on the recycled view is reused, so every field below must be set on each bind to
        // clear values left from a previous item.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.challenge_score_card_row,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.uName.setText(sList.get(position).getUserName());
        holder.score.setText(sList.get(position).getScore());
        try {
            // Attempts and correct arrive as strings; for attempt "10" and correct "7" the row
            // shows 3, and any non-numeric value such as "wait" throws and shows "wait" instead.
            int wrong_attempt = Integer.parseInt(sList.get(position).getAttempt()) - Integer.parseInt(sList.get(position).getCorrect());
            holder.wrong_count.setText("" + wrong_attempt);
        }catch (Exception e){
            holder.wrong_count.setText("wait");
        }
        // This check runs after the arithmetic, so "User Left" replaces whatever the try block
        // wrote.
        if (sList.get(position).getCorrect().equalsIgnoreCase("User Left")) {
            holder.wrong_count.setText("User Left");
        }

        final ViewHolder holder1 = holder;
        correct = sList.get(position).getCorrect();
        rank = sList.get(position).getRank();
        // Only the exact lowercase "wait" becomes "waiting...", because this comparison is
        // case-sensitive, unlike the rank checks below.
        String correctWaiting = correct.equals("wait") ? "waiting..." : correct;
        holder.correct.setText(correctWaiting);

        CommonUtilities._Log(CommonUtilities.logs.e,"rank","rank= "+rank +" position "+position);

        // The "wait" branch clears compound drawables so that a recycled row which had a thumb
        // icon does not keep it.
        if(rank.equalsIgnoreCase("wait")){
            holder.rank.setText("wait");
            holder.rank.setTextColor(Color.parseColor("#222222"));
            holder.rank.setTypeface(Typeface.DEFAULT);
            holder.rank.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else if(rank.equalsIgnoreCase("winner")){
            holder.rank.setTextColor(Color.parseColor("#039fda"));
            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);

            // Compares this row's user id, ignoring case, with the stored "user_id" preference to
            // choose the personal message.
            if(sList.get(position).getUserid().equalsIgnoreCase(SharedPrefManager.getPrefVal(mContext, "user_id"))){
                holder.rank.setText(mContext.getString(R.string.you_won));
            }else {
                holder.rank.setText("WON");
            }

            final ViewHolder holder2 = holder;
            // The icon is attached on the next layout pass and the listener then removes itself,
            // so each bind sets the drawable once; bounds are fixed at 24 by 24 pixels, the units
            // setBounds uses.
            holder.rank.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Drawable img = ContextCompat.getDrawable(mContext,R.drawable.thumbs_up);
                    img.setBounds(0,0,24,24);
                    holder2.rank.setCompoundDrawables(null,img,null,null);

                    holder2.rank.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }else {
            // Any rank other than "wait" or "winner", compared ignoring case, is shown as a loss
            // with the thumbs_down icon.
            holder.rank.setTextColor(Color.parseColor("#039fda"));
            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);

            if(sList.get(position).getUserid().equalsIgnoreCase(SharedPrefManager.getPrefVal(mContext, "user_id"))){
                holder.rank.setText(mContext.getString(R.string.you_loss));
            }else {
                holder.rank.setText("LOST");
            }

            final ViewHolder holder2 = holder;
            holder.rank.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Drawable img = ContextCompat.getDrawable(mContext,R.drawable.thumbs_down);
                    img.setBounds(0,0,24,24);
                    holder2.rank.setCompoundDrawables(null,img,null,null);

                    holder2.rank.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        return convertView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    /**
     * Caches the five TextViews of one row so that findViewById runs only when the row is
     * inflated.
     */
    class ViewHolder {
        TextView uName,score,correct,rank,wrong_count;

        public ViewHolder(View view) {
            wrong_count = (TextView) view.findViewById(R.id.wrong_count);
            uName = (TextView) view.findViewById(R.id.scard_uname);
            correct = (TextView) view.findViewById(R.id.scard_correct);
            score = (TextView) view.findViewById(R.id.scard_score);
            rank = (TextView) view.findViewById(R.id.scard_rank);
        }
    }
}
