/*
 * Lists challenge opponents page by page from choose_opponents.php and sends a challenge to the
 * ones the user picks. The static current_tab (0 to 3) chooses which of four requests runs,
 * differing in the action and list-type form values ("multiplayer", "computer", "multiplayer" with
 * "friend_list", and "toppers"). Each loader builds a form and starts a CallAddr with a service
 * type and this fragment as listener. getWebResponse routes the reply by that type to
 * readMultiplayerResponse or readTCYAvatarResponse, which fill the adapter and reopen paging, and
 * onScroll calls the same loader again at the list bottom. The Invite button runs submitSelection,
 * and a receiver registered from onResume to onPause resets the screen on a no-network broadcast,
 * using service_hit to tell which kind of request was pending.
 */
package com.TalviMex.android.GATE.challengezone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.OnlineMemberAdapter;
import com.TalviMex.android.GATE.challengezone.Choose_Opponents;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.OnlineMemberDataList;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Opponent List Fragment
 */
public class OpponentListFrag extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener, OnWebServiceResult {

    /**
     * Static, so these paging and tab values are shared by every instance and outlive the view.
     * current_page and total_pages are overwritten from each parsed reply. total_pages starts at 1
     * so that, before any reply, onScroll pages only while current_page is 0.
     */
    public static int current_page = 0, current_tab, total_pages = 1, last_visible_item, current_visible_item;
    ListView list_view;
    OnlineMemberAdapter adapter;
    TextView no_list_item;
    /**
     * keyword starts empty and is sent as the search text of every list request. testId is
     * replaced by the argument of each loader call and is the test sent with both list and invite
     * requests.
     */
    String which_cat, testId, userId, keyword = "";
    View noNetwork;
    ImageView no_network, image;
    TextView try_again, title, message;
    ProgressBar loading_screen;
    RelativeLayout parent;
    Button submit;
    /**
     * Gate for paging: loads and scroll-triggered next pages only go ahead while this is true. It
     * is cleared as each request starts and set again when a page parses or when no network is
     * found, and by a tap on Try Again or the message.
     */
    public boolean loadMore = false;

