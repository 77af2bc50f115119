package com.TalviMex.android.GATE.model;

/**
 * One city suggestion from search_areas: the name shown in the list and its numeric id.
 */
public class CityHandler {
    private String name;
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
