/*
 * Declares one callback that reports the position of a selected navigation drawer item.
 */
package com.TalviMex.android.GATE.listener;

public interface OnNavigationDrawerItemSelected {
    public void onNavigationDrawerItemSelected(int position);
}
