/*
 * Holds one test entry. String fields cover the date, category, test id and name, subject id, weak
 * topics and a taken id, and int fields cover the question count, time, language, mock flag and
 * section count. The constructor seeds ttakenid and test_id with empty strings, so their getters
 * return non-null before the setters run, while the other String fields start null.
 */
package com.TalviMex.android.GATE.model;

public class RemedialListHandler {

	String date, category_name, test_id, test_name, subject_id, weak_topics,
			ttakenid;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * These int fields are declared partway through the class but behave like the others: they
	 * default to 0 and change only through their setters or through direct writes from
	 * same-package code.
	 */
	int total_questions, total_time, lang, isMock, section_count;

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

	public int getSection_count() {
		return section_count;
	}

	public void setSection_count(int section_count) {
		this.section_count = section_count;
	}

	/**
	 * Only ttakenid and test_id are initialised here. A setter that is passed null still
	 * overwrites them with null.
	 */
	public RemedialListHandler() {
		ttakenid = "";
		test_id = "";
	}

	public String getTtakenid() {
		return ttakenid;
	}

	public void setTtakenid(String ttakenid) {
		this.ttakenid = ttakenid;
	}

	public String getTest_id() {
		return test_id;
	}

	public void setTest_id(String test_id) {
		this.test_id = test_id;
	}

	public String getTest_name() {
		return test_name;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public String getWeak_topics() {
		return weak_topics;
	}

	public void setWeak_topics(String weak_topics) {
		this.weak_topics = weak_topics;
	}

	public int getTotal_questions() {
		return total_questions;
	}

	public void setTotal_questions(int total_questions) {
		this.total_questions = total_questions;
	}

	public int getTotal_time() {
		return total_time;
	}

	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}
}
