/*
 * Shows the challenges the user can join, fetched from the server, and lets the user join one,
 * leading to a waiting screen. onCreate calls getUpcomingChallenges, whose CallAddr request
 * answers through getWebResponse; the list response fills mModels, rebuilds the adapter and
 * schedules another load 30 seconds later. Tapping a row sends a join request
 * (ACCEPT_REJECT_CHALLENGE). A join answer that is neither an error nor expired triggers a
 * GENERATE_NEW_TTAKEN request, and that request's success hands the saved join response to
 * acceptChallenge. The fields testId, catId, jObjRes and param carry state from one request to the
 * next, so these calls must run in that order.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.TalviMex.android.GATE.adapters.UpcomingChallengesAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.UpcomingChallengeHandler;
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
 * Serves as its own callback three ways: for network results (getWebResponse), adapter row taps
 * (ItemClicked) and taps on btn_action and try_again (onClick).
 */
public class UpcomingChallenges extends AppCompatActivity implements OnWebServiceResult, UpcomingChallengesAdapter.ClickListener, View.OnClickListener {
    
    
    //==================================================================================================================\\
    //                                          ATTRIBUTES
    //==================================================================================================================\\
    
    //region GlobalVariables
    
    RecyclerView chlng_list ;
    /**
     * Shared request body, replaced by every request. sendErrorReport receives whatever it holds
     * at that moment, so a failed GENERATE_NEW_TTAKEN parse reports that request's fields, not the
     * join request's.
     */
    FormBody.Builder param;
    /**
     * Keeps the join response alive between the ACCEPT_REJECT_CHALLENGE and GENERATE_NEW_TTAKEN
     * callbacks. acceptChallenge later reads challenge_id, status and isMock from it.
     */
    JSONObject jObjRes;
    
    /**
     * testId and catId are set when a row is tapped, ttaken comes from the generate response and
     * chlngId from the join response. All four are forwarded to the waiting screen.
     */
    String testId = "", ttaken = "", chlngId = "", catId = "";
    String back_icon, no_upcmng_chlng, upcmng_chlng ;
    
    /**
     * parent wraps the list; it is hidden while a request is in flight and shown again by each
     * response branch.
     */
    RelativeLayout parent;
    /**
     * title, message and try_again live inside the noNetwork layer. no_item_text shows
     * server-supplied messages.
     */
    TextView no_item_text,title,message,try_again;
    /**
     * Empty-state text for an empty list response, separate from no_item_text.
     */
    CustomTextviews no_itm ;
    Button btn_action;
    ImageView no_network,image;
    View noNetwork;
    
    /**
     * Backing list shared with the adapter. ItemClicked indexes it by adapter position, so rows
     * and positions must stay in step.
     */
    List<UpcomingChallengeHandler> mModels = new ArrayList<UpcomingChallengeHandler>();
    UpcomingChallengesAdapter adapter ;
    UpcomingChallengeHandler handler ;
    /**
     * acceptChallenge proceeds only while this is true; it starts as true.
     */
    boolean acceptFlag = true;
    /**
     * Filled from each successful list response.
     */
    int totalPage,currentPage;
    
    /**
     * Stays 0 until getUpcomingChallenges finds a connection, then stays 1. The receiver uses it
     * to pick between the full no-network layer and the lighter notice on parent.
     */
    private int service_hit=0;
    
    //endregion
    
    
    //==================================================================================================================\\
    //                                          API CALLS
    //==================================================================================================================\\
    
    //region API calls
    
