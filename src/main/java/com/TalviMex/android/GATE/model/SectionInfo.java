/*
 * Holds one section's name, question count and marks for correct and negative answers, all as
 * Strings stored and returned unchanged. setSectionName writes the name field that getSectionName
 * reads.
 */
package com.TalviMex.android.GATE.model;

public class SectionInfo {
	String name, quesCount, correctMark, negativeMark;

	public void setSectionName(String testName) {
		this.name = testName;
	}

	public void setQuesCount(String qCount) {
		this.quesCount = qCount;
	}

	public void setCorrectMark(String cMark) {
		this.correctMark = cMark;
	}

	public void setNegativeMark(String icMark) {
		this.negativeMark = icMark;
	}

	public String getSectionName() {
		return this.name;
	}

	public String getQuesCount() {
		return this.quesCount;
	}

	public String getCorrectMark() {
		return this.correctMark;
	}

	public String getNegativeMark() {
		return this.negativeMark;
	}
}
