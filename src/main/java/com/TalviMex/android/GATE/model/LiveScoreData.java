/*
 * Mutable record of one player's live progress, with no checks on what the setters receive.
 */
package com.TalviMex.android.GATE.model;

/**
 * One player of a running challenge as shown in the live-score drawer.
 */
public class LiveScoreData {
    private String id;
    private String name;
    private String image;
    /**
     * attempted is kept as a float, while score stays text. Any comparison or sum of scores has to
     * parse score first and handle text that is not a number.
     */
    private float attempted;
    private String score;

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

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setAttempted(float attempted) {
        this.attempted = attempted;
    }

    public float getAttempted() {
        return attempted;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }
}
