/*
 * Mutable pair of a category's name and id, each stored and returned unchanged, and null until
 * set.
 */
package com.TalviMex.android.GATE.model;

/**
 * One category tab of the remedial test list.
 */
public class RemedialCategoryHandler {
    private String category_name;
    private String category_id;

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return category_id;
    }
}
