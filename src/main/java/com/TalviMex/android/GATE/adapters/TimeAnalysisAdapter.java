/*
 * Fills a list with one row per TimeAnalysisHandler, showing the question number, topic and time,
 * plus a thumbs icon chosen from the saved value. The adapter keeps and reads the caller's list as
 * given.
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
import com.TalviMex.android.GATE.model.TimeAnalysisHandler;

import java.util.List;

/**
 * Adapter class to populate list with question-wise time analysis
 */
public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeViewHolder> {
    Context context;
    List<TimeAnalysisHandler> data;
    public TimeAnalysisAdapter( Context context, List<TimeAnalysisHandler> data) {
         this.context = context;
        this.data = data;
    }
    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.time_analysis_row, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        // Concatenated with an empty string so setText gets text rather than an int, which it
        // would treat as a resource id.
        holder.qno.setText(""+data.get(position).getQueNo());
        holder.topic_name.setText(data.get(position).getTopicNAme());
        holder.result.setText(data.get(position).getTime());
        // Reset to visible on each bind because a recycled holder may still be invisible from an
        // earlier row.
        holder.thumb.setVisibility(View.VISIBLE);
        // A saved value of 0 shows thumbs down and 1 shows thumbs up; any other value hides the
        // icon while keeping its space.
        if(data.get(position).getSaved() == 0){
            holder.thumb.setImageResource(R.drawable.thumbs_down);
        }else if(data.get(position).getSaved() == 1){
            holder.thumb.setImageResource(R.drawable.thumbs_up);
        }else{
            holder.thumb.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder{
        TextView qno, topic_name, result;
        ImageView thumb;
        public TimeViewHolder(View itemView) {
            super(itemView);
            qno = (TextView) itemView.findViewById(R.id.ques_no);
            topic_name = (TextView) itemView.findViewById(R.id.topic_name);
            result = (TextView) itemView.findViewById(R.id.result);
            thumb = (ImageView) itemView.findViewById(R.id.thumbsup_icon);
        }
    }
}
