/*
 * Holds one comment: the poster's id, name and image, the comment text, its posting date and a
 * total comment count, all as strings.
 */
package com.TalviMex.android.GATE.model;

public class CommentDataSet {
    String uid, uname, image, comment, totalCommentCount, postedon;

    public void setUid(String id) {
        this.uid = id;
    }

    public void setImage(String img) {
        this.image = img;
    }

    /**
     * Stored in postedon and read back through getDate; in the same way setTotalComments pairs
     * with getCommentCount.
     */
    public void setPostedOn(String date) {
        this.postedon = date;
    }

    public void setUname(String name) {
        this.uname = name;
    }

    public void setCommentText(String cmnt) {
        this.comment = cmnt;
    }

    public void setTotalComments(String count) {
        this.totalCommentCount = count;
    }

    public String getUid() {
        return uid;
    }

    public String getImage() {
        return image;
    }

    public String getUname() {
        return uname;
    }

    public String getDate() {
        return postedon;
    }

    public String getCommentText() {
        return comment;
    }

    public String getCommentCount() {
        return totalCommentCount;
    }
}