    @Override
    public void ItemClicked(View v, int position) {
        
        // Copied into fields because the later generate request and the waiting-screen extras need
        // them after this callback, when the position is gone.
        testId = mModels.get(position).getTestId();
        catId = mModels.get(position).getCatId();


        String url_startChlng = CommonUtilities.getDomainTwoUrl(UpcomingChallenges.this) + "/challenge-zone/join_challenge.php";
        // Join request body; pid carries the tapped row's category id and id its chlng_id.
        param = new FormBody.Builder();
        param.add("test_id", mModels.get(position).getTestId());
        param.add("id", mModels.get(position).getChlng_id());
        param.add("user_id", SharedPrefManager.getPrefVal(UpcomingChallenges.this, "user_id"));
        param.add("pf", "mobile");
        param.add("type", "0");
        param.add("pid", mModels.get(position).getCatId());
        
        Bundle params = new Bundle();
        JSONObject json=new JSONObject();
        try {
            json.put("test_id", mModels.get(position).getTestId());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("bundle", json.toString());
        params.putString("user_id", SharedPrefManager.getPrefVal(UpcomingChallenges.this, "user_id"));
        
        // When offline, no request is made and the screen stays as it is.
        if (NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
            // The list is hidden while the join request runs. A refusal, the GENERATE_NEW_TTAKEN
            // branch and the empty-response branch make it visible again.
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, "Loading...",null, false);
            
            // Logs a query-string form of the request for debugging; the request itself is sent
            // from param.
            CommonUtilities._Log(CommonUtilities.logs.e, "upcoming","url=" + url_startChlng + "test_id="
                    + mModels.get(position).getTestId() + "&id=" + mModels.get(position).getChlng_id()
                    + "&user_id=" + SharedPrefManager.getPrefVal(UpcomingChallenges.this, "user_id")
                    + "&pf=mobile" + "&type=0" + "&pid=" + mModels.get(position).getCatId()) ;
            // The result comes back through getWebResponse under ACCEPT_REJECT_CHALLENGE.
            CallAddr ca = new CallAddr(UpcomingChallenges.this, url_startChlng, param, CommonUtilities.SERVICE_TYPE.ACCEPT_REJECT_CHALLENGE, this);
            ca.execute();
        }
        
    }
    
    // endregion
    
    
    //==================================================================================================================\\
    //                                          Network checking
    //==================================================================================================================\\
    
    //region Broadcast Reciever
    
    Handler uczhandler;
    /**
     * The pending reload posted by checkUpcomings; each scheduling creates a new one.
     */
    Runnable upcomingCz;

