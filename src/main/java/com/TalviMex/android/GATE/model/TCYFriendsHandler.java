/*
 * Mutable record of one suggested friend. It is built like FriendsHandler, but a String button
 * label takes the place of the int status.
 */
package com.TalviMex.android.GATE.model;

/**
 * One suggested friend; button_Text is the label of its invite button.
 */
public class TCYFriendsHandler {
    private String id;
    private String name;
    private String city;
    private String image;
    /**
     * categories is a single String, not a list, so any split into separate categories is left to
     * the caller.
     */
    private String categories;
    /**
     * Returned exactly as set, and null until setButton_Text is called.
     */
    private String button_Text;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCategories() {
        return categories;
    }

    public void setButton_Text(String button_Text) {
        this.button_Text = button_Text;
    }

    public String getButton_Text() {
        return button_Text;
    }
}
