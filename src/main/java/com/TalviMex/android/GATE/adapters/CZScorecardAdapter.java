package com.TalviMex.android.GATE.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments built by the host (ScoreCard, MyProducts, GeneralAnalysis). getItem hands
 * back the very instance at that index, so callers may cast it and call its methods.
 */
public class CZScorecardAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public CZScorecardAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
