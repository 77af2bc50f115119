/*
 * Shows the user's friends, loaded page by page from the friend_list web service, along with their
 * pending friend requests. getFriendList posts user_id, the next page number and the category id
 * through CallAddr, and getWebResponse turns the JSON reply into FriendsHandler rows. Requests are
 * read only from page 1 into friendReqModel, while friends from every page are added through the
 * adapter. A scroll listener asks for the next page when the list reaches its end, guarded by the
 * loading flag and by currentPage against totalPages. Network failures come either from the
 * offline check in getFriendList or from a broadcast handled by receiver, which is registered only
 * between onResume and onPause.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.FriendRequestAdapter;
import com.TalviMex.android.GATE.adapters.MyFriendAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.FriendsHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own web-service callback and click listener, so getWebResponse and onClick
 * below receive every reply and every tap for this screen.
 */
public class MyFriends extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    /**
     * These public static view references are reassigned by each new instance in onCreate or
     * showPendingRequests, so they point at the views of the most recently built screen or dialog.
     */
    public static RecyclerView mRecycler;

    MyFriendAdapter adapter;
    LinearLayoutManager mLayoutManager;
    public static LinearLayout container;
    FormBody.Builder parameters;
    ImageView no_network, image;
    TextView no_item_text, message, title;
    Toolbar header;
    public static TextView no_item;
    public static View loading2;
    public static RecyclerView friend_list;
    public static RelativeLayout myFriendPage, pending_detail_header;
    View noNetwork;
    FloatingActionButton add_friends;
    TextView try_again;
    CallAddr service;
    /**
     * These are scratch values refreshed from mLayoutManager on each downward scroll, and only
     * mScrollListener reads them.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    boolean loading = true;
    /**
     * currentPage holds the last page number requested or received. getFriendList raises it before
     * sending, and a successful reply replaces it with the server's current_page. Because it
     * starts at 0, the first request asks for page 1.
     */
    int currentPage = 0;
    /**
     * totalPages starts at 1 and is replaced by the server's total_pages. Scrolling stops
     * requesting once currentPage equals it, for example after page 3 arrives with total_pages 3.
     */
    int totalPages = 1;
    /**
     * friendReqModel gathers the pending requests shown by the dialog. friendsModel is the list
     * the friend adapter is built over, and its size decides between the small no-network notice
     * and the full-screen layer.
     */
    List<FriendsHandler> friendReqModel, friendsModel;
    /**
     * This is read from the app_in_bg extra and stays true when the extra is absent, which makes
     * back behave normally.
     */
    boolean  isAppinBg = true;
    public static AlertDialog dialog;
    public static View v;
    public static CustomTextviews view_btn, pending_icon, pending_txt;
    /**
     * This shared buffer joins one entry's categories and is reset to empty before each entry.
     */
    String catname = "";
    /**
     * The receiver listens for the broadcast whose action is the no-internet message, the same
     * string used as the filter in onResume.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With friends already listed, the list stays and CommonUtilities.noNetwork is
                // called with the page root. Otherwise the full-screen network layer replaces the
                // list.
                if (friendsModel.size() > 0) {
                    CommonUtilities.hideLoading();
                    // A next page that failed (the scroll cleared loading) is asked for again by a
                    // later scroll.
                    if (!loading) {
                        currentPage--;
                        loading = true;
                    }
                    CommonUtilities.noNetwork(myFriendPage);
                } else {
                    // Resetting to 0 makes a Try Again tap request page 1, since getFriendList
                    // raises the counter before sending.
                    currentPage = 0;
                    CommonUtilities.hideLoading();
                    friend_list.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    add_friends.setVisibility(View.GONE);
                    try_again.setText("Try Again");
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }
    };

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                // The loading flag lets only one page request start per scroll-to-bottom. It is
                // set false here and back to true after a page has been added to the list, or
                // after a failed request while friends are listed.
                if (loading) {
                    // The bottom is reached when the visible rows plus the first visible position
                    // cover all items. With 20 items, first visible position 12 and 8 rows on
                    // screen, 8 + 12 = 20 triggers a request.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // Do pagination.. i.e. fetch new data
                        if (currentPage != totalPages)
                            getFriendList(currentPage);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exam_level layout is reused for this screen; its exam_level and examlevels ids hold
        // the friend list and the page root.
        setContentView(R.layout.exam_level);
        friend_list = findViewById(R.id.exam_level);
        // getExtras() returns null when the Intent has no extras, so the call throws and the empty
        // catch leaves isAppinBg at true. A missing came_from_notifications reads as 0 and leaves
        // notifications alone.
        try {
            isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
            if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                FcmMessageHandler.clearNotifications();
            }
        } catch (Exception e) {
        }
        myFriendPage = findViewById(R.id.examlevels);
        // Both lists must exist before getFriendList below, because its offline branch reads
        // friendsModel.size().
        friendReqModel = new ArrayList<>();
        friendsModel = new ArrayList<>();
        pending_detail_header = findViewById(R.id.pending_detail_header);
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(MyFriends.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        add_friends = (FloatingActionButton) findViewById(R.id.add_friend);
        add_friends.setVisibility(View.VISIBLE);
        no_item = (TextView) findViewById(R.id.noitemfound);
        view_btn = (CustomTextviews) findViewById(R.id.view_pending_test_btn);

        header = (Toolbar) findViewById(R.id.exm_lvl_header);
        setSupportActionBar(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("My Friends");
        add_friends.setOnClickListener(this);

        pending_icon = findViewById(R.id.pending_icon);
        pending_txt = findViewById(R.id.pending_tests_txt);
        pending_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        pending_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // The layout manager is attached to the list only when page 1 arrives, but mScrollListener
        // reads it on every scroll.
        mLayoutManager = new LinearLayoutManager(this);
        view_btn.setOnClickListener(this);

        // The adapter is created before the first request because getWebResponse adds each friend
        // through adapter.data. Page 1 later swaps in a new adapter over friendsModel.
        adapter = new MyFriendAdapter(MyFriends.this, friendsModel);
        // currentPage is still 0 here, so this asks for page 1.
        getFriendList(currentPage);
    }

    /**
     * The page number sent comes from the currentPage field, raised by one first. A request is
     * made only when NetworkStatus reports a connection; otherwise the screen shows the offline
     * state and currentPage is not touched.
     */
    private void getFriendList(int current_page) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parameters = new FormBody.Builder();
            parameters.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // The counter is pre-incremented: with currentPage 2 the request asks for page 3, and
            // currentPage becomes 3 before any reply arrives. The failure paths subtract one again
            // so a retry asks for page 3 once more.
            parameters.add("current_page", "" + (++currentPage));
            parameters.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            // CallAddr is given this activity as the callback, so the reply comes back through
            // getWebResponse tagged FRIEND_LIST.
            service = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/friend_list", parameters, CommonUtilities.SERVICE_TYPE.FRIEND_LIST, MyFriends.this);
            friend_list.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            if (currentPage == 1)
                CommonUtilities.showLoading(MyFriends.this, "Loading...", null, false);
            else
                CommonUtilities.showLoading(MyFriends.this, "Loading...", null, false);

            service.execute();
        } else {
            // loading is set back to true so a later scroll to the bottom tries again; currentPage
            // was not raised on this path.
            if (friendsModel.size() > 0) {
                CommonUtilities.noNetwork(myFriendPage);
                loading = true;
            } else {
                // With nothing listed yet, the full-screen no-network layer replaces the list and
                // hides the add-friend button until a reply succeeds.
                friend_list.setVisibility(View.GONE);
                add_friends.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_item_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only while the screen is in the foreground, because onPause
        // removes it.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and the catch keeps onPause from crashing.
        try {
            unregisterReceiver(receiver);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with app_in_bg false, back rebuilds the dashboard with
        // NEW_TASK and CLEAR_TOP and closes this screen, instead of returning to whatever was
        // beneath it.
        if (!isAppinBg) {
            Intent redirect_dashboard = new Intent(this, NewDashboard.class);
            redirect_dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(redirect_dashboard);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {
        switch (service) {
            case FRIEND_LIST:
                if (currentPage == 1)
                    CommonUtilities.hideLoading();
                else
                    CommonUtilities.hideLoading();
                // Process the web response here and update the UI
                if (!result.toString().isEmpty()) {
                    try {
                        add_friends.setVisibility(View.VISIBLE);
                        noNetwork.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(result);
                        int SUCCESS = jsonObject.getInt("success");

                        if (SUCCESS != 0) {
                            // Server values overwrite the local counters, so the page number
                            // raised in getFriendList is corrected to the page the server actually
                            // returned.
                            totalPages = jsonObject.getInt("total_pages");
                            currentPage = jsonObject.getInt("current_page");
                            // Friend requests are read only from page 1. Later pages leave
                            // friendReqModel and the header as they are, unless no request was
                            // ever stored, in which case the header is hidden.
                            if (currentPage == 1) {
                                // friend_requests is read as text and parsed again; getString on
                                // an array value yields its JSON text, so this gives the same
                                // array.
                                JSONArray friendRequest = new JSONArray(jsonObject.getString("friend_requests"));
                                if (friendRequest.length() > 0) {
                                    for (int i = 0; i < friendRequest.length(); i++) {
                                        FriendsHandler fOb = new FriendsHandler();
                                        JSONObject friendReqOb = friendRequest.getJSONObject(i);
                                        fOb.setId(friendReqOb.getString("id"));
                                        fOb.setCity(friendReqOb.getString("city"));
                                        fOb.setImage(friendReqOb.getString("image"));
                                        fOb.setName(friendReqOb.getString("name"));
                                        // Categories are joined with commas, so ["A","B","C"]
                                        // gives "A,B,C", and an empty array leaves an empty
                                        // string.
                                        catname = "";
                                        for (int j = 0; j < friendReqOb.getJSONArray("categories").length(); j++) {
                                            if (catname.equals(""))
                                                catname = friendReqOb.getJSONArray("categories").get(j).toString();
                                            else
                                                catname = catname + "," + friendReqOb.getJSONArray("categories").get(j);
                                        }
                                        fOb.setCategories(catname);
                                        friendReqModel.add(fOb);
                                    }
                                    pending_detail_header.setVisibility(View.VISIBLE);
                                    // The count shown is the size of friendReqModel after this
                                    // page's requests have been appended.
                                    pending_txt.setText(friendReqModel.size() + " Friends Request");
                                }
                            } else if (friendReqModel.size() == 0)
                                pending_detail_header.setVisibility(View.GONE);
                            // Every page's friend_list is read, and each friend also carries an
                            // integer status that requests do not.
                            JSONArray friendList = jsonObject.getJSONArray("friend_list");
                            for (int i = 0; i < friendList.length(); i++) {
                                FriendsHandler fOb = new FriendsHandler();
                                JSONObject friendListOb = friendList.getJSONObject(i);
                                fOb.setId(friendListOb.getString("id"));
                                fOb.setCity(friendListOb.getString("city"));
                                fOb.setImage(friendListOb.getString("image"));
                                fOb.setName(friendListOb.getString("name"));
                                fOb.setStatus(friendListOb.getInt("status"));
                                catname = "";
                                for (int j = 0; j < friendListOb.getJSONArray("categories").length(); j++) {
                                    if (catname.equals(""))
                                        catname = friendListOb.getJSONArray("categories").get(j).toString();
                                    else
                                        catname = catname + "," + friendListOb.getJSONArray("categories").get(j);
                                }
                                fOb.setCategories(catname);
                                adapter.data.add(fOb);
                            }
                            // On the first page the list is wired up: a fresh adapter over
                            // friendsModel, the layout manager, a divider drawn from
                            // R.drawable.line, and the scroll listener that drives later pages.
                            // loading is reset so that listener can fire.
                            if (currentPage == 1) {

                                adapter = new MyFriendAdapter(MyFriends.this, friendsModel);
                                friend_list.setAdapter(adapter);
                                friend_list.setLayoutManager(mLayoutManager);

                                RecyclerView.ItemDecoration itemDecoration = new
                                        DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false);
                                friend_list.addItemDecoration(itemDecoration);
                                friend_list.addOnScrollListener(mScrollListener);
                                friend_list.setVisibility(View.VISIBLE);
                                loading = true;

                                // On this branch currentPage is 1, so the position is 1 * 20 - 20
                                // = 0 and the list opens at its top.
                                friend_list.scrollToPosition((currentPage * 20) - 20);
                            } else {
                                // Later pages only tell the current adapter that rows were added,
                                // then re-arm loading for the next scroll to the bottom.
                                adapter.notifyDataSetChanged();
                                loading = true;
                            }
                        } else {
                            // Success 0 means there are no friends to list. The server message may
                            // contain HTML, so it is rendered with Html.fromHtml, using the
                            // overload that takes a mode from API 24 and the older one below that.
                            no_item_text.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                no_item_text.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
                            friend_list.setVisibility(View.GONE);

                            // Requests can still arrive without friends, so they are parsed the
                            // same way; when the key is absent the header is hidden.
                            if (jsonObject.has("friend_requests")) {
                                JSONArray friendRequest = new JSONArray(jsonObject.getString("friend_requests"));
                                if (friendRequest.length() > 0) {
                                    for (int i = 0; i < friendRequest.length(); i++) {
                                        FriendsHandler fOb = new FriendsHandler();
                                        JSONObject friendReqOb = friendRequest.getJSONObject(i);
                                        fOb.setId(friendReqOb.getString("id"));
                                        fOb.setCity(friendReqOb.getString("city"));
                                        fOb.setImage(friendReqOb.getString("image"));
                                        fOb.setName(friendReqOb.getString("name"));
                                        catname = "";
                                        for (int j = 0; j < friendReqOb.getJSONArray("categories").length(); j++) {
                                            if (catname.equals(""))
                                                catname = friendReqOb.getJSONArray("categories").get(j).toString();
                                            else
                                                catname = catname + "," + friendReqOb.getJSONArray("categories").get(j);
                                        }
                                        fOb.setCategories(catname);
                                        friendReqModel.add(fOb);
                                    }
                                    pending_detail_header.setVisibility(View.VISIBLE);
                                    pending_txt.setText(friendReqModel.size() + " Friends Request");
                                }
                            } else
                                pending_detail_header.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported together with the service type, the form
                        // parameters sent and the raw reply. Other exceptions only show the same
                        // message.
                        CommonUtilities.sendErrorReport(MyFriends.this, service, parameters, result, e);
                        friend_list.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        friend_list.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                } else {
                    // An empty response body shows the "Something went wrong" layer with a Retry
                    // button, which asks for the same page again.
                    currentPage--;
                    // The list is left visible while the error layer is shown, so friends already
                    // loaded are kept.
                    friend_list.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong");
                    add_friends.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Each tappable view on this screen and in its network layer is told apart by its id.
        switch (v.getId()) {
            case R.id.add_friend:
                startActivity(new Intent(MyFriends.this, TCYFriends.class));
                break;
            case R.id.view_pending_test_btn:
                showPendingRequests();
                break;
            case R.id.try_again:
                // This asks for the page after currentPage; after the receiver has reset the
                // counter to 0, that is page 1.
                getFriendList(currentPage);
                break;
        }
    }

    /**
     * Each call builds a new dialog and replaces the static dialog and v. The close icon dismisses
     * through that static field, which holds the dialog most recently built.
     */
    private void showPendingRequests() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        LayoutInflater inflater = LayoutInflater.from(this);
        v = inflater.inflate(R.layout.list_dialog, null);
        CustomTextviews close = (CustomTextviews) v.findViewById(R.id.close_icon);
        close.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) v.findViewById(R.id.filter)).setText("Friends Request");
        ((ListView) v.findViewById(R.id.list)).setVisibility(View.GONE);
        // The list_dialog layout holds both a ListView and a RecyclerView. Only the RecyclerView
        // is used here, filled from friendReqModel by FriendRequestAdapter.
        mRecycler = v.findViewById(R.id.recycler_view);
        mRecycler.setVisibility(View.VISIBLE);
        FriendRequestAdapter mAdapter = new FriendRequestAdapter(this, friendReqModel);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        dialog.setView(v);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This inflates menuwithhome, which supplies the action_home item handled below.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // This goes to the dashboard, clearing the activities above it, but does not call
            // finish itself.
            case R.id.action_home:
                Intent redirect_dashboard = new Intent(this, NewDashboard.class);
                redirect_dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(redirect_dashboard);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case android.R.id.home:
                // The toolbar's up arrow follows the same path as the back button, including the
                // dashboard redirect when isAppinBg is false.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        // The superclass result is returned for every item, whether it was handled above or not.
        return super.onOptionsItemSelected(item);
    }
}
