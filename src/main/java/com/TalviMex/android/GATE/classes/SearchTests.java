/*
 * Shows a paged list of tests matching a search keyword, taken first from the intent extra "key"
 * and later from the toolbar SearchView, and lets the user re-sort it by rating, attempts, latest
 * or name. Each load goes through loadMoreData, which posts form parameters with a CallAddr
 * request that is given this activity as its listener; the JSON reply arrives in getWebResponse,
 * which appends rows to model and rebuilds the adapter. The fields model, currentPage, totalPages,
 * filterType, order, keywords and the loading flag are shared by these paths. Sorting, a new
 * search and retry each clear model and fetch page 1, and scrolling to the end fetches the next
 * page. The first load happens in onResume, not in onCreate, so every return to the foreground
 * clears the list and reloads it.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.TalviMex.android.GATE.adapters.SearchTestAdapterNew;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.SearchResultDataSet;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the web result listener, the SearchView text listener, the click handler for the sort
 * dialog rows and the retry button, and the adapter's refresh callback.
 */
public class SearchTests extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, View.OnClickListener, SearchTestAdapterNew.RefreshListener {

    Toolbar header;
    RecyclerView search_list;
    SearchTestAdapterNew adapter;
    SearchView searchView;
    TextView message, title;
    /**
     * Current search term, sent as "keyword"; it starts from the intent extra and is replaced on
     * each submit.
     */
    String keywords;
    String userId;
    String cat_id;
    /**
     * Server sort field and direction, written only by sortingCriteria and sent as "filter" and
     * "list_order".
     */
    String filterType;
    String order;
    /**
     * Both page numbers are overwritten from each successful response; currentPage is also
     * pre-incremented by the scroll listener before it requests the next page.
     */
    int totalPages;
    int currentPage = 1;
    ProgressBar search_progress;
    RelativeLayout name_layer, latest_layer, rate_layer, attempt_layer;
    /**
     * Rows from every page loaded so far; every page-1 load is preceded by clearing it, so later
     * pages append and a new query or sort starts empty.
     */
    ArrayList<SearchResultDataSet> model = new ArrayList<>();
    FormBody.Builder parameters;
    View footer_layout, noNetwork;
    LinearLayoutManager mLayoutManager;
    DBHelper dbHelper;
    /**
     * Scroll bookkeeping read by mScrollListener; loading true means a next-page request may still
     * be started.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    boolean loading = true;
    AlertDialog dialog;
    ImageView name_tick, rate_tick, latest_tick, attempt_tick;
    TextView name_txt, rate_txt, latest_txt, attempts_txt, no_item_text, titleName, no_search_item;
    /**
     * Sort position: 0 rating, 1 attempts, 2 latest, 3 name; onResume reapplies it.
     */
    int pos = 0;
    /**
     * Defaults to true; an intent extra of false makes back navigation open the dashboard instead
     * of returning to the previous screen.
     */
    boolean isAppinBg = true;
    /**
     * Most recent request, cancelled before any new page-1 load so the old query's reply is not
     * added to the freshly cleared list.
     */
    CallAddr callAddr;
    ImageView image;
    ImageView no_network;
    TextView try_again;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        // The flag is read only when the extra exists, so without it the default true stays.
        if (getIntent().hasExtra("isAppinBg")) {
            isAppinBg = getIntent().getExtras().getBoolean("isAppinBg", false);
        }
        header = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(header);
        dbHelper = CommonUtilities.getDBObject(this);
        search_test_page = (RelativeLayout) findViewById(R.id.search_test_page);
        search_list = (RecyclerView) findViewById(R.id.search_list);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        no_search_item = findViewById(R.id.no_search_item);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; its visibility is toggled in getWebResponse.
        footer_layout = inflater.inflate(R.layout.load_more_footer, null);
        // Requires the starting intent to carry extras; getExtras() is dereferenced without a
        // check.
        keywords = getIntent().getExtras().getString("key");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        titleName = findViewById(R.id.titleName);
        titleName.setText("Search for : " + keywords);
        header.setTitleTextColor(ContextCompat.getColor(SearchTests.this, R.color.title_color));
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(SearchTests.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // The layout manager is attached to the list only in getWebResponse, after the first page
        // arrives.
        mLayoutManager = new LinearLayoutManager(SearchTests.this);
        search_list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


    }


