/*
 * Runs one timed challenge attempt on a test JSON read from the local database. onViewCreated
 * loads the test, flattens its sections into per-question arrays, starts the countdown and the
 * live-score poll, then shows the first question. Position is kept twice: as a section/question
 * pair (sectionCounter, inSectionCounter) for reading the JSON, and as a flat index (ansCounter)
 * into the arrays, so every move must update both. Many methods share the fields that
 * questionInSection fills for one section, so callers reload the current section before relying on
 * them. Answers reach selectedOption from the page's script bridge, from storeTypedAnswer for
 * native fields, and from the grid dialog; result() scores them, writes the rows and opens the
 * score card.
 */
package com.TalviMex.android.GATE.challengezone.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import com.TalviMex.android.GATE.Jsinterfaces.ChallengeJavaScriptInterface;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.backgroundservices.BackgroundUploading;
import com.TalviMex.android.GATE.challengezone.Challenge_Test_View;
import com.TalviMex.android.GATE.challengezone.ScoreCard;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.LiveScoreData;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.SaveCurrentState;
import com.TalviMex.android.GATE.testplatform.TrackingAdapter;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The test screen of a challenge, hosted by Challenge_Test_View, which passes its extras as the
 * arguments (ChallengeTestInfo's extras: test_id, challenge_id, ttakenId, cat_id, lang,
 * languageFlag, ...). It takes the test as testplatform/TestViewFragment does in attempt mode:
 * the test JSON stored by ChallengeTestInfo, each question built as HTML in questionView, the
 * page's answers through ChallengeJavaScriptInterface ("Android_Normal_Test"), navigation, marks,
 * the section/question palette and the local scoring in result(). Unlike the ordinary test it
 * starts at once (ChallengeTestInfo holds the Start button) and keeps nothing for resuming (the
 * challenge bridge stores answers without saving them); every 10 s it sends its score and
 * attempted count to challenge_scores.php and shows every player's reply in the live-score drawer;
 * leaving goes through Challenge_Test_View.leaveChallenge, and the result opens the challenge's
 * ScoreCard.
 */
public class ChallengeTestView extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnWebServiceResult {

    /**
     * One entry per question in flat order: "u" means unattempted, otherwise the answer in the
     * key's own string form, such as "2", "13", "2^0^1" or "3^4".
     */
    public String[] selectedOption;
    /**
     * Decoded answer key, filled by saveAnswers in the same section-then-question order as
     * selectedOption, so index i of both refers to one question.
     */
    public String[] ansArray;
    /**
     * Per-question outcome written by result(): 0 for unattempted, 1 for correct, 2 for wrong.
     */
    public int[] resultant;
    /**
     * Flat index of the question on screen, from 0 to totalQuestions - 1; after each move it
     * equals snofinder(sectionCounter) + inSectionCounter.
     */
    public int ansCounter = 0;

    Context context;
    DBHelper dbhelper;
    TextView Question, viewPass, txtanswergrid, my_score, my_attempted;
    TextView ans1, ans2, ans3, ans4;
    Button next, back;
    CustomTextviews menu, mark_question, scribble_pad, timer_txt, test_name;
    WebView passageWV, wv;
    ProgressBar progress_web;
    EditText descriptiveAns, fractionNum, fractionDen;
    RelativeLayout fraction, test_view_fragment;
    LinearLayout footerbuttons, live_score;
    View secquesdialogView, quedialogView;
    ToggleButton switchLanguage;
    AlertDialog dialog, finishAlert, moveto;
    CountDownTimer timeRecorder;
    Handler handler;
    CallAddr liveScoreCall;

    String testId, challengeId, ttakenId, catId, user_id, language, testname, stamptime;
    String passageShow, quesShow, fullQues, op, selected_val;
    String strgridans1 = "", strgridans2 = "", strgridans3 = "", strgridans4 = "", grid_final_ans = "";
    JSONObject testObj;
    JSONArray sectionArr, sectionQuesArr;
    boolean[] markQues;
    /**
     * isBottom tells whether the footer sits at the bottom with the palette closed; clearcalled
     * mutes the grid listener while the grid is being reset.
     */
    boolean languageFlag = false, isBottom = true, clearcalled = false;
    double[] correctMarks, inCorrectMarks;
    /**
     * sectionIdArr holds 1-based section numbers and serialNumber holds 1..totalQuestions;
     * timePerQuestion counts the timer ticks spent on each question.
     */
    int[] timePerQuestion, sectionIdArr, serialNumber;
    String[] questionId, questionType;
    /**
     * Marks of whichever section questionInSection loaded last, which is not always the section on
     * screen.
     */
    double cmark, icmark;
    long totaltime, quesId;
    /**
     * totalQuestionsInSection belongs to the section questionInSection loaded last; totalscore
     * accumulates the correct marks of every question.
     */
    int totalQuestions, totalSections, totalQuestionsInSection, totalsno, totalscore;
    /**
     * count counts palette openings since the last navigation; back and next slide the footer down
     * only while it is above zero.
     */
    int sectionCounter = 0, inSectionCounter = 0, typeQues, count = 0, correct, attempted;
    float score;

