/*
 * Exposes methods to the JavaScript of the test page shown in ChallengeTestView's passageWV,
 * letting the page drive native widgets, read answers typed into them, record grading and
 * progress, and close the activity. Methods that touch views post their work with runOnUiThread,
 * because bridge calls arrive on a background thread, while methods that only read or write
 * fragment fields run directly. Answers flow both ways: the page pulls values through getters such
 * as getFractionAnswer and getGridQueAns, and getDescriptiveAnswer pushes typed text back by
 * calling saveDescAnswer in the page. The fragment holds the shared state, including the answer
 * arrays indexed by ansCounter.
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
import com.TalviMex.android.GATE.challengezone.fragments.ChallengeTestView;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CZJavaScriptInterfaceNew
{
	Context mContext;
	ChallengeTestView tFragNew;
	/**
	 * The last toast shown, kept so that a new message can cancel it instead of queueing behind
	 * it.
	 */
	Toast toast;
	/**
	 * Text of the descriptive box, captured by hideComponents just before the box is hidden.
	 */
	String textboxresult = "";
	public CZJavaScriptInterfaceNew(Context c,
                                    ChallengeTestView testViewFragment)
	{
		mContext = c;
		tFragNew = testViewFragment;
	}

	/** Show a toast from the web page */
	@JavascriptInterface
	public void showToast(String t)
	{
		if(toast != null)
			toast.cancel();
		toast = Toast.makeText(mContext, t, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	/**
	 * Always returns "u" at once; the typed text reaches the page later through saveDescAnswer,
	 * and only when the box is visible and not empty.
	 */
	@JavascriptInterface
	public String getDescriptiveAnswer(int ansCounter)
	{
		try {
			final int ansCounter2 = ansCounter;
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(tFragNew.descriptiveAns.getVisibility() == View.VISIBLE)
					{
					if( tFragNew.descriptiveAns.length() != 0 )
					{
						String s = tFragNew.descriptiveAns.getText().toString().trim();
						// JSONObject.quote escapes the text into a valid JavaScript string
						// literal, so quotes and newlines cannot break the call.
						tFragNew.passageWV.loadUrl("javascript:saveDescAnswer("+ansCounter2+","+JSONObject.quote(s)+")");
						// Clearing the box after sending means the next question starts empty and
						// the same text is not sent twice.
						tFragNew.descriptiveAns.setText("");
					}
				   }
				}
			});
	     } catch (Exception e) {
	    	 log("Exception in getDescriptiveAnswer "+e.toString());
	     }
		return "u";
	}

	@JavascriptInterface
	public void scroll()
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tFragNew.passageWV.scrollTo(0, 0);
			}
		});
	}

	@JavascriptInterface
	public void descriptiveQue(final String val, final String disable)
	{
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
					tFragNew.descriptiveAns.setText(val);
					// parseBoolean gives true only for "true" in any case, so every other value,
					// null included, leaves the box disabled.
					tFragNew.descriptiveAns.setEnabled(Boolean.parseBoolean(disable));
					log("Exception in descriptiveQue "+disable);
				}
			});
	    	} catch (Exception e) {
	     	 log("Exception in descriptiveQue "+e.toString());
	 }
	}

	@JavascriptInterface
	public void setupFractionQue()
	{//fractionNum,fractionDen
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Both fields are enabled here because getFractionAnswer reads them later.
				tFragNew.fraction.setVisibility(View.VISIBLE);
				tFragNew.fractionNum.setEnabled(true);
				tFragNew.fractionDen.setEnabled(true);
			}
		});
	}

	/**
	 * Stores the resume position for this user and test in the resume_question row, then mirrors
	 * it into the fragment.
	 */
	@JavascriptInterface
	public void saveInDB(int ansCounter, int sectionCounter, int inSectionCounter)
	{
		try {
			String user_id = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
			ContentValues cval = new ContentValues();
			cval.put("ans_counter", ansCounter);
			cval.put("section_counter", sectionCounter);
			cval.put("insection_counter", inSectionCounter);
			tFragNew.dbhelper.updateRecords("resume_question", cval, "user_id= '"+user_id+"'"+" AND test_id= '"+tFragNew.testId+"'", null);
			// These fields are set only after the update succeeds; if it throws, the catch skips
			// them and the fragment keeps its old position.
			tFragNew.ansCounter = ansCounter;
			tFragNew.sectionCounter = sectionCounter;
			tFragNew.inSectionCounter = inSectionCounter;
		} catch (Exception e) {
			log("Error in RESUME_QUESTION while saving ");
		}
	}

	/** Logs in chunks of 4000 characters so long messages are not truncated */
	@JavascriptInterface
	public void log(String st)
	{
		// Messages over 4000 characters are split into pieces that each fit in one log entry.
		if(st.length() > 4000)
		{
			// For 9000 characters this logs 0–4000, 4000–8000, and then 8000–9000 through the else
			// branch.
			for(int i=0; i<st.length(); i = i + 4000)
			{
				if((i+4000) < st.length())
				{
					Log.e("JS log", " "+st.substring(i, i+4000));
				}
				else
				{
					Log.e("JS log", " "+st.substring(i, st.length()));
				}
			}
		}
		else 
		{
			Log.e("JS log", st);
		}
	}


	@JavascriptInterface
	public String getexternalPath()
	{
		return CommonUtilities.externalPath(tFragNew.getActivity());
	}

	@JavascriptInterface
	public void hideComponents()
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(tFragNew.descriptiveAns.getVisibility() == View.VISIBLE)
		    	{
		    		// Saved before hiding, so the typed text is still available after the box is
		    		// gone.
		    		textboxresult = tFragNew.descriptiveAns.getText().toString();
					tFragNew.descriptiveAns.setVisibility(View.GONE);
		    	}
		    	if(tFragNew.txtanswergrid.getVisibility() == View.VISIBLE)
		    	{
		    		tFragNew.txtanswergrid.setVisibility(View.GONE);
		    	}
		    	if(tFragNew.fraction.getVisibility() == View.VISIBLE)
		    	{
		    		tFragNew.fraction.setVisibility(View.GONE);
		    	}
		    	if(tFragNew.viewPass.getVisibility() == View.VISIBLE)
				{
					tFragNew.viewPass.setVisibility(View.GONE);
				}
			}
		});


	}


	@JavascriptInterface
	public void gridQue(String que_object,String user_ans)
	{
		// "u" and "undefined" mean there is no saved answer, so the four grid fields keep their
		// values.
		if(!"u".equals(user_ans) && !"undefined".equals(user_ans))
        {
        	// The first three characters go one each into strgridans1 to 3, and index 3 onward
        	// goes into strgridans4, so "12.5" becomes "1", "2", ".", "5".
        	for (int i = 0; i < user_ans.length(); i++) {
        		if(i == 0)
        		{
        			tFragNew.strgridans1 = user_ans.substring(i, 1).toString();
        		}else if(i == 1){
        			tFragNew.strgridans2 = user_ans.substring(i, 2).toString();
        		}else if(i == 2){
        			tFragNew.strgridans3 = user_ans.substring(i, 3).toString();
        		}else if(i == 3){
        			tFragNew.strgridans4 = user_ans.substring(i).toString();
        		}
        	}
        }
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
			}
		});
    	try {
			// If the JSON fails to parse, the error is ignored and testObj keeps its previous
			// value.
			JSONObject que = new JSONObject(que_object);
			tFragNew.testObj = que;
		} catch (Exception e) {

		}

	}

	@JavascriptInterface
	public String getGridQueAns()
	{
		// Empty means nothing was entered; otherwise the answer is returned once, and it and the
		// four grid strings are cleared so the next question starts blank.
		if(tFragNew.grid_final_ans.length() == 0)
		{
			return "u";
		}
		else
		{
			String gridans = tFragNew.grid_final_ans;
			tFragNew.grid_final_ans = "";
			//for text
			tFragNew.strgridans1 = "";
			tFragNew.strgridans2 = "";
			tFragNew.strgridans3 = "";
			tFragNew.strgridans4 = "";
			log("grid ans = "+gridans);
			return gridans;
		}
	}

	@JavascriptInterface
	public String getFractionAnswer()
	{
		String last = tFragNew.fractionNum.getText().toString().trim();
		String denominator = tFragNew.fractionDen.getText().toString().trim();
		// Numerator "3" and denominator "4" give "3^4"; if only one field is filled, the other
		// side is empty, as in "^4".
		String is = last+"^"+denominator;
		// "u" is returned only when both fields are empty.
		if(last.length() == 0 && denominator.length() == 0)
		{
			return "u";
		}
		else
		{
			return is;
		}
	}

	@JavascriptInterface
	public void setQueText(final String text)
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tFragNew.Question.setText(text);
			}
		});
	}

	@JavascriptInterface
	public void setQuesMark(final boolean mark_question)
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Red marks a flagged question and white an unflagged one.
				if(mark_question)
					tFragNew.mark_question.setTextColor(ContextCompat.getColor(mContext, R.color.red));
				else
					tFragNew.mark_question.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			}
		});
	}

	@JavascriptInterface
	public void finish()
	{
		tFragNew.getActivity().finish();
	}


	@JavascriptInterface
	public String timeCalculate(long millis) 
	{
		return CommonUtilities.timeCalculate(millis);
	}

	@JavascriptInterface
	public void closeTest(String msg)
	{
		// The activity ends only when the dialog's button is clicked.
		CommonUtilities.showDialog(tFragNew.getActivity(), "", msg, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tFragNew.getActivity().finish();
			}
		}, 0, 0);
	}

	/** resultant: 1 = correct, 2 = wrong, 0 = unattempted */
	@JavascriptInterface
	public void setSelectedOption(String st) 
	{
		// Grades the same way as the analysis interface but saves no score here.
		if(st.length()>0)
			tFragNew.selectedOption[tFragNew.ansCounter] = st;
		else
			tFragNew.selectedOption[tFragNew.ansCounter] = "u";

		if(!tFragNew.selectedOption[tFragNew.ansCounter].equalsIgnoreCase("u"))
		{
			if(st.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter]))
				tFragNew.resultant[tFragNew.ansCounter] = 1;
			else
				tFragNew.resultant[tFragNew.ansCounter] = 2;
		}
		else
			tFragNew.resultant[tFragNew.ansCounter] = 0;
	}

	/** Checked options are joined with '^' before comparing with the answer */
	@JavascriptInterface
	public void setCheckedOption(String st) 
	{
		// Joins characters with '^' so that "ac" becomes "a^c" before it is compared with
		// ansArray.
		char [] s = st.toCharArray();
		String selectedOption = "";
		for(int i=0;i<s.length; i++)
		{
			if(i != 0)
				selectedOption = selectedOption.concat("^");
			selectedOption = selectedOption.concat(String.valueOf(s[i]));
		}

		if(st.length()>0)
			tFragNew.selectedOption[tFragNew.ansCounter] = selectedOption;
		else
			tFragNew.selectedOption[tFragNew.ansCounter] = "u";

		if(!tFragNew.selectedOption[tFragNew.ansCounter].equalsIgnoreCase("u"))
		{
			if(selectedOption.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter]))
				tFragNew.resultant[tFragNew.ansCounter] = 1;
			else
				tFragNew.resultant[tFragNew.ansCounter] = 2;
		}
		else
			tFragNew.resultant[tFragNew.ansCounter] = 0;
	}

	@JavascriptInterface
	public void insertAns(String st) 
	{
		// Stored raw, and resultant is not updated.
		tFragNew.selectedOption[tFragNew.ansCounter] = st;
	}

	@JavascriptInterface
	public void descriptiveQuePTEfor10(final String que_object)
	{
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Locks back, menu and marking, and shows a read-only multi-line box before
					// the fragment renders the writing question.
					tFragNew.back.setEnabled(false);
					tFragNew.menu.setEnabled(false);
					tFragNew.mark_question.setEnabled(false);
					tFragNew.descriptiveAns.setMinLines(3);
					// Unlike the essay setup, this explicitly turns off single-line mode.
					tFragNew.descriptiveAns.setSingleLine(false);
					tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
					tFragNew.descriptiveAns.setEnabled(false);
					tFragNew.viewPteWriting(que_object);
				}
			});
		} catch (Exception e) {
		}
	}
	@JavascriptInterface
	public void descriptiveQuePTEforEssay(final String que_object)
	{
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					tFragNew.back.setEnabled(false);
					tFragNew.menu.setEnabled(false);
					tFragNew.mark_question.setEnabled(false);
					tFragNew.descriptiveAns.setMinLines(3);
					tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
					tFragNew.descriptiveAns.setEnabled(false);
					tFragNew.viewPteWritingforEssay(que_object);
				}
			});
		} catch (Exception e) {
		}
	}
	@JavascriptInterface
	public void saveScoreNew(String selectedOpt, boolean question, String questionId, boolean nextCall, int queInspan)
	{
		// The activity closes only when nextCall is true and the fragment returns 1.
		int sts = tFragNew.saveScoreNew(selectedOpt, question, questionId, queInspan);
		if(nextCall)
		{
			if(sts == 1)
				finish();
		}
	}

	@JavascriptInterface
	public void saveTestInfo(  int totalSections,
			int totalQuestions,
			int totalscore, int attempted,
			int correct, float score)
	{
		// When the fragment reports finish, the page's saveTestDetails function is run in the
		// WebView on the UI thread.
		boolean finish = tFragNew.saveTestInfo(totalSections, totalQuestions, totalscore, attempted, correct, score);
		if(finish)
		{
					tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");
				}
			});
					}
	}
	@JavascriptInterface
	public void saveScore(float score, int allcorrAnswer, double curQueRightMarks, double curQueWrongMarks) {
		try {
			// If the fragment's saveScore throws JSONException, the score and attempted labels are
			// not updated.
			tFragNew.saveScore(score, allcorrAnswer,curQueRightMarks,curQueWrongMarks);
			final float scoreVal = score;
			final int attemptedVal = allcorrAnswer;
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					tFragNew.my_score.setText(""+scoreVal);
					tFragNew.my_attempted.setText(""+attemptedVal);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void getArray(final String[] arr)
	{
		// Only the array's length is logged.
		log(""+arr.length);
	}

	@JavascriptInterface
	public void saveTestDetails(int totalQue, int[] resultant, String[] dbId, String[] countrignQuestionId, String[] selectedOption, int[] queSection, int[] queInspan, String[] markQues)
	{
		tFragNew.saveTestDetails(totalQue, resultant, dbId, countrignQuestionId, selectedOption, queSection, queInspan, markQues);
	}

	@JavascriptInterface
	public void finishInBetween()
	{
		// The check keeps a second finish dialog from opening while one is already showing.
		if(!tFragNew.finishAlert.isShowing())
			tFragNew.finishInBetween();
	}

	@JavascriptInterface
	public void setNextButtonText(final String st)
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// setText is skipped when the label already matches, ignoring case.
				if(!tFragNew.next.getText().toString().equalsIgnoreCase(st))
					tFragNew.next.setText(st);
			}
		});
	}

	@JavascriptInterface
	public void enableDisableBackButton(final boolean is_Enabled)
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tFragNew.back.setEnabled(is_Enabled);
			}
		});
	}

	@JavascriptInterface
	public void showPassageDialog(final String str)
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tFragNew.passageDialog(str);
			}
		});
	}

	@JavascriptInterface
	public void showPassageTextField()
	{
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tFragNew.viewPass.setVisibility(View.VISIBLE);
			}
		});
	}

	@JavascriptInterface
		public void setupPteSpeaking(final String que_object)
	{
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					tFragNew.back.setEnabled(false);
					tFragNew.menu.setEnabled(false);
					tFragNew.mark_question.setEnabled(false);
					// Sets the uploadZipFile flag before the speaking view is built, which
					// setupPteSpeaking does and playAudio does not.
					tFragNew.uploadZipFile = true;

					tFragNew.viewPteSpeaking(que_object);
				}
			});
		} catch (Exception e) {
		}
	}

