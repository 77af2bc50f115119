/*
 * Shows monthly plans in a grid of cells. Each cell holds the month count and description on one
 * line, and the currency symbol followed by the formatted price. The number of cells comes from
 * the public ITEM_COUNT rather than from the list, and the constructor copies the given list.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.MonthlyHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class PlansMonthlyGridAdapter extends BaseAdapter {

    Context mContext;
    List<MonthlyHandler> mModels;
    /**
     * Sets the number of cells getCount reports, one by default; the list must hold at least this
     * many entries, or getView throws on mModels.get.
     */
    public int ITEM_COUNT = 1;

    class ViewHolder {
        TextView months;
        TextView price;

        public ViewHolder(View base) {
            months = (TextView) base.findViewById(R.id.months);
            price = (TextView) base.findViewById(R.id.price);
        }
    }

    public PlansMonthlyGridAdapter(Context mContext, List<MonthlyHandler> mModels) {
        this.mContext = mContext;
        this.mModels = new ArrayList<>(mModels);
    }

    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getItem is null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = new View(mContext);
            convertView = li.inflate(R.layout.plans_single_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The symbol is read from preferences on every bind and prefixed unchanged to the price
        // text from CommonUtilities.formatPrice.
        String currencyType = SharedPrefManager.getPrefVal(mContext, "currency_symbol");
        holder.months.setText(mModels.get(position).getMonths()+" "+mModels.get(position).getDesc());
        holder.price.setText(currencyType+CommonUtilities.formatPrice(mModels.get(position).getPrice()));
        return convertView;
    }

}
