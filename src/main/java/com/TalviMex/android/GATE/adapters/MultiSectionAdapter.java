/*
 * Shows one row per section, giving its name, question count, correct mark and negative mark. Rows
 * are recycled through a ViewHolder, which caches the views and sets the title fonts once. When
 * there is more than one section, each row's detail area starts collapsed and tapping the brief
 * header toggles it through CommonUtilities.expand/collapse, hiding the drop-down indicator while
 * expanded. With a single section the header is hidden.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.SectionInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

/**
 * This class displays each section with its question count and marks. With
 * more than one section the details of a section can be expanded and collapsed.
 */
public class MultiSectionAdapter extends BaseAdapter {
    /**
     * Sections in display order; the row count follows this list's size.
     */
    ArrayList<SectionInfo> sInfo;
    Context mContext;
    /**
     * Holds only the section most recently bound in getView.
     */
    SectionInfo secInfo;
    LayoutInflater inflater;

    public MultiSectionAdapter(Context mContext, ArrayList<SectionInfo> sInfo) {
        super();
        this.sInfo = sInfo;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return sInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return sInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * This holder class contains all the required view objects to add values
     * for each and every row
     */
    class ViewHolder {
        RelativeLayout secBrf, secDet;
        ImageView dropDownIcon;
        CustomTextviews secName, secQuesTitle, secCorrTitle, secIncorrTitle, secQues,
                secCorr, secIncorr;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;
        if (row == null) {
            holder = new ViewHolder();

            row = inflater.inflate(R.layout.multiple_sections, parent, false);

            holder.dropDownIcon = (ImageView) row.findViewById(R.id.expand_indicator);

            holder.secBrf = (RelativeLayout) row.findViewById(R.id.section_brief);
            holder.secDet = (RelativeLayout) row.findViewById(R.id.section_detail);
            holder.secName = (CustomTextviews) row.findViewById(R.id.section_name);
            holder.secQuesTitle = (CustomTextviews) row.findViewById(R.id.title_col1);
            holder.secCorrTitle = (CustomTextviews) row.findViewById(R.id.title_col2);
            holder.secIncorrTitle = (CustomTextviews) row.findViewById(R.id.title_col3);

            holder.secQues = (CustomTextviews) row.findViewById(R.id.col_val1);
            holder.secCorr = (CustomTextviews) row.findViewById(R.id.col_val2);
            holder.secIncorr = (CustomTextviews) row.findViewById(R.id.col_val3);

            // The three titles keep this bold font; the fonts set below on name and values are
            // replaced on every bind.
            holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,
                    Typeface.NORMAL);
            holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            holder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Each bind refills every value, so a recycled row never shows a previous section's data.
        secInfo = sInfo.get(position);

        // Applied on every bind, overriding the font chosen when the holder was created.
        holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        holder.secName.setText(secInfo.getSectionName());
        holder.secQues.setText(secInfo.getQuesCount());
        holder.secCorr.setText(secInfo.getCorrectMark());
        holder.secIncorr.setText(secInfo.getNegativeMark());

        // The background is set each time so recycled rows share one colour.
        int colorRes = ContextCompat.getColor(mContext, R.color.mainBack);

        row.setBackgroundColor(colorRes);

        // Every bind resets the row to collapsed, so a row expanded earlier comes back collapsed
        // after being scrolled out and reused.
        if (sInfo.size() > 1) {
            holder.secDet.setVisibility(View.GONE);
            holder.dropDownIcon.setVisibility(View.VISIBLE);

            // The click listener needs a final reference to this row's holder.
            final ViewHolder holder1 = holder;
            holder.secBrf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only while the detail area and its ancestors are visible, so
                    // the first tap after a bind expands.
                    if (holder1.secDet.isShown()) {
                        holder1.dropDownIcon.setVisibility(View.VISIBLE);
                        CommonUtilities.collapse(holder1.secDet);
                    } else {
                        holder1.dropDownIcon.setVisibility(View.GONE);
                        CommonUtilities.expand(holder1.secDet);
                    }
                }
            });

        } else
            holder.secBrf.setVisibility(View.GONE);

        return row;
    }
}
