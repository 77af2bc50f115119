/*
 * Holds one question's display state for the tracking lists: a label, an attempt string, a
 * drawable resource id and int status flags. TrackingAdapter reads the label, attempt string and
 * image. TrackingAdapterDeisgn reads the label, the attempt string and the not_answered,
 * mark_as_review and mark_ans_review flags, treating the value 1 as set.
 */
package com.TalviMex.android.GATE.testplatform;

public class SaveCurrentState {
    /**
     * Starts as an empty string, so getSectionName returns "" rather than null until
     * setSectionNumber is called.
     */
    private String section = "";
    private  String attempt = "";
    /**
     * Zero means no image; TrackingAdapter then paints the row's mark view white instead of
     * setting a resource.
     */
    private int resId = 0 ;
    /**
     * These flags default to 0; the design adapter changes a row's look only when a flag is
     * exactly 1.
     */
    int mark_as_review, not_answer_string, not_answered, answered,not_visited;
    int mark_ans_review;

    public int getNot_answer_string() {
        return not_answer_string;
    }

    public void setNot_answer_string(int not_answer_string) {
        this.not_answer_string = not_answer_string;
    }

    public int getNot_answered() {
        return not_answered;
    }

    public void setNot_answered(int not_answered) {
        this.not_answered = not_answered;
    }

    public int getAnswered() {
        return answered;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }

    public int getNot_visited() {
        return not_visited;
    }

    public void setNot_visited(int not_visited) {
        this.not_visited = not_visited;
    }

    public int getMark_as_review() {
        return mark_as_review;
    }

    public void setMark_as_review(int mark_as_review) {
        this.mark_as_review = mark_as_review;
    }

    public int getMark_ans_review() {
        return mark_ans_review;
    }

    public void setMark_ans_review(int mark_ans_review) {
        this.mark_ans_review = mark_ans_review;
    }

    /**
     * Writes the same field that getSectionName returns, so the label given here is what the
     * adapters display.
     */
    public void setSectionNumber(String number){
        section = number;
    }
    public String getSectionName(){
        return section;
    }
    public void setAttempt(String yesno){
        attempt = yesno;
    }
    public String getAttempt(){
        return attempt;
    }
    public void setImage(int resId){
        this.resId = resId ;
    }
    public int getImage(){
        return  resId;
    }
}
