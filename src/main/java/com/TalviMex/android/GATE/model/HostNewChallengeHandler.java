/*
 * Mutable record of one played challenge, filled through setters and read through getters with no
 * validation. The String fields start null, and rank and playAgain start at 0.
 */
package com.TalviMex.android.GATE.model;

/**
 * One played challenge (host list and challenge history). Each pair of accessor names the
 * callers use (setChallengeId / setChallenge_id, getttakenid / getTtakenid) shares one field.
 */
public class HostNewChallengeHandler {
    private String challenge_id;
    private String ttakenid;
    /**
     * rank and playAgain are plain ints, so a real 0 cannot be told apart from a value that was
     * never set.
     */
    private int rank;
    private String testId;
    private String testName;
    private String opponent;
    private int playAgain;
    private String category_id;
    private String date;
    private String cat_name;

    /**
     * Writes the same field as setChallenge_id, so when both are called, the later call decides
     * what either getter returns.
     */
    public void setChallengeId(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public String getChallengeId() {
        return challenge_id;
    }

    public String getChallenge_id() {
        return challenge_id;
    }

    public void setttakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    /**
     * getttakenid and getTtakenid both return ttakenid, which only setttakenid writes.
     */
    public String getttakenid() {
        return ttakenid;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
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

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setPlayAgain(int playAgain) {
        this.playAgain = playAgain;
    }

    public int getPlayAgain() {
        return playAgain;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_name() {
        return cat_name;
    }
}
