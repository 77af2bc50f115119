/*
 * Shows a list of friend entries in a RecyclerView, each with a name, city, categories, a round
 * photo and an invite button, and lets the user open a profile or send a friend request.
 * onBindViewHolder fills each row and wires two taps. A row tap opens UserProfile. A tap on an
 * "Invite" button opens a dialog whose send action posts a form through CallAddr, with this
 * adapter as the callback. getWebResponse then reads the lowercased reply, shows a matching dialog
 * and may mark the row "INVITED". The fields btnposition, addFriend and dialog_parent are set by
 * the latest invite tap and read later in the callback.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.TCYFriends;
import com.TalviMex.android.GATE.classes.UserProfile;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.TCYFriendsHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * Implements OnWebServiceResult so that the friend-request call started from a row reports its
 * reply back to this same adapter.
 */
public class TCYFriendsAdapter extends RecyclerView.Adapter<TCYFriendsAdapter.TCYFriendsViewHolder> implements OnWebServiceResult{
    Context context;
    ArrayList<TCYFriendsHandler> data;
    /**
     * Dialog built on each invite tap; either the cross icon or getWebResponse dismisses it.
     */
    AlertDialog addFriend;
    CallAddr webCall;
    /**
     * Adapter position of the most recently tapped invite button; every setbuttontext call in the
     * reply handler targets this row.
     */
    int btnposition;
    /**
     * Root layout of the latest invite dialog. It is hidden while a request runs, shown again in
     * getWebResponse, and anchors the no-connection snackbar, so a dialog must exist before any
     * reply arrives.
     */
    public LinearLayout dialog_parent;
    public TCYFriendsAdapter(Context context, ArrayList<TCYFriendsHandler> data) {
        this.context = context;
        this.data = data;
    }
    @Override
    public TCYFriendsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
         // Inflating with the parent but attachToRoot false takes layout params from the
         // RecyclerView while leaving the attaching to the RecyclerView itself.
         View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tcy_friends_row, parent, false);

        return new TCYFriendsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TCYFriendsViewHolder holder, final int position) {
        holder.friendName.setText(data.get(position).getName());
        holder.friendName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        // An empty city hides the view. The else branch must set VISIBLE again because a recycled
        // holder may still be hidden from an earlier row. Calling equals on the value requires
        // getCity to be non-null.
        if (data.get(position).getCity().equals("")){
            holder.cityName.setVisibility(View.GONE);
        }else {
        holder.cityName.setVisibility(View.VISIBLE);
        holder.cityName.setText(data.get(position).getCity());}
        // Same hide-or-show rule as the city, applied to the categories text.
        if (data.get(position).getCategories().equals(""))
        {holder.cat_name.setVisibility(View.GONE);}
        else {
        holder.cat_name.setVisibility(View.VISIBLE);
        holder.cat_name.setText(data.get(position).getCategories());}
        holder.cat_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        // Loads the image as a bitmap and swaps it for a circular drawable in the custom target;
        // the placeholder and the error image are the same icon.
        Glide.with(context)
                .load(data.get(position).getImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Skips the rounding when no context is left to supply resources.
                        if(context==null){
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });
        holder.invite.setText(data.get(position).getButton_Text());
        // On API 16 and above the drawable is fetched and set with setBackground; older devices
        // use setBackgroundResource with the same drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            holder.invite.setBackground(ContextCompat.getDrawable(context,R.drawable.blue_btn_states));
        } else {
            holder.invite.setBackgroundResource(R.drawable.blue_btn_states);
        }
        // Passes the image address as "pro_pic" and the id as "suggested_id". Casting context to
        // Activity to finish it means the adapter must be built with an Activity.
        holder.tcy_friend_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, UserProfile.class);
                i.putExtra("pro_pic", data.get(position).getImage());
                i.putExtra("suggested_id", data.get(position).getId());
                context.startActivity(i);
                ((Activity)context).finish();
            }
        });
        holder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped position first, so both branches below and the later web
                // reply act on this row.
                btnposition = position;
                // The match ignores case. Any other text, such as the "INVITED" set by
                // setbuttontext, falls to the already-sent alert.
                if(data.get(position).getButton_Text().toString().equalsIgnoreCase("Invite")){
                    final String name = data.get(position).getName();
                    final String friend_id= data.get(position).getId();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View view = LayoutInflater.from(context).inflate(R.layout.dialoginvitefriend, null);
                    dialog_parent = (LinearLayout) view.findViewById(R.id.dialog_parent);
                    final View titleLayout = view.findViewById(R.id.test_code_title);
                    final TextView title = (TextView) titleLayout.findViewById(R.id.dialog_title_text);
                    CommonUtilities.setTypeface(context,title,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,0);
                    final CustomTextviews crossIcon = (CustomTextviews) titleLayout.findViewById(R.id.cross_icon);
                    final TextView test_code_instruction = (TextView) view.findViewById(R.id.test_code_instructions);
                    CommonUtilities.setTypeface(context,test_code_instruction,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,0);
                    final EditText addFriendMessage = (EditText) view.findViewById(R.id.test_code);
                    final TextView requestSubmit = (TextView) view.findViewById(R.id.submit_test_code);
                    CommonUtilities.setTypeface(context,requestSubmit,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,0);
                    crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                    builder.setView(view);
                    // The title drops quote characters from the name, while the message turns each
                    // quote into a line break. A name wrapped in quotes therefore shows bare in
                    // the title but sits on its own line in the message.
                    title.setText("Add " + name.replace("\"", "")+" as Friend");
                    addFriendMessage.setText("Hey! " + name.replace("\"", "\n") + "\nI am using TalviMex for my Exam Prep.\nLet's prepare together.\nAdd me as your TalviMex friend.");
                    requestSubmit.setText("Send Invititation");
                    test_code_instruction.setVisibility(View.GONE);
                    addFriend = builder.create();
                    requestSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getCurrentFocus can return null, so the keyboard is hidden only when
                            // some view holds focus.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            View focused = ((Activity)context).getCurrentFocus();
                            if (focused != null) {
                                imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            String msgfrd = addFriendMessage.getText().toString();
                            msgfrd = msgfrd + "";
                            // Form sent to sendFriendRequest: the fixed flags sendMsg=yes and
                            // frdreq=1, the friend id, the logged-in user_id read from shared
                            // preferences, and the message as edited.
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            formBuilder.add("sendMsg", "yes");
                            formBuilder.add("friendid", friend_id);
                            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                            formBuilder.add("frdreq", "1");
                            formBuilder.add("frdmsg", msgfrd);
                            // With a connection, the dialog's content is hidden rather than the
                            // dialog dismissed, a loading indicator is shown, and the call runs.
                            // Without one, a snackbar appears inside the dialog, which stays open
                            // for a retry.
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                webCall = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/sendFriendRequest", formBuilder, CommonUtilities.SERVICE_TYPE.ADD_FRIEND, TCYFriendsAdapter.this);
                                dialog_parent.setVisibility(View.GONE);
                                CommonUtilities.showLoading(context, "Loading...", null, false);
                                webCall.execute();
                            } else {
                                CommonUtilities.showSnack(dialog_parent, "Please check your internet connection.");
                            }
                        }
                    });
                    crossIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend.dismiss();
                        }
                    });
                    addFriend.show();
                }
                else {
                    // A button that no longer reads "Invite" shows an alert and is set to
                    // "INVITED" again.
                    CommonUtilities.showDialog(context, "Alert", "You have already sent an invitation to this person.", 0, 0);
                    setbuttontext(btnposition);
                }
            }
        });
    }
    /**
     * Changes the backing item and rebinds every row with notifyDataSetChanged. The rebind writes
     * "INVITED" on the button, so later taps on it take the already-sent path.
     */
    public void setbuttontext(int pos){
        data.get(pos).setButton_Text("INVITED");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Looks up the row's views once by id when the holder is created, so binding does no repeated
     * lookups.
     */
    public class TCYFriendsViewHolder extends RecyclerView.ViewHolder {
        ImageView friend_pic;
        CustomTextviews friendName,cityName,cat_name;
        Button invite;
        RelativeLayout tcy_friend_row;
        public TCYFriendsViewHolder(View itemView) {
            super(itemView);
            friend_pic = (ImageView)itemView.findViewById(R.id.friend_dp);
            friendName = (CustomTextviews) itemView.findViewById(R.id.friend_name);
            cityName = (CustomTextviews) itemView.findViewById(R.id.city_name);
            cat_name = (CustomTextviews) itemView.findViewById(R.id.cat_name);
            invite = (Button)itemView.findViewById(R.id.btn_invite);
            tcy_friend_row  = (RelativeLayout)itemView.findViewById(R.id.tcy_friend_row) ;

        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Restores the dialog content hidden during the request and removes the loading indicator
        // before the reply is examined.
        dialog_parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (addFriend != null) {
            addFriend.dismiss();
        }
        // An empty reply shows an error snackbar on the static TCYFriends.tcyfriendpage view,
        // because the dialog has just been dismissed.
        if (result.toString().isEmpty()) {
            CommonUtilities.showSnack(TCYFriends.tcyfriendpage,"An error occurred! Please try again.");
        } else {
            // Lowercasing with Locale.ENGLISH and trimming makes the phrase checks below ignore
            // case under any device locale. The phrases are tested in order and the first match
            // wins. A decline leaves the button text unchanged, and a reply that matches none of
            // the phrases shows nothing.
            result = result.toLowerCase(Locale.ENGLISH).trim();
            if (result.contains("already in your")) {
                CommonUtilities.showDialog(context, "Already Friend", "This contact is already in your friend list.", 1, 0);
                setbuttontext(btnposition);
            } else if (result.contains("user has declined ")) {
                CommonUtilities.showDialog(context, "Declined", "User has declined your previous request.", 1, 0);
            } else if (result.contains("already sent an invitation")) {
                CommonUtilities.showDialog(context, "Request Pending", "You have already sent an invitaition to this contact.", 1, 0);
                setbuttontext(btnposition);
            } else if (result.contains("request has been sent")) {
                CommonUtilities.showDialog(context, "Success", "Your request has been sent successfully.", 1, 0);
                setbuttontext(btnposition);
            }
        }
    }
}
