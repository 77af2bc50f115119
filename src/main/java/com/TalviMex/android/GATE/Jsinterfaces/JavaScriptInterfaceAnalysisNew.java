/*
 * Gives a WebView page control of a TestViewFragmentNew analysis screen. The page calls these
 * methods to show or hide answer widgets, set question text, button states and answer status,
 * record answers and scores, save the resume position to the database, and close the screen.
 * Bridge methods run on a WebView background thread, so view changes such as visibility, text and
 * colors are posted with runOnUiThread. Methods that only change fragment fields or arrays act
 * directly. The three answer methods index the fragment's arrays at its current ansCounter, which
 * saveInDB can move, and each calls saveScore afterwards.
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
import com.TalviMex.android.GATE.analytics.TestViewFragmentNew;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

public class JavaScriptInterfaceAnalysisNew {
    Context mContext;
    TestViewFragmentNew tFragNew;
    /**
     * The last toast shown, kept so that the next showToast can cancel it.
     */
    Toast toast;
    /**
     * Holds the descriptive answer text that hideComponents captures just before hiding that
     * field. It starts empty.
     */
    String textboxresult = "";

    public JavaScriptInterfaceAnalysisNew(Context c, TestViewFragmentNew tFragNew) {
        mContext = c;
        this.tFragNew = tFragNew;

    }

    /**
     * Cancels any toast still showing so that messages replace each other instead of queueing.
     * Each new toast is long and centered.
     */
    @JavascriptInterface
    public void showToast(String toastMessage) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Scrolls the passage WebView back to its top-left corner on the main thread.
     */
    @JavascriptInterface
    public void scroll() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });
    }

    /**
     * Shows the descriptive answer field filled with val. The try covers only posting the
     * Runnable; anything thrown inside run happens later on the main thread.
     */
    @JavascriptInterface
    public void descriptiveQue(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());
        }
    }

    /**
     * Reveals the fraction container and enables both its numerator and denominator inputs.
     */
    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }

    /**
     * Updates the resume_question row for this user and test with the three counters, then copies
     * them into the fragment. The fragment fields change only if the database update returns
     * without throwing. Otherwise a log line is written and the old counters stay in place.
     */
    @JavascriptInterface
    public void saveInDB(int ansCounter, int sectionCounter, int inSectionCounter) {
        try {
            String userId = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");

            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ansCounter);
            cv.put("section_counter", sectionCounter);
            cv.put("insection_counter", inSectionCounter);
            tFragNew.dbhelper.updateRecords("resume_question", cv,
                    "user_id= ? AND test_id= ?",
                    new String[]{String.valueOf(userId), String.valueOf(tFragNew.testId)});
            tFragNew.ansCounter = ansCounter;
            tFragNew.sectionCounter = sectionCounter;
            tFragNew.inSectionCounter = inSectionCounter;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    /**
     * Messages over 4000 characters are split. For example, 9000 characters log as slices 0–4000,
     * 4000–8000 and 8000–9000. A message of exactly 4000 characters goes out in one call.
     */
    @JavascriptInterface
    public void log(String logMsg) {
        // logcat truncates long lines, so log in chunks of 4000 characters
        if (logMsg.length() > 4000) {
            for (int i = 0; i < logMsg.length();) {
                if (i + 4000 < logMsg.length()) {
                    Log.e("JS log", " " + logMsg.substring(i, i + 4000));
                } else {
                    Log.e("JS log", " " + logMsg.substring(i, logMsg.length()));
                }

                i += 4000;
            }
        } else {
            Log.e("JS log", logMsg);
        }
    }

    /**
     * Returns the external storage path from the shared utility for this activity.
     */
    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    /**
     * Captures the descriptive answer text into textboxresult before hiding that field, then hides
     * the fraction and passage views if they are visible.
     */
    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }

                if (tFragNew.fraction.getVisibility() == View.VISIBLE) {
                    tFragNew.fraction.setVisibility(View.GONE);
                }

                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets the question text view on the main thread.
     */
    @JavascriptInterface
    public void setQueText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.Question.setText(text);
            }
        });
    }

    /**
     * Colors the mark control red when the question is marked and white otherwise.
     */
    @JavascriptInterface
    public void setQuesMark(final boolean val) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (val) {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
            }
        });
    }

    /**
     * Finishes the hosting activity directly from the bridge thread.
     */
    @JavascriptInterface
    public void finish() {
        tFragNew.getActivity().finish();
    }

    @JavascriptInterface
    public String timeCalculate(long time) {
        return CommonUtilities.timeCalculate(time);
    }

    /**
     * Shows a dialog with an empty title and msg as the body; its click listener finishes the
     * activity.
     */
    @JavascriptInterface
    public void closeTest(final String msg) {
        CommonUtilities.showDialog(tFragNew.getActivity(), "", msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFragNew.getActivity().finish();
            }
        }, 1, 0);
    }

    /**
     * A single answer is stored, or stored as "u" when empty. resultant is 1 when it matches the
     * key at ansCounter ignoring case, 2 when it does not, and 0 for empty or "u". saveScore then
     * runs for that index.
     */
    @JavascriptInterface
    public void setSelectedOption(String st) {
        if (st.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = st;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        if (st.length() > 0 && !st.equalsIgnoreCase("u")) {
            if (st.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    /**
     * Caret-joins the characters, so "ACE" becomes "A^C^E", and then stores and scores the result
     * as setSelectedOption does. A lone "u" becomes "u" and scores 0.
     */
    @JavascriptInterface
    public void setCheckedOption(String st) {
        // st is UABCDEFUZY
        // S is U^A^B^C^D^E^F^U^Z^Y
        char[] chars = st.toCharArray();
        String s = "";
        for (int i = 0; i < chars.length; i++) {
            if (i != 0) {
                s = s.concat("^");
            }
            s = s.concat(String.valueOf(chars[i]));
        }

        if (st.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = s;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }

        if (s.length() > 0 && !s.equalsIgnoreCase("u")) {
            if (s.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    /**
     * Stores st unchanged, without "u" substitution or a resultant update, then saves the score.
     */
    @JavascriptInterface
    public void insertAns(String st) {
        tFragNew.selectedOption[tFragNew.ansCounter] = st;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    /**
     * Only logs how many elements the page passed in.
     */
    @JavascriptInterface
    public void getArray(String[] str) {
        log("" + str.length);
    }

    /**
     * Calls the fragment's finishInBetween only while finishAlert is not showing, so repeated
     * calls do not stack a second alert.
     */
    @JavascriptInterface
    public void finishInBetween() {
        if (!tFragNew.finishAlert.isShowing()) {
            tFragNew.finishInBetween();
        }
    }

    /**
     * Updates the label only when the new text differs ignoring case.
     */
    @JavascriptInterface
    public void setNextButtonText(final String txt) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(tFragNew.next.getText().toString().equalsIgnoreCase(txt))) {
                    tFragNew.next.setText(txt);
                }
            }
        });
    }

    /**
     * Sets enabled and clickable together, with dark text when enabled and light grey when
     * disabled.
     */
    @JavascriptInterface
    public void enableDisableNextButton(final boolean flag) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.next.setEnabled(flag);
                tFragNew.next.setClickable(flag);
                tFragNew.next.setTextColor(Color.parseColor(flag ? "#444444" : "#ADADAD"));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean flag) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(flag);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String dialogText, final String dialogTitle) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageDialog(dialogText, dialogTitle);
            }
        });
    }

    /**
     * Makes the passage view visible. hideComponents and hideButtonsAudio hide it again.
     */
    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });

    }

    //  SHOW AUDIO PLAY BUTTONS
    @JavascriptInterface
    public void audioUrls(final String que_audio, final String user_ans_audio, final String sugg_ans_txt) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (que_audio.trim().length() != 0) {
                    tFragNew.que_audio = que_audio;

                    if (tFragNew.que_hide_btn.getVisibility() == View.GONE) {
                        tFragNew.que_audio_btn.setVisibility(View.VISIBLE);
                    } else {
                        tFragNew.que_audio_btn.setVisibility(View.GONE);
                    }
                }

                if (user_ans_audio.trim().length() != 0) {
                    tFragNew.your_response = user_ans_audio;
                    if (tFragNew.your_response_hide_btn.getVisibility() == View.GONE) {
                        tFragNew.your_response_btn.setVisibility(View.VISIBLE);
                    } else {
                        tFragNew.your_response_btn.setVisibility(View.GONE);
                    }
                }

                if (sugg_ans_txt.trim().length() != 0) {

                    tFragNew.suggestion_txt = sugg_ans_txt;
                    tFragNew.suggested_answer_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the three answer buttons when they exist, and hides the passage view if it is visible.
     */
    @JavascriptInterface
    public void hideButtonsAudio() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (tFragNew.que_audio_btn != null) {
                    tFragNew.que_audio_btn.setVisibility(View.GONE);
                }
                if (tFragNew.your_response_btn != null) {
                    tFragNew.your_response_btn.setVisibility(View.GONE);
                }
                if (tFragNew.suggested_answer_btn != null) {
                    tFragNew.suggested_answer_btn.setVisibility(View.GONE);
                }
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows status in color, a string that Color.parseColor must accept such as "#FF0000", and
     * always stores question_id. The mark-as-correct layer is shown only for an "Incorrect"
     * status, ques_type 3, and a category id matching neither listed value; otherwise it is
     * hidden.
     */
    @JavascriptInterface
    public void setAnsStatusText(final String status, final String color,
                                 final int ques_type, final String question_id) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.ans_status.setText(status);
                    tFragNew.ans_status.setTextColor(Color.parseColor(color));
                    tFragNew.ans_status.setVisibility(View.VISIBLE);

                    tFragNew.marksAsCorrectQuesId = question_id;
                    if (status.equalsIgnoreCase("Incorrect") && ques_type == 3 &&
                            !tFragNew.marksAsCorrectCatId.equalsIgnoreCase("107197") && !tFragNew.marksAsCorrectCatId.equalsIgnoreCase("100240")) {
                        tFragNew.markAsCorrectLayer.setVisibility(View.VISIBLE);
                    } else {
                        tFragNew.markAsCorrectLayer.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the fragment's two arrays with the ones from the page, on the bridge thread.
     */
    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOption, boolean[] markQues) {
        tFragNew.selectedOption = selectedOption;
        tFragNew.markQues = markQues;
    }
    /**
     * Calls sectionTrack on the bridge thread, unlike openQuestionTrack, which posts to the main
     * thread.
     */
    @JavascriptInterface
    public void openSectionTrack() {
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
        } catch (Exception ignored) {

        }
    }

    /**
     * Calls the size helper twice, once for the log line and once for the return value. Any
     * exception is logged and yields 0.
     */
    @JavascriptInterface
    public int getImageWH(String uri) {
        try {
            log("uri " + uri + " width " + CommonUtilities.getDropboxIMGSize(uri));
            return CommonUtilities.getDropboxIMGSize(uri);
        } catch (Exception e) {
            log("Exception: 8" + e.toString());
            return 0;
        }
    }
}
