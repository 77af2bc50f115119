/*
 * Holds one test-list row as a Serializable bean: ids, name, date, counts, lock, attempt and
 * header flags, challenge data, and display flags for the action button, progress bar and download
 * state. Each setter stores its argument unchanged and each getter returns the stored field, so
 * the object holds only what its caller put in. Every field is a String, int or boolean, so Java
 * serialization can write the whole object.
 */
package com.TalviMex.android.GATE.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's structure. Adding,
 * removing or renaming members changes that id, and instances serialized before the change then
 * fail to read back.
 */
public class TestListModel implements Serializable {


    /**
     * Package-access fields start as null, 0 or false until set.
     */
    String testId;
    String testName;
    String testDate;
    int isMock;
    int language;
    int totalQuestions;
    int totalTime;
    int unlocked;
    int handle;
    /**
     * attempted and is_header are two separate ints declared together.
     */
    int attempted,is_header;
    String test_taken_id;
    int playAsChallenge;
    int progress;
    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    /**
     * Unlike challenge_id, analysis_link has no initializer and stays null until it is set.
     */
    String analysis_link;

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    String actionBtnText;
    /**
     * OnlineOfflineMode and link are two String fields declared together, and each has its own
     * getter and setter.
     */
    String OnlineOfflineMode,link;

    public String getOnlineOfflineMode() {
        return OnlineOfflineMode;
    }

    public void setOnlineOfflineMode(String onlineOfflineMode) {
        // The field name differs in case from the parameter, so the assignment needs no this.
        OnlineOfflineMode = onlineOfflineMode;
    }



    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    boolean action_btn_visibility;
    boolean processBarViisibility = false;
    boolean downloadVisibility = false;
    boolean dataDownloaded = false;
    public boolean isAction_btn_visibility() {

        return action_btn_visibility;    }

    public void setAction_btn_visibility(boolean action_btn_visibility) {
        this.action_btn_visibility = action_btn_visibility;
    }
    /**
     * Returns the value written by setProgress near the end of the class, or 0 before any write.
     */
    public int getProgress() {
        return progress;
    }


    public boolean getProcessBarViisibility() {
        return processBarViisibility;
    }

    public void setProcessBarViisibility(boolean len) {
        processBarViisibility = len;
    }

    public boolean getDownloadVisibility() {
        return downloadVisibility;
    }

    public void setDownloadVisibility(boolean len) {
        downloadVisibility = len;
    }
    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean len) {
        dataDownloaded = len;
    }

    int sectionCount;

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Starts empty rather than null, so getChallenge_id returns "" before any set.
     */
    String challenge_id="";

    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public void setTestId(String testId)
    {
        this.testId = testId;
    }
    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTestName(String testName)
    {
        this.testName = testName;
    }

    /**
     * totalQuestions and totalTime are ints here, unlike the String question count in
     * TestGenHandler.
     */
    public void setTotalQuestions(int totalQuestions)
    {
        this.totalQuestions  = totalQuestions;
    }

    public void setTotalTime(int totalTime)
    {
        this.totalTime  = totalTime;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setAttempted(int attempted) { this.attempted = attempted; }

    public int getAttempted() {
        return attempted;
    }

    public String getTestId()
    {
        return testId;
    }

    public String getTestName()
    {
        return testName;
    }

    public int getTotalQuestions()
    {
        return totalQuestions;
    }


    public int getTotalTime()
    {
        return totalTime;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) { this.test_taken_id = test_taken_id; }

    public int getHandle() { return handle; }

    public void setHandle(int handle) {
        this.handle = handle;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

}
