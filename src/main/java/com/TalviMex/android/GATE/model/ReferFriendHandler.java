/*
 * Holds a name string, a package string and an int image id for one entry, each stored and
 * returned unchanged by its accessors; imageId reads 0 until set.
 */
package com.TalviMex.android.GATE.model;

public class ReferFriendHandler {
	String namelist;
	String packageList;
	int imageId;

	public String getPackageList() {
		return packageList;
	}
	public void setPackageList(String packageList) {
		this.packageList = packageList;
	}
	public String getNamelist() {
		return namelist;
	}
	public void setNamelist(String namelist) {
		this.namelist = namelist;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

}
