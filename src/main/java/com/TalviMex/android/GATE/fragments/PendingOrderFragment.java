/*
 * Shows the user's pending orders on one page of a pager and lets the user resume paying for one.
 * getPendingOrder posts the user, category and currency ids to the pending-order service and shows
 * a loading dialog. The reply comes back through getWebResponse, which fills the list, shows a buy
 * prompt, or shows the offline panel. Tapping a row calls ItemClicked, which either hands the
 * order's products to the wallet purchase screen or opens a payment web page for the order. The
 * Try Again button retries the load, and a broadcast receiver registered between onResume and
 * onPause switches the page to its offline state.
 */
package com.TalviMex.android.GATE.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.PendingOrderAdapter;
import com.TalviMex.android.GATE.classes.BuyPacksWalletWork;
import com.TalviMex.android.GATE.classes.MyProducts;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.PaymentWebView;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.model.PendingOrderHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingOrderFragment extends Fragment implements OnWebServiceResult, PendingOrderAdapter.ClickListener, View.OnClickListener {
    /**
     * Set in onAttach and used for every preference read, network check and receiver call, so
     * nothing here works before the fragment is attached.
     */
    Context context;
    TextView no_item,no_item_text,subscribe_txt_msg,title,message,try_again;
    RelativeLayout subscribed,parent;
    ImageView no_network,image;
    RecyclerView product_list;
    Button subscribe_btn;
    /**
     * noNetwork is the offline layer; image, title, message and try_again are looked up inside it
     * and rewritten each time it is shown.
     */
    View view,noNetwork;
    CallAddr myProduct;
    Toolbar header;
    /**
     * Kept in a field so the JSON error path can send the exact request that produced a bad reply.
     */
    FormBody.Builder params;
    /**
     * Orders parsed from the last successful reply. Its size decides how loss of network is shown:
     * a light notice over the list when rows exist, or the full offline panel when empty.
     */
    List<PendingOrderHandler> model = new ArrayList<>();
    /**
     * Products of the tapped order, rebuilt on each tap in ItemClicked.
     */
    List<OrderHandler> mModels;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_list,container,false);
        product_list = view.findViewById(R.id.common_list);
        no_item = view.findViewById(R.id.no_item_text);
        no_item_text = view.findViewById(R.id.no_item_text_new);
        subscribed = view.findViewById(R.id.subscribed);
        parent = view.findViewById(R.id.common_list_class);
        no_network = view.findViewById(R.id.no_network);
        subscribe_txt_msg= view.findViewById(R.id.text_msg);
        subscribe_btn =view.findViewById(R.id.subscribe_btn);

        noNetwork = view.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        CommonUtilities.setTypeface(context,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        try_again.setOnClickListener(this);

        // The request starts here, before mModels is created below; mModels is only read when a
        // row is tapped, after a reply has filled the list.
        getPendingOrder();

        mModels = new ArrayList<>();


        return view;
    }

    public void getPendingOrder() {
        // Guards calls made before onAttach, when no context exists for the checks below.
        if(context==null) return;
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // Only load while the pending-orders page of the pager is shown
            if(MyProducts.analysisPager.getCurrentItem()!=1){
                return;
            }

            // A new builder per call, so a retry never carries fields from the previous request.
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
            // The currency preference is an int turned into text, e.g. 2 becomes "2".
            params.add("currency_type", "" + SharedPrefManager.getIntPrefVal(context, "currency_type"));

            // The fragment is passed as the listener, so the reply arrives in getWebResponse
            // tagged with the MY_PRODUCTS service type.
            myProduct = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/my_pending_order", params, CommonUtilities.SERVICE_TYPE.MY_PRODUCTS, this);
            myProduct.execute();

            // Every content panel is hidden while loading; getWebResponse makes the list container
            // visible again.
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(context,"Loading...", null,false);
        }else {
            // With orders already listed, the rows are kept and only a notice is shown on the list
            // container.
            if(model.size()>0) CommonUtilities.noNetwork(parent);
            else{
                no_network.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Unregistering a receiver that is not registered throws, so the failure is caught and
            // only logged.
            context.unregisterReceiver(receiver);
        }catch (Exception e){e.printStackTrace();}
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent action is the message text itself, matching the filter registered in
            // onResume.
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if(model.size()>0) CommonUtilities.noNetwork(parent);
                else {
                    parent.setVisibility(View.GONE);
                    // The loading dialog from getPendingOrder is closed here because no reply is
                    // expected when the connection drops.
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    subscribed.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }

        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE mServiceType) {
        // Shown first and hidden again by each failure branch below, so only a parsed order list
        // leaves it visible.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        // An empty reply is treated as a failed connection and shows the offline panel.
        if(result.toString().isEmpty()){
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }else
            try {
                JSONObject response = new JSONObject(result);
                // success 0 means there is no pending order to show; the server's HTML message is
                // shown with a Buy button instead of the list.
                if(response.getInt("success")==0){
                    parent.setVisibility(View.GONE);
                    subscribed.setVisibility(View.VISIBLE);
                    // API 24 added the flags overload of Html.fromHtml; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        subscribe_txt_msg.setText(Html.fromHtml(response.getString("message"),Html.FROM_HTML_MODE_LEGACY));

                    } else {
                        subscribe_txt_msg.setText(Html.fromHtml(response.getString("message")));
                    }

                    subscribe_btn.setText("Buy");
                    // Buy opens the packs screen for the category stored in preferences, not one
                    // taken from the reply.
                    subscribe_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(getActivity(), PacksActivityNew.class);
                            myIntent.putExtra("category_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
                            myIntent.putExtra("category_name", SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"));
                            getActivity().startActivity(myIntent);
                        }
                    });

                }else{
                    // Cleared before parsing so a retry replaces the rows instead of appending
                    // duplicates.
                    model.clear();
                    no_item.setVisibility(View.GONE);
                    product_list.setVisibility(View.VISIBLE);
                    JSONObject jb;
                    JSONArray res = response.getJSONArray("orderdetail");
                    for (int i = 0; i < res.length(); i++) {
                        jb = res.getJSONObject(i);
                        PendingOrderHandler mData = new PendingOrderHandler();
                        mData.setOrderid(jb.getString("orderid"));
                        mData.setName(jb.getString("name"));
                        mData.setAmount(jb.getString("amount"));
                        mData.setPayment_mode(jb.getString("payment_mode"));
                        mData.setOrder_date(jb.getString("order_date"));
                        // Each order's products array is stored as raw JSON text and parsed again
                        // only when that row is tapped.
                        mData.setProducts(jb.getJSONArray("products").toString());
                        model.add(mData);
                    }
                    // A new adapter and layout manager are set on each reply, replacing any
                    // earlier ones.
                    PendingOrderAdapter mAdapter = new PendingOrderAdapter(context,model);
                    mAdapter.setClickListener(this);
                    product_list.setAdapter(mAdapter);

                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    product_list.setLayoutManager(manager);
                }
            }catch(JSONException e){
                e.printStackTrace();
                // A malformed reply, such as one missing "orderdetail" or "success", is reported
                // with the request and raw text before the offline panel is shown.
                CommonUtilities.sendErrorReport(context, mServiceType, params, result, e);
                parent.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            } catch (Exception exc) {
                exc.printStackTrace();
                parent.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
    }

    @Override
    public void ItemClicked(View v, int position) {
        // Without a connection the tap only shows a snackbar and opens nothing.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()){
                String products = model.get(position).getProducts();
                try {
                    JSONArray productArray = new JSONArray(products);
                    // An order with products goes to the wallet purchase flow; an order with none
                    // goes straight to the payment page.
                    if (productArray.length() > 0) {
                        // Cleared so the list holds only the tapped order's products.
                        mModels.clear();
                        JSONObject jb;
                        for (int i = 0; i < productArray.length(); i++) {
                            jb = productArray.getJSONObject(i);

                            // This local model shadows the field list inside the loop; the else
                            // branch below uses the field again through model.get(position).
                            OrderHandler model = new OrderHandler();
                            model.setName(jb.getString("product_name"));
                            model.setDdate(jb.getString("pack_date"));
                            // The amount must be whole-number text: "499" becomes 499, while
                            // "499.00" throws NumberFormatException, which the catch below only
                            // logs, so no screen opens.
                            model.setPrice(Integer.parseInt(jb.getString("product_amount")));
                            model.setId(jb.getString("product_id"));
                            model.setGroup_id(jb.getString("product_group_id"));
                            model.setMonth(jb.getString("product_month"));

                            mModels.add(model);
                        }

                        // The parsed products are saved as JSON under "PendingOrderPack" for the
                        // next screen, and the raw products text is also sent as an extra.
                        Gson mGson = new Gson();
                        String json = mGson.toJson(mModels);
                        SharedPrefManager.setPrefVal(context, "PendingOrderPack", json);

                        Intent myIntent = new Intent(context, BuyPacksWalletWork.class);
                        myIntent.putExtra("PRODUCTARRAY", products);
                        startActivity(myIntent);
                    } else {
                        // The query is built by plain concatenation, e.g. orderid "A12" and amount
                        // "300" give
                        // "...pay.php?action=activate_order&user_id=<id>&orderid=A12&amount=300".
                        StringBuilder sb = new StringBuilder(CommonUtilities.getDomainTwoUrl(context) + "/app/exam_prep_app_upgraded/connection/pay.php");
                        sb.append("?action=activate_order");
                        sb.append("&user_id=" + SharedPrefManager.getPrefVal(context, "user_id"));
                        sb.append("&orderid=" + model.get(position).getOrderid());
                        sb.append("&amount=" + model.get(position).getAmount());

                        Intent myIntent = new Intent(context, PaymentWebView.class);
                        myIntent.putExtra("url", sb.toString());
                        startActivity(myIntent);
                    }
                } catch (Exception e) {
                    // Failures here are only logged; the user stays on this page with no message.
                    e.printStackTrace();
                }
        }else {
            CommonUtilities.showSnack(view, "Please check your internet connection.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the offline broadcast only affects this page
        // while it is resumed.
        context.registerReceiver(receiver,new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Pending Order Fragment");
    }

    @Override
    public void onClick(View v) {
        // try_again is the only view given this listener; clicking it reloads, which again does
        // nothing unless the pager shows this page.
        if(v.getId()==try_again.getId()){
            getPendingOrder();
        }
    }
}
