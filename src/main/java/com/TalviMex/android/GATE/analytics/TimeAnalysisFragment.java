/*
 * Shows a per-question time breakdown for one test attempt and lets the user filter it into all
 * questions, questions where time was saved, and questions where time was taken. getTimeAnalysis
 * posts the attempt, user, category and test ids to the time_wise_analysis endpoint, and
 * getWebResponse parses the reply. The reply is split into three lists that share the same
 * TimeAnalysisHandler objects. onClick swaps the RecyclerView adapter between those lists and
 * restyles the filter buttons. A broadcast receiver, registered from onResume until onPause, swaps
 * the content for a "no network" layer when the matching broadcast arrives.
 */
package com.TalviMex.android.GATE.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;
import com.TalviMex.android.GATE.adapters.TimeAnalysisAdapter;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.TimeAnalysisHandler;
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
 * Serves as the network callback (getWebResponse) and as the click listener for the three filter
 * buttons and the retry text, so every click on those views goes through the one onClick switch.
 */
public class TimeAnalysisFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    /**
     * Root view inflated in onCreateView; all other view fields are looked up from it, so they
     * stay null until onCreateView has run.
     */
    View v;
    Button saver_btn;
    Button taken_btn;
    RecyclerView time_data;
    /**
     * Form data of the latest request, kept as a field so a JSON parse failure can be reported
     * with the same parameters that produced the reply.
     */
    FormBody.Builder param;
    Button all;
    LinearLayout parent;
    RelativeLayout subscribed;
    TextView subscribe_txt_msg;
    TextView no_item;
    Button subscribe_btn;
    TextView time_txt;
    /**
     * noNetwork is the whole network-error layer, while no_network is a separate ImageView that
     * every error path hides.
     */
    View noNetwork;
    ImageView no_network, image;
    TextView try_again;
    TextView title, message;
    /**
     * model holds every question of the reply, takenmodel only those with saved == 0 and
     * savermodel only those with saved == 1; a question with any other saved value appears only in
     * model.
     */
    List<TimeAnalysisHandler> model = new ArrayList<>();
    List<TimeAnalysisHandler> takenmodel = new ArrayList<>();
    List<TimeAnalysisHandler> savermodel = new ArrayList<>();

    public TimeAnalysisFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.time_analysis_fragment, container, false);

        time_data = v.findViewById(R.id.time_data);
        time_txt = v.findViewById(R.id.time_txt);
        parent = v.findViewById(R.id.time_analysis_page);
        subscribed = v.findViewById(R.id.subscribed);
        no_item = v.findViewById(R.id.no_item);
        no_network = v.findViewById(R.id.no_network);

        noNetwork = v.findViewById(R.id.network_layer);
        // The error image, texts and retry control are children of the network layer, so they are
        // looked up inside noNetwork rather than v.
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Only the retry text gets the custom typeface here.
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        all = v.findViewById(R.id.all_btn);
        saver_btn = v.findViewById(R.id.saver_btn);
        taken_btn = v.findViewById(R.id.taken_btn);

        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);


        // All three filter buttons share this fragment's onClick, which tells them apart by view
        // id.
        all.setOnClickListener(this);
        saver_btn.setOnClickListener(this);
        taken_btn.setOnClickListener(this);

        return v;
    }

    /**
     * Needs fragment arguments with ttakenId, main_cat_id and test_id, and a stored user_id; if
     * there are no arguments, getArguments() returns null and the first add throws. When there is
     * no connection, no request is sent and only the error layer is shown.
     */
    public void getTimeAnalysis() {
        if (getActivity() == null)
            return;
        // A failure in the precondition check is only logged, so the request is still built and
        // sent afterwards.
        try {
            CZAnalysisFragment.checkPreConditions();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
        }
        // Creates a new builder on every call, so a retry never carries fields from an earlier
        // request.
        param = new FormBody.Builder();
        param.add("ttakenid", getArguments().getString("ttakenId"));
        param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        param.add("category_id", getArguments().getString("main_cat_id"));
        param.add("test_id", getArguments().getString("test_id"));
        CommonUtilities._Log(CommonUtilities.logs.e, "vals", "ttaken= " + getArguments().getString("ttakenId") + " " + "user_id= " + SharedPrefManager.getPrefVal(getActivity(), "user_id") + " " + "test_id= " + getArguments().getString("test_id"));
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // The request is handed this fragment as its OnWebServiceResult, and the reply is
            // handled in getWebResponse under GET_TIME_ANALYSIS.
            CallAddr get_time_analysis = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis", param, CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS, this);
            // Hides content, the error layer and the subscribe panel while loading, so only the
            // loading indicator is shown until the reply arrives.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            subscribed.setVisibility(View.GONE);
            get_time_analysis.execute();
        } else {
            // Offline path: the error layer replaces everything, and its retry text calls back
            // into this method through onClick.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            subscribed.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Time wise Analysis");
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering throws if the receiver is not currently registered; the catch keeps
            // onPause from crashing in that case.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the no-connection broadcast, but only while registered between onResume and
     * onPause.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // When data has already been loaded, the list stays on screen and
                // CommonUtilities.noNetwork handles the notice. Otherwise the loading indicator is
                // dismissed and the full error layer takes its place.
                if (model.size() > 0)
                    CommonUtilities.noNetwork(parent);
                else {
                    parent.setVisibility(View.GONE);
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

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Skips the response if the fragment has lost its activity or is no longer attached, so no
        // views or dialogs are touched for a screen that is gone.
        if (getActivity() == null)
            return;
        if (isDetached())
            return;
        if (!isAdded())
            return;
        // Dismisses the loading indicator shown in getTimeAnalysis before any branch runs,
        // including the error branches that return early.
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case GET_TIME_ANALYSIS:
                // An empty body and the literal "problem" are both treated as a failed request,
                // and the network-error layer is shown.
                if (result.toString().isEmpty()) {
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    subscribed.setVisibility(View.GONE);
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    return;
                } else if (result.equalsIgnoreCase("problem")) {
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    subscribed.setVisibility(View.GONE);
                    return;
                }
                try {
                    // The "success" code picks the branch: 0 shows the message in a dialog that
                    // closes the activity, 2 shows the message in the subscription panel without a
                    // button, and any other value goes on to the subscription check and the data.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 0) {
                        // On API 24 and above, the flag-taking Html.fromHtml is used; older
                        // versions only have the single-argument form. The "" + turns the Spanned
                        // into a plain String.
                        if (Build.VERSION.SDK_INT >= 24)
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismissing the dialog also finishes the hosting activity, so
                                    // a success code of 0 ends the whole screen.
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1, 0);
                        else
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1, 0);
                    } else if (jsonObject.getInt("success") == 2) {
                        subscribed.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= 24)
                            subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        else
                            subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                        // The subscribe button is hidden here, so this panel only shows the
                        // message.
                        subscribe_btn.setVisibility(View.GONE);
                    } else {
                        //now getting data
                        if (jsonObject.getInt("user_subscribed") == 0) {
                            subscribed.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(jsonObject.getString("message"));
                            subscribe_btn.setVisibility(View.VISIBLE);
                            subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                                    intent.putExtra("category_id", getArguments().getString("main_cat_id"));
                                    intent.putExtra("category_name", getArguments().getString("main_cat_name"));
                                    getActivity().startActivity(intent);
                                }
                            });
                            return;
                        }
                        // All three lists are cleared before they are refilled, so a retry or a
                        // repeat reply does not duplicate rows.
                        takenmodel.clear();
                        savermodel.clear();
                        model.clear();
                        parent.setVisibility(View.VISIBLE);
                        subscribed.setVisibility(View.GONE);
                        TimeAnalysisAdapter adapter;
                        // saved_time is shown exactly as the server sends it.
                        time_txt.setText(jsonObject.getString("saved_time"));
                        JSONArray array = jsonObject.getJSONArray("time_analysis");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // This local variable hides the model field inside the loop, so the
                            // field is reached through this.model; the same object is added to
                            // model and to at most one filtered list.
                            TimeAnalysisHandler model = new TimeAnalysisHandler();
                            model.setQueNo(obj.getInt("que_no"));
                            model.setTopicNAme(obj.getString("topic_name"));
                            model.setTime(obj.getString("time"));
                            model.setSaved(obj.getInt("saved"));
                            this.model.add(model);
                            // Example: saved values 0, 1, 0 give model three items, takenmodel two
                            // and savermodel one.
                            if (obj.getInt("saved") == 0)
                                takenmodel.add(model);
                            else if (obj.getInt("saved") == 1)
                                savermodel.add(model);
                        }
                        // The local loop variable is out of scope here, so model is the field
                        // holding all questions; the "all" view is shown first after a load.
                        adapter = new TimeAnalysisAdapter(getActivity(), model);
                        time_data.setAdapter(adapter);
                        time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(getActivity(), serviceType, param, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each click, including the retry text, first resets all three filter buttons to grey
        // text, grey backgrounds and default icons, and then the matched case highlights one
        // button.
        all.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);
        saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
        taken_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setTextColor(Color.parseColor("#a3a3a3"));
        saver_btn.setTextColor(Color.parseColor("#a3a3a3"));
        TimeAnalysisAdapter adapter;
        // A new adapter and layout manager are set on each selection, so the list always shows the
        // chosen list's current contents.
        switch (v.getId()) {
            // No empty check here: if model is empty, the list is shown with no rows rather than
            // the no_item message.
            case R.id.all_btn:
                adapter = new TimeAnalysisAdapter(getActivity(), model);
                time_data.setAdapter(adapter);
                time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                all.setBackgroundResource(R.drawable.time_analysis_all_btn);
                all.setTextColor(Color.WHITE);
                time_data.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                break;
            case R.id.saver_btn:
                // An empty filtered list hides the RecyclerView and shows a no_item message
                // instead; the button is still highlighted as selected.
                if (savermodel.size() == 0) {
                    no_item.setText("You did not save any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    adapter = new TimeAnalysisAdapter(getActivity(), savermodel);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saver_btn.setTextColor(Color.WHITE);
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
                break;
            case R.id.taken_btn:
                if (takenmodel.size() == 0) {
                    no_item.setText("You did not take any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    adapter = new TimeAnalysisAdapter(getActivity(), takenmodel);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);
                taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                taken_btn.setTextColor(Color.WHITE);
                break;

            // Retry just repeats the whole request, including the connection check and view resets
            // in getTimeAnalysis.
            case R.id.try_again:
                getTimeAnalysis();
                break;
        }
    }
}
