/*
 * Shows pending friend requests as rows with a round photo, name, city, categories and
 * accept/reject buttons. A button press stores the row index in pos and builds a form holding the
 * user id from shared preferences, the friend id and a status. It then hides the MyFriends list,
 * shows a loading indicator and runs a CallAddr request that reports back through getWebResponse.
 * That callback restores the list, removes the row at pos when the server's response text mentions
 * ignored or accepted, and reacts when no requests remain. Tapping the photo or name opens
 * UserProfile for that person.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.MyFriends;
import com.TalviMex.android.GATE.classes.UserProfile;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.FriendsHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.RequestViewHolder> implements OnWebServiceResult{
    /**
     * Held by reference, not copied, so rows removed in getWebResponse also disappear from the
     * list the caller passed in.
     */
    List<FriendsHandler> data;
    Context context;
    String catname;
    /**
     * Kept as a field so getWebResponse can attach the request form to an error report when the
     * response cannot be parsed.
     */
    FormBody.Builder values;
    CallAddr service;
    /**
     * Index of the row whose button was pressed last; getWebResponse removes exactly this row once
     * the server confirms.
     */
    int pos;
    /**
     * Caches the views of one friend_request_row so binding does not repeat findViewById.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder{
        ImageView friend_pic;
        CustomTextviews friendName,cityName, catName, online_status;
        Button accept,reject;
        public RequestViewHolder(View itemView) {
            super(itemView);
            friend_pic = itemView.findViewById(R.id.friend_dp);
            friendName = itemView.findViewById(R.id.friend_name);
            cityName = itemView.findViewById(R.id.city_name);
            catName = itemView.findViewById(R.id.cat_name);
            online_status = itemView.findViewById(R.id.status_icon);
            accept = itemView.findViewById(R.id.accept);
            reject = itemView.findViewById(R.id.reject);
        }
    }
    public FriendRequestAdapter(Context context, List<FriendsHandler> sugg_list){
        this.context =context;
        this.data = sugg_list;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_request_row,parent,false);
        return new RequestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RequestViewHolder holder, final int position) {
        // The trailing comma lets the name and the city view beside it read as "Name, City".
        holder.friendName.setText(data.get(position).getName()+", ");
        holder.cityName.setText(data.get(position).getCity());
        holder.cityName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        holder.friendName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        // This list never shows online status, so the icon is hidden on every bind.
        holder.online_status.setVisibility(View.GONE);
        holder.catName.setText(data.get(position).getCategories());
        holder.catName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        catname ="";
        // Loaded as a center-cropped bitmap; the custom target replaces Glide's default display so
        // the image can be turned into a circle.
        Glide.with(context).load(data.get(position).getImage()).asBitmap().
                centerCrop().into(new BitmapImageViewTarget(holder.friend_pic) {
            @Override
            protected void setResource(Bitmap resource) {
                // Skips display when no context is left to supply resources for the drawable.
                if (context == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.friend_pic.setImageDrawable(circularBitmapDrawable);
            }
        });

holder.accept.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Records the bound position so the response handler knows which row to remove.
        pos = position;
        values = new FormBody.Builder();
        // The logged-in user's id is read from shared preferences under the key "user_id".
        values.add("uid", SharedPrefManager.getPrefVal(context, "user_id"));
        values.add("friendid", data.get(position).getId());
        values.add("reqType", "json");
        // Status "accepted"; a success response whose text contains "accepted" removes the row and
        // shows the server's message as a toast.
        values.add("status", "accepted");
        // The request only runs when connected; otherwise noNetwork reports on MyFriends.v and the
        // list stays as it is.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            service = new CallAddr(
                    context,
                    CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/respondFriendRequest",
                    values,
                    CommonUtilities.SERVICE_TYPE.FRIEND_REQ_RESP,
                    FriendRequestAdapter.this
            );
            // The list is hidden and the loader shown before execute; getWebResponse reverses both
            // when the reply arrives.
            MyFriends.mRecycler.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null, false);
            service.execute();
        } else
            CommonUtilities.noNetwork(MyFriends.v);
    }
});

        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as accept, but the form also carries an "action" field.
                pos = position;
                values = new FormBody.Builder();
                values.add("action", "respondFriendRequest");
                values.add("uid", SharedPrefManager.getPrefVal(context, "user_id"));
                values.add("friendid", data.get(position).getId());
                values.add("reqType", "json");
                // Status "ignore"; the server's reply is expected to contain "ignored" for the row
                // to be dropped.
                values.add("status", "ignore");
                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    service = new CallAddr(
                            context,
                            CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/respondFriendRequest",
                            values,
                            CommonUtilities.SERVICE_TYPE.FRIEND_REQ_RESP,
                            FriendRequestAdapter.this
                    );
                    MyFriends.mRecycler.setVisibility(View.GONE);
                    CommonUtilities.showLoading(context, "Loading...", null, false);
                    service.execute();
                } else
                    CommonUtilities.noNetwork(MyFriends.v);
            }
        });

        // One listener serves both the photo and the name, opening the profile with the image URL
        // and user id as extras.
        View.OnClickListener clicker = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent user = new Intent(context, UserProfile.class);
                user.putExtra("pro_pic", data.get(position).getImage());
                user.putExtra("suggested_id", data.get(position).getId());


                context.startActivity(user);
            }
        };

        // Register the onClick listener with the implementation above
        holder.friend_pic.setOnClickListener(clicker);
        holder.friendName.setOnClickListener(clicker);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void getWebResponse(String jsonString, CommonUtilities.SERVICE_TYPE cmd) {
        switch (cmd) {
            case FRIEND_REQ_RESP: {
                // Restored first so the list reappears and the loader closes on every outcome,
                // including errors.
                MyFriends.mRecycler.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                // An empty reply counts as failure: a snackbar is shown and nothing is removed.
                if (jsonString.toString().isEmpty()) {
                    CommonUtilities.showSnack(MyFriends.v, "An error occurred! Please try again.");
                    break;
                }
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // success 0 means the server refused; any open MyFriends dialog is closed and
                    // the server's HTML message is shown as plain text in a dialog.
                    if (obj.getInt("success") == 0) {
                        if (MyFriends.dialog != null && MyFriends.dialog.isShowing())
                            MyFriends.dialog.dismiss();
                        // The flag form of Html.fromHtml needs API 24 (N); older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            CommonUtilities.showDialog(context,  "", "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                        else
                            CommonUtilities.showDialog(context,  "", "" + Html.fromHtml(obj.getString("message")), 1, 0);
                    } else {
                        // Matched case-insensitively by substring, e.g. "Request Ignored"
                        // lowercases to "request ignored", which contains "ignored".
                        if (obj.getString("response").toLowerCase().contains("ignored")) {
                            data.remove(pos);
                            // Refreshes the whole list, since one removal shifts every later
                            // position.
                            notifyDataSetChanged();
                            // With no requests left, the pending section header is hidden.
                            if (data.size() == 0) {
                                 MyFriends.pending_detail_header.setVisibility(View.GONE);
                            }
                        } else if (obj.getString("response").toLowerCase().contains("accepted")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showToast(context, "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showToast(context, "" + Html.fromHtml(obj.getString("message")));
                            data.remove(pos);
                            notifyDataSetChanged();
                            // When the last request is accepted, MyFriends is restarted with
                            // NEW_TASK and CLEAR_TOP and a slide transition; the cast needs
                            // context to be an Activity.
                            if (data.size() == 0) {
                                if (MyFriends.dialog != null && MyFriends.dialog.isShowing())
                                    MyFriends.dialog.dismiss();
                                Intent i =new Intent(context, MyFriends.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                                ((Activity)context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON parse error is reported with the command, form and raw reply; any
                    // other exception is only logged.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(context, cmd, values, jsonString, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }
}
