package com.TalviMex.android.GATE.model;

/**
 * One line of the user's recent activity with its time.
 */
public class RecentActivityHandler {
    private String recentActivity;
    private String time;

    public void setRecentActivity(String recentActivity) {
        this.recentActivity = recentActivity;
    }

    public String getRecentActivity() {
        return recentActivity;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
