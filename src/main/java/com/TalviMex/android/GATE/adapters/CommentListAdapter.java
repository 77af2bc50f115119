/*
 * Shows the comments on a discussion answer and lets the user like or dislike each comment through
 * a network call. Items arrive one at a time through addItem. getView fills each row with name,
 * date, HTML-rendered text, like and dislike counts and a circular avatar. A like or dislike tap
 * records the row in the shared pos field and builds form parameters. It then shows a loading
 * indicator, hides the CommentListDiscussion parent view and starts a CallAddr request with this
 * adapter as the callback. getWebResponse restores that view and shows the server message. On
 * success it adds one to the stored count of the recorded row and redraws the list.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.CommentListDiscussion;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.AnswerHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class gives a view to answers commented by the logged in user and other users.
 */

public class CommentListAdapter extends BaseAdapter implements OnWebServiceResult {

    Context mContext;
    ArrayList<AnswerHandler> comments;
    LayoutInflater inflater;
    /**
     * Kept as a field so a JSON failure in getWebResponse can include the parameters of the most
     * recent tap in its error report.
     */
    FormBody.Builder params;
    /**
     * pos links a tap to its response: each tap overwrites it, and getWebResponse reads it. likes
     * and dislikes are scratch values that every bind and every successful response overwrite.
     */
    int pos,likes,dislikes;

