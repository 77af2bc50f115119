/*
 * Carries one exam level's name and id plus two counts, total tests and tests attempted, through
 * plain getters and setters. The setters store each count separately and apply no range check.
 */
package com.TalviMex.android.GATE.model;

public class ExamLevelHandler {
	String exam_lvl_name, exam_lvl_id;
	int total_tests, total_attempted;

	public String getExamLvlName() {
		return exam_lvl_name;
	}

	public void setExamLvlName(String examlvl_name) {
		this.exam_lvl_name = examlvl_name;
	}

	public String getExamLvlId() {
		return exam_lvl_id;
	}

	public void setExamLvlId(String examlvl_id) {
		this.exam_lvl_id = examlvl_id;
	}

	public int getTotalTests() {
		return total_tests;
	}

	public void setTotalTests(int total_tests) {
		this.total_tests = total_tests;
	}

	public int getTotalAttemptedTests() {
		return total_attempted;
	}

	public void setTotalAttemptedTests(int total_attempted) {
		this.total_attempted = total_attempted;
	}
}
