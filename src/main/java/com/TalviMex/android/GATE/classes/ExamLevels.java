/*
 * Lists the exam levels of the category stored in shared preferences under "main_cat_id", for
 * either ordinary tests or the challenge zone, as chosen by the "ischallenge" extra. onCreate may
 * overwrite that category from notification extras, binds the views, then calls getExamLevelIds.
 * That method posts to the exam_levels endpoint when online, or reads Volley's cached reply for
 * the same URL and params when offline. Both paths end in setResult, which flattens the JSON into
 * arrexamlevelhandler and binds an ExamLevelAdapter. Row taps and search submits open further
 * screens, while a retry button and a broadcast receiver drive the no-network panel.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.ExamLevelAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.ExamLevelHandler;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.Cache;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service listener, search listener, row-click listener and click listener for
 * the retry button, so every callback lands on this activity's fields.
 */
public class ExamLevels extends AppCompatActivity implements
        OnWebServiceResult, SearchView.OnQueryTextListener, ExamLevelAdapter.ClickListener, View.OnClickListener {

    RecyclerView examLevels;
    ExamLevelAdapter adapter;
    /**
     * Rows behind the adapter: setResult appends to it and getExamLevelIds empties it first, so a
     * retry rebuilds the list instead of doubling it.
     */
    ArrayList<ExamLevelHandler> arrexamlevelhandler;
    SearchView searchView;
    /**
     * Kept as a field so the request, the offline cache lookup and the error report in setResult
     * all use the same parameters.
     */
    Map<String, String> params;
    /**
     * The request in flight; getExamLevelIds checks its status so a second tap on retry does not
     * start a parallel request.
     */
    CallAddrVolley exam_level_id;
    RelativeLayout examlevels;
    CustomTextviews noitemfound;
    private String Query = "";
    /**
     * Read from the extras only on a notification launch; onBackPressed uses it to pick between
     * opening the dashboard and plain back navigation.
     */
    boolean isAppinBg = false;
    TextView title, message, try_again;
    ImageView no_network, image;
    /**
     * The full-screen error panel, whose image, title, message and try_again views are reused for
     * both the offline and the failure states.
     */
    View noNetwork;
    boolean ischallenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtilities._Log(CommonUtilities.logs.e, "already active", "active= " + FcmMessageHandler.isAppIsInBackground(ExamLevels.this));

        try {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                ischallenge = intent.getExtras().getBoolean("ischallenge");
                // A non-null "extra_data" marks a launch from a notification; only then do pref_id
                // and pref_name replace the stored category, so getExamLevelIds loads the notified
                // category.
                if (intent.getExtras().getString("extra_data") != null) {

                    isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
                    int notificationId = getIntent().getExtras().getInt("came_from_notifications");
                    // Bundle.getInt yields 0 when the key is absent, so notifications are cleared
                    // only when the extra is exactly 1.
                    if (notificationId == 1)
                        FcmMessageHandler.clearNotifications();

                    SharedPrefManager.setPrefVal(ExamLevels.this, "main_cat_id", intent.getExtras().getString("pref_id"));
                    SharedPrefManager.setPrefVal(ExamLevels.this, "main_cat_name", intent.getExtras().getString("pref_name"));

                    CommonUtilities._Log(CommonUtilities.logs.e, "data", "ischallenge= " + intent.getExtras().getBoolean("ischallenge") +
                            " Pref_id= " + intent.getExtras().getString("pref_id") + " Pref_name= " + intent.getExtras().getString("pref_name"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.exam_level);
        Toolbar toolbar = (Toolbar) findViewById(R.id.exm_lvl_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ExamLevels.this, R.color.title_color));

        // The same extra sets the toolbar title here and the request parameter later, so both
        // agree on challenge versus test mode.
        if (getIntent().getExtras().getBoolean("ischallenge")) {
            getSupportActionBar().setTitle("Challenge Zone");
        } else {
            getSupportActionBar().setTitle("Tests");
        }

        if (getIntent().getExtras().getBoolean("ischallenge")) {
            ischallenge = true;
        }
        examlevels = (RelativeLayout) findViewById(R.id.examlevels);
        noitemfound = (CustomTextviews) findViewById(R.id.noitemfound);
        examLevels = (RecyclerView) findViewById(R.id.exam_level);
        examLevels.setLayoutManager(new LinearLayoutManager(ExamLevels.this));
        arrexamlevelhandler = new ArrayList<ExamLevelHandler>();
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = (View) findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(ExamLevels.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // Called last because the load touches the list, the panel and the loading dialog bound
        // above.
        getExamLevelIds();
    }

    public void getExamLevelIds() {

        arrexamlevelhandler.clear();
        if (exam_level_id != null && exam_level_id.getStatus() == AsyncTask.Status.RUNNING)
            return;

        // A fresh map per call; the boolean is sent as the string "true" or "false" through the
        // string concatenation below.
        params = new HashMap<>();
        params.put("user_id", SharedPrefManager.getPrefVal(ExamLevels.this, "user_id"));
        params.put("category_id", SharedPrefManager.getPrefVal(ExamLevels.this, "main_cat_id"));
        params.put("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");

        CommonUtilities._Log(CommonUtilities.logs.e, "catid", "cat id= " + SharedPrefManager.getPrefVal(ExamLevels.this, "main_cat_id"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The activity passes itself as the listener, so the reply comes back through
            // getWebResponse.
            exam_level_id = new CallAddrVolley(ExamLevels.this, params, Request.Method.POST,
                    CommonUtilities.getDomainOneUrl(ExamLevels.this) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels",
                    CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID, ExamLevels.this);

            examLevels.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // The dialog is dismissed in getWebResponse, or by the receiver if the connection
            // drops.
            CommonUtilities.showLoading(ExamLevels.this, "Loading...", null, false);
            exam_level_id.execute();
        } else {
            // offline: fall back to the cached response, if any
            Cache.Entry entry = TCY.getmInstance().getRequestQueue().getCache()
                    .get(CallAddrVolley.generateCacheKeyWithParam(CommonUtilities.getDomainOneUrl(ExamLevels.this) +
                                    "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels",
                            params));
            if (entry != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
                try {
                    // The cached bytes are decoded as UTF-8 and go through the same setResult
                    // parsing as a live reply.
                    String data = new String(entry.data, "UTF-8");
                    CommonUtilities._Log(CommonUtilities.logs.e, "data", "not zero");
                    setResult(data, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                if (arrexamlevelhandler.size() > 0)
                    CommonUtilities.noNetwork(examlevels);
                else {
                    // With no cached reply, the full panel offers Try Again, whose click comes
                    // back to onClick and repeats this method.
                    examLevels.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_network.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string is the same text the receiver compares against; registering in
        // onResume and unregistering in onPause keeps it active only while the screen is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // hence the catch.
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open search box is collapsed first, so one back press closes search and a second
        // leaves the screen.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else {
            // Not opened from the background: the dashboard is brought up with CLEAR_TOP and this
            // screen finished, rather than returning to whatever was underneath.
            if (!isAppinBg) {
                Intent intent = new Intent(ExamLevels.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    @Override
    public void getWebResponse(String answer, CommonUtilities.SERVICE_TYPE service_type) {
        // Hidden before any branch, so the dialog never outlives the reply, including an empty
        // one.
        CommonUtilities.hideLoading();

        // An empty reply shows the failure version of the panel, with Retry leading back to
        // getExamLevelIds through onClick.
        if (answer.toString().isEmpty()) {
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");
            examLevels.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
        } else {
            // Only EXAM_LEVEL_ID is handled; replies of other service types are ignored.
            switch (service_type) {
                case EXAM_LEVEL_ID:
                    setResult(answer, service_type);
                    break;
            }
        }
    }

    private void setResult(String answer, CommonUtilities.SERVICE_TYPE service_type) {
        if (answer == "problem") {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(answer);

            // A success of 0 shows the server's message, rendered as HTML, in place of the list;
            // API 24 and above use the two-argument fromHtml because the one-argument form is
            // deprecated there.
            if (jsonObject.getInt("success") == 0) {
                if (Build.VERSION.SDK_INT >= 24) {
                    noitemfound.setText(Html.fromHtml(jsonObject.getString("message"),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    noitemfound.setText(Html.fromHtml(jsonObject.getString("message")));
                }
                noitemfound.setVisibility(View.VISIBLE);
                examLevels.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
            } else {
                JSONObject category_ex_data;
                // The reply nests exam_levels arrays inside category_exam entries and both loops
                // flatten them in order, e.g. two categories with 3 and 2 levels give 5 rows, with
                // positions 0 to 2 coming from the first.
                JSONArray catexams, catExams = jsonObject.getJSONArray("category_exam");
                for (int i = 0; i < catExams.length(); i++) {
                    category_ex_data = catExams.getJSONObject(i);
                    catexams = category_ex_data.getJSONArray("exam_levels");
                    for (int j = 0; j < catexams.length(); j++) {
                        ExamLevelHandler handler = new ExamLevelHandler();
                        JSONObject ql_data = catexams.getJSONObject(j);
                        handler.setExamLvlName(ql_data.getString("name"));
                        handler.setExamLvlId(ql_data.getString("id"));
                        handler.setTotalAttemptedTests(ql_data.getInt("total_attempted"));
                        handler.setTotalTests(ql_data.getInt("total_tests"));
                        arrexamlevelhandler.add(handler);
                    }
                }
                // A new adapter is built on each parse and the click listener is attached to it,
                // so ItemClicked positions index this same list.
                adapter = new ExamLevelAdapter(ExamLevels.this, arrexamlevelhandler);
                examLevels.setAdapter(adapter);
                adapter.setClickListener(ExamLevels.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "", "");
            CommonUtilities.sendErrorReportVolley(ExamLevels.this, service_type, params, answer, e);
            examLevels.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "", "");
            examLevels.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        EditText search_text = (EditText) searchView.findViewById(R.id.search_src_text);

        search_text.setTextColor(ContextCompat.getColor(ExamLevels.this, R.color.white));
        search_text.setHintTextColor(Color.parseColor("#dddddd"));
        search_text.setHint("Search for Tests..");

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.searchicon);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_icon);
        ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.searchicon);
        // A large maximum width lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false leaves closing to SearchView's default behaviour.
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow follows the same rules as the hardware back button.
            case android.R.id.home:
                ExamLevels.this.onBackPressed();
                break;
            // Opens the dashboard with CLEAR_TOP but, unlike back, does not finish this activity.
            case R.id.action_home:
                Intent intent = new Intent(ExamLevels.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        // The selection result comes from the superclass even for the two handled ids.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        Query = s;
        // A blank or whitespace-only query shows a prompt instead of searching.
        if (s.trim().length() == 0) {
            CommonUtilities.showDialog(ExamLevels.this, "", getString(R.string.write_keyword));
        } else {
            // The search box is collapsed before leaving, so returning to this screen shows the
            // plain list.
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
            // SearchTests receives the keyword, the current category and the mode, so results stay
            // within what this screen lists.
            Intent intent = new Intent(this, SearchTests.class);
            if (ischallenge) {
                intent.putExtra("ischallenge", true);
            } else {
                intent.putExtra("ischallenge", false);
            }
            intent.putExtra("key", Query);
            intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            startActivity(intent);

        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // Typing does not filter the list; searching happens only on submit.
        return true;
    }

    @Override
    public void ItemClicked(View view, int position) {

        // Collapses any open search box before navigating, as onQueryTextSubmit does.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }

        // The adapter position indexes arrexamlevelhandler directly, as the adapter was built on
        // this list.
        ExamLevelHandler handler = arrexamlevelhandler.get(position);
        Intent intent = new Intent(this, ExamLevelSubCategories.class);
        intent.putExtra("exam_level_id", handler.getExamLvlId());
        intent.putExtra("exam_level_name", handler.getExamLvlName());
        // The mode is forwarded so the sub-category screen stays in the same zone.
        if (ischallenge) {
            //ischallenge flag should be true in case of challenge zone
            intent.putExtra("ischallenge", true);
        } else {
            intent.putExtra("ischallenge", false);
        }
        // CLEAR_TOP reuses an existing sub-category screen in the task instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled, and it reruns the whole load, including the offline
        // cache fallback.
        if (v.getId() == try_again.getId()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "try again", "clicked");
            getExamLevelIds();
        }

    }


    /**
     * Reacts to the connectivity broadcast: when rows are already listed it shows a notice over
     * them, otherwise it swaps the list for the offline panel.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (arrexamlevelhandler.size() > 0) {
                    CommonUtilities.noNetwork(examLevels);
                } else {
                    // The loading dialog from getExamLevelIds may still be up, so it is dismissed
                    // before the panel appears.
                    CommonUtilities.hideLoading();
                    examLevels.setVisibility(View.GONE);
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
