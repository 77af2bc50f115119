/*
 * Shows the score card for one test attempt, chosen by the fragment arguments test_id, ttakenId,
 * main_cat_id and isMock, and lists follow-up tests drawn from that attempt. onCreateView inflates
 * one of two layouts and calls getBriefAnalysis or setData, which post form requests through
 * CallAddr. Each reply comes back to getWebResponse, which switches on the SERVICE_TYPE to fill
 * views or open the next screen. A filled brief analysis chains into getRemedial, and tapping a
 * listed test in ItemClicked either opens its analysis or asks the server to generate it, whose
 * REMEDIAL_GENERATE reply launches the test. The parameter builder, the models list and the view
 * fields are shared by these calls in turn, and a receiver registered in onResume and removed in
 * onPause swaps the screen for an offline panel.
 */
package com.TalviMex.android.GATE.analytics;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import com.TalviMex.android.GATE.classes.WebLink;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.GATE.backgroundservices.BackgroundUploading;
import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.RemedialListHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the web-service callback for every request it starts and as the click listener of the
 * adapter that lists follow-up tests, so both kinds of event arrive on this one instance.
 */
public class BriefAnalysisFragment extends Fragment implements OnWebServiceResult, RemedialFragmentAdapter.ClickListener
{
    /**
     * Holds the most recent brief-analysis or follow-up list request; getBriefAnalysis and
     * getRemedial each overwrite it, and getRemedial also passes it to the loading dialog.
     */
    CallAddr attemptedtest;
    ImageView no_network,image;
    TextView score_val, score_txt, accuracy_val,accuracy_txt,percentile_val,percentile_txt,total, try_again,title_txt,message;
    TextView  tot_que,tot_que_txt;
    String test_id;
    int correct_count,incorrect_count,attempt_count;
    CustomTextviews stats_icon,star_icon, trophy_icon, thumbsup_icon,clock_icon;
    View correct,v,scaledScore,score,title,attempt,noNetwork;
    int totalQuestions;
    Double totalScore, totalSections;
    String user_id,stamptime,ttaken_id,str_score,percentage_str;
    Button share_btn,subscribe_btn;
    DBHelper dbhelper;
    Bundle bundle;
    RelativeLayout parent,subscribed;
    LayoutInflater inflater;
    private TextView tv_remedialTest, tv_imoprovetest;
    TextView percentage_txt, percentage_val, attempt_val,attempt_txt,correct_val,correct_txt,avg_time_pque_val,getAvg_time_pque_txt
        ,subscribe_txt_msg,time_txt,attempted_txt;

    Float  accuracy,percentage_acquired,avg_time_pq;
    LinearLayout four_five_rate,one_three_rate,gre_gmat_section,lin_remedialTest;
    RadioGroup  radioGroup_four_rate, radioGroup_one_rate;
    Button pte_rate_btn;
    TextView verbalTitle, titleTextView, quantTitle, verbalScore, scoreLabel, quantScore,
            verbalAttempted, attemptedLabel, quantAttempted, verbalCorrect,
            correctLabel, quantCorrect, verbalScaledScore, scaledScoreLabel, quantScaledScore;
    int val_four = 0, val_one = 0;
    Double scored;
    /**
     * Static, so all instances share one formatter; setData recreates it with the pattern #.## on
     * each call, which prints 3.14159 as 3.14 and 2.0 as 2.
     */
    static DecimalFormat scoreFormat;
    int rate, time = 0;
    String dtflag;
    float QaR = 0;
    TestRating testRating;
    ScrollView scrollView;
    String comment = "";
    /**
     * Filled from the rating key of a successful brief-analysis reply; 0 there opens the rating
     * dialog.
     */
    private int rateTest = 0;
    String value_of_radio_one = "";
    String value_of_radio_two = "";
    /**
     * Static list shared by every instance of this fragment for as long as the process lives.
     */
    public static ArrayList<String> trackRating = new ArrayList<>();
    String testname;

