/*
 * Binds pending orders in a RecyclerView. Each row shows the order name rendered from HTML, the
 * order date with its amount, and an activate button. The constructor copies the given list into a
 * new ArrayList. Button taps go to the registered ClickListener together with the button and the
 * position captured at bind time.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.PendingOrderHandler;

import java.util.ArrayList;
import java.util.List;

public class PendingOrderAdapter extends RecyclerView.Adapter<PendingOrderAdapter.MyViewHolder> {

    Context context;
    List<PendingOrderHandler> mModels;
    LayoutInflater inflater;
    ClickListener clickListener;

    public PendingOrderAdapter(Context context, List<PendingOrderHandler> mModels) {
        this.context = context;
        this.mModels = new ArrayList<>(mModels);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pending_orders_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // FROM_HTML_MODE_LEGACY exists from API 24 (N), so older versions use the one-argument
        // fromHtml instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.order_name.setText(Html.fromHtml(mModels.get(position).getName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.order_name.setText(Html.fromHtml(mModels.get(position).getName()));
        }
        holder.order_detail.setText(mModels.get(position).getOrder_date() + " | Amount: " + mModels.get(position).getAmount());
        holder.activate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one passed at bind time, and a new listener replaces the old
                // one on each bind; with no listener registered, the tap is ignored.
                if(clickListener!=null)
                    clickListener.ItemClicked(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView order_name;
        TextView order_detail;
        Button activate_btn;

        /**
         * Looks up the three views once per holder, so each bind only sets the text and the
         * listener.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            order_name = (TextView) itemView.findViewById(R.id.order_name);
            order_detail = (TextView) itemView.findViewById(R.id.order_detail);
            activate_btn = (Button) itemView.findViewById(R.id.activate_btn);
        }
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void ItemClicked(View v, int pos);
    }
}
