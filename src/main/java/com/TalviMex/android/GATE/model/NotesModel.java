package com.TalviMex.android.GATE.model;

/**
 * One note (PDF) or video of a product. link stays "" when the server sends none, as
 * the adapters test it with isEmpty and contains; author_name likewise.
 */
public class NotesModel {
    private String id;
    private String name;
    private int unlocked;
    private String link = "";
    private String author_name = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAuthor_name() {
        return author_name;
    }
}
