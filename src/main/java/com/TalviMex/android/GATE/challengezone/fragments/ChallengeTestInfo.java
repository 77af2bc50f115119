/*
 * Loads the challenge's test, shows it, caches its images and, for a NORMAL challenge, polls the
 * waiting list, with both network calls answering through getWebResponse by service type. loadTest
 * clears the test's local rows, sends the request and hides the page; the LOAD_TEST reply is
 * stored by showTest, which enables Start and then downloads or unzips the image archive. Polling
 * is a Handler loop: getWaitingList posts waitingPoll, which calls getWaitingList again, and the
 * polling flag plus stopPolling end it. Polling stops when the test starts, when this player is
 * removed, and in onDestroy.
 */
package com.TalviMex.android.GATE.challengezone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.challengezone.Challenge_Test_View;
import com.TalviMex.android.GATE.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.WaitingDataHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.MultiSectionAdapter;
import com.TalviMex.android.GATE.testplatform.SectionInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.DownloadFileFromInternet;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.TalviMex.android.GATE.util.Unzip;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page of Challenge_Zone_Waiting: the challenge's test (name, time, questions, sections,
 * marking scheme) and, in a NORMAL challenge, the join status of the players, polled every 10 s
 * and shown in the host's side drawer. Start opens Challenge_Test_View with the same extras.
 * The arguments are the waiting screen's extras: test_id, challenge_type, challenge_id, ttakenId,
 * isMock, lang, user_id, cat_id.
 */
