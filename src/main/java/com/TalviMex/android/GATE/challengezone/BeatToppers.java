/*
 * Activity that loads a list of topper challenges from a web service, shows it in a RecyclerView
 * and starts a challenge when a row is tapped. Both requests are sent through CallAddr with this
 * activity as the result listener, and getWebResponse branches on the SERVICE_TYPE to parse either
 * the list reply or the start-challenge reply. service_hit records which request was sent last, so
 * the broadcast receiver, active between onStart and onStop, can choose how to show a network
 * failure. dList is shared state: the list reply fills it, row clicks read from it, and whether it
 * is empty decides between the full-screen offline layer and CommonUtilities.noNetwork(parent).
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.BeatTopperAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.BeatTopperHandler;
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

/**
 * Serves as its own web-service callback, row click listener and click listener for the try-again
 * button.
 */
public class BeatToppers extends AppCompatActivity implements OnWebServiceResult, BeatTopperAdapter.ClickListener, View.OnClickListener {

    Toolbar toolbar;
    RecyclerView mRecycler;
    /**
     * Form body of the most recent request; each request replaces it, and JSON error reports send
     * whatever it holds at that moment.
     */
    FormBody.Builder parameters;
    /**
     * Rows from the last successful list reply; each such reply clears and refills it, and
     * ItemClicked reads it by adapter position.
     */
    List<BeatTopperHandler> dList;
    CallAddr webCall;
    RelativeLayout parent;
    CustomTextviews no_itm;
    TextView no_item_text;
    ProgressBar loading;

    /**
     * This class only ever hides no_network; noNetwork is the offline layer whose image, title,
     * message and try_again fields are filled in when there are no rows to keep on screen.
     */
    ImageView no_network;
    View noNetwork;
    ImageView image;
    TextView message, try_again, title;

    /**
     * 1 while the list request is the latest, 2 after a start-challenge request, 0 when none was
     * sent or the device was offline with an empty list; the receiver does nothing for 0.
     */
    private int service_hit = 0;

