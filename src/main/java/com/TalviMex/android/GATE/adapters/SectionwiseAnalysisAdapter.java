/*
 * Shows one row per section of a test analysis: section name, score, attempted over total
 * questions, and correct over incorrect answers. The incorrect count is derived during binding
 * from the attempt and correct strings, so both must parse as integers.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.SectionwiseAnalysisHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.List;

public class SectionwiseAnalysisAdapter extends RecyclerView.Adapter<SectionwiseAnalysisAdapter.CustomViewHolder> {

    Context context;
    List<SectionwiseAnalysisHandler> data;
    LayoutInflater inflater;

    public SectionwiseAnalysisAdapter(Context context, List<SectionwiseAnalysisHandler> secList) {
        this.context = context;
        this.data = secList;
        // The inflater is built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sectionwise_row, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "sec_name", "sec_name= " + data.get(position).getSec_name());
        viewHolder.sectionName.setText(data.get(position).getSec_name());
        viewHolder.score.setText(data.get(position).getSec_score());
        viewHolder.attemptTotalText.setText(data.get(position).getSec_attempt() + "/" + data.get(position).getSec_ques());
        // Incorrect equals attempted minus correct, so attempt "12" with correct "9" shows "9/3".
        // An empty or non-numeric value throws NumberFormatException while the row is bound.
        int incorrectValue = Integer.parseInt(data.get(position).getSec_attempt()) - Integer.parseInt(data.get(position).getSec_correct());
        viewHolder.correctWrongText.setText(data.get(position).getSec_correct() + "/" + incorrectValue);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView sectionName, score, correctWrongText, attemptTotalText;

        public CustomViewHolder(View convertView) {
            super(convertView);
            sectionName = (TextView) convertView.findViewById(R.id.section_name);
            attemptTotalText = (TextView) convertView.findViewById(R.id.attempt_total);
            correctWrongText = (TextView) convertView.findViewById(R.id.correct_wrong);
            score = (TextView) convertView.findViewById(R.id.score);

        }
    }

}
