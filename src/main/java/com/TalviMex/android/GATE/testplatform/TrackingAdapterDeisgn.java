/*
 * Adapter that draws each SaveCurrentState as a numbered circle in the rowdialog_design layout. It
 * strips "Question " from the section label to get the number, then picks the circle background
 * and text colour from the attempt string and the status flags. The checks run in order and later
 * ones override earlier ones: green or blank from the attempt string, then red for not_answered,
 * then the mark border for mark_as_review, then the mark border plus a visible image for
 * mark_ans_review.
 */
package com.TalviMex.android.GATE.testplatform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapterDeisgn extends BaseAdapter {

    private LayoutInflater inflater;
    Context c;
    public static final String TAG = "TrackingAdapter";

    private ArrayList<SaveCurrentState> searchAttemptedTests;

    public TrackingAdapterDeisgn(Context context, ArrayList<SaveCurrentState> results) {
        searchAttemptedTests = results;
        inflater = LayoutInflater.from(context);
        this.c = context;
    }

    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return searchAttemptedTests.get(position);
    }
    /**
     * Set from the first item's number each time position 0 is bound.
     */
    int num;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog_design, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        String anst = searchAttemptedTests.get(position).getSectionName();
        // Removes every "Question " in the label; for example "Question 12" becomes "12", which is
        // shown as the circle's text.
        anst = anst.replaceAll("Question ","");

        CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "number "+ anst);


        if(position==0)
        {
            // parseInt throws NumberFormatException if the first label is not a plain integer once
            // "Question " is removed.
            num = Integer.parseInt(anst);
        }

        CommonUtilities.setTypeface(c,holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS,0);
        holder.attempt.setText(anst);
        // Hidden on each bind so a recycled row does not keep the image; only the mark_ans_review
        // branch shows it again.
        holder.image.setVisibility(View.GONE);
        // Any attempt string that contains "unattempted" gives a blank circle with black text;
        // anything else, including the default empty string, gives green with white text.
        if(!searchAttemptedTests.get(position).getAttempt().contains("unattempted")){
            holder.attempt.setTextColor(ContextCompat.getColor(c,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_green);
        }
        else {
            holder.attempt.setTextColor(ContextCompat.getColor(c,R.color.black));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_blank);
        }
        // Overrides the attempt colours; for example attempt "unattempted" with not_answered 1
        // ends as a red circle with white text.
        if(searchAttemptedTests.get(position).getNot_answered() == 1){
            holder.attempt.setTextColor(ContextCompat.getColor(c,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_red);
        }
        // Comes after the red check, so an item with both not_answered and mark_as_review set to 1
        // shows the mark border.
        if(searchAttemptedTests.get(position).getMark_as_review() == 1){
            holder.attempt.setTextColor(ContextCompat.getColor(c,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_mark);
        }
        // Uses the same mark border as mark_as_review; the only visible difference is the image
        // shown below.
        if(searchAttemptedTests.get(position).getMark_ans_review() == 1){
            holder.attempt.setTextColor(ContextCompat.getColor(c,R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_mark);
            holder.image.setVisibility(View.VISIBLE);
        }

         return convertView;
    }

    static class ViewHolder{
        TextView attempt;
        ImageView image;
        RelativeLayout relative_attempt;

        /**
         * Looks each child view up once per inflated row, so binding reuses these references.
         */
        public ViewHolder(View v){
            relative_attempt = (RelativeLayout)v.findViewById(R.id.relative_attempt);
            attempt = (TextView)v.findViewById(R.id.diagtext2);
            image = (ImageView)v.findViewById(R.id.showimage);
        }
    }

}
