/*
 * Lets the user pick opponents for a test across tabs titled Online Members, TCY Avatars, TCY
 * Friends and Toppers, with the Toppers tab left out for test ids containing "gen". Each tab is an
 * OpponentListFrag in a ViewPagerAdapter. Selecting a page resets OpponentListFrag.current_page
 * and asks that page's fragment to load its list for testId. Choices are held in four pairs of
 * public static parallel id and name lists that are shared with the fragments and changed through
 * the static add and remove methods. onCreate creates the lists, and onClick and onDestroy replace
 * them with empty ones.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.TestsNew;
import com.TalviMex.android.GATE.challengezone.fragments.OpponentListFrag;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class Choose_Opponents extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    View tcy_friends_tab, withComputer_tab, multiPlayer_tab, previousToppers_tab, no_record;

    TextView tcy_friends_text, withComputer_text, multiPlayer_text, previousToppers_text, header_txt;
    View tcy_friends_strip_ver, withComputer_strip_ver, multiPlayer_strip_ver, previousToppers_strip_ver;
    View tcy_friends_strip, withComputer_strip, multiPlayer_strip, previousToppers_strip;


    ViewPager opponent_pager;
    TabLayout test_tab_layout;
    Toolbar toolbar;


    /**
     * Tab titles in page order; index 3 is used only when testId lacks "gen".
     */
    String[] list = {"Online Members", "TCY Avatars", "TCY Friends", "Toppers"};

    TestsNew.ViewPagerAdapter adapter;
    public static Activity active;

    /**
     * Each pair is parallel: the id and the name of one opponent sit at the same index, so every
     * add and remove must touch both lists.
     */
    public static ArrayList<String> uId;
    public static ArrayList<String> uName;
    public static ArrayList<String> cuId;
    public static ArrayList<String> cuName;
    public static ArrayList<String> tuId;
    public static ArrayList<String> tuName;
    public static ArrayList<String> fId;
    public static ArrayList<String> fName;


    /**
     * Taken from the "test_id" extra; setUpViewPager calls contains on it, so it must be present.
     */
    String testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_tabs_layout_new);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Choose Opponents");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        test_tab_layout = (TabLayout) findViewById(R.id.test_tab_layout);

        opponent_pager = (ViewPager) findViewById(R.id.friendListPager);
        no_record = findViewById(R.id.not_synced);
        no_record.setVisibility(View.GONE);

        opponent_pager.addOnPageChangeListener(this);
        opponent_pager.setVisibility(View.VISIBLE);
        // Keeps all pages alive, so their fragments and loaded lists survive swiping between tabs.
        opponent_pager.setOffscreenPageLimit(4);

        Intent i = getIntent();
        testId = i.getStringExtra("test_id");

        // The lists must exist before the preference loop below, because
        // addMultiplayerOpponentInList writes into them.
        uId = new ArrayList<String>();
        uName = new ArrayList<String>();
        cuId = new ArrayList<String>();
        cuName = new ArrayList<String>();
        tuId = new ArrayList<String>();
        tuName = new ArrayList<String>();
        fId = new ArrayList<String>();
        fName = new ArrayList<String>();
        // Opponents kept by HostNewChallenge for "same opponents, different test" start chosen,
        // once: the setting is cleared here so that a later host starts with no one chosen.
        for (String acceptor : SharedPrefManager.getPrefVal(this, "acceptors").split(","))
            if (!acceptor.isEmpty())
                addMultiplayerOpponentInList("", acceptor);
        SharedPrefManager.setPrefVal(this, "acceptors", "");

        // The adapter is set before setupWithViewPager, so the tabs take their titles from it.
        setUpViewPager(opponent_pager);

        test_tab_layout.setupWithViewPager(opponent_pager);
    }

    private void setUpViewPager(ViewPager viewPager) {
        // k is the tab count: for a testId such as "gen12" it is 3 (no Toppers), and otherwise it
        // is 4.
        int k=0;
        adapter = new TestsNew.ViewPagerAdapter(getSupportFragmentManager());
        // General tests have no "Toppers" tab
        if(testId.contains("gen")){
            k=3;
        }else {
             k=4;
        }
        for (int i = 0; i < k; i++) {
            adapter.addFragment(new OpponentListFrag(), list[i]);
        }
        if (adapter.getCount() == 1) {
            test_tab_layout.setTabMode(TabLayout.MODE_FIXED);
            test_tab_layout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(adapter);
        // The first page is loaded here at setup, with loadMore set, while onPageSelected loads
        // pages as the user moves to them.
        if(adapter.getCount()>0){
            ((OpponentListFrag)adapter.getItem(0)).loadMore=true;
            ((OpponentListFrag)adapter.getItem(0)).getOnlineMembers(testId,0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, which closes this screen.
                onBackPressed();
                break;
            case R.id.action_home:
                Intent i = new Intent(Choose_Opponents.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds only when the uid is absent, so adding "42" twice leaves a single entry, and the name
     * is stored at the matching index.
     */
    public static void addMultiplayerOpponentInList(String uname, String uid) {
        if (!uId.contains(uid)) {
            uId.add(uid);
            uName.add(uname);
        }
    }

    /**
     * Same de-duplication by uid as for online members, applied to the friends pair.
     */
    public static void addFriendOpponent(String name, String uid) {
        if (!fId.contains(uid)) {
            fId.add(uid);
            fName.add(name);
        }
    }

    /**
     * No duplicate check here or in addTopperPlayer, so the same uid can be listed more than once.
     */
    public static void addComputerPlayer(String uname, String uid) {
        cuId.add(uid);
        cuName.add(uname);
    }

    public static void addTopperPlayer(String uname, String uid) {
        tuId.add(uid);
        tuName.add(uname);
    }

    /**
     * Removes each index whose id matches from both lists together to keep them aligned, then
     * shrinks their capacity to the new size.
     */
    public static void removeMultiplayerOpponentInList(String uname, String uid) {
        for (int i = 0; i < uId.size(); i++) {
            if (uId.get(i).equals(uid)) {
                uId.remove(i);
                uName.remove(i);

            }
        }
        uId.trimToSize();
        uName.trimToSize();
    }

    /**
     * Same removal, applied to the friends pair.
     */
    public static void removeFriendOpponentInList(String uname, String uid) {
        for (int i = 0; i < fId.size(); i++) {
            if (fId.get(i).equals(uid)) {
                fId.remove(i);
                fName.remove(i);

            }
        }
        fId.trimToSize();
        fName.trimToSize();
    }

    /**
     * Same removal, applied to the computer-player pair.
     */
    public static void removeComputerPlayer(String uname, String uid) {
        for (int i = 0; i < cuId.size(); i++) {
            if (cuId.get(i).equals(uid)) {
                cuId.remove(i);
                cuName.remove(i);

            }
        }
        cuId.trimToSize();
        cuName.trimToSize();
    }

    /**
     * Same removal, applied to the toppers pair.
     */
    public static void removeTopperPlayer(String uname, String uid) {
        for (int i = 0; i < tuId.size(); i++) {
            if (tuId.get(i).equals(uid)) {
                tuId.remove(i);
                tuName.remove(i);

            }
        }
        tuId.trimToSize();
        tuName.trimToSize();
    }


    @Override
    public void onClick(View v) {
        // Any click drops every selection and tells the adapter to redraw its pages.
        refreshArrayLists();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists are static and would outlive the activity, so they are emptied when it is
        // destroyed.
        refreshArrayLists();
    }

    /**
     * Assigns new list objects instead of clearing the old ones, so any code still holding the old
     * references keeps their old contents.
     */
    public static void refreshArrayLists() {
        uId = new ArrayList<String>();
        uName = new ArrayList<String>();
        cuId = new ArrayList<String>();
        cuName = new ArrayList<String>();
        tuId = new ArrayList<String>();
        tuName = new ArrayList<String>();
        fId = new ArrayList<String>();
        fName = new ArrayList<String>();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int arg0) {
        CommonUtilities._Log(CommonUtilities.logs.e, "pos", "pos= " + arg0);
        // Page indexes follow the title order in list, and current_page is reset to 0 before each
        // fragment starts its load for testId.
        if (arg0 == 0) {
            OpponentListFrag.current_page = 0;
            ((OpponentListFrag)adapter.getItem(arg0)).getOnlineMembers(testId,arg0);
        } else if (arg0 == 1) {
            OpponentListFrag.current_page = 0;
            ((OpponentListFrag)adapter.getItem(arg0)).getTCYAVtaars(testId,arg0);
        } else if (arg0 == 2) {
            OpponentListFrag.current_page = 0;
            ((OpponentListFrag)adapter.getItem(arg0)).getTCYFriends(testId,arg0);
        } else if (arg0 == 3) {
            OpponentListFrag.current_page = 0;
            ((OpponentListFrag)adapter.getItem(arg0)).getTCYToppers(testId,arg0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
