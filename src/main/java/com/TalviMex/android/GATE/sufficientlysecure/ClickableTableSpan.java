/*
 * Abstract clickable span that holds a table's HTML string through a setter and getter, with
 * subclasses supplying fresh copies via newInstance.
 */
package com.TalviMex.android.GATE.sufficientlysecure;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {
    
    protected String mTableHtml;
    
    public void setTableHtml(String html) {
        mTableHtml = html;
    }
    
    public String getTableHtml() {
        return mTableHtml;
    }

    public abstract ClickableTableSpan newInstance();

}
