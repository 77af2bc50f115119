/*
 * Holds one question, one answer to it and one comment beneath that answer as plain string fields,
 * plus a Bundle for extra comment data; every accessor only reads or writes its field, with no
 * checks or conversion. Counts, likes, dates and ids are all kept as strings, so any arithmetic or
 * ordering on them must parse them first.
 */
package com.TalviMex.android.GATE.model;

import android.os.Bundle;

public class AnswerHandler {

    /**
     * The fields are package-private, so code in the model package can read them directly without
     * the accessors; each stays null until its setter runs.
     */
    String user_id, user_name, user_img, question_id, question, responseCount, quePostingDate;

    //DETAILS OF ANSWER
    String responder_id, responder_name, responder_image, reply_count,
            response_id, answer, answerDate, ans_like, ans_dislike;
    //For showing comment and replies under the answer
    String Commentor_id, commentor_name, commentor_image,
            comment_id, comment, comment_date, comment_like, comment_dislike, replies;
    /**
     * setCommentHandler keeps the Bundle reference it is given, so later changes the caller makes
     * to that Bundle show through getCommentHandler.
     */
    Bundle handler;

    public Bundle getCommentHandler() {
        return handler;
    }

    public void setCommentHandler(Bundle bdl) {
        this.handler = bdl;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String id) {
        this.user_id = id;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String name) {
        this.user_name = name;
    }

    public String getUserImg() {
        return user_img;
    }

    public void setUserImg(String img) {
        this.user_img = img;
    }

    public String getQuestionId() {
        return question_id;
    }

    public void setQuestionId(String quesId) {
        this.question_id = quesId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * The count is stored as the string it arrives as, so an empty or non-numeric value is kept
     * without complaint.
     */
    public String getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(String resCount) {
        this.responseCount = resCount;
    }


    public String getQuesPostingDate() {
        return quePostingDate;
    }

    /**
     * Despite the parameter name, this sets the question's posting date, the value
     * getQuesPostingDate returns.
     */
    public void setQuesPostingDate(String resCount) {
        this.quePostingDate = resCount;
    }

    //USER'S RESPONSE

    public String getResponderId() {
        return responder_id;
    }

    public void setResponderId(String responder_id) {
        this.responder_id = responder_id;
    }

    public String getResponderName() {
        return responder_name;
    }

    public void setResponderName(String responder_name) {
        this.responder_name = responder_name;
    }

    public String getResponderImage() {
        return responder_image;
    }

    public void setResponderImage(String responder_img) {
        this.responder_image = responder_img;
    }


    /**
     * response_id identifies the answer; setResponseId calls the same value ansId.
     */
    public String getResponseId() {
        return response_id;
    }

    public void setResponseId(String ansId) {
        this.response_id = ansId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answerDt) {
        this.answerDate = answerDt;
    }

    public String getReplyCount() {
        return reply_count;
    }

    public void setReplyCount(String reply_cnt) {
        this.reply_count = reply_cnt;
    }

    /**
     * The answer's like and dislike counts are separate from the comment counts below; ans_like
     * and comment_like are different fields.
     */
    public String getAnsLikes() {
        return ans_like;
    }

    public void setAnsLikes(String counter) {
        this.ans_like = counter;
    }

    public String getAnsDislikes() {
        return ans_dislike;
    }

    public void setAnsDislikes(String counter) {
        this.ans_dislike = counter;
    }

    /**
     * replies is declared with the comment fields and is distinct from reply_count, which
     * setReplyCount writes for the answer.
     */
    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getReplies() {
        return replies;
    }

    //Comment Details on Responder' Response
    public String getCommentorId() {
        return Commentor_id;
    }

    /**
     * Writes the field Commentor_id, spelled with a capital C unlike the other commentor fields.
     */
    public void setCommentorId(String commentor_id) {
        this.Commentor_id = commentor_id;
    }

    public String getCommentorName() {
        return commentor_name;
    }

    public void setCommentorName(String commentor_name) {
        this.commentor_name = commentor_name;
    }

    public String getCommentorImg() {
        return commentor_image;
    }

    public void setCommentorImg(String commentor_img) {
        this.commentor_image = commentor_img;
    }

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentDate() {
        return comment_date;
    }

    public void setCommentDate(String comment_date) {
        this.comment_date = comment_date;
    }

    public String getCommentLikes() {
        return comment_like;
    }

    public void setCommentLikes(String counter) {
        this.comment_like = counter;
    }

    public String getCommentDislikes() {
        return comment_dislike;
    }

    public void setCommentDislikes(String counter) {
        this.comment_dislike = counter;
    }
}
