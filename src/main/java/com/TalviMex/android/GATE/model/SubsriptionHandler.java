/*
 * Describes one subscription pack with a String name, price, details, order, activation and
 * validity dates, category name and id, plus a JSON array of category details and a visibility
 * flag.
 */
package com.TalviMex.android.GATE.model;

import org.json.JSONArray;

public class SubsriptionHandler {
	String name, price, details, orderDate, activationDate, validDate,
	cat_name,cat_id;
	JSONArray cat_details;
	/**
	 * A boxed Boolean starting at false. setVisibility accepts null, after which getVisibility
	 * returns null, and unboxing that into a boolean throws NullPointerException.
	 */
	Boolean visibility = false;
	
	public Boolean getVisibility() {
		return visibility;
	}
	public void setVisibility(Boolean visibility) {
		this.visibility = visibility;
	}
	public JSONArray getCatDetails() {
		return cat_details;
	}
	/**
	 * Stores the caller's JSONArray reference, so later changes to that array appear through
	 * getCatDetails.
	 */
	public void setCatDetails(JSONArray cat_details) {
		this.cat_details = cat_details;
	}
	public String getPackName() {
		return name;
	}
	public void setPackName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPackDetails() {
		return details;
	}
	public void setPackDetails(String details) {
		this.details = details;
	}
	public String getPackOrderDate() {
		return orderDate;
	}
	public void setPackOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getPackActivationDate() {
		return activationDate;
	}
	public void setPackActivationDate(String activationDate) {
		this.activationDate = activationDate;
	}
	/**
	 * getPackValidationDate returns the validDate field.
	 */
	public String getPackValidationDate() {
		return validDate;
	}
	public void setPackValidationDate(String validDate) {
		this.validDate = validDate;
	}
	public String getCatName() {
		return cat_name;
	}
	public void setCatName(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getCatId() {
		return cat_id;
	}
	public void setCatId(String cat_id) {
		this.cat_id = cat_id;
	}
	
}
