/*
 * Backs a list of online members in one of two row styles, chosen once by the tab passed to the
 * constructor. Tab 1 binds avatar rows with a circular picture and a success-rate bar. Every other
 * tab binds opponent rows with a name, a status and a selection checkbox. Items live in the public
 * dataList, and addItem, clearDataList and removeItem each refresh the list after changing it. For
 * tabs 0 and 2, checking or unchecking a row writes the choice back into the item and forwards it
 * to the static opponent lists in Choose_Opponents, refusing a new pick once five are already
 * held.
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

public class Online_member_adapter_new extends BaseAdapter {

    /**
     * Used for inflation, toasts and image loading; the image callbacks skip their work when it is
     * null.
     */
    Context mContext;
    LayoutInflater inflater;
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<>();
    /**
     * Chooses the row style in getView, where 1 gives avatar rows and anything else gives opponent
     * rows; the multiplayer and toppers actions react only to 0 and 2.
     */
    int tab;

    public Online_member_adapter_new(Context context, int current_tab) {
        this.tab = current_tab;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the number of items in the data set held by the adapter.
     *
     * @return The number of items in the data set held by the adapter
     */
    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param paramInt Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int paramInt) {
        return dataList.get(paramInt);
    }

    public void addItem(OnlineMemberDataList dModel) {
        dataList.add(dModel);
        notifyDataSetChanged();
    }

    public void clearDataList() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        dataList.remove(position);
        // An out-of-range position throws in remove before the list is refreshed; trimToSize then
        // shrinks the backing array to the new count.
        dataList.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * Tab 1 shows TCY avatar rows; every other tab shows selectable opponent rows.
     *
     * @param position    The position of the item within the adapter's data set
     * @param convertView The old view to reuse, if possible
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The branch depends only on tab, so each adapter instance inflates a single layout; the
        // holder cast on a recycled view relies on that.
        if (this.tab == 1) {
            return tcyAvatarView(position, convertView, parent);
        } else {
            return multiPlayerSelect(position, convertView, parent);
        }
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * Binds an opponent row. Listeners are attached once, when a view is inflated, and find their
     * item through the checkbox tag, which each bind overwrites with the current position, so a
     * recycled view acts on the row it now shows.
     */
    public View multiPlayerSelect(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        View view = convertView;
        if (view == null) {
            mHolder = new ViewHolder();
            view = inflater.inflate(R.layout.choose_opponent_row, parent, false);

            mHolder.friendname = (CustomTextviews) view.findViewById(R.id.listText);
            mHolder.select_user = (CheckBox) view.findViewById(R.id.listCheckBox);
            mHolder.friend_pic = (ImageView) view.findViewById(R.id.friend_pic);
            mHolder.status_icon = (TextView) view.findViewById(R.id.status_icon);
            mHolder.status = (CustomTextviews) view.findViewById(R.id.status);
            mHolder.status.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            mHolder.friendname.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            // The listeners capture this holder rather than a position, because the view may later
            // be rebound to another row.
            final ViewHolder holder = mHolder;
            mHolder.friendname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name toggles an enabled checkbox. For a disabled one it shows a
                    // toast explaining status 1 (busy) or 2 (already attempted), and any other
                    // status shows nothing.
                    int intValue = (int) holder.select_user.getTag();
                    if (holder.select_user.isEnabled()) {
                        holder.select_user.toggle();
                    } else {
                        if (dataList.get(intValue).getUserStatus() == 1) {
                            CommonUtilities.showToast(mContext, dataList.get(intValue).getUserName() + " is busy now." + System.getProperty("line.separator")
                                    + "Please choose another opponent.");
                        } else if (dataList.get(intValue).getUserStatus() == 2) {
                            CommonUtilities.showToast(mContext, dataList.get(intValue).getUserName() + " has already attempted this test." + System.getProperty("line.separator")
                                    + "Please choose another opponent.");
                        }
                    }
                }
            });

            mHolder.select_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int intValue = (int) holder.select_user.getTag();
                    // A bind restoring the stored state changes nothing.
                    if (dataList.get(intValue).getCheckStatus() == isChecked) return;
                    /* This prevent recycling */
                    dataList.get(intValue).setCheckStatus(isChecked);
                    // The state is stored before the limit check, so a refused pick is first
                    // recorded as checked. The setChecked(false) below then re-enters this
                    // listener with isChecked false, passes the guard, stores false and runs the
                    // removal branch for the same user.
                    notifyDataSetChanged();
                    if (isChecked) {
                        if (tab == 0) {
                            // The size is checked before adding, so the limit is five: with five
                            // ids already held (size 5 > 4) a sixth pick is refused.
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
                    if (isChecked) {
                        // Tabs other than 0 and 2 have no case, so for them a change only updates
                        // the stored check state.
                        switch (tab) {
                            case 0:
                                //Multiplayer
                                Choose_Opponents.addMultiplayerOpponentInList(dataList.get(intValue).getUserName(), dataList.get(intValue).getUserId());
                                break;
                            case 2:
                                //Toppers Play
                                Choose_Opponents.addTopperPlayer(dataList.get(intValue).getUserName(), dataList.get(intValue).getUserId());
                                break;
                        }
                    } else {
                        switch (tab) {
                            case 0:
                                Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(intValue).getUserName(), dataList.get(intValue).getUserId());
                                break;
                            case 2:
                                //Toppers Play
                                Choose_Opponents.removeTopperPlayer(dataList.get(intValue).getUserName(), dataList.get(intValue).getUserId());
                                break;
                        }
                    }
                }
            });
            // The untagged holder is what the recycle branch reads back; the name view and
            // checkbox are also stored as keyed tags under their ids.
            view.setTag(mHolder);
            view.setTag(R.id.listText, mHolder.friendname);
            view.setTag(R.id.listCheckBox, mHolder.select_user);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // This must run before setChecked below, because setChecked can fire the listener, which
        // reads this tag to find its item; a stale tag would write the state into the previously
        // shown row.
        mHolder.select_user.setTag(position);
        mHolder.friendname.setText(dataList.get(position).getUserName());
        // Any positive status marks the user busy and disables the checkbox, and zero or below
        // shows Online and enables it. For example, status 2 still reads Busy here, while the
        // name-tap toast explains it as already attempted.
        if (dataList.get(position).getUserStatus() > 0) {
            mHolder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
            mHolder.status.setText("Busy");
            mHolder.select_user.setEnabled(false);
            mHolder.select_user.setClickable(false);
        } else {
            mHolder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);
            mHolder.status.setText("Online");
            mHolder.select_user.setEnabled(true);
            mHolder.select_user.setClickable(true);
        }
        mHolder.friendname.setCompoundDrawablePadding(5);
        // Restores the stored selection; when this fires the listener, its guard sees an equal
        // stored state and returns.
        mHolder.select_user.setChecked(dataList.get(position).getCheckStatus());

        final ViewHolder holder = mHolder;
        // Glide loads the picture as a center-cropped bitmap, showing no_image_icon while loading
        // and on error; setResource is overridden so the bitmap is shown as a circular drawable.
        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (mContext == null) return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });
        return view;
    }

    /**
     * Binds an avatar row with name, circular picture and success-rate bar; it sets no listeners.
     */
    public View tcyAvatarView(final int position, View convertView, ViewGroup parent){
        ViewHolder mHolder;
        View v = convertView;
        if (v == null) {
            mHolder = new ViewHolder();
            v = inflater.inflate(R.layout.tcy_avatar_list_item, parent, false);
            mHolder.avtarname = (TextView) v.findViewById(R.id.avatar_name);
            mHolder.status_image = (ImageView)v.findViewById(R.id.avatar_img);
            mHolder.avatar_success = (TextProgressBar)v.findViewById(R.id.avatar_success);
            v.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) v.getTag();
        }
        mHolder.avtarname.setText(dataList.get(position).getUserName());
        // The typeface is applied on every bind, not only when the view is inflated.
        CommonUtilities.setTypeface(mContext,mHolder.avtarname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        final ViewHolder holder = mHolder;

        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.status_image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (mContext == null) return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.status_image.setImageDrawable(circularBitmapDrawable);
                    }
                });
        mHolder.avatar_success.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbarstates_green));
        // The rate is turned into text, parsed as a double and cast to int, which truncates. A
        // rate that prints as 72.9 gives progress 72, while the label below reads "Success Rate:
        // 72.9%"; non-numeric text makes parseDouble throw NumberFormatException.
        mHolder.avatar_success.setProgress((int)Double.parseDouble(""+dataList.get(position).getSuccessRate()));
        mHolder.avatar_success.setText("Success Rate: "+dataList.get(position).getSuccessRate()+"%");
        return v;
    }

    /**
     * One holder type serves both layouts; only the fields of the inflated layout are set, and the
     * rest stay null.
     */
    class ViewHolder {
        CustomTextviews friendname;
        TextView avtarname;
        ImageView friend_pic, status_image;
        TextView status_icon;
        CustomTextviews status;
        TextProgressBar avatar_success;
        CheckBox select_user;
    }
}
