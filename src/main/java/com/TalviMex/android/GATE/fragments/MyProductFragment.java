/*
 * Shows the purchased products for the user and main category stored in preferences, or a purchase
 * prompt when the server reports none. getMyProdutsDetail sends both ids through CallAddr, and
 * only while the MyProducts pager is on its first page. The reply arrives in getWebResponse, which
 * either fills model and a MyProductsAdapter or shows the subscribed panel with a Buy button.
 * parent and subscribed are public static, so they are shared by every instance, and onDestroyView
 * clears them only while they still belong to this instance's view. A receiver registered between
 * onResume and onPause swaps in the no-network screen when a connectivity broadcast arrives.
 */
package com.TalviMex.android.GATE.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.MyProductsAdapter;
import com.TalviMex.android.GATE.classes.MyProducts;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.SubsriptionHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductFragment extends Fragment implements OnWebServiceResult ,View.OnClickListener{
    View view;
    RecyclerView mRecycler;
    Context context;
    CallAddr myProduct;
    FormBody.Builder params;
    /**
     * Static, so the latest instance to inflate its view overwrites it; onDestroyView nulls it
     * only if it is still this instance's view.
     */
    public static RelativeLayout parent;
    /**
     * Filled by getWebResponse. When it is non-empty, a lost connection shows only
     * CommonUtilities.noNetwork over the list instead of replacing the screen.
     */
    ArrayList<SubsriptionHandler> model = new ArrayList<>();
    public static RelativeLayout subscribed;
    Button subscribe_btn;
    TextView no_item_text,no_item,subscribe_txt_msg;
    View noNetwork;
    ImageView image, no_network;
    TextView try_again;
    TextView title, message;
    public static View black_loading;

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        context = mcontext;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_list, container, false);
        mRecycler = (RecyclerView) view.findViewById(R.id.common_list);
        // A layout manager is set here and then again on every successful load.
        mRecycler.setLayoutManager(new LinearLayoutManager(context));
        // no_item and no_item_text are separate views, bound to R.id.no_item_text and
        // R.id.no_item_text_new respectively.
        no_item = (TextView) view.findViewById(R.id.no_item_text);
        no_item_text = (TextView) view.findViewById(R.id.no_item_text_new);
        subscribed = (RelativeLayout) view.findViewById(R.id.subscribed);
        subscribe_txt_msg = (TextView) view.findViewById(R.id.text_msg);
        subscribe_btn = (Button) view.findViewById(R.id.subscribe_btn);
        parent = (RelativeLayout) view.findViewById(R.id.common_list_class);


        no_network = (ImageView) view.findViewById(R.id.no_network);
        noNetwork = (View) view.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = ((TextView) noNetwork.findViewById(R.id.try_again));
        title = ((TextView) noNetwork.findViewById(R.id.title));
        message = (TextView) noNetwork.findViewById(R.id.message);
        CommonUtilities.setTypeface(context,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        try_again.setOnClickListener(this);
        // The first load starts inside onCreateView, so every view above must be bound before this
        // call.
        getMyProdutsDetail();
        return view;
    }

    public void getMyProdutsDetail() {
        // Skips loading unless the MyProducts pager shows its first page, so creating this
        // fragment off-screen sends no request. Try Again is subject to the same check.
        if(MyProducts.analysisPager.getCurrentItem()!=0) {
            return;
        }
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // A new form body is built for each request and kept in params for error reports.
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
            myProduct = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/my_products", params, CommonUtilities.SERVICE_TYPE.MY_PRODUCTS, this);
            // The request starts before the views are hidden and the loader is shown;
            // getWebResponse hides the loader again.
            myProduct.execute();
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null,false);
        } else {
            // With products already listed, only the network notice is shown and the list stays
            // visible.
            if (model.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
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
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A filled list stays visible under the network notice; an empty one is replaced by
            // the network layer, and the loader is hidden.
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parent);

                } else {
                    parent.setVisibility(View.GONE);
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
    public void getWebResponse(String jsonString, CommonUtilities.SERVICE_TYPE service_type) {
        // The loader is hidden before the view check, so it is dismissed even when the response
        // arrives after the view is gone.
        CommonUtilities.hideLoading();
        // Returns when the view is gone, because the static views may be null or may belong to
        // another instance.
        if (getView() == null) {
            return;
        }
        // parent is shown first and hidden again by the empty and error branches.
        parent.setVisibility(View.VISIBLE);
        if (jsonString.toString().isEmpty()) {
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        } else {
            try {
                // Cleared before parsing, so each response replaces the list instead of extending
                // it.
                model.clear();
                JSONObject jsonObject = new JSONObject(jsonString);
                // A success of 0 hides the list and shows the subscribed panel with the server's
                // HTML message and a Buy button.
                if (jsonObject.getInt("success") == 0) {
                     mRecycler.setVisibility(View.GONE);
                     subscribed.setVisibility(View.VISIBLE);
                    // The flag-taking Html.fromHtml exists from API 24; older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= 24)
                        subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    else
                        subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));

                     subscribe_btn.setText("Buy");
                     subscribe_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                            // The pack screen receives the main category id and name, read from
                            // preferences when the button is tapped.
                            intent.putExtra("category_id", SharedPrefManager.getPrefVal(getActivity(),"main_cat_id"));
                            intent.putExtra("category_name",SharedPrefManager.getPrefVal(getActivity(),"main_cat_name"));
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    no_item.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                    // Every field read below is required; a missing one throws JSONException and
                    // goes to the error branch.
                    JSONArray jsonArray = jsonObject.getJSONArray("products");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject pack = jsonArray.getJSONObject(i);
                        SubsriptionHandler subscribe = new SubsriptionHandler();
                        subscribe.setPackName(pack.getString("name"));
                        subscribe.setPrice(pack.getString("price"));
                        subscribe.setPackDetails(pack.getString("details"));
                        subscribe.setPackOrderDate(pack.getString("order_date"));
                        subscribe.setPackActivationDate(pack.getString("activation_date"));
                        subscribe.setPackValidationDate(pack.getString("expiry_date"));
                        subscribe.setCatDetails(pack.getJSONArray("exam_categories"));
                        // Each entry starts with its visibility flag set to false.
                        subscribe.setVisibility(false);
                        model.add(subscribe);
                    }
                    MyProductsAdapter myProductsAdapter = new MyProductsAdapter(context, model);
                    mRecycler.setAdapter(myProductsAdapter);
                    mRecycler.setLayoutManager(new LinearLayoutManager(context));
                    Drawable mDivider = ContextCompat.getDrawable(context, R.drawable.line);
                    // Adds the divider decoration the first time this branch runs.
                    if (mRecycler.getItemDecorationCount() == 0)
                        mRecycler.addItemDecoration(new DividerItemDecoration(mDivider, false, false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON failures are reported with the form params and raw body, then the network
                // layer is shown with the connection message.
                CommonUtilities.sendErrorReport(context, service_type, params, jsonString, e);
                parent.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
            catch (Exception e) {
                // Other failures show the same layer without sending a report.
                e.printStackTrace();

                parent.setVisibility(View.GONE);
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
    public void onResume() {
        super.onResume();
        // Listens for a broadcast whose action is this message text; onPause removes the receiver
        // again.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("My Product Fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares by identity against this instance's view, so destroying an older instance does
        // not clear fields a newer instance has already set.
        if (parent == view.findViewById(R.id.common_list_class)) {
            parent = null;
            subscribed = null;
        }
    }
    @Override
    public void onClick(View v) {
        // Retries the load, which is again skipped unless the pager is on its first page.
        if (v.getId() == try_again.getId()) {
            getMyProdutsDetail();
        }
    }

   
}