    /**
     * Reacts to the no-connection broadcast while the screen is in the foreground.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // The action string doubles as the user-facing message, and the filter registered in
            // onResume uses the same text, so the two must stay identical or the receiver never
            // fires.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // Once a load has gone out, the response depends on what is on screen. With rows
                // already shown, only a notice appears over the list. With no rows, the full
                // no-network layer replaces the list and the loading indicator is dismissed.
                if(service_hit==1){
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
                        no_item_text.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    }
                }else{
                    // No load has gone out yet, so the list container is restored before the
                    // notice is shown on it.
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    };
    
    //endregion
    
    
    //==================================================================================================================\\
    //                                          BASIC LIFECYCLE METHODS
    //==================================================================================================================\\
    
    //region Basic Lifecycle methods
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        // The shared common_list layout is reused. Its toolbar is made visible and becomes the
        // action bar so the up arrow and menu work.
        final Toolbar _toolbar = findViewById(R.id.common_toolbar);
        _toolbar.setVisibility(View.VISIBLE);
        setTitle("Upcoming Challenges");
        setSupportActionBar(_toolbar);
        // Created on the main thread, so the delayed reloads posted by checkUpcomings run there
        // and may touch views.
        uczhandler = new Handler();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _toolbar.setTitleTextColor(ContextCompat.getColor(UpcomingChallenges.this, R.color.title_color));

        parent = findViewById(R.id.common_list_class);
        no_item_text = findViewById(R.id.no_item_text_new);
        btn_action = findViewById(R.id.btn_action);
        btn_action.setOnClickListener(this);

        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        // These views are looked up inside the noNetwork layer rather than the whole layout,
        // because the ids belong to that included layer.
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(UpcomingChallenges.this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        // Try Again routes through onClick to a fresh getUpcomingChallenges.
        try_again.setOnClickListener(this);

        chlng_list = findViewById(R.id.common_list);
        no_itm = findViewById(R.id.no_item_text);

        no_upcmng_chlng = getString(R.string.no_upcmng_chlng);
        upcmng_chlng = getString(R.string.upcmng_chlng);
        no_itm.setText(no_upcmng_chlng);
        back_icon = getString(R.string.left_arrow);
        // The first load happens at creation. Later loads come from the 30-second timer or Try
        // Again.
        getUpcomingChallenges();

    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    public void getUpcomingChallenges(){
    
        if (NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
            // Marked before the request so that a connectivity broadcast arriving mid-load takes
            // the service_hit==1 branch.
            service_hit = 1;
            param = new FormBody.Builder();
            param.add("userid", SharedPrefManager.getPrefVal(UpcomingChallenges.this, "user_id"));
            param.add("category_id", SharedPrefManager.getPrefVal(UpcomingChallenges.this, "main_cat_id"));

            
            CallAddr ca = new CallAddr(UpcomingChallenges.this,
                    CommonUtilities.getDomainTwoUrl(UpcomingChallenges.this) + "/app/utils/upcoming-chalnge.php", param, CommonUtilities.SERVICE_TYPE.GET_UPCOMING_CHALLENGES, this);
            // Every state view is hidden and the loader is shown. The GET_UPCOMING_CHALLENGES
            // branch makes parent visible again and dismisses the loader.
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, "Loading...",null, false);
            ca.execute();
        }else{
            // The offline path schedules no reload, because checkUpcomings runs only from
            // responses. A timer-driven load that finds no connection therefore ends the refresh
            // chain until Try Again is tapped.
            no_item_text.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }
    
    // Reloads the list every 30 seconds while the screen is open
    private void checkUpcomings() {
        // Skips scheduling once the activity is finishing, so no reload is queued for a closing
        // screen.
        if (!isFinishing()) {
            upcomingCz = new Runnable() {
                @Override
                public void run() {
                    getUpcomingChallenges();
                }
            };
            // Each completed list response posts one reload, so reloads continue only as long as
            // responses keep arriving.
            uczhandler.postDelayed(upcomingCz, 30000);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback and message on this handler, so no queued
        // reload fires after destruction.
        uczhandler.removeCallbacksAndMessages(null);
    }
    
    //endregion
    
    
    //==================================================================================================================\\
    //                                          CLICK CALLBACKS AND CALLBACK METHODS
    //==================================================================================================================\\
    
    //region CALLBACKS AND CALLBACK METHODS
    
    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE service_type) {
    
        // Dispatches on which request produced the response; each branch restores the views its
        // request hid.
        switch (service_type) {
            case GET_UPCOMING_CHALLENGES:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                // An empty response is treated as a failed call.
                if (res.toString().isEmpty()) {
                    chlng_list.setVisibility(View.GONE);
                    no_itm.setText("An error occurred! Please try again.");
                    btn_action.setVisibility(View.VISIBLE);
                    no_itm.setVisibility(View.VISIBLE);
                    // Even on failure a reload is scheduled, so the screen retries after 30
                    // seconds.
                    checkUpcomings();
                }else{
                    no_itm.setVisibility(View.GONE);
                    // Cleared before parsing so repeated 30-second reloads replace the rows
                    // instead of appending to them.
                    mModels.clear(); 
                    try {
                        JSONObject jObj = new JSONObject(res);
                        // success equal to 1 fills the list. Any other value shows the server's
                        // message with the host button.
                        if(jObj.getInt("success")==1) {
                            no_itm.setVisibility(View.GONE);
                            chlng_list.setVisibility(View.VISIBLE);

                            totalPage = jObj.getInt("totalPage");
                            currentPage = jObj.getInt("currentPage");

                            JSONArray jArray = jObj.getJSONArray("upcoming_challenges");
                            // A missing key in any element throws JSONException and abandons the
                            // whole parse. The list is then hidden and no reload is scheduled,
                            // since neither catch calls checkUpcomings.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = jArray.getJSONObject(i);
                                handler = new UpcomingChallengeHandler();
                                handler.setTestId(obj.getString("test_id"));
                                handler.setTestName(obj.getString("test_name"));
                                handler.setHostId(obj.getString("hosted_id"));
                                handler.setHostName(obj.getString("hosted_name"));
                                handler.setCatId(obj.getString("cat_id"));
                                handler.setCatName(obj.getString("cat_name"));
                                handler.setQuestions(obj.getInt("questions"));
                                handler.setTime(obj.getString("time"));
                                handler.setTags(obj.getJSONArray("tag"));
                                handler.setChlng_id(obj.getString("chlng_id"));
                                
                                mModels.add(handler);
                            }
                            // A fresh adapter and layout manager are set on every reload, pointing
                            // at the refilled mModels.
                            adapter = new UpcomingChallengesAdapter(UpcomingChallenges.this,mModels);
                            adapter.SetClickListener(this);
                            chlng_list.setAdapter(adapter);
                            chlng_list.setLayoutManager(new LinearLayoutManager(UpcomingChallenges.this));
                            // The divider is added only once. Without this check each reload would
                            // stack another decoration and thicken the lines.
                            if (chlng_list.getItemDecorationCount() == 0) {
                                chlng_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(UpcomingChallenges.this,R.drawable.line),false ,false));
                            }
                            checkUpcomings();
                            
                        }else{
                            // The two-argument fromHtml exists only from API 24 (N). Prefixing ""
                            // converts the Spanned to a plain String, so the formatting spans are
                            // dropped and only the text remains.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(""+ Html.fromHtml(jObj.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(""+ Html.fromHtml(jObj.getString("message")));
                            }
                            no_item_text.setVisibility(View.VISIBLE);
                            // Clears any icon drawables left on the message view by other states.
                            no_item_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btn_action.setVisibility(View.VISIBLE);
                            chlng_list.setVisibility(View.GONE);
                            checkUpcomings();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, res, e);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btn_action.setVisibility(View.VISIBLE);
                        chlng_list.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btn_action.setVisibility(View.VISIBLE);
                        chlng_list.setVisibility(View.GONE);
                    }
                }
                break;

            // Answer to the join request sent from ItemClicked; the loader is still showing and
            // parent is still hidden at this point.
            case ACCEPT_REJECT_CHALLENGE:
                
                CommonUtilities._Log(CommonUtilities.logs.e, "accept reject cz", "res= " + res);
                // An empty answer restores the list and shows a retry snack.
                if (res.toString().isEmpty()) {
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                } else {
                    try {

                        jObjRes = new JSONObject(res);
                        int success = jObjRes.getInt("success");

                        // success 0 means the server refused the join; its message is shown in a
                        // dialog.
                        if(success==0){
                            parent.setVisibility(View.VISIBLE);
                            CommonUtilities.hideLoading();
                            CommonUtilities.showDialog(UpcomingChallenges.this, "", jObjRes.getString("message"), 1, 0);
                        } else{

                            // With a non-zero success, status decides the path. "error" and
                            // "expired" match case-insensitively; any other value, for example
                            // "success", moves on to the generate request.
                            String status = jObjRes.getString("status");
                            if(status.equalsIgnoreCase("error")){
                                parent.setVisibility(View.VISIBLE);
                                CommonUtilities.hideLoading();
                                CommonUtilities.showDialog(UpcomingChallenges.this, "", jObjRes.getString("message"), 1, 0);
                            }else if(status.equalsIgnoreCase("expired")) {
                                parent.setVisibility(View.VISIBLE);
                                CommonUtilities.hideLoading();
                                // Builds the expired dialog from a custom layout. Start New opens
                                // HostNewChallenge without finishing this screen, while the cross
                                // and Cancel only dismiss.
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                                View dialog_view_title=dialogView.findViewById(R.id.dialog_view_title);
                                CustomTextviews dialog_title_text = (CustomTextviews)dialog_view_title.findViewById(R.id.dialog_title_text);
                                CustomTextviews cross_icon = (CustomTextviews)dialog_view_title.findViewById(R.id.cross_icon);
                                TextView profile_error = (TextView) dialogView.findViewById(R.id.dialog_message);
                                TextView pos_btn = (TextView) dialogView.findViewById(R.id.dialog_pos_btn);
                                TextView neg_btn = (TextView) dialogView.findViewById(R.id.dialog_neg_btn);
                                
                                dialog_title_text.setText("Challenge Expired");
                                profile_error.setText(jObjRes.getString("message"));
                                pos_btn.setText("Start New");
                                neg_btn.setText("Cancel");
                                cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                                builder.setView(dialogView);
                                // Held in a final local so the three click listeners can dismiss
                                // it.
                                final AlertDialog challengeExpired = builder.create();
                                pos_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        challengeExpired.dismiss();
                                        startActivity(new Intent(UpcomingChallenges.this, HostNewChallenge.class));
                                    }
                                });
                                
                                cross_icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        challengeExpired.dismiss();
                                    }
                                });

                                neg_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        challengeExpired.dismiss();
                                    }
                                });
                                
                                
                                challengeExpired.show();
                            }else{
                                // Second request of the join flow. The loader stays up and parent
                                // stays hidden until its GENERATE_NEW_TTAKEN answer arrives.
                                try {
                                    param = new FormBody.Builder();
                                    param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                                    param.add("test_id", testId);
                                    param.add("category_id", catId);

                                    if (NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
                                        // This endpoint is built from the domain-one URL, unlike
                                        // the list and join calls.
                                        CallAddr ca = new CallAddr(UpcomingChallenges.this, CommonUtilities.getDomainOneUrl(UpcomingChallenges.this) + "/app/exam_prep_app_upgraded/exam_prep.php/generate_ttaken", param, CommonUtilities.SERVICE_TYPE.GENERATE_NEW_TTAKEN, UpcomingChallenges.this);
                                        ca.execute();

                                    } else {
                                        // Without a connection the flow stops here: the list
                                        // returns and a notice is shown.
                                        parent.setVisibility(View.VISIBLE);
                                        CommonUtilities.hideLoading();
                                        CommonUtilities.noNetwork(parent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, res, e);
                        parent.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                
            // Answer to the generate request; the list and loader are restored first, whatever the
            // outcome.
            case GENERATE_NEW_TTAKEN:
    
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (res.toString().isEmpty()) {
                    // An empty answer shows an error dialog whose button closes the activity.
                    CommonUtilities.showDialog(UpcomingChallenges.this, "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    }, 1, 0);
                    // Leaves the switch early so the empty string is never parsed.
                    break;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    // success 0 shows the server message, converted from HTML to plain text as in
                    // the list branch.
                    if(json.getInt("success")==0){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showDialog(UpcomingChallenges.this , "", ""+
                                    Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                        } else {
                            CommonUtilities.showDialog(UpcomingChallenges.this, "", ""+ Html.fromHtml(json.getString("message")), 1, 0);
                        }
                    }else{
                        // Stored before acceptChallenge, which saves ttaken to preferences and
                        // passes it on.
                        ttaken = json.getString("test_taken_id") ;
                        // Passes the earlier join response in jObjRes, not this one, because
                        // challenge_id, status and isMock come from the join answer.
                        acceptChallenge(jObjRes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, service_type, param, res, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so it is active whenever the screen is
        // in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not currently
        // registered, which happens on a second onPause without an onResume in between. The catch
        // absorbs it.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public  boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the menu that holds action_home.
        getMenuInflater().inflate(R.menu.menuwithhome, menu );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back, including its slide animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent _intent = new Intent(UpcomingChallenges.this, NewDashboard.class) ;
                // CLEAR_TOP brings an existing NewDashboard to the front and removes the
                // activities above it.
                _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(_intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves both ids to preferences before the status check, so they are stored even when the
     * waiting screen is not opened.
     */
    private void acceptChallenge(JSONObject json) throws JSONException {
    
        chlngId = json.getString("challenge_id");
        SharedPrefManager.setPrefVal((UpcomingChallenges.this), "ttakenId", ttaken);
        SharedPrefManager.setPrefVal((UpcomingChallenges.this), "challenge_id", chlngId);

        
        if(acceptFlag){
            // This match is case-sensitive, unlike the equalsIgnoreCase checks on the join
            // response, so only an exact "success" opens the waiting screen.
            if (json.getString("status").equals("success")) {
                Intent i = new Intent(UpcomingChallenges.this, Challenge_Zone_Waiting.class);
                i.putExtra("test_id", testId);
                i.putExtra("type",CommonUtilities.CHALLENGE_TYPE.NORMAL);
                i.putExtra("challenge_type",CommonUtilities.CHALLENGE_TYPE.NORMAL);
                i.putExtra("challenge_id", chlngId);
                // A missing isMock key throws JSONException, which the GENERATE_NEW_TTAKEN catch
                // only reports, leaving the user on the restored list.
                i.putExtra("isMock", json.getInt("isMock"));
                i.putExtra("lang", 0);
                i.putExtra("ttakenId", ttaken);
                i.putExtra("cat_id", catId);
                i.putExtra("challenge_flag", true);
                i.putExtra("user_id", SharedPrefManager.getPrefVal(UpcomingChallenges.this, "user_id"));
                startActivity(i);
                // Finished after the launch so that Back from the waiting screen does not return
                // to this list.
                finish();
                
            } else if (!NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
                CommonUtilities.noNetwork(parent);
            }
        }
    
    }
    
    @Override
    public void onClick(View v) {

        // Views are told apart by id. The host button leaves this screen, while Try Again reloads
        // in place.
        if(v.getId() == btn_action.getId()){
            startActivity(new Intent(UpcomingChallenges.this,HostNewChallenge.class));
            finish();
        }else if(v.getId()== try_again.getId()){
            getUpcomingChallenges();
        }

    }
    //endregion
    
}//Class