    /**
     * Starts empty; rows come only from addItem.
     */
    public CommentListAdapter(Context context) {
        mContext = context;
        comments = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each call redraws the list, so adding n comments triggers n refreshes.
     */
    public void addItem(final AnswerHandler info) {
        comments.add(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.answers_list, viewGroup, false);
            holder = new ViewHolder();
            holder.uname = view.findViewById(R.id.uname);
            holder.postedOn = view.findViewById(R.id.postedon);
            holder.postDesc = view.findViewById(R.id.post_desc);
            holder.replies = view.findViewById(R.id.replies);
            holder.like = view.findViewById(R.id.likes);
            holder.dislikes = view.findViewById(R.id.dislikes);
            holder.dpic = view.findViewById(R.id.dp);
            holder.like_icon = view.findViewById(R.id.like_icon);
            holder.dislike_icon = view.findViewById(R.id.dislike_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Typefaces are set on every bind, not only when the row is inflated, so new and recycled
        // rows are treated alike.
        CommonUtilities.setTypeface(mContext, holder.uname,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        CommonUtilities.setTypeface(mContext, holder.postedOn,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        CommonUtilities.setTypeface(mContext, holder.replies,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        CommonUtilities.setTypeface(mContext, holder.like,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        CommonUtilities.setTypeface(mContext, holder.dislikes,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        CommonUtilities.setTypeface(mContext, holder.like_icon,
                CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW,
                CommonUtilities.TYPE_FACE.EXAMPREP, 0);

        CommonUtilities.setTypeface(mContext, holder.dislike_icon,
                CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW,
                CommonUtilities.TYPE_FACE.EXAMPREP, 0);

        CommonUtilities._Log(CommonUtilities.logs.e,"name", "commentor name = "+comments.get(pos).getCommentorName());
        CommonUtilities._Log(CommonUtilities.logs.e,"date= ", "date="+comments.get(pos).getCommentDate());
        CommonUtilities._Log(CommonUtilities.logs.e,"commnt", " comment= "+comments.get(pos).getComment());

        holder.uname.setText(comments.get(pos).getCommentorName());

        holder.postedOn.setText(comments.get(pos).getCommentDate());

        // From API 24 the two-argument fromHtml is used; FROM_HTML_MODE_LEGACY keeps the same
        // rendering as the older one-argument call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.postDesc.setText(Html.fromHtml(comments.get(pos).getComment(),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.postDesc.setText(Html.fromHtml(comments.get(pos).getComment()));
        }
        // Reply counts are never shown in this list.
        holder.replies.setVisibility(View.GONE);

        // Counts are stored as strings and must hold plain integers: Integer.parseInt throws
        // NumberFormatException on empty or non-numeric text, and getView does not catch it.
        likes=Integer.parseInt(comments.get(pos).getCommentLikes());
        holder.like.setText("Likes (" + likes + ")");

        dislikes = Integer.parseInt(comments.get(pos).getCommentDislikes());
        holder.dislikes.setText("Dislikes (" + dislikes + ")");

        // Captured by the Glide target below, which sets the circular avatar once the bitmap
        // arrives.
        final ViewHolder finalHolder = holder;
        Glide.with(mContext).load(mContext.getResources().getString(R.string.talvimex_address) +
                        comments.get(pos).getCommentorImg()).asBitmap().centerCrop()
                .placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget (finalHolder.dpic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if(mContext == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(),resource);
                        circularBitmapDrawable.setCircular(true);
                        finalHolder.dpic.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // Each bind sets a new listener, so a recycled row's listener always captures its current
        // position.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores this row's position in the field so getWebResponse knows which comment to
                // update; the field has to be named through CommentListAdapter.this because the
                // parameter shadows it.
                CommentListAdapter.this.pos=pos;
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext,"user_id"));
                params.add("ansid", comments.get(pos).getCommentId());
                // Status "1" marks a like; the dislike handler sends the same request with "0".
                params.add("status", "1");

                // When offline, nothing is sent: the parent view only shows the no-network notice,
                // and the recorded pos and params are left for the next tap.
                NetworkStatus isConnected = NetworkStatus.getInstance(mContext);
                if (isConnected.isConnectedToInternet()) {

                    CallAddr likeTask = new CallAddr(mContext,
                            CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php",
                            params,CommonUtilities.SERVICE_TYPE.LIKE, CommentListAdapter.this);

                    // The loading indicator gets the task, and the parent view stays hidden until
                    // getWebResponse makes it visible again.
                    CommonUtilities.showLoading(mContext,"Loading...",likeTask,false);
                    CommentListDiscussion.parent.setVisibility(View.GONE);
                    likeTask.execute();}
                else CommonUtilities.noNetwork(CommentListDiscussion.parent);

            }
        });
        holder.dislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the like handler; only the status value and the service type
                // differ.
                CommentListAdapter.this.pos=pos;
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext,"user_id"));
                params.add("ansid", comments.get(pos).getCommentId());
                params.add("status", "0");

                NetworkStatus isConnected = NetworkStatus.getInstance(mContext);
                if (isConnected.isConnectedToInternet()) {

                    CallAddr unlikeTask = new CallAddr(mContext,
                            CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php",
                            params, CommonUtilities.SERVICE_TYPE.DISLIKE, CommentListAdapter.this);
                    CommonUtilities.showLoading(mContext,"Loading...",unlikeTask,false);
                    CommentListDiscussion.parent.setVisibility(View.GONE);
                    unlikeTask.execute();}
                else CommonUtilities.noNetwork(CommentListDiscussion.parent);
            }
        });


        return view;
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE reqtype) {

        CommonUtilities._Log(CommonUtilities.logs.e,"CommentListAdapter ", "" + response);
        // Loading is hidden and the parent is shown again before the response is checked, so this
        // happens for every outcome, including an empty body.
        CommonUtilities.hideLoading();
        CommentListDiscussion.parent.setVisibility(View.VISIBLE);

        CommonUtilities._Log(CommonUtilities.logs.e,"CommentListAdapter ", response + "loading " );
        if(!response.isEmpty()) {

            try {
                JSONObject responses = new JSONObject(response);
                // A success value of 0 shows the server's message in a dialog, rendered from HTML,
                // and leaves the counts unchanged; any other value takes the success path.
                if (responses.getInt("success") == 0) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        CommonUtilities.showDialog(mContext,"Information","" + Html.fromHtml(responses.getString("message"), Html.FROM_HTML_MODE_LEGACY),1,0);

                    } else {
                        CommonUtilities.showDialog(mContext,"Information","" + Html.fromHtml(responses.getString("message")),1,0);
                    }
                } else {
                    try {
                        CommonUtilities._Log(CommonUtilities.logs.e,"else ","here ");
                        if (Build.VERSION.SDK_INT >= 24) {
                            CommonUtilities.showSnack(CommentListDiscussion.parent,"" + Html.fromHtml(responses.getString("message"), Html.FROM_HTML_MODE_LEGACY));

                        } else {
                            CommonUtilities.showSnack(CommentListDiscussion.parent,"" + Html.fromHtml(responses.getString("message")));
                        }

                        // LIKE adds one to the recorded comment's likes; any other service type is
                        // treated as a dislike. For example, a stored "4" becomes "5", and the
                        // redraw shows "Likes (5)". The new value comes from the local count plus
                        // one, not from the server.
                        if(reqtype == CommonUtilities.SERVICE_TYPE.LIKE){
                            CommonUtilities._Log(CommonUtilities.logs.e,"likes",""+pos);
                            likes = Integer.parseInt(comments.get(pos).getCommentLikes()) + 1;
                            comments.get(pos).setCommentLikes(""+likes);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "LIKE " + likes + " pos " + pos);}
                        else {
                            dislikes = Integer.parseInt(comments.get(pos).getCommentDislikes()) + 1;
                            comments.get(pos).setCommentDislikes(""+dislikes);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "dislikes " + dislikes + " pos " + pos);}
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        // A failure while updating counts or showing the snackbar is only logged,
                        // so the list keeps its old counts.
                        CommonUtilities._Log(CommonUtilities.logs.e,"else ","Exception " + e.toString());
                    }
                }
            } catch (JSONException e) {
                // Unparsable JSON is logged and reported together with the service type, the
                // parameters of the most recent tap and the raw response.
                e.printStackTrace();
                CommonUtilities.sendErrorReport(mContext,
                        reqtype, params, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // An empty body means no count changes; the user sees a generic retry message instead.
            CommonUtilities.showSnack(CommentListDiscussion.parent,"An error occurred! Please try again.");
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; postDesc is an HtmlTextView
     * that gets the fromHtml output.
     */
    class ViewHolder {
        TextView uname, postedOn, replies, like, dislikes;
        HtmlTextView postDesc;
        ImageView dpic;
        CustomTextviews like_icon,dislike_icon;

    }

}