    // Shows the no-network screen when the network layer broadcasts a connection failure
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered with this same string as its filter action, so this check
            // passes for each delivered broadcast; the comparison ignores case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (service_hit == 1) {
                    // When rows are already shown they stay and only noNetwork(parent) is called;
                    // otherwise the empty screen is swapped for the offline layer.
                    if (dList.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                    } else {
                        // Dismisses the spinner that getToppersList showed before sending the
                        // request.
                        CommonUtilities.hideLoading();
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_itm.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.GONE);
                    }
                } else if (service_hit == 2) {
                    if (dList.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                    } else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        CommonUtilities.hideLoading();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        parent = (RelativeLayout) findViewById(R.id.common_list_class);

        // Created before getToppersList runs, because its offline branch reads the list size.
        dList = new ArrayList<>();
        no_item_text = (TextView) findViewById(R.id.no_item_text_new);
        no_itm = (CustomTextviews) findViewById(R.id.no_item_text);
        no_itm.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        mRecycler = (RecyclerView) findViewById(R.id.common_list);

        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setTitle("Beat Toppers");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected and acts like back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        // onClick routes this button to getToppersList, so the offline layer can retry the load.
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        toolbar.setTitleTextColor(
                ContextCompat.getColor(this, R.color.title_color));

        // Loads at creation; with no connection this shows the offline layer straight away.
        getToppersList();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the closing screen out to the right.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Sends the list request for the stored user and main category, or shows the offline state
     * when there is no connection; the reply arrives in getWebResponse as FETCH_TOPPER_LIST.
     */
    public void getToppersList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            service_hit = 1;
            // A fresh builder, so fields from an earlier row click are not sent with the list
            // request.
            parameters = new FormBody.Builder();
            parameters.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            parameters.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));

            // The activity is passed both as context and as OnWebServiceResult; the service type
            // tells getWebResponse which reply it holds.
            webCall = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/beat_toppers", parameters, CommonUtilities.SERVICE_TYPE.FETCH_TOPPER_LIST, this);

            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);

            // The list is hidden while loading; the FETCH_TOPPER_LIST branch makes it visible
            // again.
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(BeatToppers.this, "Loading...", null, false);

            webCall.execute();
        } else {
            // Offline with rows already loaded keeps them on screen and only signals the lost
            // connection.
            if (dList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                // Reset so a later failure broadcast is ignored until a new request is sent.
                service_hit = 0;
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_itm.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so failure broadcasts are handled only while the
        // activity is started.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // only printed.
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {

        // An empty reply is treated as a failure of either request and shows the generic error
        // text.
        if (result.toString().isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        } else {
            switch (service) {
                case FETCH_TOPPER_LIST:
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(result);
                        // success 0 carries a server message as HTML; concatenating with "" turns
                        // the rendered Spanned into plain text.
                        if (object.getInt("success") == 0) {
                            no_item_text.setVisibility(View.VISIBLE);
                            // API 24 and later need the mode argument; older versions use the
                            // one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                no_item_text.setText(Html.fromHtml(object.getString("message")) + "");
                            }
                        } else {
                            // Cleared first so a retry replaces the rows instead of appending
                            // duplicates.
                            dList.clear();
                            // Every field below is read with getString or getInt, so one missing
                            // or mistyped field throws JSONException and the whole list is dropped
                            // by the catch below.
                            JSONArray jsonArray = object.getJSONArray("upcoming");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                BeatTopperHandler handler = new BeatTopperHandler();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                handler.setTestName(jsonObject.getString("test_name"));
                                handler.setTopperName(jsonObject.getString("topper_name"));
                                handler.setAccepters(jsonObject.getString("accepters"));
                                handler.setChallenegId(jsonObject.getString("challengeId"));
                                handler.setTopperOpponents(jsonObject.getInt("opponents"));
                                handler.setTestId(jsonObject.getString("test_id"));
                                handler.setTopperImage(jsonObject.getString("topper_image"));
                                handler.setTopperId(jsonObject.getString("topper_id"));
                                handler.setWhichCat(jsonObject.getString("whichCat"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "dtata", "score= " + jsonObject.getInt("score"));
                                // The integer score is stored as text, so 87 becomes "87".
                                handler.setScore(jsonObject.getInt("score") + "");
                                dList.add(handler);
                            }

                            // A new adapter is attached on each load, with this activity as its
                            // click listener.
                            if (dList.size() > 0) {
                                com.TalviMex.android.GATE.adapters.BeatTopperAdapter adapters = new BeatTopperAdapter(
                                        BeatToppers.this, dList);
                                adapters.setClickListener(this);
                                mRecycler.setAdapter(adapters);
                                mRecycler.setLayoutManager(new LinearLayoutManager(BeatToppers.this));
                            } else {
                                // success was non-zero but the array was empty, so the server
                                // message goes to no_itm instead.
                                no_itm.setText(object.getString("message"));
                                no_itm.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        // The error report carries the current parameters and the raw reply text.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(BeatToppers.this, service, parameters, result, e);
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
                // Reply to the request sent by ItemClicked.
                case START_CHALLENGE:
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(BeatToppers.this, "", Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "", 1, 0);
                            } else {
                                CommonUtilities.showDialog(BeatToppers.this, "", Html.fromHtml(object.getString("message")) + "", 1, 0);
                            }

                        } else {
                            // handle 0 means the test cannot be started here; the dialog tells the
                            // user to use a desktop instead.
                            if (object.getInt("handle") == 0) {
                                CommonUtilities.showDialog(BeatToppers.this, "Information", "To attempt this test, Please sign in Desktop", 1, 0);
                            } else {
                                // The attempt and challenge ids are saved in preferences and also
                                // passed as extras to the waiting screen.
                                SharedPrefManager.setPrefVal(BeatToppers.this, "test_taken", object.getString("test_taken"));
                                SharedPrefManager.setPrefVal(BeatToppers.this, "challenge_id", object.getString("challenge_id"));

                                Intent intent = new Intent(BeatToppers.this, Challenge_Zone_Waiting.class);
                                intent.putExtra("test_id", object.getString("test_id"));
                                intent.putExtra("challenge_type", CommonUtilities.CHALLENGE_TYPE.TOPPER);
                                intent.putExtra("challenge_flag", true);
                                intent.putExtra("challenge_id", object.getString("challenge_id"));
                                intent.putExtra("ttakenId", object.getString("test_taken"));
                                // isMock is forwarded as an int, and lang is always 0 from this
                                // screen.
                                intent.putExtra("isMock", object.getInt("isMock"));
                                intent.putExtra("lang", 0);
                                intent.putExtra("user_id", SharedPrefManager.getPrefVal(BeatToppers.this, "user_id"));
                                intent.putExtra("cat_id", object.getString("cat_id"));
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(BeatToppers.this, service, parameters, result, e);
                        CommonUtilities.showDialog(BeatToppers.this, "", "An error occurred! Please try again.", 1, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Back also plays the slide animation from onBackPressed.
            case android.R.id.home:
                BeatToppers.this.onBackPressed();

                break;
            case R.id.action_home:
                final Intent intent = new Intent(BeatToppers.this, NewDashboard.class);
                // CLEAR_TOP with NEW_TASK brings the dashboard forward and removes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);

        }

        // Both handled cases still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a challenge against the tapped row; position indexes dList, which the adapter was
     * built from.
     */
    @Override
    public void ItemClicked(View v, int position) {
        parameters = new FormBody.Builder();
        BeatTopperHandler handler = dList.get(position);
        // The server field names differ from the row getters: chlzid takes the accepters value,
        // topper_cz_id the challenge id and pid the category.
        parameters.add("chlzid", handler.getAccepters());
        parameters.add("topper_cz_id", handler.getChallenegId());
        parameters.add("tid", handler.getTestId());
        parameters.add("pid", handler.getWhichCat());
        parameters.add("pf", "mobile");
        parameters.add("userid", SharedPrefManager.getPrefVal(BeatToppers.this, "user_id"));
        parameters.add("beat", "1");

        // parameters is replaced before the connection check, so even an offline tap overwrites
        // the list request body.
        if (NetworkStatus.getInstance(BeatToppers.this).isConnectedToInternet()) {
            service_hit = 2;
            webCall = new CallAddr(BeatToppers.this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/top_scorer", parameters, CommonUtilities.SERVICE_TYPE.START_CHALLENGE, this);
            // The reply is handled by the START_CHALLENGE branch of getWebResponse, which hides
            // the spinner and shows the list again.
            webCall.execute();
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(BeatToppers.this, "Loading...", null, false);
        } else {
            // Offline, the rows stay visible and only the lost connection is signalled.
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void onClick(View view) {
        // Only try_again is registered with this listener, and it reloads the list.
        if (view.getId() == try_again.getId()) {
            getToppersList();
        }
    }

}
