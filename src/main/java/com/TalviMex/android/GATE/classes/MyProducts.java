/*
 * An activity that shows two fragments in a non-swipeable pager: products at page 0 and pending
 * orders at page 1, switched by two buttons. A button click restyles both buttons and moves the
 * pager. The pager's page-selected callback stores the page in pos and asks that page's fragment
 * to reload its data, and onRestart repeats the reload for the stored page. The pager sits in a
 * static field that onCreate sets and onDestroy clears. The up arrow and the home menu item both
 * go back with a slide animation.
 */
package com.TalviMex.android.GATE.classes;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.CZScorecardAdapter;
import com.TalviMex.android.GATE.customviews.NonSwipeableViewPager;
import com.TalviMex.android.GATE.fragments.MyProductFragment;
import com.TalviMex.android.GATE.fragments.PendingOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyProducts extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * List order sets page indexes: 0 is MyProductFragment and 1 is PendingOrderFragment, matching
     * onClick and setupFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Static, so it outlives this instance; onDestroy clears it only while it still points at this
     * activity's pager.
     */
    public static NonSwipeableViewPager analysisPager;
    CZScorecardAdapter adapter;
    Toolbar analysis_toolbar;
    LinearLayout parent;
    MyProductFragment myProductFragment;
    PendingOrderFragment pendingOrderFragment;
    Button pending_orders, my_products;
    /**
     * Last selected page, 0 until onPageSelected fires; onRestart reloads this page.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_products);
        analysisPager = findViewById(R.id.analysisPager);

        analysis_toolbar = findViewById(R.id.analysis_toolbar);
        parent = findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(MyProducts.this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Products");

        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(MyProducts.this, R.color.title_color));

        pending_orders = findViewById(R.id.pending_orders);
        pending_orders.setOnClickListener(this);

        my_products = findViewById(R.id.my_products);
        my_products.setOnClickListener(this);

        // getFragments also fills the two fragment fields that setupFragment calls, so it must run
        // before any page change or restart.
        fragments.addAll(getFragments());
        adapter = new CZScorecardAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        adapter.getItem(0);
        // Registered after setAdapter, so attaching the adapter triggers no reload through
        // onPageSelected.
        analysisPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Identity check keeps a pager that a newer instance has already stored in the static
        // field.
        if (analysisPager == findViewById(R.id.analysisPager)) {
            analysisPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Makes new fragment instances on each call and stores them in the fields used by
     * setupFragment.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        myProductFragment = new MyProductFragment();
        pendingOrderFragment = new PendingOrderFragment();
        fList.add(myProductFragment);
        fList.add(pendingOrderFragment);
        return fList;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; both it and action_home leave the
        // screen.
        if (itemId == android.R.id.home || itemId == R.id.action_home) {
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are reset first, so only the clicked one stays highlighted; setCurrentItem
        // reaches onPageSelected, and so the reload, only when the page actually changes.
        if (v.getId() == my_products.getId()) {
            resetButtonColors();
            my_products.setBackgroundResource(R.drawable.pack_selected_btn_states);
            my_products.setTextColor(Color.WHITE);
            analysisPager.setCurrentItem(0);

        } else if (v.getId() == pending_orders.getId()) {
            resetButtonColors();
            pending_orders.setBackgroundResource(R.drawable.pack_selected_btn_states);
            pending_orders.setTextColor(Color.WHITE);
            analysisPager.setCurrentItem(1);
        }
    }

    /**
     * Gives both buttons the unselected look: the option drawable with blue text.
     */
    private void resetButtonColors() {
        my_products.setBackgroundResource(R.drawable.analysis_option_selected);
        pending_orders.setBackgroundResource(R.drawable.analysis_option_selected);

        my_products.setTextColor(Color.parseColor("#0086c5"));
        pending_orders.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        pos = position;
        setupFragment(position);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the visible page when the activity comes back from being stopped, using the
        // page stored by onPageSelected.
        setupFragment(pos);
    }

    // Reloads the data of the fragment shown at the given page
    private void setupFragment(final int position) {
        // Positions other than 0 and 1 match no case and reload nothing.
        switch (position) {

            case 0:
                myProductFragment.getMyProdutsDetail();
                break;

            case 1:
                pendingOrderFragment.getPendingOrder();
                break;
        }
    }
}
