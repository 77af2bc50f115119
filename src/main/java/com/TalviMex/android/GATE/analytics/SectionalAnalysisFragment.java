/*
 * Loads a section-wise analysis for one taken test and shows one of four states: a per-section
 * list, a subscription prompt, a server message, or a no-network panel. onCreateView binds the
 * views and wires the retry link to getSectionalAnalysis. getSectionalAnalysis posts the
 * test-taken id from the fragment arguments through CallAddr, passing this fragment as the
 * listener, so the reply arrives in getWebResponse, which parses the JSON and picks the state.
 * Between onResume and onPause a broadcast receiver is registered that switches to the no-network
 * state, and it keeps the list if one has already been loaded.
 */
package com.TalviMex.android.GATE.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;
import com.TalviMex.android.GATE.adapters.SectionwiseAnalysisAdapter;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.SectionwiseAnalysisHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult because getSectionalAnalysis hands this instance to CallAddr as
 * the callback target for the response.
 */
public class SectionalAnalysisFragment extends Fragment implements OnWebServiceResult{

    /**
     * Filled by getWebResponse and read by the receiver, which uses a non-empty list to decide
     * that loaded data should stay on screen.
     */
    List<SectionwiseAnalysisHandler> models=new ArrayList<>();
    /**
     * Reassigned to a new object for each section, so every list entry is a distinct instance even
     * though the field is shared.
     */
    SectionwiseAnalysisHandler handler;

