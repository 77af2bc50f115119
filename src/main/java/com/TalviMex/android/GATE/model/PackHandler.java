/*
 * Holds a pack name and its test count, with the count kept as a String exactly as set.
 */
package com.TalviMex.android.GATE.model;

public class PackHandler {
	String name,test_count;

	public String getTest_count() {
		return test_count;
	}

	public void setTest_count(String test_count) {
		this.test_count = test_count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
