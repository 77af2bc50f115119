/*
 * Plain mutable record for one friend or friend request. Each setter stores its argument unchanged
 * and the matching getter returns it, with no checks or conversion, so every String field stays
 * null until it is set.
 */
package com.TalviMex.android.GATE.model;

/**
 * One friend or friend request. status is the friend's online status (1 = online).
 */
public class FriendsHandler {
    private String id;
    private String city;
    private String image;
    private String name;
    private String categories;
    /**
     * Reads 0 until setStatus is called. Any int is stored as given, so a value other than 1 is
     * simply not online.
     */
    private int status;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCategories() {
        return categories;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
