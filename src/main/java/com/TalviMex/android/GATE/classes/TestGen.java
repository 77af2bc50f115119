/*
 * Shows a paged list of the user's generated tests for the current main category, with a sort
 * dialog that filters by attempted status and a bottom button that opens the test generator.
 * getGeneratedTests posts a page request through CallAddr, and getWebResponse parses the JSON
 * reply into TestGenHandler rows and then attaches or refreshes the adapter. A scroll listener
 * asks for the next page when the last row comes into view, guarded by the loading flag and by
 * current_page against total_pages. The resume, filter and retry paths all clear the list, reset
 * current_page to 0 and call getGeneratedTests. A receiver for a connectivity broadcast swaps in
 * the no-network screen or cancels an adapter download, depending on which request service_hit
 * marks as the last one sent.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.TestGenAdapterNEw;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.TestGenHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the web-service callback for both requests it sends, the click handler for the toolbar,
 * dialog and error views, and the adapter's refresh callback.
 */
public class TestGen extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, TestGenAdapterNEw.RefreshListener {

    /**
     * The list handed to the adapter; the filter, resume and refresh paths clear it before
     * reloading page one.
     */
    public List<TestGenHandler> test_gen;
    CallAddr gen_tlist;
    TestGenAdapterNEw adapter;
    LinearLayoutManager linearLayoutManager;
    int pastVisiblesItems;
    /**
     * Starts at 3 and is replaced by the server's total_pages after each successful page, so it
     * only limits scrolling before the first reply.
     */
    public int total_pages = 3;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    /**
     * Gate for scroll-triggered loads: it is set false when a next-page request fires and set true
     * again after a successful page or a failed one, so that one scroll burst sends only one
     * request.
     */
    boolean loading = true;
    /**
     * Last page requested; getGeneratedTests pre-increments it, so resetting it to 0 makes the
     * next call ask for page 1.
     */
    public int current_page = 0;
    boolean loadMore = true;
    FormBody.Builder params;
    /**
     * Static marker read by the connectivity receiver; 1 means the last request was a list load.
     */
    static public int service_hit;
    public static RecyclerView gen_testlist;
    public static RelativeLayout parent;
    DBHelper dbHelper;
    CustomTextviews cross;
    AlertDialog dialog;
    RelativeLayout latest_layer, rate_layer, attempt_layer, name_layer;
    TextView attempts_txt, rate_txt, latest_txt;
    /**
     * Label of the active sort filter ("All", "Attempted" or "Unattempted"), used to skip a reload
     * when the same option is tapped again.
     */
    String checkprevfilter = "";
    ImageView latest_tick, rate_tick, attempt_tick;
    public static LinearLayout bottom_button;
    /**
     * Taken from the premiumUser field of each list reply; the bottom button opens the generator
     * only when it is 1, so the -1 start value shows the subscribe dialog until a reply arrives.
     */
    int premium_member = -1;
    FragmentManager fragmentManager;
    /**
     * Attempt filter of the last load, reused by the scroll listener and by RefreshList so that
     * later pages and retries keep the same filter.
     */
    String Attempted;
    View noNetwork;
    ImageView no_network1, image;
    TextView try_again;
    TextView no_itm_txt, title, message;
    View list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the toolbar, the no-network layer, the sort dialog and the list views; no data is
        // loaded here, because onResume does the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.test_gen_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Test Generator");
        parent = (RelativeLayout) findViewById(R.id.parent);
        bottom_button = (LinearLayout) findViewById(R.id.bottom_button);
        bottom_button.setOnClickListener(this);
        dbHelper = CommonUtilities.getDBObject(this);
        linearLayoutManager = new LinearLayoutManager(this);
        no_network1 = (ImageView) findViewById(R.id.no_network_new);
        noNetwork = findViewById(R.id.network_layer2);

        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // Builds the sort dialog once so the menu action only has to show it.
        InitializeDialogNew();
        test_gen = new ArrayList<>();
        // This adapter is only a placeholder; the first successful page builds a new one and
        // attaches it to the RecyclerView.
        adapter = new TestGenAdapterNEw(this, test_gen);
        fragmentManager = getSupportFragmentManager();

