/*
 * Shows one product's content in up to three swipeable tabs: tests, PDFs and videos, picked from
 * counts in a ProductListHandler passed as the "data" extra. onCreate reads the bean, and
 * setupViewPager adds one fragment for each nonzero count, each given the Intent's extras as its
 * arguments. TabLayout then takes its tabs from the pager's titles. The tab bar is hidden when
 * there is at most one tab, and "No Record Found" shows when there is none. Selecting a page tells
 * that page's fragment to load its data.
 */
package com.TalviMex.android.GATE.classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fragments.NotesFragment;
import com.TalviMex.android.GATE.fragments.ObjectiveTestFragment;
import com.TalviMex.android.GATE.fragments.VideosFragment;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TestsNew extends AppCompatActivity {

    Toolbar toolbar;
    ProductListHandler bean;
    TextView no_item_text;
    ObjectiveTestFragment objectiveTestFragment;
    VideosFragment videosFragment;
    NotesFragment notesFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.testsnew);

        // A missing toolbar or action bar is only logged, so the screen still opens.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", " " + e.toString());
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        no_item_text = (TextView) findViewById(R.id.no_item_text);


        // Failure to read the extra or set the title is only logged.
        try {
            bean = (ProductListHandler) getIntent().getSerializableExtra("data");
            this.setTitle(bean.getProductName());
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at Test", "" + e.toString());
        }
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Zero tabs shows the empty message; one tab hides the bar so its single page fills the
        // screen; two or three leave the bar visible.
        int tab = tabLayout.getTabCount();

        if (tab == 0) {
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("No Record Found");
            tabLayout.setVisibility(View.GONE);
        } else if (tab == 1) {
            tabLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Swaps each tab's view for the custom tab layout, copying over its title; the separator is
     * hidden on the first tab only, so it sits between neighbouring tabs.
     */
    private void initTabsName() {


        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.subcat_custom_tab, tabLayout, false);
            View separtor = relativeLayout.findViewById(R.id.tab_seperator);
            TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_title);
            tabTextView.setText(tab.getText());
            tab.setCustomView(relativeLayout);
            if (i == 0) {
                separtor.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the home item; any other item falls through to the superclass result.
        boolean flag = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
        }
        if (flag || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupViewPager(ViewPager viewPager) {

        // The subjective and objective counts are only logged; the tab choice below uses the test,
        // total-test, PDF and video counts.
        CommonUtilities._Log(CommonUtilities.logs.e, "count ", " getObjective_count() " + bean.getObjective_count() + " getSubjective_count() " + bean.getSubjective_count() + " getPdf_count() " + bean.getPdf_count() + " getVideo_count() " + bean.getVideo_count());
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        int count = 0;
        // Either count being positive adds the tests tab, so page order is always tests, then PDF,
        // then videos, for whichever exist.
        if (bean.getTest_count() > 0 || bean.getTotalTests() > 0) {
            objectiveTestFragment = new ObjectiveTestFragment();
            objectiveTestFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(objectiveTestFragment, "Tests");
            count++;
        }
        if (bean.getPdf_count() > 0) {
            notesFragment = new NotesFragment();
            notesFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(notesFragment, "PDF");
            count++;
        }
        if (bean.getVideo_count() > 0) {
            videosFragment = new VideosFragment();
            videosFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(videosFragment, "Videos");
            count++;
        }


        viewPager.setAdapter(adapter);
        // The limit equals the number of pages, so every page stays alive once created; ViewPager
        // raises values below 1 to 1, which covers the zero-page case.
        viewPager.setOffscreenPageLimit(count);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection, including a return to a page already seen, makes that page's
                // fragment run its query again.
                if (adapter.getItem(position) instanceof ObjectiveTestFragment) {
                    ((ObjectiveTestFragment) adapter.getItem(position)).getTestList();
                } else {
                    if (adapter.getItem(position) instanceof NotesFragment) {
                        ((NotesFragment) adapter.getItem(position)).executeQuery();
                    } else if (adapter.getItem(position) instanceof VideosFragment) {
                        ((VideosFragment) adapter.getItem(position)).executeQuery();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Keeps fragments and titles in two lists that share indexes; addFragment must be called
     * before the adapter is set, since no change is announced to the pager afterward.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * FragmentPagerAdapter can hand back a fragment the FragmentManager already holds, such as
         * one restored after recreation, instead of the one from getItem; storing it back keeps
         * getItem(position) pointing at the attached instance that onPageSelected calls.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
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

}
