/*
 * Holds the display state of one test row. Text fields cover the name, counts, time, rating, lock
 * type and button label, and int fields cover the rating color, handle, language, mode and
 * progress. Boolean flags cover button, progress bar and download visibility and a downloaded
 * marker. Getters and setters only copy fields, and a few fields are reached through more than one
 * method name. challengeId and analysis_link start empty, every boolean starts false, and the
 * other Strings start null.
 */
package com.TalviMex.android.GATE.model;

public class SearchResultDataSet {
	/**
	 * name is read by getTestName and written by setTestName. totalComments is returned by both
	 * getTotalComments and getComments.
	 */
	String name,  totalAttempts,testId,totalQuestions,totalTime,totalComments,rating, ttaken, testDate,lock_type,actionBtnText,
	challengeId="",analysis_link="";
	
	/**
	 * action_btn_visibility has no initialiser, but as a boolean field it starts false like the
	 * three initialised flags.
	 */
	boolean action_btn_visibility,dataDownloaded=false,processBarViisibility = false,downloadVisibility = false;
	
	/**
	 * Language is capitalised, so setLanguage assigns it without this. Every int here starts at 0.
	 */
	int ratingColor,handle,playAsChallenge, Language, isAttempt,progress,isMock,is_header,sectionCount;
	
	/**
	 * test_taken_id is read by getTest_taken_id and is separate from ttaken, which setTtaken and
	 * getTtaken handle.
	 */
	String test_taken_id;
	
	public String getTestDate() {
		return testDate;
	}
	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}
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
	public int getLanguage() {
		return Language;
	}
	public void setLanguage(int language) {
		Language = language;
	}
	public int getIsMock() {
		return isMock;
	}
	public void setIsMock(int isMock) {
		this.isMock = isMock;
	}

	public  String getLock_type() {
		return lock_type;
	}
	public int getIsAttempt() {
		return isAttempt;
	}
	public String getTotalComments() {
		return totalComments;
	}

	public void setTtaken(String ttaken){
		this.ttaken = ttaken;
	}
	/**
	 * setTotalQuestions and setTotalQues both write totalQuestions, so the value from whichever
	 * runs last is what getTotalQuestions returns.
	 */
	public void setTotalQuestions(String totalQuestions){
		this.totalQuestions = totalQuestions;
	}
	public void setLock_type(String lock_type) {
		this.lock_type = lock_type;
	}
	public void setIsAttempt(int isAttempt) {
		this.isAttempt = isAttempt;
	}
	public String getTtaken(){
		return this.ttaken;
	}
	public void setTestName(String test){
		this.name = test;
	}
	/**
	 * Stores the int color as given; ratingColor is 0 until it is set.
	 */
	public void setRatingColor(int color){
		this.ratingColor = color;
	}
	public void setTotalAttempts(String attempts){
		this.totalAttempts = attempts;
	}
	public void setTotalQues(String ques){
		this.totalQuestions = ques;
	}
	public void setTotalTime(String time){
		this.totalTime = time;
	}
	public void setTotalComments(String comments){
		this.totalComments = comments;
	}
	public void setTestId(String test){
		this.testId = test;
	}
	public void setRating(String rate){
		this.rating = rate;
	}
	public String getTestName(){
		return this.name;
	}
	public String getTotalQuestions(){
		return this.totalQuestions;
	}
	public String getTotalTime(){
		return this.totalTime;
	}
	public String getRating(){
		return this.rating;
	}
	public String getComments(){
		return this.totalComments;
	}
	public String getTestId(){
		return this.testId;
	}
	public String getTotalAttempts(){
		return this.totalAttempts;
	}
	public int getRatingColor(){
		return this.ratingColor;
	}
	public int getHandle(){
		return this.handle;
	}
	public String getTest_taken_id(){
		return this.test_taken_id;
	}
	public void setHandle(int handle) {
		
		this.handle = handle;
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
	/**
	 * Stores any int with no range check, so the caller must keep progress within whatever scale
	 * the view expects.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public boolean isDataDownloaded() {
		return dataDownloaded;
	}
	public void setDataDownloaded(boolean dataDownloaded) {
		this.dataDownloaded = dataDownloaded;
	}
	public String getActionBtnText() {
		return actionBtnText;
	}
	public void setActionBtnText(String actionBtnText) {
		this.actionBtnText = actionBtnText;
	}
	/**
	 * These boolean getters use the get prefix rather than is, and both flags start false.
	 */
	public boolean getProcessBarViisibility() {
		return processBarViisibility;
	}
	public void setProcessBarViisibility(boolean processBarViisibility) {
		this.processBarViisibility = processBarViisibility;
	}
	public boolean getDownloadVisibility() {
		return downloadVisibility;
	}
	public void setDownloadVisibility(boolean downloadVisibility) {
		this.downloadVisibility = downloadVisibility;
	}
	
}
