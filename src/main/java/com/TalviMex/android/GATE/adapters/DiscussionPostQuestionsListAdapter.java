/*
 * Shows a discussion thread's posts in a RecyclerView, one row per DiscussionPostPage_Handler.
 * Each row carries the poster name, date, HTML question body, a comment count, a circular avatar
 * and an optional list of answer options. onCreateViewHolder inflates the row, and MyViewHolder
 * sends taps on the reply, comment-count and row views to one handler. onBindViewHolder fills
 * every view from the item at that position. The constructor copies the incoming list, while
 * notifyChange swaps in the caller's list and add appends to whichever list is current; both then
 * rebind every row.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.DiscussionPostPage_Handler;
import com.TalviMex.android.GATE.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPostQuestionsListAdapter extends RecyclerView.Adapter<DiscussionPostQuestionsListAdapter.MyViewHolder> {
    Context mContext;
    LayoutInflater inflater;
    /**
     * Backing data: a private copy after construction, but notifyChange replaces it with the
     * caller's own list object.
     */
    ArrayList<DiscussionPostPage_Handler> list;
    ClickListener clickListener;
    /**
     * Iterator over the current item's option keys; it is reassigned on every bind that has
     * options, so it carries nothing from one row to the next.
     */
    private Iterator<String> keys;

    public DiscussionPostQuestionsListAdapter(Context context, ArrayList<DiscussionPostPage_Handler> list) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Only the list is copied; the handler objects inside it are shared with the caller.
        this.list = new ArrayList<>(list);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.discussion_post_page_content, parent, false);
        final MyViewHolder holder = new MyViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        DiscussionPostPage_Handler tempo = list.get(position);
        holder.responderName.setText(tempo.getUname());
        holder.question_date.setText(tempo.getPostDate());
        CommonUtilities.setTypeface(mContext, holder.question_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(mContext, holder.responderName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.questionData.setHtmlFromString(tempo.getQuestion(), new HtmlTextView.RemoteImageGetter());
        // Builds the label in two steps, so an answer count of 3 gives "Comments (3)".
        String discussionPost = "Comments (" + list.get(position).getAnswerCount();
        holder.answers.setText(discussionPost + ")");
        CommonUtilities.setTypeface(mContext, holder.answers, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // The avatar URL is the server address string resource followed by the item's image path.
        String url = mContext.getString(R.string.talvimex_address) + tempo.getUimg();

        // Loads as a bitmap so setResource below receives a Bitmap it can wrap; no_image_icon
        // shows while loading and when loading fails.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.userPic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Returns without drawing when there is no context to supply Resources.
                        if (mContext == null) return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        // setCircular crops the drawable to a circle, so the avatar appears round.
                        circularBitmapDrawable.setCircular(true);
                        holder.userPic.setImageDrawable(circularBitmapDrawable);
                    }
                });


        CommonUtilities._Log(CommonUtilities.logs.e, "options", "= " + tempo.getJobjectoption());

        if (tempo.getJobjectoption() != null) {
            // Cleared first because holders are recycled; otherwise options from the previously
            // bound item would stay and the new ones would pile on below them.
            holder.layoutoption.removeAllViews();
            try {
                JSONObject json = tempo.getJobjectoption();
                keys = json.keys();

                while (keys.hasNext()) {

                    // One TextView per JSON key, with the offline drawable at its left; the rows
                    // follow the JSONObject's key iteration order.
                    TextView tosetdata = new TextView(mContext);
                    tosetdata.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);

                    tosetdata.setCompoundDrawablePadding(5);

                    try {
                        String id = keys.next();
                        CommonUtilities._Log(CommonUtilities.logs.e, "id", "id= " +id);
                        // Html.FROM_HTML_MODE_LEGACY exists only from Android N, so older versions
                        // use the single-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

                            tosetdata.setText((Html.fromHtml(json.getString(id), Html.FROM_HTML_MODE_LEGACY)));

                        else

                            tosetdata.setText((Html.fromHtml(json.getString(id))));
                    } catch (JSONException e) {
                        // A failed read leaves this TextView without text, but it is still added
                        // below.
                        e.printStackTrace();
                    }
                    holder.layoutoption.addView(tosetdata);
                }

            } catch (Exception e) {
                // Any other failure stops adding the remaining options; the ones already added
                // stay.
                e.printStackTrace();
            }

        } else {
            // Items without options still clear the views left behind by a recycled holder.
            holder.layoutoption.removeAllViews();
        }
    }

    /**
     * Adopts arr itself instead of copying it, so later edits to arr show up after the next
     * notify.
     */
    public void notifyChange(ArrayList<DiscussionPostPage_Handler> arr) {
        list = arr;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position, DiscussionPostPage_Handler c);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userPic;
        TextView responderName;
        TextView question_date;
        HtmlTextView questionData;
        TextView answers;
        TextView reply;
        RelativeLayout parent;
        LinearLayout layoutoption;

        public MyViewHolder(View row) {
            super(row);
            parent = (RelativeLayout) row.findViewById(R.id.parent);
            userPic = (ImageView) row.findViewById(R.id.pp);
            responderName = (TextView) row.findViewById(R.id.responder_name);
            question_date = (TextView) row.findViewById(R.id.question_date);
            answers = (TextView) row.findViewById(R.id.answers);
            reply = (TextView) row.findViewById(R.id.reply);
            questionData = (HtmlTextView) row.findViewById(R.id.question_data);
            layoutoption=row.findViewById(R.id.layoutoption);
            // All three views share this handler; the View passed on lets the listener tell which
            // one was tapped.
            reply.setOnClickListener(this);
            answers.setOnClickListener(this);
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns NO_POSITION while an item is being removed or before
            // layout, so the guard keeps list.get from receiving -1.
            int position = getAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) clickListener.itemClicked(v, position, list.get(position));
        }
    }

    public void add(DiscussionPostPage_Handler data){
        // Appends to the current list, which is either the copy or the list given to notifyChange,
        // then rebinds every row.
        list.add(data);
        notifyDataSetChanged();
    }
}
