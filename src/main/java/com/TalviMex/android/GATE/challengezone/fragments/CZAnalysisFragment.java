/*
 * Shows one test in one of two modes: a timed attempt, where the user answers and progress is
 * saved, or a review of a finished attempt with correct answers and explanations. The test JSON is
 * read from the local test_json table; when it is not stored yet, a server call fetches and stores
 * it and downloads the image zip. A second call, or the launching intent, supplies the user's
 * answers as the testattempted string that functionality() parses. Position lives in
 * sectionCounter, inSectionCounter and ansCounter, and questionInSection copies the chosen
 * section's fields into shared members that navigation, counting and rendering read. questionView
 * builds an HTML page for each question type and loads it into a WebView whose scripts call the
 * object registered as Android_Normal_Test. result() scores the per-question arrays, writes
 * test_info and test_details rows, queues an upload when online and opens the analysis screen.
 */
package com.TalviMex.android.GATE.challengezone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.GATE.Jsinterfaces.CZAnalysisJavaScriptInterface;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.backgroundservices.BackgroundUploading;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.SaveCurrentState;
import com.TalviMex.android.GATE.testplatform.TestPlatform;
import com.TalviMex.android.GATE.testplatform.TrackingAdapter;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.DownloadFileFromInternet;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.TalviMex.android.GATE.util.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import static com.TalviMex.android.GATE.util.CommonUtilities.SERVICE_TYPE;
import static com.TalviMex.android.GATE.util.CommonUtilities.TYPE_FACE;
import static com.TalviMex.android.GATE.util.CommonUtilities.VIEW_TYPE;
import static com.TalviMex.android.GATE.util.CommonUtilities._Log;
import static com.TalviMex.android.GATE.util.CommonUtilities.convertTime;
import static com.TalviMex.android.GATE.util.CommonUtilities.externalPath;
import static com.TalviMex.android.GATE.util.CommonUtilities.getDomainOneUrl;
import static com.TalviMex.android.GATE.util.CommonUtilities.hideLoading;
import static com.TalviMex.android.GATE.util.CommonUtilities.logs;
import static com.TalviMex.android.GATE.util.CommonUtilities.setTypeface;
import static com.TalviMex.android.GATE.util.CommonUtilities.showLoading;

/**
 * Main Class for handling the attempt test functionality and registering the result of the test accordingly
 */
public class CZAnalysisFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnWebServiceResult, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {

