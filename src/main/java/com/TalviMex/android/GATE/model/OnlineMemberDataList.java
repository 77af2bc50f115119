/*
 * Keeps one member's display data: name, id, image path, an int status, an int level, a double
 * success rate and a checkbox flag. Each field sits behind a setter and a getter that store and
 * return it unchanged.
 */
package com.TalviMex.android.GATE.model;

public class OnlineMemberDataList {
	String  user_name,image_path,user_id;
	int level,user_status;
	double sucsRate;
	/**
	 * Starts false, so a new entry reads as unchecked until setCheckStatus(true) is called.
	 */
	boolean checkBox_status = false;
	
	public void setUserName (String uName){
		this.user_name = uName;
	}
	public void setUserId(String uId){
		this.user_id = uId;
	}
	
	public void setUserStatus(int uStatus){
		this.user_status = uStatus;
	}
	public void setCheckStatus(boolean status){
		this.checkBox_status = status;
	}
	public void setSuccessRate( double value){
		this.sucsRate = value;
	}
	public void setImagePath( String path){
		this.image_path = path;
	}
	public void setAvatarLevel(int lvl){
		this.level = lvl;
	}
	public boolean getCheckStatus(){
		return this.checkBox_status;
	}
	public String getUserName (){
		return this.user_name;
	}
	public String getUserId(){
		return this.user_id;
	}
	public int getUserStatus(){
		return this.user_status;
	}
	public double getSuccessRate( ){
		return this.sucsRate;
	}
	public String getImagePath( ){
		return this.image_path;
	}
	public int getAvatarLevel(){
		return this.level;
	}
}
