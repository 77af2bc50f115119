package com.TalviMex.android.GATE.model;

/**
 * One row of the GK updates list: a category header when hearderdataobject is set,
 * otherwise one update (id, title, date) under the heading headername.
 */
public class GkUpdatesHandler {
    private GKUpdateCategoryHeader hearderdataobject;
    private String headername;
    private String id;
    private String title;
    private String date;

    public void setHearderdataobject(GKUpdateCategoryHeader hearderdataobject) {
        this.hearderdataobject = hearderdataobject;
    }

    public GKUpdateCategoryHeader getHearderdataobject() {
        return hearderdataobject;
    }

    public void setHeadername(String headername) {
        this.headername = headername;
    }

    public String getHeadername() {
        return headername;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
