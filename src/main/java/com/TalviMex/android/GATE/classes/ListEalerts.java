/*
 * Shows exam alerts for a category, either as a paged plain list or as an expandable list of
 * parent categories and sub-categories, chosen per response by its listType field. Requests come
 * from goToPage (paging, driven by onScroll reaching the bottom) or onChildClick (a sub-category
 * tap), both posting to the list_notification endpoint; offline, they fall back to the Volley
 * cache entry for the same URL and parameters. Each non-empty response, live or cached, goes
 * through setResult, which picks readJSON or readCategoryJSON and then, unless the text is
 * problem, re-enables paging. The loadMore flag with the current_page and total_pages counters
 * lets onScroll ask for one page at a time and stop after the last page. A broadcast receiver,
 * registered in onResume and removed in onPause, shows a no-network screen or notice.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.ExpandableAdapter;
import com.TalviMex.android.GATE.adapters.MenuList;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.Cache;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displaying all exam alerts for the selected category
 */
public class ListEalerts extends AppCompatActivity implements AdapterView.OnItemClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, OnWebServiceResult, View.OnClickListener {
    private ExpandableAdapter adapter;
    /**
     * Sub-category names, per category
     */
    private List<ArrayList<ArrayList<String>>> childname;
     /**
     * Sub-category ids, per category
     */
    private List<ArrayList<ArrayList<String>>> childid;
    /**
     * Category id and name are taken from the launching intent's cat_id and cat_name extras; they
     * stay empty strings when the extras lack those keys.
     */
    String cid = "", cname = "";
    /**
     * When true, declare is skipped in both onCreate and goToPage, so finalCat keeps whatever
     * value the last declare call gave it, or null if there was none.
     */
    boolean all_cat_flag = false;
    private String alertUri = "";
    /**
     * False while a page request is pending, true once its result is handled
     */
    boolean loadMore = true;
    /**
     * goToPage increments current_page before each request, and readJSON then replaces it with the
     * server's current_page; total_pages comes from the same response and ends paging once
     * current_page reaches it.
     */
    int current_page = 0, total_pages = 1;

    private ExpandableListView examAlertsCats;
    ArrayList<String> ids = new ArrayList<>();
    /**
     * Categories to display
     */
    private ArrayList<String> groups;
    /**
     * List view to display the exam alerts
     */
    private ListView simple_list;
    /**
     * Adapter for the plain exam alert list
     */
    MenuList menuAdapter;
    /**
     * Msg when not exam alert is present for the selected category
     */
    TextView no_item_text;


