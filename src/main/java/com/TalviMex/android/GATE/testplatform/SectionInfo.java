/*
 * Holds one section's settings as strings: name, question count, mark per correct answer, negative
 * mark and section time. Values are stored and returned as given, with no parsing or checks.
 */
package com.TalviMex.android.GATE.testplatform;

public class SectionInfo {

    /**
     * All fields stay null until their setters run.
     */
    String name;
    String quesCount;
    String correctMark;
    String negativeMark;
    String secTime;

    public String getSecTime() {
        return secTime;
    }

    public void setSecTime(String secTime) {
        this.secTime = secTime;
    }

    /**
     * Fills the name field that getSectionName returns.
     */
    public void setSectionName(String name) {
        this.name = name;
    }

    public void setQuesCount(String quesCount) {
        this.quesCount = quesCount;
    }

    public void setCorrectMark(String correctMark) {
        this.correctMark = correctMark;
    }

    public void setNegativeMark(String negativeMark) {
        this.negativeMark = negativeMark;
    }

    public String getSectionName() {
        return name;
    }

    public String getQuesCount() {
        return quesCount;
    }

    public String getCorrectMark() {
        return correctMark;
    }

    public String getNegativeMark() {
        return negativeMark;
    }
}
