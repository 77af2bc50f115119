package com.TalviMex.android.GATE.model;

/**
 * The category heading of a group of GK updates.
 */
public class GKUpdateCategoryHeader {
    private String id;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
