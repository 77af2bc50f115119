/*
 * Holds one discussion group row as plain strings, including counts and dates, so any caller must
 * parse those itself. The ID, title, description, post count and URL can be read back; the share
 * flag, discussion date, responder name and id, image, posting date and reply can only be set.
 */
package com.TalviMex.android.GATE.model;

/**
 * One discussion group row of the discussion panel, with the poster's user_info.
 */
public class DiscussionPanelHandler {
    private String id;
    private String title;
    private String share;
    private String description;
    /**
     * The post count is kept as the text received rather than as a number.
     */
    private String totalPost;
    private String discussionDate;
    private String url;
    private String responderName;
    private String responderId;
    private String image;
    private String postingDate;
    private String reply;

    /**
     * The accessor pair uses the spelling ID, so callers must use setID and getID.
     */
    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTotalPost(String totalPost) {
        this.totalPost = totalPost;
    }

    public String getTotalPost() {
        return totalPost;
    }

    public void setDiscussionDate(String discussionDate) {
        this.discussionDate = discussionDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setResponderName(String responderName) {
        this.responderName = responderName;
    }

    public void setResponderId(String responderId) {
        this.responderId = responderId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPostingDate(String postingDate) {
        this.postingDate = postingDate;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
