/*
 * Shows the user's past challenges, fetched from a history service, and lets them host a new
 * challenge from one of them. Hosting either leads to category selection or runs a chain of web
 * calls that copies the old test and invites its earlier opponents. Each request is a CallAddr
 * built from a shared FormBody with this activity as listener, and getWebResponse branches on the
 * SERVICE_TYPE it is given. Choosing a row runs PLAY_AGAIN, whose reply opens a three-option
 * dialog. Each option sets the shared fields whichCat, testId, flagretake and inviteAndStart, and
 * later replies read them to pick the next call. A broadcast receiver, registered from onResume to
 * onPause, uses service_hit to choose between a full-screen offline layer and a lighter network
 * notice.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.HostNewChallengeAdapter;
import com.TalviMex.android.GATE.classes.ExamLevels;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.CZ_Score_data;
import com.TalviMex.android.GATE.model.HostNewChallengeHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own web-reply listener, its own row click listener and the click handler for
 * the category tiles, the retry button and the dialog's close icon, so all of these events land in
 * its methods.
 */
public class HostNewChallenge extends AppCompatActivity implements OnWebServiceResult, HostNewChallengeAdapter.ClickListener, View.OnClickListener {

    TextView tv_cat1, tv_cat2;
    TextView tv_cat1_name, tv_cat2_name;
    TextView select_cats;
    RelativeLayout parent;
    TextView no_item_text;
    LinearLayout splitter;
    CustomTextviews game_icon;
    FormBody.Builder parameters;
    CallAddr hostChallenge;
    /**
     * Category id of the row picked in the dialog; it is sent as WhichCategory to
     * Create_SimilarTest and as cids to quick generation, and it reaches the waiting screen as
     * cat_id.
     */
    String whichCat = "";
    /**
     * Test id used for similar-test creation; sendMultiplayerInvitation replaces it with the newly
     * generated test id, so the invitation reply forwards the new test to the waiting screen.
     */
    String testId;
    RecyclerView mRecycler;
    /**
     * Rows parsed from the history reply; adapter positions index into this list, so ItemClicked
     * and the dialog buttons read rows by position.
     */
    List<HostNewChallengeHandler> mModels;
    HostNewChallengeHandler handler;
    CustomTextviews no_item;
    HostNewChallengeAdapter adapter;
    LinearLayout cat1_view, cat2_view;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Read by the score card reply: true stores the online opponents and opens category selection,
     * false goes straight on to generateSimilar. The first dialog option sets it false and the
     * second sets it true.
     */
    boolean flagretake = true;
    /**
     * Read by the quick-generation reply: true sends invitations to the collected opponents, false
     * opens the opponent chooser for the new test.
     */
    boolean inviteAndStart = false;
    ProgressDialog pd;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    LinearLayout dailog_parent;
    private String userid = "";
    /**
     * Filled from the main_cat_id preference in gen_similar_service when empty, and sent as pid
     * with invitations whose test id does not contain gen.
     */
    private String catId = "";// main category id during generation
    private String gen_testname;
    private boolean readyDLoad = false;
    /**
     * Raised by refreshScore and lowered by the score card reply, an empty reply or the offline
     * broadcast; while it is true, GEN_SIMILAR replies are ignored and the loading indicator is
     * neither hidden by TEST_GEN_SERVICE nor shown by sendMultiplayerInvitation.
     */
    Boolean keepLoading = false;
    /**
     * Challenge kind taken from the PLAY_AGAIN reply, TOPPER when test_type is topper and NORMAL
     * otherwise, and passed to the waiting screen.
     */
    CommonUtilities.CHALLENGE_TYPE type;
    private RecyclerView recycler;
    /**
     * Code of the last request started: 1 history, 2 play again, 3 score card, 4 similar test.
     * Only the broadcast receiver reads it.
     */
    int service_hit = 0;
    /**
     * Comma-separated ids of online previous opponents, rebuilt from empty on each score card
     * reply.
     */
    String accepters = "";
    /**
     * Row clicked last; it is kept here because the PLAY_AGAIN reply that opens the dialog does
     * not carry the position.
     */
    int ItemClicked_pos = 0;

