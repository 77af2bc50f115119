/*
 * Loads and lists the products of one exam-level subcategory and opens a test screen when one is
 * tapped. A host calls getProductList with the category, exam level, subcategory and challenge
 * flag. When online, the request goes out through CallAddrVolley and comes back in getWebResponse;
 * when offline, the Volley cache entry for the same URL and parameters is parsed instead. Both
 * paths end in setResult, which fills model and rebuilds the adapter. The stored ids are reused by
 * the Try Again button and by item clicks, so getProductList must have run before either.
 */
package com.TalviMex.android.GATE.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.SubcategoriesTopicsAdapter;
import com.TalviMex.android.GATE.classes.ExamLevelSubCategories;
import com.TalviMex.android.GATE.classes.Tests;
import com.TalviMex.android.GATE.classes.TestsNew;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.Cache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service callback, adapter click listener and Try Again click listener.
 */
public class ExamLevelsSubCatFragment extends Fragment implements OnWebServiceResult,  SubcategoriesTopicsAdapter.ClickListener, View.OnClickListener {
    Context context;
    RecyclerView mRecycler;
    /**
     * Backs the adapter. Its size decides what a lost connection does: an empty list is replaced
     * by the full-screen network layer, while a filled list stays and only
     * CommonUtilities.noNetwork is shown on parent.
     */
    List<ProductListHandler> model = new ArrayList<ProductListHandler>();
    SubcategoriesTopicsAdapter adapter;
    Map<String, String> params;
    /**
     * Set by getProductList and reused unchanged by onClick retries and by the extras that
     * ItemClicked sends.
     */
    String category_id, exam_level_id,subcat;
    TextView no_item;
    ImageView no_network;
    View noNetwork;
    ImageView image;
    TextView try_again;
    TextView title, message;
    RelativeLayout parent;
    View root;
    /**
     * Copied from the challenge argument of getProductList. It picks Tests over TestsNew in
     * ItemClicked, and when true the objective_subjective parameter is left out.
     */
    boolean isChallenge = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in root because onViewCreated looks up every view through this field rather than
        // through its view argument.
        root=inflater.inflate(R.layout.subcat_inner_view, container, false);
        CommonUtilities._Log(CommonUtilities.logs.e, "Class Name ", "" + CommonUtilities.getMyFragmentName(ExamLevelsSubCatFragment.this));
        return root;
    }

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        // Saved for receiver registration, adapter creation and Intents; getProductList takes its
        // own context argument for the request.
        context=mcontext;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecycler = (RecyclerView) root.findViewById(R.id.exam_level);
        // Cleared so a recreated view starts empty, which makes the offline and broadcast paths
        // show the full-screen network layer until data arrives.
        model.clear();
        // The list stays hidden until setResult shows it after a successful parse.
        mRecycler.setVisibility(View.GONE);
        parent = (RelativeLayout) root.findViewById(R.id.parent);
        no_item = (TextView) root.findViewById(R.id.no_item);

        no_network = (ImageView) root.findViewById(R.id.no_network);
        noNetwork = (View) root.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = ((TextView) noNetwork.findViewById(R.id.try_again));
        CommonUtilities.setTypeface(context,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        title = ((TextView) noNetwork.findViewById(R.id.title));
        message = (TextView) noNetwork.findViewById(R.id.message);
        // Retries through onClick with the ids stored by the last getProductList call.
        try_again.setOnClickListener(this);
    }


    /**
     * Returns at once on a null context, before any field is set, so the stored ids keep their
     * previous values.
     */
    public void getProductList(Context context, String subcat,  String category_id, String str_examlevelid,boolean challenge) {
        if (context==null)
            return;
        this.category_id = category_id;
        this.subcat=subcat;
        this.exam_level_id = str_examlevelid;
        isChallenge= challenge;
        // A fresh map on each call; the same map serves as the request body, as part of the cache
        // key and in error reports.
        params = new HashMap<String, String>();
        params.put("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
        params.put("category_id", category_id);
        params.put("exam_level_id", str_examlevelid);
        params.put("sub_cat_id", subcat);
        // Sent as the string "true" or "false". For example, challenge=false yields six entries
        // including objective_subjective=1, while challenge=true yields five.
        params.put("ischallenge", challenge+"");
        if(!challenge){
            params.put("objective_subjective", "1");
        }

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // Uses the TEST_LIST service type, the only type that getWebResponse forwards to
            // setResult.
            CallAddrVolley callAddrVolley = new CallAddrVolley(context, params, com.android.volley.Request.Method.POST, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products", CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
            if (mRecycler != null)
            {
                mRecycler.setVisibility(View.GONE);
            }
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            // The loading dialog is hidden later by getWebResponse or setResult.
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            callAddrVolley.execute();
        } else {
            // The cache key is built from the same URL and the same params map, so a cached body
            // is found only for a request with identical values, user_id included.
            Cache.Entry entry = TCY.getmInstance().getRequestQueue().getCache().get(CallAddrVolley.generateCacheKeyWithParam(
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products", params));
            if (entry != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");

                try {
                    String data = new String(entry.data, "UTF-8");
                    // EXAM_LEVEL_ID here only labels error reports sent from setResult.
                    setResult(data, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                // With products already listed, only the network notice is shown and the list
                // stays in place.
                if (model.size()>0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    // After a one-second delay, the loading dialog is hidden and the network layer
                    // is shown with its Try Again button.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities.hideLoading();
                            mRecycler.setVisibility(View.GONE);
                            no_item.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.VISIBLE);
                            image.setImageResource(R.drawable.nonetwork_img);
                            title.setText("Oops!");
                            message.setText("Please check your internet connection.");
                            try_again.setText("Try Again");
                        }
                    },1000);

                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for a broadcast whose action is this message text; onPause removes the receiver
        // again.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void ItemClicked(View view, int position) {
        // Clears and collapses the host's shared search view before leaving the screen.
        if (!ExamLevelSubCategories.searchView.isIconified()) {
            ExamLevelSubCategories.searchView.setQuery("", false);
            ExamLevelSubCategories.searchView.clearFocus();
            ExamLevelSubCategories.searchView.setIconified(true);
        }
        // Challenge items open Tests. Other items open TestsNew, which also receives the whole
        // ProductListHandler as the data extra.
        if(isChallenge) {
            Intent intent = new Intent(context, Tests.class);
            intent.putExtra("test_name", model.get(position).getProductName().toString());
            intent.putExtra("product_id", model.get(position).getProductId().toString());
            // The ischallenge extra is read from the host activity's launching intent rather than
            // from isChallenge, so that intent must carry a non-null extras bundle.
            intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
            intent.putExtra("category_id", category_id);
            intent.putExtra("exam_level_id", exam_level_id);
            intent.putExtra("sub_cat_id", subcat);
            CommonUtilities._Log(CommonUtilities.logs.e, "category_id", category_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "exam_level_id", exam_level_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "sub_cat_id", subcat);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, TestsNew.class);
            intent.putExtra("test_name", model.get(position).getProductName().toString());
            intent.putExtra("product_id", model.get(position).getProductId().toString());
            intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
            intent.putExtra("category_id", category_id);
            intent.putExtra("exam_level_id", exam_level_id);
            intent.putExtra("sub_cat_id", subcat);
            intent.putExtra("data", model.get(position));
            CommonUtilities._Log(CommonUtilities.logs.e, "category_id", "" + String.valueOf(model.get(position)));
            CommonUtilities._Log(CommonUtilities.logs.e, "exam_level_id", exam_level_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "sub_cat_id", subcat);
            startActivity(intent);
        }
        // Called after startActivity so the slide animation applies to this transition.
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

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
            // Acts only while no products are listed; with a filled list the broadcast is ignored
            // and the list stays visible.
            if (action.equalsIgnoreCase("Please check your internet connection.") && model.size() <= 0) {
                CommonUtilities.hideLoading();
                mRecycler.setVisibility(View.GONE);

                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    };

    @Override
    public void getWebResponse(String jsonString, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();

        // An empty body shows the error layer with Retry text instead of the connection message.
        if (jsonString.toString().isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");

        } else {
            // Only TEST_LIST reaches setResult; any other type is dropped once the loading dialog
            // is hidden.
            switch (service_type) {
                case TEST_LIST:
                    setResult(jsonString.toString(), service_type);
                    break;
            }

        }
    }

    private void setResult(String json, CommonUtilities.SERVICE_TYPE service_type) {
        // A body of exactly "problem" is ignored and leaves the screen as it is.
        if("problem".equals(json)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A success of 0 shows the server's message in no_item and hides the list, leaving
            // model untouched.
            if (object.getInt("success") == 0) {
                no_item.setText(object.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.hideLoading();

            } else {
                // Parsed into a separate list and swapped in after parsing, so a repeated load
                // replaces the list instead of appending.
                List<ProductListHandler> parsed = new ArrayList<ProductListHandler>();
                no_item.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();

                // A missing product_list, or a missing name, id, total_attempted or total_tests in
                // any entry, throws JSONException. Because parsed is then discarded, model keeps
                // its previous contents.
                JSONArray array = object.getJSONArray("product_list");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject universities = array.getJSONObject(i);
                    ProductListHandler productListHandler = new ProductListHandler();
                    productListHandler.setProductName(universities.getString("name"));
                    productListHandler.setProductId(universities.getString("id"));
                    productListHandler.setTotalAttempted(universities.getInt("total_attempted"));
                    productListHandler.setTotalTests(universities.getInt("total_tests"));
                    // The optional counts are read only when present; an absent key leaves the
                    // handler's default value.
                    if (universities.has("pdf_count")) {
                        productListHandler.setPdf_count(universities.getInt("pdf_count"));
                    }
                    if (universities.has("video_count")) {
                        productListHandler.setVideo_count(universities.getInt("video_count"));
                    }
                    if (universities.has("test_count")) {
                        productListHandler.setTest_count(universities.getInt("test_count"));
                    }

                    // subjective_count is always set to zero here, whatever the response holds.
                    productListHandler.setSubjective_count(0);
                    if (universities.has("objective_count")) {
                        productListHandler.setObjective_count(universities.getInt("objective_count"));
                    }
                    if (universities.has("objective_test_type")) {
                        productListHandler.setObjective_test_type(universities.getInt("objective_test_type"));
                    }

                    if (universities.has("subjective_test_type")) {
                        productListHandler.setSubjective_test_type(universities.getInt("subjective_test_type"));
                    }
                    parsed.add(productListHandler);
                }

                model.clear();
                model.addAll(parsed);
                // A new adapter and layout manager are created on every successful load.
                adapter = new SubcategoriesTopicsAdapter(context, model);
                mRecycler.setVisibility(View.VISIBLE);
                adapter.SetClickListener(this);
                mRecycler.setAdapter(adapter);
                mRecycler.setLayoutManager(new LinearLayoutManager(context));
            }
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", " " + e.toString());
            // Only JSON failures are reported, together with the request params and the raw body;
            // other exceptions are only logged.
            CommonUtilities.sendErrorReportVolley(context, service_type, params, json, e);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", " " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Retries with the arguments of the last request.
        if (v.getId() == try_again.getId()) {
            getProductList(context, subcat,category_id, exam_level_id,isChallenge);
        }
    }
}
