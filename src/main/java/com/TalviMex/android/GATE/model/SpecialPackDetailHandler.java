/*
 * Mutable record of one purchasable option of a special pack. Every field is stored as the String
 * it was set to.
 */
package com.TalviMex.android.GATE.model;

/**
 * One product (duration and price) of a special pack.
 */
public class SpecialPackDetailHandler {
    /**
     * Holds the same kinds of values as MonthlyHandler under different names (month for months,
     * name for pack_name), so copying between the two classes has to map these fields by hand.
     */
    private String month;
    /**
     * price is text here but an int in OrderHandler, so moving it across needs a parse.
     */
    private String price;
    private String product_id;
    private String group_id;
    private String name;
    private String pack_date;
    private String desc;

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPack_date(String pack_date) {
        this.pack_date = pack_date;
    }

    public String getPack_date() {
        return pack_date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