public class ChallengeTestInfo extends Fragment implements OnWebServiceResult,
        DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {

    /**
     * Set in onAttach, before onCreateView uses it for the typefaces.
     */
    Context context;
    Bundle bundle;
    DBHelper dbhelper;
    TextView name, timetotal, questioncount, markingScheme, players_status, message, title, try_again;
    Button start;
    ListView sectionList;
    LinearLayout parent;
    View noNetwork;
    ImageView image;
    ProgressDialog pd;
    AlertDialog dialog;
    /**
     * zipfile is the last test's test_images_link; path is the external directory, and archive and
     * images are placed there by plain string joining of path and file name.
     */
    String testId, challengeId, ttakenId, userId, catId, zipfile, path;
    CommonUtilities.CHALLENGE_TYPE challengeType;
    /**
     * Kept so a JSON failure in getWebResponse can send the request that caused it with the error
     * report.
     */
    FormBody.Builder params;
    /**
     * Kept so stopPolling and onDestroy can cancel a request still in flight.
     */
    CallAddr loadTest, waitingCall;
    Handler handler;
    /**
     * While false, getWaitingList returns at once and RUN_AJAX replies are dropped, so a reply
     * that lands after stopPolling changes nothing.
     */
    boolean polling = false;
    /**
     * Filled in by externalStorageCheck just before a download is attempted.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * Asks the server again for the players of the challenge while polling is on.
     */
    Runnable waitingPoll = new Runnable() {
        @Override
        public void run() {
            // getWaitingList schedules the next run itself, so each run keeps the 10 s loop going
            // until polling is false or the fragment is detached.
            getWaitingList();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_test_info, container, false);
        parent = (LinearLayout) view.findViewById(R.id.testInfo);
        name = (TextView) parent.findViewById(R.id.nametest);
        timetotal = (TextView) parent.findViewById(R.id.timetotal);
        questioncount = (TextView) parent.findViewById(R.id.questioncount);
        markingScheme = (TextView) parent.findViewById(R.id.markingScheme1);
        players_status = (TextView) parent.findViewById(R.id.players_status);
        sectionList = (ListView) parent.findViewById(R.id.section_list);
        start = (Button) parent.findViewById(R.id.startbtn);
        noNetwork = view.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);

        CommonUtilities.setTypeface(context, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, players_status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The no-argument Handler binds to the current thread's looper, the main thread here, so
        // waitingPoll runs on the UI thread; it must exist before getWaitingList is first called
        // below.
        handler = new Handler();
        dbhelper = CommonUtilities.getDBObject(getActivity());
        pd = new ProgressDialog(getActivity());
        path = CommonUtilities.externalPath(getActivity());

        bundle = getArguments();
        testId = bundle.getString("test_id");
        challengeId = bundle.getString("challenge_id");
        ttakenId = bundle.getString("ttakenId");
        userId = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        // When the arguments carry no cat_id, the pref main_cat_id is used instead.
        catId = bundle.getString("cat_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
        // The enum arrives as a serializable extra, hence the cast from bundle.get.
        challengeType = (CommonUtilities.CHALLENGE_TYPE) bundle.get("challenge_type");

        // The test can start only once its questions are stored.
        start.setEnabled(false);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lang 2 is a bilingual test: English passes true, Hindi false, as in TestInfo.
                if (bundle.getInt("lang") == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.language_dialog, null);
                    CustomTextviews crossView = (CustomTextviews) dialogView.findViewById(R.id.cross_icon);
                    crossView.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.ICON_FONT));
                    Button englishBtn = (Button) dialogView.findViewById(R.id.english);
                    Button hindiBtn = (Button) dialogView.findViewById(R.id.hindi);
                    builder.setView(dialogView);
                    dialog = builder.create();
                    // The dialog cannot be dismissed by back or an outside touch; only the cross,
                    // which starts nothing, or one of the two language buttons closes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    crossView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    englishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startTest(true);
                        }
                    });
                    hindiBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startTest(false);
                        }
                    });
                    dialog.show();
                } else {
                    // Any lang other than 2 starts at once with languageFlag true.
                    startTest(true);
                }
            }
        });
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the full load again, including the network check and the clearing of the
                // test's rows.
                loadTest();
            }
        });

        // Only a NORMAL challenge has players to wait for; its drawer is the only one unlocked.
        if (challengeType == CommonUtilities.CHALLENGE_TYPE.NORMAL) {
            players_status.setVisibility(View.VISIBLE);
            players_status.setText("Waiting for players...");
            players_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer layout is a static field of the host activity and the player list
                    // sits on its right edge.
                    Challenge_Zone_Waiting.mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            });
            // Set before the first call, since getWaitingList does nothing while polling is false.
            polling = true;
            getWaitingList();
        } else {
            players_status.setVisibility(View.GONE);
        }
        // The test loads for every challenge type, alongside the polling when there is one.
        loadTest();
    }

    /**
     * Quotes a value for the raw WHERE clauses below: O'Neil becomes 'O''Neil'; String.valueOf
     * turns a null into the text null, which is then quoted rather than throwing.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * A challenge is a fresh attempt: the test's local rows are cleared first, so the stored
     * questions are the ones sent now and the result is stored and uploaded under this
     * challenge's ttakenId.
     */
    private void loadTest() {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // The rows are cleared before the request, so they are gone even if this request then
            // fails.
            CommonUtilities.deleteTestAllTables(getActivity(), testId, userId);
            params = new FormBody.Builder();
            params.add("test_id", testId);
            params.add("isChallenge", "true");
            params.add("category_id", catId);
            params.add("user_id", userId);
            loadTest = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
            // The page stays hidden until the LOAD_TEST reply arrives and getWebResponse shows it
            // again.
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(), "Loading...", null, false);
            loadTest.execute();
        } else {
            // Nothing is sent; the network layer's Try Again calls loadTest again.
            showNoNetwork();
        }
    }

    private void showNoNetwork() {
        parent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
        image.setImageResource(R.drawable.nonetwork_img);
        title.setText("Oops!");
        message.setText("Please check your internet connection.");
        try_again.setText("Try Again");
    }

    /**
     * Action getWaitingList of updateChallenge.php, the script that also takes a host's
     * rejectUser and the score card's updateHeartBeat.
     */
    private void getWaitingList() {
        // After detach this returns without scheduling, which ends the loop for good.
        if (!polling || getActivity() == null) {
            return;
        }
        // Offline, the request is skipped but the next poll is still scheduled below, so polling
        // picks up again once the network returns.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder waitingParams = new FormBody.Builder();
            waitingParams.add("action", "getWaitingList");
            waitingParams.add("chlng_id", challengeId);
            waitingParams.add("user_id", userId);
            // Unlike the test load, this goes to the second domain; its reply comes back as
            // RUN_AJAX.
            waitingCall = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php", waitingParams, CommonUtilities.SERVICE_TYPE.RUN_AJAX, this);
            waitingCall.execute();
        }
        // The next poll is set here, not on the reply: CallAddr gives no reply at all when the
        // request fails.
        handler.postDelayed(waitingPoll, 1000 * 10);
    }

    /**
     * Clears the flag so late replies are ignored, drops the pending poll and cancels the request
     * in flight; a second call is harmless.
     */
    private void stopPolling() {
        polling = false;
        handler.removeCallbacks(waitingPoll);
        if (waitingCall != null) {
            waitingCall.cancel(true);
        }
    }

    /**
     * The test screen gets this page's extras plus what TestInfo gives TestPlatform: attempt
     * mode, the chosen language and no earlier answers.
     */
    private void startTest(boolean startLang) {
        // Polling stops first so no waiting reply reaches this page once the host activity is
        // finishing.
        stopPolling();
        start.setEnabled(false);
        start.setText("Please Wait..");
        ContentValues cv = new ContentValues();
        cv.put("test_started", 1);
        // Marks the stored test of this user as started, in the row keyed by user_id and test_id.
        dbhelper.updateRecords("test_json", cv, "user_id = " + sqlString(userId) + " AND test_id = " + sqlString(testId), null);

        Intent intent = new Intent(getActivity(), Challenge_Test_View.class);
        // All of the waiting screen's extras, challenge ids included, pass through unchanged.
        intent.putExtras(bundle);
        intent.putExtra("boolFlag", true);
        intent.putExtra("languageFlag", startLang);
        intent.putExtra("testattempted", "");
        startActivity(intent);
        // The waiting screen closes, so back from the test screen does not return to it.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Challenge Test Info");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll loop, cancels a pending test load and closes the image progress dialog if
        // it is still up.
        stopPolling();
        if (loadTest != null) {
            loadTest.cancel(true);
        }
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // A reply that arrives after detach is dropped, since every branch needs the activity.
        if (getActivity() == null) {
            return;
        }
        switch (serviceType) {
            case LOAD_TEST:
                // Pairs with the showLoading call in loadTest.
                CommonUtilities.hideLoading();
                parent.setVisibility(View.VISIBLE);
                try {
                    JSONObject testJson = new JSONObject(result);
                    // Only success 0 is an error; any other value is shown, and the error dialog's
                    // button leaves the waiting screen.
                    if (testJson.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                    } else {
                        showTest(testJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(getActivity(), serviceType, params, result, e);
                    showNoNetwork();
                    message.setText("An error occurred! Please try again.");
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoNetwork();
                    message.setText("An error occurred! Please try again.");
                }
                break;
            case RUN_AJAX:
                // A poll reply that raced stopPolling is dropped here.
                if (polling) {
                    readWaitingList(result);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the test for ChallengeTestView (test_json, ttaken_table under the challenge's
     * ttakenId), shows its details and fetches its images.
     */
    private void showTest(JSONObject testJson) throws JSONException {
        String testName = testJson.getString("test_name");
        // totalquestions arrives as a string and is parsed; total_time_in_sec is read as a number.
        int totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
        long totalTime = testJson.getLong("total_time_in_sec");
        String timeTotal = CommonUtilities.convertTime("" + totalTime);

        // Inserts only when this user has no row for the test, so a repeated reply for the same
        // pair adds no duplicate.
        if (dbhelper.getFullCount("test_json", "test_id = " + sqlString(testId) + " AND user_id = " + sqlString(userId)) == 0) {
            dbhelper.insertTestJson(userId, catId, testId, testJson.toString(), bundle.getInt("isMock"), bundle.getInt("lang"),
                    testName, totalQuestions, timeTotal, totalTime, 0, 0);
            dbhelper.insertTtaken(userId, testId, ttakenId);
        }

        name.setText(testName);
        questioncount.setText(totalQuestions + " questions");
        timetotal.setText(timeTotal);
        // Android N and above take the HTML flags argument; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            markingScheme.setText(Html.fromHtml(testJson.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            markingScheme.setText(Html.fromHtml(testJson.getString("instruction")));
        }

        JSONArray sections = testJson.getJSONArray("sections");
        ArrayList<SectionInfo> infoList = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            SectionInfo sectionInfo = new SectionInfo();
            // Sections are numbered from 1 by position, e.g. index 0 named Physics shows as Sec 1:
            // Physics.
            sectionInfo.setSectionName("Sec " + (i + 1) + ": " + section.getString("name"));
            sectionInfo.setQuesCount(section.getString("questions"));
            sectionInfo.setCorrectMark(section.getString("section_marks"));
            sectionInfo.setNegativeMark(section.getString("negative_marking"));
            sectionInfo.setSecTime(CommonUtilities.timeConversionSeconds(section.getString("time_sec")));
            infoList.add(sectionInfo);
        }
        sectionList.setAdapter(new MultiSectionAdapter(getActivity(), infoList, testJson.getInt("allow_section_switch")));
        // Start becomes usable once the rows are stored and the details shown, before any images
        // are cached.
        start.setEnabled(true);

        zipfile = testJson.getString("test_images_link");
        // A test without an image archive needs nothing more.
        if (zipfile.equalsIgnoreCase("")) {
            return;
        }
        // The last path segment names the local file, e.g. a link ending in /imgs/t5.zip is stored
        // at path plus t5.zip.
        String[] fileArray = zipfile.split("/");
        final String file = fileArray[fileArray.length - 1];
        File zip = new File(path + file);
        // An archive already on disk is unzipped again without downloading.
        if (zip.exists()) {
            unzipImages(file);
        } else {
            // Creates the directory chain for the archive before any download writes to it.
            zip.getParentFile().mkdirs();
            externalStorageCheck();
            if (mExternalStorageAvailable && mExternalStorageWriteable) {
                DownloadFileFromInternet download = new DownloadFileFromInternet(getActivity());
                download.download(zipfile, zip);
                download.setPubListener(this);
                download.setErrorListener(this);
                // The horizontal dialog is updated by publishProgress and closed at 100 or in
                // downloadStopped.
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setMessage("Caching images");
                pd.setCancelable(false);
                pd.show();
            } else {
                // Start stays enabled; the test simply runs without cached images.
                CommonUtilities.showDialog(getActivity(), "", "Not enough memory to store files.");
            }
        }
    }

    private void unzipImages(final String file) {
        // Extraction runs on a plain background thread so the UI is not blocked; nothing waits for
        // it to finish.
        new Thread(new Runnable() {
            public void run() {
                new Unzip(path + file, path).unzip();
            }
        }).start();
    }

    /**
     * Reply: success, challenger_id (the host) and accepters[userid, name, image, status], with
     * status 0 rejected, 1 waiting, 2 joined as CZWaitingAdapter shows them. Only the host may
     * reject, and not himself.
     */
    private void readWaitingList(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            if (reply.getInt("success") != 1) {
                return;
            }
            String hostId = reply.getString("challenger_id");
            // The host is the player whose id equals challenger_id; only then can rows offer a
            // reject.
            boolean isHost = hostId.equals(userId);
            JSONArray accepters = reply.getJSONArray("accepters");
            ArrayList<WaitingDataHandler> waitingList = new ArrayList<>();
            int joined = 0;
            for (int i = 0; i < accepters.length(); i++) {
                JSONObject accepter = accepters.getJSONObject(i);
                WaitingDataHandler player = new WaitingDataHandler();
                String accepterId = accepter.getString("userid");
                int status = accepter.getInt("status");
                player.setAccepterId(accepterId);
                player.setAccepterName(accepter.getString("name"));
                player.setAccepterImage(accepter.getString("image"));
                player.setAccepterStatus(status);
                player.setChallengerId(hostId);
                // For the host, another player with status 1 or 2 gets a reject button; the host's
                // own row and already rejected rows do not.
                player.setRejectShow(isHost && !accepterId.equals(userId) && status != 0);
                waitingList.add(player);
                // Only status 2 counts as joined, e.g. statuses 2, 1, 2 give 2 of 3 players
                // joined.
                if (status == 2) {
                    joined++;
                }
                // A rejected non-host stops at once: neither the status line nor the side list is
                // refreshed with this reply.
                if (accepterId.equals(userId) && status == 0 && !isHost) {
                    removedFromChallenge();
                    return;
                }
            }
            players_status.setText(joined + " of " + accepters.length() + " players joined");
            ((Challenge_Zone_Waiting) getActivity()).refreshSideList(waitingList);
        } catch (JSONException e) {
            // A malformed reply is only logged; the next poll tries again.
            e.printStackTrace();
        }
    }

    /**
     * The host rejected this player: the waiting ends here.
     */
    private void removedFromChallenge() {
        // Polling stops before the dialog so no later reply reaches the page while it is shown.
        stopPolling();
        CommonUtilities.showDialog(getActivity(), "Challenge Zone", "You have been removed from this challenge.", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.dialog.dismiss();
                getActivity().finish();
            }
        }, 1, 0);
    }

    /**
     * Mounted means readable and writable, read-only mounted means readable only, and any other
     * state neither.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * May arrive off the UI thread; 100 is the end of the download.
     */
    @Override
    public void publishProgress(final int progress) {
        if (getActivity() == null) {
            return;
        }
        // The dialog and the unzip start must happen on the UI thread, since this callback may
        // arrive on another one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.setProgress(progress);
                if (progress == 100) {
                    pd.dismiss();
                    // The file name is derived from zipfile the same way as in showTest, so it
                    // names the archive just downloaded.
                    String[] fileArray = zipfile.split("/");
                    String file = fileArray[fileArray.length - 1];
                    // Unzips only when the archive really exists on disk.
                    if (new File(path + file).exists()) {
                        unzipImages(file);
                    }
                }
            }
        });
    }

    /**
     * 0 is a network failure, anything else a storage failure; either way the challenge cannot
     * be shown with its images, and OK leaves the waiting screen.
     */
    @Override
    public void downloadStopped(final int result) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Checked again because the runnable may run after the activity has begun
                // finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String text = result == 0 ? "Please check your internet connection." : "Not enough memory to store files.";
                CommonUtilities.showDialog(getActivity(), "", text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.dialog.dismiss();
                        getActivity().finish();
                    }
                }, 1, 0);
            }
        });
    }
}