    /*Webservice variables*/
    CallAddr memList, sendInvite;
    String listType = "";
    /**
     * Holds the form of the most recent request of any kind. It is reused when a parse error is
     * reported and is handed to startChallengeAfterInvitationSent, so each request builder
     * replaces it before starting its call.
     */
    FormBody.Builder parameters;
    String test_type;
    /**
     * Carries the opponent ids of the last invite: comma-joined and Base64-encoded by
     * submitSelection, or the raw computer id set by startComputerChallenge. getWebResponse passes
     * it on when the invite reply arrives.
     */
    String userIds = "";
    /**
     * Records the kind of request last started: 1 for a list load and 2 for an invite. The
     * receiver uses it to decide whether to reopen paging and show the no-network panel, or to
     * re-enable the Invite button.
     */
    int service_hit = 0;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the fragment is
     * resumed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast action is the message text itself. This string must match the one
            // registered in onResume, apart from case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // After a list load, paging is reopened so a later scroll or tap can retry. The
                // full-screen panel is shown only when nothing is listed yet, which keeps already
                // loaded rows on screen.
                if (service_hit == 1) {
                    loadMore = true;
                    if (adapter.dataList.size() <= 0) {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_list_item.setVisibility(View.GONE);
                    }
                } else if (service_hit == 2) {
                    // After an invite, only the button is restored; the pending challenge is left
                    // alone.
                    submit.setText(getString(R.string.invite));
                    submit.setEnabled(true);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //inflate view
        View view = inflater.inflate(R.layout.common_list_old, container, false);
        //set variable values
        list_view = view.findViewById(R.id.dataList);
        // Tapping this empty or error message reloads the current tab through onClick, which is
        // why its text ends with "Tap to refresh".
        no_list_item = view.findViewById(R.id.no_list_item);

        parent = view.findViewById(R.id.dataView);

        //set callibri font
        CommonUtilities.setTypeface(getActivity(), no_list_item, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        submit = view.findViewById(R.id.sendRequest);
        submit.setText("Invite");
        CommonUtilities.setTypeface(getActivity(), submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        LayoutInflater.from(getActivity());
        no_network = view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        // The image, title, message and Try Again views are looked up inside the no-network layer,
        // so they are shown and hidden together with it.
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        loading_screen = view.findViewById(R.id.loading_progress);
        loading_screen.setVisibility(View.GONE);
        submit.setVisibility(View.VISIBLE);
        submit.setText(getActivity().getString(R.string.invite));
        submit.setOnClickListener(this);
        no_list_item.setOnClickListener(this);

        // Needed so that menu selections reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Read once per view creation. user_id is sent with every request and is also used to drop
        // the signed-in user from parsed lists. main_cat_id is sent as pid with invites.
        which_cat = SharedPrefManager.getPrefVal(getActivity(), "main_cat_id");
        userId = SharedPrefManager.getPrefVal(getActivity(), "user_id");

        // Built for the tab current when the view is made. Several loaders and parsers later
        // replace it with a fresh adapter, so keep no other reference to it across calls.
        adapter = new OnlineMemberAdapter(getActivity(), current_tab);

        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets paging so the first loader call sends page 1 and clears the list. Because
        // current_tab is static, the tab loaded here is whichever one was last set, by
        // clearSelectedData or by a loader.
        current_page = 0;
        listType = "all";
        if (current_tab == 0)
            getOnlineMembers(testId, current_tab);
        else if (current_tab == 1)
            getTCYAVtaars(testId, current_tab);
        else if (current_tab == 2)
            getTCYFriends(testId, current_tab);
        else if (current_tab == 3)
            getTCYToppers(testId, current_tab);
    }

    /*
    Function: for get list of online uId which are currently online.
     */
    public void getOnlineMembers(String testId, int tabPos) {
        this.testId = testId;
        current_tab = tabPos;
        // Unlike the other three loaders, this one refuses to run while loadMore is false.
        // loadMore starts false, so a first load here needs it set to true beforehand, as onClick
        // does before retrying.
        if (!loadMore)
            return;
        // testId and current_tab are stored before this check, so a call made while the fragment
        // is hidden still switches the tab without sending anything.
        if (!isAdded() || !isVisible()) {
            return;
        }
        // Closed before the request so scroll events during the load cannot start a second page
        // request.
        loadMore = false;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            parameters = new FormBody.Builder();
            parameters.add(getString(R.string.member_list_type), listType);
            parameters.add(getString(R.string.action), "multiplayer");
            // Pre-increment: from current_page 0 the form carries "1" and current_page becomes 1,
            // which makes the next check clear the old rows. From page 2 it sends "3", and the
            // rows are appended by the parser.
            parameters.add(getString(R.string.pageNo), ++current_page + "");
            parameters.add(getString(R.string.uId), userId);
            parameters.add(getString(R.string.testId), testId);
            parameters.add(getString(R.string.searchtext), keyword);
            // The reply returns to getWebResponse as GET_ONLINE_MEMBERS and is read only if
            // current_tab is still 0 by then.
            memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.GET_ONLINE_MEMBERS, this);
            parent.setVisibility(View.VISIBLE);
            if (current_page == 1) {
                adapter.clearDataList();
                CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            } else {
                CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            }
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_list_item.setVisibility(View.GONE);
            memList.execute();
            // Set after execute so the receiver treats a no-network broadcast from now on as a
            // failed list load.
            service_hit = 1;
        } else {
            // Paging is reopened so Try Again or a later scroll can retry. With rows present, the
            // list stays and CommonUtilities.noNetwork is given the list container; with none, the
            // full-screen panel replaces it.
            loadMore = true;
            if (adapter.dataList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_list_item.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    /*
    Function: for get list of TCY avtaars.
     */
    public void getTCYAVtaars(String testId, int tabPos) {
        this.testId = testId;
        current_tab = tabPos;
        if (!isAdded() || !isVisible()) {
            return;
        }
        listType = "";
        loadMore = false;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            parameters = new FormBody.Builder();
            parameters.add(getString(R.string.member_list_type), listType);
            parameters.add(getString(R.string.action), "computer");
            // Always asks for page 1 and leaves current_page unchanged. The page and total come
            // from the reply, and readTCYAvatarResponse then closes paging for this tab.
            parameters.add(getString(R.string.pageNo), "1");
            parameters.add(getString(R.string.uId), userId);
            parameters.add(getString(R.string.testId), testId);
            parameters.add(getString(R.string.searchtext), keyword);
            memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.TCY_AVTARS, this);
            parent.setVisibility(View.VISIBLE);
            // Cleared on every call, since this tab shows a single page that readTCYAvatarResponse
            // rebuilds in a new adapter.
            adapter.clearDataList();
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_list_item.setVisibility(View.GONE);
            memList.execute();
            // The reply comes back as TCY_AVTARS and is read only while current_tab is still 1.
            service_hit = 1;
        } else {
            loadMore = true;
            if (adapter.dataList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_list_item.setVisibility(View.GONE);
            }
        }
    }

    /*
    Function: for get list of TCY friends.
     */
    public void getTCYFriends(String testId, int tabPos) {
        this.testId = testId;
        current_tab = tabPos;
        if (!isAdded() || !isVisible()) {
            return;
        }
        // The form sends the literal "friend_list"; listType is kept in step here so other code
        // reading it sees the friends list.
        listType = "friend_list";
        loadMore = false;
        // A fresh adapter is set only when the first friends page is asked for.
        if (current_page == 0) {
            adapter = new OnlineMemberAdapter(getActivity(), tabPos);
            list_view.setAdapter(adapter);
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            parameters = new FormBody.Builder();
            parameters.add(getString(R.string.member_list_type), "friend_list");
            parameters.add(getString(R.string.action), "multiplayer");
            // The same page arithmetic as the online list: from 0 this sends "1" and clears the
            // rows, and later calls append.
            parameters.add(getString(R.string.pageNo), ++current_page + "");
            parameters.add(getString(R.string.uId), userId);
            parameters.add(getString(R.string.testId), testId);
            parameters.add(getString(R.string.searchtext), keyword);
            memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.TCY_FRIENDS, this);
            parent.setVisibility(View.VISIBLE);
            if (current_page == 1) {
                adapter.clearDataList();
                if(no_list_item.getVisibility() == View.VISIBLE)
                    no_list_item.setVisibility(View.GONE);

                CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            } else {
                CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            }
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_list_item.setVisibility(View.GONE);
            memList.execute();
            // The reply comes back as TCY_FRIENDS and is parsed only while current_tab is 2.
            service_hit = 1;
        } else {
            loadMore = true;
            if (adapter.dataList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_list_item.setVisibility(View.GONE);
            }
        }
    }

