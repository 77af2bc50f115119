/*
 * Fetches the special packs for the pack category and group passed as arguments and lists them in
 * a grid. Tapping a pack merges it into the "selectedPacks" list, which is kept as JSON in shared
 * preferences, and opens BuyPacksWalletWork. Requests go through getSpecialPack; their replies
 * come back in getWebResponse, which rebuilds the grid from models. When there is no connection
 * and nothing has loaded, a no-network layer with a Try Again button is shown, and that button
 * repeats the last request. A broadcast receiver, registered in onResume and unregistered in
 * onPause, shows the same layer or a no-network notice. The code also reads and changes static
 * views on PacksActivity.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.PlansSpecialGridAdapter;
import com.TalviMex.android.GATE.classes.BuyPacksWalletWork;
import com.TalviMex.android.GATE.classes.PacksActivity;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.model.SpecialPackDetailHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPackFragment extends Fragment implements OnWebServiceResult, AdapterView.OnItemClickListener,View.OnClickListener{
    View view,noNetwork;
    TextView all_packs,description,message,try_again,title;
    GridView gridView;
    FormBody.Builder form;
    /**
     * Packs parsed from the latest reply. The list is cleared at the start of every reply, so an
     * error reply leaves it empty.
     */
    List<SpecialPackDetailHandler> models;
    /**
     * The saved order selection. It is restored from the "selectedPacks" preference in onResume
     * and written back after each grid tap.
     */
    List<OrderHandler> mModels;
    PlansSpecialGridAdapter specialGridAdapter;
    Context context;
    LinearLayout parent;
    ImageView no_network,image;
    /**
     * The stored context is used for preferences, requests and registering the receiver, including
     * before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.special_pack_view,container,false);
        gridView = (GridView) view.findViewById(R.id.plans_grid);
        all_packs = (TextView) view.findViewById(R.id.all_packs);
        description = (TextView) view.findViewById(R.id.description);
        mModels = new ArrayList<>();
        parent = (LinearLayout) view.findViewById(R.id.root);
        no_network = (ImageView) view.findViewById(R.id.no_network);
        all_packs.setOnClickListener(this);
        models = new ArrayList<>();
        noNetwork = view.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(context,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        try {
            // Reads the "pack_cat", "group_id" and "desc" arguments. Without arguments,
            // getArguments() is null, the exception is caught below, and no request is made.
            pack_id = getArguments().getString("pack_cat");
            group_id = getArguments().getString("group_id");
            desc = getArguments().getString("desc");
            description_text = desc;
            // The no-network views (noNetwork, image, title, message, try_again) are assigned
            // above this call, so getSpecialPack can use them.
            getSpecialPack(context,pack_id,group_id,desc);
        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e,"exception",""+e.getMessage());
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver's action string is the same text that onReceive checks for, so only
        // broadcasts sent with that exact action reach it.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Special Pack Fragment");
        try {
            // Restores the saved selection. If the preference yields null, the current list is
            // kept, and any parse failure is silently ignored.
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String value = SharedPrefManager.getPrefVal(context, "selectedPacks");
            if (gson.fromJson(value, type) != null)
                mModels = gson.fromJson(value, type);
        }catch (Exception e){

        }
    }
    /**
     * These defaults are overwritten from the arguments in onCreateView and again by each
     * getSpecialPack call.
     */
    String description_text ="";
    String pack_id = "";
    String group_id ="";
    String desc = "";
    /**
     * Saves its parameters so Try Again can repeat the same request. It does nothing if the
     * activity is gone. Online, it hides the content and shows a loading dialog until
     * getWebResponse hides it. Offline with no packs loaded, it shows the no-network layer;
     * offline with packs already loaded, the screen is left as it is.
     */
    public void getSpecialPack(Context context,String pack_id,String group_id,String desc){
        this.context = context;
        this.pack_id = pack_id;
        this.group_id = group_id;
        this.desc = desc;
        // The stored currency type integer is sent as the "currency_type" form field.
        int type = SharedPrefManager.getIntPrefVal(context,"currency_type");
        if(getActivity()==null || getActivity().isFinishing()) {
            return;
        }
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // No request is made while the activity's special-packs view is not shown, so the
            // loading dialog never appears for a hidden view.
            if(!PacksActivity.specialPacksView.isShown())
                return;
            description_text = desc;
            form = new FormBody.Builder();
            form.add("pack_cat",pack_id);
            form.add("group_id",group_id);
            form.add("currency_type",""+type);
            CallAddr addr = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/get_special_pack", form, CommonUtilities.SERVICE_TYPE.GET_SPECIAL_PACKS, this);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context,"Loading...",null,false);
            addr.execute();
        }else if(models.size()<=0){
            PacksActivity.bottom.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // The receiver is registered only in onResume; unregistering one that is not
            // registered throws, so the failure is caught and printed.
            context.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // The content is made visible and the loader hidden before the reply is checked, so an
        // empty reply still shows the content area with a snackbar.
        models.clear();
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        no_network.setVisibility(View.GONE);
        noNetwork.setVisibility(View.GONE);
        if(response.toString().isEmpty()) {
            CommonUtilities.showSnack(PacksActivity.parent, "An error occurred! Please try again.");
        }else {
            switch (service_type) {
                case GET_SPECIAL_PACKS:
                    // The activity's bottom bar is shown for any non-empty reply of this type,
                    // even when success is not 1.
                    PacksActivity.bottom.setVisibility(View.VISIBLE);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("success") == 1) {
                            JSONArray jsonArray = object.getJSONArray("pack_detail");
                            for(int i = 0;i < jsonArray.length();i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                SpecialPackDetailHandler detailHandler = new SpecialPackDetailHandler();
                                // Month, price and product id are read as ints and stored as
                                // strings. A missing or non-numeric key throws JSONException,
                                // which is reported below.
                                detailHandler.setMonth(""+json.getInt("month"));
                                detailHandler.setPrice(""+json.getInt("price"));
                                detailHandler.setProduct_id(""+json.getInt("product_id"));
                                detailHandler.setGroup_id(json.getString("group_id"));
                                detailHandler.setName(json.getString("name"));
                                detailHandler.setPack_date(json.getString("pack_date"));
                                String str = json.getString("desc");
                                // Capitalises the first character, e.g. "monthly" becomes
                                // "Monthly". An empty desc is kept as it is.
                                String cap = str.isEmpty() ? str : str.substring(0, 1).toUpperCase() + str.substring(1);
                                detailHandler.setDesc(cap);
                                models.add(detailHandler);
                            }
                            // On the first reply specialGridAdapter is still null, so this
                            // assignment throws and is ignored. The count is set again after the
                            // new adapter is created below.
                            if(models.size()<2){
                                try{
                                    specialGridAdapter.ITEM_COUNT = models.size();
                                }catch (Exception e){

                                }
                            }
                            // Exactly two packs hides the all-packs link; other counts leave its
                            // visibility unchanged.
                            if(models.size() == 2){
                                all_packs.setVisibility(View.GONE);
                            }
                            description.setText(description_text);
                            // A new adapter is built over models for every successful reply and
                            // replaces the grid's previous adapter.
                            specialGridAdapter = new PlansSpecialGridAdapter(context,models);
                            gridView.setAdapter(specialGridAdapter);
                            gridView.setOnItemClickListener(this);
                            specialGridAdapter.ITEM_COUNT = models.size();
                        } else {
                            // On API 24 and above, the flags overload of fromHtml is used; older
                            // versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnack(PacksActivity.parent,""+Html.fromHtml(object.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnack(PacksActivity.parent,""+Html.fromHtml(object.getString("message")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getContext(), service_type, form, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // At most one saved entry per group is updated, because the loop stops at the first entry
        // whose group id matches, ignoring case. For example, a saved "G1" is replaced by a tapped
        // pack in group "g1"; when nothing matches, the pack is appended.
        boolean flag = false;
        for (int i = 0; i < mModels.size(); i++) {
            if (mModels.get(i).getGroup_id().equalsIgnoreCase(models.get(position).getGroup_id())) {
                mModels.get(i).setName(models.get(position).getName());
                mModels.get(i).setDdate(models.get(position).getPack_date());
                // The price stored as a string at parse time is turned back into an int here; for
                // example, "499" becomes 499.
                mModels.get(i).setPrice(Integer.parseInt(models.get(position).getPrice()));
                mModels.get(i).setId(models.get(position).getProduct_id());
                mModels.get(i).setGroup_id(models.get(position).getGroup_id());
                mModels.get(i).setMonth(models.get(position).getMonth());
                flag = true;
                break;
            }
        }
        if (!flag) {
            OrderHandler orderHandler2 = new OrderHandler();
            orderHandler2.setName(models.get(position).getName());
            orderHandler2.setDdate(models.get(position).getPack_date());
            orderHandler2.setPrice(Integer.parseInt(models.get(position).getPrice()));
            orderHandler2.setId(models.get(position).getProduct_id());
            orderHandler2.setGroup_id(models.get(position).getGroup_id());
            orderHandler2.setMonth(models.get(position).getMonth());
            mModels.add(orderHandler2);
        }
        // The whole list is serialised and saved before BuyPacksWalletWork starts, so that screen
        // can read the updated selection.
        Gson gson = new Gson();
        String jsonSource = gson.toJson(mModels);
        SharedPrefManager.setPrefVal(context, "selectedPacks", jsonSource);
        startActivity(new Intent(context, BuyPacksWalletWork.class));
    }
    @Override
    public void onClick(View view) {
        // Before the first successful reply the adapter is null and the click does nothing;
        // afterwards it sets the count to every loaded pack and hides the link.
        if(view.getId() == all_packs.getId() && specialGridAdapter != null){
            specialGridAdapter.ITEM_COUNT = models.size();
            all_packs.setVisibility(View.GONE);
        }
        // Repeats the last request with the pack, group and description saved by getSpecialPack.
        if (view.getId() == try_again.getId()) {
            getSpecialPack(context, pack_id, group_id, desc);
        }
    }
    /**
     * Acts only when the action matches. With a saved selection it shows the shared no-network
     * notice on the content; with no selection it hides the content, bottom bar and loader and
     * shows the no-network layer instead.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    PacksActivity.bottom.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };
}