    /**
     * data members
     */
    public static final String TAG = "TESTVIEW";
    /**
     * Fragment arguments captured by getInfo; the server callbacks read test_id, ttakenId, isMock
     * and lang from it again, so it must be set before getWebResponse runs.
     */
    Bundle bundle;
    /**
     * While false, questionView recolours the flag icon from markQues and disables back on the
     * first question; onCreateView resets it to false on each inflation.
     */
    protected boolean champChump;
    TextView Question, ans_status;
    CustomTextviews menu, timer_txt, scribble_pad;
    TextView viewPass, ans1, ans2,
            ans3, ans4;
    String selected_val;
    WebView wv, passageWV;
    AlertDialog dialog;
    ToggleButton switchLanguage;
    EditText descriptiveAns, fractionNum, fractionDen;
    /**
     * op holds the HTML of the option being assembled in questionView; replaceChar is set there to
     * a comma, or to a slash for fraction questions.
     */
    String op, replaceChar;
    /**
     * Type code of the question on screen, read from ques_type. next, back and finishTest use 3
     * (typed text) and 10 (fraction) to copy the input boxes into selectedOption before the
     * position changes.
     */
    int typeQues;
    CustomTextviews markQuestion, test_name;
    RelativeLayout fraction;
    // for displaying the total sections and questions
    protected JSONArray sectionArr;
    /**
     * totalsno is the serial number of the last question and is shown as the second number of the
     * "n of m" counter.
     */
    protected int totalSections, totalQuestions, totalsno;
    /**
     * Sum of every question's correct mark, built when an attempt is started; result() may replace
     * it with the tot_score intent extra.
     */
    protected float totalscore;
    protected String sectionName;
    protected long testtime;
    protected long totaltime;
    protected String time;
    protected long quesId;
    /**
     * Iterator over the question-id keys of the server's resume object, recreated for each
     * question while review answers are parsed.
     */
    Iterator<String> keys;
    int sectionId = 1;
    int sdk = CommonUtilities.currentSDK();
    // for answers, resultant and time track of each question
    public String[] selectedOption;
    protected int ansLength;
    /**
     * Correct answers decoded from Base64 by saveAnswers, in the same flattened order as
     * selectedOption, so equal indexes always refer to the same question.
     */
    public String[] ansArray;
    /**
     * Outcome per question: 0 unattempted, 1 correct, 2 wrong. result() sets 1 and 2, review
     * parsing copies the server's answered code, and the question list picks its icons from these
     * values.
     */
    public int[] resultant;
    /**
     * Seconds spent on each question; every countdown tick adds one to the entry at ansCounter, so
     * time is charged to whichever question is on screen.
     */
    public int[] timePerQuestion;
    protected int imageResource;
    protected boolean[] markQues;
    /**
     * Marks per question copied from the section's correct and incorrect values when an attempt
     * starts; result() adds the first for a right answer and subtracts the second for a wrong one.
     */
    protected double[] correctMarks;
    protected double[] inCorrectMarks;
    String savedTime;
    /**
     * Seconds left at the last tick, written into the time_left column of every resume_test row.
     */
    Long timeLeftStore;
    /**
     * Section per question; the start-attempt handler stores the 1-based section position, while
     * sectionId() stores the JSON section_no.
     */
    int[] sectionIdArr;
    // IDs
    String[] questionId;
    String[] questionType;
    /**
     * Server calls; each reports back through getWebResponse tagged with its SERVICE_TYPE.
     */
    CallAddr loadTest, attemptedtest, imagepathfile;
    String zipfile, awa_data, start_date, end_date;
    boolean error;
    DBHelper dbHelper, dbhelper;
    String userId;
    CountDownTimer timeRecorder;
    /**
     * Dialog handles kept as fields so their listeners can dismiss them; timeCheck, finishAlert
     * and backAlert start as empty dialogs and are replaced once their real content is built.
     */
    AlertDialog timeCheck, finishAlert, backAlert, moveto, submoveto;
    View quedialogView, secquesdialogView;
    /**
     * Parsed test JSON set in functionality(); its sections array feeds every section and question
     * lookup.
     */
    protected JSONObject testObj;
    protected int section_no;
    TextView subscribe_txt_msg;
    FormBody.Builder params;
    Button subscribe_btn;
    RelativeLayout subscribed, parent, test_view_fragment, pauselayout;
    ImageView no_network;
    ProgressDialog pd;
    protected long sectiontoparse;
    String[] ansGrid;
    Button next, back;
    LinearLayout footerbuttons;
    protected Document testDoc;
    /**
     * setTime is the formatted countdown text, stamptime the moment an attempt began, passageShow
     * the current question's passage for the passage dialog, and path the external folder where
     * images are unzipped.
     */
    String setTime, imagespath, stamptime,
            reviewHeader = "", testId, quesShow, timeLeft, completeQues,
            fullQues, passageShow, path, question_id, question_type,
            user_id;
    protected boolean competition = false;
    /**
     * True for an .html test id; it switches to the stored written-analysis page and changes the
     * menu, finish text and finish action.
     */
    protected boolean analyticWriting = false;
    /**
     * Attempt mode when true, review mode when false, from the boolFlag argument; nearly every
     * rendering branch depends on it.
     */
    protected boolean attempting = false;
    /**
     * Gate for saveScore; while it is false no resume rows are written.
     */
    protected boolean saveToResume = true;
    /**
     * True while the footer buttons sit at the bottom; the menu button reads it to choose the
     * slide direction.
     */
    boolean isBottom = true;
    /**
     * Question count of the section last loaded by questionInSection; navigation compares against
     * it, so the matching section must be loaded before a move.
     */
    protected int totalQuestionsInSection;
    /**
     * sectionCounter is the section index, inSectionCounter the index inside it, and ansCounter
     * the flattened index into the per-question arrays. With sections of 2 and 3 questions,
     * section 1 question 0 has ansCounter 2.
     */
    int sectionCounter, inSectionCounter = 0, sno = 0;
    public int ansCounter = 0;
    /**
     * count rises each time the question list opens; next and back slide the footer down and reset
     * it while it is positive.
     */
    int count = 0, correct, incorrect = 0, attempted;
    int[] serialNumber;
    float score;
    public static String testname;
    /**
     * Selects the "_hindi" suffix on question, passage and option keys; the language toggle sets
     * it.
     */
    protected boolean languageFlag = false;
    /**
     * User-answer data: the server's get_user_answers reply or the attempt intent's extra. While
     * it is empty, onViewCreated does not call functionality().
     */
    String test_id, testattempted = "";
    Context context;
    int currentQuestion = 0;
    /**
     * Set in result() from the no_entry_in_database intent extra.
     */
    protected boolean no_db = false;
    String grid_final_ans;
    /**
     * Correct and incorrect marks of the section last loaded by questionInSection.
     */
    Double cmark;
    double icmark;
    /**
     * Question array of the last loaded section; jsonanswer holds the resume object from the
     * server reply.
     */
    JSONArray sectionQuesArr;
    JSONObject jsonanswer;
    /**
     * Storage state filled by externalStorageCheck before any download.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * this method will get the information from the intent/Db or by the server
     */
    public void getInfo() {
        // Without a host activity there is nothing to load into, so the call returns at once.
        if (getActivity() == null) return;
        FragmentActivity activity = getActivity();
        _Log(logs.e, "onatttach", "getInfo");
        bundle = getArguments();
        //get the db object
        dbHelper = CommonUtilities.getDBObject(activity);
        // With no_entry_in_database set, the test JSON itself is fetched first (LOAD_TEST); its
        // handler stores it and then requests the user's answers. Otherwise only the answers are
        // requested (TEST_ATTEMPTED), and functionality() later reads the JSON from test_json.
        _Log(logs.e, "bundle", "bundle= " + bundle.getBoolean("no_entry_in_database"));
        // check if the test is already downloaded by the user
        if (bundle.getBoolean("no_entry_in_database")) {
            //use server to load the details
            _Log(logs.e, "no db true", "entered");
            // The form carries the test id, the category saved in preferences, a fixed isChallenge
            // of false and the user id.
            params = new FormBody.Builder();
            params.add("test_id", bundle.getString("test_id"));
            params.add("category_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
            params.add("isChallenge", "false");
            params.add("user_id", SharedPrefManager.getPrefVal(activity, "user_id"));
            // check for network connection
            if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
                // for downloading the Json response for a particular test id
                loadTest = new CallAddr(activity, getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json", params, SERVICE_TYPE.LOAD_TEST, this);
                // Content stays hidden behind the loading indicator until a reply arrives;
                // getWebResponse restores visibility and hides the indicator.
                parent.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                showLoading(activity, "Loading...", null, false);
                loadTest.execute();
                _Log(logs.e, "no db true", "service hit");
            } else {
                // no internet connection
                _Log(logs.e, "no db true", "Network Error");
                // Offline: the content is hidden and the no-network image shown; tapping it calls
                // getInfo again through onClick.
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        } else {
            _Log(logs.e, "onatttach", "getInfo else");
            // call server for getting the user answers
            try {
                // ttakenid names the attempt whose answers are wanted, sent with question_wise set
                // to analysis.
                params = new FormBody.Builder();
                params.add("ttakenid", bundle.getString("ttakenId"));
                params.add("question_wise", "analysis");
                // check for network connection
                if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
                    // to get the answers/marks for a particular test attempted by the user
                    attemptedtest = new CallAddr(activity, getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers", params, SERVICE_TYPE.TEST_ATTEMPTED, this);
                    parent.setVisibility(View.GONE);
                    subscribed.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    showLoading(activity, "Loading...", null, false);
                    attemptedtest.execute();
                } else {
                    // no internet connection
                    _Log(logs.e, "no db true", "Network Error");
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * on attach lifecycle of the fragment
     */
    @Override
    public void onAttach(Context context) {
        // Keeps the context for dialogs shown from server callbacks, creates the progress dialog
        // used while images download, and resolves the external folder that replaceChars and the
        // unzip steps share.
        super.onAttach(context);
        _Log(logs.e, "onatttach", "called");
        // base context of the activity
        this.context = context;
        // for showing the progress
        pd = new ProgressDialog(context);
        // external storage path
        path = externalPath(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resume saving is switched on for every new instance; the helper fetched here runs most
        // of the fragment's queries, while getInfo and the LOAD_TEST handler use the separate
        // dbHelper field.
        saveToResume = true;
        // get the db helper object
        dbhelper = CommonUtilities.getDBObject(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the test layout and clears champChump so questionView manages the flag colour
        // and the back button.
        View rootView = inflater.inflate(R.layout.testnew_analysis, container, false);
        champChump = false;
        return rootView;
    }

    /**
     * after the view has been created
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Finds the views, configures the WebView, chooses attempt or review mode from the
        // boolFlag argument, and starts parsing when answer data is already at hand.
        super.onViewCreated(view, savedInstanceState);

        // setting options menu
        setHasOptionsMenu(true);
        // initialisation of view elements
        parent = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        subscribed = (RelativeLayout) view.findViewById(R.id.subscribed);
        subscribe_txt_msg = (TextView) view.findViewById(R.id.text_msg);
        subscribe_btn = (Button) view.findViewById(R.id.subscribe_btn);

        // Same view as parent; parent is used for visibility changes and this name as the snackbar
        // anchor.
        test_view_fragment = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        no_network = (ImageView) view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        // navigation buttons
        next = (Button) view.findViewById(R.id.next);
        back = (Button) view.findViewById(R.id.back);
        // menu buttons
        secquesdialogView = (View) view.findViewById(R.id.secquestiondetail);
        quedialogView = (View) view.findViewById(R.id.quequestiondetail);
        // initialisation of elements
        menu = (CustomTextviews) view.findViewById(R.id.optionmenu);
        Question = (TextView) view.findViewById(R.id.Question);
        pauselayout = (RelativeLayout) view.findViewById(R.id.pauselayout);

        passageWV = (WebView) view.findViewById(R.id.passWeb);
        fractionNum = (EditText) view.findViewById(R.id.numerator);
        fraction = (RelativeLayout) view.findViewById(R.id.fracans);
        fractionDen = (EditText) view.findViewById(R.id.denominator);
        markQuestion = (CustomTextviews) view.findViewById(R.id.mark_question);
        switchLanguage = (ToggleButton) view.findViewById(R.id.language);
        viewPass = (TextView) view.findViewById(R.id.passageViewButton);
        descriptiveAns = (EditText) view.findViewById(R.id.descriptiveAns);
        footerbuttons = (LinearLayout) view.findViewById(R.id.footerbuttons);
        ans_status = (TextView) view.findViewById(R.id.answer_status);

        // The mode-flag form of Html.fromHtml exists from API 24; older versions use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            viewPass.setText(Html.fromHtml("<u>" + "Directions/Passage" + "</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewPass.setText(Html.fromHtml("<u>" + "Directions/Passage" + "</u>"));
        }
        scribble_pad = (CustomTextviews) view.findViewById(R.id.scribble_pad);
        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");


        setTypeface(getActivity(), viewPass, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setTypeface(getActivity(), fractionNum, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setTypeface(getActivity(), fractionDen, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setTypeface(getActivity(), descriptiveAns, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        markQuestion.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        scribble_pad.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        menu.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        // check whether the screen is in the attempt mode or review mode
        attempting = getArguments().getBoolean("boolFlag", false);
        // In attempt mode the action bar gets a custom view holding the countdown and the test
        // name. timer_txt and test_name are only looked up here, so they stay null in review mode
        // and every later use is guarded by attempting.
        _Log(logs.e, "attempting", "attempt= " + attempting);
        if (attempting) {
            ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);

            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
            getActionBar().setHomeAsUpIndicator(icon);
            getActionBar().setCustomView(viewGroup);
            timer_txt = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.ques_timer);
            timer_txt.setCustomTypeface(TYPE_FACE.BEBAS, Typeface.NORMAL);

            test_name = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.test_name);
            test_name.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            test_name.setSelected(true);
        }
        // Type-specific inputs start hidden; questionView shows the descriptive box or the
        // fraction box when a question needs one.
        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        back.setClickable(false);

        // JavaScript is needed for the option scripts that questionView appends; zoom stays
        // available through gestures without on-screen buttons.
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);
        passageWV.getSettings().setDisplayZoomControls(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for the WebView layer on API 11 and later.
            passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // javascript interface used by the question html
        passageWV.addJavascriptInterface(new CZAnalysisJavaScriptInterface(getActivity(), this), "Android_Normal_Test");
        // Placeholder dialogs so these fields are not null before their real versions are built.
        timeCheck = new AlertDialog.Builder(getActivity()).create();
        finishAlert = new AlertDialog.Builder(getActivity()).create();
        backAlert = new AlertDialog.Builder(getActivity()).create();

        // Resume data for this test and user is read here; sqlValue quotes each value before it
        // goes into a where clause.
        testId = getArguments().getString("test_id");
        dbhelper.getFullCount("resume_test", "test_id" + " like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));
        timeLeft = dbhelper.getValue("resume_test", "time_left", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id));
        String[] times = dbhelper.getValues(false, "resume_test", "time", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), "id");
        for (int i = 0; times != null && i < times.length; i++) {

        }
        // Flag and scribble pad are only offered while attempting.
        if (!attempting) {
            markQuestion.setVisibility(View.GONE);
            scribble_pad.setVisibility(View.GONE);
        } else {
            markQuestion.setVisibility(View.VISIBLE);
            scribble_pad.setVisibility(View.VISIBLE);
        }
        if (attempting) {
            timer_txt.setText(setTime);
        }

        _Log(logs.e, "testattempted", "aray = " + testattempted);
        // in attempt mode the attempted test data comes with the intent
        if (attempting) {
            // Attempt mode takes the answer data from the launching activity's intent; in review
            // mode it stays empty until getWebResponse fills it.
            testattempted = getActivity().getIntent().getStringExtra("testattempted");
        } else if (testattempted.isEmpty()) {
            _Log(logs.e, "tv", "service hit....");
        }

        // Parsing starts here only when answer data is present; otherwise functionality() is
        // called from the TEST_ATTEMPTED reply.
        _Log(logs.e, "testattempted", "aray = " + testattempted);
        // For parsing and further functionalities
        if (!testattempted.isEmpty()) {
            functionality();
        }
    }

    /**
     * this function is called for the setting up of the review mode and attempt mode of the test screen. It parses the Json
     * for the test and starts the timer for the selected test and populates the view accordingly
     */
    private void functionality() {
        // an empty test id is invalid, an html test id is a written analysis file
        if (testId == null || testId.equals("")) {
            // Without a test id nothing can be loaded, so a message is shown and the activity
            // closes.
            CommonUtilities.showSnack(test_view_fragment, "Invalid testId found");
            getActivity().finish();
            return;
        } else if (testId.contains(".html")) {
            // A test id containing .html names a stored written-analysis page rather than a JSON
            // test.
            analyticWriting = true;
        }
        // written analysis: load the stored html file
        if (analyticWriting) {
            // Written analysis: the footer is hidden and the page is loaded straight from the
            // external folder. The early return skips all question setup, including the click
            // listeners attached at the end.
            footerbuttons.setVisibility(View.GONE);
            testname = dbhelper.getValue("test_list", "test_name", "test_id like " + sqlValue(testId));
            awa_data = externalPath(getActivity()) + File.separator
                    + testId;
            passageWV.loadUrl("file://" + awa_data);
            return;
        } else {
            try {
                // The test JSON comes from test_json for this test and user; if that fails because
                // of a missing row or bad JSON, the copy saved in preferences under Jsonstring is
                // tried.
                String value = dbhelper.getValue1("test_json", "Jsonstring", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                _Log(logs.e, "result", "res= " + value);
                testObj = new JSONObject(value);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    testObj = new JSONObject(SharedPrefManager.getPrefVal(getActivity(), "Jsonstring"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // Sections and total questions and total time
                testname = testObj.getString("test_name");
                // The counts and total time size every per-question array and the countdown;
                // sections holds each section with its question_array.
                totalQuestions = testObj.getInt("totalquestions");
                totaltime = testObj.getLong("total_time_in_sec");
                sectionArr = testObj.getJSONArray("sections");
                totalSections = sectionArr.length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            sno = 1;
            // make serialNumber of each question
            serialNumber = new int[totalQuestions];
            // Serial numbers run from 1 in flattened order; with 5 questions the array is
            // [1,2,3,4,5] and totalsno becomes 5.
            for (int i = 0, snum = 1; i < serialNumber.length; i++, snum++) {
                serialNumber[i] = snum;
            }
            totalsno = serialNumber[totalQuestions - 1];
            //set the length of the answers
            selectedOption = new String[totalQuestions];
            // Every per-question array gets totalQuestions slots, all indexed by the flattened
            // position ansCounter.
            ansArray = new String[totalQuestions];
            timePerQuestion = new int[totalQuestions];
            resultant = new int[totalQuestions];
            markQues = new boolean[totalQuestions];
            correctMarks = new double[totalQuestions];
            inCorrectMarks = new double[totalQuestions];
            sectionIdArr = new int[totalQuestions];
            questionId = new String[totalQuestions];
            questionType = new String[totalQuestions];
            // Navigation stays disabled until the attempt is started or the review state is ready.
            back.setEnabled(false);
            next.setEnabled(false);

            // Correct answers are decoded before any rendering because review output compares
            // against ansArray.
            saveAnswers();
            /*attempt mode or review mode*/
            if (attempting) {
                // The countdown runs for total_time_in_sec seconds and ticks once per second; each
                // tick does the per-second bookkeeping below.
                timeRecorder = new CountDownTimer(totaltime * 1000, 1000) {
                    @Override
                    public void onTick(long milliSecsLeft) {
                        // With several sections, each tick reloads the current section's fields so
                        // totalQuestionsInSection matches where the user is before the next move.
                        if (totalSections > 1 && sectionCounter < totalSections) {
                            questionInSection(sectionCounter);
                        }
                        //incrementing the time spent on a particular task
                        if (ansCounter < totalQuestions) {
                            // Guards the index once ansCounter is past the last question.
                            timePerQuestion[ansCounter]++;
                        }
                        setTime = CommonUtilities.timeCalculate(milliSecsLeft);
                        timer_txt.setText(setTime);
                        //saving the answer after each second
                        saveScore(ansCounter);
                        // Stored in whole seconds; 90500 ms left gives 90.
                        timeLeftStore = milliSecsLeft / 1000;
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out navigation stops and result() scores and saves the
                        // attempt, then the final state is written to resume_test too.
                        back.setEnabled(false);
                        next.setEnabled(false);
                        CommonUtilities.showSnack(test_view_fragment, "Your time is over. Evaluate now");
                        result();
                        saveScore(ansCounter);
                    }
                };
                // Start dialog showing the allowed time, with buttons to begin now or leave.
                AlertDialog.Builder timeBuilder = new AlertDialog.Builder(getActivity());
                View checkTime = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
                RelativeLayout titleLayout = (RelativeLayout) checkTime.findViewById(R.id.dialog_view_title);
                titleLayout.setVisibility(View.GONE);
                TextView text = (TextView) checkTime.findViewById(R.id.dialog_message);
                Button yes = (Button) checkTime.findViewById(R.id.dialog_pos_btn);
                Button no = (Button) checkTime.findViewById(R.id.dialog_neg_btn);
                text.setText("Time to complete is " + CommonUtilities.timeCalculate(totaltime * 1000) + " min");
                yes.setText("Start Now");
                no.setText("Later");
                timeBuilder.setView(checkTime);
                timeCheck = timeBuilder.create();
                // for leaving the screen without attempting the test
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Leaving before starting cancels the not-yet-started timer and closes the
                        // activity.
                        timeRecorder.cancel();
                        timeCheck.dismiss();
                        getActivity().finish();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Starting resets position, answers, outcomes and flags, then fills
                        // per-question metadata section by section before the first render.
                        timeCheck.dismiss();
                        next.setEnabled(true);
                        sectionCounter = 0;
                        inSectionCounter = 0;
                        ansCounter = 0;
                        // initializing the values of the answers and resultant of all questions
                        for (int k = 0; k < totalQuestions; k++) {
                            selectedOption[k] = "u";
                            resultant[k] = 0;
                            markQues[k] = false;
                        }
                        try {
                            // temp walks the flattened index across all sections while inSec
                            // counts inside the current one.
                            int temp = 0, inSec;
                            for (int sec = 0; sec < totalSections; sec++) {
                                // Loads cmark, icmark and sectionQuesArr for section sec before
                                // its questions are read.
                                questionInSection(sec);
                                for (inSec = 0; inSec < sectionQuesArr.length(); inSec++) {
                                    selectedOption[inSec] = "u";
                                    sectionIdArr[temp] = sec + 1;
                                    correctMarks[temp] = cmark;
                                    // totalscore grows by each question's correct mark; 10
                                    // questions at 2 marks give 20.
                                    totalscore += correctMarks[temp];
                                    inCorrectMarks[temp] = icmark;
                                    questionId[temp] = sectionQuesArr.getJSONObject(inSec).getString("question_id");
                                    questionType[temp] = sectionQuesArr.getJSONObject(inSec).getString("ques_type");
                                    // A resume_test row for this question means an earlier attempt
                                    // was saved.
                                    Cursor c = dbhelper.getTableRecords("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = " + sqlValue(testId) + " AND question_id = " + sqlValue(questionId[temp]) + " AND user_id = " + sqlValue(user_id), "id");
                                    if (c.getCount() > 0) {
                                        // When such a row exists, selectedOption is replaced by
                                        // every answer_given stored for this test and user, in id
                                        // order, which restores the saved answers.
                                        selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), "id");
                                    }
                                    c.close();
                                    temp++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Start time in a fixed English-locale format; result() stores it with the
                        // attempt.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        stamptime = sdf.format(new Date());
                        // The first question is loaded and rendered before the countdown begins,
                        // so the first tick has a question to charge time to.
                        questionInSection(sectionCounter);
                        questionView(sectionCounter, inSectionCounter);
                        timeRecorder.start();
                    }
                });
                timeCheck.show();
            } else if (!attempting) {

                // Review mode starts at the first question of the first section.
                sectionCounter = 0;
                inSectionCounter = 0;
                ansCounter = 0;
                next.setEnabled(true);

                // Empty answer data: answers and outcomes come from rows already in test_details,
                // the j-th returned row giving question j.
                if (testattempted.equalsIgnoreCase("")) {
                    // get the values of the answers of each questionID from the database
                    for (int j = 0; j < totalQuestions; j++) {
                        try {
                            // Each iteration runs the query again and takes element j; a missing
                            // row or a non-numeric result only skips that question through the
                            // catch.
                            selectedOption[j] = dbhelper.getValues(
                                    false, "test_details", "answer_given",
                                    "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null)[j];
                            String ansR = dbhelper.getValues(
                                    false, "test_details", "result",
                                    "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null)[j];
                            resultant[j] = Integer.parseInt(ansR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    questionInSection(sectionCounter);
                    questionView(sectionCounter, inSectionCounter);
                } else {
                    // Server answers: everything starts unattempted and unflagged, then matching
                    // entries overwrite it.
                    for (int i = 0; i < totalQuestions; i++) {
                        selectedOption[i] = "u";
                        resultant[i] = 0;
                        markQues[i] = false;
                    }
                    try {
                        // The resume object maps question ids to entries holding answer and
                        // answered fields.
                        jsonanswer = (new JSONObject(testattempted)).getJSONObject("resume");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // temp is raised before use, so temp - 1 is the flattened index of
                        // question sec in section sectionS; with a first section of 2 questions,
                        // section 1 question 0 gives temp 3 and index 2.
                        int temp = 0;
                        for (int sectionS = 0; sectionS < totalSections; sectionS++) {
                            questionInSection(sectionS);
                            for (int sec = 0; sec < sectionQuesArr.length(); sec++) {
                                temp++;
                                keys = jsonanswer.keys();
                                // Every key is compared with the current question's id, so the
                                // work grows with questions times answered entries.
                                while (keys.hasNext()) {
                                    try {
                                        String key = keys.next();
                                        JSONObject data = jsonanswer.getJSONObject(key);
                                        _Log(logs.e, "key", key);
                                        _Log(logs.e, "questionid", sectionQuesArr.getJSONObject(sec).getString("question_id"));
                                        if (sectionQuesArr.getJSONObject(sec).getString("question_id").equals(key)) {
                                            selectedOption[temp - 1] = data.getString("answer");
                                            // answered holds the outcome code that resultant uses
                                            // (0, 1 or 2).
                                            resultant[temp - 1] = Integer.parseInt(data.getString("answered"));
                                            ContentValues values = new ContentValues();
                                            values.put("user_id", user_id);
                                            values.put("test_id", testId);
                                            values.put("question_id", sectionQuesArr.getJSONObject(sec).getString("question_id"));
                                            values.put("answer_given", selectedOption[temp - 1]);
                                            values.put("result", resultant[temp - 1]);
                                            // A row is inserted only when none exists for this
                                            // test, question and user, so reopening the review
                                            // adds no duplicates.
                                            if (dbhelper.getFullCount("test_details", "test_id = " + sqlValue(testId) + " AND question_id = " + sqlValue(key) + " AND user_id = " + sqlValue(user_id)) <= 0) {
                                                dbhelper.insertContentVals("test_details", values);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // sectionCounter and inSectionCounter stay 0 in this loop, so each
                                // render shows the first question of the first section.
                                questionInSection(sectionS);
                                questionView(sectionCounter, inSectionCounter);
                            }


                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // Listeners are attached only after mode setup; the written-analysis path returns before
        // reaching them.
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        markQuestion.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);
        passageWV.setScrollbarFadingEnabled(false);
        passageWV.setVerticalScrollBarEnabled(true);
        switchLanguage.setOnCheckedChangeListener(this);
    }
    /**
     * returns the support action bar of the host activity
     * @return ActionBar object
     */

    public ActionBar getActionBar() {
        // Casts the host to AppCompatActivity, so this fragment must live in one to reach the
        // support action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * method for creating the option menu in review/attempt screen
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Review mode gets the font menu, attempt mode the test menu, and a written-analysis page
        // gets none.
        super.onCreateOptionsMenu(menu, inflater);
        // no menu for a written analysis file
        if (!analyticWriting) {
            // test review mode
            if (!attempting)
                inflater.inflate(R.menu.font_menu, menu);
                // test attempt mode
            else
                inflater.inflate(R.menu.testviewmenu, menu);
        }
    }

    /**
     * To prepare the menu option before selection
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and save-and-exit both go through the activity's back handling.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.save_and_exit:
                getActivity().onBackPressed();
                break;

            case R.id.evaluate_test:
                // Evaluate commits the typed answer of the current question before asking for
                // confirmation.
                finishTest();
                break;

            case R.id.font:
                showFontDialog();
                break;

            case R.id.mark_question:
                mark();
                break;

            case R.id.scribble_pad:
                // The scribble pad belongs to the activity, so it is only toggled when the host is
                // TestPlatform.
                if (getActivity() instanceof TestPlatform)
                    ((TestPlatform) getActivity()).toggleScribblePad();
                break;

            default:
                break;
        }

        return super.

                onOptionsItemSelected(item);
    }

    /**
     * shows the dailog for hte font change depending on hte user selection
     */

    private void showFontDialog() {
        // Only one font dialog at a time: an open one is closed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View font_layout = LayoutInflater.from(getActivity()).inflate(R.layout.show_font_dialog, null);
        CustomTextviews cancle = (CustomTextviews) font_layout.findViewById(R.id.cross_icon);
        cancle.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        RadioGroup group = (RadioGroup) font_layout.findViewById(R.id.font_group);

        RadioButton very_small = (RadioButton) font_layout.findViewById(R.id.very_small);
        RadioButton small = (RadioButton) font_layout.findViewById(R.id.small);
        RadioButton normal = (RadioButton) font_layout.findViewById(R.id.normal);
        RadioButton large = (RadioButton) font_layout.findViewById(R.id.large);


        // Stored codes: 2 very small, 1 small, 0 normal, 3 large; the matching radio starts
        // checked.
        int font_val = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");// gets the previously stored value of the font size from sharedprefs.
        if (font_val == 2) {
            very_small.setChecked(true);
        } else if (font_val == 1) {
            small.setChecked(true);
        } else if (font_val == 0) {
            normal.setChecked(true);
        } else if (font_val == 3) {
            large.setChecked(true);
        }


        builder.setView(font_layout);
        dialog = builder.create();
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A pick applies the size to the question WebView, stores its code and closes the dialog.
        // questionView resets the size to web_text on every render, so the choice lasts until the
        // next question is drawn.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.very_small:
                        passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 2);
                        dialog.dismiss();
                        break;
                    case R.id.small:
                        passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 1);
                        dialog.dismiss();
                        break;
                    case R.id.normal:
                        passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.web_text));
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 0);
                        dialog.dismiss();
                        break;
                    case R.id.large:
                        passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 3);
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * handles the different button events
     */

    @Override
    public void onClick(View paramView) {
        // Next, back and the question list all move through the same three position fields; the
        // typed answer of the current question is copied into selectedOption before the position
        // changes.
        switch (paramView.getId()) {
            case R.id.next:
                // A positive count means the question list was opened, so the footer is slid back
                // down first.
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                switch (typeQues) {
                    case 3:
                        // Type 3: the typed text becomes the answer, or "u" when empty.
                        String user_descAns = descriptiveAns.getText().toString();
                        if (TextUtils.isEmpty(user_descAns))
                            selectedOption[ansCounter] = "u";
                        else
                            selectedOption[ansCounter] = user_descAns;
                        break;
                    case 10:
                        // Type 10: the parts are joined with ^, so 3 over 4 is stored as "3^4".
                        // Only two empty parts give "u"; a single empty part is kept, e.g. "3^".
                        String numA = fractionNum.getText().toString().trim();
                        String deno = fractionDen.getText().toString().trim();
                        String totalans = numA + "^" + deno;
                        if (numA.length() == 0 && deno.length() == 0)
                            selectedOption[ansCounter] = "u";
                        else
                            selectedOption[ansCounter] = totalans;
                        break;
                    case 11:
                        break;

                }


                // Moving forward: the last question of a non-last section jumps to question 0 of
                // the next section, an earlier question steps within its section, and the very
                // last question asks to finish. With sections of 2 and 3, section 0 question 1
                // becomes section 1 question 0 and ansCounter goes from 1 to 2.
                if (inSectionCounter == totalQuestionsInSection - 1 && sectionCounter < totalSections - 1) {
                    sectionCounter = sectionCounter + 1;
                    inSectionCounter = 0;
                    ansCounter = ansCounter + 1;
                } else if (inSectionCounter < totalQuestionsInSection - 1 && sectionCounter <= totalSections - 1) {
                    inSectionCounter = inSectionCounter + 1;
                    ansCounter = ansCounter + 1;
                } else if (inSectionCounter == totalQuestionsInSection - 1 && sectionCounter == totalSections - 1) {
                    finishInBetween();
                }
                // Back is enabled after any forward move, and the page is re-rendered and scrolled
                // to the top.
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
                passageWV.scrollTo(0, 0);
                break;
            case R.id.no_network:
                // Retry after a network failure.
                getInfo();
                break;
            case R.id.back:
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                switch (typeQues) {
                    case 3:
                        String user_descAns = descriptiveAns.getText().toString();
                        if (user_descAns.length() == 0)
                            selectedOption[ansCounter] = "u";
                        else
                            selectedOption[ansCounter] = user_descAns;
                        break;
                    case 10:
                        String numA = fractionNum.getText().toString().trim();
                        String deno = fractionDen.getText().toString().trim();
                        String totalans = numA + "^" + deno;
                        if (numA.length() == 0 && deno.length() == 0)
                            selectedOption[ansCounter] = "u";
                        else
                            selectedOption[ansCounter] = totalans;
                        break;
                    case 11:
                        break;

                }
                // Moving back: inside a section it steps down; at question 0 of a later section it
                // reloads the previous section to land on its last question. With sections of 2
                // and 3, section 1 question 0 becomes section 0 question 1 and ansCounter goes
                // from 2 to 1. At the very first question nothing changes.
                if (inSectionCounter > 0 && sectionCounter == 0) {
                    inSectionCounter = inSectionCounter - 1;
                    ansCounter = ansCounter - 1;
                } else if (sectionCounter > 0 && inSectionCounter == 0) {
                    sectionCounter = sectionCounter - 1;
                    questionInSection(sectionCounter);
                    inSectionCounter = totalQuestionsInSection - 1;
                    ansCounter = ansCounter - 1;
                } else if (inSectionCounter > 0 && sectionCounter > 0) {
                    inSectionCounter = inSectionCounter - 1;
                    ansCounter = ansCounter - 1;
                }
                questionView(sectionCounter, inSectionCounter);
                passageWV.scrollTo(0, 0);
                break;
            case R.id.optionmenu:
                // With one section the list opens straight on its questions; with more, a section
                // picker comes first. The footer slides up or down on alternate taps, tracked by
                // isBottom.
                if (totalSections > 1)
                    sectionTrack();
                else
                    questionTrack(0);
                if (isBottom) {
                    SlideToAbove();
                    isBottom = false;
                } else {
                    SlideToDown();
                    isBottom = true;
                }
                break;
            case R.id.scribble_pad:
                if (getActivity() instanceof TestPlatform)
                    ((TestPlatform) getActivity()).toggleScribblePad();
                break;
            case R.id.passageViewButton:
                // Shows the passage saved by the last questionView.
                passageDialog(passageShow);
                break;
            case R.id.mark_question:
                mark();
                break;
        }
    }

    /*
     * saves the answer of the current question and asks whether to finish the test
     */
    public void finishTest() {


        // The current typed or fraction answer is committed the same way next does, except on a
        // written-analysis page, then confirmation is requested.
        if (!analyticWriting) {
            switch (typeQues) {
                case 3:
                    String user_descAns = descriptiveAns.getText().toString();
                    if (user_descAns.length() == 0)
                        selectedOption[ansCounter] = "u";
                    else
                        selectedOption[ansCounter] = user_descAns;
                    break;
                case 10:
                    String numA = fractionNum.getText().toString().trim();
                    String deno = fractionDen.getText().toString().trim();
                    String totalans = numA + "^" + deno;
                    if (numA.length() == 0 && deno.length() == 0)
                        selectedOption[ansCounter] = "u";
                    else
                        selectedOption[ansCounter] = totalans;
                    break;
                case 11:
                    break;

            }
        }
        finishInBetween();

    }

    /*
     * this function is trigerred when the user clicks on the flag button in the menu bar
     */
    public void mark() {
        // Toggles the flag of the current question: red means flagged, white unflagged. The
        // options menu is rebuilt so it reflects the new state.
        if (!markQues[ansCounter]) {
            markQues[ansCounter] = true;
            CommonUtilities.showSnack(test_view_fragment, "Question Flagged");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showSnack(test_view_fragment, "Question Unflagged");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    /*
     * This will be called when the user presses the back button of the device and a dialog will be shown to the user for the same
     */
    public void backButtonPressed() {

        // With answer data present, back only leads to the finish dialog, and only when the intent
        // has no_entry_in_database set. Without answer data an exit dialog is built, worded by
        // mode.
        if (!testattempted.equalsIgnoreCase("")) {
            if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                finishInBetween();
            }
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View exitDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
            View title = exitDialog.findViewById(R.id.dialog_view_title);
            CustomTextviews titleText = (CustomTextviews) title.findViewById(R.id.dialog_title_text);
            CustomTextviews cross = (CustomTextviews) title.findViewById(R.id.cross_icon);
            cross.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            TextView text = (TextView) exitDialog.findViewById(R.id.dialog_message);
            Button yes = (Button) exitDialog.findViewById(R.id.dialog_pos_btn);
            Button no = (Button) exitDialog.findViewById(R.id.dialog_neg_btn);
            titleText.setText("Exit");
            if (!attempting) {
                text.setText("Want to Exit?");
                yes.setText("Yes");
            } else if (attempting) {
                text.setText("Save & Resume the test anytime");
                yes.setText("Save & Exit");
            }
            no.setText("Cancel");
            builder.setView(exitDialog);
            backAlert = builder.create();
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                    // Saving and leaving stops the countdown first; the resume rows written by the
                    // ticks stay in the table.
                    if (attempting && !analyticWriting) timeRecorder.cancel();
                    getActivity().finish();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                }
            });
            // The exit dialog is only shown while attempting.
            if (attempting)
                backAlert.show();
        }
    }

    /*
     * used for traversing directly to any question in the section from the question list
     */
    public void questionTrack(int secPosi) {
        // Counts the opening so next and back know to slide the footer down, and swaps the section
        // view for the question list of section secPosi.
        count++;
        secquesdialogView.setVisibility(View.GONE);
        sectionCounter = secPosi;
        // snofinder gives the number of questions before the section, so the numbers built here
        // start one after it.
        int snoo = snofinder(sectionCounter);
        questionInSection(sectionCounter);
        int tracksno[] = new int[totalQuestionsInSection];
        for (int i = 0; i < totalQuestionsInSection; i++) {
            snoo = snoo + 1;
            tracksno[i] = snoo;
        }
        View titlesec = quedialogView.findViewById(R.id.list_dialog_title);
        CustomTextviews titletext = (CustomTextviews) titlesec.findViewById(R.id.dialog_title_text);
        CustomTextviews cross = (CustomTextviews) titlesec.findViewById(R.id.cross_icon);
        titletext.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        cross.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        Button listSubmit = (Button) quedialogView.findViewById(R.id.dialog_list_submit);
        Button listCancel = (Button) quedialogView.findViewById(R.id.dialog_list_cancel);
        setTypeface(getActivity(), listSubmit, VIEW_TYPE.BUTTON, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setTypeface(getActivity(), listCancel, VIEW_TYPE.BUTTON, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        listSubmit.setText("Finish");
        if (attempting) {
            listSubmit.setVisibility(View.VISIBLE);
            listCancel.setVisibility(View.VISIBLE);
        }
        listCancel.setText("Close");
        listCancel.setVisibility(View.GONE);
        listSubmit.setVisibility(View.GONE);
        ListView lv = (ListView) quedialogView.findViewById(R.id.dialog_list);
        titletext.setText("Select Question");
        // Rows show attempt or result status and flags, built by GetQuestionInfo.
        lv.setAdapter(new TrackingAdapter(getActivity(), GetQuestionInfo(sectionCounter)));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
                SlideToDown();
                isBottom = true;
                inSectionCounter = position;
                // A row's position is relative to its section; adding the questions before it
                // gives the flattened index. With sections of 2 and 3, row 2 of section 1 gives
                // ansCounter 4.
                ansCounter = snofinder(sectionCounter) + inSectionCounter;
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
            }
        });
        listSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Finish commits the current answer and asks for confirmation.
                finishTest();
            }
        });
        listCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SlideToDown();
                isBottom = true;
            }
        });
    }

    /*
     * used to implement the animation on the footerbuttons layout
     */

    public void SlideToAbove() {
        // Moves the footer up by five times its own height in 200 ms.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -5.0f);
        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The translation only shifts the drawing, so on completion the animation is
                // cleared and the footer is pinned to the top of its parent with a layout rule,
                // keeping its current width and height.
                footerbuttons.clearAnimation();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerbuttons.getWidth(), footerbuttons
                        .getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerbuttons.setLayoutParams(lp);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Cz Analysis Fragment");
    }

    public void SlideToDown() {
        // Moves the footer down by 5.2 times its own height; at the end it is pinned to the bottom
        // with a layout rule, for the same reason as in SlideToAbove.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                5.2f);
        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerbuttons.clearAnimation();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerbuttons.getWidth(), footerbuttons
                        .getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerbuttons.setLayoutParams(lp);

            }
        });
    }

    /*
     * used for traking the sections of the the tests during the test
     */

    public void sectionTrack() {
        // Builds a fresh dialog listing every section with its attempt count; choosing a section
        // closes it and opens that section's question list.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View titleview = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);
        View title = titleview.findViewById(R.id.list_dialog_title);
        TextView text = (TextView) title.findViewById(R.id.dialog_title_text);
        CustomTextviews cross = (CustomTextviews) title.findViewById(R.id.cross_icon);
        cross.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        ListView lv = (ListView) titleview.findViewById(R.id.dialog_list);
        Button listSubmit = (Button) titleview.findViewById(R.id.dialog_list_submit);
        Button listCancel = (Button) titleview.findViewById(R.id.dialog_list_cancel);
        listSubmit.setText("Finish");
        if (attempting) {
            listSubmit.setVisibility(View.VISIBLE);
            listCancel.setVisibility(View.VISIBLE);
        }

        builder.setView(titleview);
        moveto = builder.create();
        text.setText("Select Section");
        lv.setAdapter(new TrackingAdapter(getActivity(), GetSectionInfo()));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
                moveto.dismiss();
                questionTrack(position);

            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveto.dismiss();
            }
        });
        listSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finish here scores the attempt at once through result(), with no confirmation
                // step.
                result();
            }
        });
        listCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The cancel button closes the activity.
                getActivity().finish();
            }
        });
        moveto.show();
    }
    /*
     * used for defining contents of each section and their status
     */

    private ArrayList<SaveCurrentState> GetSectionInfo() {
        // For each section, counts answered questions in its flattened range; with sections of 2
        // and 3 and answers [2,u,1,u,u], the counts are 1 and 1.
        ArrayList<SaveCurrentState> secInfo = new ArrayList<SaveCurrentState>();
        String sec[] = new String[totalSections];
        int attemp[] = new int[totalSections];

        try {
            for (int i = 0; i < selectedOption.length; i++) {
                sec[i] = "Section " + (i + 1);
                questionInSection(i);
                int j = 0;
                // The range starts at snofinder(i) and covers the section's question count;
                // snofinder reloads section i in its last step, so the bound stays that of section
                // i.
                for (j = snofinder(i); j < snofinder(i) + totalQuestionsInSection; j++) {
                    if (selectedOption[j].equalsIgnoreCase("u")) {
                        attemp[i] = attemp[i] + 0;
                    } else {

                        attemp[i] = attemp[i] + 1;
                    }

                }
            }
        } catch (Exception e) {
        }

        // Rows are labelled Section 1, 2, and so on with a green "Attempted a/b"; a failure in the
        // counting loop leaves the counts found up to that point.
        for (int n = 0; n < totalSections; n++) {

            SaveCurrentState sifo = new SaveCurrentState();
            sifo.setSectionNumber("<b>" + sec[n] + "</b>");
            questionInSection(n);
            sifo.setAttempt("<font color=\"green\">" + "Attempted " + String.valueOf(attemp[n]) + "/" + String.valueOf(totalQuestionsInSection) + "</font>");
            secInfo.add(sifo);
        }

        return secInfo;


    }
    /*
     * For getting the status of the question numbers in the particular section
     */

    private ArrayList<SaveCurrentState> GetQuestionInfo(int s) {
        // Builds one status row per question of section s, numbered from the questions before it
        // plus one, e.g. Question 3 for the first question of a second section after 2 questions.
        ArrayList<SaveCurrentState> queInfo = new ArrayList<SaveCurrentState>();
        questionInSection(s);
        String ques[] = new String[totalQuestionsInSection];
        int questionNo = snofinder(s);
        int snonow = snofinder(s);
        try {
            for (int i = 0; i < totalQuestionsInSection; i++) {
                SaveCurrentState queStatusAnaly = new SaveCurrentState();

                // While attempting, status is only answered or not; in review it comes from
                // resultant, 0 unattempted, 1 check, 2 wrong. Flagged questions get the flag
                // drawable, others image 0.
                if (attempting) {
                    if (selectedOption[snonow + i].equalsIgnoreCase("u")) {
                        queStatusAnaly.setAttempt("<img src=\"unattempted\">");
                    } else {
                        queStatusAnaly.setAttempt("<img src=\"attempted\">");
                    }
                    if (markQues[snonow + i])
                        queStatusAnaly.setImage(R.drawable.flag);
                    else
                        queStatusAnaly.setImage(0);
                } else {
                    if (resultant[snonow + i] == 0) {
                        queStatusAnaly.setAttempt("<img src=\"unattempted\">");
                    } else if (resultant[snonow + i] == 1) {
                        queStatusAnaly.setAttempt("<img src=\"check\">");
                    } else if (resultant[snonow + i] == 2) {
                        queStatusAnaly.setAttempt("<img src=\"wrong\">");
                    }

                    if (markQues[snonow + i])
                        queStatusAnaly.setImage(R.drawable.flag);
                    else
                        queStatusAnaly.setImage(0);
                }


                questionNo++;
                queInfo.add(queStatusAnaly);
                ques[i] = "Question " + questionNo;
                queStatusAnaly.setSectionNumber(ques[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        questionNo = snofinder(s);
        return queInfo;

    }
    /*
     * returns the number of questions before the given section
     */

    public int snofinder(int sectionFind) {
        // Starts from the total and subtracts the sizes of section sectionFind and every later
        // one, leaving the questions before it. With sizes 2 and 3 (total 5), snofinder(1) is 5 -
        // 3 = 2 and snofinder(0) is 0. The section fields end holding section sectionFind.
        int s = totalQuestions;
        for (int i = totalSections - 1; i >= sectionFind; i--) {
            questionInSection(i);
            s = s - totalQuestionsInSection;
        }
        return s;

    }

    protected void hideShowComponents(int id) {
        // Hides the descriptive box when the new type is not 3, or else the fraction box when it
        // is not 10; at most one is hidden per call, and only if it is showing.
        if (id != 3 && descriptiveAns.isShown()) {
            descriptiveAns.setVisibility(View.GONE);
        } else if (id != 10 && fraction.isShown()) {
            fraction.setVisibility(View.GONE);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void questionView(int SectionCounter, int selectedQuestion) {
        // Builds the full HTML for one question and loads it: question text, options by type with
        // review marks or attempt scripts, then for review a status label and the explanation. Any
        // parse failure is caught before loading, so the previous page stays on screen.
        try {
            // Language suffix for the JSON keys; "_hindi" selects question_hindi, passage_hindi
            // and options_hindi.
            String language = "";
            if (languageFlag) {
                language = "_hindi";
            }
            if (!champChump) {
                if (!markQues[ansCounter])
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                else
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                if (ansCounter == 0) back.setEnabled(false);
            }
            // The question is read from the section's question_array at the given position.
            JSONObject quesObj = sectionArr.getJSONObject(SectionCounter)
                    .getJSONArray("question_array").getJSONObject(selectedQuestion);
            typeQues = quesObj.getInt("ques_type");
            hideShowComponents(typeQues);
            // for checking whether the language switching button is enabled or not
            if (languageFlag) {
                // checking if the json file has question in other language
                if (quesObj.has("question" + language)) {
                    switchLanguage.setVisibility(View.VISIBLE);
                } else {
                    switchLanguage.setVisibility(View.GONE);
                    language = "";
                }
            } else {
                switchLanguage.setVisibility(View.GONE);
                language = "";
            }
            // fetching the question and passage in the language selected
            quesId = quesObj.getLong("question_id");
            // question, passage and options use the same suffix, which is cleared when the
            // question has no translated text.
            quesShow = quesObj.getString("question" + language);
            passageShow =
                    quesObj.getString("passage" + language);
            // Font size returns to the normal size on every render.
            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.web_text));
            // for checking the question type and setting the view
            replaceChar = ",";
            // Counter shows the serial number against the last one, e.g. "3 of 20".
            Question.setText(serialNumber[ansCounter] + " of " + totalsno);
            fullQues = "<font face=Arial size=2>" + quesShow + "</font><br/><br/>";
            // A passage of only &nbsp; means none, so the passage link is hidden.
            if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                viewPass.setVisibility(View.VISIBLE);

            } else {
                viewPass.setVisibility(View.GONE);
            }
            JSONArray ans_arr = quesObj.getJSONArray("options" + language);
            // Each entry of the options array is one group; types 0, 1 and 11 read the options
            // list of each group, while type 8 treats each group as one blank.
            for (int j = 0; j < ans_arr.length(); j++) {

                switch (typeQues) {
                    // Single choice: review shows a check on the correct option, a cross on the
                    // user's differing pick and a disabled radio on the rest; attempt builds live
                    // radios with the saved pick checked.
                    case 0:
                        JSONArray options_arr = ans_arr.getJSONObject(j).getJSONArray("options");
                        for (int k = 0; k < options_arr.length(); k++) {
                            if (!attempting) {
                                int temp = k + 1;
                                if (temp == correctRadioOption()) {
                                    // Option numbers are 1-based to match stored answers, so
                                    // option index 1 is compared with answer "2".
                                    op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822' ";
                                } else if (temp == checkRadio() && correctRadioOption() != checkRadio()) {
                                    op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                                } else {
                                    op = "<input type='radio' disabled height= '150px'><label";
                                }
                            } else if (attempting) {
                                int temp = k + 1;
                                // Radio value and id are the option number, which the click
                                // handler passes to the page script.
                                op = "<input value='" + temp + "' name='option' id=" + "'" + temp + "'" + " type='radio'";
                                if (temp == checkRadio()) {
                                    op += " checked ";
                                }

                                op += " onclick='getCheckedValue(this)'>";
                                op += "<label for=" + "'" + temp + "'" + "";
                            }
                            op += ">&nbsp;" + options_arr.getString(k) + "</label><br/><br/>";
                            fullQues += op;
                        }

                        // Page script: clicking the same radio twice in a row unchecks it and
                        // reports "u"; otherwise the clicked value goes to
                        // Android_Normal_Test.setSelectedOption.
                        fullQues +=
                                "<script type=\"text/javascript\" charset=\"utf-8\">var tempVar;var flag = false;function getCheckedValue(radioObj){if(tempVar==radioObj.id && flag==false){radioObj.checked=false;flag = true;setSelectedOption(\"u\");}else{radioObj.checked=true;flag = false;setSelectedOption(radioObj.value);}tempVar=radioObj.id;}" +
                                        "function showAndroidToast(toast) {" +
                                        "Android_Normal_Test.showToast(toast);}function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}" +
                                        "function getSelectedOption(){var x;x = Android_Normal_Test.getSelectedOption(string);return x;}</script>";


                        break;
                    // Multiple choice: answers are digit strings with one digit per chosen option.
                    case 1:

                        JSONArray mOptions_arr = ans_arr.getJSONObject(j).getJSONArray("options");
                        for (int k = 0; k < mOptions_arr.length(); k++) {
                            if (!attempting) {
                                // The correct digits are scanned for each option; a match gets the
                                // check mark. Otherwise an option the user chose gets a cross, and
                                // one neither chosen nor correct a disabled box. With correct "13"
                                // and user "12", options 1 and 3 get checks and option 2 a cross.
                                for (int z = 0; z < correctCheckOption().length; z++) {
                                    int temp = k + 1;
                                    if (temp == correctCheckOption()[z]) {
                                        op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822'";
                                        break;
                                    } else if (temp != correctCheckOption()[z]) {
                                        boolean partial = true, incorrect = true;
                                        for (int t = 0; t < checkCheck().length; t++) {
                                            if (temp == checkCheck()[t]) {
                                                if (temp == correctCheckOption()[z])
                                                    partial = false;
                                                incorrect = false;
                                            }
                                        }
                                        if (partial == true) {
                                            if (incorrect == false) {
                                                op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                                            } else if (incorrect == true) {
                                                op = "<input type='checkbox' disabled><label";
                                            }
                                        }
                                    }
                                }
                            } else {

                                int temp = k + 1;
                                // Box ids are option1, option2 and so on; a box starts checked
                                // when its number is one of the user's digits.
                                op = "<input value='" + temp + "' name='option' id='option" + temp + "' type='checkbox'";
                                if (!selectedOption[ansCounter].equals("u")) {
                                    for (int v = 0; v < checkCheck().length; v++) {
                                        if (temp == checkCheck()[v]) {
                                            op += " checked ";
                                        }
                                    }
                                }
                                op += " onclick='getCheckedValue(this)'><label for=" + "'option" + temp + "'";
                            }
                            op += ">" + mOptions_arr.getString(k) + "</label><br/><br/>";
                            fullQues += op;
                        }


                        // The page script concatenates the values of all checked boxes in order
                        // and reports the result, so boxes 1 and 3 give "13".
                        fullQues +=
                                "<script type=\"text/javascript\" charset=\"utf-8\">function showAndroidToast(toast) {" +
                                        "Android_Normal_Test.showToast(toast);}function setCheckedOption(string){Android_Normal_Test.setCheckedOption(string);}" +
                                        "function getCheckedValue(chk){var str='';for(i=1;i<=" + mOptions_arr.length() + "; i++){if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;}}setCheckedOption(str);}</script>";

                        break;
                    // Descriptive: the text box shows the saved answer; review hides it and prints
                    // the correct answer under the question.
                    case 3:
                        descriptiveAns.setVisibility(View.VISIBLE);
                        descriptiveAns.setText("");
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            descriptiveAns.setText(selectedOption[ansCounter]);
                        }
                        if (!attempting) {
                            fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'>" +
                                    "<span style='float:left'><b>Correct Answer: " + ansArray[ansCounter] + "</b></span></div>";
                            descriptiveAns.setVisibility(View.GONE);
                        } else {
                            descriptiveAns.setEnabled(true);
                        }
                        break;
                    // Fill in the blanks: group j is blank j, labelled with a roman numeral from a
                    // list of ten. Answers join one option number per blank with ^, 0 meaning no
                    // pick, e.g. "2^0^1".
                    case 8:
                        JSONArray options = ans_arr.getJSONObject(j).getJSONArray("options");
                        String arr[] = new String[]{
                                "i", "ii", "iii", "iv",
                                "v", "vi", "vii", "viii",
                                "ix", "x"};
                        fullQues += "<div style=\"margin-right:2%;width:48%;float:left;\"><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">Blank(" + arr[j] + ")</div>";

                        for (int k = 0; k < options.length(); k++) {
                            if (!attempting) {
                                // Review with an answer: the correct option of blank j is green,
                                // the user's different pick red, the rest plain.
                                if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    for (int z = 0; z < ans_arr.length(); z++) {
                                        if (k + 1 == cCheckOption()[j] && j == z) {
                                            fullQues += "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if ((k + 1) == cCheck()[j] && cCheckOption()[j] != cCheck()[j] && j == z) {
                                            fullQues += "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
                                            break;
                                        } else if ((k + 1) != cCheck()[j] && j == z) {
                                            fullQues += "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                        }
                                    }
                                } else {
                                    // Review without an answer: only the correct option of each
                                    // blank is highlighted.
                                    if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        for (int z = 0; z < ans_arr.length(); z++) {
                                            if (k + 1 == cCheckOption()[j] && j == z) {
                                                fullQues += "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                                break;
                                            } else if ((k + 1) != cCheckOption()[j] && j == z) {
                                                fullQues += "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (attempting) {
                                    // Attempt: the saved pick of each blank starts highlighted.
                                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        for (int f = 0; f < cCheck().length; f++) {
                                            if (k + 1 == cCheck()[f] && j == f) {
                                                fullQues += "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                                break;
                                            } else if ((k + 1) != cCheck()[f] && j == f) {
                                                fullQues += "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                            }
                                        }
                                    } else {
                                        if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                            fullQues += "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                        }
                                    }

                                }
                            }

                            // Each option gets the id Ques<question id>-<blank>-<option index>,
                            // which the page script uses to restyle it.
                            fullQues += " id=Ques" + quesId + "-" + j + "-" + k;

                            if (attempting) {
                                fullQues += " onclick='FillBlank(" + quesId + ", " + j + ", " + k + ")' ";
                            }

                            fullQues += ">&nbsp;&nbsp;<font size=\"2\">" + options.getString(k) + "</font></div>";

                        }
                        fullQues += "</div>";
                        // The script is appended once, after the last blank's group.
                        if (j == ans_arr.length() - 1) {
                            if (attempting) {
                                fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">";
                                fullQues += "var arr = new Array();";
                                if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    // The page's arr starts from the saved answer split on ^, or
                                    // all zeros.
                                    fullQues += "for(var i=0; i<" + ans_arr.length() + "; i++){arr[i]=" + "'" + selectedOption[ansCounter] + "'" + ".split('^')[i];}";
                                } else {
                                    fullQues += "for(var i=0; i<" + ans_arr.length() + "; i++){arr[i]= 0;}";
                                }
                                // FillBlank picks, switches or clears the option of one blank,
                                // stores option index plus one in arr, and reports all blanks
                                // joined with ^. Picking option index 1 in blank 0 of three gives
                                // "2^0^0"; when every entry is 0 it reports "u".
                                fullQues += "function FillBlank(qid, optgrp, opt){var id = 'Ques'+qid+'-'+optgrp;if(arr[optgrp]==0){document.getElementById(id + \"-\" + opt).style.background = '#427929';document.getElementById(id + \"-\" + opt).style.color = '#ffffff';document.getElementById(id + \"-\" + opt).style.fontWeight='bold';arr[optgrp] = opt+1;}else if(arr[optgrp] == opt+1){document.getElementById(id + \"-\" + opt).style.background = '#ffffff';document.getElementById(id + \"-\" + opt).style.color = '#000000';document.getElementById(id + \"-\" + opt).style.fontWeight='normal';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';arr[optgrp] = 0;}else if(arr[optgrp] != opt+1){document.getElementById(id + \"-\" + opt).style.background = '#427929';document.getElementById(id + \"-\" + opt).style.color = '#ffffff';document.getElementById(id + \"-\" + opt).style.fontWeight='bold';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';arr[optgrp] = opt+1;}var string = '';var x = '0';for(var j=0; j<" + ans_arr.length() + ";j++){if(j != 0){string += '^'+arr[j];}else{string += arr[j];}}if(parseInt(string.replace(/\\^/g,'')) == 0){setCheckedOption('u');}else{setCheckedOption(string);}}";
                                fullQues += "function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}function setCheckedOption(string){Android_Normal_Test.insertAns(string);}" +
                                        "</script>";
                            }
                        }

                        break;
                    case 9:
                        break;
                    // Fraction: the boxes show the saved "num^den" split at ^, the -1 limit
                    // keeping an empty denominator as "". Review hides the boxes and prints the
                    // correct answer with ^ shown as /, so "3^4" reads 3/4.
                    case 10:
                        replaceChar = "/";
                        fraction.setVisibility(View.VISIBLE);
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fractionNum.setText(selectedOption[ansCounter].split("\\^")[0]);
                            fractionDen.setText(selectedOption[ansCounter].split("\\^", -1)[1]);
                        } else {
                            fractionNum.setText("");
                            fractionDen.setText("");
                        }
                        if (!attempting) {
                            fraction.setVisibility(View.GONE);
                            fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'>" +
                                    "<span style='float:left'><b>Correct Answer: " + ansArray[ansCounter].replace("^", "/") + "</b></span></div>";
                        } else {
                            fractionNum.setEnabled(true);
                            fractionDen.setEnabled(true);
                        }

                        break;
                    // Inline choice: options are spans in one paragraph; review colours the
                    // correct one green and the user's differing one red.
                    case 11:
                        JSONArray options1 = ans_arr.getJSONObject(j).getJSONArray("options");
                        fullQues += "<p style='line-height:30px'>";
                        for (int k = 0; k < options1.length(); k++) {
                            if (!attempting) {
                                int temp = k + 1;
                                if (temp == correctRadioOption()) {
                                    op = "<span style='color:#ffffff; background:#427929; font-weight:bold;'";
                                } else if (temp == checkRadio() && correctRadioOption() != checkRadio()) {
                                    op = "<span style='color:#ffffff; background:#ff0000;' ";
                                } else {
                                    op = "<span";
                                }
                            } else {
                                int temp = k + 1;
                                // While attempting, each span's id is its option number and the
                                // saved pick starts highlighted.
                                op = "<span id=" + "'" + temp + "'";
                                if (temp == checkRadio()) {
                                    op += " style='color:#ffffff; background:#427929; font-weight:bold;' ";
                                }
                                if (attempting) {
                                    op += " onclick='getCheckedValue(this)'";
                                }
                            }
                            op += ">" + options1.getString(k) + "&nbsp;</span>";
                            fullQues += op;
                        }
                        // The page script keeps the highlighted span's id in vartemp, seeded from
                        // the saved answer, so a new pick can restore the old span; clicking the
                        // same span twice in a row clears it and reports "u".
                        fullQues += "</p><script type=\"text/javascript\" charset=\"utf-8\">" +
                                "var tempVar, vartemp=\"u\";var flag = false;";
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fullQues += "vartemp=" + "'" + selectedOption[ansCounter] + "'" + ";";
                        }
                        fullQues += "function getCheckedValue(spanobj){if(tempVar==spanobj.id && flag==false){spanobj.style.color='#000000';spanobj.style.fontWeight='normal';spanobj.style.background='#ffffff';flag = true;setSelectedOption(\"u\");}else{if(vartemp!=\"u\" && vartemp!=null){document.getElementById(vartemp).style.color='#000000';document.getElementById(vartemp).style.fontWeight='normal';document.getElementById(vartemp).style.background='#ffffff';}spanobj.style.color='#ffffff';spanobj.style.fontWeight='bold';spanobj.style.background='#427929';flag = false;vartemp=spanobj.id;setSelectedOption(spanobj.id);}tempVar=spanobj.id;}function showAndroidToast(toast) {" +
                                "Android_Normal_Test.showToast(toast);}function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}</script>";

                        break;
                }
            }

            // A clearing block ends floated layouts such as the blank columns.
            fullQues += "<div style='clear:both'>&nbsp;</div>";

            // Review label: an answer equal to the correct one, ignoring case, is Correct; any
            // other non-"u" answer is Incorrect; "u" is Unattempted.
            if (!attempting) {
                reviewHeader = "";
                if (selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter])) {
                    ans_status.setText("Correct");
                    ans_status.setTextColor(Color.parseColor("#3d8822"));
                    ans_status.setVisibility(View.VISIBLE);
                } else if (!(selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter]))
                        && !(selectedOption[ansCounter].equalsIgnoreCase("u"))) {
                    ans_status.setText("Incorrect");
                    ans_status.setTextColor(Color.parseColor("#ff0000"));
                    ans_status.setVisibility(View.VISIBLE);
                } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    ans_status.setText("Unattempted");
                    ans_status.setTextColor(Color.parseColor("#e16100"));
                    ans_status.setVisibility(View.VISIBLE);
                }
            }
            String retstr;
            if (!attempting) {
                _Log(logs.e, "TVF", "Questoin by question Analysis");
                // Review appends the answer text and solution from the question's explanation
                // object, after the same character cleanup.
                JSONObject expObj = quesObj.getJSONObject("explanation");
                _Log(logs.e, "TVF exp ", String.valueOf(expObj));
                String ansExpln = (replaceChars((expObj.getString("ans_text"))));
                String expTxt = (replaceChars((expObj.getString("ans_explanation"))));
                retstr = " <p> Correct Answer: " + ansExpln + " </p>  <p> Solution: " + expTxt + "</p> ";
                _Log(logs.e, "html", "html= " + retstr);
                completeQues = reviewHeader + fullQues + retstr;
            } else {
                completeQues = fullQues;
            }
            // Escape cleanup and image path rewriting apply to the whole page before loading.
            completeQues = replaceChars(completeQues);
            passageWV.loadDataWithBaseURL("", completeQues + "<br/>", "text/html", null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String replaceChars(String st) {
        return st.replace("\\\"", "\"").
                replace("\\'", "'").replace("\\'", "'").
                replace("/onlinetest/onlinetest", "/onlinetest").
                replace("/onlinetest/../..", "/onlinetest")
                .replace("src=/", "src=file://" + externalPath(getActivity()))
                .replace("src=http://www.examprep.example/", "src=file://" + externalPath(getActivity()))
                .replace("src=/", "src=file://" + externalPath(getActivity()))
                .replace("src=\"/", "src=\"file://" + externalPath(getActivity()));
    }

    public void passageDialog(String wpass) {
        // The passage gets the same cleanup as questions and is shown in a new zoomable WebView
        // inside a dialog titled with the question's serial number; Close only dismisses it.
        wpass = replaceChars(wpass);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        wv = new WebView(getActivity());

        builder.setView(wv);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.loadDataWithBaseURL("", wpass + "<br/>", "text/html", null, "");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog passageAlert = builder.create();
        passageAlert.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        passageAlert.show();
    }

    public int correctRadioOption() {
        // Correct option number for single-choice questions, 0 when the answer is "u"; "3" gives
        // 3. A non-numeric answer throws, which questionView catches.
        int check = 0;
        if (ansCounter >= 0) {
            if (!(ansArray[ansCounter].equalsIgnoreCase("u"))) {
                check = Integer.parseInt(ansArray[ansCounter]);
            }

        }
        return check;
    }

    public int checkRadio() {
        // The user's chosen option number the same way, 0 when unanswered, so it never equals a
        // real 1-based option.
        int check = 0;
        if (ansCounter >= 0) {
            if (!(selectedOption[ansCounter].equalsIgnoreCase("u"))) {
                check = Integer.parseInt(selectedOption[ansCounter]);
            }
        }
        return check;
    }

    public int[] correctCheckOption() {
        // Turns the correct answer into digits: ^ is removed, the rest parsed as one number and
        // split into decimal digits from the right. "1^3" or "13" gives [1,3]; "u" gives [0].
        int a = 0, b[];
        if (!(ansArray[ansCounter].equalsIgnoreCase("u"))) {
            a = Integer.parseInt(ansArray[ansCounter].replace("^", ""));
        }
        int length = String.valueOf(a).length();
        b = new int[length];
        for (int i = length - 1; i >= 0; i--) {
            int digit = a % 10;
            b[i] = digit;
            a /= 10;
        }
        return b;
    }

    public int[] checkCheck() {
        // Same digit split for the user's answer; unanswered gives [0], which matches no option.
        int a = 0, b[];
        if (!(selectedOption[ansCounter].equalsIgnoreCase("u"))) {
            a = Integer.parseInt(selectedOption[ansCounter].replace("^", ""));
        }
        int length = String.valueOf(a).length();
        b = new int[length];
        for (int i = length - 1; i >= 0; i--) {
            int digit = a % 10;
            b[i] = digit;
            a /= 10;
        }
        return b;
    }

    public int[] cCheck() {
        // Splits the user's blank answer on ^ into numbers; "2^0^1" gives [2,0,1]. Callers only
        // use it where the answer is not "u", which would not parse.
        int stringLen = selectedOption[ansCounter].split("\\^").length;
        int[] x = new int[stringLen];
        for (int i = 0; i < stringLen; i++) {
            x[i] = Integer.parseInt(selectedOption[ansCounter].split("\\^")[i]);
        }
        return x;
    }

    public int[] cCheckOption() {
        // Same split for the correct blank answer.
        int stringLen = ansArray[ansCounter].split("\\^").length;
        int[] x = new int[stringLen];
        for (int i = 0; i < stringLen; i++) {
            x[i] = Integer.parseInt(ansArray[ansCounter].split("\\^")[i]);
        }
        return x;
    }

    public void result() {
        // Scores the attempt: an answer equal to the correct one, ignoring case, counts as correct
        // and adds its mark; any other answered question is wrong and subtracts its negative mark.
        // With marks 2 and 0.5 and answers right, wrong, "u", score is 2 - 0.5 = 1.5, attempted 2,
        // correct 1, outcomes 1 and 2 for the first two.
        try {
            correct = 0;
            score = 0;
            attempted = 0;
            for (int i = 0; i < totalQuestions; i++) {
                if (selectedOption[i] != null && !selectedOption[i].equalsIgnoreCase("u")) {
                    attempted++;
                }
                if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase("u")) {
                    correct = correct + 1;
                    resultant[i] = 1;
                    score += correctMarks[i];
                } else if (!selectedOption[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase(ansArray[i])) {
                    resultant[i] = 2;
                    score -= inCorrectMarks[i];
                }
            }
            // The countdown stops and its last text is kept.
            if (timeRecorder != null) {
                savedTime = setTime;
                timeRecorder.cancel();
            }
            String ttakenId;
            String dtflag = "N";

            // With answer data and no_entry_in_database in the intent, total, score, ttakenId and
            // start time come from the intent and DTflag becomes Y; with answer data but no such
            // flag, ttakenId is "0"; without answer data it comes from the intent.
            if (!testattempted.equalsIgnoreCase("")) {
                if (no_db = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                    totalscore = (float) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (float) getActivity().getIntent().getExtras().getDouble("score");
                    ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
                    stamptime = getActivity().getIntent().getExtras().getString("stamptime");
                    dtflag = "Y";
                } else {
                    ttakenId = "0";
                }
            } else {
                ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
            }
            // A test_info row is added only when none exists for this test and user.
            if (dbhelper.getFullCount("test_info", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id)) <= 0) {
                ContentValues valcolm = new ContentValues();
                valcolm.put("user_id", user_id);
                valcolm.put("testxmlid", 6574);
                valcolm.put("test_id", testId);
                valcolm.put("test_name", testname);
                valcolm.put("totalsections", totalSections);
                valcolm.put("totalquestions", totalQuestions);
                valcolm.put("totalscore", totalscore);
                valcolm.put("attempted", attempted);
                valcolm.put("correct", correct);
                valcolm.put("score", score);
                valcolm.put("test_type", 1);
                valcolm.put("stamptime", stamptime);
                valcolm.put("test_attempted", "Y");
                valcolm.put("ttakenId", ttakenId);
                valcolm.put("DTflag", dtflag);
                dbhelper.insertContentVals("test_info", valcolm);
            }
            // Per-question rows go into test_details only when none exist yet, one per flattened
            // index with section, type, answers, outcome and seconds spent.
            if (dbhelper.getFullCount("test_details", "test_id like " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id)) <= 0) {
                for (int i = 0; i < totalQuestions; i++) {
                    int result = resultant[i];
                    String queType = questionType[i];
                    String question = questionId[i];
                    String ansGiven = selectedOption[i];
                    int sectionId = sectionIdArr[i];
                    int time = timePerQuestion[i];
                    String answer = ansArray[i];
                    dbhelper.insertTestDetails(user_id, testId, sectionId, queType, question, ansGiven, answer, result, time);

                }
            }
            // All detail rows for this test and user are marked DTflag Y.
            ContentValues values = new ContentValues();
            values.put("DTflag", "Y");
            dbhelper.updateDTFlag("test_details", values, "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(user_id), null);
            // When online, the upload work is queued.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                _Log(logs.e, "netconnected", "moving to upload");
                Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), intent);
            }
            // Opens the analysis screen for this test, clearing activities above it, and closes
            // this one; any failure in scoring or saving is caught and the screen stays.
            Intent i = new Intent(getActivity(), GeneralAnalysis.class);
            i.putExtra("test_id", testId);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes each question's Base64 answer as UTF-8 into ansArray, walking sections in order so
     * the index matches the flattened order.
     */
    public void saveAnswers() {
        try {
            String qAns = "";
            // running index over the questions of all sections
            int index = 0;
            for (int i = 0; i < sectionArr.length(); i++) {
                JSONArray sectionQuesArr = sectionArr.getJSONObject(i)
                        .getJSONArray("question_array");

                for (int j = 0; j < sectionQuesArr.length(); j++) {
                    try {
                        byte[] data = Base64.decode(sectionQuesArr
                                .getJSONObject(j).getString("answer"),
                                Base64.DEFAULT);
                        qAns = new String(data, "UTF-8");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    ansArray[index] = qAns;
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishInBetween() {
        // Builds a non-cancellable confirmation worded by mode; yes scores through result() or,
        // for a written-analysis page, closes the activity. It is only shown while attempting.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View exitDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
        View title = exitDialog.findViewById(R.id.dialog_view_title);
        TextView titleText = (TextView) title.findViewById(R.id.title);
        CustomTextviews cross = (CustomTextviews) title.findViewById(R.id.cross_icon);
        TextView text = (TextView) exitDialog.findViewById(R.id.dialog_message);
        Button yes = (Button) exitDialog.findViewById(R.id.dialog_pos_btn);
        Button no = (Button) exitDialog.findViewById(R.id.dialog_neg_btn);
        title.setVisibility(View.GONE);
        no.setText("No");
        if (!analyticWriting) {
            if (!attempting) {
                text.setText(" Want to end reviewing the test analysis?");
            } else if (attempting) {
                text.setText("Want to evaluate this test?");
            }
        } else {
            text.setText("Want to Exit?");
        }
        yes.setText("Yes");
        builder.setView(exitDialog);
        finishAlert = builder.create();
        finishAlert.setCancelable(false);
        finishAlert.setCanceledOnTouchOutside(false);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
                if (!analyticWriting) {
                    result();
                } else {
                    getActivity().finish();
                }
                analyticWriting = false;
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        if (attempting) {
            finishAlert.show();
        }
    }

    protected void sectionId() {
        // Fills sectionIdArr with each section's JSON section_no for all its questions, in
        // flattened order.
        int z = 0;
        for (int i = 0; i < totalSections; i++) {
            questionInSection(i);
            for (int j = 0; j < totalQuestionsInSection; j++) {
                sectionIdArr[z] = section_no;
                z++;
            }
        }
    }

    protected void questionInSection(int sec) {
        // Loads section sec's name, time, number, marks, question count and question array into
        // shared fields. An index outside the array makes getJSONObject throw, and the catch
        // leaves the previous section's values.
        try {
            JSONObject sectionObj = sectionArr.getJSONObject(sec);
            if (sec < totalSections) {
                sectionName = sectionObj.getString("name");
                testtime = sectionObj.getLong("time_sec");
                section_no = sectionObj.getInt("section_no");
                cmark = sectionObj.getDouble("correct");
                icmark = sectionObj.getDouble("incorrect");
                time = CommonUtilities.timeCalculate((testtime * 1000));
                totalQuestionsInSection = sectionObj.getInt("questions");
                sectionQuesArr = sectionObj.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveScore(int ansCounter) {
        // Writes every question's answer and time plus the time left to resume_test, updating an
        // existing row or inserting one. It runs on every tick, issuing a count query and a write
        // per question.
        try {
            if (saveToResume && attempting) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < totalQuestions; i++) {
                    if (dbhelper.getFullCount("resume_test", "test_id" + " like " + sqlValue(testId) + " and " + "question_id" + " like " + sqlValue(questionId[i]) + " AND user_id = " + sqlValue(user_id)) > 0) {
                        values = new ContentValues();
                        values.put("answer_given", selectedOption[i]);
                        values.put("time", timePerQuestion[i]);
                        values.put("time_left", timeLeftStore + "");
                        dbhelper.updateRecords("resume_test", values, "test_id" + " like " + sqlValue(testId) + " and " + "question_id" + " like " + sqlValue(questionId[i]) + " AND user_id = " + sqlValue(user_id), null);
                    } else {
                        values = new ContentValues();
                        values.put("user_id", user_id);
                        values.put("test_id", testId);
                        values.put("question_id", questionId[i]);
                        values.put("answer_given", selectedOption[i]);
                        values.put("time", timePerQuestion[i]);
                        values.put("time_left", timeLeftStore + "");
                        dbhelper.insertContentVals("resume_test", values);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String sqlValue(String value) {
        // Quotes a value for SQL and doubles embedded quotes: O'Neil becomes 'O''Neil'. A null
        // becomes the quoted text 'null'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The language toggle sets the flag and re-renders the current question in the chosen
        // language.
        languageFlag = isChecked;
        questionView(sectionCounter, inSectionCounter);
    }

    @Override
    public void getWebResponse(String result, SERVICE_TYPE serviceType) {
        // Handles both server replies; a detached fragment ignores them.
        if (getActivity() == null) return;
        switch (serviceType) {
            case LOAD_TEST:
                _Log(logs.e, "load test", "load test.....= ");
                // An empty reply shows an error whose button closes the screen.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(context,
                            "Error",
                            "An error occurred! Please try again.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1, 0);
                } else {
                    try {
                        _Log(logs.e, "else", "= i m here");
                        // save the Json for a particular test in the database
                        JSONObject jsonObject = new JSONObject(result);
                        _Log(logs.e, "testid", "id= " + bundle.getString("test_id") + " ttaken= " + bundle.getString("ttakenId"));
                        _Log(logs.e, "id", "id= " + (SharedPrefManager.getPrefVal(context, "user_id")));
                        // Total time is converted with convertTime and stored with the name, count
                        // and raw JSON through insertTestJson, so functionality() can read it from
                        // test_json.
                        String time = convertTime("" + (jsonObject.getLong("total_time_in_sec")));
                        String name = jsonObject.getString("test_name");
                        totalQuestions = Integer.parseInt(jsonObject.getString("totalquestions"));
                        // inserting the Json to the database for future use
                        _Log(logs.e, "vals", "mock= " + bundle.getInt("isMock") + " lang= " + bundle.getInt("lang"));
                        dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), bundle.getString("main_cat_id"), bundle.getString("test_id"), jsonObject.toString(), bundle.getInt("isMock"), bundle.getInt("lang"), name, totalQuestions, time, jsonObject.getLong("total_time_in_sec"), 1, 1);
                        // test_images_link names the zip of the test's images; an empty link means
                        // no images.
                        zipfile = jsonObject.getString("test_images_link");
                        _Log(logs.e, "Zipfile", "= " + zipfile);
                        // images of the test come as a zip file
                        if (!zipfile.equalsIgnoreCase("")) {
                            // The file name is the last URL segment, e.g. .../tests/set1.zip gives
                            // set1.zip, placed in the external folder.
                            String[] splitString = zipfile.split("/");
                            String zipName = splitString[splitString.length - 1];
                            File f = new File(path + zipName);
                            _Log(logs.e, "if case", "= " + f.exists());
                            // the zip file is already stored, so only extract it
                            if (f.exists()) {
                                // Already downloaded: it is only extracted.
                                new Unzip(path + zipName, path).unzip();
                            }
                            // else means the file does not exists in our record so we have to download it from te targeted link
                            else {
                                _Log(logs.e, "exists", "= " + f.exists());
                                if (!f.exists()) {
                                    // Parent folders are created before the download writes into
                                    // them.
                                    f.getParentFile().mkdirs();
                                    _Log(logs.e, "path", "= " + f.getParentFile());
                                }
                                _Log(logs.e, "outside", "= " + f.getParentFile());
                                // Downloading needs writable storage; read-only or missing storage
                                // shows a memory message instead.
                                externalStorageCheck();
                                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                                    DownloadFileFromInternet downloadFileFromInternet =
                                            new DownloadFileFromInternet(getActivity());
                                    // to download the file to external storage from the targeted link
                                    downloadFileFromInternet.download(zipfile, f);
                                    // Progress and errors come back through publishProgress and
                                    // downloadStopped.
                                    downloadFileFromInternet.setPubListener(this);
                                    downloadFileFromInternet.setErrorListener(this);
                                    // Horizontal progress dialog that publishProgress fills and
                                    // closes at 100.
                                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pd.setMessage("Caching images");
                                    pd.setCancelable(false);
                                    pd.show();
                                } else {
                                    CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                                }
                            }
                        }

                        // After the test JSON, the user's answers for the attempt are requested;
                        // that reply runs functionality().
                        params = new FormBody.Builder();
                        params.add("ttakenid", bundle.getString("ttakenId"));
                        params.add("question_wise", "analysis");
                        // check for network connection
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            attemptedtest = new CallAddr(context, getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers", params, SERVICE_TYPE.TEST_ATTEMPTED, this);
                            parent.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            showLoading(context, "Loading...", null, false);
                            attemptedtest.execute();
                        } else {
                            // no internet connection
                            parent.setVisibility(View.GONE);
                            no_network.setVisibility(View.VISIBLE);
                        }
                        _Log(logs.e, "no db true", "exit");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Bad JSON is passed to sendErrorReport with the request parameters and
                        // raw reply.
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, params, result, e);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TEST_ATTEMPTED:
                // Content becomes visible and loading ends whatever the reply holds.
                parent.setVisibility(View.VISIBLE);
                hideLoading();
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(context,
                            "Error",
                            "An error occurred! Please try again.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1, 0);
                } else {
                    try {
                        // success==0 means error
                        JSONObject obj1 = new JSONObject(result);
                        // success 0 means the server failed the request.
                        if (obj1.getInt("success") == 0) {
                            CommonUtilities.showDialog(context,
                                    "Error",
                                    "An error occurred! Please try again.",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                        } else {
                            // if the user don't has the subscription to the particular premium test
                            if (obj1.getInt("user_subscribed") == 0) {
                                // Not subscribed: the subscription panel replaces the content and
                                // its button opens the packs screen for the category.
                                hideLoading();
                                subscribed.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                                subscribe_txt_msg.setText(obj1.getString("message"));
                                subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                                        intent.putExtra("category_id", getArguments().getString("main_cat_id"));
                                        intent.putExtra("category_name", getArguments().getString("main_cat_name"));
                                        getActivity().startActivity(intent);
                                    }
                                });
                            } else {
                                // a non-zero user_subscribed means the user has the subscription of the test
                                testattempted = result;
                                // Subscribed: the reply becomes the answer data and parsing
                                // starts.
                                subscribed.setVisibility(View.GONE);
                                parent.setVisibility(View.VISIBLE);
                                hideLoading();
                                // to parse the result obtained from user answers attempted by the user
                                functionality();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, params, result, e);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * method for registering the broadcast receiver to the current fragment
     */

    @Override
    public void onStart() {
        super.onStart();
        // Listens for a broadcast whose action is this exact message text, which the receiver
        // checks again.
        getActivity().registerReceiver(receiver, new IntentFilter(("Please check your internet connection.")));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering throws if registration did not happen, so the error is only logged.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no tick touches views or writes resume rows after destruction.
        if (timeRecorder != null) {
            timeRecorder.cancel();
        }
        super.onDestroy();
    }

    /**
     * it updates the percentage progress of the downloading file
     *
     * @param update download progress in percent
     */
    @Override
    public void publishProgress(int update) {
        // At 100 percent the dialog closes and the zip, named again from the last link segment, is
        // extracted.
        pd.setProgress(update);
        if (update == 100) {
            pd.dismiss();
            if (!zipfile.equalsIgnoreCase("")) {
                String[] xy = zipfile.split("/");
                String zipName = xy[xy.length - 1];
                File f = new File(path + zipName);
                if (f.exists()) {
                    new Unzip(path + zipName, path).unzip();
                }
            }
        }
    }


    /**
     * receiver for the network error broadcast, shows the no network view
     */

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network failure: content hidden, loading dismissed, retry image shown.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                parent.setVisibility(View.GONE);
                hideLoading();
                no_network.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * called when the download of the file stops with an error
     * @param type
     */
    @Override
    public void downloadStopped(final int type) {
        // UI work goes through runOnUiThread; the user is told to check the connection and the
        // screen closes on OK.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd.isShowing()) pd.dismiss();
                    CommonUtilities.showDialog(getActivity(), "", "Please check your internet connection.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1, 0);
                }
            });
        }
    }

    /**
     * Run by the other analysis pages (brief, sectional, time, comparative) before they load. This
     * page shows the test's images from external storage (see externalStorageCheck), so the check
     * fails when that storage cannot be read; the callers log the failure and load anyway.
     */
    public static void checkPreConditions() {
        // States such as unmounted or removed throw; mounted and read-only return normally.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            throw new IllegalStateException("external storage not readable: " + state);
        }
    }

    protected void externalStorageCheck() {
        // Sets both flags from the storage state: mounted gives read and write, read-only gives
        // read only, anything else neither.
        String state = Environment.getExternalStorageState();
        // check for the access
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and create the Files in media dir in external storage
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the Files in external storage directory, we can't write anything
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // We can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * async task for downloading the files and do unzip operations on the contents of zip file
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        /**
         * Only configures the progress dialog; it is not shown here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                externalStorageCheck();
                // check for the access of the external storage, means the availabilty of space and read/write
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    // getting the url of a file
                    URL url = new URL(CommonUtilities.serverUrl(zipfile));
                    // Content length sizes the percentage; the data itself is read through a
                    // second stream opened on the URL.
                    URLConnection conection = url.openConnection();
                    int lenghtOfFile = conection.getContentLength();
                    // download the file
                    InputStream input = new BufferedInputStream
                            (url.openStream());
                    // file name from the link
                    String[] split1 = zipfile.split("/");
                    String imageName = split1[split1.length - 1];
                    // For a zip link, zipfile is cut to the bare name so onPostExecute can join it
                    // to path.
                    if (imageName.contains(".zip")) {
                        zipfile = imageName;
                        imagespath = zipfile;
                    }
                    // Creates the external folder if missing.
                    File f = new File(path);
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                    // for extracting the file from the link and to store it in the external storage
                    OutputStream output = new FileOutputStream(path + imageName);
                    // Copies in 4096-byte chunks, reporting total times 100 over length; 8192
                    // bytes of 16384 give 50.
                    byte data[] = new byte[4096];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress, after this onProgressUpdate will be called
                        publishProgress((int) (total * 100 / lenghtOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                    // Success returns {"message":"success"}; unavailable storage or an exception
                    // sets error and returns an empty string.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "success");
                    // returning the status of the operation is successfull
                    return jsonObject.toString();

                } else {
                    error = true;
                    return "";
                }

            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            }
            return "";
        }

        /*
         * for updating the progress of the downloading file
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            pd.setProgress(progress[0]);
        }

        /**
         * after the download, extracts the zip file
         * @param file_url
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (getActivity() != null)
                pd.dismiss();
            String zipFile, extractFolder;
            zipFile = path + zipfile;
            extractFolder = path;
            // Extraction of path plus zipfile runs whatever doInBackground returned.
            new Unzip(zipFile, extractFolder).unzip();
        }
    }
}