    View noNetwork;
    TextView try_again, title, message;
    ImageView image, no_network;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_new_challenge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.host_challenge_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Host Challenge");
        toolbar.setTitleTextColor(ContextCompat.getColor(HostNewChallenge.this, R.color.title_color));

        // The category prompt and the splitter stay hidden until a history reply decides what the
        // screen shows.
        select_cats = (TextView) findViewById(R.id.select_cats);
        select_cats.setVisibility(View.GONE);
        tv_cat1 = (TextView) findViewById(R.id.cat1);
        tv_cat2 = (TextView) findViewById(R.id.cat2);
        cat1_view = (LinearLayout) findViewById(R.id.cat1_layout);
        cat2_view = (LinearLayout) findViewById(R.id.cat2_layout);

        tv_cat1_name = (TextView) findViewById(R.id.cat1Name);
        tv_cat2_name = (TextView) findViewById(R.id.cat2Name);
        parent = (RelativeLayout) findViewById(R.id.parent);

        no_item_text = (TextView) findViewById(R.id.no_item2);

        no_network = (ImageView) findViewById(R.id.no_network_new);
        noNetwork = findViewById(R.id.network_layer2);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        CommonUtilities.setTypeface(HostNewChallenge.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        splitter = (LinearLayout) findViewById(R.id.splitter);
        splitter.setVisibility(View.GONE);

        // Progress is shown through CommonUtilities.showLoading, so the layout's own loading views
        // are hidden here and again inside the list layout.
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        // The included list layout holds two recyclers; challenge rows go into hostcz_recyclert,
        // and common_list is kept hidden.
        View view = findViewById(R.id.host_challenge_list);
        recycler = (RecyclerView) view.findViewById(R.id.common_list);
        mRecycler = (RecyclerView) view.findViewById(R.id.hostcz_recyclert);
        mRecycler.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);
        no_item = (CustomTextviews) view.findViewById(R.id.no_item_text);

        mRecycler.setScrollbarFadingEnabled(false);
        mRecycler.setLayoutManager(new LinearLayoutManager(HostNewChallenge.this, LinearLayoutManager.VERTICAL, false));
        view.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        no_item.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        mModels = new ArrayList<>();
        game_icon = (CustomTextviews) findViewById(R.id.game_icon);
        game_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        // History is requested once every view it writes to has been bound.
        getRecentlyPlayedTests();

