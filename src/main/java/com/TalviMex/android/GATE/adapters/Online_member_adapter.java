/*
 * Shows online members in a ListView using one of two row layouts, fixed by the tab number given
 * to the constructor. Tab 1 shows name, round avatar and a success-rate bar; other tabs show an
 * opponent row with name, picture, status and a checkbox. dataList is changed through addItem,
 * removeItem and clearDataList, and each of these calls notifyDataSetChanged. An
 * OnCheckedChangeListener on each row's checkbox stores the new state in the data item and adds or
 * removes the member in a Choose_Opponents list picked by tab 0 or 2. The binding field is raised
 * while getView restores the checkbox from data, so the listener skips those changes.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Adapter class for displaying the online members list, either as avatars (tab 1)
 * or as selectable opponents (other tabs).
 * */


public class Online_member_adapter extends BaseAdapter {

    /**
     * Public, so callers can also read or change it directly; after such a change the list only
     * redraws once notifyDataSetChanged is called.
     */
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<OnlineMemberDataList>();
    Context mContext;
    LayoutInflater inflater;
    int tab;
    /**
     * True only around the setChecked call in multiPlayerSelect; the checked-change listener
     * returns at once while it is set.
     */
    private boolean binding;

    public Online_member_adapter(Context context,int tab) {

        this.tab=tab;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // A position outside 0..getCount()-1 throws IndexOutOfBoundsException, as ArrayList.get
        // does.
        return dataList.get(i);
    }



    public void addItem(OnlineMemberDataList dModel) {
        dataList.add(dModel);
        notifyDataSetChanged();
    }


    public void clearDataList()
    {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int index)
    {
        // Later items shift down by one, so positions, and the ids from getItemId, change for
        // every row after index. An index out of range throws IndexOutOfBoundsException.
        dataList.remove(index);
        dataList.trimToSize();
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not kept across removeItem.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       
        // tab is only set in the constructor, so a recycled convertView always carries a holder
        // filled for the same layout.
        if(tab==1)
            return tcyAvatarView(position,convertView,parent);
        else
       return multiPlayerSelect(position,convertView,parent);
    }




    /**
     * Builds or reuses an opponent row. Both listeners are attached once, at inflation, and find
     * their row through the position stored in the checkbox tag.
     */
    public View multiPlayerSelect(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choose_opponent_row, parent,false);

