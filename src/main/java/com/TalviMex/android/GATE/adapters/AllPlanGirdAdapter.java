/*
 * Shows the price options of one plan group as grid cells, each with a months or name label and a
 * currency-prefixed price. Tapping a cell saves that option as a one-item Gson list under the
 * "selectedPacks" preference and opens BuyPacksWalletWork. The isShowMore flag from the parent
 * adapter caps the cell count at three until notifyData(false) expands it.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.BuyPacksWalletWork;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.model.MonthlyHandler;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AllPlanGirdAdapter extends RecyclerView.Adapter<AllPlanGirdAdapter.MyViewHolder> {
    LayoutInflater inflater;
    List<MonthlyHandler> mModels;
    Context mContext;
    private int planType;
    private int currencyType;
    private String planDesc;
    private boolean isShowMore;

    AllPlanGirdAdapter(Context context, List<MonthlyHandler> monthlyHandlers, int plan_type, int currency_type, String plan_desc,boolean isShowMore) {
        this.mContext = context;
        // The caller's list is copied, so later changes to it do not reach this grid.
        this.mModels = new ArrayList<>(monthlyHandlers);
        this.planType = plan_type;
        this.currencyType = currency_type;
        planDesc = plan_desc;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isShowMore = isShowMore;
        CommonUtilities._Log(CommonUtilities.logs.e,"AllPlanGirdAdapter","isShowMore="+isShowMore);
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.plans_single_grid, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        MyViewHolder viewHolder = holder;
        // Plan type 4 labels cells with the pack name; every other type joins months and desc
        // through a two-argument string resource.
        if (planType == 4)
            viewHolder.months.setText(mModels.get(i).getPack_name());
        else
            viewHolder.months.setText(mContext.getResources().getString(R.string.string_space_string, mModels.get(i).getMonths(), mModels.get(i).getDesc()));
        viewHolder.price.setText(mContext.getResources().getString(R.string.string_space_string, currencyType == 1 ? "\u20B9" : "$", CommonUtilities.formatPrice(mModels.get(i).getPrice())));
        viewHolder.row_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities._Log(CommonUtilities.logs.e,"Adapter","AllPlanGirdAdapter ");
                List<OrderHandler> selectedPacksItems = new ArrayList<>();
                OrderHandler selectedPacksItem = new OrderHandler();
                selectedPacksItem.setName(mModels.get(i).getPack_name());
                selectedPacksItem.setDdate(mModels.get(i).getPack_date());
                // The price must parse as an int, so "499" gives 499 and "499.00" throws. The
                // handler casts the context to PacksActivityNew, so this adapter needs that
                // activity as its host. Execution then continues past the catch.
                try {
                    selectedPacksItem.setPrice(Integer.parseInt(mModels.get(i).getPrice()));
                } catch (NumberFormatException e) {
                    ((PacksActivityNew) mContext).onBackPressed();
                }
                selectedPacksItem.setId(mModels.get(i).getProduct_id());
                selectedPacksItem.setGroup_id(mModels.get(i).getGroup_id());
                selectedPacksItem.setMonth(mModels.get(i).getMonths());
                // TextUtils.isEmpty covers both null and "", and either falls back to the
                // group-level plan description.
                selectedPacksItem.setPro_desc(!TextUtils.isEmpty(mModels.get(i).getPro_desc()) ? mModels.get(i).getPro_desc() : planDesc);
                selectedPacksItems.add(selectedPacksItem);
                // Only the single tapped option is stored, replacing any earlier "selectedPacks"
                // value before the purchase screen starts.
                String json = new Gson().toJson(selectedPacksItems);
                SharedPrefManager.setPrefVal(mContext, "selectedPacks", json);
                CommonUtilities._Log(CommonUtilities.logs.e, "APGA", "json=" + json);
                mContext.startActivity(new Intent(mContext, BuyPacksWalletWork.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        CommonUtilities._Log(CommonUtilities.logs.e,"getItemCount","isShowMore="+isShowMore);
        // Returning 3 when collapsed relies on the parent passing true only when there are more
        // than three models, which keeps indexes in range.
        return isShowMore ? 3 : mModels.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView months;
        TextView price;
        LinearLayout row_layer;

        public MyViewHolder(View itemView) {
            super(itemView);
            row_layer = (LinearLayout) itemView.findViewById(R.id.row_layer);
            months = (TextView) itemView.findViewById(R.id.months);
            price = (TextView) itemView.findViewById(R.id.price);
        }
    }

    /**
     * Replaces the collapse flag and redraws the whole grid; the parent calls it with false to
     * show every option.
     */
    public void notifyData(boolean _isShowMore) {
        CommonUtilities._Log(CommonUtilities.logs.e,"notifyData","isShowMore="+_isShowMore);
        isShowMore = _isShowMore;
        notifyDataSetChanged();
    }
}
