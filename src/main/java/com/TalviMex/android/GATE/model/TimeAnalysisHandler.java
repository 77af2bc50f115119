/*
 * Holds one question's timing row (its number, a time string, a topic name and a saved int), each
 * set and read through plain accessors with no checks.
 */
package com.TalviMex.android.GATE.model;

public class TimeAnalysisHandler {

	int queNo;
	String time,topicNAme;
	int saved;
	
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTopicNAme() {
		return topicNAme;
	}
	public void setTopicNAme(String topicName) {
		this.topicNAme = topicName;
	}
	public int getQueNo() {
		return queNo;
	}
	public void setQueNo(int queNo) {
		this.queNo = queNo;
	}
	public int getSaved() {
		return saved;
	}
	public void setSaved(int saved) {
		this.saved = saved;
	}
	
	
	
}
