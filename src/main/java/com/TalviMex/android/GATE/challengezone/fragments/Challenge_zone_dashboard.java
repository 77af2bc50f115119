/*
 * Shows the challenge zone hub: a header with the user's played and won challenge counts and
 * tappable tiles that each open their own activity. onCreateView styles four coloured tiles built
 * from one shared child layout, and onClick dispatches on the tapped view's id. Every onResume
 * posts the user id and main category id to chlng_result, so the counts reload whenever the user
 * comes back from one of those activities. getWebResponse writes the counts into the header or,
 * for a failure message, shows that message in a dialog.
 */
package com.TalviMex.android.GATE.challengezone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.challengezone.BeatToppers;
import com.TalviMex.android.GATE.challengezone.ChallangeHistoryActivity;
import com.TalviMex.android.GATE.challengezone.HostNewChallenge;
import com.TalviMex.android.GATE.challengezone.InviteFriends;
import com.TalviMex.android.GATE.challengezone.UpcomingChallenges;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnInvokingFragment;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for every tile and for Try Again, and as receiver of the counts reply.
 */
public class Challenge_zone_dashboard extends Fragment implements View.OnClickListener, OnWebServiceResult {
    View v;
    OnInvokingFragment invokeFragment;
    ScrollView scroll;
    RelativeLayout cz_dashboard, strip;
    View host_challenge, beat_topper, upcoming, chlng_history, noNetwork, invite_frnd, cz_header;
    CustomTextviews host_cz_txt, beat_topper_txt, upcoming_txt, chlng_history_txt;
    CustomTextviews host_cz_arrow, beat_topper_arrow, upcoming_arrow, chlng_history_arrow, playedCount, wonCount;
    ImageView no_network, image;
    TextView message, title, try_again;
    /**
     * Holds the form of the latest counts request so a JSON failure can be reported with it.
     */
    FormBody.Builder param;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.challenge_zone_dashboard, container, false);

        cz_header = v.findViewById(R.id.cz_header);
        cz_dashboard = v.findViewById(R.id.cz_dashboard);
        // The counts sit inside the header view, so they are looked up from cz_header rather than
        // v.
        playedCount = cz_header.findViewById(R.id.played_count);
        wonCount = cz_header.findViewById(R.id.won_count);
        playedCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        wonCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        no_network = v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        // Try Again goes through the fragment's own onClick, which reruns the counts request.
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        scroll = v.findViewById(R.id.scroll);
        // Every tile includes the same child layout, so strip, alert_heading and navy_arrow are
        // found from the tile view; searching v would return the first tile's children each time.
        host_challenge = v.findViewById(R.id.host_challenge);
        strip = host_challenge.findViewById(R.id.strip);
        host_challenge.setBackgroundColor(Color.parseColor("#FF525C"));
        host_cz_txt = host_challenge.findViewById(R.id.alert_heading);
        host_cz_arrow = host_challenge.findViewById(R.id.navy_arrow);
        host_challenge.setOnClickListener(this);
        host_cz_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        host_cz_txt.setText(getString(R.string.host_new_challenge));
        // The heading ends at WEBLYSLEEK_BOLD and 20 sp, both applied after the text; the other
        // three tiles repeat this sequence with their own colour and string.
        host_cz_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        host_cz_txt.setTextSize(20);
        // The arrow is a glyph from the icon font, drawn from the navigation_icon string.
        host_cz_arrow.setText(getString(R.string.navigation_icon));
        host_cz_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        beat_topper = v.findViewById(R.id.beat_toppers);
        strip = beat_topper.findViewById(R.id.strip);
        beat_topper.setBackgroundColor(Color.parseColor("#FF8134"));
        beat_topper_txt = beat_topper.findViewById(R.id.alert_heading);
        beat_topper_arrow = beat_topper.findViewById(R.id.navy_arrow);
        beat_topper.setOnClickListener(this);
        beat_topper_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        beat_topper_txt.setText(getString(R.string.beat_toppers));
        beat_topper_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        beat_topper_txt.setTextSize(20);
        beat_topper_arrow.setText(getString(R.string.navigation_icon));
        beat_topper_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        upcoming = v.findViewById(R.id.upcoming);
        strip = upcoming.findViewById(R.id.strip);
        upcoming.setBackgroundColor(Color.parseColor("#FCBE1F"));
        upcoming_txt = upcoming.findViewById(R.id.alert_heading);
        upcoming_arrow = upcoming.findViewById(R.id.navy_arrow);
        upcoming.setOnClickListener(this);
        upcoming_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        upcoming_txt.setText(getString(R.string.upcoming));
        upcoming_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        upcoming_txt.setTextSize(20);
        upcoming_arrow.setText(getString(R.string.navigation_icon));
        upcoming_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        chlng_history = v.findViewById(R.id.chlng_history);
        strip = chlng_history.findViewById(R.id.strip);
        chlng_history.setBackgroundColor(Color.parseColor("#04CD6F"));
        chlng_history_txt = chlng_history.findViewById(R.id.alert_heading);
        chlng_history_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        chlng_history_arrow = chlng_history.findViewById(R.id.navy_arrow);
        chlng_history.setOnClickListener(this);
        chlng_history_txt.setText(getString(R.string.history));
        chlng_history_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        chlng_history_txt.setTextSize(20);
        chlng_history_arrow.setText(getString(R.string.navigation_icon));
        chlng_history_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        // Unlike the four tiles, invite_frnd gets no colour or text here, only the click listener.
        invite_frnd = v.findViewById(R.id.invite_frnd);
        invite_frnd.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Set only when attached to an Activity; the cast throws ClassCastException if that
            // activity does not implement OnInvokingFragment.
            this.invokeFragment = (OnInvokingFragment) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Challenge Zone Dashboard");
        // Fetching here rather than in onCreateView reloads the counts every time the fragment
        // returns to the foreground.
        getChallengesPlayed();
    }

    private void getChallengesPlayed() {
        // A new form is built on each call, so a repeated Try Again never adds duplicate fields to
        // an earlier form.
        param = new FormBody.Builder();
        param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        param.add("category_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
        // Offline, no request is made and only CommonUtilities.noNetwork is shown on the
        // dashboard; the counts keep their previous text.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr call = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chlng_result", param, CommonUtilities.SERVICE_TYPE.GET_CHALLENGE_DATA, this);
            CommonUtilities._Log(CommonUtilities.logs.e, "challenge data", "data= " + CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chlng_result" + "user_id" + SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            call.execute();
        } else {
            CommonUtilities.noNetwork(cz_dashboard);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches the id of a view given this listener in onCreateView; a view whose id
        // has no case does nothing.
        switch (v.getId()) {
            case R.id.try_again:
                getChallengesPlayed();
                break;
            case R.id.beat_toppers:
                startActivity(new Intent(getActivity(), BeatToppers.class));
                break;
            case R.id.host_challenge:
                startActivity(new Intent(getActivity(), HostNewChallenge.class));
                break;
            case R.id.upcoming:
                startActivity(new Intent(getActivity(), UpcomingChallenges.class));
                break;
            case R.id.chlng_history:
                startActivity(new Intent(getActivity(), ChallangeHistoryActivity.class));
                break;
            case R.id.invite_frnd:
                startActivity(new Intent(getActivity(), InviteFriends.class));
                break;
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {

        switch (serviceType) {
            case GET_CHALLENGE_DATA:
                CommonUtilities.hideLoading();
                // An empty reply leaves the counts unchanged and shows a snack instead.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(cz_dashboard, "An error occurred! Please try again.");
                } else
                    try {
                        JSONObject data = new JSONObject(result);
                        int success = data.getInt("success");
                        // A success of 0 carries no counts; a message containing "no record
                        // found", matched in any letter case, returns without any dialog.
                        if (success == 0) {
                            String message = data.getString("message");
                            if (message.toLowerCase().contains("no record found"))
                                return;
                            // The two-argument Html.fromHtml exists from API 24 (N), so older
                            // devices use the one-argument form; appending "" turns the Spanned
                            // result into a plain String for the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", (Html.fromHtml(data.getString("message"), Html.FROM_HTML_MODE_LEGACY)) + "", 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", (Html.fromHtml(data.getString("message"))) + "", 1, 0);
                            }

                        } else {
                            // Any other success value fills the header, e.g. challenge_played 7
                            // and challenge_won 3 show "7" and "3"; getInt throws if either field
                            // is missing, which lands in the JSONException branch.
                            playedCount.setText(data.getInt("challenge_played") + "");
                            wonCount.setText(data.getInt("challenge_won") + "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The report carries param, the form of the request that produced this
                        // reply.
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                break;
        }
    }
}