    /**
     * Sends this player's score and fetches everyone's, every 10 s until the test ends.
     */
    Runnable liveScorePoll = new Runnable() {
        @Override
        public void run() {
            refreshLiveScore();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for gridAnsFormat and the typeface calls, which build views from this context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onViewCreated reads the stored test JSON through it.
        dbhelper = CommonUtilities.getDBObject(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.challenge_test_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables the menu inflated in onCreateOptionsMenu, whose items are handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        handler = new Handler();
        test_view_fragment = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        footerbuttons = (LinearLayout) test_view_fragment.findViewById(R.id.footerbuttons);
        next = (Button) footerbuttons.findViewById(R.id.next);
        back = (Button) footerbuttons.findViewById(R.id.back);
        menu = (CustomTextviews) footerbuttons.findViewById(R.id.optionmenu);
        mark_question = (CustomTextviews) footerbuttons.findViewById(R.id.mark_question);
        scribble_pad = (CustomTextviews) footerbuttons.findViewById(R.id.scribble_pad);
        secquesdialogView = view.findViewById(R.id.secquestiondetail);
        quedialogView = view.findViewById(R.id.quequestiondetail);
        Question = (TextView) view.findViewById(R.id.Question);
        progress_web = (ProgressBar) view.findViewById(R.id.progress_web_testhistory);
        passageWV = (WebView) view.findViewById(R.id.passWeb);
        txtanswergrid = (TextView) view.findViewById(R.id.txtanswergrid);
        fractionNum = (EditText) view.findViewById(R.id.numerator);
        fraction = (RelativeLayout) view.findViewById(R.id.fracans);
        fractionDen = (EditText) view.findViewById(R.id.denominator);
        switchLanguage = (ToggleButton) view.findViewById(R.id.language);
        viewPass = (TextView) view.findViewById(R.id.passageViewButton);
        descriptiveAns = (EditText) view.findViewById(R.id.descriptiveAns);
        live_score = (LinearLayout) view.findViewById(R.id.live_score);
        my_score = (TextView) live_score.findViewById(R.id.my_score);
        my_attempted = (TextView) live_score.findViewById(R.id.my_attempted);
        // The user id keys the test_json read below and every row that result() writes.
        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");

        CommonUtilities.setTypeface(context, txtanswergrid, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, viewPass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, fractionNum, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, fractionDen, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, descriptiveAns, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, my_score, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, my_attempted, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        mark_question.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        scribble_pad.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        // The Html.fromHtml overload with a mode flag exists from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        }

        // A lang of 2 marks a two-language test. The argument languageFlag true means English is
        // shown, which maps to languageFlag false here, because true here makes questionView read
        // the "_hindi" keys.
        if (getArguments().getInt("lang") == 2) {
            switchLanguage.setVisibility(View.VISIBLE);
            languageFlag = !getArguments().getBoolean("languageFlag");
            language = (getArguments().getBoolean("languageFlag")) ? "english" : "hindi";
            switchLanguage.setChecked(languageFlag);
        } else {
            language = "english";
            switchLanguage.setVisibility(View.GONE);
        }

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

        // Answer widgets start hidden; questionView shows only the one the question type needs.
        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        txtanswergrid.setVisibility(View.GONE);
        // JavaScript must stay on, because every choice-based question reports its answer from
        // inline script through the bridge added below.
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);
        passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        passageWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_web.setVisibility(View.GONE);
            }
        });
        // The name "Android_Normal_Test" must match the calls in the scripts that questionView
        // builds.
        passageWV.addJavascriptInterface(new ChallengeJavaScriptInterface(getActivity(), this), "Android_Normal_Test");
        // finishAlert is non-null from here on; finishInBetween replaces it with the real confirm
        // dialog.
        finishAlert = new AlertDialog.Builder(getActivity()).create();

        testId = getArguments().getString("test_id");
        challengeId = getArguments().getString("challenge_id");
        ttakenId = getArguments().getString("ttakenId");
        // Falls back to the saved main category when the extras carry none.
        catId = getArguments().getString("cat_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
        try {
            // Both ids pass through sqlString, so they go into the where clause as escaped SQL
            // literals.
            String data = dbhelper.getValue1("test_json", "Jsonstring", "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(user_id));
            testObj = new JSONObject(data);
            testname = testObj.getString("test_name");
            totalQuestions = testObj.getInt("totalquestions");
            totaltime = testObj.getLong("total_time_in_sec");
            sectionArr = testObj.getJSONArray("sections");
            totalSections = sectionArr.length();
            test_name.setText(testname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing row or bad JSON is caught above and leaves totalQuestions at 0, which closes
        // the screen before any array is built.
        if (totalQuestions == 0) {
            CommonUtilities.showSnack(test_view_fragment, "Invalid testId found");
            getActivity().finish();
            return;
        }

        // serialNumber[i] is i + 1, so with 30 questions totalsno is 30 and the header reads "1 of
        // 30".
        serialNumber = new int[totalQuestions];
        for (int index = 0; index < totalQuestions; index++) {
            serialNumber[index] = index + 1;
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
        // The key is decoded before this loop, and both walk the sections and their question_array
        // in the same order, which keeps ansArray aligned with the flat arrays.
        saveAnswers();
        try {
            int index = 0;
            // Flattens the sections into the flat arrays. With sections of 10 and 15 questions,
            // section 2's first question lands at index 10 with sectionIdArr 2. questionInSection
            // sets cmark and icmark for each section before its questions copy them.
            for (int section = 0; section < totalSections; section++) {
                questionInSection(section);
                for (int ques = 0; ques < sectionQuesArr.length(); ques++) {
                    // Every question starts unattempted, unmarked and unscored.
                    selectedOption[index] = "u";
                    resultant[index] = 0;
                    markQues[index] = false;
                    sectionIdArr[index] = section + 1;
                    correctMarks[index] = cmark;
                    totalscore += correctMarks[index];
                    inCorrectMarks[index] = icmark;
                    questionId[index] = sectionQuesArr.getJSONObject(ques).getString("question_id");
                    questionType[index] = sectionQuesArr.getJSONObject(ques).getString("ques_type");
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts down total_time_in_sec in one-second ticks. Each tick adds one to the time of the
        // question on screen; the guard keeps an out-of-range ansCounter from indexing past the
        // arrays.
        timeRecorder = new CountDownTimer(totaltime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (ansCounter < totalQuestions) {
                    timePerQuestion[ansCounter]++;
                }
                timer_txt.setText(CommonUtilities.timeCalculate(millisUntilFinished));
            }

            // A time-out skips the confirm dialog: the open typed answer is stored and the test is
            // scored at once.
            @Override
            public void onFinish() {
                back.setEnabled(false);
                next.setEnabled(false);
                CommonUtilities.showSnack(test_view_fragment, "Your time is over. Evaluate now");
                storeTypedAnswer();
                result();
            }
        };
        // Start time of the attempt, stored with the result in test_info.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        stamptime = format.format(new Date());
        // Loads section 0's shared fields before the first questionView builds its page.
        questionInSection(sectionCounter);
        questionView(sectionCounter, inSectionCounter);
        timeRecorder.start();

        setFontSize();
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        mark_question.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);
        txtanswergrid.setOnClickListener(this);
        live_score.setOnClickListener(this);
        passageWV.setScrollbarFadingEnabled(false);
        passageWV.setVerticalScrollBarEnabled(true);
        switchLanguage.setOnCheckedChangeListener(this);
        // The first call sends the starting score and schedules every later 10 s round.
        refreshLiveScore();
    }

    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * String.valueOf turns a null id into the text "null" before escaping, so the query never
     * receives a bare null.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.testviewmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save-and-exit share one path, the host's leaveChallenge.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.save_and_exit:
                ((Challenge_Test_View) getActivity()).leaveChallenge();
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
                ((Challenge_Test_View) getActivity()).toggleScribblePad();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any font dialog already open is dismissed first, so only one is shown at a time.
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
        // Stored codes are 0 normal, 1 small, 2 very small and 3 large; the matching button starts
        // checked.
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
        // A pick stores the code, applies it to the page at once and closes the dialog.
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.large:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 3);
                        break;
                    case R.id.normal:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 0);
                        break;
                    case R.id.small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 1);
                        break;
                    case R.id.very_small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 2);
                        break;
                }
                setFontSize();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Applies the stored code to the question WebView as a base font size from dimens plus a text
     * zoom of 50, 75, 100 or 150 percent for codes 2, 1, 0 and 3. An unknown code leaves the
     * settings unchanged.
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

