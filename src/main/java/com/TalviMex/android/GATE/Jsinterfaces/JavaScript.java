/*
 * Relays answer events from a WebView page into the answer arrays of a TestViewFragment. The page
 * calls setSelectedOption, setCheckedOption or insertAns, and each one writes at the fragment's
 * current ansCounter. Each then calls saveScore with that index, and the call comes after the
 * array writes so saveScore receives the updated entries. ansCounter must already point at the
 * shown question.
 */
package com.TalviMex.android.GATE.Jsinterfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.GATE.testplatform.TestViewFragment;

public class JavaScript{
    Context mContext;
    TestViewFragment tFrag;
    public JavaScript(Context c, TestViewFragment tFrag) {
        mContext = c;
        this.tFrag=tFrag;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * A single answer is saved as given, or as "u" when empty. resultant is 1 if it equals the key
     * at ansCounter ignoring case, 2 if not, and 0 for empty or "u". For example, key "c" with
     * answer "C" gives 1. st must be non-null.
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
     * Multi-select letters are caret-joined, so "BD" becomes "B^D", then stored and scored as
     * above. Matching keys in ansArray need the same caret form.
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

        if(st.length()>0 && !s.equalsIgnoreCase("u")){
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
     * Saves st unchanged, leaving resultant as it was, and still triggers saveScore.
     */
    @JavascriptInterface
    public void insertAns(String st){
        tFrag.selectedOption[tFrag.ansCounter]=st;
        tFrag.saveScore(tFrag.ansCounter);
    }
}
