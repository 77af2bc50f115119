/*
 * Relays answer events from a WebView page into the per-question arrays of a ChallengeTestView.
 * Each answer call writes selectedOption and resultant at the fragment's current ansCounter and
 * compares against ansArray at that same index. The fragment must therefore point ansCounter at
 * the shown question before the page reports an answer, and all three arrays must be long enough
 * for that index.
 */
package com.TalviMex.android.GATE.Jsinterfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.GATE.challengezone.fragments.ChallengeTestView;

public class ChallengeJavaScriptInterface {
    Context mContext;
    ChallengeTestView ctFrag;
    public ChallengeJavaScriptInterface(Context c, ChallengeTestView ctFrag) {
        mContext = c;
        this.ctFrag=ctFrag;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores a single-choice answer, with an empty string saved as "u". resultant becomes 1 when
     * st equals the answer key ignoring case, 2 when it differs, and 0 when st is empty or "u".
     * For example, key "b" with st "B" gives 1. st must be non-null, since length() is called
     * first.
     */
    @JavascriptInterface
    public void setSelectedOption(String st){
        if(st.length()>0){
            ctFrag.selectedOption[ctFrag.ansCounter]=st;
        }else{
            ctFrag.selectedOption[ctFrag.ansCounter]="u";
        }
        if(st.length()>0 && !st.equalsIgnoreCase("u")){
            if(st.equalsIgnoreCase(ctFrag.ansArray[ctFrag.ansCounter])){
                ctFrag.resultant[ctFrag.ansCounter]=1;
            }else {
                ctFrag.resultant[ctFrag.ansCounter]=2;
            }
        }else {
            ctFrag.resultant[ctFrag.ansCounter]=0;
        }
    }
    /**
     * Joins the characters with carets, so "ACD" becomes "A^C^D", then stores and scores it like
     * setSelectedOption. Keys in ansArray must use that caret form to match.
     */
    @JavascriptInterface
    public void setCheckedOption(String st){
        // st is UABCDEFUZY
        // S is U^A^B^C^D^E^F^U^Z^Y
        char[] chars = st.toCharArray();
        String s="";
        for(int i=0; i<chars.length;i++){
            if(i!=0){
                s=s.concat("^");
            }
            s=s.concat(String.valueOf(chars[i]));
        }

        if(st.length()>0){
            ctFrag.selectedOption[ctFrag.ansCounter]=s;
        }else{
            ctFrag.selectedOption[ctFrag.ansCounter]="u";
        }

        if(st.length()>0 && !s.equalsIgnoreCase("u")){
            if(s.equalsIgnoreCase(ctFrag.ansArray[ctFrag.ansCounter])){
                ctFrag.resultant[ctFrag.ansCounter]=1;
            }else {
                ctFrag.resultant[ctFrag.ansCounter]=2;
            }
        }else {
            ctFrag.resultant[ctFrag.ansCounter]=0;
        }
    }
    /**
     * Stores st exactly as given, with no "u" substitution and no change to resultant.
     */
    @JavascriptInterface
    public void insertAns(String st){
        ctFrag.selectedOption[ctFrag.ansCounter]=st;
    }

}
