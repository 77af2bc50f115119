/*
 * Mutable record of one notification, holding each value as the String it was given, with no
 * parsing or checks.
 */
package com.TalviMex.android.GATE.model;

/**
 * One notification of the list. data keeps the whole notification JSON as text.
 */
public class NotificationHandler {
    /**
     * Because data is kept as text, reading any value out of it means parsing it again. A
     * malformed string only fails at that point.
     */
    private String data;
    private String title;
    private String message;
    private String notification_id;
    /**
     * read_status is a String, not a boolean, so callers compare its text. It is null until set.
     */
    private String read_status;
    private String type;
    /**
     * date and displayDate are set separately. Nothing here derives the display form from date, so
     * changing one leaves the other as it was.
     */
    private String date;
    private String displayDate;

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getDisplayDate() {
        return displayDate;
    }
}
