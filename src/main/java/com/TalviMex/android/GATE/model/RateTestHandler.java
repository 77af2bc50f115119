package com.TalviMex.android.GATE.model;

/**
 * One feedback option of the test rating screen, for a star rating and mock or non-mock tests.
 */
public class RateTestHandler {
    private int id;
    private String feedback_txt;
    private int rating;
    private int is_mock;
    private boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setFeedback_txt(String feedback_txt) {
        this.feedback_txt = feedback_txt;
    }

    public String getFeedback_txt() {
        return feedback_txt;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