    /**
     * Descriptive (3) and fraction (10) answers are typed into native fields, so they are taken
     * into selectedOption when the question is left.
     */
    private void storeTypedAnswer() {
        String ansgiv;
        // Other types leave selectedOption untouched here, because their answers arrive through
        // the bridge or the grid as they are chosen.
        if (typeQues == 3) {
            ansgiv = descriptiveAns.getText().toString();
            if (TextUtils.isEmpty(ansgiv)) {
                selectedOption[ansCounter] = "u";
            } else {
                selectedOption[ansCounter] = ansgiv;
            }
        } else if (typeQues == 10) {
            ansgiv = fractionNum.getText().toString().trim();
            String ansgiv1 = fractionDen.getText().toString().trim();
            // A fraction counts as answered when either part is filled: numerator "3" with an
            // empty denominator gives "3^".
            if (ansgiv.length() == 0 && ansgiv1.length() == 0) {
                selectedOption[ansCounter] = "u";
            } else {
                selectedOption[ansCounter] = ansgiv + "^" + ansgiv1;
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        // Reloads the current section's fields first, because the palette, score and index helpers
        // leave them on other sections, and the moves below read totalQuestionsInSection.
        questionInSection(sectionCounter);
        switch (paramView.getId()) {
            case R.id.back:
                // If the palette was opened since the last move, the footer slides back down
                // before moving.
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                // The typed answer is saved before the index changes; otherwise it would be
                // written to the question moved to.
                storeTypedAnswer();
                if (inSectionCounter > 0) {
                    inSectionCounter = inSectionCounter - 1;
                    ansCounter = ansCounter - 1;
                } else if (sectionCounter > 0) {
                    sectionCounter = sectionCounter - 1;
                    questionInSection(sectionCounter);
                    inSectionCounter = totalQuestionsInSection - 1;
                    ansCounter = ansCounter - 1;
                }
                questionView(sectionCounter, inSectionCounter);
                // Each move refreshes the local score panel from selectedOption.
                showMyScore();
                passageWV.scrollTo(0, 0);
                break;

            case R.id.next:
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                storeTypedAnswer();
                moveNext();
                showMyScore();
                break;

            case R.id.mark_question:
                mark();
                break;

            case R.id.optionmenu:
                // With more than one section, the section dialog opens first; a single section
                // goes straight to its question palette.
                if (totalSections > 1) {
                    sectionTrack();
                } else {
                    questionTrack(0);
                }
                // Each press toggles the footer between bottom and top, opening or closing the
                // palette.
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
                ((Challenge_Test_View) getActivity()).toggleScribblePad();
                break;

            case R.id.live_score:
                ((Challenge_Test_View) getActivity()).toggleDrawer();
                break;

            case R.id.txtanswergrid:
                gridAnsFormat();
                break;

            default:
                break;
        }
    }

    /**
     * Next question, across sections; on the last one the finish dialog instead.
     */
    private void moveNext() {
        // Three cases. The last question of a section that is not the last moves to question 0 of
        // the next section. Any other non-last question moves on by one. The test's last question
        // opens the finish dialog and leaves the indexes unchanged. The next section's fields load
        // at the start of the next onClick.
        if (inSectionCounter == (totalQuestionsInSection - 1) && sectionCounter < (totalSections - 1)) {
            inSectionCounter = 0;
            sectionCounter = sectionCounter + 1;
            ansCounter = ansCounter + 1;
        } else if (inSectionCounter < (totalQuestionsInSection - 1)) {
            inSectionCounter = inSectionCounter + 1;
            ansCounter = ansCounter + 1;
        } else {
            finishInBetween();
        }
        // back is disabled only on the very first question.
        back.setEnabled(ansCounter > 0);
        questionView(sectionCounter, inSectionCounter);
        passageWV.scrollTo(0, 0);
    }

    /**
     * Stores any typed answer before the finish dialog, because scoring reads selectedOption.
     */
    public void finishTest() {
        storeTypedAnswer();
        finishInBetween();
    }

    public void mark() {
        // Toggles the flag for the question on screen; red means marked, and the palette rows show
        // a flag for it.
        if (!markQues[ansCounter]) {
            markQues[ansCounter] = true;
            CommonUtilities.showToast(getActivity(), "Question Marked");
            mark_question.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showToast(getActivity(), "Question Unmarked");
            mark_question.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    /**
     * Fills the palette view in the layout for one section and hides the section view. It leaves
     * the shared section fields on sectionID until a pick or the close icon resets them.
     */
    public void questionTrack(int sectionID) {
        // Records that the palette was opened, so the next back or next slides the footer down.
        count = count + 1;
        secquesdialogView.setVisibility(View.GONE);
        final int trackedSection = sectionID;
        questionInSection(trackedSection);
        View titleView = quedialogView.findViewById(R.id.list_dialog_title);
        CustomTextviews titletxt = (CustomTextviews) titleView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        titletxt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        Button finishbtn = (Button) quedialogView.findViewById(R.id.dialog_list_submit);
        Button cancelbtn = (Button) quedialogView.findViewById(R.id.dialog_list_cancel);
        finishbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.GONE);
        ListView listview = (ListView) quedialogView.findViewById(R.id.dialog_list);
        titletxt.setText("Select Question");
        // Each row shows attempted or not, a flag when marked, and the question's flat number.
        listview.setAdapter(new TrackingAdapter(getActivity(), GetQuestionInfo(trackedSection)));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick saves the open typed answer, then sets both the pair and the flat index:
                // in section 1 after a first section of 10 questions, row 3 gives ansCounter 10 +
                // 3 = 13.
                SlideToDown();
                isBottom = true;
                storeTypedAnswer();
                sectionCounter = trackedSection;
                inSectionCounter = position;
                ansCounter = snofinder(sectionCounter) + inSectionCounter;
                back.setEnabled(ansCounter > 0);
                questionView(sectionCounter, inSectionCounter);
                showMyScore();
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
                // Closing restores the current section's fields, which questionTrack had replaced.
                questionInSection(sectionCounter);
            }
        });
    }