            holder.friendname = (CustomTextviews) convertView.findViewById(R.id.listText);
            holder.select_user = (CheckBox) convertView.findViewById(R.id.listCheckBox);
            holder.friend_pic = (ImageView) convertView.findViewById(R.id.friend_pic);
            holder.status_icon = (TextView) convertView.findViewById(R.id.status_icon);
            holder.status = (CustomTextviews) convertView.findViewById(R.id.status);
            holder.status.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            holder.friendname.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            holder.friendname.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // the row position is kept in the checkbox tag, since views get recycled
                    int index = (Integer) holder.select_user.getTag();
                    // An enabled box means the member is free. toggle flips the state, and that
                    // change reaches the checked-change listener just as a direct tap on the box
                    // does.
                    if (holder.select_user.isEnabled()) {
                        holder.select_user.toggle();
                    } else {
                        // Only statuses 1 and 2 have a message; other positive statuses leave the
                        // tap silent.
                        if (dataList.get(index).getUserStatus() == 1) {
                            CommonUtilities.showToast(mContext, dataList.get(index).getUserName() + " is busy now."
                                    + System.getProperty("line.separator") + "Please choose another opponent.");
                        } else if (dataList.get(index).getUserStatus() == 2) {
                            CommonUtilities.showToast(mContext, dataList.get(index).getUserName() + " has already attempted this test."
                                    + System.getProperty("line.separator") + "Please choose another opponent.");
                        }
                    }
                }
            });

            // This listener acts on every checked change, including the name-tap toggle and the
            // revert inside it, but ignores setChecked during binding.
            holder.select_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (binding)
                        return;
                    // The tag was set to this row's position before the bind's setChecked, so it
                    // always names the row being shown.
                    int index = (Integer) holder.select_user.getTag();


                    // The new state is stored and the list redrawn before the limit check below,
                    // so a refused pick is first written as checked. The setChecked(false) that
                    // follows re-enters this listener with false while binding is false. That
                    // inner call stores false and runs the removal branch for the same member
                    // before the outer call returns.
                    dataList.get(index).setCheckStatus(isChecked);
                    notifyDataSetChanged();
                    if (isChecked) {
                        if (tab == 0) {
                            // A size above 4 means five or more opponents are already selected.
                            // Tab 0 checks uId; tab 2 checks tuId and adds through
                            // addTopperPlayer.
                            if (Choose_Opponents.uId.size() > 4) {
                                CommonUtilities.showToast(mContext, mContext.getString(R.string.max5_opponents));
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 2) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.tuId.size());
                            if (Choose_Opponents.tuId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select max 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        }
                    }


                    // Only tabs 0 and 2 touch Choose_Opponents; for other tabs the data item alone
                    // records the choice.
                    if (isChecked) {
                        switch (tab) {
                            case 0: {
                                Choose_Opponents.addMultiplayerOpponentInList(dataList.get(index).getUserName(), dataList.get(index).getUserId());
                            }
                            break;

                            case 2: {
                                Choose_Opponents.addTopperPlayer(dataList.get(index).getUserName(), dataList.get(index).getUserId());
                            }
                            break;
                        }
                    } else {
                        switch (tab) {

                            case 0: {
                                Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(index).getUserName(), dataList.get(index).getUserId());
                            }
                            break;


                            case 2: {
                                Choose_Opponents.removeTopperPlayer(dataList.get(index).getUserName(), dataList.get(index).getUserId());
                            }
                            break;
                        }
                    }
                }
            });

            // The plain tag holds the holder read back for recycled views; the keyed tags, stored
            // under the view ids, keep the name view and the checkbox reachable from the row view.
            convertView.setTag(holder);
            convertView.setTag(R.id.listText, holder.friendname);
            convertView.setTag(R.id.listCheckBox, holder.select_user);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, because the listeners read this tag to find the row.
        holder.select_user.setTag(position);
        holder.friendname.setText(dataList.get(position).getUserName());
        // Any positive status counts as busy: the box is disabled and unclickable, and a name tap
        // shows the matching toast instead of toggling.
        if (dataList.get(position).getUserStatus() > 0) {
            holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
            holder.status.setText("Busy");
            holder.select_user.setEnabled(false);
            holder.select_user.setClickable(false);
        } else {

            // Tabs 0 and 2 set the available icon.
            if(tab==0 || tab==2)
            holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);
            holder.status.setText("Online");
            holder.select_user.setEnabled(true);
            holder.select_user.setClickable(true);
        }
        holder.friendname.setCompoundDrawablePadding(5);
        // Without the flag, setChecked would run the listener whenever the restored value differs.
        // That would call notifyDataSetChanged from inside getView and add or remove this member
        // in Choose_Opponents just because the row came into view.
        binding = true;
        holder.select_user.setChecked(dataList.get(position).getCheckStatus());
        binding = false;
        // Glide loads the picture asynchronously; the placeholder shows while loading and the same
        // image is used on failure.
        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Building the rounded drawable needs Resources from the context, so the
                        // bitmap is dropped when there is no context.
                        if (mContext == null)
                            return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });
        return convertView;
    }



    /**
     * Builds or reuses an avatar row for tab 1. It has no listeners and reads only the name, image
     * path and success rate.
     */
    public View tcyAvatarView(final int position, View convertView, ViewGroup parent) {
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
        CommonUtilities.setTypeface(mContext, holder.avtarname,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.status_image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (mContext == null)
                            return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.status_image.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.avatar_success.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbarstates_green));
        // The rate is turned into text and parsed, so a number or numeric text both work. The cast
        // truncates: 72.9 gives progress 72 while the label shows 72.9%. Non-numeric text throws
        // NumberFormatException.
        int success = (int) Double.parseDouble("" + dataList.get(position).getSuccessRate());
        holder.avatar_success.setProgress(success);
        holder.avatar_success.setText("Success Rate: " + dataList.get(position).getSuccessRate() + "%");

        return convertView;
    }





    /**
     * One holder type serves both layouts; only the fields for the layout that inflated the view
     * are filled, and the rest stay null.
     */
    class ViewHolder {

        CheckBox select_user;
        CustomTextviews friendname;
        ImageView friend_pic, status_image;
        TextView status_icon;
        CustomTextviews status;
        TextProgressBar avatar_success;
        TextView avtarname;

    }
}
