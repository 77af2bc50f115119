/*
 * Lets a WebView page record answers into a CZAnalysisFragment's selectedOption and resultant
 * arrays at the fragment's current ansCounter. Each answer method finishes by calling saveScore
 * with that same index, after the arrays hold the new values. Since every method reads ansCounter
 * at call time, the fragment must update it before the page reports the next answer.
 */
package com.TalviMex.android.GATE.Jsinterfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;

public class JavaScriptInterface {
    Context mContext;
    CZAnalysisFragment tFrag;
    public JavaScriptInterface(Context c, CZAnalysisFragment tFrag) {
        mContext = c;
        this.tFrag=tFrag;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty answer is stored as "u". resultant records 1 for a case-insensitive match with
     * ansArray at ansCounter, 2 for a mismatch, and 0 when the answer is empty or "u". For
     * example, key "a" with st "A" gives 1. st must not be null.
     */
    @JavascriptInterface
    public void setSelectedOption(String st){
        if(st.length()>0){
            tFrag.selectedOption[tFrag.ansCounter]=st;
        }else{
            tFrag.selectedOption[tFrag.ansCounter]="u";
        }
        if(st.length()>0 && !st.equalsIgnoreCase("u")){
            if(st.equalsIgnoreCase(tFrag.ansArray[tFrag.ansCounter])){
                tFrag.resultant[tFrag.ansCounter]=1;
            }else {
                tFrag.resultant[tFrag.ansCounter]=2;
            }
        }else {
            tFrag.resultant[tFrag.ansCounter]=0;
        }
        tFrag.saveScore(tFrag.ansCounter);
    }
    /**
     * Each character is joined with "^", so "AB" becomes "A^B", before storing and scoring as in
     * setSelectedOption. s is empty only when st is, so the length test matches that case.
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
            tFrag.selectedOption[tFrag.ansCounter]=s;
        }else{
            tFrag.selectedOption[tFrag.ansCounter]="u";
        }

        if(s.length()>0 && !s.equalsIgnoreCase("u")){
            if(s.equalsIgnoreCase(tFrag.ansArray[tFrag.ansCounter])){
                tFrag.resultant[tFrag.ansCounter]=1;
            }else {
                tFrag.resultant[tFrag.ansCounter]=2;
            }
        }else {
            tFrag.resultant[tFrag.ansCounter]=0;
        }
        tFrag.saveScore(tFrag.ansCounter);
    }
    /**
     * Stores the raw string without "u" substitution or a resultant update, then saves the score.
     */
    @JavascriptInterface
    public void insertAns(String st){
        tFrag.selectedOption[tFrag.ansCounter]=st;
        tFrag.saveScore(tFrag.ansCounter);
    }
}
