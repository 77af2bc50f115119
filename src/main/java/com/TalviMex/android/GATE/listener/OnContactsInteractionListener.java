/*
 * Declares callbacks for a selected contact's name, number and email, and for clearing the
 * selection.
 */
package com.TalviMex.android.GATE.listener;

public interface OnContactsInteractionListener {

    public void onContactSelected(String name, String number,String email);

    void onSelectionCleared();
}
