/*
 * Holds one plan entry as plain fields with get and set pairs and no logic of its own: a numeric
 * plan type, text for description, instructions, plans and heading, and a view-more flag.
 */
package com.TalviMex.android.GATE.model;

public class AllPlanHandler {
    int plan_type;
    String plan_desc, instructions, plans, plan_heading;
    /**
     * Starts false, and plan_type starts at 0 until set; the text fields stay null until their
     * setters run.
     */
    private boolean isViewMore;

    public int getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(int plan_type) {
        this.plan_type = plan_type;
    }

    public String getPlan_desc() {
        return plan_desc;
    }

    public void setPlan_desc(String plan_desc) {
        this.plan_desc = plan_desc;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getPlans() {
        return plans;
    }

    public void setPlans(String plans) {
        this.plans = plans;
    }

    public String getPlan_heading() {
        return plan_heading;
    }

    public void setPlan_heading(String plan_heading) {
        this.plan_heading = plan_heading;
    }

    public boolean isViewMore() {
        return isViewMore;
    }

    public void setViewMore(boolean viewMore) {
        isViewMore = viewMore;
    }

}
