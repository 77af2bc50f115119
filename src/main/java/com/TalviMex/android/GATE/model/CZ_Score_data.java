/*
 * Holds one row of a score listing: user name and id, rank, attempts, accuracy, correct answers,
 * score and image, all as strings set and read through plain accessors.
 */
package com.TalviMex.android.GATE.model;

public class CZ_Score_data {
    String username, userid, rank, attempt, accuracy, correct, score, image;

    /**
     * setUserName and setUsername write the same username field, and both getUserName and
     * getUsername return it, so either pair can be used.
     */
    public void setUserName(String uname) {
        this.username = uname;
    }

    /**
     * setUserImage and setImage both write image, the value getImage returns.
     */
    public void setUserImage(String uImg) {
        this.image = uImg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setRank(String rnk) {
        this.rank = rnk;
    }

    public void setAttempt(String atmpt) {
        this.attempt = atmpt;
    }

    public void setAccuracy(String acc) {
        this.accuracy = acc;
    }

    public void setCorrect(String corr) {
        this.correct = corr;
    }

    public void setScore(String scr) {
        this.score = scr;
    }

    public String getUserName() {
        return username;
    }

    public String getRank() {
        return rank;
    }

    public String getAttempt() {
        return attempt;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getCorrect() {
        return correct;
    }

    public String getScore() {
        return score;
    }

    public String getImage() {
        return image;
    }
}
