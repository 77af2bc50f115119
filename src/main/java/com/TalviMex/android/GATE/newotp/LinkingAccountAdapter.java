/*
 * Binds each LinkingAccountBean to a row showing its name, username and logo, and forwards row
 * taps to a single ClickListener with the row's adapter position. The constructor keeps the
 * caller's list itself, so later changes to that list reach the rows only after the adapter is
 * notified.
 */
package com.TalviMex.android.GATE.newotp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class LinkingAccountAdapter extends RecyclerView.Adapter<LinkingAccountAdapter.MyViewHolder> {
    LayoutInflater inflater;
    /**
     * The empty ArrayList is replaced by the constructor argument.
     */
    List<LinkingAccountBean> list = new ArrayList<>();
    Context context;
    ClickListener clickListener;

    public LinkingAccountAdapter(Context context, List<LinkingAccountBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row does not take layout params from the RecyclerView.
        return new MyViewHolder(inflater.inflate(R.layout.linking_account_row, null));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e,"LinkingAccountAdapter ","NAME= "+list.get(position).getName());

        holder.first_name.setText(list.get(position).getName());
        holder.second_name.setText(list.get(position).getUsername());

        CommonUtilities.setTypeface(context,holder.first_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,holder.second_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        Glide.with(context).load(list.get(position).getLogo()).into(holder.centre_logo);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView first_name, second_name;
        ImageView centre_logo;

        public MyViewHolder(final View itemView) {
            super(itemView);
            centre_logo = (ImageView) itemView.findViewById(R.id.centre_logo);
            first_name = (TextView) itemView.findViewById(R.id.first_name);
            second_name = (TextView) itemView.findViewById(R.id.second_name);

            // clickListener is read at tap time, so a listener set after the holders exist still
            // gets taps, and with none set taps are ignored. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) when the row is no longer bound to data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener!=null){
                        clickListener.ItemClicked(itemView,getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View v, int position);
    }
}
