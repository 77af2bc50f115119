/*
 * Binds purchased orders to rows that show a name, a date, a formatted price and a link to the
 * product description. The constructor copies the given list, so removeAt changes only the
 * adapter's copy. A tap on the cross icon goes to the registered ClickListener along with the row
 * layout and its position, and removal is left to the caller through removeAt.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    Context mContext;
    List<OrderHandler> mModels;
    LayoutInflater inflater;
    ClickListener clickListener;

    public OrderAdapter(Context mContext, List<OrderHandler> mModels) {
        this.mContext = mContext;
        this.mModels = new ArrayList<>(mModels);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_custom_row, parent, false);
            holder = new MyViewHolder();
            holder.order_name = (TextView) convertView.findViewById(R.id.order_name);
            holder.order_date = (TextView) convertView.findViewById(R.id.order_date);
            holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
            holder.cross_icon = (CustomTextviews) convertView.findViewById(R.id.cross_icon);
            holder.view_details = (TextView)convertView.findViewById(R.id.view_details);
            holder.mRow = (LinearLayout) convertView.findViewById(R.id.mRow);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // The typeface and both click listeners are reapplied on every bind, so the listeners hold
        // the position of the row now shown.
        holder.cross_icon.setTypeface(CommonUtilities.getTypeface(mContext, CommonUtilities.TYPE_FACE.EXAMPREP));
        holder.order_date.setText(mModels.get(position).getDdate());
        holder.order_name.setText(mModels.get(position).getName());
        // The price must print as a whole number. Appending ".00" to 1500 gives "1500.00", which
        // parses to 1500.0, while text that already holds a decimal point fails to parse and
        // throws NumberFormatException.
        double priceStr = Double.parseDouble(mModels.get(position).getPrice()+".00");
        // The pattern groups thousands and forces two decimals, so 1500.0 becomes "1,500.00"; a
        // value below 1 has no integer digit, so 0 gives ".00".
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        String formatted = formatter.format(priceStr);
        CommonUtilities._Log(CommonUtilities.logs.e, "OrderAdapter", "formatted="+formatted);
        // A currency_type preference of 1 selects the rupee sign, and any other value gives "$".
        holder.order_price.setText((SharedPrefManager.getIntPrefVal(mContext, "currency_type") == 1 ? "₹" : "$") + formatted);
        final MyViewHolder finalHolder = holder;
        holder.cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    // With no listener registered, the tap does nothing.
                    clickListener.ItemClicked(finalHolder.mRow, position);
                }

            }
        });
        // The details link is hidden when the description is null or empty, which
        // TextUtils.isEmpty treats alike.
        holder.view_details.setVisibility(TextUtils.isEmpty(mModels.get(position).getPro_desc())?View.GONE:View.VISIBLE);
        holder.view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.showWebDialog(mContext, mModels.get(position).getName(), mModels.get(position).getPro_desc());
            }
        });
        return convertView;
    }

    public class MyViewHolder {
        TextView order_name;
        TextView order_date;
        TextView order_price, view_details;
        CustomTextviews cross_icon;
        LinearLayout mRow;
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void ItemClicked(View v, int pos);
    }

    /**
     * Removing shifts later rows down by one, and the refresh rebinds them so their listeners take
     * the new positions.
     */
    public void removeAt(int position) {
        mModels.remove(position);
        notifyDataSetChanged();
    }
}
