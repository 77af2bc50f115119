/*
 * Shows the subcategories of one exam level as tabs, one ExamLevelsSubCatFragment per subcategory,
 * and has the fragment on the selected tab load its list. onCreate reads the intent extras and
 * stores the main category in shared preferences, then calls getSubcategories. That method POSTs
 * to the server when online, or replays a Volley cache entry for the same URL and params when
 * offline. Either path reaches setResult, which fills arrexamlevelsubcat and rebuilds the pager,
 * and onPageSelected maps page positions back to that list. A submitted search opens SearchTests,
 * and the try-again button, a broadcast and onRestart drive reloads.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.fragments.ExamLevelsSubCatFragment;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.ExamLevelSubcatHandler;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelSubCategories extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener, View.OnClickListener {


    TextView message, title, try_again, no_item_text;
    ImageView no_network, image;
    View noNetwork;
    TabLayout tabLayout;
    /**
     * Parsed subcategories in server order; page and tab positions index into this list, and its
     * emptiness decides whether offline errors replace the screen.
     */
    List<ExamLevelSubcatHandler> arrexamlevelsubcat;
    String category_id, str_examlevelid, keywords;
    /**
     * Kept after each request because the offline cache key and the error report in setResult both
     * use the same params.
     */
    Map<String, String> params;
    ViewPager viewPager;
    /**
     * Static copy of the current search view; onDestroy clears it only when it still belongs to
     * this instance.
     */
    public static SearchView searchView;
    private SearchView mSearchView;
    TestsNew.ViewPagerAdapter mAdapter;
    CallAddrVolley subcat;
    RelativeLayout parent;
    /**
     * Defaults to true, so back navigation behaves normally unless the launching intent sends
     * app_in_bg as false.
     */
    boolean isAppinBg = true, ischallenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only intents carrying "extra_data" JSON overwrite the stored main category, and this
            // must run before category_id is read from preferences below. Bad JSON or missing keys
            // land in the catch, leaving earlier preference values in place.
            if (getIntent().getExtras().getString("extra_data") != null) {
                isAppinBg = getIntent().getExtras().getBoolean("app_in_bg", isAppinBg);
                // getInt gives 0 when the key is absent, so notifications are cleared only when
                // the flag is exactly 1.
                if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                    FcmMessageHandler.clearNotifications();
                }
                JSONObject pref_main_cat = new JSONObject(getIntent().getExtras().getString("extra_data"));
                SharedPrefManager.setPrefVal(ExamLevelSubCategories.this, "main_cat_id", pref_main_cat.getString("pref_id"));
                SharedPrefManager.setPrefVal(ExamLevelSubCategories.this, "main_cat_name", pref_main_cat.getString("pref_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.exam_level_ids_secondlevel);
        parent = (RelativeLayout) findViewById(R.id.subcategory_class);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        myToolbar.setTitle(getIntent().getExtras().getString("exam_level_name"));
        str_examlevelid = getIntent().getExtras().getString("exam_level_id");
        // Read from preferences, not the intent, so it reflects whatever the extra_data block
        // above stored, or an earlier screen's value.
        category_id = SharedPrefManager.getPrefVal(ExamLevelSubCategories.this, "main_cat_id");
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(ExamLevelSubCategories.this);

        arrexamlevelsubcat = new ArrayList<>();

        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.test_viewpager);

        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so neighbouring fragments
        // are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);

        // The activity title, shown in the toolbar that acts as the action bar, becomes "Challenge
        // Zone" in challenge mode and the exam level name otherwise.
        if (getIntent().getExtras().getBoolean("ischallenge"))
            setTitle("Challenge Zone");
        else
            setTitle(getIntent().getExtras().getString("exam_level_name"));

        if (getIntent().getExtras().getBoolean("ischallenge"))
            ischallenge = true;
        getSubcategories();
    }

    /**
     * * This Method is used to send request to server to get Subcategory list
     */

    public void getSubcategories() {

        // A fresh map on every call, so a retry or reload sends current values; ischallenge
        // travels as the string "true" or "false".
        params = new HashMap<>();
        params.put("user_id", SharedPrefManager.getPrefVal(ExamLevelSubCategories.this, "user_id"));
        params.put("category_id", category_id);
        params.put("exam_level_id", str_examlevelid);
        params.put("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");

        CommonUtilities._Log(CommonUtilities.logs.e, "category_id", category_id);
        CommonUtilities._Log(CommonUtilities.logs.e, "exam_level_id", str_examlevelid);
        CommonUtilities._Log(CommonUtilities.logs.e, "iscallenge", getIntent().getExtras().getBoolean("ischallenge") + "");

        if (NetworkStatus.getInstance(ExamLevelSubCategories.this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(ExamLevelSubCategories.this, "Loading...", null, false);
            // This activity is passed as the OnWebServiceResult listener, and getWebResponse
            // handles the GET_SUBCATS reply.
            subcat = new CallAddrVolley(this, params, Request.Method.POST, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/sub_cats", CommonUtilities.SERVICE_TYPE.GET_SUBCATS, this);
            subcat.execute();
        } else {
            // The cache key is built from the same URL and params as the live request, so offline
            // data only appears for a user, category, level and challenge combination fetched
            // before.
            Cache.Entry entry = TCY.getmInstance().getRequestQueue().getCache().get(CallAddrVolley.generateCacheKeyWithParam(CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/sub_cats", params));
            if (entry != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
                try {
                    // Java guarantees UTF-8 support, so the catch below is not expected to run.
                    final String cacheString = new String(entry.data, "UTF-8");
                    // The type passed here is only used for the error report in setResult. Cached
                    // data is parsed exactly like a live GET_SUBCATS response, once the pager is laid
                    // out as it is when a reply arrives, so that the first tab's fragment exists.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            setResult(cacheString, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (arrexamlevelsubcat.size() > 0)
                CommonUtilities.noNetwork(parent);

            else {
                // Nothing cached and nothing loaded: hide the content and show the full-screen
                // network layer, whose button retries via onClick.
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_network.setVisibility(View.GONE);
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // The broadcast action is the message text itself; registering here and unregistering in
        // onPause limits handling to while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Wrapped in try/catch because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (searchView == mSearchView) {
            searchView = null;
        }
        super.onDestroy();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts only while no subcategories are loaded, so existing tabs are never covered;
            // it also dismisses the loading dialog started in getSubcategories.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.") && arrexamlevelsubcat.size() <= 0) {
                CommonUtilities.hideLoading();
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_network.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // A first back press only collapses an expanded search; mSearchView is assigned in
        // onCreateOptionsMenu.
        if (!mSearchView.isIconified()) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            mSearchView.setIconified(true);
        } else {
            // When the intent passed app_in_bg as false, the dashboard is started with CLEAR_TOP
            // and this screen finishes, instead of popping the back stack.
            if (!isAppinBg) {
                Intent i = new Intent(ExamLevelSubCategories.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }

    }


    /**
     * This method is used to create a search icon on the header
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        // The same view is stored in the static field and the instance field, which lets onDestroy
        // tell whether the static one is still this screen's.
        searchView = (SearchView) MenuItemCompat.getActionView(search);
        mSearchView = searchView;

        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search for Tests..");
        View searchplate = searchView.findViewById(R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.search_edittext);

        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);
        searchButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchButton.setImageResource(R.drawable.search_close_icon);
        searchButton = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchButton.setImageResource(R.drawable.searchicon);
        // A very large max width lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        return true;
    }

    /**
     * This method is used to set up the viewpager and view for the fragment
     */
    private void setUpViewPager(ViewPager viewPager) {
        // A new adapter is built on every result, so tabs always match the current list: one
        // fragment per subcategory in list order, titled with its name.
        mAdapter = new TestsNew.ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < arrexamlevelsubcat.size(); i++) {
            mAdapter.addFragment(new ExamLevelsSubCatFragment(), arrexamlevelsubcat.get(i).getSubcatName());
        }
        // With a single subcategory the tab fills the row and the selection indicator is hidden.
        if (mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }

        viewPager.setAdapter(mAdapter);

        // Page 0 is loaded directly here rather than waiting for a page change callback; setResult
        // posts cached data so this fragment exists at that point.
        if (mAdapter.getCount() > 0) {

            ExamLevelsSubCatFragment fragment = (ExamLevelsSubCatFragment) mAdapter.getItem(0);
            // The integer subcategory id is turned into a string by concatenating it with "".
            fragment.getProductList(ExamLevelSubCategories.this, arrexamlevelsubcat.get(0).getSubcatId() + "", category_id, str_examlevelid, getIntent().getExtras().getBoolean("ischallenge"));

        }
    }

    /**
     * Swaps each existing tab's view for the custom layout with the tab's own text, so it only has
     * an effect after setupWithViewPager has created the tabs. The separator is hidden on tab 0,
     * so separators appear only between tabs.
     */
    private void initTabsName() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.subcat_custom_tab, tabLayout, false);
            View view = tabView.findViewById(R.id.tab_seperator);
            TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
            textView.setText(tab.getText());
            tab.setCustomView(tabView);

            if (i == 0)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * * This Method is callback after the volley response to server. parsing the response and perform operation on it
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // Dismisses the loading dialog opened by getSubcategories before any outcome is shown.
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);

        // An empty reply is treated as a failure and shows the error layer with Retry, which calls
        // getSubcategories again through onClick.
        if (result.toString().isEmpty()) {
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");
        }

        else {
            // Only GET_SUBCATS replies are processed; any other type is ignored.
            switch (type) {
                case GET_SUBCATS:
                    noNetwork.setVisibility(View.GONE);
                    setResult(result, type);
                    break;
            }
        }

    }

    /**
     * * This Method is used to set the result from the response.
     */

    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        // The "problem" reply returns before the list is cleared, so the existing tabs stay
        // untouched.
        if ("problem".equals(result)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }
        // Clearing first makes a reload replace the tabs rather than append to them.
        arrexamlevelsubcat.clear();
        try {
            JSONObject jObj = new JSONObject(result);

            // success 0 shows the server's message in place of the content, and the empty list
            // leaves the pager with no pages.
            if (jObj.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jObj.getString("message"));
            } else {
                // Each entry needs "name" and an integer "id". If one is missing, the exception
                // stops the loop partway: with three entries and the second lacking "id", only the
                // first is kept, so one tab appears under the error layer.
                JSONArray jArray = jObj.getJSONArray("sub_categories");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jobj = jArray.getJSONObject(i);
                    ExamLevelSubcatHandler handler = new ExamLevelSubcatHandler();
                    handler.setSubcatlName(jobj.getString("name"));
                    handler.setSubcatId(jobj.getInt("id"));
                    arrexamlevelsubcat.add(handler);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The type in the report is the one passed in, which is EXAM_LEVEL_ID when parsing
            // cached data.
            CommonUtilities.sendErrorReportVolley(ExamLevelSubCategories.this, type, params, result, e);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");
        } catch (Exception e) {
            e.printStackTrace();
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");
        }

        // Runs after success and after failure alike, rebuilding the pager from whatever the list
        // holds. setupWithViewPager comes after the adapter is set, so the tabs take its page
        // titles.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);


    }


    /**
     * This method handles the toolbar back button and the home option
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();
        // Up acts like the back button, and action_home opens the dashboard without finishing this
        // screen. Both then fall through to super.
        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent i = new Intent(ExamLevelSubCategories.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestart() {
        // When the shared static flag is set on returning to this screen, it is reset before
        // reloading, so each setting of the flag triggers exactly one reload.
        if (Constants.flagtohandlesubcat == true) {
            Constants.flagtohandlesubcat = false;
            getSubcategories();

        }
        super.onRestart();
    }

    /**
     * This method is triggered when the user submits a search query and opens the search results
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        keywords = query;
        // A blank or whitespace-only query shows a dialog. Any other query collapses the search
        // and opens SearchTests with the raw keywords and the challenge flag.
        if (query.trim().length() == 0) {
            CommonUtilities.showDialog(this, "", getString(R.string.write_keyword));
        } else {
            if (!mSearchView.isIconified()) {
                mSearchView.setQuery("", false);
                mSearchView.clearFocus();
                mSearchView.setIconified(true);
            }

            Intent intent = new Intent(ExamLevelSubCategories.this, SearchTests.class);
            intent.putExtra("key", keywords);
            // The extra is always written explicitly as true or false, taken from the flag set in
            // onCreate.
            if (ischallenge)
                intent.putExtra("ischallenge", true);
            else
                intent.putExtra("ischallenge", false);

            startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling, so nothing filters
        // while typing.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no subcategories a page change does nothing; otherwise position indexes both the
        // adapter and the list, which line up because setUpViewPager added one fragment per list
        // entry in order.
        if (arrexamlevelsubcat.size() != 0) {
            ExamLevelsSubCatFragment fragment = (ExamLevelsSubCatFragment) mAdapter.getItem(position);
            fragment.getProductList(ExamLevelSubCategories.this, arrexamlevelsubcat.get(position).getSubcatId() + "", category_id, str_examlevelid, getIntent().getExtras().getBoolean("ischallenge"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The try-again button is the only view given this listener, so any click reruns the load.
        getSubcategories();
    }
}
