package com.TalviMex.android.GATE.model;

/**
 * A downloaded test offered for removal to free storage.
 */
public class RemoveTestModel {
    private String testId;
    private String testName;

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }
}
