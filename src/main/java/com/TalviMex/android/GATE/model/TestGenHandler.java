/*
 * Holds one test entry's data and display state as a mutable bean: string details such as id,
 * name, dates, time and question count, int flags, a JSONArray of tags, and booleans for the menu,
 * progress bar, download and downloaded state. Callers write fields through the setters and read
 * them back, and no method checks or converts a value. Several pairs of accessors reach the same
 * field, so a write through either name changes what both return.
 */
package com.TalviMex.android.GATE.model;

import org.json.JSONArray;

public class TestGenHandler {

	/**
	 * Fields have package access, so classes in this package can read or write them without the
	 * accessors. Strings with no initializer start as null and ints start as 0.
	 */
	String testId;
	String testName;
	String genDate;
	String testTime;
	String tagName;
	String tagId;
	String testDate;
	String QueCount;
	int isMock;
	int lang;
	int handle;
	int attempted;
	int gen_similar;
	/**
	 * Starts as an empty string rather than null, so getAnalysis_link returns "" until it is set;
	 * challengeId below does the same.
	 */
	String analysis_link = "";
	public int getIs_header() {
		return is_header;
	}
	public void setIs_header(int is_header) {
		this.is_header = is_header;
	}
	public String getAnalysis_link() {
		return analysis_link;
	}
	public void setAnalysis_link(String analysis_link) {
		this.analysis_link = analysis_link;
	}
	/**
	 * getAttempted and getAttemptedStatus read the same attempted field, and both setters write
	 * it.
	 */
	public int getAttempted() {
		return attempted;
	}
	public void setAttempted(int attempted) {
		this.attempted = attempted;
	}
	/**
	 * getItem_type and getItemType read the same item_type field, and both setters write it.
	 */
	public int getItem_type() {
		return item_type;
	}
	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}
	/**
	 * Returns the same value as isIsmenuvisible, since both read ismenuvisible, which starts
	 * false.
	 */
	public boolean ismenuvisible() {
		return ismenuvisible;
	}
	int item_type;
	/**
	 * Declared after the accessors above that use it, which Java allows for fields.
	 */
	int unlocked,is_header;
	String actionBtnText;
	boolean action_btn_visibility;
	JSONArray tags;
	/**
	 * All four flags start false until a setter changes them.
	 */
	boolean ismenuvisible = false;
	boolean processBarViisibility = false;
	boolean downloadVisibility = false;
	boolean dataDownloaded = false;
	/**
	 * getTags and getTagLists return the same stored JSONArray reference, which is null until set,
	 * so a change made to the returned array shows through both.
	 */
	public JSONArray getTags() {
		return tags;
	}

	public void setTags(JSONArray tags) {
		this.tags = tags;
	}


	/**
	 * isProcessBarViisibility and getProcessBarViisibility return the same field, and so do
	 * isDownloadVisibility and getDownloadVisibility below.
	 */
	public boolean isProcessBarViisibility() {
		return processBarViisibility;
	}

	public boolean isDownloadVisibility() {
		return downloadVisibility;
	}
	public int getGen_similar() {
		return gen_similar;
	}

	public void setGen_similar(int gen_similar) {
		this.gen_similar = gen_similar;
	}

	public int getUnlocked() {
		return unlocked;
	}

	public void setUnlocked(int unlocked) {
		this.unlocked = unlocked;
	}

	String ttakenid;
	int progress;

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getActionBtnText() {
		return actionBtnText;
	}

	public void setActionBtnText(String actionBtnText) {
		this.actionBtnText = actionBtnText;
	}

	public String getTestDate() {
		return testDate;
	}

	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}

	public boolean isAction_btn_visibility() {
		return action_btn_visibility;
	}

	public void setAction_btn_visibility(boolean action_btn_visibility) {
		this.action_btn_visibility = action_btn_visibility;
	}



	public int getProgress() {
		return progress;
	}

	public boolean getProcessBarViisibility() {
		return processBarViisibility;
	}

	/**
	 * The boolean parameter len is the new flag value.
	 */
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


	String challengeId = "";

	public int getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public int getPlayAsChallenge() {
		return playAsChallenge;
	}

	public void setPlayAsChallenge(int playAsChallenge) {
		this.playAsChallenge = playAsChallenge;
	}

	int playAsChallenge;

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public int getIsMock() {
		return isMock;
	}

	public void setIsMock(int isMock) {
		this.isMock = isMock;
	}
	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}
	public int getItemType() {
		return item_type;
	}

	public void setItemType(int type) {
		this.item_type = type;
	}
	public int getAttemptedStatus() {
		return attempted;
	}

	public void setAttemptedStatus(int attempted) {
		this.attempted = attempted;
	}

	public JSONArray getTagLists() {
		return tags;
	}

	public void setTagLists(JSONArray tags) {
		this.tags = tags;
	}
	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getGenDate() {
		return genDate;
	}

	/**
	 * The parameter is named timeName, but its value is stored as genDate.
	 */
	public void setGenDate(String timeName) {
		this.genDate = timeName;
	}

	public String getTestTime() {
		return testTime;
	}

	/**
	 * The parameter mode is stored as testTime.
	 */
	public void setTestTime(String mode) {
		this.testTime = mode;
	}

	public String getQueCount() {
		return QueCount;
	}

	/**
	 * The count is kept as a String, so a caller that needs a number must parse it.
	 */
	public void setQueCount(String queCount) {
		this.QueCount = queCount;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public boolean isIsmenuvisible() {
		return ismenuvisible;
	}

	public void setIsmenuvisible(boolean ismenuvisible) {
		this.ismenuvisible = ismenuvisible;
	}

	public String getTtakenid() {
		return ttakenid;
	}

	public void setTtakenid(String ttakenid) {
		this.ttakenid = ttakenid;
	}

}
