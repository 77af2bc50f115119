package com.TalviMex.android.GATE.challengezone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.CZWaitingAdapter;
import com.TalviMex.android.GATE.model.WaitingDataHandler;

import java.util.ArrayList;

/**
 * The right-hand drawer of Challenge_Zone_Waiting: the players of the challenge with their join
 * status. ChallengeTestInfo polls the list and hands it over through
 * Challenge_Zone_Waiting.refreshSideList. CZWaitingAdapter sends a reject through the host
 * activity, which must implement OnWebServiceResult.
 */
public class ChallengeDrawerFragment extends Fragment {

    ListView mDrawerListView;
    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_drawer, container, false);
        mDrawerListView = (ListView) view.findViewById(R.id.waiting_list);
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

    public void readWaitingList(ArrayList<WaitingDataHandler> waitingList, String challengeId) {
        if (getActivity() == null) {
            return;
        }
        mDrawerListView.setAdapter(new CZWaitingAdapter(getActivity(), waitingList, challengeId));
    }
}
