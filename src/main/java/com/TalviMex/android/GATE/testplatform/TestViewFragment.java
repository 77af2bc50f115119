/*
 * Runs one test in a fragment, either as a timed attempt or as a read-only review, and draws each
 * question as generated HTML in a WebView. The test's JSON is read from the test_json table.
 * Answer keys are Base64 decoded into ansArray and the user's choices are kept in selectedOption.
 * Both arrays are indexed by a flat question number (ansCounter), which moves together with a
 * section index and a position inside that section. questionInSection overwrites shared
 * per-section fields, so callers reload a section before they read them. During an attempt a
 * CountDownTimer charges seconds to the current question and keeps resume rows current, and
 * result() scores and stores everything.
 */
package com.TalviMex.android.GATE.testplatform;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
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
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.Jsinterfaces.JavaScript;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.backgroundservices.BackgroundUploading;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Implements both click and checked-change listeners itself. Footer buttons, header icons and the
 * answer grid label all arrive in onClick, which dispatches on the view id, and the language
 * toggle arrives in onCheckedChanged.
 */
public class TestViewFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "TESTVIEW";
    /**
     * Static, so it is shared by every instance and outlives the fragment. It is set from the test
     * JSON, or from test_list on the analytic-writing path.
     */
    public static String testname;
    TextView Question;
    TextView ans1, ans2, ans3, ans4;
    /**
     * Correct answer per question in flat order, filled by saveAnswers from each question's Base64
     * "answer" field. The value "u" marks a question without a key, and multi-part keys put "^"
     * between their parts.
     */
    public String[] ansArray;
    String[] ansGrid;
    protected int ansLength;
    TextView ans_status;
    int attempted;
    String awa_data;
    Button back;
    AlertDialog backAlert;
    protected boolean champChump;
    /**
     * Mark for a right answer in the section last loaded by questionInSection. It is copied into
     * correctMarks for every question of that section when the start dialog is answered.
     */
    Double cmark;
    String completeQues;
    Context context;
    int correct;
    /**
     * Per-question marks, indexed like selectedOption. result() adds the entry for a correct
     * answer and subtracts the matching inCorrectMarks entry for a wrong one.
     */
    protected double[] correctMarks;
    DBHelper dbhelper;
    EditText descriptiveAns;
    AlertDialog dialog;
    String end_date;
    AlertDialog finishAlert;
    LinearLayout footerbuttons;
    RelativeLayout fraction;
    EditText fractionDen, fractionNum;
    String fullQues;
    String grid_final_ans;
    /**
     * Mark subtracted for a wrong answer in the section last loaded by questionInSection; copied
     * per question into inCorrectMarks.
     */
    double icmark;
    protected int imageResource;
    protected double[] inCorrectMarks;
    JSONObject jsonanswer;
    Iterator<String> keys;
    String language;
    /**
     * Per-question flag toggled by mark(). It sets the marker icon colour in questionView and the
     * flag image in the question list.
     */
    protected boolean[] markQues;
    CustomTextviews markQuestion;
    CustomTextviews menu;
    AlertDialog moveto;
    Button next;
    String op;
    String passageShow;
    WebView passageWV;
    RelativeLayout pauselayout;
    ProgressBar progress_web;
    View quedialogView;
    /**
     * Numeric id of the question last rendered by questionView. saveScore looks up that question's
     * resume_test row with it, and the blank-filling page script uses it in element ids.
     */
    protected long quesId;
    String quesShow;
    /**
     * Question id per flat index. The start-dialog handlers fill it, and it is written to
     * resume_test and test_details rows.
     */
    String[] questionId;
    /**
     * ques_type per flat index as text, copied from each question's JSON for the test_details
     * rows.
     */
    String[] questionType;
    String question_id, question_type;
    String replaceChar;
    /**
     * Per-question outcome: 0 unattempted or not yet scored, 1 correct, 2 wrong. result() sets 1
     * and 2, review mode loads it from the database or the resume JSON, and GetQuestionInfo picks
     * the review icon from it.
     */
    public int[] resultant;
    String reviewHeader;
    String savedTime;
    float score;
    CustomTextviews scribble_pad;
    View secquesdialogView;
    protected JSONArray sectionArr;
    /**
     * Index of the current section in sectionArr. Together with inSectionCounter it must point at
     * the same question as ansCounter, because questionView reads the JSON by section and position
     * but reads answers by ansCounter.
     */
    int sectionCounter;
    /**
     * Section id per flat index, stored in each test_details row by result(). The start-dialog
     * handlers fill it with the 1-based loop index.
     */
    int[] sectionIdArr;
    protected String sectionName;
    JSONArray sectionQuesArr;
    protected int section_no;
    protected long sectiontoparse;
    /**
     * User's answer per question in flat order, with "u" for unanswered. The format depends on the
     * type: digits for radio and checkbox picks, "num^den" for fractions, "^"-joined picks for
     * blanks, and the typed text for descriptive answers.
     */
    public String[] selectedOption;
    String selected_val;
    /**
     * serialNumber[i] holds i + 1, the display number used in the "n of total" header and the
     * passage dialog title.
     */
    int[] serialNumber;
    String setTime;
    String stamptime;
    String start_date;
    AlertDialog submoveto;
    ToggleButton switchLanguage;
    protected Document testDoc;
    String testId;
    protected JSONObject testObj;
    CustomTextviews test_name;
    RelativeLayout test_view_fragment;
    /**
     * JSON text taken from the launching intent while attempting, or from
     * GeneralAnalysis.testattempted_res in review. In review an empty value means answers come
     * from test_details, otherwise from its "resume" object.
     */
    String testattempted;
    protected long testtime;
    protected String time;
    AlertDialog timeCheck;
    String timeLeft;
    /**
     * Seconds left in the countdown as of the last tick. It is written to test_json on every tick
     * and into resume rows by saveScore.
     */
    Long timeLeftStore;
    /**
     * Seconds spent on each question; every timer tick adds one to the entry at ansCounter.
     */
    public int[] timePerQuestion;
    /**
     * The attempt's countdown. It is created only while attempting, so the other users check it
     * for null or for attempting first.
     */
    CountDownTimer timeRecorder;
    CustomTextviews timer_txt;
    /**
     * totalQuestionsInSection belongs to whichever section questionInSection loaded last.
     * totalscore sums the full marks of every question when the start dialog is answered, for
     * example two sections of 5 questions worth 2 and 1 give 15.
     */
    protected int totalQuestions, totalQuestionsInSection, totalSections, totalscore, totalsno;
    protected long totaltime;
    TextView txtanswergrid;
    /**
     * ques_type of the question on screen. storeTypedAnswer reads it to decide whether a native
     * input holds the answer.
     */
    int typeQues;
    String userId;
    String user_id;
    TextView viewPass;
    WebView wv;
    /**
     * Whether the footer sits at the bottom edge; the menu icon flips it as it slides the footer.
     */
    boolean isBottom = true;
    /**
     * Refreshed by checkRadio with a text copy of the option number it returns.
     */
    String user_selected_answer = "0";
    /**
     * Seconds on the current question as of the last tick. saveScore writes it into that
     * question's resume row and then resets it to 0.
     */
    int time_taken = 0;
    int incorrect = 0;
    /**
     * Flat index of the current question, used to index every per-question array.
     */
    public int ansCounter = 0;
    /**
     * count becomes nonzero once the question list has been filled; Next and Back then slide the
     * footer down and reset it. inSectionCounter is the position inside the current section.
     */
    int sdk = CommonUtilities.currentSDK(), sectionId = 1, inSectionCounter = 0, sno = 0, count = 0;
    /**
     * analyticWriting is set for test ids containing ".html", which show a local file instead of
     * questions. attempting comes from the "boolFlag" argument and separates a timed attempt from
     * review.
     */
    protected boolean analyticWriting = false, attempting = false, competition = false;
    /**
     * languageFlag true selects a question's "_hindi" keys when they exist. no_db mirrors the
     * no_entry_in_database extra that result() reads.
     */
    protected boolean saveToResume = true, languageFlag = false, no_db = false;
    int currentQuestion = 0;
    /**
     * Up to four one-character slots of a saved grid answer. questionView fills them and
     * gridAnsFormat shows them again.
     */
    String strgridans1 = "", strgridans2 = "", strgridans3 = "", strgridans4 = "";
    /**
     * Set while the grid reset button clears the radio groups, so the column listener ignores the
     * checked-change calls that clearing causes.
     */
    boolean clearcalled = false;
    /**
     * True until resume rows exist. The first timer tick inserts them when it is still true.
     */
    boolean testStartFirstTime = true;
    /**
     * Counts ticks after the resume rows exist; only the first such tick triggers the delayed
     * position restore.
     */
    int tickSeconds = 0;


    /**
     * Keeps the context because gridAnsFormat builds its dialog and toasts from this field rather
     * than from getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Opens the database helper before onViewCreated, which queries it immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveToResume = true;
        dbhelper = CommonUtilities.getDBObject(getActivity());


    }


    /**
     * Clears champChump so that questionView updates the marker colour and the back-button state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.testnew, container, false);
        champChump = false;


        return rootView;
    }



    /**
     * Runs the whole setup in order: bind views, pick the language, mark the test as started, read
     * the test JSON, size the per-question arrays and decode the keys. It then branches: an
     * attempt shows a start dialog that arms the timer, while review fills answers and outcomes
     * from stored data. Click listeners are attached only at the end, so the analytic-writing
     * path, which returns early, has none of them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        test_view_fragment = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        next = (Button) view.findViewById(R.id.next);
        back = (Button) view.findViewById(R.id.back);
        secquesdialogView = view.findViewById(R.id.secquestiondetail);
        quedialogView = view.findViewById(R.id.quequestiondetail);
        menu = (CustomTextviews) view.findViewById(R.id.optionmenu);
        Question = (TextView) view.findViewById(R.id.Question);
        pauselayout = (RelativeLayout) view.findViewById(R.id.pauselayout);

        progress_web = (ProgressBar) view.findViewById(R.id.progress_web_testhistory);
        passageWV = (WebView) view.findViewById(R.id.passWeb);
        txtanswergrid = (TextView) view.findViewById(R.id.txtanswergrid);
        CommonUtilities.setTypeface(context, txtanswergrid, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        txtanswergrid.setOnClickListener(this);
        passageWV.getSettings().setJavaScriptEnabled(true);
        // Hides the progress bar when a page finishes loading; load errors get no handling here.
        passageWV.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_web.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        fractionNum = (EditText) view.findViewById(R.id.numerator);
        fraction = (RelativeLayout) view.findViewById(R.id.fracans);
        if (Build.VERSION.SDK_INT >= 11) {
            passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        fractionDen = (EditText) view.findViewById(R.id.denominator);
        markQuestion = (CustomTextviews) view.findViewById(R.id.mark_question);
        switchLanguage = (ToggleButton) view.findViewById(R.id.language);
        // Only lang 2 shows the toggle. When the "languageFlag" argument is true the language is
        // recorded as "english" and the toggle starts unchecked, so the base keys are used. When
        // it is false the language is "hindi", the toggle is checked and the "_hindi" keys are
        // used.
        if (getArguments().getInt("lang") == 2) {
            switchLanguage.setVisibility(View.VISIBLE);
            languageFlag = !getArguments().getBoolean("languageFlag");
            language = (getArguments().getBoolean("languageFlag")) ? "english" : "hindi";
            switchLanguage.setChecked(languageFlag);
        } else {
            language = "english";
            switchLanguage.setVisibility(View.GONE);
        }

        viewPass = (TextView) view.findViewById(R.id.passageViewButton);
        descriptiveAns = (EditText) view.findViewById(R.id.descriptiveAns);
        footerbuttons = (LinearLayout) view.findViewById(R.id.footerbuttons);
        ans_status = (TextView) view.findViewById(R.id.answer_status);
        if (Build.VERSION.SDK_INT >= 24) {
            viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        }
        scribble_pad = (CustomTextviews) view.findViewById(R.id.scribble_pad);
        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");


        CommonUtilities.setTypeface(getActivity(), viewPass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), fractionNum, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), fractionDen, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), descriptiveAns, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        markQuestion.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        scribble_pad.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);


        // The assignment inside the condition stores "boolFlag" into attempting. Only an attempt
        // installs the custom action bar, so timer_txt and test_name stay null in review and every
        // use of them sits behind attempting.
        if (attempting = getArguments().getBoolean("boolFlag", false)) {
            ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);

            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
            getActionBar().setHomeAsUpIndicator(drawable);
            getActionBar().setCustomView(viewGroup);

            timer_txt = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.ques_timer);
            timer_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);
            test_name = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.test_name);
            test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            test_name.setSelected(true);

        }

        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        back.setClickable(false);
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= 11) {
            passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Registers the bridge under the name the page scripts call, Android_Normal_Test. The
        // scripts built in questionView report choices through its setSelectedOption,
        // setCheckedOption and insertAns methods.
        passageWV.addJavascriptInterface(new JavaScript(getActivity(), this), "Android_Normal_Test");
        timeCheck = new AlertDialog.Builder(getActivity()).create();
        finishAlert = new AlertDialog.Builder(getActivity()).create();
        backAlert = new AlertDialog.Builder(getActivity()).create();

        testId = getArguments().getString("test_id");

        // Flags the test as started for this user in test_json before the test data is read.
        ContentValues cv = new ContentValues();
        cv.put("test_started", 1);
        dbhelper.updateRecords("test_json", cv, "user_id= " + sqlString(user_id)
                + " AND test_id = " + sqlString(testId), null);

        // A positive resume_test count means an earlier attempt left rows, so the saved
        // time_to_resume_test replaces the full test time further down.
        int resume_test = dbhelper.getFullCount("resume_test", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id));
        timeLeft = dbhelper.getValue("test_json", "time_to_resume_test", "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(user_id));
        String[] value_of_times = dbhelper.getValues(false, "resume_test", "time", "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(user_id), "id");
        if (value_of_times != null) {
            for (int i = 0; i < value_of_times.length; i++) {
            }
        }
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
        if (attempting) {
            // During an attempt testattempted comes from the activity's intent; in review it is
            // taken from GeneralAnalysis.
            testattempted = getActivity().getIntent().getStringExtra("testattempted");
        } else {
            testattempted = GeneralAnalysis.testattempted_res;
        }
        // A missing id ends the activity. An id naming an .html file switches to analytic-writing
        // mode, which only shows that file from externalPath and hides the footer.
        if ((null == testId) || testId.equals("")) {
            CommonUtilities.showSnack(test_view_fragment, "Invalid testId found");
            getActivity().finish();
        } else if (testId.contains(".html")) {
            analyticWriting = true;
        }
        if (analyticWriting) {
            footerbuttons.setVisibility(View.GONE);
            testname = dbhelper.getValue("test_list", "test_name",
                    "test_id like " + sqlString(testId));
            awa_data = CommonUtilities.externalPath(getActivity()) + File.separator + testId;
            passageWV.loadUrl("file://" + awa_data);
            return;

        } else {

            try {
                // Reads this user's stored JSON for the test. Parse failures are only printed and
                // leave the counters at their defaults.
                String data = dbhelper.getValue1("test_json", "Jsonstring", "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                testObj = new JSONObject(data);
                testname = testObj.getString("test_name");
                totalQuestions = testObj.getInt("totalquestions");
                totaltime = testObj.getLong("total_time_in_sec");
                sectionArr = testObj.getJSONArray("sections");

                totalSections = sectionArr.length();
                // When resuming, the countdown starts from the saved seconds left. For example,
                // 1800 left of 3600 gives a 30-minute countdown.
                if (resume_test > 0) {
                    totaltime = Long.valueOf(timeLeft);
                }

                if (attempting) {
                    test_name.setText(testname);

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        sno = 1;

        // Display numbers run from 1; four questions give {1, 2, 3, 4} and a totalsno of 4.
        serialNumber = new int[totalQuestions];
        for (int index = 0, serial = 1; index < serialNumber.length; index++, serial++) {
            serialNumber[index] = serial;
        }

        totalsno = serialNumber[totalQuestions - 1];
        selectedOption = new String[totalQuestions];
        ansArray = new String[totalQuestions];

        timePerQuestion = new int[totalQuestions];
        resultant = new int[totalQuestions];
        markQues = new boolean[totalQuestions];
        correctMarks = new double[totalQuestions];
        inCorrectMarks = new double[totalQuestions];

        sectionIdArr = new int[totalQuestions];
        questionId = new String[totalQuestions];
        questionType = new String[totalQuestions];
        // Both buttons stay disabled until a start or review path has placed the first question.
        back.setEnabled(false);
        next.setEnabled(false);
        // saveAnswers needs both sectionArr and an allocated ansArray, so it runs only after both
        // exist.
        saveAnswers();


        if (attempting) {

            // Ticks once per second for totaltime seconds; a totaltime of 600 gives about 600
            // ticks before onFinish.
            timeRecorder = new CountDownTimer(totaltime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Charges this second to the current question. Staying 45 ticks on question 3
                    // adds 45 to timePerQuestion[2].
                    if (ansCounter < totalQuestions) {
                        timePerQuestion[ansCounter]++;
                    }
                    time_taken = timePerQuestion[ansCounter];
                    setTime = CommonUtilities.timeCalculate(millisUntilFinished);
                    timer_txt.setText(setTime);
                    // Stores the whole seconds left on every tick, so leaving mid-test resumes
                    // from the last tick.
                    timeLeftStore = millisUntilFinished / 1000;

                    ContentValues cv = new ContentValues();
                    cv.put("time_to_resume_test", timeLeftStore);
                    dbhelper.updateRecords("test_json", cv, "test_id = " + sqlString(testId) + " AND user_id =" + sqlString(user_id), null);
                    // The first tick of a fresh attempt inserts one resume_test row per question
                    // in flat order, plus a resume_question row at position 0. Later restores read
                    // answers back ordered by row id, so that insertion order must match question
                    // order.
                    if (testStartFirstTime) {
                        for (int i = 0; i < totalQuestions; i++) {
                            cv = new ContentValues();
                            cv.put("user_id", user_id);
                            cv.put("test_id", testId);
                            cv.put("question_id", questionId[i]);
                            cv.put("language", language);
                            cv.put("answer_given", selectedOption[i]);
                            cv.put("time", timePerQuestion[i]);
                            cv.put("time_left", timeLeftStore + "");
                            dbhelper.insertContentVals("resume_test", cv);
                        }
                        cv = new ContentValues();
                        cv.put("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                        cv.put("test_id", testId);
                        cv.put("ans_counter", 0);
                        cv.put("section_counter", 0);
                        cv.put("insection_counter", 0);
                        dbhelper.insertContentVals("resume_question", cv);
                        testStartFirstTime = false;
                    } else {
                        // On the first tick after the rows exist, the saved position is read 200
                        // ms later and shown, replacing the first question drawn by Start Now. The
                        // navigation handlers keep that row current.
                        tickSeconds++;
                        if (tickSeconds == 1) {

                            for (int i = 0; i < selectedOption.length; i++) {
                                String answer = selectedOption[i];
                            }
                            // restore the saved position shortly after the timer resumes
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The three counters are stored as text and parsed here. They
                                    // have to agree with each other: ansCounter indexes the flat
                                    // arrays, while the other two index sectionArr.
                                    int ans_coun = Integer.valueOf(dbhelper.getValue("resume_question", "ans_counter", "user_id= " + sqlString(user_id)
                                            + " AND test_id= " + sqlString(testId)));
                                    int sec_coun = Integer.valueOf(dbhelper.getValue("resume_question", "section_counter", "user_id= " + sqlString(user_id)
                                            + " AND test_id= " + sqlString(testId)));

                                    int inSec_coun = Integer.valueOf(dbhelper.getValue("resume_question", "insection_counter", "user_id= " + sqlString(user_id)
                                            + " AND test_id= " + sqlString(testId)));


                                    ansCounter = ans_coun;
                                    sectionCounter = sec_coun;
                                    inSectionCounter = inSec_coun;
                                    if (ansCounter > 0) {
                                        back.setEnabled(true);
                                    }

                                    Question.setText(serialNumber[ansCounter] + " of " + totalsno);
                                    questionInSection(sectionCounter);
                                    questionView(sectionCounter, inSectionCounter);
                                }
                            }, 200);

                        }
                    }
                }


                // When time runs out, navigation is locked, any typed answer is saved, result()
                // scores and stores the test, and then saveScore runs.
                @Override
                public void onFinish() {
                    back.setEnabled(false);
                    next.setEnabled(false);
                    CommonUtilities.showSnack(test_view_fragment, "Your time is over. Evaluate now");
                    storeTypedAnswer();
                    result();
                    saveScore(ansCounter);
                }


            };
            // The start dialog cannot be cancelled by back or by touching outside, so the user
            // must pick Start Now or Later.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
            RelativeLayout titleLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_view_title);
            titleLayout.setVisibility(View.GONE);
            TextView dialogText = (TextView) dialogView.findViewById(R.id.dialog_message);
            Button pos = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
            Button neg = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
            String str = "Time to complete is " + CommonUtilities.timeCalculate(totaltime * 1000) + " min";
            dialogText.setText(str);
            pos.setText("Start Now");
            neg.setText("Later");
            builder.setView(dialogView);
            timeCheck = builder.create();
            timeCheck.setCancelable(false);
            timeCheck.setCanceledOnTouchOutside(false);

            // Later: fills the same per-question metadata as Start Now, saves resume rows if none
            // exist yet, and closes the activity without running the countdown.
            neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    timeRecorder.cancel();

                    timeCheck.dismiss();


                    if (totalSections > 1) {
                        if (sectionCounter < totalSections) {
                            questionInSection(sectionCounter);
                        }
                    }
                    if (ansCounter < totalQuestions) {
                        timePerQuestion[ansCounter]++;
                    }

                    // Every answer starts as "u" before any saved answers are loaded.
                    for (int k = 0; k < totalQuestions; k++) {
                        selectedOption[k] = "u";
                        resultant[k] = 0;
                        markQues[k] = false;

                    }
                    int countopt = 0;
                    try {
                        // Walks the sections in order with countopt as the flat index, copying
                        // each section's marks, ids and types into the per-question arrays.
                        // Sections of 3 and 2 questions fill indexes 0 to 2 and then 3 to 4.
                        for (int section = 0; section < totalSections; section++) {

                            questionInSection(section);
                            for (int quesucoun = 0; quesucoun < sectionQuesArr.length(); quesucoun++) {
                                selectedOption[quesucoun] = "u";
                                sectionIdArr[countopt] = section + 1;
                                correctMarks[countopt] = cmark;
                                totalscore += correctMarks[countopt];
                                inCorrectMarks[countopt] = icmark;
                                questionId[countopt] = sectionQuesArr.getJSONObject(quesucoun).getString("question_id");
                                questionType[countopt] = sectionQuesArr.getJSONObject(quesucoun).getString("ques_type");
                                Cursor ressumeTestCursor = dbhelper.getTableRecords("resume_test",
                                        new String[]{"test_id", "time", "section_no", "answer_given"},
                                        "test_id = " + sqlString(testId) + " AND question_id = " + sqlString(questionId[countopt])
                                                + " AND user_id = " + sqlString(user_id), "id");
                                // When a resume row exists for this question, the whole
                                // selectedOption array is replaced by the saved answers ordered by
                                // row id, and the first-tick seeding is skipped.
                                if (ressumeTestCursor.getCount() > 0) {
                                    selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id), "id");
                                    testStartFirstTime = false;
                                }
                                if (ressumeTestCursor != null) {
                                    ressumeTestCursor.close();
                                }
                                countopt++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeLeftStore = Long.parseLong(dbhelper.getValue("test_json", "time_to_resume_test", "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(user_id)));
                    int resume_test_bool = dbhelper.getFullCount("resume_test", "user_id = " + sqlString(user_id) + " AND test_id = " + sqlString(testId));

                    // Without any resume rows, saveScore inserts one row per question, so a later
                    // Start Now finds answers to restore.
                    if (resume_test_bool <= 0) {
                        saveScore(ansCounter);
                    }
                    getActivity().finish();
                }
            });
            // Start Now: resets to the first question, fills the metadata and restores saved
            // answers, stamps the start time that result() stores, shows the first question, and
            // only then starts the countdown.
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeCheck.dismiss();
                    next.setEnabled(true);
                    sectionCounter = 0;
                    ansCounter = 0;
                    inSectionCounter = 0;
                    int countoptions = 0;
                    // Every answer starts as "u", and outcomes and flags are cleared, before any
                    // saved answers are loaded.
                    for (int k = 0; k < totalQuestions; k++) {
                        selectedOption[k] = "u";
                        resultant[k] = 0;
                        markQues[k] = false;

                    }
                    try {
                        for (int section = 0; section < totalSections; section++) {

                            questionInSection(section);

                            for (int quesucoun = 0; quesucoun < sectionQuesArr.length(); quesucoun++) {
                                selectedOption[quesucoun] = "u";
                                sectionIdArr[countoptions] = section + 1;
                                correctMarks[countoptions] = cmark;
                                totalscore += correctMarks[countoptions];
                                inCorrectMarks[countoptions] = icmark;
                                questionId[countoptions] = sectionQuesArr.getJSONObject(quesucoun).getString("question_id");
                                questionType[countoptions] = sectionQuesArr.getJSONObject(quesucoun).getString("ques_type");


                                Cursor ressumeTestCursor = dbhelper.getTableRecords("resume_test",
                                        new String[]{"test_id", "time", "section_no", "answer_given"},
                                        "test_id = " + sqlString(testId) + " AND question_id = " + sqlString(questionId[countoptions])
                                                + " AND user_id = " + sqlString(user_id), "id");
                                // Same restore as in the Later handler. The array is swapped for
                                // the saved answers in row-id order, and testStartFirstTime turns
                                // off so the first tick restores the position instead of inserting
                                // rows.
                                if (ressumeTestCursor.getCount() > 0) {
                                    selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id), "id");
                                    testStartFirstTime = false;
                                }
                                if (ressumeTestCursor != null) {
                                    ressumeTestCursor.close();
                                }
                                countoptions++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An English-locale pattern keeps the stored timestamp in the same digits and
                    // layout whatever the device language.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    stamptime = format.format(new Date());

                    questionInSection(sectionCounter);
                    questionView(sectionCounter, inSectionCounter);
                    // The timer starts only after the arrays are filled, because its first tick
                    // copies questionId and selectedOption into the database.
                    timeRecorder.start();

                }
            });
            timeCheck.show();
        } else if (!attempting) {
            // Review path: starts at the first question with Next enabled and no timer.
            sectionCounter = 0;
            inSectionCounter = 0;
            ansCounter = 0;
            next.setEnabled(true);

            // With an empty testattempted, answers and outcomes come from this test's test_details
            // rows, matched to questions by row position. A row that fails to load is printed and
            // left at its default.
            if (testattempted.equalsIgnoreCase("")) {
                for (int index = 0; index < totalQuestions; index++) {
                    try {

                        selectedOption[index] = dbhelper.getValues(false, "test_details", "answer_given",
                                "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id), null)[index];
                        String resultValue = dbhelper.getValues(false, "test_details", "result",
                                "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id), null)[index];
                        resultant[index] = Integer.parseInt(resultValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                questionInSection(sectionCounter);
                questionView(sectionCounter, inSectionCounter);
            } else {


                // Otherwise the "resume" object of testattempted maps question ids to objects with
                // "answer" and "answered". Each match fills the next flat index and is also
                // written to test_details.
                for (int j = 0; j < totalQuestions; j++) {
                    selectedOption[j] = "u";
                    resultant[j] = 0;
                    markQues[j] = false;

                }
                try {
                    JSONObject jsonObject = new JSONObject(testattempted);
                    jsonanswer = jsonObject.getJSONObject("resume");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    int qcounter = 0;
                    for (int i = 0; i < totalSections; i++) {
                        questionInSection(i);
                        for (int j = 0; j < sectionQuesArr.length(); j++) {
                            // Every key is scanned for each question. qcounter moves forward only
                            // when a key matches, so the flat index follows the order in which
                            // matches are found.
                            for (keys = jsonanswer.keys(); keys.hasNext(); ) {


                                try {
                                    String quesno = keys.next();

                                    JSONObject obj = jsonanswer.getJSONObject(quesno);
                                    String question_id = sectionQuesArr.getJSONObject(j).getString("question_id");
                                    if (question_id.equals(quesno)) {
                                        qcounter += 1;
                                        selectedOption[qcounter - 1] = obj.getString("answer");
                                        resultant[qcounter - 1] = Integer.parseInt(obj.getString("answered"));
                                        ContentValues detailValues = new ContentValues();
                                        detailValues.put("user_id", this.user_id);
                                        detailValues.put("question_id", sectionQuesArr.getJSONObject(j).getString("question_id"));
                                        detailValues.put("answer_given", selectedOption[qcounter - 1]);
                                        detailValues.put("result", resultant[qcounter - 1]);
                                        dbhelper.insertContentVals("test_details", detailValues);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // questionView runs with the unchanged counters, so the screen settles
                            // on the first question.
                            questionInSection(i);
                            questionView(sectionCounter, inSectionCounter);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // Applies the stored font size to the question view before the listeners are attached.
        setFontSize();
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
     * Requires the host to be an AppCompatActivity; the cast fails for any other activity.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Quotes a value for the SQL where clauses that are built by concatenation.
     * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any inner quote,
     * so ab'c becomes 'ab''c'. A null becomes the text null through String.valueOf.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The test menu appears only during an attempt, not in review or analytic-writing mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!analyticWriting && attempting) {
            inflater.inflate(R.menu.testviewmenu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Home and save-and-exit both go through the activity's back handling. An unmatched item
     * reaches the default branch, which treats an item titled "Exit" the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.save_and_exit:
                getActivity().onBackPressed();
                break;
            case R.id.evaluate_test:
                finishTest();
                break;
            case R.id.font:
                showFontDialog();
                break;
            case R.id.mark_question:
                mark();
                break;
            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).toggleScribblePad();
                break;
            default:
                if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
                    getActivity().onBackPressed();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes any earlier font dialog, preselects the stored size and, on a choice, saves the
     * preference, reapplies it and closes. Stored codes are 0 normal, 1 small, 2 very small and 3
     * large.
     */
    private void showFontDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.show_font_dialog, null);
        final CustomTextviews cross_icon = (CustomTextviews) dialogView.findViewById(R.id.cross_icon);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        RadioGroup fontGroup = (RadioGroup) dialogView.findViewById(R.id.font_group);
        RadioButton verySmall = (RadioButton) dialogView.findViewById(R.id.very_small);
        RadioButton small = (RadioButton) dialogView.findViewById(R.id.small);
        RadioButton normal = (RadioButton) dialogView.findViewById(R.id.normal);
        RadioButton large = (RadioButton) dialogView.findViewById(R.id.large);
        int selectedFont = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");
        if (selectedFont == 2) {
            verySmall.setChecked(true);
        } else if (selectedFont == 1) {
            small.setChecked(true);
        } else if (selectedFont == 0) {
            normal.setChecked(true);
        } else if (selectedFont == 3) {
            large.setChecked(true);
        }
        builder.setView(dialogView);
        dialog = builder.create();
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.large:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 3);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.normal:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 0);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 1);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.very_small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 2);
                        setFontSize();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }


    /**
     * Reloads the current section first so totalQuestionsInSection matches sectionCounter.
     * Building lists and counting questions can leave another section loaded.
     */
    @Override
    public void onClick(View paramView) {
        questionInSection(sectionCounter);
        switch (paramView.getId()) {

            case R.id.back:
                // Slides the footer back down if the question list was filled since the last move.
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                Question.setText(serialNumber[ansCounter] + " of " + totalsno);
                // Saves typed input before the counters move, so it lands on the question being
                // left.
                storeTypedAnswer();
                // Back moves within a section or to the last question of the previous section. At
                // section 1 position 0, after a 4-question section 0, it goes to section 0
                // position 3 and ansCounter drops by one. At section 0 position 0 nothing moves.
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
                // Stores the new position so the restore after a resume returns here.
                ContentValues cv = new ContentValues();
                cv.put("ans_counter", ansCounter);
                cv.put("section_counter", sectionCounter);
                cv.put("insection_counter", inSectionCounter);
                dbhelper.updateRecords("resume_question", cv, "user_id= " + sqlString(user_id)
                        + " AND test_id= " + sqlString(testId), null);
                passageWV.scrollTo(0, 0);

                break;

            case R.id.mark_question:
                mark();
                break;


            case R.id.next:
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                storeTypedAnswer();
                // At the last question of a non-final section, Next moves to position 0 of the
                // next section. With sections of 3 and 2, section 0 position 2 (ansCounter 2)
                // becomes section 1 position 0 (ansCounter 3). At the very last question only the
                // finish confirmation opens and the counters stay put.
                if (inSectionCounter == (totalQuestionsInSection - 1) && sectionCounter < (totalSections - 1)) {
                    inSectionCounter = 0;
                    sectionCounter = sectionCounter + 1;
                    ansCounter = ansCounter + 1;
                } else if (inSectionCounter < (totalQuestionsInSection - 1)) {
                    inSectionCounter = inSectionCounter + 1;
                    ansCounter = ansCounter + 1;
                } else if (inSectionCounter == (totalQuestionsInSection - 1) && sectionCounter == (totalSections - 1)) {
                    finishInBetween();
                }


                back.setEnabled(true);

                questionView(sectionCounter, inSectionCounter);
                Question.setText(serialNumber[ansCounter] + " of " + totalsno);


                // Reuses cv from the back case, which is in scope because both cases share one
                // switch block, to store the new position.
                cv = new ContentValues();
                cv.put("ans_counter", ansCounter);
                cv.put("section_counter", sectionCounter);
                cv.put("insection_counter", inSectionCounter);
                dbhelper.updateRecords("resume_question", cv, "user_id= " + sqlString(user_id)
                        + " AND test_id= " + sqlString(testId), null);
                passageWV.scrollTo(0, 0);
                break;


            case R.id.optionmenu:
                // Multi-section tests open the section picker and single-section tests list
                // section 0 at once. The footer slides to the opposite edge either way.
                if (totalSections > 1) {
                    sectionTrack();
                } else {
                    questionTrack(0);
                }
                if (isBottom) {
                    SlideToAbove();
                    isBottom = false;

                } else {
                    SlideToDown();
                    isBottom = true;
                }
                break;


            case R.id.passageViewButton:
                passageDialog(passageShow);
                break;


            case R.id.scribble_pad:

                ((TestPlatform) getActivity()).toggleScribblePad();

                break;
            case R.id.txtanswergrid:
                gridAnsFormat();
                break;
            default:
                break;

        }

    }

    /**
     * Copies native inputs into selectedOption for the two types that have them. Descriptive text
     * (type 3) is stored as typed, and a fraction (type 10) as "num^den", so 3 and 4 give "3^4".
     * Empty inputs give "u". Other types are untouched here because their answers arrive from the
     * page or the grid dialog.
     */
    private void storeTypedAnswer() {
        String ansgiv;
        if (typeQues == 3) {
            ansgiv = descriptiveAns.getText().toString();
            if (ansgiv.length() == 0) {
                selectedOption[ansCounter] = "u";
            } else {
                selectedOption[ansCounter] = ansgiv;
            }
        } else if (typeQues == 10) {
            ansgiv = fractionNum.getText().toString().trim();
            String ansgiv1 = fractionDen.getText().toString().trim();
            if (ansgiv.length() == 0 && ansgiv1.length() == 0) {
                selectedOption[ansCounter] = "u";
            } else {
                selectedOption[ansCounter] = ansgiv + "^" + ansgiv1;
            }
        }
    }

    /**
     * Saves typed input, except in analytic-writing mode, and then asks for confirmation before
     * scoring.
     */
    public void finishTest() {
        if (!analyticWriting) {
            storeTypedAnswer();
        }
        finishInBetween();
    }

    /**
     * Toggles the flag of the current question; red marks a flagged question and white an
     * unflagged one. The options menu is rebuilt afterwards.
     */
    public void mark() {

        if (markQues[ansCounter] == false) {
            markQues[ansCounter] = true;
            CommonUtilities.showToast(getActivity(), "Question Marked");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showToast(getActivity(), "Question Unmarked");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    /**
     * With a non-empty testattempted, only a true no_entry_in_database extra leads anywhere, to
     * the finish confirmation. Otherwise an exit dialog is built but shown only during an attempt.
     * Its positive button stops the countdown and closes the activity, leaving the resume rows for
     * a later restart.
     */
    public void backButtonPressed() {
        if (!testattempted.equalsIgnoreCase("")) {
            if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                finishInBetween();
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
            View titleView = dialogView.findViewById(R.id.dialog_view_title);
            final CustomTextviews titletxt = (CustomTextviews) titleView.findViewById(R.id.dialog_title_text);
            final CustomTextviews cross = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
            cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
            TextView dialogText = (TextView) dialogView.findViewById(R.id.dialog_message);
            Button pos = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
            Button neg = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
            titletxt.setText("Exit");

            if (!attempting) {
                dialogText.setText("Want to Exit?");
                pos.setText("Yes");

            } else if (attempting) {
                dialogText.setText("Save & Resume the test anytime");
                pos.setText("Save & Exit");
            }
            neg.setText("Cancel");

            builder.setView(dialogView);
            backAlert = builder.create();
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                    if (attempting && !analyticWriting) {
                        timeRecorder.cancel();
                    }


                    getActivity().finish();
                }
            });
            neg.setOnClickListener(new View.OnClickListener() {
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
            if (attempting) {
                backAlert.show();
            }
        }
    }

    /**
     * Fills the inline question list, part of the layout rather than a dialog, for one section and
     * raises count. Picking a row sets ansCounter to the section's first flat index from snofinder
     * plus the row position. Row 1 of section 1, after a 3-question section 0, gives ansCounter 4.
     * The new position is then stored.
     */
    public void questionTrack(int sectionID) {
        count = count + 1;
        secquesdialogView.setVisibility(View.GONE);
        final int trackedSection = sectionID;
        int questionNoupdation = snofinder(trackedSection);
        // Loads the section so totalQuestionsInSection sizes the serial list for it.
        questionInSection(trackedSection);
        int[] sectionQuesIns = new int[totalQuestionsInSection];
        for (int k = 0; k < totalQuestionsInSection; k++) {
            questionNoupdation++;
            sectionQuesIns[k] = questionNoupdation;
        }
        View titleView = quedialogView.findViewById(R.id.list_dialog_title);
        CustomTextviews titletxt = (CustomTextviews) titleView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        titletxt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        Button finishbtn = (Button) quedialogView.findViewById(R.id.dialog_list_submit);
        Button cancelbtn = (Button) quedialogView.findViewById(R.id.dialog_list_cancel);
        CommonUtilities.setTypeface(getActivity(), finishbtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), cancelbtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        finishbtn.setText("Finish");
        if (attempting) {
            finishbtn.setVisibility(View.VISIBLE);
            cancelbtn.setVisibility(View.VISIBLE);
        }
        cancelbtn.setText("Close");
        cancelbtn.setVisibility(View.GONE);
        finishbtn.setVisibility(View.GONE);
        ListView listview = (ListView) quedialogView.findViewById(R.id.dialog_list);
        titletxt.setText("Select Question");
        // GetQuestionInfo builds one row per question of the tracked section, so row positions
        // equal positions inside that section.
        listview.setAdapter(new TrackingAdapter(getActivity(), GetQuestionInfo(trackedSection)));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SlideToDown();
                isBottom = true;
                sectionCounter = trackedSection;
                inSectionCounter = position;
                ansCounter = snofinder(sectionCounter) + inSectionCounter;
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
                ContentValues cv = new ContentValues();
                cv.put("ans_counter", ansCounter);
                cv.put("section_counter", sectionCounter);
                cv.put("insection_counter", inSectionCounter);
                dbhelper.updateRecords("resume_question", cv, "user_id= " + sqlString(user_id)
                        + " AND test_id= " + sqlString(testId), null);
            }
        });
        // Closing the list reloads the current section, because building the list left the picked
        // section loaded.
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
                questionInSection(sectionCounter);
            }
        });
        finishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTest();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
            }
        });
    }

    /**
     * Slides the footer up by five times its own height over 200 ms. It then clears the animation
     * and re-anchors the footer to the parent top at its current size, so its final place comes
     * from layout rather than from the kept animation offset.
     */
    public void SlideToAbove() {

        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -5.0f);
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
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerbuttons.setLayoutParams(lp);
            }

        });
    }

    /**
     * Reports this screen's name each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("TestView Fragment");
    }

    /**
     * Stops the countdown so no tick writes to the database or touches views once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (timeRecorder != null) {
            timeRecorder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Mirror of SlideToAbove: moves the footer 5.2 heights down, then re-anchors it to the parent
     * bottom.
     */
    public void SlideToDown() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.2f);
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
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerbuttons.setLayoutParams(lp);
            }

        });
    }


    /**
     * Dialog listing each section with its attempted count; picking one opens that section's
     * question list. Its Finish button calls result() directly without the confirmation dialog,
     * and its other button closes the activity.
     */
    public void sectionTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);
        View titleView = dialogView.findViewById(R.id.list_dialog_title);
        TextView titletxt = (TextView) titleView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        ListView listview = (ListView) dialogView.findViewById(R.id.dialog_list);
        Button finishbtn = (Button) dialogView.findViewById(R.id.dialog_list_submit);
        Button cancelbtn = (Button) dialogView.findViewById(R.id.dialog_list_cancel);
        finishbtn.setText("Finish");
        if (attempting) {
            finishbtn.setVisibility(View.VISIBLE);
            cancelbtn.setVisibility(View.VISIBLE);
        }
        builder.setView(dialogView);
        moveto = builder.create();

        titletxt.setText("Select Section");
        listview.setAdapter(new TrackingAdapter(getActivity(), GetSectionInfo()));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveto.dismiss();
                questionTrack(position);
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveto.dismiss();
            }
        });
        finishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        moveto.show();
    }

    /**
     * Counts answers other than "u" in each section's slice of selectedOption. A slice starts at
     * snofinder(i) and spans totalQuestionsInSection entries. It then builds a bold section label
     * and a green "Attempted x/y" line for each section. Exceptions in the counting loop are
     * ignored, keeping the counts gathered so far.
     */
    private ArrayList<SaveCurrentState> GetSectionInfo() {
        ArrayList<SaveCurrentState> savestatess = new ArrayList<SaveCurrentState>();
        String[] sectionNo = new String[totalSections];
        int[] secquesattempt = new int[totalSections];
        try {
            for (int i = 0;
                 i < selectedOption.length; i++) {
                sectionNo[i] = "Section " + (i + 1);
                questionInSection(i);
                int endQuestionIndex = snofinder(i) + totalQuestionsInSection;
                int startQuestionIndex = snofinder(i);
                for (int n = startQuestionIndex, k = startQuestionIndex; n < endQuestionIndex; n++, k++) {
                    if (selectedOption[k].equalsIgnoreCase("u")) {
                        secquesattempt[i] = secquesattempt[i] + 0;
                    } else {
                        secquesattempt[i] = secquesattempt[i] + 1;
                    }
                }
            }
        } catch (Exception e) {

        }
        for (int a = 0; a < totalSections; a++) {
            SaveCurrentState savestates = new SaveCurrentState();

            savestates.setSectionNumber("<b>" + sectionNo[a] + "</b>");
            questionInSection(a);
            // questionInSection(a) runs first so y in "Attempted x/y" is section a's own question
            // count.
            savestates.setAttempt("<font color=\"green\">Attempted " + String.valueOf(secquesattempt[a]) + "/" + String.valueOf(totalQuestionsInSection) + "</font>");
            savestatess.add(savestates);
        }
        return savestatess;
    }

    /**
     * Builds one row per question of the section, labelled with its serial number. During an
     * attempt the icon shows whether it is answered; in review it shows unattempted, correct or
     * wrong from resultant. Flagged questions also get the flag drawable. The closing snofinder
     * call leaves sectionNo loaded.
     */
    private ArrayList<SaveCurrentState> GetQuestionInfo(int sectionNo) {


        ArrayList<SaveCurrentState> savestatess = new ArrayList<SaveCurrentState>();
        questionInSection(sectionNo);
        int questionSerialNo;
        String[] quegube = new String[totalQuestionsInSection];
        questionSerialNo = snofinder(sectionNo);
        int firstQuestionIndex = snofinder(sectionNo);
        try {
            for (int a = 0; a < totalQuestionsInSection; a++) {
                SaveCurrentState savestates = new SaveCurrentState();
                if (attempting) {
                    if (selectedOption[firstQuestionIndex + a].equalsIgnoreCase("u")) {
                        savestates.setAttempt("<img src=\"unattempted\">");
                    } else {
                        savestates.setAttempt("<img src=\"attempted\">");
                    }
                    if (markQues[firstQuestionIndex + a] == true) {
                        savestates.setImage(R.drawable.flag);
                    } else {
                        savestates.setImage(0);
                    }
                } else {
                    if (resultant[firstQuestionIndex + a] == 0) {
                        savestates.setAttempt("<img src=\"unattempted\">");
                    } else if (resultant[firstQuestionIndex + a] == 1) {
                        savestates.setAttempt("<img src=\"check\">");
                    } else if (resultant[firstQuestionIndex + a] == 2) {
                        savestates.setAttempt("<img src=\"wrong\">");
                    }
                    if (markQues[firstQuestionIndex + a] == true) {
                        savestates.setImage(R.drawable.flag);
                    } else {
                        savestates.setImage(0);
                    }
                }
                questionSerialNo = questionSerialNo + 1;
                savestatess.add(savestates);
                quegube[a] = "Question " + questionSerialNo;
                savestates.setSectionNumber(quegube[a]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        snofinder(sectionNo);
        return savestatess;
    }

    /**
     * Returns the flat index of a section's first question by subtracting the sizes of that
     * section and of every later one from totalQuestions. With sections of 10, 15 and 5 (30 in
     * all), snofinder(1) = 30 - 5 - 15 = 10. It leaves the section passed in loaded.
     */
    public int snofinder(int temp) {
        int totalquestions = totalQuestions;
        for (int h = totalSections - 1; h >= temp; h--) {
            questionInSection(h);
            totalquestions = totalquestions - totalQuestionsInSection;
        }
        return totalquestions;
    }

    /**
     * Hides the descriptive box when the new type is not 3, or else the fraction box when it is
     * not 10. questionView makes the needed box visible again in its switch.
     */
    protected void hideShowComponents(int typeofque) {
        if (typeofque != 3 && descriptiveAns.isShown()) {
            descriptiveAns.setVisibility(View.GONE);
        } else if (typeofque != 10 && fraction.isShown()) {
            fraction.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only during an attempt with saveToResume set. If the question in quesId already has a
     * resume row, that row gets the answer at ansCounter, time_taken, the seconds left and the
     * language, and time_taken is reset. Otherwise one row per question is inserted. Errors are
     * only printed.
     */
    public void saveScore(int position) {
        try {
            if (!saveToResume || !attempting) {
                return;
            }
            new ContentValues();
            if (dbhelper.getFullCount("resume_test", "test_id like " + sqlString(testId) + " and question_id = '" + quesId + "' AND user_id = " + sqlString(user_id)) > 0) {
                ContentValues cv = new ContentValues();
                cv.put("answer_given", selectedOption[ansCounter]);
                cv.put("time", time_taken);
                cv.put("time_left", timeLeftStore + "");
                cv.put("language", language);
                dbhelper.updateRecords("resume_test", cv, "test_id like " + sqlString(testId) + " and question_id = '" + quesId + "' AND user_id = " + sqlString(user_id), null);
                time_taken = 0;

            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("user_id", user_id);
                    initialValues.put("test_id", testId);
                    initialValues.put("question_id", questionId[i]);
                    initialValues.put("language", language);
                    initialValues.put("answer_given", selectedOption[i]);
                    initialValues.put("time", timePerQuestion[i]);
                    initialValues.put("time_left", timeLeftStore + "");
                    dbhelper.insertContentVals("resume_test", initialValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Language toggle. The typed answer is saved first because questionView refills the native
     * inputs from selectedOption.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        languageFlag = isChecked;
        storeTypedAnswer();
        questionView(sectionCounter, inSectionCounter);

    }


    /**
     * Builds the whole HTML for one question from its JSON and loads it into passageWV, and
     * prepares the native inputs for the descriptive, grid and fraction types. The JSON is read by
     * section and position while answers are read by ansCounter, so callers must keep the three
     * counters in step. Any exception shows a snackbar in place of the question.
     */
    public void questionView(int sectionNo, int quesNo) {

        try {
            currentQuestion = quesNo;
            // Next becomes Finish on the last flat question, for example ansCounter 9 of 10.
            if (ansCounter + 1 == totalQuestions) {
                next.setText("Finish");
            } else if (totalQuestions > 0) {
                next.setText("Next");
            }
            String replacebyoption = languageFlag ? "_hindi" : "";

            // Marker colour and the back-button lock follow the current question unless champChump
            // is set.
            if (!champChump) {
                if (markQues[ansCounter] == false) {
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                } else {
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                }
                if (ansCounter == 0) {
                    back.setEnabled(false);
                }
            }
            // The question type chooses the rendering: 0 radios, 1 and 9 checkboxes, 3 a text box,
            // 4 the answer grid, 8 one option column per blank, 10 fraction boxes, 11 clickable
            // inline words.
            JSONObject jsonObject = sectionArr.getJSONObject(sectionNo).getJSONArray("question_array").getJSONObject(quesNo);
            typeQues = jsonObject.getInt("ques_type");
            hideShowComponents(typeQues);
            // fall back to the default language when the question has no translation
            if (!languageFlag || !jsonObject.has("question" + replacebyoption)) {
                replacebyoption = "";
            }
            quesId = jsonObject.getLong("question_id");
            quesShow = jsonObject.getString("question" + replacebyoption);
            passageShow = jsonObject.getString("passage" + replacebyoption);
            replaceChar = ",";


            Question.setText(serialNumber[ansCounter] + " of " + totalsno);
            fullQues = "<font face=Arial size=2>" + quesShow + "</font><br/><br/>";
            // A passage that is only &nbsp; counts as none, so the passage link is hidden.
            if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                viewPass.setVisibility(View.VISIBLE);
            } else {
                viewPass.setVisibility(View.GONE);
            }
            if (txtanswergrid.getVisibility() == View.VISIBLE) {
                txtanswergrid.setVisibility(View.GONE);
            }
            JSONArray optionArray = jsonObject.getJSONArray("options" + replacebyoption);
            // Loops over the option groups. Most types read the first group's "options" array,
            // while type 8 draws one column for each group.
            for (int no = 0; no < optionArray.length(); no++) {
                switch (typeQues) {
                    case 0:
                        JSONArray options = optionArray.getJSONObject(no).getJSONArray("options");
                        for (int d = 0; d < options.length(); d++) {
                            // In review the correct option gets a tick, the user's different pick
                            // gets a cross, and the rest get a disabled radio. With key "2" and
                            // pick "3", option 2 shows the tick and option 3 the cross.
                            if (!attempting) {
                                if ((d + 1) == correctRadioOption()) {
                                    op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822' ";
                                } else if ((d + 1) == checkRadio() && correctRadioOption() != checkRadio()) {
                                    op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                                } else {
                                    op = "<input type='radio' disabled height= '150px'><label";
                                }
                            } else if (attempting) {
                                // During an attempt each radio carries its 1-based number as its
                                // value, and the saved pick is pre-checked.
                                op = "<input value='" + (d + 1) + "' name='option' id='" + (d + 1) + "' type='radio'";
                                if ((d + 1) == checkRadio()) {
                                    op = op + " checked ";
                                }
                                op = op + " onclick='getCheckedValue(this)'>";
                                op = op + "<label for='" + (d + 1) + "'";
                            }
                            op = op + ">&nbsp;" + options.getString(d) + "</label><br/><br/>";
                            fullQues = fullQues + op;
                        }
                        // The script clears a radio clicked twice in a row and reports "u"; any
                        // other click reports the clicked value through the bridge.
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">var tempVar;" +
                                "var flag = false;function getCheckedValue(radioObj){if(tempVar==radioObj.id && flag==false){radioObj.checked=false;flag = true;setSelectedOption(\"u\");}" +
                                "else{radioObj.checked=true;flag = false;setSelectedOption(radioObj.value);}tempVar=radioObj.id;}function showAndroidToast(toast) " +
                                "{Android_Normal_Test.showToast(toast);}function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}" +
                                "function getSelectedOption(){var x;x = Android_Normal_Test.getSelectedOption(string);return x;}</script>";
                        break;


                    case 1:
                    case 9:
                        JSONArray options1 = optionArray.getJSONObject(no).getJSONArray("options");
                        for (int f = 0; f < options1.length(); f++) {
                            if (!attempting) {
                                // Review compares each option with the digits of the key from
                                // correctCheckOption and of the user's answer from checkCheck. Key
                                // options get a tick, an option the user checked outside the key
                                // gets a cross, and others get a disabled box.
                                for (int c = 0; c < correctCheckOption().length; c++) {
                                    if ((f + 1) == correctCheckOption()[c]) {
                                        op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822'";
                                        break;
                                    } else if ((f + 1) != correctCheckOption()[c]) {
                                        boolean another = true;
                                        boolean another1 = another;
                                        for (int h = 0; h < checkCheck().length; h++) {
                                            if ((f + 1) == checkCheck()[h]) {
                                                if ((f + 1) == correctCheckOption()[c]) {
                                                    another = false;
                                                }
                                                another1 = false;
                                            }
                                        }
                                        if (another == true) {
                                            if (another1 == false) {
                                                op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label";
                                            } else if (another1 != false) {
                                                op = "<input type='checkbox' disabled><label";
                                            }

                                        }
                                    }
                                }
                            } else {
                                // During an attempt the boxes have ids option1 to optionN. The
                                // script joins the values of all checked boxes, so checking 1 and
                                // 3 reports "13".
                                op = "<input value='" + (f + 1) + "' name='option' id='option" + (f + 1) + "' type='checkbox'";
                                if (!selectedOption[ansCounter].equals("u")) {
                                    for (int y = 0; y < checkCheck().length; y++) {
                                        if ((f + 1) == checkCheck()[y]) {
                                            op = op + " checked ";
                                        }
                                    }
                                }
                                op = op + " onclick='getCheckedValue(this)'><label for='option" + (f + 1) + "'";
                            }
                            op = op + ">" + options1.getString(f) + "</label><br/><br/>";
                            fullQues = fullQues + op;
                        }
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">function showAndroidToast(toast) " +
                                "{Android_Normal_Test.showToast(toast);}function setCheckedOption(string){Android_Normal_Test.setCheckedOption(string);}" +
                                "function getCheckedValue(chk){var str='';for(i=1;i<=" + options1.length() + "; i++){" +
                                "if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;" +
                                "}}setCheckedOption(str);}</script>";
                        break;
                    // Descriptive: the box is refilled from the saved answer. In review the box is
                    // hidden and the key is shown in a green banner instead.
                    case 3:
                        descriptiveAns.setVisibility(View.VISIBLE);
                        descriptiveAns.setText("");
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            descriptiveAns.setText(selectedOption[ansCounter]);
                        }
                        if (!attempting) {
                            fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: "
                                    + ansArray[ansCounter] + "</b></span></div>";
                            descriptiveAns.setVisibility(View.GONE);
                        } else {
                            descriptiveAns.setEnabled(true);
                        }
                        break;

                    case 4:
                        // Grid: splits the saved answer into up to four one-character slots for
                        // gridAnsFormat, so "1234" gives "1", "2", "3" and "4". Slots past the
                        // answer's length are not reset here.
                        txtanswergrid.setVisibility(View.VISIBLE);
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            for (int ran = 0; ran < selectedOption[ansCounter].length(); ran++) {
                                if (ran == 0) {
                                    strgridans1 = selectedOption[ansCounter].substring(ran, 1).toString();
                                } else if (ran == 1) {
                                    strgridans2 = selectedOption[ansCounter].substring(ran, 2).toString();
                                } else if (ran == 2) {
                                    strgridans3 = selectedOption[ansCounter].substring(ran, 3).toString();
                                } else if (ran == 3) {
                                    strgridans4 = selectedOption[ansCounter].substring(ran).toString();
                                }
                            }
                        }
                        break;

                    // Blanks: each option group becomes a column headed Blank(i), Blank(ii) and so
                    // on; the numeral list covers ten blanks. Every cell's id is Ques, the
                    // question id, then the blank and option indexes, joined by "-".
                    case 8:
                        JSONArray options2 = optionArray.getJSONObject(no).getJSONArray("options");
                        String roman[] = {"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x"};
                        fullQues += "<div style=\"margin-right:2%;width:48%;float:left;\"><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">Blank(" + roman[no] + ")</div>";
                        for (int i = 0; i < options2.length(); i++) {
                            int j;
                            // In review the key option is green, the user's different pick is red
                            // and the rest are white. For an unanswered question only the key is
                            // green.
                            if (!attempting) {
                                for (j = 0; j < optionArray.length(); j++) {
                                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if (((i + 1) == cCheckOption()[no]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if (((i + 1) == cCheck()[no]) && (cCheckOption()[no] != cCheck()[no]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
                                            break;
                                        } else if (((i + 1) != cCheck()[no]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                        }
                                    } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if (((i + 1) == cCheckOption()[no]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if (((i + 1) != cCheckOption()[no]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                            break;
                                        }
                                    }
                                }
                            } else if (attempting) {
                                if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    for (j = 0; j < cCheck().length; j++) {
                                        if (((i + 1) == cCheck()[j]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if (((i + 1) != cCheck()[j]) && (no == j)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                        }
                                    }
                                } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                }
                            }
                            fullQues = fullQues + " id=Ques" + quesId + "-" + no + "-" + i;
                            if (attempting) {
                                fullQues = fullQues + " onclick='FillBlank(" + quesId + ", " + no + ", " + i + ")' ";
                            }
                            fullQues = fullQues + ">&nbsp;&nbsp;<font size=\"2\">" + options2.getString(i) + "</font></div>";
                        }
                        fullQues += "</div>";
                        if (no == optionArray.length() - 1) {
                            // Emitted once, after the last column. arr holds each blank's 1-based
                            // pick or 0 and is preloaded from the saved "^"-joined answer. A click
                            // selects, clears or switches a blank's pick, then reports arr joined
                            // by "^", or "u" when all are 0. Three blanks with only the second set
                            // to option 2 report "0^2^0".
                            if (attempting) {
                                fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">var arr = new Array();";
                                if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    fullQues = fullQues + "for(var i=0; i<" + optionArray.length() + "; i++){arr[i]='" + selectedOption[ansCounter] + "'.split('^')[i];}";
                                } else {
                                    fullQues = fullQues + "for(var i=0; i<" + optionArray.length() + "; i++){arr[i]= 0;}";
                                }
                                fullQues = fullQues
                                        + "function FillBlank(qid, optgrp, opt){var id = 'Ques'+qid+'-'+optgrp;if(arr[optgrp]==0){document.getElementById(id + \"-\" + opt).style.background = '#427929';" +
                                        "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';" +
                                        "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';" +
                                        "arr[optgrp] = opt+1;}" +
                                        "else if(arr[optgrp] == opt+1){document.getElementById(id + \"-\" + opt).style.background = '#ffffff';" +
                                        "document.getElementById(id + \"-\" + opt).style.color = '#000000';" +
                                        "document.getElementById(id + \"-\" + opt).style.fontWeight='normal';" +
                                        "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';" +
                                        "arr[optgrp] = 0;" +
                                        "}else if(arr[optgrp] != opt+1){" +
                                        "document.getElementById(id + \"-\" + opt).style.background = '#427929';" +
                                        "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';" +
                                        "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';" +
                                        "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';" +
                                        "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';" +
                                        "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';" +
                                        "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';" +
                                        "arr[optgrp] = opt+1;}" +
                                        "var string = '';var x = '0';" +
                                        "for(var j=0; j<" + optionArray.length() + ";j++){if(j != 0){string += '^'+arr[j];}else{string += arr[j];}}" +
                                        "if(parseInt(string.replace(/\\^/g,'')) == 0){setCheckedOption('u');}else{setCheckedOption(string);}" +
                                        "}function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}" +
                                        "function setCheckedOption(string){Android_Normal_Test.insertAns(string);}</script>";
                            }
                        }
                        break;

                    // Fraction: the saved "num^den" is split into the two boxes, and the limit of
                    // -1 keeps an empty part such as the one in "3^". Review hides the boxes and
                    // shows the key with "/" in place of "^", so "3^4" reads 3/4.
                    case 10:
                        replaceChar = "/";
                        fraction.setVisibility(View.VISIBLE);
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {

                            String splitted[] = selectedOption[ansCounter].split("\\^", -1);
                            fractionNum.setText(splitted[0]);
                            fractionDen.setText(splitted[1]);

                        } else {
                            fractionNum.setText("");
                            fractionDen.setText("");
                        }
                        if (!attempting) {
                            fraction.setVisibility(View.GONE);
                            fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: "
                                    + ansArray[ansCounter].replace("^", "/") + "</b></span></div>";
                        } else {
                            fractionNum.setEnabled(true);
                            fractionDen.setEnabled(true);
                        }
                        break;

                    // Inline words: spans get ids 1 to n, and the saved pick is drawn green.
                    case 11:
                        JSONArray options3 = optionArray.getJSONObject(no).getJSONArray("options");
                        fullQues = fullQues + "<p style='line-height:30px'>";
                        for (int s = 0; s < options3.length(); s++) {
                            if (!attempting) {
                                if ((s + 1) == correctRadioOption()) {
                                    op = "<span style='color:#ffffff; background:#427929; font-weight:bold;'";
                                } else if (((s + 1) == checkRadio()) && (correctRadioOption() != checkRadio())) {
                                    op = "<span style='color:#ffffff; background:#ff0000;'" + " ";
                                } else {
                                    op = "<span";
                                }
                            } else {
                                op = "<span id='" + (s + 1) + "'";
                                if ((s + 1) == checkRadio()) {
                                    op = op + " style='color:#ffffff; background:#427929; font-weight:bold;' ";
                                }

                                if (attempting) {
                                    op = op + " onclick='getCheckedValue(this)'";
                                }
                            }
                            op = op + ">" + options3.getString(s) + "&nbsp;</span>";
                            fullQues = fullQues + op;

                        }
                        fullQues = fullQues + "</p><script type=\"text/javascript\" charset=\"utf-8\">" +
                                "var tempVar, vartemp=\"u\";var flag = false;";
                        // vartemp starts at the saved pick so the first new click can un-highlight
                        // it. Clicking the same span twice clears it and reports "u"; any other
                        // click reports the new span id.
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fullQues = fullQues + "vartemp='" + selectedOption[ansCounter] + "';";
                        }
                        fullQues = fullQues + "function getCheckedValue(spanobj)" +
                                "{if(tempVar==spanobj.id && flag==false)" +
                                "{spanobj.style.color='#000000';" +
                                "spanobj.style.fontWeight='normal';" +
                                "spanobj.style.background='#ffffff';" +
                                "flag = true;setSelectedOption(\"u\");" +
                                "}else{if(vartemp!=\"u\" && vartemp!=null){document.getElementById(vartemp).style.color='#000000';" +
                                "document.getElementById(vartemp).style.fontWeight='normal';" +
                                "document.getElementById(vartemp).style.background='#ffffff';}" +
                                "spanobj.style.color='#ffffff';" +
                                "spanobj.style.fontWeight='bold';" +
                                "spanobj.style.background='#427929';" +
                                "flag = false;" +
                                "vartemp=spanobj.id;" +
                                "setSelectedOption(spanobj.id);}" +
                                "tempVar=spanobj.id;}" +
                                "function showAndroidToast(toast) {Android_Normal_Test.showToast(toast);}" +
                                "function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}</script>";
                        break;

                }
            }
            fullQues += "<div style='clear:both'>&nbsp;</div>";
            // Review status compares the answer with the key case-insensitively, and "u" counts as
            // unattempted only when the answer differs from the key.
            if (!attempting) {
                reviewHeader = "";
                if (selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter])) {
                    ans_status.setText("Correct");
                    ans_status.setVisibility(View.VISIBLE);
                } else if (!selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter]) && !selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    ans_status.setText("Incorrect");
                    ans_status.setVisibility(View.VISIBLE);
                } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    ans_status.setText("Unattempted");
                    ans_status.setVisibility(View.VISIBLE);
                }
            }
            // Review appends the explanation's answer text and solution, each passed through
            // replaceChars, after the question.
            if (!attempting) {

                JSONObject explanation = jsonObject.getJSONObject("explanation");
                String correctAnswer = " <p> Correct Answer: " + replaceChars(explanation.getString("ans_text"))
                        + " </p>  <p> Solution: " + replaceChars(explanation.getString("ans_explanation")) + "</p> ";
                completeQues = reviewHeader + fullQues + correctAnswer;
            } else {
                completeQues = fullQues;
            }
            // The whole page goes through replaceChars so image paths point at local files, and it
            // loads with an empty base URL.
            completeQues = replaceChars(completeQues);
            passageWV.loadDataWithBaseURL("", completeQues + "<br/>", "text/html", null, "");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showSnack(test_view_fragment, "Unable to load this question");
        }


    }

    /**
     * Maps the stored code to a default font dimension and a text zoom: 0 is 100 percent, 1 is 75,
     * 2 is 50 and 3 is 150. Any other code leaves the settings as they are.
     */
    void setFontSize() {

        int selectedFont = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");
        switch (selectedFont) {
            case 0:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.normal_size));
                passageWV.getSettings().setTextZoom(100);
                break;
            case 1:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
                passageWV.getSettings().setTextZoom(75);
                break;
            case 2:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
                passageWV.getSettings().setTextZoom(50);
                break;
            case 3:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
                passageWV.getSettings().setTextZoom(150);
                break;
        }
    }


    public String replaceChars(String st) {
        String st1 = st
                .replace("\\\"", "\"")
                .replace("\\'", "'")
                .replace("\\'", "'")
                .replace("/onlinetest/onlinetest", "/onlinetest")
                .replace("/onlinetest/../..", "/onlinetest")
                .replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=http://www.testportal.example/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=\"/", "src=\"file://" + CommonUtilities.externalPath(getActivity()));
        return st1;
    }


    /**
     * Opens a new WebView dialog for the passage after replaceChars, titled with the current
     * question's serial number; the Close button keeps its mixed case.
     */
    public void passageDialog(String passageShow) {
        passageShow = replaceChars(passageShow);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        wv = new WebView(getActivity());
        builder.setView(wv);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadDataWithBaseURL("", passageShow + "<br/>", "text/html", null, "");
        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        final AlertDialog jd = builder.create();
        jd.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        jd.show();
        Button b = jd.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setAllCaps(false);
    }


    /**
     * Key of the current question as an option number, or 0 for "u"; key "3" gives 3. A key that
     * is not a number throws NumberFormatException, which questionView catches.
     */
    public int correctRadioOption() {
        if (ansCounter >= 0) {
            if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
                return Integer.parseInt(ansArray[ansCounter]);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The user's pick as an option number, 0 for "u", and also cached in user_selected_answer; "2"
     * gives 2.
     */
    public int checkRadio() {
        int val = 0;

        if (ansCounter >= 0) {
            if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                val = Integer.parseInt(selectedOption[ansCounter]);
            }

            user_selected_answer = "" + val;

        }
        return val;
    }

    /**
     * Digits of the key after "^" is removed, peeled from the right with % 10 and / 10. "1^3"
     * becomes 13 and then {1, 3}; "u" gives {0}.
     */
    public int[] correctCheckOption() {
        int val1;
        if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
            val1 = Integer.parseInt(ansArray[ansCounter].replace("^", ""));
        } else {
            val1 = 0;
        }
        String s = String.valueOf(val1);
        int len = s.length();
        int[] arr = new int[len];
        for (int i = len - 1; i >= 0; i--) {
            arr[i] = val1 % 10;
            val1 = val1 / 10;
        }
        return arr;
    }

    /**
     * Same digit split for the user's answer: "24" gives {2, 4}, and "u" gives {0}.
     */
    public int[] checkCheck() {
        int val2;
        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
            val2 = Integer.parseInt(selectedOption[ansCounter].replace("^", ""));
        } else {
            val2 = 0;

        }
        String s = String.valueOf(val2);
        int len = s.length();
        int[] arr = new int[len];
        for (int i = len - 1; i >= 0; i--) {
            arr[i] = val2 % 10;
            val2 = val2 / 10;
        }
        return arr;
    }

    /**
     * Splits the user's answer on "^" into one number per blank: "2^0^1" gives {2, 0, 1}.
     * questionView calls it in review only after checking the answer is not "u".
     */
    public int[] cCheck() {
        String a[] = selectedOption[ansCounter].split("\\^");
        int integerArray[] = new int[a.length];
        for (int z = 0; z < a.length; z++) {
            integerArray[z] = Integer.parseInt(a[z]);
        }
        return integerArray;
    }

    /**
     * Same split for the key: "1^3" gives {1, 3}, one entry per blank.
     */
    public int[] cCheckOption() {
        String c[] = ansArray[ansCounter].split("\\^");
        int integerArra[] = new int[c.length];
        for (int t = 0; t < c.length; t++) {
            integerArra[t] = Integer.parseInt(c[t]);
        }
        return integerArra;
    }


    /**
     * Scores every question, stops the countdown, and writes test_info once and test_details once
     * per test. It then flags the details with DTflag, starts the background upload when online,
     * and opens RateTest with the attempt's ids before closing this activity. With marks of 2 and
     * 0.5 and answers right, wrong and "u", attempted is 2, correct 1 and score 1.5.
     */
    public void result() {
        String correctvalue;
        String str;
        try {


            correct = 0;
            score = 0;
            attempted = 0;
            for (int i = 0; i < totalQuestions; i++) {
                if (selectedOption[i] != null && !selectedOption[i].equalsIgnoreCase("u")) {
                    attempted += 1;
                }
                // Matching ignores case. An unanswered question keeps its current resultant and
                // changes no score.
                if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase("u")) {
                    correct += 1;
                    resultant[i] = 1;
                    score += correctMarks[i];
                } else if (!selectedOption[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase(ansArray[i])) {
                    resultant[i] = 2;
                    score -= inCorrectMarks[i];

                }

            }

            if (timeRecorder != null) {

                // Keeps the last displayed time and stops the ticks so no more resume writes
                // happen.
                savedTime = setTime;
                timeRecorder.cancel();
            }

            // With no_entry_in_database set, the totals, ttakenId and stamptime come from the
            // intent and DTflag is "Y". Otherwise DTflag is "N".
            if (!testattempted.equalsIgnoreCase("")) {
                no_db = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");
                if (no_db) {
                    totalscore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (int) getActivity().getIntent().getExtras().getDouble("score");
                    str = getActivity().getIntent().getExtras().getString("ttakenId");
                    stamptime = getActivity().getIntent().getExtras().getString("stamptime");
                    correctvalue = "Y";
                } else {
                    correctvalue = "N";
                    str = "0";
                }
            } else {
                str = getActivity().getIntent().getExtras().getString("ttakenId");
                correctvalue = "N";
            }

            // test_info is inserted only if no row exists for this user and test, so a second run
            // of result() keeps the first row.
            int testinfo = dbhelper.getFullCount("test_info", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id));
            if (testinfo <= 0) {
                ContentValues testInfoValues = new ContentValues();
                testInfoValues.put("user_id", user_id);
                testInfoValues.put("testxmlid", 6574);
                testInfoValues.put("test_id", testId);
                testInfoValues.put("test_name", testname);
                testInfoValues.put("totalsections", totalSections);
                testInfoValues.put("totalquestions", totalQuestions);
                testInfoValues.put("totalscore", totalscore);
                testInfoValues.put("attempted", attempted);
                testInfoValues.put("correct", correct);
                testInfoValues.put("score", score);
                testInfoValues.put("test_type", 1);
                testInfoValues.put("stamptime", stamptime);
                testInfoValues.put("test_attempted", "Y");
                testInfoValues.put("ttakenId", str);
                testInfoValues.put("language", language);
                testInfoValues.put("DTflag", correctvalue);
                dbhelper.insertContentVals("test_info", testInfoValues);
            }
            // Detail rows are inserted one per question in flat order, and only when none exist
            // yet, such as the rows review mode already inserted.
            testinfo = dbhelper.getFullCount("test_details", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id));
            if (testinfo > 0) {

            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    int resu = resultant[i];
                    String typeq = questionType[i];
                    String qid = questionId[i];
                    String marktrack = selectedOption[i];
                    int seci = sectionIdArr[i];
                    int timequest = timePerQuestion[i];
                    String ansgive = ansArray[i];
                    dbhelper.insertTestDetails(user_id, testId, seci, typeq, qid, marktrack, ansgive, resu, timequest);
                }
            }
            // Sets DTflag to "Y" on this test's detail rows, whichever branch above ran.
            ContentValues DTvalue = new ContentValues();
            DTvalue.put("DTflag", "Y");
            dbhelper.updateDTFlag("test_details", DTvalue, "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(user_id), null);
            // Starting the Background Service for Uploading Of Data
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), intent);
            }
            Intent i = new Intent(getActivity(), RateTest.class);
            i.putExtra("test_name", testname);
            i.putExtra("test_id", testId);
            i.putExtra("ttakenId", str);
            i.putExtra("no_entry_in_database", false);
            i.putExtra("boolFlag", false);
            if (totalSections > 1) {
                i.putExtra("show_sectional_analysis", true);
            } else {
                i.putExtra("show_sectional_analysis", false);
            }
            i.putExtra("lang", getArguments().getInt("lang"));
            // If RateTest is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the activities
            // above it before it is shown.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks every section's question_array in order and decodes each Base64 "answer" as UTF-8 into
     * ansArray. The running answerIndex is the flat index, so sections of 3 and 2 questions fill
     * indexes 0 to 4. A failed decode is printed and the index still advances, keeping later keys
     * aligned with their questions.
     */
    public void saveAnswers() {
        try {
            String answer = "";
            int answerIndex = 0;
            for (int i = 0; i < sectionArr.length(); i++) {
                JSONArray question_array = sectionArr.getJSONObject(i).getJSONArray("question_array");
                for (int j = 0; j < question_array.length(); j++) {
                    try {
                        byte[] data = Base64.decode(question_array.getJSONObject(j).getString("answer"), Base64.DEFAULT);
                        answer = new String(data, "UTF-8");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ansArray[answerIndex] = answer;
                    answerIndex++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirmation before scoring, worded for attempt, review or analytic writing and shown only
     * during an attempt. Yes calls result(), or closes the activity in analytic-writing mode.
     */
    public void finishInBetween() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
        View titleView = dialogView.findViewById(R.id.dialog_view_title);
        TextView tittxt = (TextView) titleView.findViewById(R.id.title);
        final CustomTextviews crssIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        TextView dialogtxt = (TextView) dialogView.findViewById(R.id.dialog_message);
        Button posbtn = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        Button negbtn = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
        titleView.setVisibility(View.GONE);
        negbtn.setText("No");
        if (!analyticWriting) {
            if (!attempting) {
                dialogtxt.setText(" Want to end reviewing the test analysis?");
            } else if (attempting) {
                dialogtxt.setText("Want to evaluate this test?");
            }
        } else {
            dialogtxt.setText("Want to Exit?");
        }
        posbtn.setText("Yes");
        builder.setView(dialogView);
        finishAlert = builder.create();
        finishAlert.setCancelable(false);
        finishAlert.setCanceledOnTouchOutside(false);

        posbtn.setOnClickListener(new View.OnClickListener() {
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

        negbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        crssIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        if (attempting) {
            finishAlert.show();
        }
    }

    /**
     * Fills sectionIdArr with each section's "section_no" value. this.section_no reads the field
     * set by questionInSection, not the loop variable of the same name.
     */
    protected void sectionId() {
        int global_question_number = 0;
        for (int section_no = 0; section_no < totalSections; section_no++) {
            questionInSection(section_no);
            for (int local_question_number = 0; local_question_number < totalQuestionsInSection; local_question_number++) {
                sectionIdArr[global_question_number] = this.section_no;
                global_question_number++;
            }

        }
    }


    /**
     * Copies one section's name, time, number, marks, question count and question array into the
     * shared fields. getJSONObject throws for an index past the array; the exception is caught and
     * the fields keep their earlier values.
     */
    protected void questionInSection(int sectionNo) {
        try {


            JSONObject jsonObject = sectionArr.getJSONObject(sectionNo);

            if ((sectionNo) < totalSections) {
                sectionName = jsonObject.getString("name");
                testtime = jsonObject.getLong("time_sec");
                section_no = jsonObject.getInt("section_no");
                cmark = jsonObject.getDouble("correct");
                icmark = jsonObject.getDouble("incorrect");
                // Converts the section time from seconds to milliseconds for timeCalculate.
                time = CommonUtilities.timeCalculate(testtime * 1000);
                totalQuestionsInSection = jsonObject.getInt("questions");
                sectionQuesArr = jsonObject.getJSONArray("question_array");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Answer grid dialog with four radio columns, each writing the picked button's text into one
     * of four slots. Submit joins the slots, so "1", "2", "" and "5" give "125", and all empty
     * gives "u". It then advances like Next. Column 1 hides its divide and zero buttons, and
     * column 4 hides its divide button.
     */
    public void gridAnsFormat() {

        AlertDialog.Builder gridbuilder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.sat_grid, null);
        final View titleView = dialogView.findViewById(R.id.close_format);
        final CustomTextviews crssIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        crssIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        TextView tittxt = (TextView) titleView.findViewById(R.id.dialog_title_text);
        tittxt.setText("MARK ANSWER");
        CommonUtilities.setTypeface(context, tittxt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        Button sub = (Button) dialogView.findViewById(R.id.submit_grid_answer);
        Button re = (Button) dialogView.findViewById(R.id.reset_grid_answer);
        CommonUtilities.setTypeface(context, sub, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, re, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        ans1 = (TextView) dialogView.findViewById(R.id.input1);
        ans2 = (TextView) dialogView.findViewById(R.id.input2);
        ans3 = (TextView) dialogView.findViewById(R.id.input3);
        ans4 = (TextView) dialogView.findViewById(R.id.input4);
        CommonUtilities.setTypeface(context, ans1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, ans2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, ans3, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, ans4, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
            ans1.setText(strgridans1);
            ans2.setText(strgridans2);
            ans3.setText(strgridans3);
            ans4.setText(strgridans4);
        }

        final RadioGroup opt_col1 = (RadioGroup) dialogView.findViewById(R.id.col1);
        final RadioGroup opt_col2 = (RadioGroup) dialogView.findViewById(R.id.col2);
        final RadioGroup opt_col3 = (RadioGroup) dialogView.findViewById(R.id.col3);
        final RadioGroup opt_col4 = (RadioGroup) dialogView.findViewById(R.id.col4);
        RadioButton divide1 = (RadioButton) opt_col1.findViewById(R.id.divide);
        RadioButton zero = (RadioButton) opt_col1.findViewById(R.id.option_0);
        RadioButton divide = (RadioButton) opt_col4.findViewById(R.id.divide);
        divide1.setVisibility(View.INVISIBLE);
        divide.setVisibility(View.INVISIBLE);
        zero.setVisibility(View.INVISIBLE);
        final TextView[] inputs1 = {ans1, ans2, ans3, ans4};
        gridbuilder.setView(dialogView);
        final AlertDialog dialog = gridbuilder.create();

        final RadioGroup.OnCheckedChangeListener opt_1 = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skipped while reset clears the groups, since clearing reports checkedId -1 and
                // no button has that id.
                if (!clearcalled) {
                    int idd = 0;
                    RadioButton btn;

                    switch (group.getId()) {

                        case R.id.col1:
                            idd = 0;
                            btn = (RadioButton) opt_col1.findViewById(checkedId);
                            break;
                        case R.id.col2:
                            idd = 1;
                            btn = (RadioButton) opt_col2.findViewById(checkedId);
                            break;
                        case R.id.col3:
                            idd = 2;
                            btn = (RadioButton) opt_col3.findViewById(checkedId);
                            break;
                        case R.id.col4:
                            idd = 3;
                            btn = (RadioButton) opt_col4.findViewById(checkedId);
                            break;
                        default:
                            btn = (RadioButton) opt_col1.findViewById(checkedId);
                            break;
                    }

                    selected_val = btn.getText().toString();
                    inputs1[idd].setText(selected_val);
                }
            }
        };
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Joins the four slots in order; the toast shows the joined value before it is
                // stored.
                grid_final_ans = (ans1.getText().toString() + ans2.getText().toString() + ans3.getText().toString() + ans4.getText()).toString();
                Toast.makeText(context, grid_final_ans, Toast.LENGTH_LONG).show();
                if (grid_final_ans.equals("")) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = grid_final_ans;
                }
                // Advances like Next: to the next section after its last question, else to the
                // next position, else the finish confirmation on the final question.
                if (inSectionCounter == (totalQuestionsInSection - 1) && sectionCounter < (totalSections - 1)) {
                    sectionCounter = sectionCounter + 1;
                    inSectionCounter = 0;
                    ansCounter = ansCounter + 1;
                } else if (inSectionCounter < (totalQuestionsInSection - 1) && sectionCounter <= (totalSections - 1)) {
                    inSectionCounter = inSectionCounter + 1;
                    ansCounter = ansCounter + 1;
                } else if (inSectionCounter == (totalQuestionsInSection - 1) && sectionCounter == (totalSections - 1)) {
                    finishInBetween();
                }


                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
                passageWV.scrollTo(0, 0);
            }
        });
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearcalled = true;
                opt_col1.clearCheck();
                opt_col2.clearCheck();
                opt_col3.clearCheck();
                opt_col4.clearCheck();
                ans1.setText("");
                ans2.setText("");
                ans3.setText("");
                ans4.setText("");
                clearcalled = false;
            }
        });
        opt_col1.setOnCheckedChangeListener(opt_1);
        opt_col2.setOnCheckedChangeListener(opt_1);
        opt_col3.setOnCheckedChangeListener(opt_1);
        opt_col4.setOnCheckedChangeListener(opt_1);
        crssIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
