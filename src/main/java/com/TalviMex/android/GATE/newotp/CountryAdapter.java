package com.TalviMex.android.GATE.newotp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.CountryHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists countries by name and area code. animateTo updates the rows in place for a new, for
 * example filtered, list.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyHolder> {
    LayoutInflater inflater;
    List<CountryHandler> models=new ArrayList<>();
    Context context;
    private ClickListener clickListener;

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout parameters from the row's root element are not
        // applied.
        return new MyHolder(inflater.inflate(R.layout.country_row_layout, null));
    }

    public CountryAdapter(Context context, List<CountryHandler> models) {
        this.context = context;
        CommonUtilities._Log(CommonUtilities.logs.e,"Adapter ","count "+models.size());
        // The caller's list is kept, not copied. removeItem, addItem and moveItem therefore change
        // that same list.
        this.models = models;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        holder.country_name.setText(models.get(position).getCountryName());
        holder.country_code.setText(models.get(position).getCountryAreaCode());

        CommonUtilities.setTypeface(context,holder.country_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,holder.country_code, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyHolder extends RecyclerView.ViewHolder  {

        TextView country_code, country_name;

        public MyHolder(final View itemView) {
            super(itemView);
            country_code = (TextView) itemView.findViewById(R.id.country_code);
            country_name = (TextView) itemView.findViewById(R.id.country_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener!=null){
                        // getAdapterPosition can be NO_POSITION (-1) while the layout is updating.
                        // That value is passed on unchanged.
                        clickListener.ItemClicked(v,getAdapterPosition());
                    }
                }
            });
        }
    }
    // Remove a RecyclerView item containing a specified Data object
    public CountryHandler removeItem(int position) {
        CountryHandler model = models.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    // Add a RecyclerView item containing a specified Data object
    public void addItem(int position, CountryHandler model) {
        models.add(position, model);
        notifyItemInserted(position);
    }

    // Move a RecyclerView item from one position to another
    public void moveItem(int fromPosition, int toPosition) {
        final CountryHandler model = models.remove(fromPosition);
        models.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    // Animate changes to the model data within the RecyclerView
    public void animateTo(List<CountryHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    // Remove any items that are no longer present in the new model
    // RecyclerView collection. This is indicated by the
    // Data object not being contained in the new data set.
    private void applyAndAnimateRemovals(List<CountryHandler> newModels) {
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = models.size() - 1; i >= 0; i--) {
            final CountryHandler model = models.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    // Add any items that are present in the new model and
    //    not present in the original RecyclerView collection
    private void applyAndAnimateAdditions(List<CountryHandler> newModels) {
        // Inserting at i lines up because every earlier position already holds the new list's
        // item.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CountryHandler model = newModels.get(i);
            if (!models.contains(model)) {
                addItem(i, model);
            }
        }
    }

    // Move any items whose order in the new model is not
    //    the same as the old RecyclerView collection
    private void applyAndAnimateMovedItems(List<CountryHandler> newModels) {
        // Each move looks up the current index with indexOf. A model listed twice is only ever
        // found at its first occurrence.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CountryHandler model = newModels.get(toPosition);
            final int fromPosition = models.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public interface ClickListener {
        public void ItemClicked(View v,int position);
    }
}
