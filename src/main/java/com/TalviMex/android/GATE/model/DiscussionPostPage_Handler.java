/*
 * Holds one discussion post as plain mutable state: text fields for the question, title,
 * description, question image, post id, date and post count, two sets of user name and id fields,
 * two int fields and a JSON object. Each getter returns its stored field as is, and each setter
 * overwrites it with no checks, so unset String fields read as null, the ints as 0 and the JSON
 * object as null.
 */
package com.TalviMex.android.GATE.model;

import org.json.JSONObject;

public class DiscussionPostPage_Handler {
	/**
	 * All fields are package-private, so classes in the same package can read or write them
	 * without the accessors. The uname, uid and uimg trio and the pUser_name and pUser_id pair are
	 * separate fields with separate accessors, and setting one set never changes the other.
	 */
	String question,discussion_title,pUser_name,pUser_id,discussion_desc,uname,uimg,uid,post_id,post_date,postCount,queImage;
	int answer_count,type;
	/**
	 * Starts as null. setJobjectoption stores the caller's reference rather than a copy, so later
	 * changes the caller makes to that JSONObject show through getJobjectoption.
	 */
	JSONObject jobjectoption = null;

	public String getQueImage() {
		return queImage;
	}
	public void setQueImage(String queImage) {
		this.queImage = queImage;
	}

	public JSONObject getJobjectoption() {
		return jobjectoption;
	}
	public void setJobjectoption(JSONObject jObjectTemp) {
		this.jobjectoption = jObjectTemp;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDiscussionTitle() {
		return discussion_title;
	}
	public void setDiscussionTitle(String discussion_title) {
		this.discussion_title = discussion_title;
	}
	public String getpUserID() {
		return pUser_id;
	}
	public void setpUserID(String pUser_id) {
		this.pUser_id = pUser_id;
	}
	
	public String getpUserName() {
		return pUser_name;
	}
	public void setpUserName(String pUser_name) {
		this.pUser_name = pUser_name;
	}
	
	public String getDdesc() {
		return discussion_desc;
	}
	public void setDdesc(String discussion_desc) {
		this.discussion_desc = discussion_desc;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUimg() {
		return uimg;
	}
	public void setUimg(String uimg) {
		this.uimg = uimg;
	}

	public String getPostId() {
		return post_id;
	}
	public void setPostId(String post_id) {
		this.post_id = post_id;
	}
	
	public int getAnswerCount() {
		return answer_count;
	}
	public void setAnswerCount(int answer_count) {
		this.answer_count = answer_count;
	}
	
	public String getPostDate() {
		return post_date;
	}
	public void setPostDate(String post_date) {
		this.post_date = post_date;
	}
	
	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getPostCount() {
		return postCount;
	}

	public void setPostCount(String postCount) {
		this.postCount = postCount;
	}
}
