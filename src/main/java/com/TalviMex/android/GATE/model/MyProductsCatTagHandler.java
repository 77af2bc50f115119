package com.TalviMex.android.GATE.model;

/**
 * A category tag (name and cat_id) of a product.
 */
public class MyProductsCatTagHandler {
    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
