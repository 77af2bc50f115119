/*
 * Uploads each locally stored test of the current user whose DTflag is not 'Y' in a background
 * job, with one POST to SubmitTestJson per test. For each pending test_id it reads ttakenId,
 * main_cat_id and language from the local database, builds the payload with genUploadData, sends
 * it as a form with a token header and hands the reply to publishResults. A success reply sets
 * DTflag to 'Y', so that test is left out of the next run, and a broadcast reports the outcome of
 * each upload. The token for each request is derived from the token header of the previous
 * response, so the shared TCY token fields chain across requests and are cleared on failures.
 */
package com.TalviMex.android.GATE.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {
    DBHelper dbhelper;
    String testId;
    String ttaken;
    String pref_id;
    String language;
    String lang_id;
    String xml;
    String json;
    String result;
    /**
     * JobIntentService expects the same job ID on every enqueue for this class, and 7002 is that
     * fixed ID.
     */
    static final int JOB_ID = 7002;

    public static void enqueueWork(Context context, Intent work) {
        CommonUtilities._Log(CommonUtilities.logs.e, "enqueueWork", "inside");
        enqueueWork(context, BackgroundUploading.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "Background service", "Background service class");
            dbhelper = CommonUtilities.getDBObject(this);

            String user_id = SharedPrefManager.getPrefVal(getApplicationContext(), "user_id");

            if (dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'") > 0) {

                String testIds[] = dbhelper.getValues(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", "id");

                for (int i = 0; i < testIds.length; i++) {
                    testId = testIds[i];
                    ttaken = dbhelper.getValue("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    pref_id = dbhelper.getValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    language = dbhelper.getValue("test_info", "language", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");

                    // pref_id passed here is the test's main_cat_id from test_json.
                    json = CommonUtilities.genUploadData(getApplicationContext(), testId, 0, "", "", pref_id);

                    CommonUtilities._Log(CommonUtilities.logs.e, "json result=  ", "" + json);
                    CommonUtilities._Log(CommonUtilities.logs.e, "URLEncoder result=  ", "" + URLEncoder.encode(json, "utf-8"));

                    OkHttpClient client = new OkHttpClient();

                    String URL = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";


                    FormBody.Builder formBody = new FormBody.Builder();

                    CommonUtilities._Log(CommonUtilities.logs.e, "userId=  ", user_id + " ttakenid " + ttaken + " pref_id " + pref_id);

                    formBody.add("uid", user_id);
                    // "hindi" in any letter case maps to lang_id 2, and every other value maps to
                    // 1. A null language also maps to 1.
                    if ("hindi".equalsIgnoreCase(language)) {
                        lang_id = "2";
                    } else {
                        lang_id = "1";
                    }
                    formBody.add("lang_id", lang_id);
                    formBody.add("ttakenid", ttaken);
                    // json is URL-encoded before it is added, and FormBody applies its own form
                    // encoding on top, so one form decode on the server still leaves the
                    // URL-encoded text.
                    formBody.add("json", URLEncoder.encode(json, "utf-8"));
                    formBody.add("platform", "android");
                    formBody.add("version", CommonUtilities.getAppVersion(getApplicationContext()) + "");
                    formBody.add("app", "TCY_GATE");
                    formBody.add("dev", "1");
                    formBody.add("domain_type", "0");
                    formBody.add("user_idd", SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                    formBody.add("beta_idd", SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));

                    // TCY.token2 holds the token header of the previous response, and the header
                    // of this response replaces it for the next test. A reply without that header
                    // sets TCY.token2 to null.
                    TCY.token = CommonUtilities.getToken(getApplicationContext(), TCY.token2);
                    CommonUtilities._Log(CommonUtilities.logs.e, "process_gen", "process_gen_url" + URL + " uid= " + user_id + " ttakenid= " + ttaken + " json= " + URLEncoder.encode(json, "utf-8"));

                    FormBody reqBody = formBody.build();
                    Request request = new Request.Builder()
                            .url(CommonUtilities.serverUrl(URL))
                            .addHeader("token", TCY.token)
                            .post(reqBody)
                            .build();

                    // p mirrors the form fields as a query string and is used only in the error
                    // report.
                    String p = "uid=" + user_id + "&lang_id=" + lang_id + "&ttakenid=" + ttaken + "&json=" + URLEncoder.encode(json, "utf-8") + "&platform=android&version=" + CommonUtilities.getAppVersion(getApplicationContext()) + "&app=TCY_GATE&dev=1&domain_type=0&user_idd=" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "&beta_idd=" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id");

                    // a failed upload must not reuse the previous test's response
                    result = "";
                    try {
                        Response response = client.newCall(request).execute();
                        TCY.token2 = response.header("token");
                        if (!response.isSuccessful()) {

                            // If reading the body below throws, result keeps this status text,
                            // which then goes to the error report and to publishResults.
                            result = response.toString();
                            if (!result.equals("") && !result.equals("null") && result.length() > 0) {
                            }
                        }
                        // A non-2xx reply also reaches this line, so its body is still parsed by
                        // publishResults.
                        result = response.body().string();
                    } catch (Exception e) {
                        TCY.token = "";
                        e.printStackTrace();
                        CommonUtilities.sendErrorReportUploading(getApplicationContext(), p, result, e);
                    }
                    // Called for every test whether or not the request worked. An empty result or
                    // status text fails JSON parsing there and yields TEST_UPLOAD_ERROR.
                    publishResults(result, testId);
                }
            }

        } catch (Exception e) {
            TCY.token = "";
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, not even a broadcast, when the database is null or closed. Success 1 flags the
     * test in test_info for this user only and in test_details by test_id alone, then broadcasts
     * TEST_UPLOADED. Any other code broadcasts TEST_UPLOAD_ERROR. A reply that is not JSON or
     * lacks success also clears both tokens, so the next request starts from an empty token.
     */
    private void publishResults(String result, String testId) {
        CommonUtilities._Log(CommonUtilities.logs.e, "result", "result= " + result + " testid= "+testId);
        if (dbhelper != null && dbhelper.dbOpenCheck()) {
            try {
                JSONObject response = new JSONObject(result);

                if (response.getInt("success") == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");

                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")});
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "'", null);

                    sendBroadCast("TEST_UPLOADED");

                } else {
                    sendBroadCast("TEST_UPLOAD_ERROR");
                }
            } catch (Exception e) {
                TCY.token2 = "";
                TCY.token = "";
                e.printStackTrace();
                sendBroadCast("TEST_UPLOAD_ERROR");
            }
        }
    }


    /**
     * Sends an implicit broadcast carrying only the action, which is received only by receivers
     * registered for TEST_UPLOADED or TEST_UPLOAD_ERROR.
     */
    private void sendBroadCast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
