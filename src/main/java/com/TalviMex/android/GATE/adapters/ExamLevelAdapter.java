/*
 * Lists exam levels in a RecyclerView, each row showing a coloured circle, the level name, its
 * test count and its attempted count. onBindViewHolder reads the ExamLevelHandler at the position
 * from mModels, tints the circle from a six-colour cycle and applies custom typefaces. mModels is
 * held by reference, so changes the caller makes show on the next rebind. A tap on the row swaps
 * in a background suited to the Android version, then reports the adapter position to the
 * ClickListener if one is set.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.MyBounceInterpolator;
import com.TalviMex.android.GATE.model.ExamLevelHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.List;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamViewHolder> {
    Context context;
    MyBounceInterpolator interpolator;

    ClickListener clickListener;

    /**
     * Six circle colours, picked by position modulo 6 so the rows cycle through them.
     */
    int color_list[]={
             R.color.l1,
             R.color.l2,
             R.color.l3,
             R.color.l4,
             R.color.l5,
             R.color.l6,
    };

    List<ExamLevelHandler> mModels;

    public ExamLevelAdapter(Context context, List<ExamLevelHandler> mModels) {
        this.context = context;
        this.mModels = mModels;
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_lvl_id_row, parent, false);

        ExamViewHolder viewHolder = new ExamViewHolder(row);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {

            //-------------for circle colour-----------
            LayerDrawable background = (LayerDrawable) holder.linearlayout_circle.getBackground();
            // Precondition: the circle's background is a LayerDrawable with a GradientDrawable
            // layer whose id is shape_id; otherwise a cast or the setColor call fails.
            GradientDrawable vLayer = (GradientDrawable) background.findDrawableByLayerId(R.id.shape_id);
            // Position 7 gives 7 % 6 = 1, so the eighth row uses R.color.l2, and the first and
            // seventh rows share l1.
            vLayer.setColor(ContextCompat.getColor(context, color_list[position%6]));

            holder.examLvlName.setText(mModels.get(position).getExamLvlName());
            holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            // Appending "" turns the count into a String; an int passed to setText would be read
            // as a string resource id.
            holder.attemptCount.setText(mModels.get(position).getTotalAttemptedTests()+"");
            holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
            holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            try{
                holder.txt_level.setText("Tests");

            }catch(Exception e){
                e.printStackTrace();
            }

            // The total is wrapped in a Spannable with a NORMAL style span over its full length;
            // for 12 the span covers indices 0 to 2.
            String digitsCount = mModels.get(position).getTotalTests()+"";
            Spannable spannableText = new SpannableString(digitsCount);
            spannableText.setSpan(new StyleSpan(Typeface.NORMAL), 0, digitsCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.testCounts.setText( spannableText);
            // Typefaces are applied again after the texts are set; examLvlName gets style 1 here,
            // against style 0 above.
            holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 1);
            holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.OSWALD, 0);
            holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
            holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews examLvlName, testCounts;
        CustomTextviews attemptIcon, attemptCount;
        CustomTextviews txt_level;
        LinearLayout linearlayout_circle;
        RelativeLayout row;

        public ExamViewHolder(View row) {
            super(row);

            linearlayout_circle=row.findViewById(R.id.linearlayout_circle);
            examLvlName = (CustomTextviews) row.findViewById(R.id.exam_levels_name);
            testCounts = (CustomTextviews) row.findViewById(R.id.test_count);
            attemptCount = (CustomTextviews) row.findViewById(R.id.attempt_count);
            attemptIcon = (CustomTextviews) row.findViewById(R.id.attempt_icon);
            txt_level = (CustomTextviews) row.findViewById(R.id.txt_level);


            this.row = (RelativeLayout)row.findViewById(R.id.mRow);

            // The listener is set once per holder, so it reads the position through
            // getAdapterPosition at tap time rather than keeping the one from bind time.
            this.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Lollipop and later get the ripple selector. Jelly Bean up to KitKat use
                    // setBackground, which exists from API 16. Older versions fall back to
                    // setBackgroundResource.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ExamViewHolder.this.row.setBackground(ContextCompat.getDrawable(context,R.drawable.dashboard_row_ripple_selector_new));

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ExamViewHolder.this.row.setBackground(ContextCompat.getDrawable(context,R.drawable.dashboard_row_states_new));

                    } else {
                        try {
                            ExamViewHolder.this.row.setBackgroundResource(R.drawable.dashboard_row_states_new);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The background changes even when no listener is registered.
                    if (clickListener != null) {
                        clickListener.ItemClicked(v, (int) getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    /**
     * Replaces any earlier listener; null stops click reports while taps still change the
     * background.
     */
    public void setClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
