/*
 * Describes one product with a String id and name and a group of int fields for total and
 * attempted tests, objective and subjective counts and types, and test, video and PDF counts. Each
 * pair of accessors stores or returns one field unchanged, and the int fields read 0 until they
 * are set.
 */
package com.TalviMex.android.GATE.model;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can be written with standard Java serialization. Every
 * field is a String or an int, and both serialize by default. No serialVersionUID is declared, so
 * the JVM derives one from the class shape; adding or removing a field changes that value, and
 * previously serialized instances then fail to read back.
 */
public class ProductListHandler implements Serializable {
	String productId, productName;
	/**
	 * totalTests and test_count are distinct fields with separate accessors, as are each *_count
	 * and *_test_type pair, and setting one never updates another.
	 */
	int totalTests, totalAttempted, objective_test_type,objective_count,subjective_count,subjective_test_type,test_count,video_count,pdf_count;

	public int getSubjective_test_type() {
		return subjective_test_type;
	}

	public void setSubjective_test_type(int subjective_test_type) {
		this.subjective_test_type = subjective_test_type;
	}

	public int getPdf_count() {
		return pdf_count;
	}

	public void setPdf_count(int pdf_count) {
		this.pdf_count = pdf_count;
	}

	public int getVideo_count() {
		return video_count;
	}

	public void setVideo_count(int video_count) {
		this.video_count = video_count;
	}

	public int getTest_count() {
		return test_count;
	}

	public void setTest_count(int test_count) {
		this.test_count = test_count;
	}

	public int getSubjective_count() {
		return subjective_count;
	}

	public void setSubjective_count(int subjective_count) {
		this.subjective_count = subjective_count;
	}

	public int getObjective_count() {
		return objective_count;
	}

	public void setObjective_count(int objective_count) {
		this.objective_count = objective_count;
	}

	public int getObjective_test_type() {
		return objective_test_type;
	}

	public void setObjective_test_type(int objective_test_type) {
		this.objective_test_type = objective_test_type;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getTotalTests() {
		return totalTests;
	}

	public void setTotalTests(int totalTests) {
		this.totalTests = totalTests;
	}

	public int getTotalAttempted() {
		return totalAttempted;
	}

	public void setTotalAttempted(int totalAttempted) {
		this.totalAttempted = totalAttempted;
	}
}
