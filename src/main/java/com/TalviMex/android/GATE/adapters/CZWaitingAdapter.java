/*
 * Lists the players of one challenge in a ListView, each with a photo, name, status and an
 * optional reject button. getView fills each row from a WaitingDataHandler, marks the signed-in
 * user's own row as "You", and colours the row by the player's numeric status. Tapping reject
 * opens a confirmation dialog, and confirming posts a rejectUser request for this challenge and
 * that player through CallAddr. The result of that request goes to the hosting context, cast to
 * OnWebServiceResult. The challenge id and the current user id are fixed when the adapter is
 * built.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.WaitingDataHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import okhttp3.FormBody;

public class CZWaitingAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<WaitingDataHandler> dList;
    /**
     * This field is shared across all getView calls and reassigned on each one, so afterwards it
     * refers to the row bound last; code running later, such as image callbacks, must not rely on
     * it.
     */
    ViewHolder holder;
    OnWebServiceResult serviceResult;
    CallAddr webCall;
    String chlngId, userid;
    DBHelper dbHelper;

    public CZWaitingAdapter(Context context, ArrayList<WaitingDataHandler> list, String challengeId){


        this.mContext = context;
        this.dList = list;
        this.chlngId = challengeId;
        // The context must implement OnWebServiceResult, or this cast throws ClassCastException
        // when the adapter is built.
        this.serviceResult = (OnWebServiceResult) context;

        // Reads the signed-in user's id from the user_detail table once; getView uses it to spot
        // the user's own row.
        userid  = CommonUtilities.getDBObject(mContext).getValue("user_detail","user_id",null);
        CommonUtilities._Log(CommonUtilities.logs.e,"userid ",userid);

        CommonUtilities._Log(CommonUtilities.logs.e,"userid ",""+userid);
    }

    @Override
    public int getCount() {
        return dList.size();
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are looked up only for a freshly inflated row; recycled rows reuse the ViewHolder
        // kept in their tag.
        if(convertView == null){
            holder = new ViewHolder();

            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cz_waiting_item,parent,false);

            holder.chlngr_image = (ImageView) convertView.findViewById(R.id.chlngr_image);
            holder.cz_waiting_item = (RelativeLayout)convertView.findViewById(R.id.cz_waiting_item);
            // Saves the layout's own background before any status colour replaces it, so that a
            // recycled row which goes back to Waiting can have it restored.
            holder.defaultBackground = holder.cz_waiting_item.getBackground();
            holder.dull_red_color = (View) convertView.findViewById(R.id.dull_red_color);
            holder.name = (TextView) convertView.findViewById(R.id.chlngr_name);
            holder.status = (TextView) convertView.findViewById(R.id.chlngr_status);
            holder.reject = (TextView) convertView.findViewById(R.id.rejectChlngr);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        String name = dList.get(position).getAccepterName();
        String chlngrId = dList.get(position).getAccepterId();

        // Typefaces are set on every bind, including binds of recycled rows.
        CommonUtilities.setTypeface(mContext,holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.reject, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        // Ids are trimmed and compared ignoring case, so " 42" and "42" match; the user's own row
        // hides its status text.
        if(chlngrId.trim().equalsIgnoreCase(userid.trim())){
            holder.name.setText("You");
            holder.status.setVisibility(View.GONE);
        }else {
            holder.name.setText(name);
            holder.status.setVisibility(View.VISIBLE);
        }

        // Status 0 shows Rejected on a pale red background, 2 shows Joined on a pale green one,
        // and any other value shows Waiting with the saved default background.
        if(dList.get(position).getAccepterStatus() == 0){
            holder.status.setText("Rejected");
            holder.cz_waiting_item.setBackgroundColor(Color.rgb(250,236,236));
        }else if(dList.get(position).getAccepterStatus() == 2){
            holder.status.setText("Joined");
            holder.cz_waiting_item.setBackgroundColor(Color.rgb(235,241,231));
        }else {
            holder.status.setText("Waiting");
            holder.cz_waiting_item.setBackground(holder.defaultBackground);
        }
        // The item's image path is appended to the domain URL from CommonUtilities; Glide shows
        // no_image_icon while loading and on error, and the target draws the result as a circle.
        Glide.with(mContext)
                .load(CommonUtilities.getDomainTwoUrl(mContext)+dList.get(position).getAccepterImage())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.no_image_icon)
                        .error(R.drawable.no_image_icon)
                        .into(new BitmapImageViewTarget(holder.chlngr_image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                if(mContext == null)
                                    return;

                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                // the holder field points at the last bound row, so use this target's own view
                                getView().setImageDrawable(circularBitmapDrawable);
                            }
                        });

        holder.reject.setFocusable(true);

        // A new listener is set on each bind, replacing the one left from the row's previous item,
        // and it captures this call's final position.
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View dialogView=LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null);

                View dialog_rl_title = (View) dialogView.findViewById(R.id.dialog_view_title);
                CustomTextviews dialog_title_text = (CustomTextviews) dialog_rl_title.findViewById(R.id.dialog_title_text);
                CustomTextviews cross_icon = (CustomTextviews) dialog_rl_title.findViewById(R.id.cross_icon);
                dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,0);
                cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);

                TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
                TextView positive = (TextView) dialogView.findViewById(R.id.dialog_pos_btn);
                TextView negative = (TextView) dialogView.findViewById(R.id.dialog_neg_btn);

                dialog_title_text.setText("Reject User");
                dialog_message.setText("Do you really want to reject "+dList.get(position).getAccepterName()+".");
                // The button with the positive id is labelled "No" and only closes the dialog,
                // while the negative one, labelled "Yes", carries out the rejection.
                positive.setText("No");
                negative.setText("Yes");

                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Reads the id at click time from the list entry at the captured position.
                        String accepterId = dList.get(position).getAccepterId();

                        FormBody.Builder params = new FormBody.Builder();
                        params.add("action","rejectUser");
                        params.add("chlng_id",chlngId);
                        params.add("userid",accepterId);

                        // Sends action, chlng_id and userid as form fields; the reply is delivered
                        // to serviceResult tagged REJECT_PLAYER, so the host can tell it apart
                        // from its other calls.
                        webCall = new CallAddr(mContext,CommonUtilities.getDomainTwoUrl(mContext)+"/challenge-zone/test_zone/updateChallenge.php",params, CommonUtilities.SERVICE_TYPE.REJECT_PLAYER,serviceResult);
                        webCall.execute();

                    }
                });

                cross_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Each item's getRejectShow flag decides whether the reject button appears; it is applied
        // on every bind so recycled rows do not keep an old visibility.
        if(dList.get(position).getRejectShow()){
            holder.reject.setVisibility(View.VISIBLE);
        }else {
            holder.reject.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's views together with that row's original background.
     */
    class ViewHolder {
        ImageView chlngr_image;
        TextView name,status,reject;
        RelativeLayout cz_waiting_item;
        Drawable defaultBackground;
        View dull_red_color;
    }
}
