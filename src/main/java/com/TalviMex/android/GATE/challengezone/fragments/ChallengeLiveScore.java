package com.TalviMex.android.GATE.challengezone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;

/**
 * The right-hand drawer of Challenge_Test_View: the live score of every player of the challenge.
 * Challenge_Test_View.refreshSideList puts a ChallengeLiveScoreAdapter on mDrawerListView each
 * time ChallengeTestView receives the scores.
 */
public class ChallengeLiveScore extends Fragment {

    public ListView mDrawerListView;
    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_live_score, container, false);
        mDrawerListView = (ListView) view.findViewById(R.id.live_score_list);
        return view;
    }

    /**
     * fragmentId is the id this fragment has in the host layout, drawerLayout the layout that
     * slides it in.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        } else {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }
}
