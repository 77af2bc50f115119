/*
 * Bridges a WebView page to CZAnalysisFragment: each answer call records the option chosen for the
 * question at the fragment's ansCounter into selectedOption, grades it against ansArray into
 * resultant, and then has the fragment save the score for that index. The fragment owns the arrays
 * and the counter, so the index used is whatever ansCounter holds when the call arrives.
 */
package com.TalviMex.android.GATE.Jsinterfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;

public class CZAnalysisJavaScriptInterface
{
	/**
	 * Used only to build toasts.
	 */
	Context mContext;
	CZAnalysisFragment tFrag;
	/** Instantiate the interface and set the context */
	public CZAnalysisJavaScriptInterface(Context c,
                                         CZAnalysisFragment testViewFragment) {
		mContext = c;
		tFrag = testViewFragment;
	}

	/** Show a toast from the web page */
	@JavascriptInterface
	public void showToast(String t)
	{
		Toast.makeText(mContext, t, Toast.LENGTH_SHORT).show();

	}

	/** resultant: 1 = correct, 2 = wrong, 0 = unattempted */
	@JavascriptInterface
	public void setSelectedOption(String st) 
	{
		// An empty string is stored as "u", the unattempted marker, so the check below grades it
		// 0.
		if(st.length()>0)
			tFrag.selectedOption[tFrag.ansCounter] = st;
		else
			tFrag.selectedOption[tFrag.ansCounter] = "u";

		if(!tFrag.selectedOption[tFrag.ansCounter].equalsIgnoreCase("u"))
		{
			// The comparison ignores case, so "b" matches a stored answer of "B".
			if(st.equalsIgnoreCase(tFrag.ansArray[tFrag.ansCounter]))
				tFrag.resultant[tFrag.ansCounter] = 1;
			else
				tFrag.resultant[tFrag.ansCounter] = 2;
		}
		else
			tFrag.resultant[tFrag.ansCounter] = 0;

		// Runs after resultant is set, so the saved score includes this grading.
		tFrag.saveScore(tFrag.ansCounter);
	}

	/** Checked options are joined with '^' before comparing with the answer */
	@JavascriptInterface
	public void setCheckedOption(String st) 
	{
		// Each character is one option, so "ac" becomes "a^c" and "b" stays "b".
		char [] s = st.toCharArray();
		String selectedOption = "";
		for(int i=0;i<s.length; i++)
		{
			if(i != 0)
				selectedOption = selectedOption.concat("^");
			selectedOption = selectedOption.concat(String.valueOf(s[i]));
		}

		if(st.length()>0)
			tFrag.selectedOption[tFrag.ansCounter] = selectedOption;
		else
			tFrag.selectedOption[tFrag.ansCounter] = "u";

		if(!tFrag.selectedOption[tFrag.ansCounter].equalsIgnoreCase("u"))
		{
			if(selectedOption.equalsIgnoreCase(tFrag.ansArray[tFrag.ansCounter]))
				tFrag.resultant[tFrag.ansCounter] = 1;
			else
				tFrag.resultant[tFrag.ansCounter] = 2;
		}
		else
			tFrag.resultant[tFrag.ansCounter] = 0;

		tFrag.saveScore(tFrag.ansCounter);
	}

	@JavascriptInterface
	public void insertAns(String st) 
	{
		// Stored as given with no grading, so resultant keeps its earlier value.
		tFrag.selectedOption[tFrag.ansCounter] = st;

		tFrag.saveScore(tFrag.ansCounter);
	}
}
