/*
 * Pairs a subcategory name with an int id; the name is written by setSubcatlName and read back by
 * getSubcatName.
 */
package com.TalviMex.android.GATE.model;

public class ExamLevelSubcatHandler {
	String subcat_name;
	int subcat_id;

	public String getSubcatName() {
		return subcat_name;
	}

	public void setSubcatlName(String subcat_name) {
		this.subcat_name = subcat_name;
	}

	public int getSubcatId() {
		return subcat_id;
	}

	public void setSubcatId(int subcat_id) {
		this.subcat_id = subcat_id;
	}

}