    /*
    Function: for get list of TCY toppers.
     */
    public void getTCYToppers(String testId, int tabPos) {
        this.testId = testId;
        current_tab = tabPos;
        if (!isAdded() || !isVisible()) {
            return;
        }
        listType = "";
        loadMore = false;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            parameters = new FormBody.Builder();
            parameters.add(getString(R.string.member_list_type), "");
            parameters.add(getString(R.string.action), "toppers");
            // Page 1 is sent when current_page was 0. Later scroll calls ask for the next page of
            // toppers and append it.
            parameters.add(getString(R.string.pageNo), ++current_page + "");
            parameters.add(getString(R.string.uId), userId);
            parameters.add(getString(R.string.testId), testId);
            parameters.add(getString(R.string.searchtext), keyword);
            memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.TCY_TOPPERS, this);
            parent.setVisibility(View.VISIBLE);
            if (current_page == 1) {
                if(no_list_item.getVisibility() == View.VISIBLE)
                    no_list_item.setVisibility(View.GONE);
                // A fresh adapter is built for the toppers tab on the first page so rows are drawn
                // for tab 3. Later pages reuse it.
                adapter = new OnlineMemberAdapter(getActivity(), tabPos);
                list_view.setAdapter(adapter);
                adapter.clearDataList();
                CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            } else {
                CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            }
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_list_item.setVisibility(View.GONE);
            memList.execute();
            // The reply comes back as TCY_TOPPERS and is parsed by readMultiplayerResponse only
            // while current_tab is 3.
            service_hit = 1;
        } else {
            loadMore = true;
            if (adapter.dataList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_list_item.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Opponent List");
        // The filter action is the message text itself and must match the string tested in the
        // receiver.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    /*
    Callback Function: for create menu
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and printed rather than ending the pause.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
    Callback Function: for handle action button click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Switching to all members discards the previous choice: a new adapter and new
            // Choose_Opponents.uId and uName lists are set before the request, even when the
            // fragment is hidden and the request is skipped.
            case R.id.action_all:
                listType = "all";
                adapter = new OnlineMemberAdapter(getActivity(), current_tab);
                list_view.setAdapter(adapter);
                Choose_Opponents.uId = new ArrayList<String>();
                Choose_Opponents.uName = new ArrayList<String>();
                // Reset so the increment below sends page 1 and clears any leftover rows.
                current_page = 0;
                if (!isAdded() || !isVisible()) {
                    break;
                }
                loadMore = false;
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    parameters = new FormBody.Builder();
                    parameters.add(getString(R.string.member_list_type), "all");
                    parameters.add(getString(R.string.action), "multiplayer");
                    parameters.add(getString(R.string.pageNo), ++current_page + "");
                    parameters.add(getString(R.string.uId), userId);
                    parameters.add(getString(R.string.testId), testId);
                    parameters.add(getString(R.string.searchtext), keyword);
                    // GET_ALL_ONLINE_MEMBERS replies are parsed whatever the tab is by the time
                    // they arrive.
                    memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.GET_ALL_ONLINE_MEMBERS, this);
                    parent.setVisibility(View.VISIBLE);
                    if (current_page == 1) {
                        adapter.clearDataList();
                        CommonUtilities.showLoading(getContext(), "Loading...", null, false);
                    } else {
                        CommonUtilities.showLoading(getContext(), "Loading...", null, false);
                    }
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.GONE);
                    no_list_item.setVisibility(View.GONE);
                    memList.execute();
                    service_hit = 1;
                } else {
                    loadMore = true;
                    if (adapter.dataList.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                    } else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_list_item.setVisibility(View.GONE);
                    }
                }
                break;
            // Previous opponents use the same endpoint and page handling as the all-members item,
            // with list type "previous_opponents".
            case R.id.action_previous_toppers:
                listType = "previous_opponents";
                adapter = new OnlineMemberAdapter(getActivity(), current_tab);
                list_view.setAdapter(adapter);
                Choose_Opponents.uId = new ArrayList<String>();
                Choose_Opponents.uName = new ArrayList<String>();
                current_page = 0;
                if (!isAdded() || !isVisible()) {
                    break;
                }
                loadMore = false;
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    parameters = new FormBody.Builder();
                    parameters.add(getString(R.string.member_list_type), "previous_opponents");
                    parameters.add(getString(R.string.action), "multiplayer");
                    parameters.add(getString(R.string.pageNo), ++current_page + "");
                    parameters.add(getString(R.string.uId), userId);
                    parameters.add(getString(R.string.testId), testId);
                    parameters.add(getString(R.string.searchtext), keyword);
                    // Held in a local rather than in memList. The reply arrives as
                    // GET_PREVIOUS_OPPONENTS and, like GET_ALL_ONLINE_MEMBERS, is parsed without a
                    // tab check.
                    CallAddr previousOpponent = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.GET_PREVIOUS_OPPONENTS, this);
                    parent.setVisibility(View.VISIBLE);
                    if (current_page == 1) {
                        adapter.clearDataList();
                        CommonUtilities.showLoading(getContext(), "Loading...", null, false);
                    } else {
                        CommonUtilities.showLoading(getContext(), "Loading...", null, false);
                    }
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.GONE);
                    no_list_item.setVisibility(View.GONE);
                    previousOpponent.execute();
                    service_hit = 1;
                } else {
                    loadMore = true;
                    if (adapter.dataList.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                    } else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_list_item.setVisibility(View.GONE);
                    }
                }
                break;
        }
        // Returns true for any item, including ids not matched above, so every selection is
        // treated as handled here.
        return true;
    }

    /*
    Function: for get action bar
     */
    public ActionBar getActionBar() {
        // The cast assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Retrying restarts from page 1 and forces loadMore on first, which getOnlineMembers
            // requires before it will send anything.
            case R.id.no_list_item:
                current_page = 0;
                loadMore = true;
                if (current_tab == 0)
                    getOnlineMembers(testId, current_tab);
                else if (current_tab == 1)
                    getTCYAVtaars(testId, current_tab);
                else if (current_tab == 2)
                    getTCYFriends(testId, current_tab);
                else if (current_tab == 3)
                    getTCYToppers(testId, current_tab);
                break;

            case R.id.sendRequest:
                submitSelection();
                break;

            // Same reload as a tap on the empty-list message: page 0, paging open, then the loader
            // for current_tab.
            case R.id.try_again:
                current_page = 0;
                loadMore = true;
                if (current_tab == 0)
                    getOnlineMembers(testId, current_tab);
                else if (current_tab == 1)
                    getTCYAVtaars(testId, current_tab);
                else if (current_tab == 2)
                    getTCYFriends(testId, current_tab);
                else if (current_tab == 3)
                    getTCYToppers(testId, current_tab);
                break;
        }
    }

    /*
    Function: for read response for TCY Avatar and show data in listview
     */
    public void readTCYAvatarResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        try {
            // A reply that arrives while the activity is finishing is dropped without touching the
            // views.
            if (getActivity().isFinishing())
                return;

            JSONObject jsonObj = new JSONObject(response);
            // A server error status hides the list and shows the server's message. Tapping that
            // message reloads the tab through onClick.
            if (jsonObj.getString(getString(R.string.status)).equalsIgnoreCase("error")) {
                list_view.setVisibility(View.GONE);
                no_list_item.setVisibility(View.VISIBLE);
                no_list_item.setText(jsonObj.getString("message"));
                no_list_item.append("\nTap to refresh");
                CommonUtilities.hideLoading();
                return;
            }
            // Both values come from the reply, so onScroll compares the server's page numbers
            // rather than a local count.
            total_pages = jsonObj.getInt(getString(R.string.total_pages));
            current_page = jsonObj.getInt(getString(R.string.pageNo));
            JSONArray data_list = jsonObj.getJSONArray(getString(R.string.dataList));
            // A new adapter per reply means the avatar list is replaced, never appended.
            adapter = new OnlineMemberAdapter(getActivity(), current_tab);
            list_view.setAdapter(adapter);
            for (int i = 0; i < data_list.length(); i++) {

                OnlineMemberDataList data = new OnlineMemberDataList();
                JSONObject jObj = data_list.getJSONObject(i);
                data.setUserId(jObj.getString(getString(R.string.userid)));
                data.setUserName(jObj.getString(getString(R.string.name)));
                data.setImagePath(jObj.getString("image"));
                // success and level arrive as strings and are parsed here. A bad number throws
                // NumberFormatException, which falls to the generic catch and shows the error text
                // without sending an error report.
                data.setSuccessRate(Double.parseDouble(jObj.getString("success")));
                data.setCheckStatus(false);
                data.setAvatarLevel(Integer.parseInt(jObj.getString("level")));
                adapter.addItem(data);
            }

            // No check marks on this tab; a tap goes straight to a computer challenge instead of
            // through the Invite button.
            list_view.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The list container is hidden while the challenge request runs. It is shown
                    // again by getWebResponse on the invite reply, or by startComputerChallenge
                    // when there is no network.
                    parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(getContext(), "Loading...", null, false);
                    // The tapped row's user id and level are sent; for example, a row with level 3
                    // sends "3" as the level field.
                    startComputerChallenge(CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/sendChallengecom.php",
                            ((OnlineMemberDataList) adapter.getItem(arg2)).getUserId(), ((OnlineMemberDataList) adapter.getItem(arg2)).getAvatarLevel() + "");

                }
            });
            CommonUtilities.hideLoading();
            list_view.setVisibility(View.VISIBLE);
            no_list_item.setVisibility(View.GONE);
            // The Invite button is hidden because this tab starts challenges by tapping a row.
            submit.setVisibility(View.GONE);
            // Paging stays closed after the avatar page, so onScroll will not ask this tab for
            // more.
            loadMore = false;
        } catch (JSONException e) {
            // Only JSON errors are reported through sendErrorReport, along with the request form
            // and raw reply. Other exceptions only show the error text.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getActivity(), type, parameters, response, e);
            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
            CommonUtilities.hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
            CommonUtilities.hideLoading();
        }
    }

    /*
    Function: for scroll listener for get an another page data.
     */
    @Override
    public void onScroll(AbsListView view, int first_visible_item, int visibleItemCount, int totalItemCount) {
        // The list is at its end when the first visible index plus the number visible equals the
        // item count. For example, first 10 plus 5 visible with 15 items reaches the bottom.
        last_visible_item = first_visible_item + visibleItemCount;
        if (last_visible_item == totalItemCount) {
            current_visible_item = first_visible_item;

            // A load runs only when paging is open, some rows exist and more pages remain. With
            // page 1 of 3 it fetches page 2; with page 3 of 3 it stops. An empty list never pages
            // from here.
            if (loadMore && list_view.getCount() > 0 && current_page < total_pages) {
                CommonUtilities._Log(CommonUtilities.logs.e, "onScroll ", "current_page " + current_page + " total_pages " + total_pages);

                if (current_tab == 0)
                    getOnlineMembers(testId, current_tab);
                else if (current_tab == 1)
                    getTCYAVtaars(testId, current_tab);
                else if (current_tab == 2)
                    getTCYFriends(testId, current_tab);
                else if (current_tab == 3)
                    getTCYToppers(testId, current_tab);

            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /*callback function: for get response of webservice*/
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // Each service type maps to one parser. The tab checks below drop late replies that belong
        // to a tab the user has left.
        switch (type) {
            case GET_ONLINE_MEMBERS:
                try {
                    // Online-member replies are parsed only while tab 0 is still showing.
                    if (current_tab == 0) {
                        readMultiplayerResponse(response, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;

            // No tab check here, so a reply for the all-members menu item is always parsed.
            case GET_ALL_ONLINE_MEMBERS:
                try {
                    readMultiplayerResponse(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case GET_PREVIOUS_OPPONENTS:
                try {
                    readMultiplayerResponse(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TCY_AVTARS:
                try {
                    if (current_tab == 1) {
                        readTCYAvatarResponse(response, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TCY_TOPPERS:
                try {
                    if (current_tab == 3) {
                        readMultiplayerResponse(response, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TCY_FRIENDS:
                try {
                    if (current_tab == 2) {
                        readMultiplayerResponse(response, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Every invite path (multiplayer, computer and topper) reports back under this single
            // type.
            case SEND_CHALLENGE_INVITATION:
                if (getActivity().isFinishing())
                    return;
                // Restores the container hidden by a row tap and clears the loading dialog before
                // the reply is examined.
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                CommonUtilities._Log(CommonUtilities.logs.e, "Here ", " come = " + response);

                // A JSON reply with success equal to 0 stops here and its message is shown as a
                // snack. Any other reply, including non-JSON text, goes on to start the challenge.
                if(isJSONValid(response)){
                    try{
                        JSONObject obj =new JSONObject(response);
                        if(obj.has("success") && obj.getInt("success") == 0){
                            CommonUtilities.showSnack(parent, obj.getString("message"));
                            return;
                        }
                    } catch (Exception e){
                        CommonUtilities._Log(CommonUtilities.logs.e, "Here ", " come Exception = " + e.toString());
                    }
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION result ", "current_tab " + current_tab);
                // The challenge type follows the tab: tabs 0 and 2 are NORMAL, 1 is COMPUTER and 3
                // is TOPPER. The reply, ids and last form are passed with it.
                switch (current_tab) {
                    case 0:
                        CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION case 0 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), response, userId, testId, userIds,
                                CommonUtilities.CHALLENGE_TYPE.NORMAL, parameters);
                        break;
                    case 1:
                        CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION case 1 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), response, userId, testId, userIds,
                                CommonUtilities.CHALLENGE_TYPE.COMPUTER, parameters);
                        break;
                    case 2:
                        CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION case 2 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), response, userId, testId, userIds,
                                CommonUtilities.CHALLENGE_TYPE.NORMAL, parameters);
                        break;
                    case 3:
                        CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION case 3 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), response, userId, testId, userIds,
                                CommonUtilities.CHALLENGE_TYPE.TOPPER, parameters);
                        break;
                }

        }
    }

    /*
        Function: readMultiplayerResponse for read response for Multiplayer and show data in listview
    */
    private void readMultiplayerResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // Shared parser for the online, all-members, previous-opponents, friends and toppers
        // replies. It appends rows to the current adapter and reopens paging when done.
        try {

            if (getActivity().isFinishing())
                return;

            // A blank reply leaves the list as it is and re-opens paging before the final
            // hideLoading.
            if (response.trim().length() > 0 && response != null) {
                // The blank-reply test runs trim first, so a null reply throws here and falls to
                // the generic catch, which shows the error text.
                JSONObject jsonObj = new JSONObject(response);

                String status = jsonObj.getString(getString(R.string.status));
                CommonUtilities._Log(CommonUtilities.logs.e, "Status= ", status + "");
                if (status.equalsIgnoreCase("error")) {

                    CommonUtilities._Log(CommonUtilities.logs.e, "Status= ", "error " + status + "");
                    list_view.setVisibility(View.GONE);
                    no_list_item.setVisibility(View.VISIBLE);
                    no_list_item.setText(jsonObj.getString("message"));
                    no_list_item.append("\n Tap to refresh");
                    CommonUtilities.hideLoading();
                    return;
                }
                // The reply's page number replaces the local one, so the next scroll asks for the
                // page after the one the server actually sent.
                total_pages = jsonObj.getInt(getString(R.string.total_pages));
                current_page = jsonObj.getInt(getString(R.string.pageNo));

                // Page 1 clears any rows before adding, so a reloaded first page does not
                // duplicate rows already shown.
                if (current_page == 1)
                    adapter.clearDataList();

                JSONArray data_list = jsonObj.getJSONArray(getString(R.string.dataList));
                CommonUtilities._Log(CommonUtilities.logs.e, "data_list= ", data_list.length() + "");

                for (int i = 0; i < data_list.length(); i++) {

                    OnlineMemberDataList data = new OnlineMemberDataList();
                    JSONObject jObj = data_list.getJSONObject(i);

                    // The signed-in user is skipped by comparing the trimmed id with userId. A
                    // page of 10 entries that includes the user therefore adds 9 rows.
                    if (!jObj.getString(getString(R.string.userid)).trim().equals(userId)) {
                        data.setUserId(jObj.getString(getString(R.string.userid)));
                        data.setUserName(jObj.getString(getString(R.string.name)));
                        data.setUserStatus(jObj.getInt(getString(R.string.status)));
                        data.setImagePath(jObj.getString("picture"));
                        // Online members already chosen (kept earlier opponents) show ticked.
                        data.setCheckStatus(current_tab == 0 && Choose_Opponents.uId.contains(data.getUserId()));
                        adapter.addItem(data);
                    }
                }

                list_view.setVisibility(View.VISIBLE);
                // Paging is reopened only after a parsed page or a blank reply; error statuses and
                // exceptions leave it closed until a tap reloads.
                loadMore = true;
                no_list_item.setVisibility(View.GONE);
            } else {
                loadMore = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "Status= ", e.toString() + "");

            CommonUtilities.sendErrorReport(getActivity(), type, parameters, response, e);

            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "Status= ", e.toString() + "");

            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
        }
        // Runs after every path except the two early returns: the finishing activity, and the
        // error status that already hid the dialog.
        CommonUtilities.hideLoading();
    }

    /*this method, clear selected data when tab is switch*/
    public void clearSelectedData(int tab) {
        // Does nothing before the view has built an adapter. Otherwise it resets paging and sets
        // the tab so the next load starts at page 1 for that tab.
        if (adapter != null) {
            current_page = 0;
            current_tab = tab;
            adapter.clearDataList();
        }
    }

    /**
     * Collects the chosen ids for the current tab, checks how many were chosen, then sends the
     * invite for that tab. Every early return puts the button back to Invite and enables it.
     */
    private void submitSelection() {

        try {

            // The button is disabled while the invite is prepared and sent, so a second tap cannot
            // start another. It is re-enabled on each early return, in the catch, and by the
            // receiver or the no-network branches.
            submit.setText(getString(R.string.please_wait));
            submit.setEnabled(false);
            userIds = "";
            ArrayList<String> uIdd = null;
            CommonUtilities._Log(CommonUtilities.logs.e, "tab", "= " + current_tab);
            // Tab 1 reads the list's own checked positions instead of a Choose_Opponents list.
            if (current_tab == 1) {
                SparseBooleanArray checked = list_view.getCheckedItemPositions();
                CommonUtilities._Log(CommonUtilities.logs.e, "submitSelection ", "checked " + checked);
                if (checked.size() > 0) {
                    uIdd = new ArrayList<String>();

                    // A SparseBooleanArray can hold unchecked positions as false, so only entries
                    // with a true value become ids.
                    for (int i = 0; i < checked.size(); i++) {
                        int key = checked.keyAt(i);
                        boolean value = checked.valueAt(i);
                        if (value)
                            uIdd.add(((OnlineMemberDataList) adapter.getItem(key)).getUserId());
                    }

                    // Joins ids with commas and no leading comma: for example "12", "40" and "7"
                    // become "12,40,7".
                    for (int j = 0; j < uIdd.size(); j++) {
                        if (j == 0)
                            userIds = userIds + uIdd.get(j);
                        else
                            userIds = userIds + "," + uIdd.get(j);
                    }
                } else {
                    CommonUtilities.showDialog(getActivity(), "", "Please select at least one opponent", 1, 0);
                    submit.setText(getString(R.string.invite));
                    submit.setEnabled(true);
                    return;
                }
            } else {
                // Other tabs read the picks kept in Choose_Opponents: uId for tab 0, fId for tab 2
                // and tuId for tab 3.
                if (current_tab == 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "submitSelection Case " + "0", "here");
                    uIdd = Choose_Opponents.uId;
                } else if (current_tab == 2) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "submitSelection Case " + "2", "here");
                    uIdd = Choose_Opponents.fId;
                } else if (current_tab == 3) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "submitSelection Case " + "3", "here");
                    uIdd = Choose_Opponents.tuId;
                }

                // Checked in this order: none chosen, then more than one on tab 3, then more than
                // five. So 3 picks on tab 3 get the one-opponent message, and 6 picks on tab 0 get
                // the five-opponent message.
                if (uIdd.size() <= 0) {
                    CommonUtilities.showDialog(getActivity(), "Information", "\nPlease select at least one opponent.", 0, 0);
                    submit.setText(getString(R.string.invite));
                    submit.setEnabled(true);
                    return;
                } else if (uIdd.size() > 1 && current_tab == 3) {
                    CommonUtilities.showDialog(getActivity(), "Information", "You can select maximum 1 opponents.", 0, 0);
                    submit.setText(getString(R.string.invite));
                    submit.setEnabled(true);
                    return;
                } else if (uIdd.size() > 5) {
                    CommonUtilities.showDialog(getActivity(), "Information", "You can select maximum 5 opponents.", 0, 0);
                    submit.setText(getString(R.string.invite));
                    submit.setEnabled(true);
                    return;
                }

                for (int j = 0; j < uIdd.size(); j++) {
                    if (j == 0)
                        userIds = userIds + uIdd.get(j);
                    else
                        userIds = userIds + "," + uIdd.get(j);
                }
            }

            // The joined ids are encoded as UTF-8 bytes with Base64.DEFAULT, which adds line
            // breaks, including a trailing newline, to the encoded text.
            userIds = Base64.encodeToString(userIds.getBytes("UTF-8"), Base64.DEFAULT);
            // The test id is checked only after the ids are built. A null testId throws here and
            // lands in the catch, which restores the button.
            if (testId.equals("")) {
                CommonUtilities.showDialog(getActivity(), "", "Invalid Test Id", 0, 0);
                submit.setText(getString(R.string.invite));
                submit.setEnabled(true);
                return;
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION ", "current_tab " + current_tab);
            // Tabs 0 and 2 post to sendChallenge.php, and tab 3 posts to top_scorer.php with the
            // encoded ids.
            switch (current_tab) {
                case 0:
                    CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION Case " + "0", "here");
                    sendMultiplayerInvitation(CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/sendChallenge.php", userIds);
                    break;
                case 1:

                    break;
                case 2:
                    CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION Case " + "2", "here");
                    sendMultiplayerInvitation(CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/sendChallenge.php", userIds);
                    break;
                case 3:
                    String url = CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/top_scorer.php";
                    CommonUtilities._Log(CommonUtilities.logs.e, "SEND_CHALLENGE_INVITATION ", "userIds " + userIds);
                    startChallengeWithTopper(url, userIds);
                    break;
            }
        } catch (Exception e) {
            // Any failure while collecting, encoding or sending restores the Invite button so the
            // user can try again.
            e.printStackTrace();
            submit.setText(getString(R.string.invite));
            submit.setEnabled(true);
        }
    }

    /*
     send multiplayer request
     */
    private void sendMultiplayerInvitation(String address, String invite_ids) {
        // Nothing is sent while the fragment is detached or hidden. In that case the button keeps
        // its Please Wait state.
        if (!isAdded() || !isVisible()) {
            return;
        }
        // The form is built into the shared parameters field, so it is the form later passed to
        // startChallengeAfterInvitationSent. ideez carries the Base64 id list.
        parameters = new FormBody.Builder();
        parameters.add("direct_challenge", "1");
        parameters.add("ideez", invite_ids);
        parameters.add("btn_pressed", "0");
        parameters.add("tid", testId);
        parameters.add("pid", which_cat);
        parameters.add("directlink", "1");
        parameters.add("pf", "mobile");
        parameters.add("userid", userId);

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            sendInvite = new CallAddr(getActivity(), address, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
            sendInvite.execute();
            // Marks an invite as pending so a no-network broadcast re-enables the Invite button.
            service_hit = 2;

        } else {
            // No network: the button is restored and the list container is handed to
            // CommonUtilities.noNetwork.
            submit.setText(getString(R.string.invite));
            submit.setEnabled(true);
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Sends a computer challenge for a tapped avatar row with its id and level. The reply arrives
     * as SEND_CHALLENGE_INVITATION like the other invites.
     */
    private void startComputerChallenge(String address, String invite_ids, String level) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        parameters = new FormBody.Builder();
        parameters.add("tidChallCom", testId);
        parameters.add("comp_id", invite_ids);
        parameters.add("level", level);
        // The computer's id is kept unencoded in userIds so getWebResponse can pass it on with the
        // reply.
        userIds = invite_ids;
        parameters.add("pid", which_cat);
        parameters.add("pf", "mobile");
        parameters.add("userid", userId);
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            sendInvite = new CallAddr(getActivity(), address, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
            sendInvite.execute();
            service_hit = 2;
        } else {
            // Besides restoring the button, this branch undoes what the row tap did, hiding the
            // loading dialog and showing the container again.
            submit.setText(getString(R.string.invite));
            submit.setEnabled(true);
            CommonUtilities.hideLoading();
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Posts the topper challenge with the encoded id in challangeuid. Its reply goes through the
     * same SEND_CHALLENGE_INVITATION handling with the TOPPER type.
     */
    private void startChallengeWithTopper(String address, String invite_ids) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        parameters = new FormBody.Builder();
        parameters.add("tid", testId);
        parameters.add("pid", which_cat);
        parameters.add("challangeuid", invite_ids);
        parameters.add("pf", "mobile");
        parameters.add("userid", userId);
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            sendInvite = new CallAddr(getActivity(), address, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
            sendInvite.execute();
            service_hit = 2;
        } else {
            submit.setText(getString(R.string.invite));
            submit.setEnabled(true);
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * True when the text parses as either a JSON object or a JSON array. For example "{}" and
     * "[1,2]" pass and "ok" fails.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                // Reached only when object parsing failed. A top-level array also counts as valid
                // here.
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
