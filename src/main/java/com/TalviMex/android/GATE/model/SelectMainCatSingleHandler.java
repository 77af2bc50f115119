package com.TalviMex.android.GATE.model;

/**
 * One main category (id, name, selection status) for the category filter.
 */
public class SelectMainCatSingleHandler {
    private String id;
    private String cat_name;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
