/*
 * Mutable record of one stored test, with each field set and read back unchanged.
 */
package com.TalviMex.android.GATE.model;

/**
 * One downloaded test that can be taken offline.
 */
public class OfflineModel {
    /**
     * isMock and lang are ints that read 0 until set. No range is enforced, so any int is kept.
     */
    private int isMock;
    private int lang;
    /**
     * time and questions are text, so any count or duration in them has to be parsed by the
     * caller.
     */
    private String time;
    private String testId;
    private String testName;
    private String questions;

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getLang() {
        return lang;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getQuestions() {
        return questions;
    }
}
