/*
 * Runs a challenge test: the test fragment fills a container, and a DrawerLayout holds a live
 * score drawer and a scribble pad drawer. The test fragment gets this activity's intent extras as
 * its arguments. The back key opens a leave confirmation dialog built by
 * CommonUtilities.customDialog with this activity as its click handler, and onClick finishes the
 * activity only for the leave choice. refreshSideList and the toggle methods are public so other
 * code holding this activity can update or open the drawers.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.ChallengeLiveScoreAdapter;
import com.TalviMex.android.GATE.challengezone.fragments.ChallengeLiveScore;
import com.TalviMex.android.GATE.challengezone.fragments.ChallengeTestView;
import com.TalviMex.android.GATE.fragments.ScribblePad;
import com.TalviMex.android.GATE.model.LiveScoreData;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class Challenge_Test_View extends AppCompatActivity implements View.OnClickListener{
    DrawerLayout mDrawerLayout;
    ChallengeLiveScore liveScore;
    ScribblePad scribble;
    ChallengeTestView tView;
    Toolbar actionbar;
    AlertDialog leaveChallenge=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_test);
        actionbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(actionbar);
        setTitle("Challenge Zone");
        actionbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        mDrawerLayout = (DrawerLayout)findViewById(R.id.challenge_score_drawer_layout);
        liveScore = (ChallengeLiveScore)getSupportFragmentManager().findFragmentById(R.id.challenge_live_score_drawer);
        ChallengeTestView testView =  new ChallengeTestView();
        // The intent extras are handed to the test fragment, so whatever started this activity
        // supplies the test's parameters.
        testView.setArguments(getIntent().getExtras());
        scribble = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.challenge_scribble_drawer);
        getSupportFragmentManager().beginTransaction().replace(R.id.challenge_test_container,testView).commit();
        // The live score fragment must be present in the layout; setUp ties it to its drawer id
        // and the DrawerLayout.
        liveScore.setUp(R.id.challenge_live_score_drawer,mDrawerLayout);
    }

    public void leaveChallenge(){

        HashMap<String,String> map=new HashMap<>();
        // posbtn is labelled No and negbtn Yes, so onClick treats dialog_neg_btn as the choice to
        // leave.
        map.put("title","Challenge Zone");
        map.put("message","Do you want to leave challenge?");
        map.put("posbtn","No");
        map.put("negbtn","Yes");
        CommonUtilities.customDialog(this,map,this);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only opens the dialog, and returning false for every key means no key event
        // is reported as handled here.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            leaveChallenge();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_neg_btn:
                // The dialog is a shared static in CommonUtilities, so it is null-checked before
                // being dismissed.
                if (CommonUtilities.dialog != null)
                    CommonUtilities.dialog.dismiss();
                finish();
                break;
            case R.id.dialog_pos_btn:
            // The cross icon acts like No: it closes the dialog and stays in the challenge.
            case R.id.cross_icon:
                if (CommonUtilities.dialog != null)
                    CommonUtilities.dialog.dismiss();
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    public void refreshSideList(ArrayList<LiveScoreData> liveScoreList) {
        try{
            // The old adapter is cleared first, so a null list leaves the drawer empty. Any
            // exception is printed and ignored.
            liveScore.mDrawerListView.setAdapter(null);
            if (liveScoreList != null){
                ChallengeLiveScoreAdapter currentAdapter = new ChallengeLiveScoreAdapter(this,liveScoreList);
                liveScore.mDrawerListView.setAdapter(currentAdapter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void toggleScribblePad(){
        // Whichever drawer is open gets closed, with left checked before right; only when both are
        // closed does the left drawer open.
        if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }else if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }else{
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
    public void toggleDrawer() {
        // Opening and closing the live score drawer is left to the fragment that owns it.
        liveScore.toggleDrawer();
    }

}