    RelativeLayout rate_test;
    Context context;
    /**
     * Rows of the follow-up test list; getRemedial clears it before each request and the
     * REMEDIAL_TESTWISE reply appends to it, so an adapter position indexes straight into it.
     */
    List<RemedialListHandler> models = new ArrayList<>();
    RecyclerView recycler_remedial;
    String rem_test_name;
    AlertDialog add_dialog;
    /**
     * Form fields of the request built most recently; each request method replaces it, and the
     * error reports in getWebResponse send whichever builder is current when the reply is handled.
     */
    FormBody.Builder parameter;
    @Override
    public  void  onAttach(Context context){
        super.onAttach(context);
        // Kept from attach because onCreateView reads the database with it and ItemClicked builds
        // intents with it.
        this.context  = context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is set when a follow-up test is launched from the REMEDIAL_GENERATE reply, so
        // returning to this screen refreshes the list once and then clears the flag.
        if (Constants.isReloadRem) {
            Constants.isReloadRem = false;
            getRemedial(getActivity());
        }
        TCY.getmInstance().trackScreenView( "Brief Analysis");
        // The keyboard is hidden 1000 ms after resume rather than during it, once the screen is
        // back in front.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.hideKeyboard(getActivity());
            }
        }, 1000);

        // The receiver listens for a broadcast whose action is the offline message text itself,
        // which must match the string checked in onReceive apart from case.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Unregistering throws if the receiver is not registered, so the error is only printed
            // and the pause goes on.
            getActivity().unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The arguments bundle must carry test_id and main_cat_id, since both are read below
        // without a null check.
        dbhelper = CommonUtilities.getDBObject(context);
        bundle = getArguments();
        test_id = bundle.getString("test_id");
        // Kept final so the click listeners below can pass it to setTypeface and the requests.
        final FragmentActivity act= getActivity();

        // A main_cat_id of 107197 selects the pte_brief_analysis layout, which binds only the few
        // views used there and fetches the analysis directly; every other category gets the
        // remedial layout through init and setData.
        if (bundle.getString("main_cat_id").equals("107197")) {
            v = inflater.inflate(R.layout.pte_brief_analysis, container, false);

            attempted_txt = (TextView) v.findViewById(R.id.attempted_txt);
            thumbsup_icon = (CustomTextviews) v.findViewById(R.id.thumbsup_icon);
            time_txt = (TextView) v.findViewById(R.id.time_txt);
            thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);

            clock_icon = (CustomTextviews) v.findViewById(R.id.clock_icon);
            clock_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.TCY, Typeface.NORMAL);
            pte_rate_btn = (Button) v.findViewById(R.id.pte_rate_btn);

            // Test ids containing gen, in any letter case, hide the share button on this layout.
            if (test_id.toLowerCase().contains("gen")) {
                pte_rate_btn.setVisibility(View.GONE);
            }

            pte_rate_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a plain-text share message with the download link from
                    // getDomainFourUrl and the test id, and offers it through the system chooser.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on TalviMex. Cool Experience.\n" +
                            "Want to try it?\n"
                            + "Download TCY App:"+ CommonUtilities.getDomainFourUrl(getActivity()) +"\nTest:" + test_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(Intent.createChooser(intent, "Share Via"));
                }
            });
            no_network = (ImageView) v.findViewById(R.id.no_network);
            noNetwork = v.findViewById(R.id.network_layer);
            image = (ImageView) noNetwork.findViewById(R.id.image);
            try_again = (TextView) noNetwork.findViewById(R.id.try_again);
            title_txt = (TextView) noNetwork.findViewById(R.id.title);
            message = (TextView) noNetwork.findViewById(R.id.message);

            // Try Again reruns setData, which for this category goes straight back to
            // getBriefAnalysis.
            try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setData();
                }
            });
            CommonUtilities.setTypeface(act, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
            parent = (RelativeLayout) v.findViewById(R.id.brief_analysis_section);

            subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
            subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);
            subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);

            // This branch calls getBriefAnalysis without setData, so the background upload, table
            // cleanup and precondition check in setData do not run on first display here.
            getBriefAnalysis(act);
        }
        else
        {
            // init must run before setData because the requests and the reply handler write to the
            // views that init binds.
            v = inflater.inflate(R.layout.brief_analysis_remedial, container, false);
            init(v);

            setData();
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is inflated on both layouts, but only init calls setHasOptionsMenu, and
        // only for tests whose id does not contain gen.
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share:
                // Forwards the menu tap to the hidden share button so both paths send the same
                // message; returning false lets normal menu processing carry on.
                share_btn.performClick();
                return false;
            default:
                return false;
        }
    }

    private void init(View v)
    {
        // Binds every view of the brief_analysis_remedial layout and sets fonts and fixed labels;
        // getWebResponse later only sets text and visibility on these fields.
        tv_remedialTest=(TextView)v.findViewById(R.id.tv_remedialTest);
        tv_imoprovetest=(TextView)v.findViewById(R.id.tv_imoprovetest);
        CommonUtilities.setTypeface(getContext(),tv_imoprovetest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getContext(),tv_remedialTest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

        lin_remedialTest = (LinearLayout) v.findViewById(R.id.lin_remedialTest);
        recycler_remedial = (RecyclerView) v.findViewById(R.id.recycler_remedial);
        no_network = (ImageView) v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title_txt = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });

        parent = (RelativeLayout) v.findViewById(R.id.brief_analysis_section);
        subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
        subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);
        subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);
        share_btn = (Button) v.findViewById(R.id.share);
        // The button stays hidden; sharing is reached through the options menu, which clicks it in
        // code.
        share_btn.setVisibility(View.GONE);

        // Tests whose id contains gen get no options menu and so no share item.
        if (!test_id.toLowerCase().contains("gen")) {
            setHasOptionsMenu(true);
        }

        score_val = (TextView) v.findViewById(R.id.score_value);
        score_txt = (TextView) v.findViewById(R.id.score_txt);
        accuracy_val = (TextView) v.findViewById(R.id.accuracy_value);
        accuracy_txt = (TextView) v.findViewById(R.id.accuracy_txt);
        percentage_val = (TextView) v.findViewById(R.id.percentage_val);
        percentage_txt = (TextView) v.findViewById(R.id.percentage_txt);
        percentile_txt = (TextView) v.findViewById(R.id.percentile_txt);
        percentile_val = (TextView) v.findViewById(R.id.percentile_value);
        tot_que = (TextView) v.findViewById(R.id.total_que);
        tot_que_txt = (TextView) v.findViewById(R.id.total_que_txt);
        attempt_val = (TextView) v.findViewById(R.id.attempt_count);
        attempt_txt = (TextView) v.findViewById(R.id.attempted_txt);
        correct_val = (TextView) v.findViewById(R.id.correct_val);
        correct_txt = (TextView) v.findViewById(R.id.correct_txt);

        avg_time_pque_val = (TextView) v.findViewById(R.id.avg_time_per_que_val);
        getAvg_time_pque_txt = (TextView) v.findViewById(R.id.avg_time_per_que);

        stats_icon = (CustomTextviews) v.findViewById(R.id.stat_icon);
        star_icon = (CustomTextviews) v.findViewById(R.id.star_icon);
        trophy_icon = (CustomTextviews) v.findViewById(R.id.trophy_icon);
        thumbsup_icon = (CustomTextviews) v.findViewById(R.id.thumbsup_icon);
        star_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        stats_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        trophy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);

        dbhelper = CommonUtilities.getDBObject(getActivity());
        // Each of these rows reuses one three-cell layout: tv_1 holds the verbal value, tv_2 the
        // row label and tv_3 the quantitative value, filled by the SCORE_CARD_GMAT reply.
        title = v.findViewById(R.id.row_title);
        score = v.findViewById(R.id.row_score);
        attempt = v.findViewById(R.id.row_attempted);
        correct = v.findViewById(R.id.row_correct);
        scaledScore = v.findViewById(R.id.row_scaled_score);

        total = (TextView) v.findViewById(R.id.total_scorecard);
        verbalTitle = (TextView) title.findViewById(R.id.tv_1);
        titleTextView = (TextView) title.findViewById(R.id.tv_2);
        quantTitle = (TextView) title.findViewById(R.id.tv_3);
        verbalScore = (TextView) score.findViewById(R.id.tv_1);
        scoreLabel = (TextView) score.findViewById(R.id.tv_2);
        quantScore = (TextView) score.findViewById(R.id.tv_3);
        verbalAttempted = (TextView) attempt.findViewById(R.id.tv_1);
        attemptedLabel = (TextView) attempt.findViewById(R.id.tv_2);
        quantAttempted = (TextView) attempt.findViewById(R.id.tv_3);
        verbalCorrect = (TextView) correct.findViewById(R.id.tv_1);
        correctLabel = (TextView) correct.findViewById(R.id.tv_2);
        quantCorrect = (TextView) correct.findViewById(R.id.tv_3);
        verbalScaledScore = (TextView) scaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel = (TextView) scaledScore.findViewById(R.id.tv_2);
        quantScaledScore = (TextView) scaledScore.findViewById(R.id.tv_3);

        verbalTitle.setText("Verbal");
        // Style 1 is Typeface.BOLD, and a null typeface makes the view use the default font in
        // that style.
        verbalTitle.setTypeface(null, 1);
        quantTitle.setTypeface(null, 1);
        // The header row's middle cell gets no label but keeps its space, so the columns stay
        // aligned with the rows below.
        titleTextView.setVisibility(View.INVISIBLE);
        quantTitle.setText("Quantitative");
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the domain used in the link before the share message is built.
                CommonUtilities._Log(CommonUtilities.logs.e, "BriefAnalysis ", " share " + CommonUtilities.getDomainFourUrl(getActivity()));
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Let's Prepare Together with TalviMex");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on TalviMex. Cool Experience.\n" +
                        "Want to try it?\n"
                        + "Download TCY App:" + CommonUtilities.getDomainFourUrl(getActivity()) + "\nTest:" + test_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(Intent.createChooser(intent, "Share Via"));
            }
        });
    }

    public void setData() {
        // Does nothing once the fragment has no activity, since every step below needs it.
        if(getActivity()!=null)
        {
            final Context act = getActivity();
            // When online, pending uploads are handed to the BackgroundUploading job before the
            // score card is fetched.
            if (NetworkStatus.getInstance(act).isConnectedToInternet()) {
                Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), intent);
            }
            try {
                // Any failure here is only logged, so loading the score card still goes ahead.
                CZAnalysisFragment.checkPreConditions();
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
            }
            // The inflater and arguments are read again so a Try Again tap works from the current
            // state.
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bundle = getArguments();

            test_id = bundle.getString("test_id");
            user_id = SharedPrefManager.getPrefVal(act, "user_id");
            // Local tables for this test and user are deleted only when online, as the score card
            // that follows comes from the server.
            if (NetworkStatus.getInstance(act).isConnectedToInternet()) {
                CommonUtilities.deleteTestAllTables(act, test_id, user_id);
            }

            scoreFormat = new DecimalFormat("#.##");

            dbhelper = CommonUtilities.getDBObject(act);

            // The PTE layout has no mock score card, so it always loads the brief analysis
            if (bundle.getString("main_cat_id").equals("107197")) {
                getBriefAnalysis(act);
                return;
            }

            // isMock equal to 1 fetches the two-section score card; any other value, including a
            // missing key which getInt reads as 0, fetches the brief analysis.
            if (bundle.getInt("isMock") == 1) {
                getMockData(act);
            } else {
                getBriefAnalysis(act);
            }
        }
    }

    private void getMockData(Context context)
    {
        // Online, every panel is hidden and a blocking loader is shown before the request runs;
        // the SCORE_CARD_GMAT reply in getWebResponse shows the main section again and hides the
        // loader.
        if(NetworkStatus.getInstance(context).isConnectedToInternet())
        {
            parameter = new FormBody.Builder();
            parameter.add("ttaken_id", bundle.getString("ttakenId"));
            parameter.add("test_id", bundle.getString("test_id"));
            // The form carries ttaken_id and test_id from the arguments, and the reply is routed
            // back as SCORE_CARD_GMAT.
            CallAddr myCalls = new CallAddr(context, CommonUtilities.getDomainOneUrl(context)+"/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", parameter, CommonUtilities.SERVICE_TYPE.SCORE_CARD_GMAT,this);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null, false);
            subscribed.setVisibility(View.GONE);
            myCalls.execute();
        }
        else
        {
            // Offline, the offline panel is filled with its image and texts; its Try Again link
            // reruns setData.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title_txt.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            subscribed.setVisibility(View.GONE);
        }
    }
    private void getBriefAnalysis(Context context)
    {
        // The builder is kept in the field so a parse failure in the reply can report the form
        // that was sent.
        parameter = new FormBody.Builder();
        parameter.add("test_taken_id", bundle.getString("ttakenId"));

        if(NetworkStatus.getInstance(context).isConnectedToInternet())
        {
            // The reply arrives in getWebResponse as BRIEF_ANALYSIS and, when filled, starts
            // getRemedial.
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainOneUrl(context)+"/app/exam_prep_app_upgraded/exam_prep.php/score_card", parameter, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS,this);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            // The loader is not cancelable and stays until getWebResponse hides it.
            CommonUtilities.showLoading(context, "Loading...", null, false);
            attemptedtest.execute();
        }
        else
        {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title_txt.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type)
    {
        // Replies can land after the user has left; with no live activity, or once detached or not
        // added, nothing is touched, so no view or dialog of a closed screen is used.
        if(getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        if(isDetached()) {
            return;
        }

        if (isAdded()) {
            // Every reply type first reveals the main section and hides the loader before its own
            // handling.
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();

            switch (type) {
                case REMEDIAL_TESTWISE:
                    parent.setVisibility(View.VISIBLE);

                    // An empty follow-up reply leaves the list as it was, with no message.
                    if (result.isEmpty()) {
                        return;
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);

                            // Only success 1 fills the list; any other value hides the follow-up
                            // section.
                            if (json.getInt("success") == 1) {
                                JSONArray arry = json.getJSONArray("data");
                                for (int j = 0; j < arry.length(); j++) {
                                    JSONObject json1 = arry.getJSONObject(j);
                                    RemedialListHandler model = new RemedialListHandler();

                                    model.setTest_name(json1.getString("test_name"));
                                    model.setSubject_id(json1.getString("subject_id"));
                                    // Missing optional keys fall back to defaults: 0 for counts,
                                    // an empty test id, and ttakenid 0, which ItemClicked reads as
                                    // a test not yet generated; a missing date gets a fixed text.
                                    model.setTotal_questions(json1.has("total_questions")? json1.getInt("total_questions"):0);
                                    model.setTotal_time(json1.has("total_time")? json1.getInt("total_time"):0);
                                    model.setTest_id(json1.has("test_id")? json1.getString("test_id"):"");
                                    model.setTtakenid(json1.has("ttakenid")? json1.getString("ttakenid"):"0");
                                    model.setWeak_topics(json1.has("weak_topics")? json1.getString("weak_topics"):"");
                                    model.setSection_count(json1.has("section_count")? json1.getInt("section_count"):0);
                                    model.setCategory_name(json1.has("category_name")? json1.getString("category_name"):"");
                                    model.setLang(json1.has("lang")? json1.getInt("lang"):0);
                                    model.setIsMock(json1.has("isMock")? json1.getInt("isMock"):0);
                                    model.setDate(json1.has("date")? json1.getString("date"):"Aug 24, 2018");
                                    models.add(model);
                                }
                                lin_remedialTest.setVisibility(View.VISIBLE);
                                try {
                                    // The adapter gets the shared models list and this fragment as
                                    // listener, so taps come back to ItemClicked with an index
                                    // into models.
                                    RemedialFragmentAdapter adapter = new RemedialFragmentAdapter(getActivity(), models, 1);
                                    adapter.SetClickListener(this);
                                    recycler_remedial.setAdapter(adapter);
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Remedial test=", e.toString());
                                }
                            } else {
                                lin_remedialTest.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(getActivity(), type, parameter, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case BRIEF_ANALYSIS:
                    // An empty brief-analysis reply shows an error dialog whose button closes the
                    // whole activity.
                    if (result.toString().isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        // success 0 shows the server message, rendered from HTML, in a dialog that
                        // also closes the activity; the two branches differ only in the fromHtml
                        // overload, since the form with flags exists from API 24.
                        if (json.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message"), 0), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1, 0);
                            }
                        } else if (json.getInt("success") == 2) {
                            // success 2 replaces the score card with the subscribed panel and
                            // shows its message without the subscribe button.
                            parent.setVisibility(View.GONE);
                            subscribe_btn.setVisibility(View.GONE);
                            subscribed.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subscribe_txt_msg.setText(Html.fromHtml(json.getString("message"), 0));
                            } else {
                                subscribe_txt_msg.setText(Html.fromHtml(json.getString("message")));
                            }
                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                        } else {
                            // Any other success value fills the score card; the 107197 layout has
                            // only attempted and average-time views, so attempt 12 with total_que
                            // 20 shows as 12 out of 20.
                            if (bundle.getString("main_cat_id").equals("107197")) {
                                attempted_txt.setText(json.getInt("attempt") + " out of " + json.getInt("total_que"));
                                time_txt.setText(json.getString("avg_time_per_que"));
                            } else {
                                score_val.setText(json.getString("score"));
                                accuracy_val.setText(json.getString("accuracy"));
                                percentage_val.setText(json.getString("percentage"));
                                percentile_val.setText(json.getString("percentile"));
                                tot_que.setText("" + json.getInt("total_que"));
                                attempt_val.setText("" + json.getInt("attempt"));
                                correct_val.setText("" + json.getInt("correct"));
                                avg_time_pque_val.setText(json.getString("avg_time_per_que"));
                            }


                            // A rating of 0 opens the rating dialog; a missing key or any non-zero
                            // rating skips it.
                            if (json.has("rating")) {
                                rateTest = json.getInt("rating");
                                if(rateTest == 0)
                                {
                                    // Kept in the field so ItemClicked can close this dialog
                                    // before opening a follow-up test.
                                    testRating = new TestRating(getActivity(), bundle.getString("test_id"), bundle.getString("main_cat_id"), bundle.getString("ttakenId"), false);
                                    testRating.showRateTestDialog();
                                }
                            }
                            // The follow-up list is requested only after the score card has been
                            // filled.
                            getRemedial(getActivity());
                        }
                    } catch (JSONException e) {
                        // A malformed reply is sent to the error report with the form and raw
                        // text; any other exception is only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, parameter, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCORE_CARD_GMAT:
                    if (result.toString().isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message"), 0), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1, 0);
                            }
                        } else {
                            // Only the first element of the score array is read, and each value is
                            // shown through toString, so numbers and strings display alike.
                            JSONArray scoreCard = json.getJSONArray("score");
                            JSONObject score = scoreCard.getJSONObject(0);

                            total.setText(score.get("total").toString());
                            verbalScore.setText(score.get("verbal_score").toString());
                            quantScore.setText(score.get("quantitative_score").toString());
                            verbalAttempted.setText(score.get("verbal_attempted").toString());
                            quantAttempted.setText(score.get("quantitative_attempted").toString());
                            verbalCorrect.setText(score.get("verbal_correct").toString());
                            quantCorrect.setText(score.get("quantitative_correct").toString());
                            verbalScaledScore.setText(score.get("verbal_scaled_score").toString());
                            quantScaledScore.setText(score.get("quantitative_scaled_score").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, parameter, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TEST_TYPE:
                    // add_dialog is dismissed whether success is 1 or not, and on failure the
                    // scroll view is shown again with the server message; an empty reply keeps the
                    // dialog and shows a snackbar on rate_test.
                    CommonUtilities.hideLoading();

                    if (!result.toString().isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("success") == 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showToast(getActivity(), "" + Html.fromHtml(json.getString("message"), 0));
                                } else {
                                    CommonUtilities.showToast(getActivity(), "" + Html.fromHtml(json.getString("message")));
                                }
                                add_dialog.dismiss();
                            } else {
                                add_dialog.dismiss();
                                scrollView.setVisibility(View.VISIBLE);
                                CommonUtilities.showToast(getActivity(), json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(getActivity(), type, parameter, result, e);
                            add_dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            add_dialog.dismiss();
                        }
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        CommonUtilities.showSnack(rate_test, "An error occurred! Please try again.");
                    }
                    break;
                case REMEDIAL_GENERATE:
                    // Checked again because the activity is needed by every step below.
                    if (getActivity() == null) {
                        return;
                    }
                    // Connectivity is checked again when the reply arrives; if it has dropped, the
                    // reply is ignored and a snackbar is shown instead.
                    if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("success") == 0) {
                            CommonUtilities.showToast(getActivity(), CommonUtilities.checkErrorMessage(result));
                        } else {
                            // handle 0 opens the generated test as a web page through WebLink; any
                            // other value opens TestInfo in the app.
                            if (json.getInt("handle") == 0) {
                                Intent intent = new Intent(getActivity(), WebLink.class);
                                intent.putExtra("test_id", json.getString("test_id"));
                                intent.putExtra("ttakenId", json.getString("ttaken_id"));
                                intent.putExtra("cat_id", bundle.getString("main_cat_id"));
                                intent.putExtra("test_name", rem_test_name);
                                intent.putExtra("link", json.getString("html_link"));
                                intent.putExtra("is_header", json.has("is_header")? json.getInt("is_header"):0);
                                getActivity().startActivity(intent);
                            }
                            else {

                                // The queries are built by joining strings, so every value passes
                                // through escapeSql before it is placed between quotes.
                                int resumeCount = dbhelper.getFullCount("resume_test", "test_id like '" + escapeSql(json.getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getActivity(), "user_id")) + "'");
                                // A saved resume row means the test was started before, so
                                // TestInfo opens with Resume, the saved language and the stored
                                // ttakenId; otherwise it opens with Start and the ttaken_id from
                                // the server.
                                if (resumeCount > 0) {
                                    String lang = dbhelper.getValue("resume_test", "language", "test_id like '" + escapeSql(json.getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getActivity(), "user_id")) + "'");
                                    String ttakenId = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = '" + escapeSql(json.getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getActivity(), "user_id")) + "'");

                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));

                                    Intent intent = new Intent(getActivity(), TestInfo.class);
                                    intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                    intent.putExtra("main_cat_name", json.has("category_name") ? json.getString("category_name") : "");
                                    intent.putExtra("ttakenId", ttakenId);
                                    intent.putExtra("btn", "Resume");
                                    intent.putExtra("testattempted", "");
                                    // languageFlag is true only when the saved language is
                                    // english, in any letter case.
                                    if (lang.equalsIgnoreCase("english")) {
                                        intent.putExtra("languageFlag", true);
                                    } else {
                                        intent.putExtra("languageFlag", false);
                                    }
                                    intent.putExtra("test_id", json.getString("test_id"));
                                    intent.putExtra("boolFlag", true);
                                    intent.putExtra("no_entry_in_database", false);
                                    intent.putExtra("test_name", rem_test_name);
                                    intent.putExtra("isMock", json.getInt("isMock"));
                                    intent.putExtra("lang", json.getInt("lang"));
                                    // The current date is sent as MMM-dd,yyyy with English month
                                    // names whatever the device locale.
                                    SimpleDateFormat spf = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                                    Date newDate = new Date();
                                    String date = spf.format(newDate);
                                    intent.putExtra("date", date);
                                    getActivity().startActivity(intent);
                                } else {
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));

                                    Intent i = new Intent(getActivity(), TestInfo.class);
                                    i.putExtra("btn", "Start");
                                    i.putExtra("test_id",json.getString("test_id"));
                                    i.putExtra("isMock",json.getInt("isMock"));
                                    i.putExtra("lang",json.getInt("lang"));
                                    i.putExtra("ttakenId",json.getString("ttaken_id"));
                                    i.putExtra("test_name",rem_test_name);
                                    i.putExtra("main_cat_id",bundle.getString("main_cat_id"));
                                    getActivity().startActivity(i);

                                }
                            }
                            // Set on both launch paths, so onResume reloads the follow-up list
                            // when the user comes back.
                            Constants.isReloadRem = true;
                        }
                    } catch (JSONException ex) {
                        CommonUtilities._Log(CommonUtilities.logs.e,"JSONException","ex="+ex.toString());
                        ex.printStackTrace();
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e,"Exception","e="+e.toString());
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    public void getRemedial(Context context) {
        // Clears the current rows first so the reply does not append to a list from an earlier
        // load.
        if (models != null) {
            models.clear();
        }

        // The form names the remedial_testwise action and the original attempt's ttakenid and
        // test_id.
        parameter = new FormBody.Builder();
        parameter.add("action", "remedial_testwise");
        parameter.add("ttakenid", bundle.getString("ttakenId"));
        parameter.add("test_id", bundle.getString("test_id"));

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // Unlike the score card requests, this one goes to getDomainTwoUrl, and the call is
            // handed to showLoading as well.
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity())+"/app/common_services/remedial_test_services.php", parameter, CommonUtilities.SERVICE_TYPE.REMEDIAL_TESTWISE, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), "Loading...", attemptedtest, false);
            attemptedtest.execute();
        } else {
            // Offline, only the small no_network image is shown, not the full offline panel.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void ItemClicked(View view, int position)
    {
        // Any open rating dialog is closed before a follow-up test is opened.
        if (testRating != null) {
            testRating.addDialogDismiss();
        }
        rem_test_name = models.get(position).getTest_name();
        if (models != null && position >= 0 && models.size() >= 1) {

            // A ttakenid other than empty or 0 means the follow-up test was already taken, so its
            // analysis opens; otherwise the server is asked to generate it.
            if(!models.get(position).getTtakenid().equalsIgnoreCase("") && !models.get(position).getTtakenid().equalsIgnoreCase("0")) {
                Intent intent = new Intent(context, GeneralAnalysis.class);

                // More than one section turns on sectional analysis, so a section_count of 1 or 0
                // sends false.
                if (models.get(position).getSection_count() > 1) {
                    intent.putExtra("show_sectional_analysis",true);
                }
                else {
                    intent.putExtra("show_sectional_analysis",false);
                }
                    intent.putExtra("main_cat_name",models.get(position).getCategory_name());
                    intent.putExtra("main_cat_id",bundle.getString("main_cat_id"));
                    intent.putExtra("boolFlag",false);
                    intent.putExtra("testattempted","");
                    // no_entry_in_database is true when no test_json row exists for this test and
                    // user, so a count of 0 sends true.
                    int check_count = dbhelper.getFullCount("test_json","test_id = '" + escapeSql(models.get(position).getTest_id()) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(context, "user_id")) + "'");
                    if (check_count > 0) {
                        intent.putExtra("no_entry_in_database", false);
                    }
                    else {
                        intent.putExtra("no_entry_in_database", true);
                    }
                    intent.putExtra("test_name",rem_test_name);
                    intent.putExtra("date",models.get(position).getDate());
                    intent.putExtra("ttakenId",models.get(position).getTtakenid());
                    intent.putExtra("isMock",models.get(position).getIsMock());
                    intent.putExtra("lang",models.get(position).getLang());
                    intent.putExtra("test_id",models.get(position).getTest_id());
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
            }
            else
            {
                if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    // The subject of the tapped row goes with type 1 and the original attempt's
                    // ttakenid and test_id; the reply is handled as REMEDIAL_GENERATE.
                    parameter = new FormBody.Builder();
                    parameter.add("action", "remedial_generate");
                    parameter.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
                    parameter.add("category_id", bundle.getString("main_cat_id"));
                    parameter.add("subject_id", models.get(position).getSubject_id());
                    parameter.add("type", "1");
                    parameter.add("ttakenid", bundle.getString("ttakenId"));
                    parameter.add("test_id", bundle.getString("test_id"));
                    CallAddr myCalls = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+"/app/common_services/remedial_test_services.php", parameter, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                    CommonUtilities.showLoading(getActivity(), "Please wait...", false);
                    myCalls.execute();
                }
                else
                {
                    CommonUtilities.showToast(getActivity(),"Please check your internet connection.");
                }
            }
        }
    }

    @Override
    public void ItemClicked2(View view, int position)
    {

    }

    /**
     * Registered only between onResume and onPause; on the offline action it closes any shown
     * add_dialog, hides the loader and replaces the score card with the offline panel.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equalsIgnoreCase("Please check your internet connection."))
            {
                try {
                    // Any exception from checking or closing the dialog is logged, and the offline
                    // panel below is still shown.
                    if(add_dialog.isShowing()) {
                        CommonUtilities.hideLoading();
                        add_dialog.dismiss();
                    }
                } catch (Exception ex) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"BriefAnalysisFragment ", "Exception " + ex.toString());
                }
                // The loader is hidden again here since the dialog branch above only hides it when
                // the dialog was showing.
                parent.setVisibility(View.GONE);
                CommonUtilities.hideLoading();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title_txt.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    };
}
