package com.TalviMex.android.GATE.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the analysis fragments that GeneralAnalysis builds. getItem hands back the very
 * instance at that index, so the host can cast page 0 to BriefAnalysisFragment and load it.
 */
public class GeneralAnalysisAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public GeneralAnalysisAdapter(FragmentManager fm, List<Fragment> fragments) {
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