    /**
     * Maps a sort position to the filter and order pair sent to the server, remembers the
     * position, empties model and requests page 1. Example: 3 gives filter "name" with order
     * "asc"; any value outside 0 to 3 falls back to rating, descending, and stores pos 0.
     */
    public void sortingCriteria(int pos) {

        model.clear();
        switch (pos) {
            case 0:
                SearchTests.this.pos = 0;
                filterType = "rating";
                order = "desc";
                break;
            case 1:
                SearchTests.this.pos = 1;
                filterType = "attempts";
                order = "desc";
                break;
            case 2:
                SearchTests.this.pos = 2;
                filterType = "latest";
                order = "desc";
                break;
            case 3:
                SearchTests.this.pos = 3;
                filterType = "name";
                order = "asc";
                break;
            default:
                SearchTests.this.pos = 0;
                filterType = "rating";
                order = "desc";
                break;
        }

        // Stop the previous request before loading page 1 again, because model has just been
        // cleared.
        if (callAddr!=null)
            callAddr.cancel(true);
        loadMoreData(1, filterType, order, keywords);
    }

    /**
     * Inflates the menu and restyles the SearchView's inner views, found by their androidx ids,
     * then registers this activity for query submit and change events.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_test_menus, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this,
                R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search..");

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);

        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);

        ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.search_close_icon);

        ImageView exitButton = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        exitButton.setImageResource(R.drawable.searchicon);
        // A large maximum width lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(10000);


        searchView.setOnQueryTextListener(this);
        // Returning false lets the SearchView perform its default close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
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

    /**
     * Starts a new search with the submitted text while keeping the current sort; it returns true
     * to mark the submission handled.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {

        keywords = newText;
        // Whitespace-only input shows a dialog and sends no request.
        if (newText.trim().length() == 0) {
            CommonUtilities.showDialog(SearchTests.this, "", getString(R.string.write_keyword));
        } else {
            // Clear and collapse the search box so the toolbar shows the menu again.
            searchView.setQuery("", false);
            searchView.setIconified(true);
            titleName.setText("Search for : " + keywords.toString().trim());
            model.clear();
            if (callAddr!=null)
                callAddr.cancel(true);
            // The trimmed text is sent, and the page count restarts at 1.
            loadMoreData(1, filterType, order, keywords.toString().trim());
        }

        return true;
    }

    /**
     * Typing alone triggers no search; only submission does.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    /**
     * Handles the sort dialog, the dashboard shortcut and the up arrow. It always returns false
     * after handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_sortby:

                // The sort dialog is rebuilt on every tap; its row views are stored in fields so
                // onClick can restyle them.
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(
                        SearchTests.this);
                LayoutInflater inflater = LayoutInflater.from(SearchTests.this);
                View video_popup_view = inflater.inflate(
                        R.layout.search_test_sorting, search_test_page,
                        false);
                View title = video_popup_view.findViewById(R.id.title);
                final TextView title_name = (TextView) title
                        .findViewById(R.id.dialog_title_text);
                title_name.setText("SORT BY");

                final CustomTextviews exit = (CustomTextviews) title
                        .findViewById(R.id.cross_icon);
                CommonUtilities.setTypeface(SearchTests.this, exit, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);


                name_layer = (RelativeLayout) video_popup_view.findViewById(R.id.name_layer);
                latest_layer = (RelativeLayout) video_popup_view.findViewById(R.id.latest_layer);
                rate_layer = (RelativeLayout) video_popup_view.findViewById(R.id.rate_layer);
                attempt_layer = (RelativeLayout) video_popup_view.findViewById(R.id.attempt_layer);


                name_txt = (TextView) video_popup_view.findViewById(R.id.name);
                attempts_txt = (TextView) video_popup_view.findViewById(R.id.attempts);
                rate_txt = (TextView) video_popup_view.findViewById(R.id.rating);
                latest_txt = (TextView) video_popup_view.findViewById(R.id.latest);

                name_tick = (ImageView) video_popup_view.findViewById(R.id.name_tick);
                rate_tick = (ImageView) video_popup_view.findViewById(R.id.rate_tick);
                latest_tick = (ImageView) video_popup_view.findViewById(R.id.latest_tick);
                attempt_tick = (ImageView) video_popup_view.findViewById(R.id.attempt_tick);


                // All four option rows are routed to this activity's onClick, which maps each row
                // to a sort position.
                name_layer.setOnClickListener(this);
                latest_layer.setOnClickListener(this);
                attempt_layer.setOnClickListener(this);
                rate_layer.setOnClickListener(this);

                exit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });


                // highlight the currently selected sort option
                switch (filterType) {
                    case "name":

                        name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        name_tick.setVisibility(View.VISIBLE);
                        break;

                    case "rating":

                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);
                        break;
                    case "latest":

                        latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        latest_tick.setVisibility(View.VISIBLE);
                        break;
                    case "attempts":

                        attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        attempt_tick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);
                        break;
                }

                alert_dialog.setView(video_popup_view);

                dialog = alert_dialog.create();

                CommonUtilities._Log(CommonUtilities.logs.e, "searchTest ", "here ");
                try {
                    // The dialog opens only while the adapter's static downloading flag is false;
                    // otherwise the user gets a wait toast. Any exception from showing it is
                    // swallowed.
                    if (!SearchTestAdapterNew.downloading) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "searchTest ", "here if ");
                        dialog.show();
                    } else {
                        CommonUtilities.showToast(this, "Please wait....");
                    }
                } catch (Exception e) {
                }

                break;
            // If a download is running, the activity is closed and the adapter's entries are
            // deleted before the dashboard is started on top with CLEAR_TOP.
            case R.id.action_home:

                if (adapter != null) {

                    if (SearchTestAdapterNew.downloading) {
                        super.onBackPressed();
                        adapter.delEntries();
                    }
                }

                Intent i_test_category = new Intent(SearchTests.this, NewDashboard.class);
                i_test_category.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_test_category);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            default:
                break;
        }

        return false;
    }


    /**
     * Builds the form for one page and starts the request when online; otherwise it shows either
     * an inline notice or the full no-network layer.
     */
    public void loadMoreData(int pgno, String filter, String order, String keywords) {
        userId = SharedPrefManager.getPrefVal(SearchTests.this, "user_id");

        parameters = new FormBody.Builder();
        // user_id is sent only when a non-empty value is stored.
        if (userId != null && userId.length() > 0) {
            parameters.add("user_id", this.userId);
        }
        parameters.add("filter", filter);
        parameters.add("list_order", order);
        parameters.add("keyword", keywords);

        // In the code shown, cat_id is assigned only here, so after the first call it keeps the
        // stored "main_cat_id" value.
        if (cat_id == "" || cat_id == null) {
            cat_id = SharedPrefManager.getPrefVal(SearchTests.this, "main_cat_id");
        }
        parameters.add("cid", cat_id);

        // The page number is sent as a decimal string, for example "2".
        parameters.add("pg", pgno + "");


        try {
            // Online: start the request, hide every error layer and the title, and show the list;
            // getWebResponse shows the title again on success.
            if (NetworkStatus.getInstance(SearchTests.this).isOnline(SearchTests.this)) {

                String url = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_test";
                callAddr = new CallAddr(SearchTests.this, url, parameters, CommonUtilities.SERVICE_TYPE.SEARCH_TEST, SearchTests.this);
                callAddr.execute();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                search_list.setVisibility(View.VISIBLE);
                titleName.setVisibility(View.GONE);
                // The same blocking loading dialog is shown for every page; getWebResponse hides
                // it.
                if (currentPage == 1)
                    CommonUtilities.showLoading(SearchTests.this, "Loading...", null, false);
                else
                    CommonUtilities.showLoading(SearchTests.this, "Loading...", null, false);
            } else {

                // Offline with rows already shown: keep them, show the inline network notice on
                // the page root and re-enable paging so a later scroll can retry.
                if ((model != null) && (model.size() > 0)) {
                    CommonUtilities.noNetwork(search_test_page);
                    loading = true;
                } else {
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the next page when the last row becomes visible during a downward scroll.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) { //check for scroll down
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Example: 5 rows visible, the first visible at position 15, 20 rows in total,
                    // so 5 + 15 >= 20 fires. Setting loading false blocks duplicate requests until
                    // a response or the offline branch sets it back to true.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;

                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // On the last page nothing is requested and loading stays false. Otherwise
                        // currentPage is advanced first, then replaced by the server's
                        // current_page.
                        if (currentPage != totalPages) {
                            loadMoreData(++currentPage, filterType, order, keywords);
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives the connectivity broadcast whose action is the message text, matching the filter
     * registered in onResume.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {

                // Rows still in the adapter's static data list get only the inline notice; an
                // empty list gets the full-screen layer and the loading dialog is dismissed.
                if ((adapter != null) && (SearchTestAdapterNew.data.size() > 0)) {
                    CommonUtilities.noNetwork(search_test_page);

                } else {
                    CommonUtilities.hideLoading();
                    search_list.setVisibility(View.GONE);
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


    /**
     * Registers the receiver and then reloads page 1 with the stored sort, so each resume clears
     * the list and fetches it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

        sortingCriteria(pos);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering throws if the receiver is not registered; that case is caught and printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static page root only while it still holds this activity's view, so destroyed
        // views are not kept while a newer instance's reference is left alone.
        if (search_test_page == findViewById(R.id.search_test_page))
            search_test_page = null;
        super.onDestroy();
    }


    /**
     * Consumes every service reply and ignores it once the activity is finishing. An empty body
     * shows the "Something went wrong" layer, whose button leads to RefreshList through onClick.
     */
    @Override
    public void getWebResponse(String Response, CommonUtilities.SERVICE_TYPE serviceType) {
        if (isFinishing()) {
            return;
        }
        CommonUtilities.hideLoading();


        if (Response.toString().isEmpty()) {
            search_list.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");
        } else
            switch (serviceType) {

                case SEARCH_TEST:
                    titleName.setVisibility(View.VISIBLE);
                    footer_layout.setVisibility(View.GONE);
                    search_progress.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(Response);
                        // A success value of 0 means no results: the server message is rendered
                        // from HTML and then turned back into plain text by the string
                        // concatenation, and the list is hidden.
                        if (json.getInt("success") == 0) {

                            search_list.setVisibility(View.GONE);
                            titleName.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            // From API 24 the flags overload of fromHtml is used; older versions
                            // use the single-argument form.
                            if (Build.VERSION.SDK_INT >= 24){
                                no_item_text.setText(""+ Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else {
                                no_item_text.setText(""+ Html.fromHtml(json.getString("message")));
                            }
                            return;
                        } else {
                            // The server sends the page numbers as strings; they replace the local
                            // counters used by the scroll listener.
                            currentPage = Integer.parseInt(json.getString("current_page"));
                            totalPages = Integer.parseInt(json.getString("totalPages"));

                            JSONArray test = json.getJSONArray("test_list");
                            search_list.setVisibility(View.VISIBLE);
                            for (int i = 0; i < test.length(); i++) {
                                SearchResultDataSet ob = new SearchResultDataSet();
                                JSONObject jsonobject = test.getJSONObject(i);
                                ob.setRating(jsonobject.getString("rating").toString());
                                ob.setTestName(jsonobject.getString("testName").toString());
                                ob.setTestId(jsonobject.getString("testId").toString());
                                ob.setTotalComments(jsonobject.getString("comments").toString());
                                // Example: a totalQues of "25" is stored as "25 ques".
                                ob.setTotalQues(jsonobject.getString("totalQues") + " " + "ques");
                                // totalTime is in seconds and is converted to milliseconds before
                                // formatting; for example "90" becomes 90000.
                                ob.setTotalTime(CommonUtilities.timeCalculate(Long.parseLong(jsonobject.getString("totalTime")) * 1000));
                                ob.setTotalAttempts(jsonobject.getString("totalAttempts"));
                                ob.setIsAttempt(jsonobject.getInt("is_attempt"));
                                ob.setTtaken(jsonobject.getString("ttaken"));
                                ob.setHandle(jsonobject.getInt("handle"));
                                // analysis_link and is_header are optional and default to an empty
                                // string and 0.
                                ob.setAnalysis_link(jsonobject.has("analysis_link") ? jsonobject.getString("analysis_link") : "");
                                ob.setIs_header(jsonobject.has("is_header") ? jsonobject.getInt("is_header") : 0);

                                ob.setLock_type(jsonobject.getString("lock_type"));
                                ob.setTestDate(jsonobject.getString("date"));
                                ob.setPlayAsChallenge(jsonobject.getInt("play_as_challange"));
                                ob.setSectionCount(jsonobject.getInt("section_cnt"));

                                if (jsonobject.has("challenge_id"))
                                    ob.setChallengeId(jsonobject.getString("challenge_id"));

                                ob.setActionBtnText("Take Test");


                                // Attempted tests show the action button and hide the download
                                // control. Otherwise the button shows only if test_json holds a
                                // row for this test and user; sqlEscapeString quotes both values
                                // in that where clause.
                                if (jsonobject.getInt("is_attempt") == 1) {
                                    ob.setAction_btn_visibility(true);
                                    ob.setDownloadVisibility(false);
                                } else {
                                    ob.setAction_btn_visibility(false);

                                    // a locally stored test JSON means the test was already downloaded
                                    int if_attempted = dbHelper.getFullCount("test_json", "test_id" + " = " + DatabaseUtils.sqlEscapeString(jsonobject.getString("testId")) + " AND " + "user_id" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(SearchTests.this, "user_id"))));
                                    if (if_attempted > 0){
                                        ob.setAction_btn_visibility(true);
                                    }else {
                                        ob.setDownloadVisibility(false);
                                    }

                                }

                                model.add(ob);

                            }
                            // A new adapter is built over the whole accumulated model after every
                            // page, so earlier pages are shown again along with the new rows.
                            adapter = new SearchTestAdapterNew(SearchTests.this, model);

                            search_list.setAdapter(adapter);

                            // The divider is added only once; adding it on every page would stack
                            // the lines.
                            if (search_list.getItemDecorationCount() == 0)
                                search_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(SearchTests.this, R.drawable.line), false, false));
                            search_list.setLayoutManager(mLayoutManager);
                            // Removing the scroll listener before adding it keeps a single
                            // registration across pages.
                            search_list.removeOnScrollListener(mScrollListener);
                            search_list.addOnScrollListener(mScrollListener);
                            search_list.setVisibility(View.VISIBLE);
                            // Re-enables paging now that this page has been appended.
                            loading = true;
                            // The view jumps to the first row of the page just loaded, assuming 20
                            // rows per page; for example, page 3 scrolls to position 40.
                            search_list.scrollToPosition(currentPage * 20 - 20);
                            no_search_item.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, parameters, Response, e);
                        search_list.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        search_list.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                    break;

                default:
                    break;
            }
    }

    /**
     * Page root kept in a static field so it can be reached without an instance; it is set in
     * onCreate and cleared in onDestroy.
     */
    public static RelativeLayout search_test_page;

    /**
     * A sort row bolds its own label and tick, resets the other labels to normal Calibri,
     * dismisses the dialog and reloads: attempts is 1, latest is 2, name is 3 and rating is 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attempt_layer:


                attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                attempt_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);

                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


                dialog.dismiss();
                sortingCriteria(1);
                break;


            case R.id.latest_layer:

                latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                latest_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                dialog.dismiss();
                sortingCriteria(2);

                break;
            case R.id.name_layer:
                name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                name_tick.setVisibility(View.VISIBLE);
                rate_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


                dialog.dismiss();
                sortingCriteria(3);

                break;
            case R.id.rate_layer:

                rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                rate_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                dialog.dismiss();
                sortingCriteria(0);
                break;


            // The retry button on the error layer reloads page 1 with the current query and sort.
            case R.id.try_again:
                RefreshList();
                break;

            default:
        }
    }

    /**
     * An expanded SearchView is collapsed first, but navigation still continues in the same call.
     */
    @Override
    public void onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        // With the extra set to false, the dashboard is started with CLEAR_TOP and this activity
        // finishes.
        if (!isAppinBg) {
            Intent intent = new Intent(SearchTests.this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            this.finish();
        } else {

            if (adapter != null) {
                // While a download is running, the adapter's entries are deleted after the
                // activity is closed.
                if (SearchTestAdapterNew.downloading) {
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
        }
    }

    /**
     * Called by the adapter and by the retry button: empties model and requests page 1 with the
     * current filter, order and keywords.
     */
    @Override
    public void RefreshList() {

        model.clear();
        loadMoreData(1, filterType, order, keywords);
    }
}