    /**
     * Respective exam alert id
     */
    public static String e_alert_id;
    /**
     * Respective exam alert name
     */
    public static String e_alert_name;
    /**
     * These hold the category id and page number last passed to declare. finalCat is sent as
     * category_id, and only onChildClick sends finalPage as current_page.
     */
    String finalCat, finalPage = "0";
    View noNetwork;
    /**
     * link, text and titles are parallel lists indexed by row position: link holds each alert's
     * rid, while text (shown by the adapter) and titles both hold its title.
     */
    private ArrayList<String> link;
    private ArrayList<String> text;
    private ArrayList<String> titles;
    ProgressBar pBar;
    CustomTextviews textheading;
    TextView no_alert_message;
    CallAddrVolley webService;
    Map<String, String> parameters;
    int current_visible_item;
    ImageView image, no_network;
    TextView try_again, title, message;
    RelativeLayout parent;
    //***************** broadcast listener to check the connectivity ***************
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // The action name matches the string registered in onResume. If alerts are already on
        // screen they stay, and only the parent layout gets the no-network notice; otherwise the
        // content is replaced by the full no-network layer, whose Try Again button is handled in
        // onClick.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set title/subtitle for no network layer
            if (intent.getAction().equalsIgnoreCase(
                    "Please check your internet connection.")) {
                if (text.size() > 0) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                } else {
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    textheading.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
                examAlertsCats.getVisibility();
            }

        }
    };

    /* Creating the UI when activity is loaded. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_alerts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.list_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle(getString(R.string.exam_alert));

        parent = (RelativeLayout) findViewById(R.id.parent);
        no_network = (ImageView) findViewById(R.id.no_network);
        //----------------------no network layer------------------------
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        no_item_text.setVisibility(View.GONE);
        textheading = (CustomTextviews) findViewById(R.id.textheading);
        textheading.setText(SharedPrefManager.getPrefVal(this, "main_cat_name"));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            all_cat_flag = extras.getBoolean("all_cat_flag", false);
        }
        // In single-category mode the category comes from the extras, and declare stores it before
        // any request is built, so the first goToPage sends it as category_id.
        if (!all_cat_flag) {

            //cat id and name come from the launching intent
            cid = (extras.containsKey("cat_id")) ? extras.getString("cat_id") : cid;
            cname = (extras.containsKey("cat_name")) ? extras.getString("cat_name") : cname;
            declare(cid, cname, current_page);
        }
        // The lists are created before the scroll listener is set, because the first onScroll call
        // reaches goToPage, which can read text.size() on its offline path.
        link = new ArrayList<>();
        text = new ArrayList<>();
        titles = new ArrayList<>();
        childid = new ArrayList<>();
        childname = new ArrayList<>();
        pBar = (ProgressBar) findViewById(R.id.loading_ealerts);
        pBar.setVisibility(View.GONE);
        simple_list = (ListView) findViewById(R.id.list);
        no_alert_message = (TextView) findViewById(R.id.no_alert_message);
        CommonUtilities.setTypeface(this, no_alert_message,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        groups = new ArrayList<>();
        examAlertsCats = (ExpandableListView) findViewById(R.id.examalertscats);
        //set category name as the title of the page
        setTitle(cname);
        simple_list.setOnItemClickListener(this);
        // The overlay stays up until the first response reaches getWebResponse with current_page
        // 1 (offline, goToPage hides it). It is shown before setOnScrollListener, whose onScroll
        // asks for page 1.
        CommonUtilities.showLoading(this, "Loading...", null, false);
        simple_list.setOnScrollListener(this);
        no_alert_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 0 makes goToPage increment to 1, so tapping the message reloads the
                // first page, and readJSON clears the lists before refilling them.
                current_page = 0;
                goToPage(current_page);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the no-network broadcast is handled only while
        // the activity is resumed.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    //declaring static type for exam_alert id and name
    public void declare(String e_id, String e_name, int pageno) {
        // Writes the static e_alert_id and e_alert_name, which are shared by all instances of this
        // class, and stores the page number as a string in finalPage.
        e_alert_id = e_id;
        e_alert_name = e_name;
        finalCat = e_id;
        finalPage = pageno + "";
    }


    /**
     * Parsing JSON result which is in the Expandable List format
     */
    private void readCategoryJSON(String result) {
        // All four lists are cleared first so a new response replaces the previous tree instead of
        // adding to it; groups, ids, childname and childid share the group index i.
        groups.clear();
        ids.clear();
        childid.clear();
        childname.clear();
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject obj1;
            JSONArray array = obj.getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                obj1 = array.getJSONObject(i);
                ids.add(i, obj1.getString("id"));
                groups.add(i, obj1.getString("parCatName"));
                JSONArray chidlArray = obj1.getJSONArray("subcats");
                // Each sub-category is wrapped in its own one-element list. For result
                // [{"id":"5","parCatName":"A","subcats":[{"name":"x","cid":"9"}]}] this gives
                // groups ["A"], ids ["5"], childname [[["x"]]] and childid [[["9"]]].
                childname.add(new ArrayList<ArrayList<String>>());
                childid.add(new ArrayList<ArrayList<String>>());
                if (chidlArray != null) {
                    for (int j = 0; j < chidlArray.length(); j++) {
                        JSONObject childObj = chidlArray.getJSONObject(j);
                        childname.get(i).add(new ArrayList<String>());
                        childid.get(i).add(new ArrayList<String>());
                        childname.get(i).get(j).add(childObj.getString("name"));
                        childid.get(i).get(j).add(childObj.getString("cid"));
                    }
                }
            }
            // The adapter and both listeners are set again on every parse, after the lists are
            // filled.
            adapter = new ExpandableAdapter(this, groups, childname, childid, true);
            examAlertsCats.setAdapter(adapter);
            examAlertsCats.setIndicatorBounds(0, 0);
            examAlertsCats.setOnGroupExpandListener(this);
            examAlertsCats.setOnChildClickListener(this);

        } catch (JSONException e) {
            noItemFound("No data found");
            e.printStackTrace();
            CommonUtilities.sendErrorReportVolley(this, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, parameters, result, e);
        } catch (Exception e) {
            noItemFound("No data found");
            e.printStackTrace();
        }
    }


    // To check the list display is expandabble or normal list
    private boolean checkListType(String result) {
        // Returns false only when listType is present and equals expandable, ignoring case; a
        // missing listType means the plain list. If the text is not JSON, the error message is
        // shown and true is returned, so readJSON runs next and fails in turn.
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("listType")) {
                return !obj.getString("listType").equalsIgnoreCase("expandable");
            } else {
                return true;
            }
        } catch (Exception e) {
            noItemFound("Something went wrong!Tap to retry");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parsing JSON result which is in list display.
     */
    private void readJSON(String result) {
        try {
            // Page 1 clears the lists and gets a fresh adapter, while later pages append and
            // notify the existing one, so menuAdapter must already exist from page 1 before any
            // later page arrives.
            JSONObject obj = new JSONObject(result);
            JSONObject obj1;
            JSONArray array = obj.getJSONArray("alerts");
            current_page = Integer.parseInt(obj.getString("current_page"));
            total_pages = obj.getInt("total_pages");
            if (current_page == 1) {
                link.clear();
                text.clear();
                titles.clear();
            }
            for (int i = 0; i < array.length(); i++) {
                obj1 = array.getJSONObject(i);
                link.add(obj1.getString("rid"));
                text.add(obj1.getString("title"));
                titles.add(obj1.getString("title"));
            }
            if (current_page == 1) {
                menuAdapter = new MenuList(this, null, text,
                        0, Color.BLACK);
                simple_list.setAdapter(menuAdapter);
            } else {
                menuAdapter.notifyDataSetChanged();
            }
            // Removing the scroll listener ends paging: with total_pages 3, pages 1 to 3 are
            // fetched, and after page 3 onScroll no longer calls goToPage.
            if (current_page >= total_pages) {
                simple_list.setOnScrollListener(null);
            }
        } catch (JSONException e) {
            noItemFound(getString(R.string.tap_to_retry));
            CommonUtilities.sendErrorReportVolley(this, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, parameters, result, e);
            e.printStackTrace();
        } catch (Exception e) {
            noItemFound(getString(R.string.tap_to_retry));
            e.printStackTrace();
        }
        // These run after either catch block too, so after a failed parse the plain list is made
        // visible again next to the message that noItemFound set.
        examAlertsCats.setVisibility(View.GONE);
        simple_list.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the lists and the header and shows msg when the response can't be parsed.
     */
    public void noItemFound(String msg) {
        // Called from the parse error paths with the text to show; it hides the header as well as
        // both lists.
        simple_list.setVisibility(View.GONE);
        examAlertsCats.setVisibility(View.GONE);
        no_item_text.setVisibility(View.VISIBLE);
        no_item_text.setText(msg);
        textheading.setVisibility(View.GONE);
    }

    //click listener for exam_alert when it doesn't have child
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the row position, used to index link and titles, which stay in step with the
        // text list the adapter shows. Offline, no screen is opened and only the notice appears.
        if (NetworkStatus.getInstance(this).isOnline(this)) {
            Intent intent = new Intent(this, ExamAlerts.class);
            intent.putExtra("rid", link.get(arg2));
            intent.putExtra("title", titles.get(arg2));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Clearing loadMore stops onScroll from sending more requests until setResult sets it again.
     * When a request never reaches setResult, as on an offline cache miss, scrolling stays blocked
     * until try_again or the no-alert message calls goToPage directly. pageNo only reaches
     * declare; the page actually sent is current_page plus one.
     */
    private void goToPage(int pageNo) {
        loadMore = false;
        if (!all_cat_flag) {
            declare(e_alert_id, e_alert_name, pageNo);
        }
        parameters = new HashMap<>();
        parameters.put("id", "1");
        parameters.put("category_id", finalCat);
        Integer.parseInt(finalPage);
        // Example: a first call with current_page 0 sends current_page "1"; after readJSON stores
        // 1, the next bottom-of-list scroll sends "2".
        current_page++;
        parameters.put("current_page", current_page + "");
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            webService = new CallAddrVolley(this, parameters, Request.Method.POST, CommonUtilities.getDomainOneUrl(this) +
                    "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, this);
            // Only the first page hides the content behind the loading overlay; later pages load
            // while the existing rows stay visible.
            if (current_page == 1) {
                parent.setVisibility(View.GONE);
                simple_list.setVisibility(View.GONE);
                examAlertsCats.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, "Loading...", null, false);
            }
            textheading.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            webService.execute();
        } else {
            CommonUtilities.hideLoading();
            // Offline, the cache key is built from the same URL and parameter map, so a page is
            // found only if it was fetched earlier with the same category and page number.
            Cache cache = TCY.getmInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(CallAddrVolley.generateCacheKeyWithParam(CommonUtilities.getDomainOneUrl(this) +
                    "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", parameters));
            if (entry != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
                noNetwork.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                try {
                    setResult(new String(entry.data, "UTF-8"), CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                // When rows are already shown they are kept and only the notice appears; with
                // none, the full no-network layer replaces the content.
                if (text.size() > 0) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    textheading.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The try covers unregistering a receiver that is not registered, which Android reports
        // with an exception.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expandable List listener: when a group is expanded, all other groups are collapsed
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapsing every other group keeps at most one group open; any exception here shows the
        // no-subcategory toast.
        try {
            int len = adapter.getGroupCount();
            for (int i = 0; i < len; i++) {
                if (i != groupPosition) {
                    examAlertsCats.collapseGroup(i);
                }
            }
        } catch (Exception e) {
            CommonUtilities.showToast(this, getString(R.string.no_subcat_found));
        }
    }

    /**
     * Child list listener
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The tapped sub-category becomes the current category through declare. The request sends
        // finalPage, the string of current_page, without the increment that goToPage applies.
        // Online, all content is hidden behind the loading overlay until the response arrives;
        // offline, the cached entry for the same parameters is used if present. Returns true to
        // consume the click, or false with a toast when anything throws.
        try {
            e_alert_id = adapter.getChildAlertId(groupPosition, childPosition);
            e_alert_name = adapter.getChildAlertName(groupPosition, childPosition);
            declare(e_alert_id, e_alert_name, current_page);
            parameters = new HashMap<>();
            parameters.put("id", "1");
            parameters.put("category_id", finalCat);
            parameters.put("current_page", finalPage);
            CommonUtilities._Log(CommonUtilities.logs.e, "Url ", "onChildClick " + alertUri);
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                webService = new CallAddrVolley(this, parameters, Request.Method.POST, CommonUtilities.getDomainOneUrl(this) +
                        "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, this);
                CommonUtilities._Log(CommonUtilities.logs.e, "here", " i am");
                parent.setVisibility(View.GONE);
                examAlertsCats.setVisibility(View.GONE);
                simple_list.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, "Loading...", null, false);
                webService.execute();
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "onChildClick", "noNetwork");
                Cache cache = TCY.getmInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(CallAddrVolley.generateCacheKeyWithParam(CommonUtilities.getDomainOneUrl(this) +
                        "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", parameters));
                if (entry != null) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
                    try {
                        setResult(new String(entry.data, "UTF-8"), CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                    CommonUtilities.noNetwork(parent);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(this, getString(R.string.no_exam_alert));
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when firstVisibleItem plus visibleItemCount equals
        // totalItemCount, e.g. 10 + 5 = 15 rows; an empty list gives 0 = 0, which is how the first
        // page gets requested.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            current_visible_item = firstVisibleItem;
            if (loadMore) {
                goToPage(current_page);
            }
        }
    }

    /**
     * For page 1 this dismisses the loading overlay from onCreate or goToPage; an empty result
     * shows a generic error instead of being parsed.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        if (current_page == 1) {
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
        }
        if (result.toString().isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            textheading.setVisibility(View.GONE);
        } else {
            setResult(result, serviceType);
        }
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // The text problem ends handling before loadMore is set back to true, so paging stays
        // blocked after it.
        if ("problem".equals(result)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }
        // eAlertFlag true means the plain list, and false means the expandable categories.
        boolean eAlertFlag = checkListType(result);
        CommonUtilities._Log(CommonUtilities.logs.e, "eAlertFlag ", eAlertFlag + "");
        if (!eAlertFlag) {
            examAlertsCats.setVisibility(View.VISIBLE);
            readCategoryJSON(result);
        } else {
            simple_list.setVisibility(View.VISIBLE);
            readJSON(result);
        }
        // Set only after parsing, which lets the next bottom-of-list scroll request the following
        // page.
        loadMore = true;
    }

    @Override
    public void onBackPressed() {
        // finish and the slide-out transition follow the default back handling.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }


    /**
     * Called when app bar menu is loaded
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menuwithhome, which supplies the action_home item handled in
        // onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //action button for the back button
            case android.R.id.home:
                onBackPressed();
                break;
            //****** Right aligned action button for the home page
            case R.id.action_home:
                // With CLEAR_TOP and NEW_TASK, if the dashboard is already in the task, the
                // activities above it are cleared when it comes forward.
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A retry always restarts at page 1: current_page is reset to 0 and goToPage increments
        // it, while the finalPage value passed in only goes to declare.
        if (v.getId() == try_again.getId()) {
            current_page = 0;
            goToPage(Integer.parseInt(finalPage));
        }

    }

}