    RecyclerView section_data;
    Button subscribe_btn;
    LinearLayout parent;
    RelativeLayout subscribed,output;
    TextView subscribe_txt_msg;
    View noNetwork,v;
    ImageView no_network,image;
    TextView message, try_again, title;
    /**
     * Kept as a field so that getWebResponse can attach the exact request parameters to an error
     * report.
     */
    FormBody.Builder params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v=inflater.inflate(R.layout.sectional_analysis, container, false);
        section_data=(RecyclerView)v.findViewById(R.id.sectional_data);
        parent=(LinearLayout)v.findViewById(R.id.sectional_analysis_page);
        subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
        output = (RelativeLayout) v.findViewById(R.id.output);
        subscribe_txt_msg=(TextView)v.findViewById(R.id.text_msg);
        subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);

        no_network = (ImageView) v.findViewById(R.id.no_network);
        // The network panel's image, title, message and retry views are looked up inside this
        // layer rather than from the root view.
        noNetwork = (View) v.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        message = (TextView) noNetwork.findViewById(R.id.message);
        title = (TextView) noNetwork.findViewById(R.id.title);

        // Retry runs the whole request again, so it passes the same connectivity check and panel
        // switching as the first load.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSectionalAnalysis();
            }
        });
        CommonUtilities.setTypeface(getActivity(),try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.BOLD);

        return v;
    }

    /**
     * Needs an arguments bundle holding "ttakenId"; without a bundle, getArguments() returns null
     * and the add call throws.
     */
    public void getSectionalAnalysis() {
        // Returns early when the fragment has no host activity, because the network check, the URL
        // helper and CallAddr all take it as their context.
        if(getActivity() == null) {
            return;
        }
        // If the precondition check fails, the failure is only logged and the request still goes
        // ahead.
        try {
            CZAnalysisFragment.checkPreConditions();
        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e,"Brief Resume ","called");
        }
        params=new FormBody.Builder();
        params.add("testtaken_id",getArguments().getString("ttakenId"));
        final CallAddr call;
        // When online, every panel is hidden and a blocking loading dialog is shown before the
        // call runs; getWebResponse dismisses that dialog whatever the outcome.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            call = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity())+ "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis", params, CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS, this);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            call.execute();
        } else {
            // When offline, no request is sent and the network panel is shown straight away, with
            // the same texts the receiver uses.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }
        @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Sectional Analysis");
        // The action string matched here is the connection message text itself, so it must stay
        // identical to the string compared in the receiver.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is guarded
            // rather than letting onPause fail.
            getActivity().unregisterReceiver(receiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {

        // The response can arrive after the fragment has left its activity; these guards stop it
        // from touching views or a null activity.
        if(getActivity() == null) {
            return;
        }
        if(isDetached()) {
            return;
        }
        if(isAdded()) {
            // Showing the page and hiding the loading dialog happen before the result is checked,
            // so every path, error paths included, clears the spinner.
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            switch (serviceType) {
                case GET_SECTIONAL_ANALYSIS:
                    // An empty response shows a generic error dialog, and its button closes the
                    // host activity.
                    if(result.toString().isEmpty()){
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A success of 0 shows the server message and closes the activity on
                        // confirm. The two branches differ only in which Html.fromHtml overload
                        // they use, since the flag form exists from API 24. Concatenating with ""
                        // turns the styled result into plain text.
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"),Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1, 0);
                                return;
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1, 0);
                                return;
                            }
                        }
                        // user_subscribed is checked before success is compared with 2, so a
                        // subscription prompt wins. For example, {"success":2,"user_subscribed":0}
                        // shows the prompt with its button. A reply that lacks user_subscribed
                        // throws a JSONException, which lands in the error-report catch.
                        if(jsonObject.getInt("user_subscribed")==0){
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(jsonObject.getString("message"));
                            subscribe_btn.setVisibility(View.VISIBLE);
                            subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the packs screen for the category named by the
                                    // "main_cat_id" and "main_cat_name" arguments.
                                    Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                                    intent.putExtra("category_id",getArguments().getString("main_cat_id"));
                                    intent.putExtra("category_name",getArguments().getString("main_cat_name"));
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                        else {
                        // A success of 2 shows only the HTML-rendered message and hides the
                        // subscribe button.
                        if(jsonObject.getInt("success")==2) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                            }
                            subscribe_btn.setVisibility(View.GONE);
                        } else {
                            // In any other case the list is rebuilt. For example,
                            // {"success":1,"user_subscribed":1,"sections":[{...}]} yields one row.
                            subscribed.setVisibility(View.GONE);
                            output.setVisibility(View.VISIBLE);
                            // Clearing first stops a retry from appending a second copy of the
                            // sections.
                            models.clear();
                            JSONArray secArray = jsonObject.getJSONArray("sections");
                            for (int i = 0; i < secArray.length(); i++) {
                                JSONObject obj = secArray.getJSONObject(i);
                                handler = new SectionwiseAnalysisHandler();
                                // All seven keys are read with getString, so a missing key throws
                                // part-way through the loop, and the new adapter is never set.
                                handler.setSec_name(obj.getString("sec_name"));
                                handler.setSec_attempt(obj.getString("sec_attempt"));
                                handler.setSec_correct(obj.getString("sec_correct"));
                                handler.setSec_score(obj.getString("sec_score"));
                                handler.setSec_timetaken(obj.getString("sec_timetaken"));
                                handler.setSec_ques(obj.getString("sec_ques"));
                                handler.setSec_num(obj.getString("sec_num"));

                                models.add(handler);
                            }

                            // A fresh adapter and layout manager are set on each successful
                            // response rather than updating an existing adapter.
                            SectionwiseAnalysisAdapter adapter = new SectionwiseAnalysisAdapter(getActivity(), models);
                            section_data.setAdapter(adapter);
                            section_data.setLayoutManager(new LinearLayoutManager(getActivity()));

                        }
                        }

                    } catch (JSONException e) {
                        // A JSON failure is reported along with the request parameters and the raw
                        // response; any other exception is only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, params, result, e);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }


    /**
     * Reacts to the connection broadcast registered in onResume and only acts when the action
     * matches that message.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equalsIgnoreCase("Please check your internet connection.")) {
                // If sections are already loaded, the page is passed to CommonUtilities.noNetwork
                // so the list stays. Otherwise the page is replaced by the network panel.
                if(models.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    // Hides a loading dialog that a pending request may still be showing, since
                    // that request's response may never arrive.
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };
}
