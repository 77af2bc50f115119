/*
 * Shows the user's challenge history as a paged list from a web service, appending each page to
 * one list and opening a score card when an entry is tapped. getHistory raises current_page and
 * posts the request. getWebResponse parses the reply, appends entries to mModels, rebuilds the
 * adapter and takes current_page and total_pages from the server. The scroll listener calls
 * getHistory again when the last row comes into view and pages remain. The loading flag is shared
 * by the scroll listener, getHistory's offline path, the broadcast receiver and getWebResponse,
 * and lets one page request start at a time.
 */
package com.TalviMex.android.GATE.challengezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.ChallengeZoneHistoryAdapter;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.HostNewChallengeHandler;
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

public class ChallangeHistoryActivity extends AppCompatActivity implements OnWebServiceResult, ChallengeZoneHistoryAdapter.ClickListener, View.OnClickListener {

    RecyclerView mRecyclerView;
    ChallengeZoneHistoryAdapter adapter;
    TextView no_text;
    Toolbar toolbar;
    RelativeLayout parent;
    FormBody.Builder params;
    TextView no_item_text;
    DBHelper dbHelper;
    /**
     * Every entry fetched so far, in page order; it is only appended to, so adapter positions
     * index straight into it in ItemClicked.
     */
    List<HostNewChallengeHandler> mModels;
    /**
     * total_pages starts at 1 and current_page at 0, so the first getHistory asks for page 1;
     * after each successful reply both are replaced by the server's values.
     */
    public int total_pages = 1;
    public int current_page = 0;