        cat1_view.setOnClickListener(this);
        cat2_view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts reach the receiver only when their action matches this filter text exactly.
        // This registration pairs with the unregister in onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // When a first category has been saved, its tile shows the first letter of the saved name;
        // cat1_name must then be non-empty, because charAt(0) on an empty string throws.
        if (!SharedPrefManager.getPrefVal(this, "cat1_id").equals("")) {
            tv_cat1.setBackgroundResource(R.drawable.book);
            tv_cat1.setText("" + SharedPrefManager.getPrefVal(this, "cat1_name").charAt(0));
            tv_cat1_name.setText(SharedPrefManager.getPrefVal(this, "cat1_name"));
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then a slide-out animation plays; the toolbar's up
        // arrow reaches here too.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Requests the challenge history for the user id and main_cat_id stored in preferences, and
     * the reply is handled as HOST_NEW_CHALLENGE.
     */
    public void getRecentlyPlayedTests() {
        // Returns at once while the previous history request still reports RUNNING, so repeated
        // Try Again taps do not start overlapping fetches.
        if (hostChallenge != null && hostChallenge.getStatus() == AsyncTask.Status.RUNNING)
            return;
        if (NetworkStatus.getInstance(HostNewChallenge.this).isConnectedToInternet()) {
            // Marks the history request, so an offline broadcast from now on shows the full-screen
            // layer instead of the lighter notice.
            service_hit = 1;
            parameters = new FormBody.Builder();
            parameters.add("user_id", SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id"));
            parameters.add("category_id", SharedPrefManager.getPrefVal(HostNewChallenge.this, "main_cat_id"));
            parameters.add("ischallenge", "true");
            hostChallenge = new CallAddr(HostNewChallenge.this, CommonUtilities.getDomainOneUrl(HostNewChallenge.this) + "/app/exam_prep_app_upgraded/exam_prep.php/challenge_history", parameters, CommonUtilities.SERVICE_TYPE.HOST_NEW_CHALLENGE, this);

            // Brings back the main content and hides the offline layer in case an earlier attempt
            // swapped them.
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);

            CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
            hostChallenge.execute();
        } else {
            // Offline with rows already listed, the list stays and noNetwork is called on the
            // parent; with nothing listed, the offline layer with its Try Again button replaces
            // the content.
            if (mModels.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_item.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // any such exception is caught and logged here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the offline broadcast whose action is the connection message, compared ignoring
     * case. For the history request it hides loading and shows what getRecentlyPlayedTests shows
     * when offline; for the other requests it clears the chain state and shows a notice.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (service_hit == 1) {
                    if (mModels.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                    } else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_item.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    }
                } else {
                    // Lowering keepLoading here lets later replies hide the loading indicator
                    // again after a chain was interrupted.
                    keepLoading = false;
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    };

    /**
     * Dispatches each web reply by its service type. Inside this method the bare name type is the
     * SERVICE_TYPE parameter, while this.type is the challenge kind field. An empty result,
     * whatever the type, clears keepLoading and shows the generic error in place of the list.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        if (result.toString().isEmpty()) {
            keepLoading = false;
            select_cats.setVisibility(View.GONE);
            splitter.setVisibility(View.GONE);
            mRecycler.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        } else {
            switch (type) {
                case HOST_NEW_CHALLENGE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(result);
                        // Each entry of challenge_history becomes one row; a missing key makes
                        // getString or getInt throw JSONException, which skips the rest of the
                        // list and shows the error text.
                        if (object.getInt("success") == 1) {
                            no_item.setVisibility(View.GONE);
                            select_cats.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = object.getJSONArray("challenge_history");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                handler = new HostNewChallengeHandler();
                                handler.setChallengeId(jsonObject.getString("challenge_id"));
                                handler.setttakenid(jsonObject.getString("test_taken_id"));
                                handler.setRank(jsonObject.getInt("rank"));
                                handler.setTestId(jsonObject.getString("test_id"));
                                handler.setTestName(jsonObject.getString("test_name"));
                                handler.setOpponent(jsonObject.getString("challengers"));
                                handler.setPlayAgain(jsonObject.getInt("play_again"));
                                handler.setCategory_id(jsonObject.getString("category_id"));
                                mModels.add(handler);
                            }
                            // A new adapter over the whole list replaces any earlier one, and row
                            // clicks are routed to ItemClicked.
                            adapter = new HostNewChallengeAdapter(HostNewChallenge.this, mModels);
                            adapter.setClickListener(this);
                            mRecycler.setAdapter(adapter);
                            // The divider is added only when the recycler has none, so repeated
                            // history loads do not stack dividers.
                            if (mRecycler.getItemDecorationCount() == 0)
                                mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(HostNewChallenge.this, R.drawable.line), false, true));
                        } else {
                            // With a success value other than 1, the category prompt is still
                            // shown so a challenge can be started from categories, while the list
                            // and splitter are hidden and the server message takes their place.
                            CommonUtilities.hideLoading();
                            select_cats.setVisibility(View.VISIBLE);
                            // FROM_HTML_MODE_LEGACY exists only from API 24 (N); below that the
                            // one-argument fromHtml is used. The same split appears for every
                            // server message in this method.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(Html.fromHtml(object.getString("message")));
                            }

                            no_item_text.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // parameters holds the form of whichever request was built last, since
                        // every request method replaces it, and that form is sent with the report.
                        CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                        CommonUtilities.hideLoading();
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        no_item_text.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.hideLoading();
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        no_item_text.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    }
                    break;
                // Reply to send_challenge_invitation. On success it opens the waiting screen with
                // the server's challenge and test-taken ids, the generated test from testId and
                // the category from whichCat.
                case SEND_CHALLENGE_INVITATION:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 1) {
                            String ttid = object.getString("test_taken");
                            String chlngID = object.getString("challenge_id");
                            int isMock = object.getInt("isMock");
                            int lang = object.getInt("lang");
                            String categoryId = whichCat;
                            Intent intent = new Intent(HostNewChallenge.this, Challenge_Zone_Waiting.class);
                            intent.putExtra("test_id", testId);
                            CommonUtilities._Log(CommonUtilities.logs.e, "type", "type= " + this.type);
                            // this.type is the kind set by the PLAY_AGAIN reply that led to this
                            // chain.
                            intent.putExtra("challenge_type", this.type);
                            intent.putExtra("challenge_flag", true);
                            intent.putExtra("challenge_id", chlngID);
                            intent.putExtra("ttakenId", ttid);
                            intent.putExtra("isMock", isMock);
                            intent.putExtra("lang", lang);
                            intent.putExtra("user_id", SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id"));
                            intent.putExtra("cat_id", categoryId);

                            startActivity(intent);
                        } else {
                            // A refused invitation is shown in no_item, the text view inside the
                            // list layout, not in no_item_text, which the history reply uses.
                            select_cats.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item.setText(Html.fromHtml(object.getString("message")));
                            }
                            no_item.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // On a JSON failure a report is sent and no_item is shown with whatever
                        // text it already holds.
                        CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    } catch (Exception e) {
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    }
                    break;
                case GEN_SIMILAR:
                    CommonUtilities.hideLoading();
                    // The reply is acted on only while keepLoading is false. refreshScore sets it
                    // true and the score card's reply clears it.
                    if (!keepLoading) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any positive success value leads on to quick generation through
                            // gen_similar_service, with readyDLoad cleared first; zero or below
                            // shows the msg field in a dialog.
                            if (object.getInt("success") > 0) {
                                readyDLoad = false;
                                gen_similar_service();
                            } else {
                                CommonUtilities.hideLoading();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(object.getString("msg"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                                } else {
                                    CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(object.getString("msg")), 1, 0);
                                }
                            }
                        } catch (JSONException e) {
                            CommonUtilities.hideLoading();
                            CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            CommonUtilities.hideLoading();
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reply to quick_generate from downlink. It may show the server message first,
                // then either invites the collected opponents to the new test or opens the
                // opponent chooser for it.
                case TEST_GEN_SERVICE:
                    parent.setVisibility(View.VISIBLE);
                    // The indicator is hidden here only while keepLoading is false.
                    if (!keepLoading)
                        CommonUtilities.hideLoading();
                    try {
                        if (result.toString().isEmpty()) {
                            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                        } else {
                            JSONObject object = new JSONObject(result);
                            String arg2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(object.getString("message"));
                            // The lowered text from caseSmall is used only for the check below;
                            // the dialog shows the original HTML message.
                            String msg = CommonUtilities.caseSmall(arg2);
                            if (!keepLoading)
                                CommonUtilities.hideLoading();
                            // A message that is empty or equals success, ignoring case, shows
                            // nothing. Any other message shows a dialog, and the steps below still
                            // run either way.
                            if (!msg.isEmpty() && !msg.equalsIgnoreCase("success")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                                } else {
                                    CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(object.getString("message")), 1, 0);
                                }

                            }
                            // True only after the first dialog option, whose score card reply
                            // collected the online opponent ids in accepters.
                            if (inviteAndStart) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "sendinvi", "accepters= " + accepters + " encoded= " + Base64.encodeToString(accepters.getBytes(), Base64.DEFAULT));
                                // The ids are Base64-encoded with DEFAULT flags, which break long
                                // lines and end the text with a line feed; for example 11,12
                                // becomes MTEsMTI= followed by that line feed. newtestid names the
                                // generated test.
                                sendMultiplayerInvitation(CommonUtilities.getDomainOneUrl(HostNewChallenge.this)
                                        + "/app/exam_prep_app_upgraded/exam_prep.php/send_challenge_invitation", Base64.encodeToString(accepters.getBytes(), Base64.DEFAULT), object.getString("newtestid"));
                            } else {
                                CommonUtilities.hideLoading();
                                // counter_flag is stored as 1 before leaving, and the chooser
                                // receives the id of the new test.
                                SharedPrefManager.setIntPrefVal(HostNewChallenge.this, "counter_flag", 1);
                                try {
                                    Intent intent = new Intent(HostNewChallenge.this, Choose_Opponents.class);
                                    intent.putExtra("test_id", object.getString("newtestid"));
                                    // CLEAR_TOP combined with finish removes this screen from the
                                    // back stack, so going back from the chooser does not return
                                    // here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtilities.hideLoading();
                                    CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                    } catch (Exception e) {
                        CommonUtilities.hideLoading();
                    }
                    break;
                case PLAY_AGAIN:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(result);
                        // The challenge kind is read before success is checked, so it is set even
                        // when the reply refuses play again.
                        if (object.getString("test_type").equalsIgnoreCase("topper")) {
                            this.type = CommonUtilities.CHALLENGE_TYPE.TOPPER;
                        } else {
                            this.type = CommonUtilities.CHALLENGE_TYPE.NORMAL;
                        }
                        // success 1 opens the full dialog; any other value opens it with rows row1
                        // and row2 hidden.
                        if (object.getInt("success") == 1) {
                            hostCzDialog(true);
                        } else {
                            hostCzDialog(false);
                        }
                    } catch (JSONException e) {
                        // A malformed reply only sends a report; loading was already hidden above
                        // and no dialog opens.
                        CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to score_cards from refreshScore. The stored acceptors preference and the
                // accepters field are cleared first, and keepLoading drops so that the GEN_SIMILAR
                // reply that may follow is acted on.
                case FETCH_SCORE_CARD:
                    SharedPrefManager.setPrefVal(HostNewChallenge.this, "acceptors", "");
                    accepters = "";
                    keepLoading = false;
                    try {
                        ArrayList<CZ_Score_data> data = new ArrayList<>();
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 1) {
                            JSONArray array = object.getJSONArray("accepters");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObjectaa = (JSONObject) array.get(i);

                                // Each opponent's fields are copied as strings; a missing key
                                // throws JSONException and stops the whole loop before any step
                                // below runs.
                                CZ_Score_data opponent_data = new CZ_Score_data();
                                String rank = jsonObjectaa.getString("rank");

                                opponent_data.setAccuracy(jsonObjectaa.getString("accuracy"));
                                opponent_data.setAttempt(jsonObjectaa.getString("attempt"));
                                opponent_data.setCorrect(jsonObjectaa.getString("correct"));
                                opponent_data.setRank(rank);
                                opponent_data.setUserImage(jsonObjectaa.getString("image"));
                                opponent_data.setUserName(jsonObjectaa.getString("name"));
                                opponent_data.setScore(jsonObjectaa.getString("score"));

                                data.add(opponent_data);
                                /*for sending invitation*/
                                if (accepters.isEmpty()) {
                                    // Only opponents reported online, other than the signed-in
                                    // user, are collected. The first collected id is added bare and
                                    // later ones add a leading comma, so online users 11 and 12
                                    // give "11,12".
                                    if (jsonObjectaa.getInt("online_status") == 1 && !SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id").equalsIgnoreCase(jsonObjectaa.getString("userid"))) {
                                        accepters += jsonObjectaa.getString("userid");
                                    }
                                } else {
                                    if (jsonObjectaa.getInt("online_status") == 1 && !SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id").equalsIgnoreCase(jsonObjectaa.getString("userid"))) {
                                        accepters += "," + jsonObjectaa.getString("userid");
                                    }
                                }
                            }

                            CommonUtilities._Log(CommonUtilities.logs.e, "accepters", "accepters= " + accepters);
                            // With at least one online opponent, flagretake picks the next step:
                            // true saves the ids under acceptors and opens category selection in
                            // challenge mode, false continues straight to generateSimilar.
                            if (!accepters.equals("")) {
                                if (flagretake) {
                                    CommonUtilities.hideLoading();
                                    flagretake = true;
                                    SharedPrefManager.setPrefVal(HostNewChallenge.this, "acceptors", accepters);
                                    startActivity(new Intent(HostNewChallenge.this, ExamLevels.class).putExtra("ischallenge", true));
                                } else {
                                    generateSimilar();
                                }
                            } else {
                                // With no online opponent the chain stops here with an info
                                // dialog, and the acceptors preference stays empty.
                                CommonUtilities.hideLoading();
                                CommonUtilities.showDialog(HostNewChallenge.this, "info", "No previous opponent  is online", 1, 0);
                            }
                        } else {
                            // A success value other than 1 shows the server message as a snackbar
                            // over the parent.
                            CommonUtilities.hideLoading();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnack(parent, "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnack(parent, "" + Html.fromHtml(object.getString("message")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.hideLoading();
                        CommonUtilities.sendErrorReport(HostNewChallenge.this, type, parameters, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.hideLoading();
                    }
                    break;
            }
        }
    }

