package com.TalviMex.android.GATE.model;

import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class CheckStateFragmentElements {
    public static ArrayList<ArrayList<Boolean>> checkState;
    public static int pageNo = 0;

    // Constructor
    public CheckStateFragmentElements() {
        checkState = new ArrayList<ArrayList<Boolean>>();
        pageNo = 0;
    }

    // Method to set the value of the checkboxes
    public void setCheckedState(int page, ArrayList<Boolean> value) {
        CommonUtilities._Log(CommonUtilities.logs.e, "setCheckedState", "Before size " + checkState.size() + " at " + page);
        try {
            if (checkState.get(page).size() == 0)
                checkState.set(page, value);
            else
                checkState.set(page, value);
        } catch (Exception e) {
            try {
                checkState.add(page, value);
            } catch (Exception e1) {
                while (checkState.size() < page)
                    checkState.add(new ArrayList<Boolean>());
                checkState.add(page, value);
            }
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "setCheckedState", "After size " + checkState.size() + " at " + page);
    }

    // Method to get the value of the checkboxes
    public ArrayList<Boolean> getCheckedState(int page) {
        return checkState.get(page);
    }

    // Method to set which page is being viewed
    public void setPage(int page) {
        pageNo = page;
    }

    // Method to get which page the user is viewing
    public int getPage() {
        return pageNo;
    }
}
