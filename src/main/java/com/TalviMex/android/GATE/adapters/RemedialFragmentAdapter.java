/*
 * Binds a list of RemedialListHandler records to test rows. Each row uses one of two layouts,
 * chosen by the view_type given at construction. The row's button reads Take Test, Resume or
 * Analysis, depending on whether the test was taken or has a saved resume row in the database. The
 * user can expand a weak-topic list that is parsed from a JSON array string. Taps on the button
 * and on the weak-topics label go to the ClickListener set through SetClickListener, with the
 * row's adapter position. Only the three-argument constructor sets dbHelper and mModels, so
 * binding needs that constructor.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.model.RemedialListHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.List;

import org.json.JSONArray;

public class RemedialFragmentAdapter extends RecyclerView.Adapter<RemedialFragmentAdapter.MyViewHolder> {


    private ClickListener clickListener;
    private View weakTopicView;
    private String tcount;
    /**
     * A value of 1 selects the brief row layout and any other value selects the full layout; it is
     * fixed for the whole adapter, so the per-item viewType passed by RecyclerView is ignored.
     */
    int view_type;
    DBHelper dbHelper;
    Context context;
    /**
     * The caller's list reference is kept as is, so addItem also grows the list the caller holds.
     */
    private List<RemedialListHandler> mModels;

    public RemedialFragmentAdapter(Context context) {
        this.context = context;
    }

    public RemedialFragmentAdapter(Context context, List<RemedialListHandler> models, int view_type) {
        this.view_type = view_type;
        this.dbHelper = CommonUtilities.getDBObject(context);
        this.context = context;
        this.mModels = models;
    }

    /**
     * Appends at the end, then redraws every row with notifyDataSetChanged rather than a
     * single-item insert notification.
     */
    public void addItem(RemedialListHandler dataObj) {
        mModels.add(dataObj);
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (view_type == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);

        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        RemedialListHandler model = mModels.get(position);
        holder.testName.setText(model.getTest_name());
        // The time and question line shows only when both values are non-zero; for example,
        // total_time 0 with 20 questions hides it.
        if (model.getTotal_time() != 0 && model.getTotal_questions() != 0)
        {
            holder.testTimeQues.setVisibility(View.VISIBLE);
            holder.testTimeQues.setText("Time: " + CommonUtilities.convertTime("" + model.getTotal_time()) + " | " + "Ques: " + model.getTotal_questions());
        }
        else
        {
            holder.testTimeQues.setVisibility(View.GONE);
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "RFA", "ttaken=" + model.getTtakenid() + " test_id=" + model.getTest_id());
        // A taken-id of "" or "0" means no recorded attempt, so the button offers Take Test or
        // Resume; any other id shows Analysis.
        if ( model.getTtakenid().equalsIgnoreCase("") || model.getTtakenid().equalsIgnoreCase("0")) {
            // An empty test id skips the database lookup and falls back to Take Test.
            if (!model.getTest_id().equalsIgnoreCase("")) {
                // quotes are doubled so the id cannot break out of the SQL literal
                int resumeCheck = dbHelper.getFullCount("resume_test", "test_id like '" + model.getTest_id().replace("'", "''") + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                CommonUtilities._Log(CommonUtilities.logs.e, "RFA", "resumeCheck=" + resumeCheck);
                // Any positive count for this test id and the user id stored in SharedPrefManager
                // labels the button Resume.
                holder.takeTest.setText(resumeCheck > 0 ? "Resume" : "Take Test");

            } else {
                holder.takeTest.setText("Take Test");
            }
        } else {
            holder.takeTest.setText("Analysis");
        }
        // The label is hidden only for an empty string; otherwise it is shown with the list
        // collapsed.
        if (model.getWeak_topics().equalsIgnoreCase("")) {
            holder.weakTopics.setVisibility(View.GONE);
        } else {
            holder.weakTopics.setVisibility(View.VISIBLE);
        }
        // A recycled holder may come from an expanded row, so the inflated topic rows are cleared
        // and the container is hidden before reuse.
        holder.weakTopicsRow.removeAllViews();
        holder.rl2.setVisibility(View.GONE);
        CommonUtilities.setTypeface(context, holder.testName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(context, holder.testTimeQues, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.weakTopics, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.takeTest, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * ItemClicked fires for the take-test button; ItemClicked2 fires for the weak-topics label,
     * after the expand or collapse has been applied.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position);

        void ItemClicked2(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView testName;
        TextView testTimeQues;
        TextView weakTopics;
        Button takeTest;
        LinearLayout weakTopicsRow;
        RelativeLayout rl2;

        MyViewHolder(View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.test_name);
            testTimeQues = itemView.findViewById(R.id.test_time_ques);
            weakTopics = itemView.findViewById(R.id.weak_topics);
            takeTest = itemView.findViewById(R.id.take_test);
            weakTopicsRow = itemView.findViewById(R.id.weak_topics_row);
            rl2 = itemView.findViewById(R.id.rl2);
            takeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The position is read at click time, so it reflects items that have
                        // shifted since the row was bound.
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });
            weakTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder detached from any position reports NO_POSITION, and the mModels.get
                    // calls below would fail with it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    CommonUtilities._Log(CommonUtilities.logs.e, "weakTopicsRow", "topics=" + mModels.get(getAdapterPosition()).getWeak_topics() + " cardView2.isShown()=" + rl2.isShown());
                    // toggles the list of weak topics below the row
                    if (!rl2.isShown()) {
                        rl2.setVisibility(View.VISIBLE);
                        String topicName = mModels.get(getAdapterPosition()).getWeak_topics();
                        JSONArray jsonArray = null;
                        try {
                            // The weak-topics string must be a JSON array, and each entry becomes
                            // a numbered row: ["Graphs","Trees"] gives "1) Graphs" and "2) Trees".
                            // If parsing fails, the exception is printed and rl2 stays visible
                            // with only the rows added before the failure.
                            jsonArray = new JSONArray(topicName);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // The context is cast to Activity to get its inflater; a
                                // non-Activity context throws ClassCastException, which the catch
                                // below absorbs.
                                weakTopicView = ((Activity) context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                                TextView textView = (TextView) weakTopicView.findViewById(R.id.weak_topic_name);
                                int slNo = i + 1;
                                textView.setText(slNo + ") " + jsonArray.get(i).toString());
                                weakTopicsRow.addView(weakTopicView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        weakTopicsRow.removeAllViews();
                        rl2.setVisibility(View.GONE);
                    }
                    if (clickListener != null) {
                        clickListener.ItemClicked2(view, getAdapterPosition());
                    }
                }
            });
        }
    }


}
