/*
 * Posts a form to a URL on a background thread with OkHttp and hands the reply to a listener. The
 * constructor captures the app version and device id. doInBackground appends fixed app fields and
 * the stored user id to the caller's form builder, builds a POST with a token header and a one-day
 * max-stale cache control, and runs it synchronously. It shares static token state with TCY: the
 * outgoing token is computed from TCY.token2, each reply's "token" header replaces TCY.token2, and
 * every failure clears it. onPostExecute drops failures silently and otherwise passes the raw body
 * or a fixed unauthorized JSON to the listener, depending on CommonUtilities.isValidEnc.
 */
package com.TalviMex.android.GATE.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallAddr extends AsyncTask<String, Void, String> implements OnWebServiceResult {
    String myParam;

    OnWebServiceResult resultListener;
    boolean status_Code_200;
    String hit_link = "";
    String result = "";
    String version, device_id;
    String url;
    Context context;
    CommonUtilities.SERVICE_TYPE Servicetype;
    FormBody.Builder formBody;
    Request request;


    /**
     * The method parameter is the full URL used for the request. If either lookup throws, both
     * version and device_id fall back to empty strings, so the form still carries both fields.
     */
    public CallAddr(Context context, String method, FormBody.Builder formBody, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {
        this.context = context;
        this.formBody = formBody;
        this.url = method;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;

        try {
            version = CommonUtilities.getAppVersion(context) + "";
            device_id = CommonUtilities.deviceID(context) + "";
        } catch (Exception e) {
            version = "";
            device_id = "";
        }
    }

    /**
     * Null until doInBackground has built the request.
     */
    public Request getRequest() {
        return request;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {
        OkHttpClient client = CommonUtilities.getOkHttpClient();


        // The pairs are appended to the caller's builder, so a builder reused for a second
        // CallAddr would carry every one of them twice.
        formBody.add("version", version);
        formBody.add("device_id", device_id);
        formBody.add("app_flag", "0");
        formBody.add("app_flag_final", "20");
        formBody.add("platform", "android");
        formBody.add("app", "TCY_GATE");
        formBody.add("app_type", "TCY_GATE");
        formBody.add("dev", "1");
        formBody.add("domain_type", "0");
        // user_idd and beta_idd both carry the same stored user_id preference.
        formBody.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        formBody.add("beta_idd", SharedPrefManager.getPrefVal(context, "user_id"));


        // This must run before the request is built because the token header reads TCY.token; the
        // value is derived from the token2 that the previous response left behind.
        TCY.token = CommonUtilities.getToken(context, TCY.token2);
        FormBody body = formBody.build();

        request = new Request.Builder()
                .url(url)
                .addHeader("token", TCY.token)
                .cacheControl(new CacheControl.Builder().maxStale(1, TimeUnit.DAYS).build())
                .post(body)
                .build();


        // bodyToString yields the url-encoded form, such as "a=1&b=2". For the log it is reshaped
        // to one pair per line, as "a:1" then "b:2".
        hit_link = "url= " + url + " params= " + bodyToString(request);
        myParam = bodyToString(request);
        myParam = myParam.replace("&", "\n");
        myParam = myParam.replace("=", ":");
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, context.getClass().getSimpleName() + " url= " + url + " params=" + myParam.replace("=", ":").replace("&", "\n"));

        try {

                // execute() blocks, which is acceptable here because doInBackground runs off the
                // main thread. token2 takes the reply's "token" header, or null when the header is
                // absent.
                Response response = client.newCall(request).execute();
                TCY.token2 = response.header("token");
                // For a non-2xx status the body is still read into result, so an error body
                // reaches onPostExecute exactly as a success body would.
                if (response.isSuccessful()==false) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"statues code"," !response.isSuccessful() "+response.code());
                    status_Code_200 = false;
                    result = response.body().string();
                    CommonUtilities._Log(CommonUtilities.logs.e,"statues code"," response.code() != 200 "+response.code());

                if (result.equals("") || result.equals("null") || result.length() <= 0) {
                }
            }else {
                    result = response.body().string();
                    CommonUtilities._Log(CommonUtilities.logs.e,"statues code"," !response.isSuccessful() else "+response.code());
                }

        } catch (UnknownHostException e) {
            // Every failure branch clears token2, broadcasts an intent whose action is the
            // connection message and returns "problem", which onPostExecute treats as "no
            // callback".
            TCY.token2 = "";
            e.printStackTrace();
            Intent localIntent = new Intent();
            localIntent.setAction("Please check your internet connection.");
            context.sendBroadcast(localIntent);
            result = "problem";

        } catch (IOException e) {
            TCY.token2 = "";
            e.printStackTrace();
            Intent localIntent = new Intent();
            localIntent.setAction("Please check your internet connection.");
            context.sendBroadcast(localIntent);
            result = "problem";
        } catch (Exception e) {
            TCY.token2 = "";
            e.printStackTrace();
            if (e instanceof TimeoutException) {
                Intent localIntent = new Intent();
                localIntent.setAction("Please check your internet connection.");
                context.sendBroadcast(localIntent);
                result = "problem";
            } else {
                Intent localIntent = new Intent();
                localIntent.setAction("Please check your internet connection.");
                context.sendBroadcast(localIntent);
                result = "problem";
            }
        }
        return result;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "service_type= " + Servicetype + " result= " + s.replace("=", ":").replace("&", "\n"));

        // This reads the result field rather than s; both hold the same string because
        // doInBackground returns result.
        if (result != null && resultListener != null) {
            // No listener call on failure; the broadcast sent in doInBackground is the only
            // signal.
            if (result.equalsIgnoreCase("problem")) {
                return;
            } else if (result.trim().equals("") || !isJSONValid(result)) {
                if (CommonUtilities.isValidEnc(context, TCY.token, TCY.token2)) {
                    resultListener.getWebResponse(s, Servicetype);
                } else {
                    // The substitute is a JSON object with success 0, so listeners can parse it
                    // like an ordinary server error.
                    resultListener.getWebResponse("{\"success\":0,\"message\":\"" + "Error: Unauthorized access" + "\"}", Servicetype);
                }
            } else {

                if (CommonUtilities.isValidEnc(context, TCY.token, TCY.token2)) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "enc=", "=true");
                    resultListener.getWebResponse(s, Servicetype);
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "enc=", "=false");
                    resultListener.getWebResponse("{\"success\":0,\"message\":\"" + "Error: Unauthorized access" + "\"}", Servicetype);
                }

            }
        }

    }

    /**
     * Required by the interface and left empty; results go to resultListener, not to this task.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {

    }


    /**
     * Accepts text that parses as either a JSON object or an array. For example, "[1,2]" fails the
     * object parse and passes the array parse, while "" fails both and returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // not an object, a JSONArray is valid as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8. Any failure returns
     * the text "did not work", which only ever ends up in logs.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }


}
