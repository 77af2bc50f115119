/*
 * Mutable record of one purchasable duration of a pack. Every field is a String that starts null
 * and is stored exactly as set.
 */
package com.TalviMex.android.GATE.model;

/**
 * One duration of a plan (a product of a pack group) with its price and description.
 */
public class MonthlyHandler {
    private String group_id;
    /**
     * months and price are text, not numbers. OrderHandler keeps its price as an int, so turning
     * one of these into an OrderHandler needs a parse, which throws on text that is not an
     * integer.
     */
    private String months;
    private String price;
    private String product_id;
    private String pack_date;
    private String pack_name;
    /**
     * desc and pro_desc are independent fields and neither setter touches the other. OrderHandler
     * carries only pro_desc.
     */
    private String desc;
    private String pro_desc;

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getMonths() {
        return months;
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

    public void setPack_date(String pack_date) {
        this.pack_date = pack_date;
    }

    public String getPack_date() {
        return pack_date;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }

    public String getPack_name() {
        return pack_name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }

    public String getPro_desc() {
        return pro_desc;
    }
}
