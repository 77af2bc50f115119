/*
 * Holds one challenge entry for a test topper: the challenge, topper and test ids and names, an
 * image, accepters, a category, an opponent count and the user's current score. Each accessor just
 * reads or writes its field.
 */
package com.TalviMex.android.GATE.model;

public class BeatTopperHandler {

    String topperName;
    String testId;
    String testName;
    String topperImage;
    /**
     * challenegId is reached through getChallenegId and setChallenegId, spelled the same way;
     * accepters is a single string, not a list.
     */
    String challenegId, topperId, accepters, whichCat;
    /**
     * The only numeric field; it reads 0 until setTopperOpponents runs, while the string fields
     * read null.
     */
    int topperOpponents;
    String score;//current test score of user

    public String getChallenegId() {
        return challenegId;
    }

    public void setChallenegId(String challenegId) {
        this.challenegId = challenegId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String scr) {
        this.score = scr;
    }

    public void setTopperId(String tid) {
        this.topperId = tid;
    }

    public void setAccepters(String acpters) {
        this.accepters = acpters;
    }

    public void setWhichCat(String category) {
        this.whichCat = category;
    }

    public void setTopperName(String name) {
        this.topperName = name;
    }

    public void setTopperOpponents(int opponent) {
        this.topperOpponents = opponent;
    }

    public void setTestId(String tId) {
        this.testId = tId;
    }

    public void setTestName(String tName) {
        this.testName = tName;
    }

    public void setTopperImage(String image) {
        this.topperImage = image;
    }

    public String getTopperId() {
        return topperId;
    }

    public String getTopperName() {
        return topperName;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public int getTopperOpponents() {
        return topperOpponents;
    }

    public String getWhichCat() {
        return whichCat;
    }

    public String getTopperImage() {
        return topperImage;
    }

    public String getAccepters() {
        return accepters;
    }

}
