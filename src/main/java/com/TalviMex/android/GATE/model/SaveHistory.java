/*
 * Stores one test history row. The name, date, score, id, taken ids, category, percentage, share
 * text and analysis link are Strings, and the counts, flags and mode values are ints and booleans.
 * The accessors read and write single fields with no cross-field logic, so callers must set each
 * value separately. Some String fields start empty and others start null.
 */
package com.TalviMex.android.GATE.model;

public class SaveHistory {
	private String testname = "";
	private String testdate = "";
	private String testScore = "";
	private String testId = "";
	private String ttakenid;
	private String category;
	private int Attempt_Count,handle;
	/**
	 * cat_name and test_type start null while analysis_link starts empty. These fields and the int
	 * fields on the next line are package-private.
	 */
	String cat_name, test_type,analysis_link="";
	int lang,isMock,sectionCount,is_header,take_similar;


	public String getTest_type() {
		return test_type;
	}
	public void setTest_type(String test_type) {
		this.test_type = test_type;
	}
	public int getTake_similar() {
		return take_similar;
	}
	public void setTake_similar(int take_similar) {
		this.take_similar = take_similar;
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
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public int getLang() {
		return lang;
	}
	public void setLang(int lang) {
		this.lang = lang;
	}
	public int getIsMock() {
		return isMock;
	}
	public void setIsMock(int isMock) {
		this.isMock = isMock;
	}

	public void setTestName(String s) {
		testname = s;
	}

	public String getTestName() {
		return testname;
	}

	/**
	 * setDate writes testdate, the same field getTestDate reads.
	 */
	public void setDate(String s) {
		testdate = s;
	}

	public String getTestDate() {
		return testdate;
	}

	public String getTestScore() {
		return testScore;
	}

	/**
	 * Unlike the other setters, this one returns the value it stored, so a caller can assign and
	 * use the score in one expression. Passing null stores null and returns null.
	 */
	public String setTestScore(String d) {
		testScore = d;
		return d;
	}

	public void setTestId(String id) {
		testId = id;
	}

	public String getTestId() {
		return testId;
	}

	/**
	 * Defaults to false until setVisibile is called.
	 */
	private boolean visibile;

	public boolean isVisibile() {
		return visibile;
	}

	public void setVisibile(boolean b) {
		visibile = b;
	}

	public String getTtakenid() {
		return ttakenid;
	}

	public void setTtakenid(String tid) {
		ttakenid = tid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String cat) {
		category = cat;
	}

	public int getAttempt_Count() {
		return Attempt_Count;
	}

	public void setAttempt_Count(int count) {
		Attempt_Count = count;
	}

	private String testpercentage;
	/**
	 * ttakenid1 is a field separate from ttakenid, each with its own accessors, and setting one
	 * leaves the other unchanged.
	 */
	private String ttakenid1;

	public String getTestpercentage() {
		return testpercentage;
	}

	public void setTestpercentage(String per) {
		testpercentage = per;
	}

	public String getTtakenid1() {
		return ttakenid1;
	}

	public void setTtakenid1(String tid1) {
		ttakenid1 = tid1;
	}

	private String testshare = "";

	public String getTestshare() {
		return testshare;
	}

	public void setTestshare(String s) {
		testshare = s;
	}

	/**
	 * Starts false; its getter follows the field name as isIsvisibledownpannel.
	 */
	private boolean isvisibledownpannel = false;
	public boolean isIsvisibledownpannel() {
		return isvisibledownpannel;
	}

	public void setIsvisibledownpannel(boolean isvisibledownpannel) {
		this.isvisibledownpannel = isvisibledownpannel;
	}
	public int getHandle() {
		return handle;
	}
	public void setHandle(int handle) {
		this.handle = handle;
	}

}
