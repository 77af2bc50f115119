/*
 * Loads the user's remedial test categories from a web service and shows each one as a tab backed
 * by its own RemedialFragment. onCreate calls getSubcategories, which posts the action and user_id
 * through CallAddr. The response arrives in getWebResponse and goes to setResult, which fills
 * remedialCategoryList and then builds the pager with setUpViewPager. The list index, adapter page
 * and tab all share one order, so a page change or a flagged onRestart can reload the matching
 * fragment by position. When offline, the no_network image retries the request on tap.
 */
package com.TalviMex.android.GATE.classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fragments.RemedialFragment;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.RemedialCategoryHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialTabList extends AppCompatActivity implements OnWebServiceResult,ViewPager.OnPageChangeListener,View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.isReloadRemedial is a static flag read in onRestart; clearing it here means a
        // fresh activity reloads a category only after the flag is set again.
        Constants.isReloadRemedial = false;
        setContentView(R.layout.remedial_tab_list);
        parent = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } // show back button
        toolbar.setTitleTextColor(ContextCompat.getColor(RemedialTabList.this, R.color.title_color));
        final Drawable upArrow = ContextCompat.getDrawable(RemedialTabList.this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(RemedialTabList.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("Remedial Tests");

        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        remedialCategoryList = new ArrayList<>();
        tabLayout = findViewById(R.id.test_tab_layout);
        // The tab strip stays hidden until setResult knows how many categories came back.
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");

        // Starts the first load.
        getSubcategories();

    } // Function Body Ends here


    @Override
    protected void onResume() {
        super.onResume();
    }

    ////////////////////////////////////////////////////////////
    ///// Web services initializing here
    ////////////////////////////////////////////////////////////
    public void getSubcategories() {
        // The builder is kept in a field because setResult passes the same params to
        // sendErrorReport when parsing fails.
        params = new FormBody.Builder();
        params.add("action","remedial_tab_list");
        params.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            // showLoading receives the newly built CallAddr, and the call is stored in subcat
            // before it runs. The activity is passed as the OnWebServiceResult listener with type
            // REMEDIAL_TAB_LIST, which getWebResponse dispatches on.
            CommonUtilities.showLoading(this, "Loading...",
                    subcat = new CallAddr(this,
                            CommonUtilities.getDomainTwoUrl(this)+"/app/common_services/remedial_test_services.php",
                            params,
                            CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST, this)
                    , false);
            subcat.execute();
        } else {
            CommonUtilities.hideLoading();
            // If categories were already loaded, the tabs stay and only a no-network notice is
            // shown over parent. Otherwise the content is hidden and the tappable no_network image
            // is shown, which retries through onClick.
            if (remedialCategoryList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }


    } // Function Body Ends here

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out animation as the activity closes; the options-menu home button also
        // ends up here.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    ////////////////////////////////////////////////////////////
    ///// Bind all subcategory tabs from the loaded list
    ////////////////////////////////////////////////////////////

    private void setUpViewPager(final ViewPager viewPager)
    {
        // Adds one RemedialFragment per category, in server order and titled by category name, so
        // page i always matches remedialCategoryList index i.
        mAdapter = new TestsNew.ViewPagerAdapter(getSupportFragmentManager());
        for(int i = 0; i < remedialCategoryList.size(); i++)
        {
            mAdapter.addFragment(new RemedialFragment(), remedialCategoryList.get(i).getCategory_name());
        }
        // A single category gets a fixed tab with no indicator.
        if (mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(mAdapter);
        // No page change has happened yet, so the first category is loaded directly here; later
        // pages load in onPageSelected.
        if (mAdapter.getCount() > 0) {
            ((RemedialFragment) mAdapter.getItem(0)).getProductList(this, remedialCategoryList.get(0).getCategory_name(), remedialCategoryList.get(0).getCategory_id());
        }
    }

    ////////////////////////////////////////////////////////////
    ///// Web service response here
    ////////////////////////////////////////////////////////////
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        parent.setVisibility(View.VISIBLE);
        // Closes the dialog opened in getSubcategories, whatever the outcome.
        CommonUtilities.hideLoading();
        // An empty body is treated as a failure and shows the generic error text.
        if (result.isEmpty())
        {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        }
        else
        {
            // Only the tab-list response is handled; any other type is ignored.
            switch (type) {
                case REMEDIAL_TAB_LIST:
                    setResult(result, type);
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////
    ///// Web Service Result here
    ////////////////////////////////////////////////////////////
    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        // Clearing first keeps a retry from duplicating tabs.
        remedialCategoryList.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // A success value of 0 shows the server's message and leaves the list empty.
            if (success == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Tabs appear only for two or more categories. For example, 3 entries make the
                // strip visible, while 1 entry keeps it hidden.
                tabLayout.setVisibility(jsonArray.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject arr_list = jsonArray.getJSONObject(i);
                    RemedialCategoryHandler remedialCategoryHandler = new RemedialCategoryHandler();
                    // A missing key throws JSONException. Entries parsed before the failing one
                    // stay in the list.
                    remedialCategoryHandler.setCategory_name(arr_list.getString("category_name"));
                    remedialCategoryHandler.setCategory_id(arr_list.getString("category_id"));
                    remedialCategoryList.add(remedialCategoryHandler);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reports the request params and the raw response together with the exception.
            CommonUtilities.sendErrorReport(this, type, params, result, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        } catch (Exception e) {
            e.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        }
        // Runs after every branch, including errors. An empty list gives an adapter with zero
        // pages and no tabs, and setupWithViewPager builds the tab titles from the adapter.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    ////////////////////////////////////////////////////////////
    ///// Restart Activity Here
    ////////////////////////////////////////////////////////////
    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e,"RTL","onRestart " + Constants.isReloadRemedial);
        // When the flag was set while this activity was stopped, it is cleared and the selected
        // category is reloaded from page 0.
        if (Constants.isReloadRemedial) {
            Constants.isReloadRemedial = false;
            // These checks skip the reload when there is no adapter yet, no pages, no categories,
            // or when position points past the list.
            if (mAdapter == null)
                return;
            if (mAdapter.getCount() < 1)
                return;
            if (remedialCategoryList == null)
                return;
            if (remedialCategoryList.size() < 1)
                return;
            if (position >= remedialCategoryList.size())
                return;
            ((RemedialFragment) mAdapter.getItem(position)).getCurrentPage(0);
            ((RemedialFragment) mAdapter.getItem(position)).getProductList(this, remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
        }
        super.onRestart();
    }

    ////////////////////////////////////////////////////////////
    ///// variables decalared here
    ////////////////////////////////////////////////////////////

    // variables
    FormBody.Builder params;
    /**
     * Index of the selected page, set in onPageSelected. It stays 0 until the user switches tabs.
     */
    private int position;

    // tab layout and view pager
    TabLayout tabLayout;
    ViewPager viewPager;

    // variable for listing remedial tabs
    List<RemedialCategoryHandler> remedialCategoryList;
    /**
     * Null until the first successful response reaches setUpViewPager.
     */
    TestsNew.ViewPagerAdapter mAdapter;

    RelativeLayout parent;
    TextView no_item_text;
    /**
     * Shown only when offline with nothing loaded; it acts as a retry button.
     */
    ImageView no_network;

    // web service
    CallAddr subcat;

    @Override
    public void onPageScrollStateChanged(int arg) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int p) {
        // Saved so that onRestart reloads the same tab.
        position = p;
        // The fragment at page p matches list index p because the adapter was built in list order.
        // getCurrentPage(0) is called before each reload, the same as in onRestart.
        if (remedialCategoryList.size() != 0) {
            ((RemedialFragment) mAdapter.getItem(p)).getCurrentPage(0);
            ((RemedialFragment) mAdapter.getItem(p)).getProductList(this, remedialCategoryList.get(p).getCategory_name(), remedialCategoryList.get(p).getCategory_id());
        }
    }

    ////////////////////////////////////////////////////////////
    // retry calling when clicking the no network image
    ////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Retries the whole category request, which refreshes the network state and the views
        // again.
        getSubcategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow follows the same back path, including the slide
                // animation.
                RemedialTabList.this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
