/*
 * Mutable record of one cart entry whose field names double as the JSON keys that Gson writes and
 * reads back.
 */
package com.TalviMex.android.GATE.model;

/**
 * One pack in the cart. Lists of these are stored as JSON by Gson (prefs selectedPacks and
 * PendingOrderPack) and read back the same way.
 */
public class OrderHandler {
    /**
     * Gson matches JSON keys to these field names. Renaming a field leaves values saved under the
     * old key unread, so they come back as null or 0.
     */
    private String name;
    private String ddate;
    /**
     * price is an int, unlike the String prices of MonthlyHandler and SpecialPackDetailHandler.
     * Gson rejects a stored price that is not a whole number.
     */
    private int price;
    private String id;
    private String group_id;
    private String month;
    private String pro_desc;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getDdate() {
        return ddate;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }

    public String getPro_desc() {
        return pro_desc;
    }
}