@JavascriptInterface
	public void setupPTECoditions()
	{
		// Only locks back, menu and marking, and builds no question view.
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					tFragNew.back.setEnabled(false);
					tFragNew.menu.setEnabled(false);
					tFragNew.mark_question.setEnabled(false);


				}
			});
		} catch (Exception e) {
		}
	}
	@JavascriptInterface
		public void playAudio(final String que_object)
	{
		// Same lock and speaking view as setupPteSpeaking, but without setting uploadZipFile and
		// without a try block.
		tFragNew.getActivity().runOnUiThread(new Runnable() {
			public void run() {

				tFragNew.back.setEnabled(false);
				tFragNew.menu.setEnabled(false);
				tFragNew.mark_question.setEnabled(false);


				tFragNew.viewPteSpeaking(que_object);
			}
		});
	}

	@JavascriptInterface
	public void descriptiveQuePTE(final String que_object)
	{
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Shows a read-only box and then builds the speaking view for the question.
					tFragNew.back.setEnabled(false);
					tFragNew.menu.setEnabled(false);
					tFragNew.mark_question.setEnabled(false);
					tFragNew.descriptiveAns.setMinLines(3);
					tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
					tFragNew.descriptiveAns.setEnabled(false);
					tFragNew.viewPteSpeaking(que_object);
				}
			});
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void setSelectedOptionsAndMarkQue(String[] myarray1, boolean[] myarray2)
	{
			// Replaces the fragment's arrays with the page's arrays, so later indexing by
			// ansCounter reads the page's values.
			tFragNew.selectedOption = myarray1;
			tFragNew.markQues = myarray2;
	}

	@JavascriptInterface
	public void openSectionTrack()
	{
		tFragNew.sectionTrack();
	}

	@JavascriptInterface
	public void openQuestionTrack(final int arg)
	{
		try {
			tFragNew.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Runs on the UI thread, unlike openSectionTrack, which calls the fragment
					// directly.
					tFragNew.questionTrack(arg);
				}
			});
		} catch (Exception e) {
		}
	}
	@JavascriptInterface
	public int getImageWH(String url)
	{
		// Returns 0 if the size lookup throws; the lookup is run twice, once only for the log
		// line.
		int width = 0;
		try {
			log("uri "+url+" width "+CommonUtilities.getDropboxIMGSize(url));
			width = CommonUtilities.getDropboxIMGSize(url);
		} catch (Exception e) {
			log("Exception: 8"+e.toString());
		}
		return width;
	}
}
