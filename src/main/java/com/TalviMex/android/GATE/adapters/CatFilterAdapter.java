/*
 * Shows a fixed list of category names in a RecyclerView and reports the id and name of a tapped
 * category to a ClickListener.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;

public class CatFilterAdapter extends RecyclerView.Adapter<CatFilterAdapter.MyViewHolder> {

    Context mContext;
    public ClickListener clickListener;
    /**
     * cat_names and cat_ids are parallel arrays in which the id at each index belongs to the name
     * at the same index, so both must keep the same length and order; the item count comes from
     * cat_names alone.
     */
    String[] cat_names = {"Management","School Prog / Career Counsel","Sci & Tech","Arts, Comm & Law","Lang & Skills","Govt. & Private Jobs","Study Abroad"};
    String[] cat_ids = {"1","2","3","4","5","6","7"};

    public CatFilterAdapter(Context context)
    {
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(mContext).inflate(R.layout.cat_filter_row,parent,false);

        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.parent_cat_name.setText(cat_names[position]);
    }

    @Override
    public int getItemCount() {
        return cat_names.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView parent_cat_name;

        public MyViewHolder(View itemView) {
            super(itemView);

            parent_cat_name = (TextView) itemView.findViewById(R.id.parent_cat_name);

            parent_cat_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped when no listener is set or when the row has no adapter
                    // position, which prevents indexing the arrays with NO_POSITION (-1) while a
                    // row is being removed.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // For example, tapping the third row passes "3" and "Sci & Tech".
                        clickListener.ItemClicked(cat_ids[getAdapterPosition()],cat_names[getAdapterPosition()]);
                    }
                }
            });
        }
    }

    public  void SetClickListener(ClickListener clickListener)
    {
        this.clickListener =clickListener;
    }

    public interface ClickListener
    {
        public void ItemClicked(String cat_id,String CAT_NAME);
    }
}