    /**
     * Moves up by five footer heights and ends pinned to the parent's top.
     */
    public void SlideToAbove() {
        slideFooter(-5.0f, RelativeLayout.ALIGN_PARENT_TOP);
    }

    public void SlideToDown() {
        slideFooter(5.2f, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /** Slides the footer buttons by toY of their height, then pins them to the parent's edge by rule. */
    private void slideFooter(float toY, final int rule) {
        // Offsets are fractions of the footer's own height, so -5.0 moves it up five heights and
        // 5.2 moves it down a little more than five.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toY);
        slide.setDuration(200);
        // Fill-after holds the moved drawing until the end. The view's layout stays where it
        // started until the listener re-anchors it, because a view animation moves only the
        // drawing.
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
                // New params keep the measured size and carry only the one edge rule, so the
                // opposite rule from the earlier params is dropped with them.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(rule);
                footerbuttons.setLayoutParams(lp);
            }
        });
    }

    /**
     * Section chooser with Finish and Leave buttons; picking a section closes it and opens that
     * section's question palette.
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
        cancelbtn.setText("Leave");
        finishbtn.setVisibility(View.VISIBLE);
        cancelbtn.setVisibility(View.VISIBLE);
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
                moveto.dismiss();
                finishTest();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveto.dismiss();
                ((Challenge_Test_View) getActivity()).leaveChallenge();
            }
        });
        moveto.show();
    }

    /**
     * Builds one row per section with its attempted count, such as "Attempted 4/10", using
     * snofinder for the section's first flat index.
     */
    private ArrayList<SaveCurrentState> GetSectionInfo() {
        ArrayList<SaveCurrentState> savestatess = new ArrayList<SaveCurrentState>();
        for (int a = 0; a < totalSections; a++) {
            questionInSection(a);
            int start = snofinder(a);
            int attemptedInSection = 0;
            for (int k = start; k < start + totalQuestionsInSection; k++) {
                if (!selectedOption[k].equalsIgnoreCase("u")) {
                    attemptedInSection++;
                }
            }
            SaveCurrentState savestates = new SaveCurrentState();
            savestates.setSectionNumber("<b>Section " + (a + 1) + "</b>");
            savestates.setAttempt("<font color=\"green\">Attempted " + attemptedInSection + "/" + totalQuestionsInSection + "</font>");
            savestatess.add(savestates);
        }
        // The loop leaves the shared fields on the last section, so they are reset to the current
        // one before returning.
        questionInSection(sectionCounter);
        return savestatess;
    }

    private ArrayList<SaveCurrentState> GetQuestionInfo(int sectionNo) {
        ArrayList<SaveCurrentState> savestatess = new ArrayList<SaveCurrentState>();
        // snofinder runs first and the section is loaded after it, so totalQuestionsInSection
        // below belongs to sectionNo.
        int firstQuestionIndex = snofinder(sectionNo);
        questionInSection(sectionNo);
        for (int a = 0; a < totalQuestionsInSection; a++) {
            SaveCurrentState savestates = new SaveCurrentState();
            if (selectedOption[firstQuestionIndex + a].equalsIgnoreCase("u")) {
                savestates.setAttempt("<img src=\"unattempted\">");
            } else {
                savestates.setAttempt("<img src=\"attempted\">");
            }
            if (markQues[firstQuestionIndex + a]) {
                savestates.setImage(R.drawable.flag);
            } else {
                savestates.setImage(0);
            }
            // Labels use flat numbers: row 0 of a section starting at index 10 reads "Question
            // 11".
            savestates.setSectionNumber("Question " + (firstQuestionIndex + a + 1));
            savestatess.add(savestates);
        }
        return savestatess;
    }

    /**
     * Index of the first question of section temp among all questions.
     */
    public int snofinder(int temp) {
        // Subtracts the sizes of sections temp through the last from the total: sizes 10, 15 and 5
        // with temp 1 give 30 - 5 - 15 = 10. This relies on each section's "questions" count
        // matching its question_array length, which built the flat arrays. As a side effect, the
        // shared fields end on section temp.
        int totalquestions = totalQuestions;
        for (int h = totalSections - 1; h >= temp; h--) {
            questionInSection(h);
            totalquestions = totalquestions - totalQuestionsInSection;
        }
        return totalquestions;
    }

    protected void hideShowComponents(int typeofque) {
        // Only hides the native fields of other types; the switch in questionView shows the one
        // this type needs.
        if (typeofque != 3 && descriptiveAns.isShown()) {
            descriptiveAns.setVisibility(View.GONE);
        }
        if (typeofque != 10 && fraction.isShown()) {
            fraction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching language saves any typed answer and rebuilds the same question, because
        // rebuilding clears the native fields before refilling them from selectedOption.
        languageFlag = isChecked;
        storeTypedAnswer();
        questionView(sectionCounter, inSectionCounter);
    }

    /**
     * Builds the question at quesNo of section sectionNo as HTML, as TestViewFragment does in
     * attempt mode; the page reports the answer to ChallengeJavaScriptInterface.
     */
    public void questionView(int sectionNo, int quesNo) {
        try {
            // On the last question next reads Finish; moveNext then opens the finish dialog
            // instead of moving.
            if (ansCounter + 1 == totalQuestions) {
                next.setText("Finish");
            } else {
                next.setText("Next");
            }
            // Suffix of the translated JSON keys; an empty suffix selects the default fields.
            String replacebyoption = languageFlag ? "_hindi" : "";
            if (!markQues[ansCounter]) {
                mark_question.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                mark_question.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            }
            if (ansCounter == 0) {
                back.setEnabled(false);
            }
            // The question is read by the section pair, while the state arrays use ansCounter, so
            // both must point at the same question.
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

            Question.setText(serialNumber[ansCounter] + " of " + totalsno);
            fullQues = "<font face=Arial size=2>" + quesShow + "</font><br/><br/>";
            // A passage of only "&nbsp;" counts as none and hides the passage button.
            if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                viewPass.setVisibility(View.VISIBLE);
            } else {
                viewPass.setVisibility(View.GONE);
            }
            if (txtanswergrid.getVisibility() == View.VISIBLE) {
                txtanswergrid.setVisibility(View.GONE);
            }
            JSONArray optionArray = jsonObject.getJSONArray("options" + replacebyoption);
            // Type 8 treats each element as one blank; the other types build their controls once
            // per element.
            for (int no = 0; no < optionArray.length(); no++) {
                switch (typeQues) {
                    case 0:
                        JSONArray options = optionArray.getJSONObject(no).getJSONArray("options");
                        for (int d = 0; d < options.length(); d++) {
                            // Radio values and ids are 1-based, matching the stored answer that
                            // checkRadio parses.
                            op = "<input value='" + (d + 1) + "' name='option' id='" + (d + 1) + "' type='radio'";
                            if ((d + 1) == checkRadio()) {
                                op = op + " checked ";
                            }
                            op = op + " onclick='getCheckedValue(this)'>";
                            op = op + "<label for='" + (d + 1) + "'";
                            op = op + ">&nbsp;" + options.getString(d) + "</label><br/><br/>";
                            fullQues = fullQues + op;
                        }
                        // Clicking the checked radio again unchecks it and reports "u"; any other
                        // click reports that radio's value.
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">var tempVar;" +
                                "var flag = false;function getCheckedValue(radioObj){if(tempVar==radioObj.id && flag==false){radioObj.checked=false;flag = true;setSelectedOption(\"u\");}" +
                                "else{radioObj.checked=true;flag = false;setSelectedOption(radioObj.value);}tempVar=radioObj.id;}function showAndroidToast(toast) " +
                                "{Android_Normal_Test.showToast(toast);}function setSelectedOption(string){Android_Normal_Test.setSelectedOption(string);}</script>";
                        break;

                    case 1:
                    case 9:
                        JSONArray options1 = optionArray.getJSONObject(no).getJSONArray("options");
                        for (int f = 0; f < options1.length(); f++) {
                            op = "<input value='" + (f + 1) + "' name='option' id='option" + (f + 1) + "' type='checkbox'";
                            // checkCheck splits a stored answer such as "13" into 1 and 3, so
                            // options 1 and 3 come back checked.
                            if (!selectedOption[ansCounter].equals("u")) {
                                for (int y = 0; y < checkCheck().length; y++) {
                                    if ((f + 1) == checkCheck()[y]) {
                                        op = op + " checked ";
                                    }
                                }
                            }
                            op = op + " onclick='getCheckedValue(this)'><label for='option" + (f + 1) + "'";
                            op = op + ">" + options1.getString(f) + "</label><br/><br/>";
                            fullQues = fullQues + op;
                        }
                        // Reports the checked values joined in option order, so boxes 1 and 3 give
                        // "13".
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">function showAndroidToast(toast) " +
                                "{Android_Normal_Test.showToast(toast);}function setCheckedOption(string){Android_Normal_Test.setCheckedOption(string);}" +
                                "function getCheckedValue(chk){var str='';for(i=1;i<=" + options1.length() + "; i++){" +
                                "if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;" +
                                "}}setCheckedOption(str);}</script>";
                        break;

                    case 3:
                        descriptiveAns.setVisibility(View.VISIBLE);
                        // The field is cleared before refilling, so text from another question
                        // does not carry over.
                        descriptiveAns.setText("");
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            descriptiveAns.setText(selectedOption[ansCounter]);
                        }
                        descriptiveAns.setEnabled(true);
                        break;

                    case 4:
                        txtanswergrid.setVisibility(View.VISIBLE);
                        strgridans1 = "";
                        strgridans2 = "";
                        strgridans3 = "";
                        strgridans4 = "";
                        // Splits the stored grid answer into its four slots for the dialog: "1.5"
                        // gives "1", "." and "5" with the fourth slot empty. A fifth or later
                        // character joins the fourth slot.
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            for (int ran = 0; ran < selectedOption[ansCounter].length(); ran++) {
                                if (ran == 0) {
                                    strgridans1 = selectedOption[ansCounter].substring(ran, 1);
                                } else if (ran == 1) {
                                    strgridans2 = selectedOption[ansCounter].substring(ran, 2);
                                } else if (ran == 2) {
                                    strgridans3 = selectedOption[ansCounter].substring(ran, 3);
                                } else if (ran == 3) {
                                    strgridans4 = selectedOption[ansCounter].substring(ran);
                                }
                            }
                        }
                        break;

                    case 8:
                        JSONArray options2 = optionArray.getJSONObject(no).getJSONArray("options");
                        // A blank's index picks its numeral label; the table covers ten blanks.
                        String roman[] = {"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x"};
                        fullQues += "<div style=\"margin-right:2%;width:48%;float:left;\"><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">Blank(" + roman[no] + ")</div>";
                        for (int i = 0; i < options2.length(); i++) {
                            // cCheck turns a stored "2^0^1" into 2, 0 and 1: in blank 0 the option
                            // at index 1 gets the selected style, and in blank 1 none does.
                            if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                for (int j = 0; j < cCheck().length; j++) {
                                    if (((i + 1) == cCheck()[j]) && (no == j)) {
                                        fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                        break;
                                    } else if (((i + 1) != cCheck()[j]) && (no == j)) {
                                        fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                    }
                                }
                            } else {
                                fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                            }
                            // Cell ids take the form Ques<questionId>-<blank>-<option>, which
                            // FillBlank rebuilds to restyle cells.
                            fullQues = fullQues + " id=Ques" + quesId + "-" + no + "-" + i;
                            fullQues = fullQues + " onclick='FillBlank(" + quesId + ", " + no + ", " + i + ")' ";
                            fullQues = fullQues + ">&nbsp;&nbsp;<font size=\"2\">" + options2.getString(i) + "</font></div>";
                        }
                        fullQues += "</div>";
                        // The script is added once, after the last blank, with arr preloaded from
                        // the stored answer or with zeros.
                        if (no == optionArray.length() - 1) {
                            fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">var arr = new Array();";
                            if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                fullQues = fullQues + "for(var i=0; i<" + optionArray.length() + "; i++){arr[i]='" + selectedOption[ansCounter] + "'.split('^')[i];}";
                            } else {
                                fullQues = fullQues + "for(var i=0; i<" + optionArray.length() + "; i++){arr[i]= 0;}";
                            }
                            // arr holds each blank's 1-based pick, or 0. A click selects a cell,
                            // toggles it off, or moves the pick within its blank. The picks are
                            // then joined with "^" and sent through insertAns, or "u" is sent when
                            // every blank is 0, since "0^0" parses to 0 once the carets are
                            // removed.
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
                        break;

                    case 10:
                        // Refills numerator and denominator from a value such as "3^4". "3^"
                        // splits into one part because split drops trailing empty strings, so the
                        // denominator gets "".
                        fraction.setVisibility(View.VISIBLE);
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            String splitted[] = selectedOption[ansCounter].split("\\^");
                            fractionNum.setText(splitted[0]);
                            fractionDen.setText(splitted.length > 1 ? splitted[1] : "");
                        } else {
                            fractionNum.setText("");
                            fractionDen.setText("");
                        }
                        fractionNum.setEnabled(true);
                        fractionDen.setEnabled(true);
                        break;

                    case 11:
                        // Choices are inline spans, and the stored answer is the clicked span's
                        // 1-based id.
                        JSONArray options3 = optionArray.getJSONObject(no).getJSONArray("options");
                        fullQues = fullQues + "<p style='line-height:30px'>";
                        for (int s = 0; s < options3.length(); s++) {
                            op = "<span id='" + (s + 1) + "'";
                            if ((s + 1) == checkRadio()) {
                                op = op + " style='color:#ffffff; background:#427929; font-weight:bold;' ";
                            }
                            op = op + " onclick='getCheckedValue(this)'";
                            op = op + ">" + options3.getString(s) + "&nbsp;</span>";
                            fullQues = fullQues + op;
                        }
                        fullQues = fullQues + "</p><script type=\"text/javascript\" charset=\"utf-8\">" +
                                "var tempVar, vartemp=\"u\";var flag = false;";
                        // vartemp starts at the stored pick, so a new click can clear the old
                        // highlight.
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
            // Clears the floated blank columns before the page ends.
            fullQues += "<div style='clear:both'>&nbsp;</div>";
            // Loads the built page only after replaceChars has rewritten its image paths.
            passageWV.loadDataWithBaseURL("", replaceChars(fullQues) + "<br/>", "text/html", null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the question's image paths at the images ChallengeTestInfo unzipped.
     */
    public String replaceChars(String st) {
        return st
                .replace("\\\"", "\"")
                .replace("\\'", "'")
                .replace("/onlinetest/onlinetest", "/onlinetest")
                .replace("/onlinetest/../..", "/onlinetest")
                .replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=http://www.testportal.example/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=\"/", "src=\"file://" + CommonUtilities.externalPath(getActivity()));
    }

    public void passageDialog(String passageShow) {
        // The passage goes through the same path rewrite as the question.
        passageShow = replaceChars(passageShow);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        wv = new WebView(getActivity());
        builder.setView(wv);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadDataWithBaseURL("", passageShow + "<br/>", "text/html", null, "");
        // The empty handler is enough, because an AlertDialog button dismisses the dialog on its
        // own.
        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        final AlertDialog jd = builder.create();
        jd.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        jd.show();
        // getButton returns the button only after show(), so the caps change comes after it.
        Button b = jd.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setAllCaps(false);
    }

    /**
     * Returns the 1-based option stored for single-choice types, or 0 when unattempted, which
     * matches no option.
     */
    public int checkRadio() {
        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
            return Integer.parseInt(selectedOption[ansCounter]);
        }
        return 0;
    }

    public int[] checkCheck() {
        int val2;
        // Drops any "^" and splits the number into digits: "13" gives {1, 3} and unattempted gives
        // {0}. Only single-digit options can be told apart this way.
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

    public int[] cCheck() {
        // Splits a "^"-joined answer into ints, one per blank: "2^0^1" gives {2, 0, 1}.
        String a[] = selectedOption[ansCounter].split("\\^");
        int integerArray[] = new int[a.length];
        for (int z = 0; z < a.length; z++) {
            integerArray[z] = Integer.parseInt(a[z]);
        }
        return integerArray;
    }

    /**
     * The answer key: each question's "answer" is Base64 in the test JSON.
     */
    public void saveAnswers() {
        try {
            String answer = "";
            int answerIndex = 0;
            for (int i = 0; i < sectionArr.length(); i++) {
                JSONArray question_array = sectionArr.getJSONObject(i).getJSONArray("question_array");
                for (int j = 0; j < question_array.length(); j++) {
                    try {
                        // Each key is Base64 text, decoded as UTF-8 into the same form
                        // selectedOption uses.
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

    protected void questionInSection(int sectionNo) {
        try {
            // An out-of-range section leaves the shared fields as they were, and a JSON error is
            // printed and leaves them too.
            if (sectionNo < totalSections) {
                JSONObject jsonObject = sectionArr.getJSONObject(sectionNo);
                cmark = jsonObject.getDouble("correct");
                icmark = jsonObject.getDouble("incorrect");
                totalQuestionsInSection = jsonObject.getInt("questions");
                sectionQuesArr = jsonObject.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm dialog cannot be cancelled by back or an outside touch, so only Yes (score now)
     * or No closes it.
     */
    public void finishInBetween() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
        View titleView = dialogView.findViewById(R.id.dialog_view_title);
        TextView dialogtxt = (TextView) dialogView.findViewById(R.id.dialog_message);
        Button posbtn = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        Button negbtn = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
        titleView.setVisibility(View.GONE);
        dialogtxt.setText("Want to evaluate this test?");
        posbtn.setText("Yes");
        negbtn.setText("No");
        builder.setView(dialogView);
        finishAlert = builder.create();
        finishAlert.setCancelable(false);
        finishAlert.setCanceledOnTouchOutside(false);
        posbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
                result();
            }
        });
        negbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        finishAlert.show();
    }

    /**
     * Scores the test locally as TestViewFragment.result does, stores test_info and test_details
     * under the challenge's ttakenId for BackgroundUploading, and opens the challenge's score card.
     */
    public void result() {
        try {
            // Tallies in one pass. Unattempted stays 0. A case-insensitive match with a key other
            // than "u" is 1 and adds the marks; any other answer is 2 and subtracts. With marks of
            // 2 and 0.5, 3 right and 1 wrong give 6 - 0.5 = 5.5.
            correct = 0;
            score = 0;
            attempted = 0;
            for (int i = 0; i < totalQuestions; i++) {
                if (!selectedOption[i].equalsIgnoreCase("u")) {
                    attempted += 1;
                }
                if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase("u")) {
                    correct += 1;
                    resultant[i] = 1;
                    score += correctMarks[i];
                } else if (!selectedOption[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase(ansArray[i])) {
                    resultant[i] = 2;
                    score -= inCorrectMarks[i];
                }
            }
            // The clock and the poll stop before anything is written, so no late tick or score
            // post follows.
            timeRecorder.cancel();
            stopLiveScore();

            // Rows are inserted only when none exist for this test and user, so a second call adds
            // no duplicates.
            if (dbhelper.getFullCount("test_info", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id)) <= 0) {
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
                testInfoValues.put("ttakenId", ttakenId);
                testInfoValues.put("language", language);
                testInfoValues.put("DTflag", "N");
                dbhelper.insertContentVals("test_info", testInfoValues);
            }
            if (dbhelper.getFullCount("test_details", "test_id like " + sqlString(testId) + " AND user_id = " + sqlString(user_id)) <= 0) {
                // One detail row per question in flat order, with its section, type, id, answer,
                // key, outcome code and seconds spent.
                for (int i = 0; i < totalQuestions; i++) {
                    dbhelper.insertTestDetails(user_id, testId, sectionIdArr[i], questionType[i], questionId[i], selectedOption[i], ansArray[i], resultant[i], timePerQuestion[i]);
                }
            }
            // DTflag is set to Y on this test's detail rows whether or not they were just
            // inserted.
            ContentValues DTvalue = new ContentValues();
            DTvalue.put("DTflag", "Y");
            dbhelper.updateDTFlag("test_details", DTvalue, "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(user_id), null);
            // Uploading is queued only when online.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                Intent intent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), intent);
            }
            Intent i = new Intent(getActivity(), ScoreCard.class);
            i.putExtra("test_id", testId);
            i.putExtra("ttakenId", ttakenId);
            i.putExtra("challenge_id", challengeId);
            i.putExtra("test_name", testname);
            i.putExtra("date", new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()));
            i.putExtra("no_entry_in_database", false);
            i.putExtra("main_cat_id", catId);
            i.putExtra("main_cat_name", SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"));
            // Opens the score card with CLEAR_TOP, then finishes the host, so this screen is gone
            // when the card opens.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The running score by the same rule as result(): the section's marks for a right answer,
     * minus its negative marks for a wrong one.
     */
    private void showMyScore() {
        // Starts from zero each time, so it can run after any change; unlike result() it writes no
        // outcome codes.
        score = 0;
        attempted = 0;
        for (int i = 0; i < totalQuestions; i++) {
            if (selectedOption[i].equalsIgnoreCase("u")) {
                continue;
            }
            attempted++;
            if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u")) {
                score += correctMarks[i];
            } else {
                score -= inCorrectMarks[i];
            }
        }
        my_score.setText("Score: " + score);
        my_attempted.setText("Attempted: " + attempted);
    }

    /**
     * Sends this player's score and attempted count to challenge_scores.php, which replies with
     * every player's live score; the next round is set here because CallAddr does not reply when
     * the request fails.
     */
    private void refreshLiveScore() {
        // Stops the chain once detached, because no further round is posted.
        if (getActivity() == null) {
            return;
        }
        showMyScore();
        // Offline rounds send nothing but still reschedule, so posting resumes when the network
        // returns.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("chlng_id", challengeId);
            params.add("user_id", user_id);
            params.add("ttakenid", ttakenId);
            params.add("test_id", testId);
            params.add("score", String.valueOf(score));
            params.add("attempt", String.valueOf(attempted));
            // The reply returns through getWebResponse tagged FETCH_SCORE_CARD.
            liveScoreCall = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/test_zone/challenge_scores.php", params, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, this);
            liveScoreCall.execute();
        }
        // Each round posts the next one after 10 s; stopLiveScore removes that pending post.
        handler.postDelayed(liveScorePoll, 1000 * 10);
    }

    /**
     * Removes the pending round and cancels any call in flight, so no reply arrives after scoring
     * or teardown.
     */
    private void stopLiveScore() {
        if (handler != null) {
            handler.removeCallbacks(liveScorePoll);
        }
        if (liveScoreCall != null) {
            liveScoreCall.cancel(true);
        }
    }

    /**
     * Reply of challenge_scores.php: success and accepters[userid, name, image, attempt, score],
     * best first.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // A reply can land after the fragment is detached, and it is dropped then.
        if (getActivity() == null) {
            return;
        }
        if (serviceType == CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD) {
            try {
                JSONObject reply = new JSONObject(result);
                // Any success value other than 1 leaves the drawer as it is.
                if (reply.getInt("success") != 1) {
                    return;
                }
                JSONArray accepters = reply.getJSONArray("accepters");
                ArrayList<LiveScoreData> liveScoreList = new ArrayList<>();
                // Players keep the reply's order in the list given to the host's drawer.
                for (int i = 0; i < accepters.length(); i++) {
                    JSONObject accepter = accepters.getJSONObject(i);
                    LiveScoreData player = new LiveScoreData();
                    player.setId(accepter.getString("userid"));
                    player.setName(accepter.getString("name"));
                    player.setImage(accepter.getString("image"));
                    player.setAttempted(accepter.getInt("attempt"));
                    player.setScore(accepter.getString("score"));
                    liveScoreList.add(player);
                }
                ((Challenge_Test_View) getActivity()).refreshSideList(liveScoreList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name each time the fragment resumes.
        TCY.getmInstance().trackScreenView("Challenge Test View");
    }

    /**
     * Leaving the challenge finishes the host, so the clock and the live score stop here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // timeRecorder is still null when onViewCreated returned early for an empty test.
        if (timeRecorder != null) {
            timeRecorder.cancel();
        }
        stopLiveScore();
    }

    /**
     * Four-column grid dialog for type 4: each column writes its picked symbol into its slot, and
     * submit joins the slots into the answer and moves on.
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
        // The slots restore only the split that questionView made from a stored answer.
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
        // Column 1 hides the divide and zero choices and column 4 hides the divide, so those
        // symbols cannot be placed there.
        divide1.setVisibility(View.INVISIBLE);
        divide.setVisibility(View.INVISIBLE);
        zero.setVisibility(View.INVISIBLE);
        final TextView[] inputs1 = {ans1, ans2, ans3, ans4};
        gridbuilder.setView(dialogView);
        final AlertDialog gridDialog = gridbuilder.create();

        final RadioGroup.OnCheckedChangeListener opt_1 = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck on reset fires this listener with checkedId -1, which matches no
                // button, so clearcalled skips those calls.
                if (!clearcalled) {
                    int idd;
                    RadioButton btn;
                    switch (group.getId()) {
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
                            idd = 0;
                            btn = (RadioButton) opt_col1.findViewById(checkedId);
                            break;
                    }
                    // The slot takes the picked button's own label.
                    selected_val = btn.getText().toString();
                    inputs1[idd].setText(selected_val);
                }
            }
        };
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridDialog.dismiss();
                // Slots are joined in order, so "1", ".", "5" and "" give "1.5"; all-empty slots
                // give "u".
                grid_final_ans = ans1.getText().toString() + ans2.getText().toString() + ans3.getText().toString() + ans4.getText().toString();
                Toast.makeText(context, grid_final_ans, Toast.LENGTH_LONG).show();
                if (grid_final_ans.equals("")) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = grid_final_ans;
                }
                // Submitting also moves to the next question, as next would.
                moveNext();
                showMyScore();
            }
        });
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutes the listener for the clearCheck calls below and unmutes it once the slots
                // are blanked.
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
                gridDialog.dismiss();
            }
        });
        gridDialog.show();
    }
}
