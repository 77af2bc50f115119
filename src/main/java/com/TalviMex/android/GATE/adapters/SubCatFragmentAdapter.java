package com.TalviMex.android.GATE.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per sub-category (ExamLevelSubCategories) or special pack (PacksActivity). Fragments are
 * kept in the order added, and mFragmentTitleList holds their tab titles at the same index.
 */
public class SubCatFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public SubCatFragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Returns the instance that was added, so callers can cast it and ask it to load its list.
     */
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
