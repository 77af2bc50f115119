/*
 * Binds ProductListHandler records to card rows. Each row shows the product name, a left strip
 * whose colour cycles through six colours by position, and test, video and PDF counts. Each count
 * group is hidden when its value is zero or less. Each count becomes a label with singular or
 * plural wording and the number in bold. The fields tcount, vcount and pcount are scratch values,
 * rewritten on every bind before use. A tap on the card goes to the ClickListener set through
 * SetClickListener, with the row's current adapter position.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.List;

public class SubcategoriesTopicsAdapter extends RecyclerView.Adapter<SubcategoriesTopicsAdapter.MyViewHolder> {

    Context context;
    List<ProductListHandler> mModels;
    ClickListener clickListener;
    private String vcount;
    private String tcount;
    private String pcount;

    public SubcategoriesTopicsAdapter(Context context, List<ProductListHandler> data) {
        this.context = context;
        this.mModels = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.exam_lvl_id_row2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {

        holder.topicName.setText(mModels.get(position).getProductName());
        // cycles the left level strip through six colours
        int num = (position) % 6;
        // For example, position 7 gives 7 % 6 = 1 and so colour l2; the pattern repeats every six
        // rows.
        switch (num) {
            case 0:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;

        }


        // The counts are turned into strings so their lengths can mark the bold span later, and
        // Integer.parseInt reads them back: 12 becomes "12", so two characters are bold.
        String testCount = "" + mModels.get(position).getTotalTests();
        String videoCount = "" + mModels.get(position).getVideo_count();
        String pdfCount = "" + mModels.get(position).getPdf_count();

        // More than one test gives the plural "Tests" and exactly one gives "Test". Zero or below
        // hides the group, but the label is still built so the span below has text to cover.
        if (Integer.parseInt(testCount) > 1) {
            holder.linear_test.setVisibility(View.VISIBLE);
            tcount = testCount + " Tests";
            holder.testCounts.setVisibility(View.VISIBLE);
            holder.test_icon.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(testCount) == 1) {
            holder.linear_test.setVisibility(View.VISIBLE);
            tcount = testCount + " Test";
            holder.testCounts.setVisibility(View.VISIBLE);
            holder.test_icon.setVisibility(View.VISIBLE);
        } else {
            holder.linear_test.setVisibility(View.GONE);
            tcount = testCount + " Test";
            holder.testCounts.setVisibility(View.GONE);
            holder.test_icon.setVisibility(View.GONE);
        }

        // Videos follow the same three cases, with "Videos" used only for counts above one.
        if (Integer.parseInt(videoCount) > 1) {
            holder.linear_video.setVisibility(View.VISIBLE);
            vcount = videoCount + " Videos";
            holder.videos_count.setVisibility(View.VISIBLE);
            holder.video_icon.setVisibility(View.VISIBLE);
            CommonUtilities._Log(CommonUtilities.logs.e, "Videos ", "videocounts " + videoCount + " vcount " + vcount + " show " + holder.videos_count.getVisibility());
        } else if (Integer.parseInt(videoCount) == 1) {
            holder.linear_video.setVisibility(View.VISIBLE);
            vcount = videoCount + " Video";
            holder.videos_count.setVisibility(View.VISIBLE);
            holder.video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.linear_video.setVisibility(View.GONE);
            vcount = videoCount + " Video";
            holder.videos_count.setVisibility(View.GONE);
            holder.video_icon.setVisibility(View.GONE);
        }

        // The PDF label reads "PDF" in both the plural and the single case; only visibility
        // changes, and the group is hidden at zero or below.
        if (Integer.parseInt(pdfCount) > 1) {
            holder.linear_pdf.setVisibility(View.VISIBLE);
            pcount = pdfCount + " PDF";
            holder.pdf_count.setVisibility(View.VISIBLE);
            holder.pdf_icon.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(pdfCount) == 1) {
            holder.linear_pdf.setVisibility(View.VISIBLE);
            pcount = pdfCount + " PDF";
            holder.pdf_count.setVisibility(View.VISIBLE);
            holder.pdf_icon.setVisibility(View.VISIBLE);
        } else {
            holder.linear_pdf.setVisibility(View.GONE);
            pcount = pdfCount + " PDF";
            holder.pdf_count.setVisibility(View.GONE);
            holder.pdf_icon.setVisibility(View.GONE);
        }

        // the number part of each label is shown in bold
        Spannable spanVideos = new SpannableString(vcount);
        // The span runs from 0 to the length of the number string, which is always a prefix of its
        // label, so "3 Videos" bolds only "3".
        spanVideos.setSpan(new StyleSpan(Typeface.BOLD), 0, videoCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable spanTest = new SpannableString(tcount);
        spanTest.setSpan(new StyleSpan(Typeface.BOLD), 0, testCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable spanPdf = new SpannableString(pcount);
        spanPdf.setSpan(new StyleSpan(Typeface.BOLD), 0, pdfCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        holder.testCounts.setText(spanTest);
        holder.videos_count.setText(spanVideos);
        holder.pdf_count.setText(spanPdf);
        // Fonts are set on every bind: the topic name in bold and the three counts in normal
        // weight.
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.videos_count.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.pdf_count.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the background of txt_level is set, which makes it the coloured strip; its text is
         * never set here.
         */
        CustomTextviews topicName, testCounts, videos_count, pdf_count, txt_level;
        LinearLayout linear_test, linear_video, linear_pdf;
        ImageView test_icon, video_icon, pdf_icon;
        CardView row;

        public MyViewHolder(View itemView) {

            super(itemView);
            linear_test = itemView.findViewById(R.id.linear_test);
            linear_pdf = itemView.findViewById(R.id.linear_pdf);
            linear_video = itemView.findViewById(R.id.linear_video);
            pdf_icon = itemView.findViewById(R.id.pdf_icon);
            test_icon = itemView.findViewById(R.id.test_icon);
            video_icon = itemView.findViewById(R.id.video_icon);
            topicName = itemView.findViewById(R.id.exam_levels_name);
            testCounts = itemView.findViewById(R.id.test_count);
            videos_count = itemView.findViewById(R.id.videos_count);
            pdf_count = itemView.findViewById(R.id.pdf_count);
            txt_level = itemView.findViewById(R.id.text_color_left);
            row = itemView.findViewById(R.id.mRow);
            // The whole card takes the tap, and the position is read when the tap happens rather
            // than when the row was bound.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
