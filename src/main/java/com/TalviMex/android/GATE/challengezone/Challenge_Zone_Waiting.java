/*
 * Shows the waiting screen of a challenge. onCreate places a ChallengeTestInfo fragment, built
 * from the launch intent's extras, in the container and wires the ChallengeDrawerFragment to the
 * drawer layout. The drawer is unlocked only for NORMAL challenges, and refreshSideList passes
 * waiting lists and the stored challengeId on to it. The Back key, the Back button and the toolbar
 * Up item all open a leave-confirmation dialog whose button clicks come back to onClick, and only
 * the "Yes" button finishes the activity.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.challengezone.fragments.ChallengeDrawerFragment;
import com.TalviMex.android.GATE.challengezone.fragments.ChallengeTestInfo;
import com.TalviMex.android.GATE.listener.OnInvokingFragment;
import com.TalviMex.android.GATE.listener.OnNavigationDrawerItemSelected;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.WaitingDataHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class Challenge_Zone_Waiting extends AppCompatActivity implements OnInvokingFragment, OnNavigationDrawerItemSelected, OnWebServiceResult, View.OnClickListener {

    /**
     * Drawer fragment declared in the layout and found by id; setUp and readWaitingList both need
     * it to be non-null.
     */
    ChallengeDrawerFragment cDrawer;
    FragmentManager fragManager;
    /**
     * Public static, so the drawer can be reached without an instance; it is reassigned on every
     * onCreate.
     */
    public static DrawerLayout mDrawerLayout;

    Toolbar toolbar;
    /**
     * Read from the "challenge_id" extra; refreshSideList hands it to the drawer with each waiting
     * list.
     */
    String challengeId;

    /**
     * Last dialog built by leaveChallenge; it stays null until the first back press, or if
     * customDialog returns null.
     */
    AlertDialog leaveChallenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_waiting);

        // This local toolbar shadows the field of the same name, which is never assigned here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_signup_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge Zone");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        fragManager = getSupportFragmentManager();

        mDrawerLayout =
                findViewById(R.id.challenge_drawer_layout);
        cDrawer = (ChallengeDrawerFragment)
                fragManager.findFragmentById(R.id.challenge_navigation_drawer);

        // The same extras bundle feeds the fragment arguments, challengeId and the challenge type,
        // so it is assumed to be non-null.
        Bundle b = getIntent().getExtras();

        ChallengeTestInfo ftzs = new ChallengeTestInfo();
        ftzs.setArguments(b);

        challengeId = b.getString("challenge_id");

        fragManager.beginTransaction().
                replace(R.id.challenge_container, ftzs).
                commit();
        // Runs after the fragment transaction is committed; commit only schedules the replace, so
        // the fragment may not be attached yet.
        cDrawer.setUp(R.id.challenge_navigation_drawer, mDrawerLayout);

        // If "challenge_type" is absent, type is null, which is not NORMAL, so the drawer ends up
        // locked closed.
        CommonUtilities.CHALLENGE_TYPE type = (CommonUtilities.CHALLENGE_TYPE) b.get("challenge_type");
        CommonUtilities._Log(CommonUtilities.logs.e, "Challenge_Zone_Waiting ", "type " + type);
        // The side drawer is only usable in normal challenges
        if (type != CommonUtilities.CHALLENGE_TYPE.NORMAL) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // Closes the right-side drawer and then any others, so the screen opens with the drawer
        // shut whatever its lock mode.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        mDrawerLayout.closeDrawers();
        getSupportActionBar().setTitle("Challenge Zone");
    }

    /**
     * The three listener callbacks below are required by the interfaces and do nothing here.
     */
    @Override
    public void invokeFragment(Fragment frag, Bundle arg) {
    }

    @Override
    public void hideFragment() {
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the confirmation dialog; every key returns false, which reports it as
        // unhandled so the platform's own handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveChallenge();
        }
        return false;
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // REJECT_PLAYER and every other response type are currently ignored.
        switch (service_type) {
            case REJECT_PLAYER:
                break;

            default:
                break;
        }
    }

    private void leaveChallenge() {
        // The labels are swapped against the button roles: the positive button reads "No" and the
        // negative button reads "Yes", so the negative button is the one that leaves.
        HashMap<String, String> leaveTestMap = new HashMap<String, String>();
        leaveTestMap.put("title", "Challenge Zone");
        leaveTestMap.put("message", "Do you want to leave challenge?");
        leaveTestMap.put("posbtn", "No");
        leaveTestMap.put("negbtn", "Yes");

        // This activity is passed as the click listener, so the dialog's buttons are routed to
        // onClick.
        leaveChallenge = CommonUtilities.customDialog(Challenge_Zone_Waiting.this, leaveTestMap, Challenge_Zone_Waiting.this);
        if (leaveChallenge != null)
            leaveChallenge.show();
    }

    @Override
    public void onClick(View v) {
        // The cross icon and the positive "No" button only close the dialogs, and the negative
        // "Yes" button also finishes the activity.
        switch (v.getId()) {

            case R.id.cross_icon:
                if (leaveChallenge != null)
                    leaveChallenge.dismiss();

                // The static dialog kept in CommonUtilities is also dismissed, and it is assumed
                // to be non-null here.
                CommonUtilities.dialog.dismiss();
                break;
            case R.id.dialog_neg_btn:
                if (leaveChallenge != null)
                    leaveChallenge.dismiss();

                CommonUtilities.dialog.dismiss();
                finish();

                break;
            case R.id.dialog_pos_btn:
                if (leaveChallenge != null)
                    leaveChallenge.dismiss();

                CommonUtilities.dialog.dismiss();

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        leaveChallenge();
    }


    /**
     * Forwards the latest waiting players together with this challenge's id to the drawer.
     */
    public void refreshSideList(ArrayList<WaitingDataHandler> dHandler) {
        cDrawer.readWaitingList(dHandler, challengeId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, so it shows the leave dialog instead of closing the screen
                // directly.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent i = new Intent(Challenge_Zone_Waiting.this, NewDashboard.class);
                // NEW_TASK with CLEAR_TOP brings the dashboard forward and clears any activities
                // above it in the stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
