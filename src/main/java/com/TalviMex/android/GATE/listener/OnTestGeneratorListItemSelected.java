/*
 * Declares test-generator list callbacks: moving to the next screen with position, exam level,
 * sub-category, chapter value and topics array; removing a page; and returning check-state
 * elements for a title, position and list of booleans.
 */
package com.TalviMex.android.GATE.listener;

import com.TalviMex.android.GATE.model.CheckStateFragmentElements;

import java.util.ArrayList;

import org.json.JSONArray;

public interface OnTestGeneratorListItemSelected {

    public void nextScreen(int position, String exam_level, String subcat, String chaptervalue, JSONArray topics_object);

    public void removePage(String subcat, String exam_level, int position);

    public ArrayList<CheckStateFragmentElements> setCheckedValue(String fragment_title, int position,ArrayList<Boolean> bool);
}
