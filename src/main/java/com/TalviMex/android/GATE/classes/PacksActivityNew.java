/*
 * Fetches the pricing plans for one category from a web service and shows them in a list. onCreate
 * reads the category id and name from the launching intent and wires the views. executeQuery then
 * posts the id as a form field behind a loading dialog. getWebResponse parses the JSON reply into
 * plan objects, saves the currency type in shared preferences and hands both to the list adapter.
 * refreshView switches among four states by toggling the list, the error text and the network
 * layer, and the retry button and a foreground-only broadcast receiver re-enter those states.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.AllPlanAdapter;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.AllPlanHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PacksActivityNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    private RecyclerView rVList;
    private String categoryId;
    private TextView errorMessage, tryAgain, title, message;
    private View networkLayer;
    private ImageView image;
    /**
     * Kept as a field so that a failed parse in getWebResponse can send the request parameters
     * with its error report.
     */
    private FormBody.Builder body;
    /**
     * State codes for refreshView. Its switch has no default, so any other value leaves every
     * view's visibility as it was.
     */
    private static final int ERROR_VIEW = 0;
    private static final int NO_NETWORK_VIEW = 1;
    private static final int BLANK_VIEW = 2;
    private static final int CONTENT_VIEW = 3;
    /**
     * errorMessageString must be set before refreshView(ERROR_VIEW), which copies it into the
     * error text.
     */
    private String errorMessageString, categoryName;
    /**
     * Replaced by a new list on each successful reply, so a retry never appends to earlier
     * results.
     */
    private List<AllPlanHandler> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packs_activity_new);

        // Both values come straight from the intent and are used unchecked: the id becomes the
        // form field and the name becomes the toolbar title in init.
        categoryId = CommonUtilities.getValue(getIntent(), "category_id");
        categoryName = CommonUtilities.getValue(getIntent(), "category_name");
        CommonUtilities._Log(CommonUtilities.logs.e, "PacksActivityNew", "categoryId=" + categoryId + " categoryName=" + categoryName);

        // init must run before executeQuery, because refreshView touches views that are only
        // assigned in init.
        init();

        executeQuery();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        // Called after setSupportActionBar so the title is shown on the toolbar.
        setTitle(categoryName);

        rVList = (RecyclerView) findViewById(R.id.rVList);
        errorMessage = (TextView) findViewById(R.id.errorMessage);

        networkLayer = findViewById(R.id.networkLayer);
        image = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgain = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(PacksActivityNew.this, tryAgain, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) networkLayer.findViewById(R.id.title);
        message = (TextView) networkLayer.findViewById(R.id.message);

        tryAgain.setOnClickListener(this);
    }

    private void executeQuery() {
        if (NetworkStatus.getInstance(PacksActivityNew.this).isConnectedToInternet()) {
            // A fresh builder on each call, because add appends: reusing one would send
            // category_id twice after a retry.
            body = new FormBody.Builder();
            body.add("category_id", categoryId);

            String url = CommonUtilities.getDomainOneUrl(PacksActivityNew.this) + "/api/web_app/api_init.php?api=planspricing&action=allplans";
            CallAddr callAddr = new CallAddr(PacksActivityNew.this, url, body, CommonUtilities.SERVICE_TYPE.PLAN_PRICE_SERVICE, this);

            CommonUtilities.showLoading(PacksActivityNew.this, "Loading...", callAddr, false);
            // Hides any earlier list or error while the request is in flight.
            refreshView(BLANK_VIEW);
            callAddr.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "PacksActivityNew", "No internet");
            refreshView(NO_NETWORK_VIEW);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        JSONObject mainObject;
        try {
            // Dismissed first, so the loading dialog also closes when parsing below throws.
            CommonUtilities.hideLoading();
            // An empty reply counts as a failure, and connectivity is checked again to choose
            // between the error text and the network layer.
            if (result.isEmpty()) {
                errorMessageString = "Something went wrong";
                if (NetworkStatus.getInstance(PacksActivityNew.this).isConnectedToInternet()) {
                    refreshView(ERROR_VIEW);
                } else {
                    refreshView(NO_NETWORK_VIEW);
                }
            } else {
                mainObject = new JSONObject(result);
                // A reply without "success" makes getInt throw, which lands in the catch block and
                // shows the generic error.
                int mainSuccess = mainObject.getInt("success");
                if (mainSuccess == 1) {
                    refreshView(CONTENT_VIEW);

                    list = new ArrayList<>();

                    // Defaults to 1 when the reply has no currency_type. For example,
                    // {"success":1,"data":[]} stores 1 and gives the adapter an empty list.
                    int currency_type = 1;
                    if (mainObject.has("currency_type")) {
                        currency_type = mainObject.getInt("currency_type");
                    }
                    SharedPrefManager.setIntPrefVal(PacksActivityNew.this, "currency_type", currency_type);

                    // A missing "data" array throws after CONTENT_VIEW has already been shown. The
                    // catch block then switches the screen to ERROR_VIEW.
                    JSONArray jsonArray = mainObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AllPlanHandler object = new AllPlanHandler();
                        // Missing keys default to "" (or plan_type 0), so one incomplete entry
                        // does not abort the whole parse.
                        object.setPlan_desc(jsonObject.has("plan_desc") ? jsonObject.getString("plan_desc") : "");
                        object.setPlan_heading(jsonObject.has("plan_heading") ? jsonObject.getString("plan_heading") : "");
                        object.setInstructions(jsonObject.has("instructions") ? jsonObject.getString("instructions") : "");
                        object.setPlans(jsonObject.has("plans") ? jsonObject.getString("plans") : "");
                        object.setPlan_type(jsonObject.has("plan_type") ? jsonObject.getInt("plan_type") : 0);
                        list.add(object);
                    }
                    setAdapter(currency_type);
                } else {
                    errorMessageString = CommonUtilities.checkErrorMessage(result);
                    refreshView(ERROR_VIEW);
                }
            }
        } catch (Exception ex) {
            CommonUtilities._Log(CommonUtilities.logs.e, "PAN", "e=" + ex.toString());
            errorMessageString = "Something went wrong";
            refreshView(ERROR_VIEW);

            // Reports the service type, the form body and the raw reply together with the
            // exception.
            CommonUtilities.sendErrorReport(PacksActivityNew.this, serviceType, body, result, ex);
        }
    }

    /**
     * Can run on every successful load, for example after each retry.
     */
    private void setAdapter(int currency_type) {
        AllPlanAdapter adapter = new AllPlanAdapter(PacksActivityNew.this, list, currency_type);
        rVList.setAdapter(adapter);
        rVList.setLayoutManager(new LinearLayoutManager(this));
        // A divider is added only when none exists yet, so repeated loads do not stack dividers.
        if (rVList.getItemDecorationCount() == 0) {
            rVList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(PacksActivityNew.this, R.drawable.line_5dp), false, false));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in init is routed to onBackPressed, so it behaves like the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows at most one of the list, the error text and the network layer. BLANK_VIEW hides all
     * three.
     */
    public void refreshView(int type) {
        switch (type) {
            case CONTENT_VIEW:
                networkLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                rVList.setVisibility(View.VISIBLE);
                break;
            case ERROR_VIEW:
                networkLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(errorMessageString);
                rVList.setVisibility(View.GONE);
                break;
            case NO_NETWORK_VIEW:
                networkLayer.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
                rVList.setVisibility(View.GONE);
                break;
            case BLANK_VIEW:
                networkLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                rVList.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered. Connectivity is checked again here, so an offline
        // tap shows a toast and leaves the network layer visible.
        switch (v.getId()) {
            case R.id.try_again:
                if (NetworkStatus.getInstance(PacksActivityNew.this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showToast(PacksActivityNew.this, "Please check your internet connection.");
                }
                break;
        }
    }

    /**
     * Listens for an action whose string equals the offline toast text. A matching broadcast shows
     * the generic error, or the network layer if the device is offline. The null check guards
     * intents that carry no action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                errorMessageString = "Something went wrong";

                if (NetworkStatus.getInstance(PacksActivityNew.this).isConnectedToInternet()) {
                    refreshView(ERROR_VIEW);
                } else {
                    refreshView(NO_NETWORK_VIEW);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only reacts while the screen is
        // in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered. The exception is caught, so
        // pausing continues.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
