/*
 * Mutable record of one upcoming challenge. Apart from tags, every field is a String or an int
 * that is stored and returned unchanged.
 */
package com.TalviMex.android.GATE.model;

import org.json.JSONArray;

/**
 * One upcoming challenge hosted by another user.
 */
public class UpcomingChallengeHandler {
    private String testId;
    private String testName;
    private String hostId;
    private String hostName;
    private String catId;
    private String catName;
    /**
     * questions is an int that reads 0 until set, so 0 cannot be told apart from a missing count.
     */
    private int questions;
    private String time;
    /**
     * setTags keeps the very JSONArray it is given and getTags returns that same object, so a
     * change made to the array elsewhere shows up here too.
     */
    private JSONArray tags;
    /**
     * chlng_id is a separate field from testId, and setting one never changes the other.
     */
    private String chlng_id;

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

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatName() {
        return catName;
    }

    public void setQuestions(int questions) {
        this.questions = questions;
    }

    public int getQuestions() {
        return questions;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTags(JSONArray tags) {
        this.tags = tags;
    }

    public JSONArray getTags() {
        return tags;
    }

    public void setChlng_id(String chlng_id) {
        this.chlng_id = chlng_id;
    }

    public String getChlng_id() {
        return chlng_id;
    }
}
