/*
 * Shows contacts in a RecyclerView, each row with a name, a number, a checkbox and a
 * QuickContactBadge photo. The adapter works on its own copy of the contact list. animateTo brings
 * that copy in line with a new list by removing, inserting and moving items, and each step sends
 * its own notify call so the RecyclerView can animate the change. Taps go to an optional
 * ClickListener, with type 1 for a tap on the whole row and type 2 for a tap on the checkbox.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.ContactDataHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder>
{
    Context mContext;
    List<ContactDataHandler> mModels;
    boolean enableMutliple = false;
    LayoutInflater inflater;
    ClickListener clickListener;


    public ContactsAdapter(Context context, List<ContactDataHandler> mContacts, boolean multiSelect) {
        this.mContext = context;
        // Works on a copy, so removeItem, addItem and moveItem change only this adapter's list and
        // not the caller's.
        this.mModels =  new ArrayList<>(mContacts);
        this.enableMutliple = multiSelect;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.contact_list_item, viewGroup,false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {

        // In multi-select mode a tap on the name is passed to the checkbox, which fires its own
        // listener and reports type 2.
        if(enableMutliple) {

            // The listener is set again on every bind because holders are recycled between
            // positions.
            holder.name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.cBox.performClick();
                }
            });
        }else{
            holder.cBox.setVisibility(View.VISIBLE);
        }


        // Stores the bind-time position on the checkbox.
        holder.cBox.setTag(i);
        holder.name.setText(mModels.get(i).getName());
        holder.number.setText(mModels.get(i).getNumber());
        CommonUtilities.setTypeface(mContext, holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext, holder.number, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        // Sets the checked state from the model every time, so a recycled row does not keep the
        // previous contact's check.
        holder.cBox.setChecked(mModels.get(i).getChecked());
        holder.icon.assignContactUri(mModels.get(i).getContactUri());
       // Glide loads the photo thumbnail into the badge.
       Glide.with(mContext).load(mModels.get(i).getPhotoThumbnail()).into(holder.icon);

    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * The model is removed before notifyItemRemoved, so the count the RecyclerView asks for
     * already matches.
     */
    public ContactDataHandler removeItem(int position) {
        final ContactDataHandler model = mModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ContactDataHandler model) {
        mModels.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Remove-then-insert gives the same order notifyItemMoved describes; for example, moving from
     * 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ContactDataHandler model = mModels.remove(fromPosition);
        mModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters: removals, then insertions, then moves. For a current list [A,B,C] and a
     * new list [C,A], removals drop B to give [A,C], nothing is inserted, and the move pass moves
     * A from 0 to 1 to give [C,A].
     */
    public void animateTo(List<ContactDataHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ContactDataHandler> newModels) {
        // Walks backwards so that removing index i does not shift the indexes still to be visited.
        for (int i = mModels.size() - 1; i >= 0; i--) {
            final ContactDataHandler model = mModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ContactDataHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ContactDataHandler model = newModels.get(i);
            // contains relies on ContactDataHandler.equals; a model not yet present is inserted at
            // its index in the new list.
            if (!mModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ContactDataHandler> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ContactDataHandler model = newModels.get(toPosition);
            final int fromPosition = mModels.indexOf(model);
            // indexOf gives -1 for a model that is absent, so such models are skipped.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }



    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView name, number;
        CheckBox cBox;
        QuickContactBadge icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.contactTitle);
            number = (TextView)itemView.findViewById(R.id.contactSubTitle);
            cBox = (CheckBox)itemView.findViewById(R.id.contactSelect);
            icon = (QuickContactBadge)itemView.findViewById(R.id.contactIcon);

            cBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null) {
                        // getAdapterPosition gives the current position rather than the bind-time
                        // one, but it can be RecyclerView.NO_POSITION while an update is still
                        // pending.
                        clickListener.ItemClicked(v, getAdapterPosition(), 2);
                    }

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null) {
                        clickListener.ItemClicked(v, getAdapterPosition(), 1);
                    }

                }
            });
        }


    }

    /**
     * Receives the view that was tapped, its adapter position and the tap type: 1 for the row, 2
     * for the checkbox.
     */
    public interface ClickListener{
        public void ItemClicked(View v, int position, int type);

    }



}
