/*
 * Keeps a section string, an attempt string and an int resource id, which start as empty strings
 * and 0. setSectionNumber writes the section and getSectionName reads it.
 */
package com.TalviMex.android.GATE.model;

public class SaveCurrentState {
	private String section = "";
	private String attempt = "";
	private int resId = 0;

	public void setSectionNumber(String s) {
		section = s;
	}

	public String getSectionName() {
		return section;
	}

	public void setAttempt(String attempt) {
		this.attempt = attempt;
	}

	public String getAttempt() {
		return attempt;
	}

	public void setImage(int res) {
		resId = res;
	}

	public int getImage() {
		return resId;
	}

}
