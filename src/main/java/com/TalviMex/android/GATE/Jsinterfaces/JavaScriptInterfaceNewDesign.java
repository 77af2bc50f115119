/*
 * Connects a test page running in a WebView to the native test screen. Script calls land on these
 * methods, which read answers from native input views, write them into the fragment's answer and
 * result arrays, switch buttons and panels on or off, and save the resume position and scores
 * through the fragment and its database helper. Script calls arrive off the UI thread, so methods
 * that touch views post a Runnable through runOnUiThread, while methods that only read text or set
 * fields act at once. Some calls push work back into the page by loading a javascript: URL into
 * the passage WebView, such as saveDescAnswer, saveScore and saveTestDetails. Answer getters
 * return the string "u" when nothing was entered. Every method works on the one fragment reference
 * passed in, so its views and arrays must exist before the page starts calling in.
 */
package com.TalviMex.android.GATE.Jsinterfaces;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.testplatform.TestViewFragmentNewDesign;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposed to the page's script; the context is used for toasts and colours, and the fragment holds
 * every view, array and counter these calls read or change.
 */
public class JavaScriptInterfaceNewDesign {
    Context mContext;
    /**
     * The last toast shown is kept so that the next showToast can cancel it first, leaving at most
     * one of these messages on screen.
     */
    Toast toast;
    TestViewFragmentNewDesign tFragNew;
    /**
     * Set by hideComponents to the descriptive answer text just before that box is hidden.
     */
    String textboxresult = "";

    /**
     * Both arguments are stored as given; the methods below dereference the fragment on first use.
     */
    public JavaScriptInterfaceNewDesign(Context c, TestViewFragmentNewDesign testViewFragment) {
        mContext = c;
        tFragNew = testViewFragment;
    }

