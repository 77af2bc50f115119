/*
 * Hosts the challenge zone: a dashboard fragment declared in the layout, plus a container frame
 * where other fragments are swapped in on request. invokeFragment shows the frame and replaces its
 * content. hideFragment or the back key hides the frame again, and back with the frame already
 * hidden finishes the activity. The activity also receives the reply to a challenge invitation
 * request and passes it on, with the static testid and accepters, to
 * CommonUtilities.startChallengeAfterInvitationSent.
 */
package com.TalviMex.android.GATE.challengezone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.challengezone.fragments.Challenge_zone_dashboard;
import com.TalviMex.android.GATE.listener.OnInvokingFragment;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeZoneActivity extends AppCompatActivity implements OnInvokingFragment, OnWebServiceResult {
    Challenge_zone_dashboard fragment;
    FrameLayout frame;
    RelativeLayout parent;
    Toolbar actionBar;
    /**
     * Static, so the values are shared by every instance and outlive this one. getWebResponse
     * reads both when an invitation reply arrives, so they must hold the current values before
     * that reply comes.
     */
    public static String testid;
    public static String accepters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cz_main_activity);
        // The stored acceptors value is emptied each time the screen is created, so no earlier
        // value remains.
        SharedPrefManager.setPrefVal(this,"acceptors","");
        actionBar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge Zone");
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        parent = (RelativeLayout) findViewById(R.id.parent);
        frame = (FrameLayout) findViewById(R.id.container);

        fragment= (Challenge_zone_dashboard) getSupportFragmentManager().findFragmentById(R.id.fragment_dashboard);

    }

    @Override
    public void invokeFragment(Fragment frag, Bundle arg) {
        // Arguments are set only when given; a null arg leaves the fragment's existing arguments
        // as they are.
        if(arg!=null)
            frag.setArguments(arg);
        frame.setVisibility(View.VISIBLE);
        // replace removes whatever fragment was in the container. The transaction is not added to
        // the back stack, so the back key is handled in onKeyDown instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,frag).commit();
    }




    @Override
    public void hideFragment() {
        frame.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the frame showing only hides it, leaving its fragment attached; with the frame
        // hidden, the activity finishes.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if(frame.isShown()) {
                frame.setVisibility(View.GONE);
            } else
                finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service_type) {
        // A non-empty reply is sent on by service type; only SEND_CHALLENGE_INVITATION is handled,
        // and other types are ignored.
        if(!output.toString().isEmpty()) {
            switch (service_type) {
                case SEND_CHALLENGE_INVITATION:
                    CommonUtilities.hideLoading();
                    // The reply is passed on with the stored user id, the static testid and
                    // accepters, and the NORMAL challenge type.
                    CommonUtilities.startChallengeAfterInvitationSent(this,output,
                            SharedPrefManager.getPrefVal(this,"user_id"),
                            testid, accepters,
                            CommonUtilities.CHALLENGE_TYPE.NORMAL,
                            null);
                    break;
            }

        } else {
            // Shows the reply's message field as a snackbar. A JSON parse failure is reported and
            // replaced by a generic message.
            CommonUtilities.hideLoading();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CommonUtilities.showSnack(parent, "" + Html.fromHtml(new JSONObject(output).getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    CommonUtilities.showSnack(parent, "" + Html.fromHtml(new JSONObject(output).getString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(this, service_type, null, output, e);
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:

// Returns to the dashboard, clearing the activities above it.
Intent intent = new Intent(this, NewDashboard.class);
intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
startActivity(intent);
overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The slide transition is applied after the back press so the exit animates like the Home
        // action.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }
}
