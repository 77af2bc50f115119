/*
 * Shows the test list for one product inside a hosting activity and keeps it current. Each resume
 * clears the shared static TestListAdapter1.data list and sends the test_list request. The reply
 * reaches getWebResponse, which hands a non-empty body to setResult to rebuild the rows.
 * Connection failures arrive as a broadcast, and the receiver uses Tests.service_hit to decide
 * whether the list request or an adapter download failed. Try Again and the adapter's RefreshList
 * callback both repeat the request.
 */
package com.TalviMex.android.GATE.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.TestListAdapter1;
import com.TalviMex.android.GATE.classes.Tests;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.TestListModel;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Tests" tab of TestsNew: the test list of Tests as a fragment, with the same test_list
 * request and the same row adapter. The adapter reports download state through Tests.service_hit
 * and Tests.tests_page, so this fragment points tests_page at its own page.
 */
public class ObjectiveTestFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, TestListAdapter1.RefreshListener {

    View view;
    RecyclerView test_list;
    RelativeLayout parent;
    TestListAdapter1 adapter;
    DBHelper dbHelper;
    TextView no_item_text, title, message, try_again;
    ImageView no_network, image;
    View noNetwork;
    /**
     * The last request body is kept so a parse failure can be reported together with the
     * parameters that produced it.
     */
    FormBody.Builder param;
    /**
     * These values come from the fragment arguments and are sent unchanged with each test_list
     * request.
     */
    String category_id, exam_level_id, sub_cat_id, product_id;
    boolean ischallenge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common, container, false);

        test_list = (RecyclerView) view.findViewById(R.id.recyclerView);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        no_item_text = (TextView) view.findViewById(R.id.no_item_text);
        no_network = (ImageView) view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Tests.tests_page is static, so it is set here and again on every resume in case another
        // page pointed it elsewhere in the meantime.
        Tests.tests_page = parent;
        dbHelper = CommonUtilities.getDBObject(getActivity());

        // The fragment must be created with arguments; a null bundle throws on the first
        // getString.
        Bundle bundle = getArguments();
        category_id = bundle.getString("category_id");
        exam_level_id = bundle.getString("exam_level_id");
        sub_cat_id = bundle.getString("sub_cat_id");
        product_id = bundle.getString("product_id");
        ischallenge = bundle.getBoolean("ischallenge");

        // The adapter reads ischallenge from the hosting activity's intent, which carries the same
        // extras as these arguments.
        adapter = new TestListAdapter1(getActivity());
        adapter.setClickListener(this);
        test_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        test_list.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action string is the same text as the no-network toast; the receiver is registered
        // for the resumed period only.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Objective Tests Fragment");

        // As in Tests, the rows are fetched again on every resume, so a test taken meanwhile shows
        // as attempted.
        Tests.tests_page = parent;
        // The row list is static and shared with the adapter, so it is emptied and the
        // RecyclerView notified before new rows load; otherwise stale rows from another page would
        // show.
        TestListAdapter1.data.clear();
        adapter.notifyDataSetChanged();
        getTestList();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering is guarded so that a pause without a matching registration does not
            // crash.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the test_list request for this product. Offline with rows showing, a notice appears
     * over the page; with no rows, the no-network layer replaces the list.
     */
    public void getTestList() {
        // The request can be triggered after the fragment has detached or before its view exists;
        // in either case nothing is sent.
        if (getActivity() == null || view == null) {
            return;
        }

        param = new FormBody.Builder();
        param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        param.add("category_id", category_id);
        param.add("exam_level_id", exam_level_id);
        param.add("sub_cat_id", sub_cat_id);
        // The boolean is sent as the text "true" or "false".
        param.add("ischallenge", ischallenge + "");
        param.add("prod_id", product_id);

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // Value 1 tells the receiver that the pending request is the list itself and not one
            // of the adapter's downloads.
            Tests.service_hit = 1;
            CallAddr getTestList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", param, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
            no_network.setVisibility(View.GONE);
            test_list.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // The loading dialog stays up until getWebResponse hides it, or until the receiver
            // hides it when no rows exist.
            CommonUtilities.showLoading(getActivity(), "Loading...", null, false);
            getTestList.execute();
        } else {
            // When offline, the choice depends on whether rows are already shown: with rows only a
            // notice is placed over the page, and with none the full no-network layer is shown.
            if (TestListAdapter1.data.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                showNoNetwork();
            }
        }
    }

    private void showNoNetwork() {
        no_network.setVisibility(View.GONE);
        test_list.setVisibility(View.GONE);
        no_item_text.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
        image.setImageResource(R.drawable.nonetwork_img);
        title.setText("Oops!");
        message.setText("Please check your internet connection.");
        try_again.setText("Try Again");
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same handling as Tests: 1 is the list request, 2 and 3 are the adapter's downloads.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (Tests.service_hit == 1) {
                    // With rows the list stays visible, and a toast plus an indefinite notice
                    // report the failure; with no rows the loading dialog closes and the
                    // no-network layer replaces the list.
                    if (TestListAdapter1.data.size() > 0) {
                        adapter.delEntries();
                        adapter.downloading = false;
                        CommonUtilities.showToast(context, "Please check your internet connection.");
                        adapter.notifyDataSetChanged();
                        CommonUtilities.noNetworkIndefinite(parent);
                    } else {
                        CommonUtilities.hideLoading();
                        showNoNetwork();
                    }
                } else if (Tests.service_hit == 2 || Tests.service_hit == 3) {
                    // For download failures, the notice appears only if the adapter was still
                    // downloading.
                    if (adapter != null && adapter.downloading) {
                        adapter.delEntries();
                        adapter.downloading = false;
                        CommonUtilities.noNetworkIndefinite(parent);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE msg) {
        // A reply that arrives after the fragment has detached is dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg) {
            case TEST_LIST:
                CommonUtilities.hideLoading();
                // An empty body is treated as a failed call and shows the error layer with Retry;
                // tapping Retry reaches onClick and sends the request again.
                if (result.isEmpty()) {
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong");
                    test_list.setVisibility(View.GONE);
                } else {
                    setResult(result, msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses a test_list reply exactly as Tests does: success 0 shows the message, otherwise the
     * rows replace the list.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE msg) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.getInt("success") == 0) {
                // From API 24 the mode-taking fromHtml is used; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    no_item_text.setText(Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    no_item_text.setText(Html.fromHtml(json.getString("message")));
                }
                test_list.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
            } else {
                // A reply that lacks test_list throws JSONException here and is reported by the
                // first catch.
                JSONArray tlistArr = json.getJSONArray("test_list");
                test_list.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);

                // Clearing again means the reply replaces the rows instead of being appended after
                // rows that loaded meanwhile.
                TestListAdapter1.data.clear();
                adapter.notifyDataSetChanged();

                for (int x = 0; x < tlistArr.length(); x++) {
                    TestListModel thandler = new TestListModel();
                    JSONObject tlistObj = tlistArr.getJSONObject(x);
                    // test_taken_id, is_header, analysis_link and challenge_id are optional; every
                    // other key is required, and a missing one throws, which ends the loop. If the
                    // third row lacks "name", the first two rows stay shown and an error report is
                    // sent.
                    if (tlistObj.has("test_taken_id")) {
                        thandler.setTest_taken_id(tlistObj.getString("test_taken_id"));
                    }
                    thandler.setTestId(tlistObj.getString("id"));
                    thandler.setTestName(tlistObj.getString("name"));
                    thandler.setUnlocked(tlistObj.getInt("unlocked"));
                    thandler.setTotalTime(tlistObj.getInt("total_time"));
                    thandler.setIsMock(tlistObj.getInt("isMock"));
                    thandler.setLanguage(tlistObj.getInt("lang"));
                    thandler.setTestDate(tlistObj.getString("date"));
                    thandler.setSectionCount(tlistObj.getInt("section_cnt"));
                    thandler.setPlayAsChallenge(tlistObj.getInt("play_as_challange"));
                    thandler.setProcessBarViisibility(false);
                    thandler.setDataDownloaded(false);
                    thandler.setIs_header(tlistObj.has("is_header") ? tlistObj.getInt("is_header") : 0);
                    thandler.setAnalysis_link(tlistObj.has("analysis_link") ? tlistObj.getString("analysis_link") : "");
                    thandler.setOnlineOfflineMode(tlistObj.getString("offline_online"));
                    // offline_online "1" gives a row with no link and "Take Test"; any other
                    // value, for example "0", takes the row's link and shows "Download".
                    if (tlistObj.getString("offline_online").equals("1")) {
                        thandler.setLink("");
                        thandler.setActionBtnText("Take Test");
                    } else {
                        thandler.setLink(tlistObj.getString("link"));
                        thandler.setActionBtnText("Download");
                    }
                    thandler.setProgress(0);
                    if (tlistObj.has("challenge_id")) {
                        thandler.setChallenge_id(tlistObj.getString("challenge_id"));
                    }
                    thandler.setAttempted(tlistObj.getInt("attempted"));
                    thandler.setTotalQuestions(tlistObj.getInt("num_ques"));
                    thandler.setHandle(tlistObj.getInt("handle"));

                    // Attempted tests always show the action button; otherwise only a test stored
                    // locally for this user does.
                    if (tlistObj.getInt("attempted") == 1) {
                        thandler.setAction_btn_visibility(true);
                        thandler.setDownloadVisibility(false);
                    } else {
                        thandler.setAction_btn_visibility(false);
                        // A test counts as stored locally when test_json has a row for this test
                        // id and user. Both values are quoted by sqlEscapeString, so an id of 12
                        // becomes test_id = '12'.
                        if (dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(tlistObj.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(getActivity(), "user_id")))) > 0) {
                            thandler.setAction_btn_visibility(true);
                        } else {
                            thandler.setDownloadVisibility(false);
                        }
                    }

                    adapter.addItem(thandler);
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are reported to the server along with the request and reply; other
            // exceptions are just printed.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getActivity(), msg, param, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the try_again view registers this listener.
        if (v.getId() == try_again.getId()) {
            getTestList();
        }
    }

    /**
     * Called by the adapter after tests were removed from the device.
     */
    @Override
    public void RefreshList() {
        // Same refresh as a resume, without re-registering the receiver or tracking the screen.
        TestListAdapter1.data.clear();
        adapter.notifyDataSetChanged();
        getTestList();
    }
}
