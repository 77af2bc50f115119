/*
 * Renders a list of online members in one of two layouts chosen by the tab number given at
 * construction: tab 1 shows an avatar row with a circular photo and a success-rate bar, and every
 * other tab shows an opponent row with a status and a checkbox. Members are added, removed and
 * cleared through the public list methods, each of which redraws the list. In the opponent layout,
 * checking or unchecking a row updates the member's stored check flag and adds or removes that
 * member through static methods on Choose_Opponents, whose static id lists also cap how many
 * members each tab can select.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.challengezone.Choose_Opponents;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.TextProgressBar;
import com.TalviMex.android.GATE.model.OnlineMemberDataList;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

// Single class for both TCY Avatar and Multiplayer
public class OnlineMemberAdapter extends BaseAdapter {

    /**
     * Public, so it can also be read or changed directly; changes made that way skip
     * notifyDataSetChanged.
     */
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    /**
     * Picks the row layout and which Choose_Opponents list a selection goes to: 1 for avatars, and
     * 0, 2 and 3 for separate opponent lists.
     */
    int tab;

    public OnlineMemberAdapter(Context _context, int x){
        tab = x;
        mContext = _context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    public void addItem(OnlineMemberDataList model) {
        dataList.add(model);
        notifyDataSetChanged();
    }

    public void clearDataList(){
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes by position and shifts later members down one; trimToSize only shrinks the backing
     * array's capacity. An index outside 0 to size-1 throws.
     */
    public void removeItem(int index){
        dataList.remove(index);
        dataList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // tab never changes after construction, so every recycled row passed in was inflated by
        // the same method, and its tag holds the fields that method fills.
        if(tab == 1) {
            return tcyAvatarView(position, convertView, parent);
        } else {
            return multiPlayerSelect(position, convertView, parent);
        }

    }

    // View Holder Class
    class ViewHolder {
        /**
         * Carries fields for both layouts; each layout fills only its own and leaves the rest
         * null.
         */
        CustomTextviews friendname, status;
        CheckBox select_user;
        ImageView friend_pic, status_image;
        TextProgressBar avatar_success;
        TextView avtarname, status_icon;
    }

    public View multiPlayerSelect(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choose_opponent_row, parent, false);
            holder.friendname = (CustomTextviews) convertView.findViewById(R.id.listText);
            holder.select_user = (CheckBox) convertView.findViewById(R.id.listCheckBox);
            holder.friend_pic = (ImageView) convertView.findViewById(R.id.friend_pic);
            holder.status_icon = (TextView) convertView.findViewById(R.id.status_icon);
            holder.status = (CustomTextviews) convertView.findViewById(R.id.status);
            holder.status.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            holder.friendname.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            // When the checkbox is enabled, tapping the name acts like tapping the checkbox. When
            // it is disabled, the member's status picks the message: 1 says busy, 2 says already
            // attempted, and any other value shows nothing.
            holder.friendname.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The checkbox tag holds the row's current position and is rewritten on every
                    // bind below, so a listener created once per inflated row still finds the
                    // right member after the row is recycled.
                    int userPosition = (Integer) holder.select_user.getTag();
                    if(holder.select_user.isEnabled()){
                        holder.select_user.performClick();
                    } else {
                        if(dataList.get(userPosition).getUserStatus() == 1)
                            CommonUtilities.showToast(mContext, dataList.get(userPosition).getUserName()+" is busy now."+ System.getProperty("line.separator")+"Please choose another opponent.");
                        else if (dataList.get(userPosition).getUserStatus() == 2)
                            CommonUtilities.showToast(mContext, dataList.get(userPosition).getUserName()+" has already attempted this test."+ System.getProperty("line.separator")+"Please choose another opponent.");
                    }


                }
            });

            holder.select_user.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    boolean status = ((CheckBox) view).isChecked();
                    int userposition = (Integer) holder.select_user.getTag();

                    // Limits apply only when checking: tabs 0 and 2 refuse a sixth pick once their
                    // list holds 5 ids (size > 4), and tab 3 refuses a second pick once it holds
                    // one. A refused pick is unchecked again and returns before the member's flag
                    // or the shared lists change.
                    if(status) {
                        if (tab == 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.uId.size());
                            if (Choose_Opponents.uId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 2) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.fId.size());
                            if (Choose_Opponents.fId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 3) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.tuId.size());
                            if (Choose_Opponents.tuId.size() > 0) {
                                CommonUtilities.showToast(mContext, "You can select maximum 1 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        }
                    }
                    // The flag is stored on the model, so the rebind triggered by
                    // notifyDataSetChanged, and any later recycling, shows the right checked
                    // state.
                    dataList.get(userposition).setCheckStatus(status);
                    notifyDataSetChanged();

                    // Only tabs 0, 2 and 3 map to a Choose_Opponents list; any other tab updates
                    // the flag alone.
                    if (status) {
                        switch (tab) {
                            case 0:
                                Choose_Opponents.addMultiplayerOpponentInList(dataList.get(userposition).getUserName(), dataList.get(userposition).getUserId());
                                break;
                            case 2:
                                Choose_Opponents.addFriendOpponent(dataList.get(userposition).getUserName(), dataList.get(userposition).getUserId());
                                break;
                            case 3:
                                Choose_Opponents.addTopperPlayer(dataList.get(userposition).getUserName(), dataList.get(userposition).getUserId());
                                break;
                        }
                    } else {
                        switch (tab) {
                            case 0:
                                Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(userposition).getUserName(), dataList.get(userposition).getUserId());
                                break;
                            case 2:
                                Choose_Opponents.removeFriendOpponentInList(dataList.get(userposition).getUserName(), dataList.get(userposition).getUserId());
                                break;
                            case 3:
                                Choose_Opponents.removeTopperPlayer(dataList.get(userposition).getUserName(), dataList.get(userposition).getUserId());
                                break;
                        }
                    }
                }
            });

            // Besides the holder, the name and checkbox views are also stored as keyed tags under
            // their own ids.
            convertView.setTag(holder);
            convertView.setTag(R.id.listText, holder.friendname);
            convertView.setTag(R.id.listCheckBox, holder.select_user);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.select_user.setTag(position);
        holder.friendname.setText(dataList.get(position).getUserName());
        // Any status above 0 shows Busy and disables the checkbox, which also sends name taps to
        // the toast branch above; a status of 0 or below shows Online and enables it.
        if(dataList.get(position).getUserStatus() > 0){
            holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon,0,0,0);
            holder.status.setText("Busy");
            holder.select_user.setEnabled(false);
            holder.select_user.setClickable(false);
        } else {
            if(tab != 1)
                holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon,0,0,0);
            holder.status.setText("Online");
            holder.select_user.setEnabled(true);
            holder.select_user.setClickable(true);
        }
        holder.friendname.setCompoundDrawablePadding(5);
        // Taken from the model on every bind, so a recycled checkbox never keeps the previous
        // member's check; setChecked does not fire the click listener, so rebinding never changes
        // the selection lists.
        holder.select_user.setChecked(dataList.get(position).getCheckStatus());

        // Glide loads the photo as a bitmap, center-cropped, with the same image as placeholder
        // and error fallback; the custom target wraps the decoded bitmap in a circular
        // RoundedBitmapDrawable before showing it.
        Glide.with(mContext).load(dataList.get(position).getImagePath()).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.friend_pic) {
            @Override
            protected void setResource(Bitmap resource) {
                if(mContext == null)
                    return;
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.friend_pic.setImageDrawable(circularBitmapDrawable);
            }
        });
        return convertView;
    }

    public View tcyAvatarView(final int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tcy_avatar_list_item, parent, false);
            holder.avtarname = (TextView) convertView.findViewById(R.id.avatar_name);
            holder.status_image = (ImageView) convertView.findViewById(R.id.avatar_img);
            holder.avatar_success = (TextProgressBar) convertView.findViewById(R.id.avatar_success);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.avtarname.setText(dataList.get(position).getUserName());
        CommonUtilities.setTypeface(mContext, holder.avtarname,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        Glide.with(mContext).load(dataList.get(position).getImagePath()).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.status_image) {
            @Override
            protected void setResource(Bitmap resource) {
                if(mContext == null)
                    return;
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.status_image.setImageDrawable(circularBitmapDrawable);
            }
        });

        holder.avatar_success.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbarstates_green));
        // The success rate is turned into a string, parsed as a double and truncated to an int for
        // the bar, so 72.8 sets progress 72 while the label still reads "Success Rate: 72.8%".
        holder.avatar_success.setProgress((int) Double.parseDouble(""+dataList.get(position).getSuccessRate()));
        holder.avatar_success.setText("Success Rate: "+dataList.get(position).getSuccessRate()+"%");

        return convertView;
    }
}