        list = findViewById(R.id.gen_tlist);
        // The empty-state text view is found inside the included list layout and given the Calibri
        // face in the same statement.
        CommonUtilities.setTypeface(this, no_itm_txt = (TextView) list.findViewById(R.id.no_item_text), CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        gen_testlist = (RecyclerView) list.findViewById(R.id.common_list);
        // The same LinearLayoutManager is queried by mScrollListener for child count and first
        // visible position.
        gen_testlist.setLayoutManager(linearLayoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter action is the same literal that onReceive compares against; onPause
        // unregisters the receiver.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // Every resume reloads from page 1 with an empty attempt filter, dropping rows and the
        // page count from before.
        test_gen.clear();
        current_page = 0;
        getGeneratedTests(0, "");
    }

    /**
     * The page argument is not read; the page number sent comes from current_page, which is
     * incremented before it goes into the form body.
     */
    public void getGeneratedTests(int page, String Attempted1) {
        loadMore = false;
        this.Attempted = Attempted1;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // Marks the pending request as a list load so the connectivity receiver knows which
            // error screen to show.
            service_hit = 1;
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            params.add("attempt", Attempted1);
            // Pre-increment: with current_page at 0 the request is for page 1 and current_page
            // becomes 1; with current_page at 2 it asks for page 3.
            params.add("page", "" + ++current_page);
            params.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            gen_tlist = new CallAddr(this, CommonUtilities.getDomainOneUrl(TestGen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/my_generated_tests", params, CommonUtilities.SERVICE_TYPE.GENERATED_TESTLIST, this);
            parent.setVisibility(View.VISIBLE);
            no_network1.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            // On page 1 the list is hidden behind the loading dialog; on later pages the rows
            // already loaded stay visible.
            if (current_page == 1) {
                gen_testlist.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                bottom_button.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, "Loading...", null, false);
            } else {
                no_itm_txt.setVisibility(View.GONE);
                bottom_button.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, "Loading...", null, false);
            }

            // The reply arrives in getWebResponse with SERVICE_TYPE.GENERATED_TESTLIST.
            gen_tlist.execute();

        } else {
            // Offline with rows already shown: the list stays, a no-network notice is shown on
            // parent, and loading is reset so a later scroll can try again; current_page is
            // unchanged because the increment happens only in the online branch.
            if (test_gen.size() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "pos", "if");
                CommonUtilities.noNetwork(parent);
                loading = true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "pos", "else");
                // Offline with nothing loaded: the whole list area is swapped for the full-screen
                // no-network layer, whose Try Again button calls RefreshList.
                current_page = 0;
                parent.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network1.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }

    }

    /**
     * Infinite scroll: on a downward scroll it requests the next page once the last adapter row is
     * visible.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls (positive dy) are checked, so scrolling back up never triggers
            // a load.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Example: 5 visible children, first visible position 15 and 20 items in total
                    // gives 5 + 15 >= 20, so the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");

                        // current_page equal to total_pages means the last page is loaded; for
                        // example with current_page 2 of 3, page 3 is requested.
                        if (current_page != total_pages) {
                            getGeneratedTests(current_page, Attempted);
                        }
                    }
                }
            }
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and the exception only logged.
        try {
            unregisterReceiver(receiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the connectivity broadcast according to service_hit: for a list load it shows the
     * no-network state, and for value 2 it cancels an adapter download that is in progress.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (service_hit == 1) {
                    // With rows present the list stays and only the notice is shown, unless the
                    // list is hidden, which means a first-page load was pending, and then the full
                    // error layer replaces it.
                    if (test_gen.size() > 0) {
                        CommonUtilities.noNetwork(parent);

                        if (gen_testlist.getVisibility() == View.GONE) {
                            CommonUtilities.hideLoading();
                            no_network1.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.VISIBLE);
                            image.setImageResource(R.drawable.nonetwork_img);
                            title.setText("Oops!");
                            message.setText("Please check your internet connection.");
                            try_again.setText("Try Again");
                        }
                    } else {
                        // No rows: the page counter is reset so that a retry starts from page 1,
                        // and the full-screen error layer is shown.
                        current_page = 0;
                        CommonUtilities.hideLoading();
                        parent.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        no_network1.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                    }
                } else if (service_hit == 2) {
                    if (adapter != null) {
                        // Only when the adapter reports an active download: its entries are
                        // cleared, the flag is reset, a notice that stays until dismissed is
                        // shown, and the rows are rebound.
                        if (adapter.downloading) {
                            adapter.delEntries();
                            adapter.downloading = false;
                            CommonUtilities.noNetworkIndefinite(parent);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // A reply that arrives after the activity has begun finishing is dropped without touching
        // any views.
        if (isFinishing())
            return;

        if (result.toString().isEmpty()) {
            // A failed first page shows the full error layer with a Retry button; a failed later
            // page shows a snackbar and undoes the page increment, so the next scroll asks for the
            // same page again.
            if (current_page == 1) {
                bottom_button.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                try_again.setText("Retry");
                message.setText("Please try again.");
                title.setText("Something went wrong");
                parent.setVisibility(View.GONE);
            } else {
                CommonUtilities.hideLoading();
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                // Example: a failure while loading page 3 puts current_page back to 2, and the
                // next scroll's pre-increment asks for 3 again.
                current_page--;
                loading = true;
            }
        } else {
            parent.setVisibility(View.VISIBLE);
            no_network1.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            if (current_page == 1) {
                bottom_button.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
            } else {
                CommonUtilities.hideLoading();
                bottom_button.setVisibility(View.VISIBLE);
            }

            switch (serviceType) {
                case GENERATED_TESTLIST:
                    try {
                        JSONObject json = new JSONObject(result);
                        // success 0 means no tests for this filter: the server's HTML message is
                        // shown as the empty-state text and the list is hidden.
                        if (json.getInt("success") == 0) {
                            // The flag overload of Html.fromHtml exists from API 24; the "" +
                            // concatenation turns the Spanned into a plain String, so markup
                            // styling is dropped.
                            if (Build.VERSION.SDK_INT >= 24) {
                                no_itm_txt.setText("" + Html.fromHtml(json.getString("message"), 0));
                            } else {
                                no_itm_txt.setText("" + Html.fromHtml(json.getString("message")));
                            }
                            gen_testlist.setVisibility(View.GONE);
                            no_itm_txt.setVisibility(View.VISIBLE);
                            // premiumUser is read even for an empty result so that the bottom
                            // button's premium check still works.
                            premium_member = json.getInt("premiumUser");
                        } else {
                            no_itm_txt.setVisibility(View.GONE);
                            bottom_button.setVisibility(View.VISIBLE);
                            gen_testlist.setVisibility(View.VISIBLE);
                            // The server's page numbers overwrite the local ones, so the scroll
                            // listener stops at the total the server reports.
                            current_page = json.getInt("current_page");
                            total_pages = json.getInt("total_pages");
                            JSONArray list = json.getJSONArray("test_list");
                            premium_member = json.getInt("premiumUser");
                            // Each entry becomes a row of item type 3 with the "Take Test" label;
                            // a missing required key throws JSONException and leaves the rest of
                            // the page unparsed, while rows added before it remain.
                            for (int i = 0; i < list.length(); i++) {
                                TestGenHandler obj = new TestGenHandler();
                                JSONObject jsonObject = list.getJSONObject(i);
                                obj.setItemType(3);
                                obj.setTestId(jsonObject.getString("id"));
                                obj.setTtakenid(jsonObject.getString("ttakenid"));
                                obj.setTestName(jsonObject.getString("name"));
                                obj.setTestTime(jsonObject.getString("time"));
                                obj.setGenDate(jsonObject.getString("gen_date"));
                                obj.setQueCount(jsonObject.getString("questions"));
                                obj.setAttemptedStatus(jsonObject.getInt("attempted"));
                                obj.setHandle(jsonObject.getInt("handle"));
                                obj.setTestDate(jsonObject.getString("date"));
                                obj.setPlayAsChallenge(jsonObject.getInt("play_as_challange"));
                                obj.setSectionCount(jsonObject.getInt("section_cnt"));
                                obj.setUnlocked(jsonObject.getInt("unlocked"));
                                obj.setActionBtnText("Take Test");
                                // analysis_link and is_header are optional and default to "" and
                                // 0; challenge_id is set only when present.
                                obj.setAnalysis_link(jsonObject.has("analysis_link") ? jsonObject.getString("analysis_link") : "");
                                obj.setIs_header(jsonObject.has("is_header") ? jsonObject.getInt("is_header") : 0);
                                obj.setGen_similar(jsonObject.getInt("gen_similar"));

                                if (jsonObject.has("challenge_id"))
                                    obj.setChallengeId(jsonObject.getString("challenge_id"));

                                obj.setTagLists(jsonObject.getJSONArray("gen_cat"));

                                // Attempted tests get the action button; an unattempted test gets
                                // the action button when a test_json row for this test and user
                                // exists, and otherwise gets the download control.
                                if (jsonObject.getInt("attempted") == 1) {
                                    obj.setAction_btn_visibility(true);
                                    obj.setDownloadVisibility(false);
                                } else {
                                    obj.setAction_btn_visibility(false);

                                    // Both values go through sqlEscapeString, so they enter the
                                    // WHERE clause as quoted SQL literals.
                                    if (dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(jsonObject.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "user_id"))) > 0) {
                                        obj.setAction_btn_visibility(true);
                                    } else {
                                        obj.setDownloadVisibility(true);
                                    }
                                }
                                // Rows go into the adapter class's static data list rather than
                                // into test_gen.
                                TestGenAdapterNEw.data.add(obj);
                            }

                            // Page 1 builds and attaches a fresh adapter; the scroll listener is
                            // removed before it is added so that repeated first-page loads never
                            // register it twice.
                            if (current_page == 1) {
                                adapter = new TestGenAdapterNEw(TestGen.this, test_gen);
                                gen_testlist.setAdapter(adapter);
                                gen_testlist.removeOnScrollListener(mScrollListener);
                                gen_testlist.addOnScrollListener(mScrollListener);
                            } else {
                                // Later pages only ask the existing adapter to rebind.
                                adapter.notifyDataSetChanged();
                            }
                            loadMore = true;
                            loading = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(TestGen.this, serviceType, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Reply to the generator request from the bottom button: success 1 caches the
                // returned tree for the main category and opens TestGenMainCat with it, and
                // success 0 or any exception opens it with the tree cached earlier.
                case SUB_CAT:
                    if (isFinishing())
                        return;

                    gen_testlist.setVisibility(View.VISIBLE);
                    bottom_button.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject json = new JSONObject(result);
                        Bundle bd = new Bundle();
                        if (json.getInt("success") == 1) {
                            String res = result;
                            if (res.contains("sub_categories")) {

                            }
                            // The fresh tree is stored under the main category id, which is the
                            // cache that the fallback branches below read.
                            dbHelper.insertTGTree(SharedPrefManager.getPrefVal(this, "main_cat_id"), result);
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "insert db = " + result);
                            Intent i = new Intent(this, TestGenMainCat.class);
                            i.putExtra("Jsonstring", result);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(i);

                        } else if (json.getInt("success") == 0) {
                            // Falls back to the tg_tree value cached in test_generator_table for
                            // this category.
                            String res = dbHelper.getValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "main_cat_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "res db= " + res);
                            Intent i = new Intent(this, TestGenMainCat.class);
                            i.putExtra("Jsonstring", res);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        // Even when the reply cannot be parsed, the report is sent and the cached
                        // tree is still tried, so the user reaches the generator if a cache
                        // exists; a failure in that fallback is only logged.
                        CommonUtilities.sendErrorReport(TestGen.this, serviceType, params, result, e);
                        try {
                            String res = dbHelper.getValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "main_cat_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "res db= " + res);

                            Intent i = new Intent(this, TestGenMainCat.class);
                            i.putExtra("Jsonstring", res);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(i);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        CommonUtilities.sendErrorReport(TestGen.this, serviceType, params, result, e);
                        try {
                            String res = dbHelper.getValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "main_cat_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "res db= " + res);
                            Intent i = new Intent(this, TestGenMainCat.class);
                            i.putExtra("Jsonstring", res);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(i);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Every branch finishes through super.onBackPressed with the same slide animation; when
        // the adapter is downloading, delEntries is also called on it.
        if (adapter != null) {
            if (adapter.downloading) {
                super.onBackPressed();
                adapter.delEntries();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        // Runs after the activity has started finishing, so no keyboard is left open on the next
        // screen.
        CommonUtilities.hideKeyboard(TestGen.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the menu that holds the home and sort-by actions handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.home_and_sortby, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the sort dialog with "All" preselected; the layout rows are relabelled, so rate_layer
     * is All, attempt_layer is Attempted and latest_layer is Unattempted.
     */
    void InitializeDialogNew() {
        checkprevfilter = "All";
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View menu_dialog = LayoutInflater.from(this).inflate(R.layout.search_test_sorting, null, false);

        ((TextView) menu_dialog.findViewById(R.id.title).findViewById(R.id.dialog_title_text)).setText("SORT BY");
        cross = (CustomTextviews) menu_dialog.findViewById(R.id.title).findViewById(R.id.cross_icon);
        cross.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.ICON_FONT));
        cross.setOnClickListener(this);


        name_layer = (RelativeLayout) menu_dialog.findViewById(R.id.name_layer);
        // The name sort row is hidden because only the three status filters apply here.
        name_layer.setVisibility(View.GONE);
        latest_layer = (RelativeLayout) menu_dialog.findViewById(R.id.latest_layer);
        rate_layer = (RelativeLayout) menu_dialog.findViewById(R.id.rate_layer);
        attempt_layer = (RelativeLayout) menu_dialog.findViewById(R.id.attempt_layer);
        attempts_txt = (TextView) menu_dialog.findViewById(R.id.attempts);
        rate_txt = (TextView) menu_dialog.findViewById(R.id.rating);
        latest_txt = (TextView) menu_dialog.findViewById(R.id.latest);

        rate_txt.setText("All");
        attempts_txt.setText("Attempted");
        latest_txt.setText("Unattempted");

        rate_tick = (ImageView) menu_dialog.findViewById(R.id.rate_tick);
        // Only the "All" tick starts visible, matching the initial checkprevfilter value.
        rate_tick.setVisibility(View.VISIBLE);
        latest_tick = (ImageView) menu_dialog.findViewById(R.id.latest_tick);
        attempt_tick = (ImageView) menu_dialog.findViewById(R.id.attempt_tick);

        latest_layer.setOnClickListener(this);
        attempt_layer.setOnClickListener(this);
        rate_layer.setOnClickListener(this);
        dialogBuilder.setView(menu_dialog);
        dialog = dialogBuilder.create();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // If a download is running, this activity finishes and the adapter's entries are
            // cleared before the dashboard opens; CLEAR_TOP with NEW_TASK brings an existing
            // dashboard forward and clears the activities above it.
            case R.id.action_home:
                if (adapter != null) {
                    if (adapter.downloading) {
                        super.onBackPressed();
                        adapter.delEntries();
                    }
                }

                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_sortby:
                // The dialog is built once in InitializeDialogNew and shown again here.
                dialog.show();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cross_icon:
                dialog.dismiss();
                break;

            case R.id.latest_layer:
                // Tapping the active filter again returns at once, leaving the dialog open and the
                // list unchanged.
                if (checkprevfilter == "Unattempted")
                    return;
                test_gen.clear();

                checkprevfilter = "Unattempted";
                latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                latest_tick.setVisibility(View.VISIBLE);
                rate_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                CommonUtilities.setTypeface(this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                dialog.dismiss();

                // The page counter goes back to 0 so that the request asks for page 1; the literal
                // 1 passed as the page is not read, and "2" is the attempt value sent for
                // Unattempted.
                current_page = 0;
                getGeneratedTests(1, "2");
                break;

            case R.id.attempt_layer:
                if (checkprevfilter == "Attempted")
                    return;
                checkprevfilter = "Attempted";
                test_gen.clear();
                attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                attempt_tick.setVisibility(View.VISIBLE);
                latest_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                CommonUtilities.setTypeface(this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                dialog.dismiss();

                current_page = 0;
                // "1" is the attempt value sent for Attempted.
                getGeneratedTests(1, "1");
                break;
            case R.id.rate_layer:
                if (checkprevfilter == "All")
                    return;
                checkprevfilter = "All";
                test_gen.clear();
                rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                rate_tick.setVisibility(View.VISIBLE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                CommonUtilities.setTypeface(this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

                dialog.dismiss();
                current_page = 0;
                // An empty attempt value asks for all tests.
                getGeneratedTests(1, "");

                break;
            case R.id.bottom_button:
                // Only premium members reach the generator request; every other value, including
                // the -1 before any list reply, shows the subscribe prompt.
                if (premium_member == 1) {
                    params = new FormBody.Builder();
                    // The exsist flag tells the server whether a category tree is already cached
                    // locally for this category.
                    if (dbHelper.getFullCount("test_generator_table", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "main_cat_id"))) <= 0) {
                        params.add("exsist", "false");
                    } else {
                        params.add("exsist", "true");
                    }
                    params.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        // The reply comes back to getWebResponse as SERVICE_TYPE.SUB_CAT, which
                        // opens TestGenMainCat.
                        CallAddr gen_tlist = new CallAddr(this, CommonUtilities.getDomainOneUrl(TestGen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson", params, CommonUtilities.SERVICE_TYPE.SUB_CAT, this);
                        gen_testlist.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        bottom_button.setVisibility(View.GONE);
                        CommonUtilities.showLoading(this, "Loading...", null, false);
                        gen_tlist.execute();
                    } else {
                        // Offline: only a notice is shown on parent and no request is sent.
                        CommonUtilities.noNetwork(parent);
                    }

                } else {
                    // The prompt's button closes the shared dialog and opens the packs screen for
                    // the current main category.
                    CommonUtilities.showDialog(this, "Subscribe", getString(R.string.not_subscribed), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            startActivity(new Intent(TestGen.this, PacksActivityNew.class)
                                    .putExtra("category_id", SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id"))
                                    .putExtra("category_name", SharedPrefManager.getPrefVal(TestGen.this, "main_cat_name")));
                        }
                    }, 1, "Subscribe Now", null, 1);

                }
                break;
            case R.id.try_again:
                // Retry from the error layer restarts from page 1 with the current filter.
                RefreshList();

        }

    }

    @Override
    public void RefreshList() {
        test_gen.clear();
        current_page = 0;
        getGeneratedTests(0, Attempted);
    }
}
