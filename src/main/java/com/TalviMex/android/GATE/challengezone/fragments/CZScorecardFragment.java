/*
 * Shows the scorecard of one challenge and keeps it current while results are still pending.
 * setData, run from onViewCreated, reads the test, challenge and test-taken ids from the arguments
 * and then starts two loops: a heartbeat POST to updateChallenge.php and a scorecard POST to
 * scorecard.php. Both replies come back through getWebResponse, which fills the list from the
 * "accepters" array and sets recursiveFlag, the shared switch that decides whether the scorecard
 * is fetched again after 10 s and the heartbeat after 120 s. A broadcast receiver registered
 * between onStart and onStop swaps in a no-network panel, and onDestroy drops pending callbacks
 * and requests.
 */
package com.TalviMex.android.GATE.challengezone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.CZScoreCardFragmentAdapter;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.CZ_Score_data;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CZScorecardFragment extends Fragment implements OnWebServiceResult {

    View v, noNetwork;
    /**
     * testId, chlngId and testTaken are read from the arguments in setData and go into every
     * scorecard request; accepters collects the accepters' user ids joined by commas, e.g. ids 12
     * and 34 give "12,34".
     */
    String testId, chlngId, testTaken, accepters = "";
    CallAddr webCall;
    ImageView no_network, image;
    TextView message, title, try_again;
    ListView sc_list;
    Context context;
    RelativeLayout czcard;
    CallAddr heartBeatAjax;
    /**
     * Starts true so that the first heartbeat reply schedules another one; each scorecard reply
     * recomputes it, and once it is false neither loop reschedules itself.
     */
    boolean recursiveFlag = true;
    Bundle bundle;
    View header;
    /**
     * Created in onCreateView, so it is null before then, which is why onDestroy checks it; it
     * runs both the delayed refresh and the heartbeat runnables.
     */
    Handler handler;
    /**
     * The heartbeat builds its own local form, so only refreshScore replaces this field.
     */
    FormBody.Builder parameters;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for NetworkStatus, CallAddr and the loading indicator, which take this context
        // rather than getActivity().
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.cz_scard, container, false);
        handler = new Handler();
        no_network = v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshScore();
            }
        });
        czcard = v.findViewById(R.id.cz_card);
        sc_list = v.findViewById(R.id.scard_list);
        // The list stays hidden behind the loading indicator until the first reply parses; the
        // header is added once here, so it stays above every adapter set by later refreshes.
        sc_list.setVisibility(View.GONE);
        CommonUtilities.showLoading(context, "Loading...", null, false);
        header = LayoutInflater.from(getActivity()).inflate(R.layout.challenge_score_card_list_header, null, false);
        sc_list.addHeaderView(header);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
    }

    public void setData() {
        // Skips all work without a host activity, since the request URLs are built from it.
        if (getActivity() == null) return;
        CommonUtilities._Log(CommonUtilities.logs.e, "set data", "set data called...");
        bundle = getArguments();
        testId = bundle.getString("test_id");
        chlngId = bundle.getString("challenge_id");
        testTaken = bundle.getString("ttakenId");
        CommonUtilities._Log(CommonUtilities.logs.e, "testtaken", "testtaken= " + testTaken);
        // The heartbeat goes first and sets service_hit to 2; refreshScore then sets it to 1 when
        // online, and if both are offline it stays 0.
        updateHeartBeat();
        refreshScore();
    }


    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("CZ SCorecard Fragment");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for a broadcast whose action is exactly this message text, compared ignoring
        // case in onReceive.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the failure is caught and only printed.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which request was started last: 0 none, 1 scorecard, 2 heartbeat; the receiver reads
     * it to pick its reaction.
     */
    int service_hit = 0;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // After a scorecard request the list is replaced by the full no-network panel
                // whose Try Again reruns refreshScore; otherwise only CommonUtilities.noNetwork is
                // shown on czcard.
                if (service_hit == 1) {
                    sc_list.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                } else {
                    CommonUtilities.noNetwork(czcard);
                }

            }
        }
    };

    public void refreshScore() {
        // Try Again and the 10 s poll both come through here; each call builds a fresh form and
        // request, and webCall keeps only the newest, which onDestroy cancels.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            service_hit = 1;
            parameters = new FormBody.Builder();
            parameters.add("testid", testId);
            parameters.add("chlng_id", chlngId);
            parameters.add("testtaken_id", testTaken);
            parameters.add("userid", SharedPrefManager.getPrefVal(context, "user_id"));
            webCall = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/mobAppCZ/scorecard.php", parameters, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, this);
            webCall.execute();
            CommonUtilities.showLoading(context, "Loading...", null, false);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
        } else {
            CommonUtilities.hideLoading();
            sc_list.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    private void updateHeartBeat() {
        // Cancels a heartbeat still in flight before the field is replaced, so at most one is
        // outstanding.
        if (heartBeatAjax != null) {
            heartBeatAjax.cancel(true);
        }
        if (getActivity() == null) return;
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            service_hit = 2;
            String url = CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php";
            FormBody.Builder parameters = new FormBody.Builder();
            parameters.add("chlng_id", chlngId);
            parameters.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            parameters.add("action", "updateHeartBeat");
            parameters.add("pf", "mobile");
            heartBeatAjax = new CallAddr(context, url, parameters, CommonUtilities.SERVICE_TYPE.RUN_AJAX, this);
            CommonUtilities._Log(CommonUtilities.logs.e, "update heartbeat", "heartbeat= " + url + "&chlng_id=" + chlngId + "&action=updateHeartBeat&pf=mobile");
            heartBeatAjax.execute();
        } else if (recursiveFlag) {
            delayUpdateHeartBeat();
        }
    }

    private void delayUpdateHeartBeat() {
        // 1000 * 120 = 120000 ms, so while polling is wanted a heartbeat goes out about every two
        // minutes; each RUN_AJAX reply or offline attempt posts the next one here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHeartBeat();
            }
        }, 1000 * 120);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every callback stops both the 10 s refresh and the 120 s heartbeat; cancelling
        // the two calls covers requests already sent.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (webCall != null)
            webCall.cancel(true);
        if (heartBeatAjax != null)
            heartBeatAjax.cancel(true);
    }

    public void delayRefresh() {
        // Polls the scorecard again after 1000 * 10 = 10000 ms while a rank is still
        // "wait".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshScore();
            }
        }, 1000 * 10);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Replies that arrive after detaching are dropped, which also ends both polling loops.
        if (getActivity() == null) return;
        switch (serviceType) {
            case FETCH_SCORE_CARD:

                CommonUtilities.hideLoading();
                // An empty reply shows a snack and schedules nothing, so polling stops until Try
                // Again.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(czcard, "An error occurred! Please try again.");
                } else {
                    try {
                        ArrayList<CZ_Score_data> scrcrd = new ArrayList<>();
                        JSONObject score_card = new JSONObject(result);

                        JSONArray arrscrcrd = score_card.getJSONArray("accepters");
                        // Cleared before the loop so only the ranks in this reply decide; e.g.
                        // ranks "1" and "wait" set it true again and delayRefresh is posted, while
                        // "1" and "2" leave it false.
                        recursiveFlag = false;
                        for (int j = 0; j < arrscrcrd.length(); j++) {
                            JSONObject scard = (JSONObject) arrscrcrd.get(j);
                            CZ_Score_data scdt = new CZ_Score_data();
                            String testTakenId = scard.getString("rank");
                            scdt.setAccuracy(scard.getString("accuracy"));
                            scdt.setAttempt(scard.getString("attempt"));
                            scdt.setCorrect(scard.getString("correct"));
                            // Any accepter whose rank reads "wait" keeps polling on; when
                            // every rank is in, both the 10 s refresh and the heartbeat stop.
                            if (testTakenId.equalsIgnoreCase("wait")) {
                                recursiveFlag = true;
                            }
                            scdt.setRank(testTakenId);
                            scdt.setUserImage(scard.getString("image"));
                            scdt.setUserName(scard.getString("name"));
                            scdt.setScore(scard.getString("score"));
                            scdt.setUserid(scard.getString("userid"));
                            scrcrd.add(scdt);
                            // The first id is added without a leading comma, each later one with
                            // one.
                            if (j == 0) {
                                accepters += scard.getString("userid");
                            } else accepters += "," + scard.getString("userid");
                        }

                        // A new adapter replaces the previous one on every reply.
                        CZScoreCardFragmentAdapter adapter = new CZScoreCardFragmentAdapter(getActivity(), scrcrd);
                        sc_list.setAdapter(adapter);
                        sc_list.setVisibility(View.VISIBLE);
                        if (recursiveFlag) {
                            delayRefresh();
                        }

                    } catch (JSONException e) {
                        // A malformed reply is reported and, like an empty one, schedules no
                        // further refresh.
                        e.printStackTrace();
                        // parameters holds the form most recently built for the scorecard
                        // request.
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, parameters, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RUN_AJAX:
                // The heartbeat reply body is never read; only recursiveFlag decides whether the
                // next heartbeat is posted.
                if (!recursiveFlag) return;
                delayUpdateHeartBeat();
                break;

        }


    }
}