    /**
     * Posts the invitation for the generated test to the given url, and the reply is handled as
     * SEND_CHALLENGE_INVITATION. Inside this method the accepters parameter, already
     * Base64-encoded, hides the field of the same name.
     */
    private void sendMultiplayerInvitation(String url, String accepters, String test_id) {
        parameters = new FormBody.Builder();
        parameters.add("direct_challenge", "" + 1);
        parameters.add("invited_users", accepters);
        parameters.add("btn_pressed", "" + 0);
        parameters.add("test_id", test_id);
        // The test id is kept so the invitation reply can forward it to the waiting screen.
        testId = test_id;
        // Test ids containing gen send an empty pid; all others send catId.
        if (!test_id.contains("gen"))
            parameters.add("pid", catId);
        else
            parameters.add("pid", "");
        parameters.add("directlink", "" + 1);
        parameters.add("pf", "mobile");
        // userid was filled in gen_similar_service, which runs before the generation reply that
        // leads here.
        parameters.add("user_id", userid);
        parameters.add("ischallenge", "true");

        if (NetworkStatus.getInstance(HostNewChallenge.this).isConnectedToInternet()) {
            CallAddr dLink = new CallAddr(HostNewChallenge.this, url, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
            // Loading is shown here only when keepLoading is false.
            if (!keepLoading)
                CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
            dLink.execute();
        } else
            CommonUtilities.noNetwork(parent);
    }

    /**
     * Fills userid, catId and a default test name, shows loading, then calls downlink. catId and
     * gen_testname are filled only when empty, so they keep their first values for the life of the
     * screen.
     */
    private void gen_similar_service() {
        userid = SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id");
        if (TextUtils.isEmpty(catId))
            catId = SharedPrefManager.getPrefVal(HostNewChallenge.this, "main_cat_id");
        if (!readyDLoad) {
            CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
        } else {
            CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
        }
        if (TextUtils.isEmpty(gen_testname))
            gen_testname = "Test_" + DateFormat.format("MMMM,dd hh:mm", new Date()).toString();

        downlink();
    }

    /**
     * Posts the quick_generate action to the second domain, with whichCat as the category list and
     * userid from gen_similar_service, and the reply is handled as TEST_GEN_SERVICE. A failure
     * while building or starting the call is only logged, which leaves any loading indicator
     * showing.
     */
    protected void downlink() {
        try {
            String url = CommonUtilities.getDomainTwoUrl(HostNewChallenge.this) + "/app/utils/mobapp_tg.php";
            parameters = new FormBody.Builder();
            parameters.add("action", "quick_generate");
            parameters.add("userid", "" + userid);
            parameters.add("cids", whichCat);
            parameters.add("newApi", "1");
            parameters.add("app_flag", String.valueOf(0));
            parameters.add("app_flag_final", String.valueOf(20));
            parameters.add("ischallenge", "true");
            CommonUtilities._Log(CommonUtilities.logs.e, "action", "quick_generate");
            CommonUtilities._Log(CommonUtilities.logs.e, "userid", "" + userid);
            CommonUtilities._Log(CommonUtilities.logs.e, "cids", whichCat);
            CommonUtilities._Log(CommonUtilities.logs.e, "newApi", "1");
            CommonUtilities._Log(CommonUtilities.logs.e, "app_flag", String.valueOf(0));
            CommonUtilities._Log(CommonUtilities.logs.e, "app_flag_final", String.valueOf(20));
            new CallAddr(HostNewChallenge.this, url, parameters, CommonUtilities.SERVICE_TYPE.TEST_GEN_SERVICE, this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds the home action from menuwithhome to the toolbar menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInf = getMenuInflater();
        menuInf.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home starts the dashboard with NEW_TASK and CLEAR_TOP, so screens above an existing
     * dashboard are cleared; the up arrow goes through onBackPressed to get the same slide
     * animation. Both cases then reach the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(HostNewChallenge.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case android.R.id.home:
                HostNewChallenge.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only action code 2 from the adapter is handled, and other codes are ignored. The position is
     * saved for the dialog that the PLAY_AGAIN reply will open.
     */
    @Override
    public void ItemClicked(View view, int position, int action) {

        if (action == 2) {
            ItemClicked_pos=position;
            checkToDisplayInDialog(mModels.get(position).getChallenge_id());
        }
    }

    /**
     * Asks the play_again service about the chosen challenge, and the reply sets the challenge
     * kind and opens the dialog. Offline, noNetwork is shown and nothing is requested.
     */
    void checkToDisplayInDialog(String chlng_id) {
        if (NetworkStatus.getInstance(HostNewChallenge.this).isConnectedToInternet()) {
            service_hit = 2;
            parameters = new FormBody.Builder();
            parameters.add("chlng_id", chlng_id);
            parameters.add("ischallenge", "true");
            CallAddr addr = new CallAddr(HostNewChallenge.this,
                    CommonUtilities.getDomainOneUrl(HostNewChallenge.this)
                            + "/app/exam_prep_app_upgraded/exam_prep.php/play_again", parameters, CommonUtilities.SERVICE_TYPE.PLAY_AGAIN, this);
            CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
            addr.execute();
        } else
            CommonUtilities.noNetwork(parent);
    }

    /**
     * Builds the choose-to-play dialog for the row in ItemClicked_pos. The position is copied into
     * a final local when the dialog is built, so its buttons act on that row even if another row
     * is clicked before they are pressed. The dialog is stored in the dialog field so the cross
     * icon, the third option and refreshScore can dismiss it.
     */
    void hostCzDialog(boolean isPlayAgain) {
        final int position = ItemClicked_pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(HostNewChallenge.this);
        View view = LayoutInflater.from(HostNewChallenge.this).inflate(R.layout.dialog_host_challenge, parent, false);
        dailog_parent = (LinearLayout) view.findViewById(R.id.dialog_parent);
        View headerView = view.findViewById(R.id.dialog_title);
        LinearLayout row1 = (LinearLayout) view.findViewById(R.id.row1);
        LinearLayout row2 = (LinearLayout) view.findViewById(R.id.row2);
        // When play again is refused, rows row1 and row2 are hidden.
        if (!isPlayAgain) {
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
        }
        CustomTextviews cross = (CustomTextviews) headerView.findViewById(R.id.cross_icon);
        cross.setTypeface(CommonUtilities.getTypeface(HostNewChallenge.this, CommonUtilities.TYPE_FACE.ICON_FONT));
        CustomTextviews headerText = (CustomTextviews) headerView.findViewById(R.id.dialog_title_text);
        headerText.setText("Choose to play");

        TextView SoST = (TextView) view.findViewById(R.id.SOST);
        TextView SoDT = (TextView) view.findViewById(R.id.SODT);
        TextView DoST = (TextView) view.findViewById(R.id.DOST);
        CustomTextviews topicIcon = (CustomTextviews) view.findViewById(R.id.topic_icon);
        CustomTextviews opponentIcon = (CustomTextviews) view.findViewById(R.id.opponent_icon);
        topicIcon.setTypeface(CommonUtilities.getTypeface(HostNewChallenge.this, CommonUtilities.TYPE_FACE.EXAMPREP));
        opponentIcon.setTypeface(CommonUtilities.getTypeface(HostNewChallenge.this, CommonUtilities.TYPE_FACE.EXAMPREP));

        // The cross icon goes through the activity's onClick, which dismisses the stored dialog.
        cross.setOnClickListener(this);
        // First option, invite and start. Clearing flagretake makes the score card reply go on to
        // generateSimilar, and setting inviteAndStart makes the generation reply send invitations.
        // The calls run in order: score_cards, Create_SimilarTest, quick_generate,
        // send_challenge_invitation, then the waiting screen.
        SoST.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inviteAndStart = true;
                flagretake = false;
                whichCat = mModels.get(position).getCategory_id();
                testId = mModels.get(position).getTestId();
                // The row's challenge id and test-taken id are saved in preferences before the
                // score cards are requested.
                SharedPrefManager.setPrefVal(HostNewChallenge.this, "challenge_id", mModels.get(position).getChallengeId());
                SharedPrefManager.setPrefVal(HostNewChallenge.this, "test_taken", mModels.get(position).getttakenid());
                refreshScore(mModels.get(position).getTestName(), mModels.get(position).getTestId(), mModels.get(position).getChallengeId(), mModels.get(position).getttakenid());
            }
        });
        // Second option: with flagretake set, the score card reply saves the online opponents and
        // opens category selection instead of generating a test.
        SoDT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flagretake = true;
                whichCat = mModels.get(position).getCategory_id();
                testId = mModels.get(position).getTestId();
                // main_cat_id is overwritten with the row's category, so a later
                // getRecentlyPlayedTests or gen_similar_service reads the new category.
                SharedPrefManager.setPrefVal(HostNewChallenge.this, "main_cat_id", whichCat);
                SharedPrefManager.setPrefVal(HostNewChallenge.this, "challenge_id", mModels.get(position).getChallengeId());
                SharedPrefManager.setPrefVal(HostNewChallenge.this, "test_taken", mModels.get(position).getttakenid());
                refreshScore(mModels.get(position).getTestName(), mModels.get(position).getTestId(), mModels.get(position).getChallengeId(), mModels.get(position).getttakenid());
            }
        });
        // Third option: skips the score card and asks for a similar test directly; with
        // inviteAndStart false, the generation reply opens the opponent chooser.
        DoST.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                inviteAndStart = false;
                whichCat = mModels.get(position).getCategory_id();
                testId = mModels.get(position).getTestId();
                generateSimilar();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests score cards for the given test, challenge and test-taken ids, and the reply is
     * handled as FETCH_SCORE_CARD. Offline, only a toast appears and the dialog stays open.
     */
    public void refreshScore(String testname, String testId, String chlgid, String ttakenid) {
        if (NetworkStatus.getInstance(HostNewChallenge.this).isConnectedToInternet()) {
            if (dialog != null)
                dialog.dismiss();
            // Raising keepLoading here makes any GEN_SIMILAR reply that arrives before the score
            // card reply be ignored.
            keepLoading = true;
            service_hit = 3;
            parameters = new FormBody.Builder();
            parameters.add("userid", SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id"));
            parameters.add("testid", testId);
            parameters.add("chlng_id", chlgid);
            parameters.add("testtaken_id", ttakenid);
            parameters.add("ischallenge", "true");
            CallAddr addr = new CallAddr(HostNewChallenge.this, CommonUtilities.getDomainOneUrl(HostNewChallenge.this)
                    + "/app/exam_prep_app_upgraded/exam_prep.php/score_cards", parameters, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, this);
            CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
            addr.execute();
        } else {
            CommonUtilities.showToast(HostNewChallenge.this, "Please check your internet connection.");
        }
    }

    /**
     * Asks Create_SimilarTest for a copy of testId in category whichCat, and the reply is handled
     * as GEN_SIMILAR, which on success starts quick generation. Offline, noNetwork is shown
     * instead.
     */
    protected void generateSimilar() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            service_hit=4;
            parameters = new FormBody.Builder();
            parameters.add("testids", testId);
            parameters.add("userid", SharedPrefManager.getPrefVal(HostNewChallenge.this, "user_id"));
            parameters.add("mode", "app");
            parameters.add("WhichCategory", whichCat);
            parameters.add("ischallenge", "true");
            CallAddr addr = new CallAddr(HostNewChallenge.this,
                    CommonUtilities.getDomainOneUrl(HostNewChallenge.this)
                            + "/app/exam_prep_app_upgraded/exam_prep.php/Create_SimilarTest",
                    parameters, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            CommonUtilities.showLoading(HostNewChallenge.this, "Loading...", null, false);
            addr.execute();
        } else
            CommonUtilities.noNetwork(parent);
    }

    /**
     * Both category tiles open category selection in challenge mode, Try Again repeats the history
     * fetch, and the cross icon dismisses the dialog field, which hostCzDialog has set before that
     * icon can be clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cat1_layout:
                startActivity(new Intent(HostNewChallenge.this, ExamLevels.class).putExtra("ischallenge", true));
                break;
            case R.id.cat2_layout:
                startActivity(new Intent(HostNewChallenge.this, ExamLevels.class).putExtra("ischallenge", true));
                break;
            case R.id.try_again:
                getRecentlyPlayedTests();
                break;
            case R.id.cross_icon:
                dialog.dismiss();
                break;
        }
    }
}
