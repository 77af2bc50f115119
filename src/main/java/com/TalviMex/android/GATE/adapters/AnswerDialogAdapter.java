/*
 * Lists discussion answers in a BaseAdapter. Each row shows the responder name, the HTML answer
 * with remote images, the date, a reply count, like and dislike counts and a circular avatar.
 * Tapping Reply opens CommentListDiscussion for that answer. Like and dislike taps post a form
 * through CallAddr with this adapter as the callback. The row index is kept in the shared pos
 * field, and getWebResponse uses it to increment the local count of that row and refresh the list.
 * Because pos is overwritten on each tap, a response is applied to whichever row was tapped last.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import com.TalviMex.android.GATE.classes.AnswerListDiscussionNew;
import com.TalviMex.android.GATE.classes.CommentListDiscussion;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.AnswerHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDialogAdapter extends BaseAdapter implements OnWebServiceResult {
    private final Context mContext;
    /**
     * The list is static, so every instance shares it, and each constructor replaces it with an
     * empty list.
     */
    public static ArrayList<AnswerHandler> answers;
    private final LayoutInflater inflater;
    /**
     * Holds the last request's form fields so the JSON error path can include them in the error
     * report.
     */
    FormBody.Builder params;
    /**
     * Anchor view for snackbars on the success and empty-response paths.
     */
    private final View v;
    /**
     * Index of the most recently tapped row; getWebResponse reads it to know which answer to
     * update.
     */
    private int pos;

    public AnswerDialogAdapter(Context context, View v) {
        mContext = context;
        answers = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.v = v;
    }

    /**
     * Appends without checking for duplicates and refreshes the list at once.
     */
    public void addItem(final AnswerHandler item) {
        answers.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across insertions.
        return position;
    }

    /**
     * Scratch counters shared by binding and by the web response, not per-row state.
     */
    private int dislikes;
    private int likes;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Create a new view
            convertView = inflater.inflate(R.layout.answers_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The convertView may be recycled, use it.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.uname.setText(answers.get(position).getResponderName());
        holder.postDesc.setHtmlFromString(answers.get(position).getAnswer(), new HtmlTextView.RemoteImageGetter());
        holder.postedOn.setText(CommonUtilities.dateFormatter(answers.get(position).getAnswerDate()));
        holder.replies.setText("Reply (" + answers.get(position).getReplyCount() + ")");
        holder.replies.setVisibility(View.VISIBLE);
        // Counts are stored as strings and must parse as integers, so "12" shows as "(12)" and a
        // non-numeric value throws.
        likes = Integer.parseInt(answers.get(position).getAnsLikes());
        holder.like.setText("(" + likes + ")");
        dislikes = Integer.parseInt(answers.get(position).getAnsDislikes());
        holder.dislikes.setText("(" + dislikes + ")");
        // A recycled row may still be disabled by an earlier row's tap.
        holder.like.setEnabled(true);
        holder.dislikes.setEnabled(true);
        // The avatar URL is a string resource prefix joined with the responder's image path; the
        // bitmap is centre-cropped and then wrapped as a circular drawable.
        Glide.with(mContext).load(mContext.getString(R.string.talvimex_address) + answers.get(position).getResponderImage()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.dpic) {
            @Override
            protected void setResource(Bitmap resource) {
                // The load can finish later, so the callback checks the context before using its
                // resources.
                if (mContext == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.dpic.setImageDrawable(circularBitmapDrawable);
            }
        });
        holder.replies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is recorded here as well, although the reply screen only receives the
                // answer's id and replies through the intent extras.
                pos = position;
                Intent commnetIntent = new Intent(mContext, CommentListDiscussion.class);
                commnetIntent.putExtra("reply_id", answers.get(position).getResponseId());
                commnetIntent.putExtra("comment", answers.get(position).getReplies());
                mContext.startActivity(commnetIntent);
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                CommonUtilities._Log(CommonUtilities.logs.e, "AnswerDialogAdapter ", "like position " + position);
                // The form carries action like_dislike, the user id from preferences, the answer
                // id and status, which is 1 for a like and 0 for a dislike.
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext, "user_id"));
                params.add("ansid", answers.get(position).getResponseId());
                params.add("status", "1");
                // The request is sent only when connected, and the button is disabled until the
                // row is rebound, which blocks repeat taps. Offline, this path reports on
                // AnswerListDiscussionNew.root, while the dislike path reports on the tapped view.
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                    new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php", params, SERVICE_TYPE.LIKE, AnswerDialogAdapter.this).execute();
                    holder.like.setEnabled(false);
                } else {
                    CommonUtilities.noNetwork(AnswerListDiscussionNew.root);
                }
            }
        });
        holder.dislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                CommonUtilities._Log(CommonUtilities.logs.e, "AnswerDialogAdapter ", "dislikes position " + position);
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext, "user_id"));
                params.add("ansid", answers.get(position).getResponseId());
                params.add("status", "0");
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                    new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php", params, SERVICE_TYPE.DISLIKE, AnswerDialogAdapter.this).execute();
                    holder.dislikes.setEnabled(false);
                } else {
                    CommonUtilities.noNetwork(v);
                }
            }
        });
        // Both icons forward to the matching text view's click, so they share its request and
        // disabling logic.
        holder.dislike_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.dislikes.performClick();
            }
        });

        /*
         * like icon
         */
        holder.like_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.like.performClick();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView uname, postedOn, replies, like, dislikes;
        HtmlTextView postDesc;
        ImageView dpic;

        CustomTextviews like_icon, dislike_icon;

        /**
         * The icon views get the EXAMPREP typeface and the text views get CALLIBRI; the answer
         * body and the avatar get no typeface.
         */
        public ViewHolder(View view) {
            /*
             * like/dislike icon
             */
            dislike_icon = (CustomTextviews) view.findViewById(R.id.dislike_icon);
            like_icon = (CustomTextviews) view.findViewById(R.id.like_icon);
            uname = (TextView) view.findViewById(R.id.uname);
            CommonUtilities.setTypeface(mContext, like_icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
            CommonUtilities.setTypeface(mContext, dislike_icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
            CommonUtilities.setTypeface(mContext, uname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            postedOn = (TextView) view.findViewById(R.id.postedon);
            CommonUtilities.setTypeface(mContext, postedOn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            postDesc = (HtmlTextView) view.findViewById(R.id.post_desc);

            replies = (TextView) view.findViewById(R.id.replies);
            CommonUtilities.setTypeface(mContext, replies, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            like = (TextView) view.findViewById(R.id.likes);
            CommonUtilities.setTypeface(mContext, like, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            dislikes = (TextView) view.findViewById(R.id.dislikes);
            CommonUtilities.setTypeface(mContext, dislikes, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            dpic = (ImageView) view.findViewById(R.id.dp);

        }
    }

    @Override
    public void getWebResponse(String response, SERVICE_TYPE service_type) {
        // An empty response shows a generic retry message and leaves every count unchanged.
        if (!response.isEmpty()) {
            JSONObject object;
            try {
                object = new JSONObject(response);
                int success = object.getInt("success");
                // success 0 shows the server message on the discussion screen's root and changes
                // no count; any other value shows it on v and updates the count.
                if (success == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The message may contain HTML, so it is parsed and flattened to plain
                        // text for the snackbar.
                        CommonUtilities.showSnack(AnswerListDiscussionNew.root, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        CommonUtilities.showSnack(AnswerListDiscussionNew.root, Html.fromHtml(object.getString("message")).toString());
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnack(v, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        CommonUtilities.showSnack(v, Html.fromHtml(object.getString("message")).toString());
                    }
                    // Any service type other than LIKE is treated as a dislike.
                    if (service_type == SERVICE_TYPE.LIKE) {
                        // Increments the stored string of the last tapped row, so "4" becomes "5",
                        // and the redraw shows "(5)".
                        likes = Integer.parseInt(answers.get(pos).getAnsLikes()) + 1;
                        answers.get(pos).setAnsLikes("" + likes);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "LIKE " + likes + " pos " + pos);
                    } else {
                        dislikes = Integer.parseInt(answers.get(pos).getAnsDislikes()) + 1;
                        answers.get(pos).setAnsDislikes("" + dislikes);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "dislikes " + dislikes + " pos " + pos);
                    }
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(mContext, service_type, params, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtilities.showSnack(v, "An error occurred! Please try again.");
        }
    }
}
