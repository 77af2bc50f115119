/*
 * Shows GK updates as a mix of category header rows and item rows. The constructor checks each
 * entry once and stores in checkList whether it carries a header object. getItemViewType,
 * onCreateViewHolder, the holder constructor and onBindViewHolder all follow that flag to pick the
 * layout, the views looked up and the data bound. Item rows show a title and its first letter on a
 * strip that cycles through six colors by position, and report taps to the ClickListener given
 * through setClickListener.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.GkUpdatesHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class GkUpdateAdapter extends RecyclerView.Adapter<GkUpdateAdapter.MyViewHolder> {
    Context mContext;
    /**
     * One flag per entry, index-aligned with arrgkupdatehandler: true marks a header row.
     */
    List<Boolean> checkList = new ArrayList<>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    LayoutInflater mInflater;
    List<GkUpdatesHandler> arrgkupdatehandler = new ArrayList<>();
    ClickListener clickListener;

    /**
     * Must be set before an item row is tapped, since the holder calls it without a null check.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener=clickListener;
    }

    /**
     * Walks the list once to fill checkList, so the flags describe the list as it was at
     * construction.
     */
    public GkUpdateAdapter(Context context , List<GkUpdatesHandler> models){
        this.mContext=context;
        this.arrgkupdatehandler=models;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < arrgkupdatehandler.size(); i++) {
            // A non-null header object makes the entry a separator row; everything else is an item
            // row.
            if(arrgkupdatehandler.get(i).getHearderdataobject() != null){
                checkList.add(true);
            }else{
                checkList.add(false);
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the item layout first, then replaced by the layout for the view type.
        View view = mInflater.inflate(R.layout.gk_list_row,parent,false);
        switch (viewType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.gk_list_row, parent, false);
                break;
            case TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.gklistheader, parent, false);
                break;
        }
        return new MyViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Header rows bind only categoryheading and item rows only their two views, matching what
        // the holder looked up for each type.
        if(checkList.get(position)){
            holder.categoryheading.setText(arrgkupdatehandler.get(position).getHearderdataobject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,0);
        }
        else{
            holder.gk_heading_txt.setText(arrgkupdatehandler.get(position).getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,0);
            // Shows the title's first character, so an item title must not be empty or charAt(0)
            // throws.
            holder.txt_heading.setText(""+arrgkupdatehandler.get(position).getTitle().charAt(0));
            // The color cycles every six positions, counting header rows too: position 7 gives 7 %
            // 6 = 1, strip2.
            switch (position%6)
            {
                case 0:holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip1));
                    break;
                case 1:holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip2));
                    break;
                case 2:holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip3));
                    break;
                case 3:holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip4));
                    break;
                case 4:holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip5));
                    break;
                case 5:holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext, R.color.strip6));
                    break;
            }
            holder.txt_heading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the stored flag to the view type, which the holder constructor then receives.
        return checkList.get(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return arrgkupdatehandler.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        CustomTextviews gk_heading_txt,txt_heading,categoryheading;
        /**
         * Only the views of the given type are looked up; the other type's fields stay null.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_SEPARATOR:
                    categoryheading = (CustomTextviews) itemView.findViewById(R.id.categoryheading);
                    // Header rows are forced to full width and wrapped height.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    categoryheading.setTextColor(Color.WHITE);
                    break;
                case TYPE_ITEM:
                    gk_heading_txt = (CustomTextviews) itemView.findViewById(R.id.gk_heading);
                    txt_heading = (CustomTextviews) itemView.findViewById(R.id.txt_heading);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getAdapterPosition gives the row's position at click time, not at
                            // bind time.
                            clickListener.ItemClicked(view,getAdapterPosition());
                        }
                    });
                    break;
            }
        }
    }

    public interface ClickListener {
        void ItemClicked(View view,int position);
    }
}
