/*
 * Declares callbacks to invoke a given Fragment with a Bundle and to hide a fragment.
 */
package com.TalviMex.android.GATE.listener;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface OnInvokingFragment {
    public void invokeFragment(Fragment fragment, Bundle bundle);

    void hideFragment();
}