    // each function which is to be used in js needs and embedded java script tag
    @JavascriptInterface
    public void showToast(String t) {
        // If a message is showing, cancel
        if (toast != null) {
            toast.cancel();
        }

        // Cancelling the previous toast above means quick repeated calls replace the message
        // rather than queue up behind it.
        toast = Toast.makeText(mContext, t, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        try {
            // The Runnable runs later on the UI thread, so the value returned below is read
            // independently of this push. The push happens only when the box is visible and not
            // empty. For example, ansCounter 4 and text " hi " loads
            // javascript:saveDescAnswer(4,"hi").
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE && tFragNew.descriptiveAns.length() != 0) {
                        String s1 = tFragNew.descriptiveAns.getText().toString().trim();
                        // Quote the answer so it is passed to the script as a plain string literal
                        tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(s1) + ")");
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e.toString());
        }
        // Returns the trimmed text, or "u" when trimming leaves nothing. For example, "   "
        // returns "u". The text is read on the calling thread rather than through runOnUiThread.
        return tFragNew.descriptiveAns.getText().toString().trim().length() > 0 ? tFragNew.descriptiveAns.getText().toString().trim() : "u";
    }

    @JavascriptInterface
    public void scroll(){
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Moves the passage WebView back to its top-left corner.
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Shows the descriptive box and replaces its content with val.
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
            public void run() {
                // Shows the fraction panel and enables both the numerator and denominator fields.
                // hideComponents later hides the panel but leaves the fields enabled.
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void saveInDB(int ansCounter, int section_counter, int insection_counter) {
        try {
            // The user_id preference and the fragment's testId together select which
            // resume_question row is updated.
            String user_id = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
            ContentValues values = new ContentValues();
            values.put("ans_counter", ansCounter);
            values.put("section_counter", section_counter);
            values.put("insection_counter", insection_counter);

            // The WHERE clause is built by string concatenation from the two ids, and no selection
            // arguments are passed.
            tFragNew.dbhelper.updateRecords("resume_question", values, "user_id= '" + user_id + "' AND test_id= '" + tFragNew.testId + "'", null);

            // Also update globally
            tFragNew.ansCounter = ansCounter;
            // The fragment's counters change only after the database call returns. If that call
            // throws, the catch skips these assignments and the fragment keeps its old position.
            tFragNew.sectionCounter = section_counter;
            tFragNew.inSectionCounter = insection_counter;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving 3");
        }
    }

    @JavascriptInterface
    public void log(String msg) {
        // Long messages are split into 4000-character chunks because logcat cuts off long entries.
        // For example, a 9000-character message logs 0–4000, then 4000–8000, then 8000–9000.
        if (msg.length() > 4000) {
            for (int i = 0; i < msg.length(); i += 4000) {
                // The final chunk takes whatever remains up to msg.length().
                if (i + 4000 < msg.length())
                    Log.e("JS log", " " + msg.substring(i, i + 4000));
                else
                    Log.e("JS log", " " + msg.substring(i, msg.length()));
            }
        } else {
            // Short messages go to the error log level under the same tag as the chunks.
            Log.e("JS log", msg);
        }
    }

    @JavascriptInterface
    public void setTouchListeners() {
        // Called directly on the script's thread, unlike the view changes made elsewhere through
        // runOnUiThread.
        tFragNew.setupTouchListeners();
    }

    // Other Methods
    @JavascriptInterface
    public String getexternalPath() {
        // Gives the page the path that CommonUtilities.externalPath returns for the fragment's
        // activity.
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    // Saves the typed descriptive text into textboxresult before the box is
                    // hidden.
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                if (tFragNew.txtanswergrid.getVisibility() == View.VISIBLE) {
                    tFragNew.txtanswergrid.setVisibility(View.GONE);
                }
                if (tFragNew.fraction.getVisibility() == View.VISIBLE) {
                    tFragNew.fraction.setVisibility(View.GONE);
                }
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }

                if (tFragNew.info_txt.getVisibility() == View.VISIBLE) {
                    tFragNew.info_txt.setVisibility(View.GONE);
                }
                // The timer is stopped and hidden only when it is both visible and activated. In
                // that case the descriptive box is also disabled, which is the only input disabled
                // in this method.
                if (tFragNew.timer.getVisibility() == View.VISIBLE && tFragNew.timer.isActivated()) {
                    tFragNew.timer.stop();
                    tFragNew.timer.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                }
            }

        });

    }

    @JavascriptInterface
    public void gridQue(String quesobj, String finalanswer) {
        // The values "u" and "undefined" leave the four grid slots unchanged. Otherwise the first
        // three characters go one each into strgridans1 to strgridans3, and strgridans4 takes the
        // rest. For example, "1234" gives "1","2","3","4", and "123456" gives a fourth slot of
        // "456". A string like "12" sets only the first two slots.
        if (!"u".equals(finalanswer) && !"undefined".equals(finalanswer)) {
            for (int i = 0; i < finalanswer.length(); i++) {
                if (i == 0)
                {
                    tFragNew.strgridans1 = finalanswer.substring(i, 1).toString();
                } else if (i == 1) {
                    tFragNew.strgridans2 = finalanswer.substring(i, 2).toString();
                } else if (i == 2) {
                    tFragNew.strgridans3 = finalanswer.substring(i, 3).toString();
                } else if (i == 3) {
                    tFragNew.strgridans4 = finalanswer.substring(i).toString();
                }
            }
        }

        // The answer grid is shown whether or not an answer was supplied above.
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
            }
        });
        try {
            // quesobj must be a JSON object string. If it fails to parse, testObj keeps its
            // previous value.
            JSONObject testJson = new JSONObject(quesobj);
            tFragNew.testObj = testJson;
        } catch (Exception err) {

        }
    }

    @JavascriptInterface
    public String getGridQueAns() {
        // Returns "u" while no grid answer has been assembled. Otherwise the answer is returned
        // once, and it and the four digit slots are cleared, so the next call returns "u" until a
        // new answer is built.
        if (tFragNew.grid_final_ans.length() == 0) {
            return "u";
        } else {
            String ans = tFragNew.grid_final_ans;
            // Important to refresh values after getting them back from concerned variables
            tFragNew.grid_final_ans = "";
            tFragNew.strgridans1 = "";
            tFragNew.strgridans2 = "";
            tFragNew.strgridans3 = "";
            tFragNew.strgridans4 = "";
            // The logged text is the literal prefix followed directly by the answer.
            log("grid ans = 5" + ans);
            return ans;
        }
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String numerator = tFragNew.fractionNum.getText().toString().trim();
        String denominator = tFragNew.fractionDen.getText().toString().trim();
        // Joins the two parts with "^". For example, "3" and "4" give "3^4". If only the numerator
        // "3" is filled in, the result is "3^".
        String frac = numerator + "^" + denominator;
        // "u" is returned only when both fields are empty after trimming.
        if (numerator.length() == 0 && denominator.length() == 0) {
            return "u";
        } else {
            return frac;
        }

    }

    @JavascriptInterface
    public void setQueText(final String value) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the native question label with the text the page sends.
                tFragNew.Question.setText(value);
            }
        });
    }

    @JavascriptInterface
    public void setQuesMark(final boolean value) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true colours the mark control red, and false uses flag_color.
                if (value) {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.flag_color));
                }
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // Closes the activity straight from the script's thread.
        tFragNew.getActivity().finish();
    }

    @JavascriptInterface
    public String timeCalculate(long time) {
        // Formatting of the time value is left entirely to CommonUtilities.timeCalculate.
        return CommonUtilities.timeCalculate(time);
    }

    @JavascriptInterface
    public void closeTest(final String msg) {
        // Showing the dialog does not close anything; the activity finishes only when its click
        // listener fires.
        CommonUtilities.showDialog(tFragNew.getActivity(), "", msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tFragNew.getActivity().finish();
            }
        }, 0, 0);
    }

    @JavascriptInterface
    public void setSelectedOption(String result) {
        // An empty result is stored as "u"; anything else is stored as given, at the slot for the
        // fragment's current ansCounter.
        if (result.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = result;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        // resultant is set to 1 when the result equals ansArray at the same slot, ignoring case,
        // to 2 when it differs, and to 0 when it is empty or "u". For example, result "b" against
        // correct "B" gives 1.
        if (result.length() > 0 && !result.equalsIgnoreCase("u")) {
            if (result.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        // saveScore runs after both arrays are updated, so it sees the new values for this slot.
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void setCheckedOption(String result) {
        String finalCheckOption = "";
        // Joins each character with "^". For example, "acd" becomes "a^c^d", and ansArray must
        // hold that same form for a match.
        char resultArr[] = result.toCharArray();
        for (int i = 0; i < resultArr.length; i++) {
            if (i != 0)
                finalCheckOption = finalCheckOption.concat("^");
            finalCheckOption = finalCheckOption.concat(String.valueOf(resultArr[i]));
        }

        if (result.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = finalCheckOption;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        // finalCheckOption is empty only when result is empty. A one-character result "u" stays
        // "u" and gives 0.
        if (finalCheckOption.length() > 0 && !finalCheckOption.equalsIgnoreCase("u")) {
            if (finalCheckOption.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter]))
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            else
                tFragNew.resultant[tFragNew.ansCounter] = 2;
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void insertAns(String result) {
        // Stores the raw result and leaves resultant for this slot unchanged before saving.
        tFragNew.selectedOption[tFragNew.ansCounter] = result;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void saveScoreNew(String result, boolean isMarkQuesOn, String question_id, boolean isTestFinished, int attemptTime) {
        // The status comes from the fragment's saveScoreNew. The activity closes only when
        // isTestFinished is true and status is 1.
        int status = tFragNew.saveScoreNew(result, isMarkQuesOn, question_id, attemptTime);
        if (isTestFinished) {
            if (status == 1) {
                finish();
            }
        }

    }

    @JavascriptInterface
    public void saveTestInfo(int totalSections, int totalQuestions, int totalScore, int attempted, int correct, float score) {
        // The page's saveTestDetails function is run only when the fragment reports that the test
        // info was saved.
        if (tFragNew.saveTestInfo(totalSections, totalQuestions, totalScore, attempted, correct, score)) {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");
                }
            });
        }
    }

    @JavascriptInterface
    public void getArray(String[] myArr) {
        // Logs the array length followed by the character 5.
        log(myArr.length + "5");

    }

    @JavascriptInterface
    public void saveTestDetails(String resultData) {
        log("saveTestDetailsss mm3 object=" + resultData);
        try {
            // resultData must be a JSON object with totalquestions and all seven arrays. A missing
            // key throws JSONException, which is caught below, and nothing is passed to the
            // fragment.
            JSONObject jsonObject = new JSONObject(resultData);

            int totalQuestions = jsonObject.getInt("totalquestions");
            JSONArray resultant = jsonObject.getJSONArray("resultant");
            JSONArray questionType = jsonObject.getJSONArray("questionType");
            JSONArray questionId = jsonObject.getJSONArray("questionId");
            // The key "ansArray" supplies the selected options, while "correctAns" below supplies
            // the correct answers.
            JSONArray selectedOption = jsonObject.getJSONArray("ansArray");
            JSONArray sectionIdArr = jsonObject.getJSONArray("sectionId");
            JSONArray timePerQuestion = jsonObject.getJSONArray("timePerQuestion");
            JSONArray ansArray = jsonObject.getJSONArray("correctAns");

            int[] resultantInt = CommonUtilities.getIntArrayFromJSONArray(resultant);

            String[] questionTypeStr = CommonUtilities.getStringArrayFromJSONArray(questionType);
            String[] questionIdStr = CommonUtilities.getStringArrayFromJSONArray(questionId);
            String[] selectedOptionStr = CommonUtilities.getStringArrayFromJSONArray(selectedOption);
            int[] sectionIdArrInt = CommonUtilities.getIntArrayFromJSONArray(sectionIdArr);
            int[] timePerQuestionInt = CommonUtilities.getIntArrayFromJSONArray(timePerQuestion);
            String[] ansArrayStr = CommonUtilities.getStringArrayFromJSONArray(ansArray);

            // Lengths are only logged here; they are not checked against totalQuestions or against
            // each other before saving.
            log("saveTestDetailsss mm3  totalQuestions=" + totalQuestions + " resultant=" + resultantInt.length + ", questionType=" + questionTypeStr.length + ", questionId=" + questionIdStr.length + ", selectedOption=" + selectedOptionStr.length + ", sectionIdArr=" + sectionIdArrInt.length + ", timePerQuestion" + timePerQuestionInt.length + ", ansArray=" + ansArrayStr.length);

            // The seven arrays reach the fragment in the same order they were read from the JSON.
            tFragNew.saveTestDetails(totalQuestions, resultantInt, questionTypeStr, questionIdStr, selectedOptionStr, sectionIdArrInt, timePerQuestionInt, ansArrayStr);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishInBetween() {
        // When allowSectionSwitch is 0, a two-choice dialog decides what happens. Otherwise the
        // fragment's own finishInBetween runs, unless its finishAlert is already showing, which
        // stops alerts from stacking.
        if (tFragNew.allowSectionSwitch == 0) {
            CommonUtilities.showDialog(mContext, "", "The actual test takes you to first question of current section.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.hideDialog();
                    // The first choice closes the dialog and submits the test through
                    // finishTestQuery.
                    tFragNew.finishTestQuery();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.hideDialog();
                    tFragNew.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CommonUtilities._Log(CommonUtilities.logs.e, "JS", "move_section=" + tFragNew.Quesposition);
                            // The page is asked to save the current score before the fragment
                            // moves to the first question of section Quesposition.
                            tFragNew.passageWV.loadUrl("javascript:saveScore()");
                            tFragNew.moveSectionQuestion(tFragNew.Quesposition);
                        }
                    });

                }
            }, 2, "No, submit the test", "Yes, move to first question", 0);
        } else {
            if (!tFragNew.finishAlert.isShowing()) {
                tFragNew.finishInBetween();
            }
        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String toString) {

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The label is replaced only when the new text differs, ignoring case.
                if (!tFragNew.next.getText().toString().equalsIgnoreCase(toString)) {
                    tFragNew.next.setText(toString);
                }
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(boolean isBack) {
        // When the main_cat_id preference equals this value, the back button stays disabled
        // whatever the page asked for.
        if (SharedPrefManager.getPrefVal(tFragNew.getActivity(), "main_cat_id").equalsIgnoreCase("107197")) {
            isBack = false;
        }
        // A final copy is needed so the anonymous Runnable can read the possibly changed flag.
        final boolean finalIsBack = isBack;
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(finalIsBack);
            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(final boolean value) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enabled state, clickability and text colour (black or grey) change together.
                tFragNew.next.setEnabled(value);
                tFragNew.next.setClickable(value);
                tFragNew.next.setTextColor(tFragNew.next.getResources().getColor(value ? R.color.black : R.color.grey));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(boolean isBack, boolean isNext) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This two-argument overload acts only when allowSectionSwitch is 0. The section
                // flags then hold the inverse of the arguments. For example, isBack false disables
                // back and sets isBackSection to true.
                CommonUtilities._Log(CommonUtilities.logs.e, "JS", "enableDisableBackButton next=" + isNext + " back=" + isBack);
                if (tFragNew.allowSectionSwitch == 0) {
                    tFragNew.back.setEnabled(isBack);
                    tFragNew.isBackSection = !isBack;
                    tFragNew.isNextSection = !isNext;
                }
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String src) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The passage dialog is built by the fragment from src on the UI thread.
                tFragNew.passageDialog(src);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Shows the passage view, which hideComponents hides again.
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void setupPteSpeaking(final String object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Locks back, menu and mark controls. The two flags are set before
                    // viewPteSpeaking runs in the same Runnable, so that call already sees them.
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);

                    tFragNew.uploadZipFile = true;
                    tFragNew.checkTCYworking = true;
                    tFragNew.viewPteSpeaking(object);
                }
            });
        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // Also disables the scribble pad, besides the three controls locked by the
                    // other setup calls.
                    tFragNew.scribble_pad.setEnabled(false);
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void playAudio(final String object) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Applies the same locks as setupPteSpeaking but leaves uploadZipFile and
                // checkTCYworking unchanged.
                tFragNew.back.setEnabled(false);
                tFragNew.menu.setEnabled(false);
                tFragNew.markQuestion.setEnabled(false);
                tFragNew.viewPteSpeaking(object);

            }
        });
    }

    @JavascriptInterface
    public void descriptiveQuePTE(final String object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    // The descriptive box is shown with at least three lines but disabled, so the
                    // page's content is displayed rather than typed.
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteSpeaking(object);
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOptions, boolean[] markQues) {
        // Replaces both arrays with the script's arrays. Later writes such as setSelectedOption
        // index into these, so their length must cover every ansCounter used.
        tFragNew.selectedOption = selectedOptions;
        tFragNew.markQues = markQues;
        log("setSelectedOptionsAndMarkQue inside");
    }

    @JavascriptInterface
    public void openSectionTrack() {
        log("openSectionTrack inside ");
        // The fragment's sectionTrack is called on the script's thread.
        tFragNew.sectionTrack();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int arg) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The question tracker opens on the UI thread with arg passed through
                    // unchanged.
                    tFragNew.questionTrack(arg);
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    // Unlike descriptiveQuePTE, this turns off single-line mode and hands the
                    // object to viewPteWriting.
                    tFragNew.descriptiveAns.setSingleLine(false);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWriting(object);
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String object) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    // Prepares the box as in descriptiveQuePTE but hands the object to
                    // viewPteWritingforEssay.
                    tFragNew.viewPteWritingforEssay(object);
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setToolbarSubtitle(final String subtitle) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Appending "" means a null subtitle is shown as the text "null".
                    tFragNew.test_subtitle.setText(subtitle + "");
                }
            });
        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }

    @JavascriptInterface
    public void jumpSection(final int section, final String sectionName, final boolean changeSection, final int quesNumber) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // A section change selects the spinner entry, resets ansCount and sets
                    // changeQuestion and firstTimeStartNot. Otherwise checkSectionTotalQuestion
                    // runs first, before Quesposition and the spinner are updated, and
                    // changeQuestion is cleared.
                    if (changeSection) {
                        tFragNew.section_spinner.setSelection(section);
                        tFragNew.Quesposition = section;
                        tFragNew.changeQuestion = true;
                        tFragNew.firstTimeStartNot = true;
                        tFragNew.ansCount = 0;
                    } else {
                        log("jump " + quesNumber);
                        tFragNew.checkSectionTotalQuestion(section);
                        tFragNew.Quesposition = section;
                        tFragNew.section_spinner.setSelection(section);
                        tFragNew.changeQuestion = false;
                    }
                }
            });
        } catch (Exception e) {
            log("Exception: " + e.toString());
        }
    }

    @JavascriptInterface
    public int getImageWH(String row) {
        try {
            log("uri " + row + " width " + CommonUtilities.getDropboxIMGSize(row));
            // The size is computed a second time for the return value, after being computed for
            // the log line above.
            return CommonUtilities.getDropboxIMGSize(row);
        } catch (Exception e) {
            log("Exception: 8" + e.toString());
            // A failed lookup returns 0 to the page instead of throwing into the script.
            return 0;
        }
    }

    @JavascriptInterface
    public void quesNotVisited(final int question_id, final int section_id, final int ansCounter) {
        log("JavascriptInterface quesNotVisited " + question_id + " section_id " + section_id);
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The fragment records the not-visited question on the UI thread with the same
                    // three ids.
                    tFragNew.quesNotVisited(question_id, section_id, ansCounter);
                }
            });
        } catch (Exception e) {
            log("Exception: 6" + e.toString());
        }
    }
}