    /**
     * Created once and attached again on every reply, so the scroll listener always reads counts
     * from the manager the RecyclerView is using.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Refreshed on each downward scroll and read only by the scroll listener.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * Lets only one page request start each time the end of the list is reached; it is set back to
     * true once the request ends, whether a page is added or not.
     */
    boolean loading = true;
    ImageView no_network;
    View noNetwork;
    ImageView image;
    TextView try_again,title,message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        no_text= findViewById(R.id.no_item_text);
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge  History");
        parent = findViewById(R.id.common_list_class);
        no_item_text = findViewById(R.id.no_item_text_new);
        dbHelper = CommonUtilities.getDBObject(ChallangeHistoryActivity.this);
        mRecyclerView = findViewById(R.id.common_list);
        linearLayoutManager = new LinearLayoutManager(ChallangeHistoryActivity.this);
        mModels = new ArrayList<>();

        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image  = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);

        CommonUtilities.setTypeface(ChallangeHistoryActivity.this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.BOLD);

        // The first page is requested as soon as the views are bound.
        getHistory();
    }

    private void getHistory() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
            // Pre-increment, so the page sent is one past the last loaded: 0 sends "1", and after
            // page 2 has loaded the next call sends "3". The increment happens only when online.
            params.add("current_page", "" + ++current_page);
            params.add("category_id", SharedPrefManager.getPrefVal(this,"main_cat_id"));

            CallAddr addr = new CallAddr(ChallangeHistoryActivity.this, CommonUtilities.getDomainOneUrl(ChallangeHistoryActivity.this) + "/app/exam_prep_app_upgraded/exam_prep.php/challenge_history", params, CommonUtilities.SERVICE_TYPE.TYPES, this);

            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);

            // For page 1 the whole list container is hidden behind the loading dialog, and
            // getWebResponse shows it again; for later pages the list stays visible.
            if (current_page == 1) {
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(ChallangeHistoryActivity.this, "Loading...", null,false);
            } else {
                CommonUtilities.showLoading(ChallangeHistoryActivity.this, "Loading...", null,false);
            }
            addr.execute();
        } else {
            // Offline with entries already shown: the list is kept, a notice is shown on parent,
            // and loading is reset so the next scroll can try again. current_page is not raised on
            // this path.
            if (mModels.size() > 0) {
                CommonUtilities.noNetwork(parent);
                loading = true;
            } else {
                // Offline with nothing loaded: current_page goes back to 0, so Try Again requests
                // page 1, and the full-screen no-network view replaces the list.
                current_page = 0;
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_text.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles a connection-loss broadcast while a request may be pending, so it also hides the
     * loading dialog; otherwise it follows the same two cases as getHistory's offline branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the IntentFilter registered in onResume exactly,
            // including the full stop.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                    CommonUtilities.hideLoading();
                    loading = true;
                } else {
                    current_page = 0;
                    parent.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_text.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Starts the next page request when the user scrolls down to the last loaded row.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls (dy > 0) are checked, so upward scrolling never starts a
            // request.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Example: first visible index 15 with 5 rows visible and 20 items gives 15 +
                    // 5 = 20 >= 20, so the end has been reached.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        // Cleared before the request so later scroll events cannot start another.
                        // The reply, the offline path or the receiver sets it back.
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        //Do pagination.. i.e. fetch new data

                        if (current_page != total_pages) {
                            getHistory();
                        }

                    }
                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is resumed, so broadcasts that arrive in the
        // background are not handled here.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; the exception is printed
        // and the pause goes on.
        try {

            unregisterReceiver(receiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service_type) {
        // The dialog is hidden and loading reset before any parsing, so every outcome, including
        // errors, leaves scrolling able to start the next request.
        CommonUtilities.hideLoading();
        loading = true;
        JSONObject parentObject;
        if (current_page == 1)
            parent.setVisibility(View.VISIBLE);

        // An empty reply counts as a failure: the list is hidden and a generic error text is
        // shown.
        if (output.toString().isEmpty()) {

            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");

        } else {
            // Only TYPES is handled, the service type getHistory passes to CallAddr.
            switch (service_type) {
                case TYPES:
                    try {
                        parentObject = new JSONObject(output);
                        // When success is 0 the server's message is shown as HTML. On API 24 and
                        // above the two-argument fromHtml with legacy mode is used, because the
                        // one-argument form is deprecated there.
                        if (parentObject.getInt("success") == 0) {
                            parent.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(Html.fromHtml(parentObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(Html.fromHtml(parentObject.getString("message")));
                            }

                        } else {

                            no_text.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);

                            // Page counters come from the server as strings; a non-numeric value
                            // throws NumberFormatException, which the generic catch turns into the
                            // error text.
                            current_page = Integer.parseInt(parentObject.getString("current_page"));
                            total_pages = Integer.parseInt(parentObject.getString("total_pages"));

                            // Each field is read with getString or getInt, which throw
                            // JSONException for a missing key. That ends the loop, but entries
                            // already added in earlier passes stay in mModels.
                            JSONArray jArray = parentObject.getJSONArray("challenge_history");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject temp = jArray.getJSONObject(i);

                                HostNewChallengeHandler mData = new HostNewChallengeHandler();
                                mData.setTestName(temp.getString("test_name"));
                                mData.setTestId(temp.getString("test_id"));
                                mData.setttakenid(temp.getString("test_taken_id"));
                                mData.setRank(temp.getInt("rank"));
                                mData.setOpponent(temp.getString("challengers"));
                                mData.setDate(temp.getString("date"));
                                mData.setPlayAgain(temp.getInt("play_again"));
                                mData.setChallenge_id(temp.getString("challenge_id"));
                                mData.setCategory_id(temp.getString("category_id"));
                                mData.setCat_name(temp.getString("category_name"));

                                // Adding history entry to list
                                mModels.add(mData);
                            }

                            // A new adapter over the whole list is set for each page, which resets
                            // the scroll position; scrollToPosition below restores it.
                            adapter = new ChallengeZoneHistoryAdapter(ChallangeHistoryActivity.this, mModels);
                            mRecyclerView.setLayoutManager(linearLayoutManager);
                            // Decorations stack up on each add, so the divider is added only when
                            // none is present.
                            if (mRecyclerView.getItemDecorationCount() == 0)
                                mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(ChallangeHistoryActivity.this, R.drawable.line), true, true));
                            // Removing before adding keeps exactly one scroll listener attached,
                            // however many pages arrive.
                            mRecyclerView.removeOnScrollListener(mScrollListener);
                            mRecyclerView.addOnScrollListener(mScrollListener);
                            mRecyclerView.setAdapter(adapter);
                            adapter.setClickListener(this);
                            // Jumps to the first row of the page just loaded, assuming 20 rows per
                            // page: page 1 goes to 0, and page 3 goes to 40.
                            mRecyclerView.scrollToPosition((current_page * 20) - 20);
                            loading = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        CommonUtilities.sendErrorReport(this, service_type, params, output, e);

                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                    break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menuwithhome, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:

                // CLEAR_TOP brings NewDashboard forward and removes the activities above it, this
                // one included.
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ItemClicked(View view, int position, int type) {

        // Opens the score card for the tapped entry, passing its ids, names and date.
        Intent intent = new Intent(this, ScoreCard.class);
        intent.putExtra("test_id", mModels.get(position).getTestId());
        SharedPrefManager.setPrefVal(this,"Jsonstring","");

        SharedPrefManager.setPrefVal(this,"Jsonstring","");

        intent.putExtra("main_cat_name", mModels.get(position).getCat_name());
        intent.putExtra("main_cat_id", mModels.get(position).getCategory_id());
        intent.putExtra("ttakenId", mModels.get(position).getTtakenid());
        intent.putExtra("challenge_id",mModels.get(position).getChallenge_id());

        intent.putExtra("test_name", mModels.get(position).getTestName());
        intent.putExtra("date", mModels.get(position).getDate());

        // quotes are doubled so the values stay inside the SQL string literals
        String testId = String.valueOf(mModels.get(position).getTestId()).replace("'", "''");
        String userId = String.valueOf(SharedPrefManager.getPrefVal(this,"user_id")).replace("'", "''");
        // Looks for a cached test_json row for this test and user. When the count is 0,
        // no_entry_in_database is set to true so ScoreCard knows there is no local copy.
        int count = dbHelper.getFullCount("test_json", "test_id = '" + testId + "' AND user_id = '"+userId+"'");

        if (count > 0) {
            intent.putExtra("no_entry_in_database", false);
        } else {
            intent.putExtra("no_entry_in_database", true);
        }

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // Retries the fetch. After the empty offline path reset current_page to 0, this requests
        // page 1 again.
        if (v.getId() == try_again.getId()){
            getHistory();
        }
    }
}
