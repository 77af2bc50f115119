/*
 * Binds upcoming challenge models to RecyclerView rows showing test name, host, question count
 * with duration, category, wrapped tag chips and a collapsible details section. The constructor
 * copies the models, onCreateViewHolder inflates a row, and onBindViewHolder fills it, rebuilding
 * the tag chips from scratch on every bind. Expanded state lives in a position-keyed flag map,
 * which the DETAILS button flips before forcing a full rebind. A JOIN tap goes to the
 * ClickListener registered through SetClickListener and is ignored while none is set.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.UpcomingChallengeHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingChallengesAdapter extends RecyclerView.Adapter<UpcomingChallengesAdapter.MyViewHolder> {
    Context context;
    ClickListener clickListener;
    /**
     * Whether each position's details show. A DETAILS click flips its own row's flag.
     */
    SparseBooleanArray flag = new SparseBooleanArray();
    LayoutInflater inflater;
    /**
     * Scratch fields reused by onBindViewHolder for the current row's tag array and tag object;
     * between binds they hold whatever the last bind left.
     */
    JSONArray arr;
    JSONObject obj;
    List<UpcomingChallengeHandler> handler = new ArrayList<>();

    /**
     * Copies mModels into a new ArrayList, so later changes to the caller's list do not reach the
     * adapter. The context must be an Activity, because onBindViewHolder casts it to one to read
     * the screen width.
     */
    public UpcomingChallengesAdapter(Context context, List<UpcomingChallengeHandler> mModels) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new ArrayList<>(mModels);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.upcoming_chlng_row, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.test_name.setText(handler.get(position).getTestName());
        holder.host_name.setText("Hosted by " + handler.get(position).getHostName());
        // The time value passes through Integer.valueOf and back to a string before
        // CommonUtilities.convertTime formats it for the "Ques | time" line.
        String time = CommonUtilities.convertTime("" + Integer.valueOf(handler.get(position).getTime()));
        holder.que_time.setText(handler.get(position).getQuestions() + " Ques  |  " + time);
        holder.cat_name.setText(handler.get(position).getCatName());

        // A recycled holder still holds the previous row's tag rows, so they are removed and one
        // empty horizontal row is added as the first line of chips; the child-count check is
        // always true right after removeAllViews.
        holder.tagview.removeAllViews();
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.HORIZONTAL);

        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (holder.tagview.getChildCount() <= 0)
            holder.tagview.addView(parent);
        // Shared by every chip; the margins are raw pixels, 5 on each side, and their 10 px
        // horizontal total is added back into tag_width below.
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int topMargin = 5;
        int bottomMargin = 5;
        int leftMargin = 5;
        int rightMargin = 5;
        LLParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // check device version
        WindowManager wm = ((Activity) context).getWindowManager();
        Point point = new Point();
        int screenWidth;
        // Chips wrap against the full display width, not against the width of tagview itself.
        if (Build.VERSION.SDK_INT >= 13) {
            wm.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;//screen_width
        }

        // Any exception here, such as a missing tags array or a tag without "name", stops chip
        // placement for this row; chips already placed stay.
        try {


            arr = handler.get(position).getTags();
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                String tag = obj.getString("name");

                // put the tag in the first row with room left, or start a new row after the last one
                for (int j = 0; j < holder.tagview.getChildCount(); j++) {
                    LinearLayout v = (LinearLayout) holder.tagview.getChildAt(j);
                    TextView textView = new TextView(context);
                    CommonUtilities.setTypeface(context, textView, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    textView.setText(tag);
                    textView.setTextSize(16);
                    textView.setLayoutParams(LLParams);
                    textView.setPadding(10, 5, 10, 5);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.dullgrey));
                    // measure(0, 0) requests an unconstrained size, which gives the row's natural
                    // width from the chips it already holds.
                    v.measure(0, 0);
                    // The space left is compared with the new tag's width, margins included.
                    int width_left = screenWidth - v.getMeasuredWidth();
                    textView.measure(0, 0);
                    // Example: on a 1080 px screen, a row measuring 900 leaves 180; a chip
                    // measuring 150 needs 160 and joins this row, while one measuring 175 needs
                    // 185 and moves on to the next row.
                    int tag_width = textView.getMeasuredWidth() + leftMargin + rightMargin;
                    try {
                        if (width_left >= tag_width) {
                            v.addView(textView);
                            v.invalidate();
                            break;
                        } else if (j == holder.tagview.getChildCount() - 1) {
                            LinearLayout tb = new LinearLayout(context);
                            tb.setOrientation(LinearLayout.HORIZONTAL);
                            tb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            tb.addView(textView);
                            holder.tagview.addView(tb);
                            tb.invalidate();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {

        }
        holder.tagview.invalidate();

        CommonUtilities.setTypeface(context, holder.details, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // SparseBooleanArray returns false for unseen positions, so rows start collapsed with the
        // DETAILS label.
        holder.details.setText(flag.get(position) ? "HIDE" : "DETAILS");
        holder.brief_details.setVisibility(flag.get(position) ? View.VISIBLE : View.GONE);
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the position captured at bind time; the holder is updated at once, then
                // notifyDataSetChanged rebinds every visible row from the flag map.
                if (!flag.get(position)) {

                    holder.details.setText("HIDE");
                    holder.brief_details.setVisibility(View.VISIBLE);
                    flag.put(position, true);
                    notifyDataSetChanged();

                } else {

                    holder.details.setText("DETAILS");
                    holder.brief_details.setVisibility(View.GONE);
                    flag.put(position, false);
                    notifyDataSetChanged();
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return handler.size();
    }


    /**
     * Looks up each row view once, when the holder is created; the JOIN listener is attached here
     * rather than at bind, and it reads the holder's current position when tapped.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        Button details;
        LinearLayout brief_details, tagview;
        CustomTextviews test_name, host_name, que_time, cat_name, join;

        public MyViewHolder(View itemView) {
            super(itemView);

            details = (Button) itemView.findViewById(R.id.testdetails);
            test_name = (CustomTextviews) itemView.findViewById(R.id.hosted_test_name);
            host_name = (CustomTextviews) itemView.findViewById(R.id.hosted_name);
            que_time = (CustomTextviews) itemView.findViewById(R.id.que_n_time);
            cat_name = (CustomTextviews) itemView.findViewById(R.id.category_name);
            join = (CustomTextviews) itemView.findViewById(R.id.join);
            tagview = (LinearLayout) itemView.findViewById(R.id.tags);
            brief_details = (LinearLayout) itemView.findViewById(R.id.brief_details);
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // not bound, and that value is passed on as is.
                    if (clickListener != null)
                        clickListener.ItemClicked(v, getAdapterPosition());

                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null stops JOIN taps from being reported.
     */
    public void SetClickListener(ClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

}
