/*
 * Bridges a test page running in the fragment's WebView to the native test screen: JavaScript
 * calls these annotated methods to toggle native input widgets, report answers and scores, persist
 * the resume position and close the test. Bridge calls arrive on a WebView background thread, so
 * most view changes are posted with runOnUiThread, while some fragment calls run directly on the
 * calling thread. Answers flow into fragment state (selectedOption, resultant, ansCounter, the
 * grid strings) and then into the fragment's save methods. Native code answers back by calling
 * JavaScript functions through passageWV.loadUrl, as in getDescriptiveAnswer and saveTestInfo.
 */
package com.TalviMex.android.GATE.Jsinterfaces;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.testplatform.TestViewFragmentNew;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.json.JSONObject;

/**
 * Holds no test state of its own beyond the toast and textboxresult; every view, counter and array
 * it touches belongs to the TestViewFragmentNew passed in, which must outlive this object.
 */
public class JavaScriptInterfaceNew {
    Context mContext;
    TestViewFragmentNew tFragNew;
    /**
     * Last toast shown, kept so that a new message can cancel it rather than queue behind it.
     */
    Toast toast;
    /**
     * Filled by hideComponents with the descriptive box text just before that box is hidden.
     */
    String textboxresult = "";

    public JavaScriptInterfaceNew(Context c, TestViewFragmentNew tFrag) {
        mContext = c;
        tFragNew = tFrag;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        // Cancelling first means rapid calls replace the visible message instead of stacking long
        // toasts one after another.
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }

    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        // The catch only covers posting the Runnable, such as when getActivity() is null; an
        // exception inside run() happens later on the UI thread and is not caught here.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is sent when the box is hidden or empty, so JavaScript gets no
                    // saveDescAnswer call for an unanswered descriptive question.
                    if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                        if (tFragNew.descriptiveAns.length() != 0) {
                            String answer = tFragNew.descriptiveAns.getText().toString().trim();
                            // JSONObject.quote turns the text into a valid JavaScript string
                            // literal, escaping quotes, backslashes and newlines; for example He
                            // said "hi" becomes "He said \"hi\"". Clearing the box afterwards
                            // keeps the text from carrying over to the next question.
                            tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(answer) + ")");
                            tFragNew.descriptiveAns.setText("");
                        }
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e.toString());
        }
        // Returns "u" right away whatever the box holds, because the real answer only reaches the
        // page later through the saveDescAnswer callback above.
        return "u";
    }

    @JavascriptInterface
    public void scroll() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the question WebView to its top-left corner.
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the descriptive box with val already filled in, so a previously given
                    // answer reappears.
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e.toString());
        }
    }

    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the fraction panel and enables both numerator and denominator fields,
                // which getFractionAnswer later reads.
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void saveInDB(int ansCounter, int sectionCounter, int inSectionCounter) {
        try {
            // The database row is updated before the fragment counters change, so if the update
            // throws, the fragment keeps its old position and only the log records the failure.
            String userID = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
            ContentValues contentValues = new ContentValues();
            contentValues.put("ans_counter", ansCounter);
            contentValues.put("section_counter", sectionCounter);
            contentValues.put("insection_counter", inSectionCounter);
            // The resume_question row is selected by the stored user_id preference together with
            // the fragment's testId.
            tFragNew.dbhelper.updateRecords("resume_question", contentValues, "user_id= '" + userID + "' AND test_id= '" + tFragNew.testId + "'", null);
            tFragNew.ansCounter = ansCounter;
            tFragNew.sectionCounter = sectionCounter;
            tFragNew.inSectionCounter = inSectionCounter;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving 3");
        }
    }

    @JavascriptInterface
    public void log(String data) {
        // Long messages are logged in chunks of 4000 characters
        if (data.length() > 4000) {
            // Example with 9000 characters: i=0 logs 0 to 3999, i=4000 logs 4000 to 7999, and
            // i=8000 falls to the else branch and logs 8000 to 8999.
            for (int i = 0; i < data.length(); i += 4000) {
                if ((i + 4000) < data.length()) {
                    Log.e("JS log", " " + data.substring(i, i + 4000));
                } else {
                    Log.e("JS log", " " + data.substring(i, data.length()));
                }
            }
        } else {
            // Short messages are logged as they are, without the leading space the chunked form
            // adds.
            Log.e("JS log", data);
        }
    }

    @JavascriptInterface
    public void setTouchListeners() {
        // Called directly on the bridge thread, not posted to the UI thread.
        tFragNew.setupTouchListeners();
    }

    @JavascriptInterface
    public String getexternalPath() {
        // Gives the page the path string from CommonUtilities so it can build file locations.
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Text is captured before hiding, so whatever was typed stays available in
                // textboxresult after the box is gone.
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                if (tFragNew.txtanswergrid.getVisibility() == View.VISIBLE)
                    tFragNew.txtanswergrid.setVisibility(View.GONE);
                if (tFragNew.fraction.getVisibility() == View.VISIBLE)
                    tFragNew.fraction.setVisibility(View.GONE);
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE)
                    tFragNew.viewPass.setVisibility(View.GONE);
                if (tFragNew.info_txt.getVisibility() == View.VISIBLE)
                    tFragNew.info_txt.setVisibility(View.GONE);
                // The timer is only stopped when it is both visible and activated, and only then
                // is the descriptive box also disabled.
                if (tFragNew.timer.getVisibility() == View.VISIBLE && tFragNew.timer.isActivated()) {
                    tFragNew.timer.stop();
                    tFragNew.timer.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void gridQue(String questionObject, String studentgridAns) {
        // "u" and "undefined" mean no saved grid answer, so the four digit strings keep their
        // current values.
        if (!"u".equals(studentgridAns) && !"undefined".equals(studentgridAns)) {

            // Only the first four iterations do anything: indexes 0, 1 and 2 take one character
            // each, and index 3 takes everything from there on. For "12.50" this gives "1", "2",
            // "." and "50".
            for (int numconvert = 0; numconvert < studentgridAns.length(); numconvert++) {

                if (numconvert == 0) {
                    tFragNew.strgridans1 = studentgridAns.substring(numconvert, 1).toString();

                } else if (numconvert == 1) {
                    tFragNew.strgridans2 = studentgridAns.substring(numconvert, 2).toString();

                } else if (numconvert == 2) {
                    tFragNew.strgridans3 = studentgridAns.substring(numconvert, 3).toString();

                } else if (numconvert == 3) {
                    tFragNew.strgridans4 = studentgridAns.substring(numconvert).toString();

                }


            }
        }


        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
            }
        });
        try {
            // When parsing fails the exception is dropped and testObj keeps its previous value.
            JSONObject jsonObject = new JSONObject(questionObject);
            tFragNew.testObj = jsonObject;
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public String getGridQueAns() {
        // Read-once: an empty grid_final_ans yields "u"; otherwise the answer is returned and it
        // and the four digit strings are cleared, so the next grid question starts blank.
        if (tFragNew.grid_final_ans.length() == 0)
            return "u";

        String quesans = tFragNew.grid_final_ans;

        tFragNew.grid_final_ans = "";

        tFragNew.strgridans1 = "";
        tFragNew.strgridans2 = "";
        tFragNew.strgridans3 = "";
        tFragNew.strgridans4 = "";

        log("grid ans = 5" + quesans);
        return quesans;
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        // Reads the fields directly on the bridge thread. Numerator 3 and denominator 4 give
        // "3^4"; only 3 entered gives "3^"; both empty gives "u".
        String num = tFragNew.fractionNum.getText().toString().trim();
        String den = tFragNew.fractionDen.getText().toString().trim();
        String ans = num + "^" + den;
        if (num.length() == 0 && den.length() == 0) {
            return "u";
        }
        return ans;
    }

    @JavascriptInterface
    public void setQueText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.Question.setText(text);
            }
        });
    }

    @JavascriptInterface
    public void setQuesMark(final boolean isMarked) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMarked) {
                    // Red marks a flagged question and white an unflagged one.
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // Ends the hosting activity straight from the bridge thread.
        tFragNew.getActivity().finish();
    }

    @JavascriptInterface
    public String timeCalculate(long left) {
        // Delegates formatting of the remaining time to CommonUtilities and returns the text to
        // the page.
        return CommonUtilities.timeCalculate(left);
    }

    @JavascriptInterface
    public void closeTest(final String alertMsg) {
        // The dialog's button closes the activity, so the test only ends once the user dismisses
        // the message.
        CommonUtilities.showDialog(tFragNew.getActivity(), "", alertMsg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFragNew.getActivity().finish();
            }
        }, 0, 0);
    }

    @JavascriptInterface
    public void setSelectedOption(String ansUC) {

        // Writes at the fragment's current ansCounter, which must be a valid index into
        // selectedOption, resultant and ansArray.
        if (ansUC.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = ansUC;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }

        // resultant codes: 1 when the answer matches the key ignoring case (for example "b"
        // against "B"), 2 when it differs, 0 when empty or "u". saveScore then stores that slot.
        if (ansUC.length() > 0 && !ansUC.equalsIgnoreCase("u")) {
            if (ansUC.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void setCheckedOption(String ansUC) {

        // Multi-select answers arrive as one character per option and are joined with "^" so they
        // match the key format: "ACD" becomes "A^C^D".
        char chars[] = ansUC.toCharArray();
        String selectedOp = "";
        for (int val = 0; val < chars.length; val++) {
            if (val != 0) {
                selectedOp = selectedOp.concat("^");
            }
            selectedOp = selectedOp.concat(String.valueOf(chars[val]));
        }

        if (ansUC.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = selectedOp;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }

        // Scored the same way as setSelectedOption. Empty input gives an empty joined string and
        // so code 0, and a single "u" also gives 0.
        if (selectedOp.length() > 0 && !selectedOp.equalsIgnoreCase("u")) {
            if (selectedOp.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void insertAns(String ansUC) {
        // Stores the raw answer without touching resultant, so the stored correctness code for
        // that slot stays as it was.
        tFragNew.selectedOption[tFragNew.ansCounter] = ansUC;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void saveScoreNew(String ansUC, boolean markQue, String queId, boolean exit, int time_taken) {
        int status = tFragNew.saveScoreNew(ansUC, markQue, queId, time_taken);
        // The activity closes only when the page requested exit and the fragment's save returned
        // status 1.
        if (exit && status == 1) {
            this.finish();
        }
    }

    @JavascriptInterface
    public void saveTestInfo(int totalSections, int totalQuestions, int totalScore, int attempted, int correct, float score) {
        // On a successful save the page is asked to run saveTestDetails, which hands the
        // per-question arrays back through saveTestDetails below.
        if (tFragNew.saveTestInfo(totalSections, totalQuestions, totalScore, attempted, correct, score)) {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");
                }
            });
        }
    }

    @JavascriptInterface
    public void getArray(String[] arrr) {
        // Logs the array length followed by "5", so three elements log as "35".
        log(arrr.length+"5");

    }

    @JavascriptInterface
    public void saveTestDetails(int totalQuestionsMarks, int[] resultant, String[] questionType, String[] questionIdArr
            , String[] selectedOption, int[] sectionIdArr, int[] timePerQuestion, String[] correctAnsArr) {

        // Only array lengths are logged, which is enough to spot arrays of unequal length before
        // the fragment processes them.
        log(
                "totalQuestions=" + totalQuestionsMarks
                        + " resultant=" + resultant.length
                        + ", questionType=" + questionType.length
                        + ", questionId=" + questionIdArr.length
                        + ", selectedOption=" + selectedOption.length
                        + ", sectionIdArr=" + sectionIdArr.length
                        + ", timePerQuestion" + timePerQuestion.length
                        + ", ansArray=" + correctAnsArr.length);

        tFragNew.saveTestDetails(totalQuestionsMarks, resultant, questionType, questionIdArr,
                selectedOption, sectionIdArr, timePerQuestion, correctAnsArr);
    }

    @JavascriptInterface
    public void finishInBetween() {
        // The showing check keeps repeated calls from opening a second finish alert. This runs on
        // the bridge thread, not the UI thread.
        if (!tFragNew.finishAlert.isShowing())
            tFragNew.finishInBetween();
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The label is left alone when it already matches ignoring case, which avoids a
                // redundant relayout.
                if (!tFragNew.next.getText().toString().equalsIgnoreCase(text))
                    tFragNew.next.setText(text);
            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(final boolean val) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enabled and clickable are set together, and the text color changes with them so
                // the state is visible.
                tFragNew.next.setEnabled(val);
                tFragNew.next.setClickable(val);
                if (val) {
                    tFragNew.next.setTextColor(Color.parseColor("#444444"));
                } else {
                    tFragNew.next.setTextColor(Color.parseColor("#ADADAD"));
                }
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(boolean val) {
        // When the stored main_cat_id equals this value, the back button stays disabled whatever
        // the page asks.
        if (SharedPrefManager.getPrefVal(tFragNew.getActivity(), "main_cat_id").equalsIgnoreCase("107197"))
            val = false;

        // The copy exists because val may have been reassigned above, and an anonymous class can
        // only capture final or effectively final locals.
        final boolean finalVal = val;
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(finalVal);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String passage) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the passage dialog on the UI thread, because the fragment creates views
                // in it.
                tFragNew.passageDialog(passage);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the native control that the fragment uses to open the passage.
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });
    }
    @JavascriptInterface
    public void setupPteSpeaking(final String questionObj) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Locks back, menu and mark before building the speaking view, and sets the
                    // uploadZipFile and checkTCYworking flags in the fragment; playAudio does the
                    // same lock but leaves these flags unchanged.
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.uploadZipFile = true;
                    tFragNew.checkTCYworking = true;
                    tFragNew.viewPteSpeaking(questionObj);

                }
            });
        } catch (Exception e) {

        }
    }
    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // Applies the same navigation lock and also disables scribble_pad, but opens
                    // no question view.
                    tFragNew.scribble_pad.setEnabled(false);
                }
            });
        } catch (Exception e) {

        }
    }
    @JavascriptInterface
    public void playAudio(final String questionObj) {

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(false);
                tFragNew.menu.setEnabled(false);
                tFragNew.markQuestion.setEnabled(false);
                tFragNew.viewPteSpeaking(questionObj);
            }
        });

    }

    @JavascriptInterface
    public void descriptiveQuePTE(final String questionObj) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // The box is shown with at least three lines but left disabled, then the
                    // question object goes to viewPteSpeaking.
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteSpeaking(questionObj);

                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOptions, boolean[] markedQueAns) {
        // Replaces the fragment arrays with the ones from the page, so later writes through
        // setSelectedOption land in this new array.
        tFragNew.selectedOption = selectedOptions;
        tFragNew.markQues = markedQueAns;

        log("setSelectedOptionsAndMarkQue inside");
    }

    @JavascriptInterface
    public void openSectionTrack() {
        log("openSectionTrack inside ");
        // Runs sectionTrack on the bridge thread, unlike openQuestionTrack, which posts to the UI
        // thread.
        tFragNew.sectionTrack();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int arg) {

        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.questionTrack(arg);
                }
            });
        } catch (Exception e) {

        }
    }
    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String questionObj) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    // Unlike the essay variant, this one also turns off single-line mode before
                    // handing off to viewPteWriting.
                    tFragNew.descriptiveAns.setSingleLine(false);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWriting(questionObj);

                }
            });
        } catch (Exception e) {

        }
    }
    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String questionObj) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    // Same lock and disabled three-line box as the other writing setup, but routed
                    // to the essay view.
                    tFragNew.viewPteWritingforEssay(questionObj);

                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setToolbarSubtitle(final String toolBarString) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Concatenating with "" makes a null subtitle show as the text "null" instead
                    // of passing null to setText.
                    tFragNew.test_subtitle.setText(toolBarString + "");
                }
            });
        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }

    @JavascriptInterface
    public void jumpSection(int sectionCounter, final String sec) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows an information dialog naming the section being entered, and its button
                    // dismisses the shared CommonUtilities.dialog.
                    CommonUtilities.showDialog(mContext, "Information", "Switching to " + sec, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1, 0);
                }
            });
        } catch (Exception e) {
            log("Exception: 7" + e.toString());
        }
    }
    @JavascriptInterface
    public int getImageWH(String uri) {
        try {
            // The size helper runs twice, once for the log line and once for the return value; any
            // exception from either call makes the method return 0.
            log("uri " + uri + " width " + CommonUtilities.getDropboxIMGSize(uri));
            return CommonUtilities.getDropboxIMGSize(uri);
        } catch (Exception e) {
            log("Exception: 8" + e.toString());
        }
        return 0;
    }
}
