/*
 * Lists discussions for the saved main category page by page, and lets the user create a
 * discussion through a dialog. Pages come from executeQuery, which onScroll calls when the last
 * row is visible, LoadMore is true and total_page exceeds current_page. While the list is still
 * empty that test already passes (0 + 0 == 0 and 1 > 0), so the first page is loaded the same way.
 * Replies arrive in getWebResponse, which appends rows to the adapter and updates current_page,
 * total_page and LoadMore. servite_hit records which request is running (1 listing, 2 posting, 0
 * none), so the no-connection receiver can roll back a page request or report a failed post.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.DiscussionPanelAdapterNew;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.DiscussionPanelHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPanelNew extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, OnWebServiceResult {
    public DiscussionPanelNew() {

    }

    final private int LOAD = 0;
    String user_id;
    ListView listView;
    FloatingActionButton fab;
    TextView title, message, try_again;
    ImageView image;
    View noNetwork;
    TextView error;
    DiscussionPanelAdapterNew adapter;
    String URL;
    ImageView no_network;
    RelativeLayout parent;
    CoordinatorLayout mRoot;
    /**
     * Holds the most recent listing request.
     */
    CallAddr Task;
    /**
     * Shared by listing and posting requests. Error reports send whichever form was built last.
     */
    FormBody.Builder formBody;
    /**
     * First visible row when the end of the list was reached; it is restored after new rows are
     * added so the view does not jump.
     */
    int currentselected;
    /**
     * 1 while a listing request runs, 2 while a post runs, 0 otherwise; the receiver reads it to
     * choose how to recover.
     */
    int servite_hit=0;

    /**
     * Cleared while a page request is in flight, so that repeated scroll callbacks at the bottom
     * do not send duplicate requests.
     */
    boolean LoadMore = true;
    /**
     * current_page is the last page requested or received, so 0 means nothing has been loaded.
     * total_page starts at 1, which lets the first request through.
     */
    int current_page = 0;
    int total_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_panel_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Discussion");

        listView = findViewById(R.id.listview);
        error = findViewById(R.id.error);
        fab = findViewById(R.id.fab);
        mRoot = findViewById(R.id.root);
        parent = findViewById(R.id.parent);
        no_network = findViewById(R.id.no_network);

        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // The indicator is shown before any request starts. The first page reply or a failure path
        // hides it.
        CommonUtilities.showLoading(this, "Loading...", null, false);

        fab.setOnClickListener(this);
        user_id = SharedPrefManager.getPrefVal(DiscussionPanelNew.this, "user_id");

        adapter = new DiscussionPanelAdapterNew(DiscussionPanelNew.this);
        listView.setAdapter(adapter);

        // Scroll callbacks drive all page loading. The screen makes no direct request on creation.
        listView.setOnScrollListener(this);


    }

    private void executeQuery() {

        if (NetworkStatus.getInstance(DiscussionPanelNew.this).isConnectedToInternet()) {
                servite_hit = 1;
                formBody = new FormBody.Builder();
                formBody.add("action", "discussion_listing");
                formBody.add("cat_id", SharedPrefManager.getPrefVal(DiscussionPanelNew.this, "main_cat_id"));
                // Pre-increment sends the next page number and advances the counter before the
                // reply: 0 becomes 1, and 1 is sent. The receiver steps it back if the connection
                // drops.
                formBody.add("current_page", ++current_page + "");
                formBody.add("user_id", user_id);
                URL = CommonUtilities.getDomainOneUrl(DiscussionPanelNew.this) + "/app/exam_prep_app_upgraded/discussions.php";
                // Blocks further page requests until getWebResponse or the receiver re-enables
                // loading.
                LoadMore = false;
                Task = new CallAddr(DiscussionPanelNew.this, URL, formBody, CommonUtilities.SERVICE_TYPE.DISCUSSION_LISTING, this);
                // Restores the list and hides any no-network panel left from an earlier failure.
                parent.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, "Loading...", null, false);
                Task.execute();

        } else {
                servite_hit = 0;
                CommonUtilities.hideLoading();
                    // objects is a static list on the adapter class. If rows are already shown
                    // they are kept and a snackbar is added; otherwise the full-screen no-network
                    // panel with Try Again replaces the list. current_page is untouched because
                    // this branch never incremented it.
                    if( DiscussionPanelAdapterNew.objects.size() > 0) {
                        CommonUtilities.noNetwork(mRoot);
                    } else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                    }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // For a listing request with rows on screen, the page counter and LoadMore are
                // rolled back so the next scroll asks for the same page again. With no rows, the
                // no-network panel is shown, and recovery goes through Try Again, which resets
                // current_page to 0.
                if(servite_hit == 1) {
                    if (DiscussionPanelAdapterNew.objects.size() > 0) {
                        CommonUtilities.hideLoading();
                        current_page--;
                        LoadMore = true;
                        CommonUtilities.noNetwork(mRoot);
                    } else {
                        CommonUtilities.hideLoading();
                        listView.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                    }
                    servite_hit = 0;
                } else if(servite_hit == 2) {
                    servite_hit=0;
                    CommonUtilities.showDialog(DiscussionPanelNew.this, "Connectivity Error", "Please check your internet connection.");
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Active only between onResume and onPause, so broadcasts arriving while the screen is
        // paused are not handled.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the exception is caught and
        // logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the default back handling, and the slide animation matches the up and
        // home transitions.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                // Resetting to 0 makes executeQuery request page 1 again.
                current_page = 0;
                executeQuery();
                break;
            case R.id.fab:
                // Builds the create-discussion dialog from its layout. Its header comes from an
                // included view holding the close icon and the title text.
                AlertDialog.Builder build = new AlertDialog.Builder(DiscussionPanelNew.this);
                final View view = LayoutInflater.from(DiscussionPanelNew.this).inflate(R.layout.create_discussion, null);
                View inc = view.findViewById(R.id.discussion_title);
                final CustomTextviews cross_icon = inc.findViewById(R.id.cross_icon);
                cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                TextView title = inc.findViewById(R.id.dialog_title_text);
                title.setText("Create Discussion");
                final EditText addTitle = view.findViewById(R.id.add_title), addDesc = view.findViewById(R.id.add_desc);
                Button createDes = view.findViewById(R.id.create_discussion), cancelDis = view.findViewById(R.id.cancel_discussion);

                build.setView(view);
                final AlertDialog alert = build.create();

                // The dialog is created just above, so this check passes and the dialog is shown
                // once per FAB tap.
                if (!alert.isShowing()) {
                    alert.show();
                }

                createDes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Title and description must each be non-blank after trimming, and the
                        // title is checked first. Only the trimmed text is sent.
                        if (addTitle.getText().toString().trim().length() == 0) {
                            CommonUtilities.showToast(DiscussionPanelNew.this, getString(R.string.add_title));
                        } else if (addDesc.getText().toString().trim().length() == 0) {
                            CommonUtilities.showToast(DiscussionPanelNew.this, getString(R.string.add_desc));
                        } else {
                            String titleDis = addTitle.getText().toString().trim();
                            String descDis = addDesc.getText().toString().trim();

                            formBody = new FormBody.Builder();
                            // user_id is omitted when the saved value is empty. Every other field
                            // is always sent.
                            if (!"".equals(user_id)) {
                                formBody.add("user_id", user_id);
                            }
                            formBody.add("action", "insert_discussion");
                            formBody.add("description", descDis);
                            formBody.add("title", titleDis);
                            formBody.add("category", SharedPrefManager.getPrefVal(DiscussionPanelNew.this, "main_cat_id"));
                            formBody.build();
                            CommonUtilities.hideKeyboard(DiscussionPanelNew.this);
                            // The form is built before the connectivity check. When offline the
                            // dialog stays open, so the typed text survives for another try.
                            if (NetworkStatus.getInstance(DiscussionPanelNew.this).isConnectedToInternet()) {
                                // Marks a post in flight so the receiver shows the connectivity
                                // dialog if the request fails.
                                servite_hit =2;
                                new CallAddr(DiscussionPanelNew.this, CommonUtilities.getDomainOneUrl(DiscussionPanelNew.this) + "/app/exam_prep_app_upgraded/discussions.php", formBody, CommonUtilities.SERVICE_TYPE.POST_DISCUSSION, DiscussionPanelNew.this).execute();
                                CommonUtilities.showLoading(DiscussionPanelNew.this, "Loading...", null, false);
                                // The dialog closes only once the request has been sent.
                                alert.dismiss();
                            } else {
                                servite_hit = 0;
                                CommonUtilities.showDialog(DiscussionPanelNew.this, "Connectivity Error", "Please check your internet connection.");
                            }

                        }
                    }
                });

                cross_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                cancelDis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.hideKeyboard(DiscussionPanelNew.this);
                        alert.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CommonUtilities._Log(CommonUtilities.logs.e, "in onScroll", current_page + " " + total_page);
        // True when the last row is on screen, e.g. first = 10, visible = 5, total = 15 gives 15
        // == 15. With an empty list, 0 + 0 == 0 also passes.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            currentselected = firstVisibleItem;

            if (LoadMore) {
                // Stops once the server's total_page has been reached, e.g. current_page 3 of
                // total_page 3.
                if (total_page > current_page) {
                    executeQuery();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reuses onBackPressed, which finishes the activity.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Home returns to the dashboard; CLEAR_TOP removes activities stacked above an
                // existing dashboard.
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // An empty result replaces the list with a generic error, even if rows are already loaded.
        if (result.toString().isEmpty()) {
            error.setText("An error occurred! Please try again.");
            error.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            CommonUtilities.hideLoading();
        } else {
            switch (type) {
                case DISCUSSION_LISTING:
                    if (current_page == 1) {
                        CommonUtilities.hideLoading();
                    }
                    JSONObject jObj;
                    JSONArray catList;
                    DiscussionPanelHandler dsh;
                    try {
                        jObj = new JSONObject(result);
                        // success 0 replaces the list with the server's message.
                        if (jObj.getInt("success") == 0) {
                            error.setText(jObj.getString("message"));
                            error.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            CommonUtilities.hideLoading();
                        } else {
                            CommonUtilities.hideLoading();

                            // Server values overwrite the local counters, correcting any drift
                            // from the pre-increment in executeQuery.
                            current_page = jObj.getInt("current_page");
                            total_page = jObj.getInt("total_page");

                            if (jObj.getJSONArray("discussion") != null) {
                                catList = jObj.getJSONArray("discussion");
                                // Each row maps to a DiscussionPanelHandler that is appended to
                                // the adapter. share is optional and defaults to empty. A row
                                // missing any other key throws, which ends the loop; rows before
                                // it stay added.
                                for (int i = 0; i < catList.length(); i++) {
                                    JSONObject row = catList.getJSONObject(i);
                                    dsh = new DiscussionPanelHandler();
                                    dsh.setID(row.getString("id"));
                                    dsh.setTitle(row.getString("title"));
                                    try {
                                        dsh.setShare(row.getString("share"));
                                    } catch (Exception e) {
                                        dsh.setShare("");
                                    }
                                    dsh.setDescription(row.getString("description"));
                                    dsh.setTotalPost(row.getString("total_posts"));
                                    dsh.setDiscussionDate(row.getString("date"));
                                    dsh.setUrl(row.getString("url"));
                                    // Author details come from a nested user_info object.
                                    JSONObject respObj = row.getJSONObject("user_info");
                                    dsh.setResponderName(respObj.getString("name"));
                                    dsh.setResponderId(respObj.getString("user_id"));
                                    dsh.setImage(respObj.getString("image"));
                                    dsh.setPostingDate(respObj.getString("date"));
                                    dsh.setReply(respObj.getString("reply"));
                                    adapter.add(dsh);
                                }
                            }
                            // While current_page is at most total_page, e.g. page 2 of 3, loading
                            // stays enabled. onScroll's own test then stops requests once page 3
                            // arrives. The listener is removed only when the server reports a page
                            // beyond the total.
                            if (current_page <= total_page) {
                                /*
                                 * To scroll the listView from where it has left
                                 * after loading more items
                                 */
                                listView.setSelection(currentselected);
                                LoadMore = true;
                            } else {
                                LoadMore = false;
                                listView.setOnScrollListener(null);// removing the
                                // scroll
                                // listener
                                // if
                                // there
                                // aren't any
                                // more
                                // pages.
                            }
                        }
                    } catch (JSONException ex) {
                        // Re-enables loading so a later scroll can ask again, and reports the
                        // failed form and raw reply.
                        ex.printStackTrace();
                        CommonUtilities.hideLoading();
                        LoadMore = true;
                        CommonUtilities.sendErrorReport(this, type, formBody, result, ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case POST_DISCUSSION:
                    // Both outcomes only show the server message in a dialog; the list is not
                    // reloaded here.
                    CommonUtilities.hideLoading();
                    JSONObject jObj1;
                    try {
                        jObj1 = new JSONObject(result);
                        if (jObj1.getInt("success") == 0) {
                            CommonUtilities.showDialog(DiscussionPanelNew.this, "", jObj1.getString("message"));
                        } else {
                            CommonUtilities.showDialog(DiscussionPanelNew.this, "", jObj1.getString("message"));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // Parse failures of a post are reported with the submitted form and the
                        // raw reply.
                        CommonUtilities.sendErrorReport(this, type, formBody, result, ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
