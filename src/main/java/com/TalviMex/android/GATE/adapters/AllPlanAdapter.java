/*
 * Shows plan groups as rows, each with an HTML header, an optional instructions footer and a
 * nested three-column grid of price options. The grid options are parsed from the group's JSON
 * "plans" string. Collapsed state lives in each AllPlanHandler's viewMore flag. onBindViewHolder
 * sets the flag when there are more than three options, and setAdapter hands it to the grid
 * adapter, which then shows only three. Tapping the view-more strip clears the flag and expands
 * that grid. Row taps go to the registered ClickListener.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.AllPlanHandler;
import com.TalviMex.android.GATE.model.MonthlyHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPlanAdapter extends RecyclerView.Adapter<AllPlanAdapter.MyViewHolder> {
    public List<AllPlanHandler> list;
    Context mContext;
    /**
     * Grid span count, and also the threshold above which a row starts collapsed with a view-more
     * strip.
     */
    private int columns = 3;
    private LayoutInflater mInflater;
    private int currencyType;
    ClickListener clickListener;

    public AllPlanAdapter(Context c, List<AllPlanHandler> list, int currencyType) {
        mContext = c;
        this.list = list;
        this.currencyType = currencyType;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.all_plan_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        AllPlanHandler allPlanHandler = list.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The description is placed before the heading, and the joined markup is parsed as one
            // HTML string; the branch below uses the older fromHtml overload on pre-N devices.
            holder.tVHeader.setText(Html.fromHtml(allPlanHandler.getPlan_desc() + allPlanHandler.getPlan_heading(), Html.FROM_HTML_MODE_COMPACT));
            holder.tVFooter.setText(Html.fromHtml(allPlanHandler.getInstructions(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.tVHeader.setText(Html.fromHtml(allPlanHandler.getPlan_desc() + allPlanHandler.getPlan_heading()));
            holder.tVFooter.setText(Html.fromHtml(allPlanHandler.getInstructions()));
        }

        // The footer is hidden only when the instructions string is empty.
        holder.tVFooter.setVisibility(allPlanHandler.getInstructions().isEmpty() ? View.GONE : View.VISIBLE);

        // A null result means parsing failed; an empty list means the plans array had no entries;
        // both take the else branch with no grid strip.
        List<MonthlyHandler> monthlyHandlers = getGridList(position);
        if (monthlyHandlers != null && monthlyHandlers.size() > 0) {
            // The flag is recomputed on every bind, so a row expanded earlier shows collapsed
            // again when it is rebound.
            list.get(position).setViewMore(monthlyHandlers.size() > columns);
            setAdapter(holder,monthlyHandlers,allPlanHandler.getPlan_type(),allPlanHandler.getPlan_desc(),position);
        } else {
            list.get(position).setViewMore(false);
            holder.viewMoreLayer.setVisibility(View.GONE);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tVHeader, tVFooter, viewMore;
        LinearLayout footerLayer, viewMoreLayer;
        RecyclerView rVGrid;

        public MyViewHolder(View itemView) {
            super(itemView);
            tVHeader = itemView.findViewById(R.id.tVHeader);
            tVFooter = itemView.findViewById(R.id.tVFooter);
            rVGrid = itemView.findViewById(R.id.rVGrid);
            footerLayer = itemView.findViewById(R.id.footerLayer);
            viewMoreLayer = itemView.findViewById(R.id.viewMoreLayer);
            viewMore = itemView.findViewById(R.id.viewMore);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while the list is
                        // changing, and that value is passed on unchanged.
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * A new grid adapter and layout manager are built on every bind, so the grid always reflects
     * the current viewMore flag of row IPos.
     */
    private void setAdapter(final AllPlanAdapter.MyViewHolder holder, List<MonthlyHandler> grid_list, int plan_type, String plan_desc, final int IPos) {
        final AllPlanGirdAdapter adapter = new AllPlanGirdAdapter(mContext, grid_list, plan_type, currencyType, plan_desc,list.get(IPos).isViewMore());
        holder.rVGrid.setAdapter(adapter);
        holder.rVGrid.setLayoutManager(new GridLayoutManager(mContext, columns));
        // Nested scrolling is turned off so the grid scrolls with the outer list instead of on its
        // own.
        holder.rVGrid.setNestedScrollingEnabled(false);
        if (grid_list.size() > columns) {
            holder.viewMoreLayer.setVisibility(View.VISIBLE);
            // The listener captures this bind's adapter and IPos; a tap hides the strip, clears
            // the stored flag and expands the grid to all options.
            holder.viewMoreLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.viewMoreLayer.setVisibility(View.GONE);
                    list.get(IPos).setViewMore(false);
                    adapter.notifyData(false);
                }
            });
        } else {
            holder.viewMoreLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the row's plans JSON array into MonthlyHandler objects. The keys group_id, months,
     * price, product_id, pack_date, name and desc are required. pro_desc is optional and defaults
     * to "". Any exception, such as invalid JSON or a missing key, is logged and yields null
     * instead of a partial list.
     */
    private List<MonthlyHandler> getGridList(int position) {
        List<MonthlyHandler> result = new ArrayList<>();
        try {
            String plans = list.get(position).getPlans();
            JSONArray jsonArray = new JSONArray(plans);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject finalObject = jsonArray.getJSONObject(i);
                MonthlyHandler monthlyHandler = new MonthlyHandler();
                monthlyHandler.setGroup_id(finalObject.getString("group_id"));
                monthlyHandler.setMonths(finalObject.getString("months"));
                monthlyHandler.setPrice(finalObject.getString("price"));
                monthlyHandler.setProduct_id(finalObject.getString("product_id"));
                monthlyHandler.setPack_date(finalObject.getString("pack_date"));
                monthlyHandler.setPack_name(finalObject.getString("name"));
                monthlyHandler.setPro_desc(finalObject.has("pro_desc") ? finalObject.getString("pro_desc") : "");
                monthlyHandler.setDesc(finalObject.getString("desc"));
                result.add(monthlyHandler);
            }
            return result;
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "getGridList", "e=" + e.toString());
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(AllPlanAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
