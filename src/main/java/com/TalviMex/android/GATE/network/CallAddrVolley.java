/*
 * Queues a Volley string request built from a caller-supplied parameter map, adds fixed app fields
 * and the stored user id, and delivers the reply to a listener. The constructor computes the cache
 * key from the URL and the caller's own parameters before the extra fields are merged into the
 * same map, so the key leaves those fields out. doInBackground only builds the request and adds it
 * to the queue obtained from TCY.getmInstance(); the network call and the callbacks then run
 * through Volley rather than through this task. Non-empty replies reach the listener unchanged.
 * Errors clear TCY.token2, broadcast a connection intent and hand the listener a JSON object with
 * success 0.
 */
package com.TalviMex.android.GATE.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAddrVolley extends AsyncTask<Void, Void, Void> {

    String result = "";

    Context context;
    String url, version, device_id;
    OnWebServiceResult resultListener;
    CommonUtilities.SERVICE_TYPE Servicetype;

    /**
     * This is the caller's own map, not a copy. The puts below mutate it, so it must accept put,
     * and the caller sees the added fields afterwards.
     */
    Map<String,String> paramss;
    String cacheKey;
    /**
     * A Volley method constant. getParams feeds the request body, which Volley only sends for
     * methods that carry one, such as POST.
     */
    int method;
    private String tag_json_obj = "jobj_req";
    private static String TAG = "CallAddr Volley";

    public CallAddrVolley(Context context, Map<String, String> params, int method, String url, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {
        this.context = context;
        this.paramss = params;
        // the key the screens look up offline: the address and the screen's own fields
        this.cacheKey = generateCacheKeyWithParam(url, params);
        try {
            version = CommonUtilities.getAppVersion(context) + "";
            device_id = CommonUtilities.deviceID(context) + "";
        } catch (Exception e) {
            version = "";
            device_id = "";
        }
        // These entries join the caller's fields in the body but are absent from cacheKey, which
        // was already computed above.
        paramss.put("version",version);
        paramss.put("device_id",device_id );
        paramss.put("app_flag", "0");
        paramss.put("app_flag_final", "20");
        paramss.put("platform", "android");
        paramss.put("app", "TCY_GATE");
        paramss.put("domain_type", "0");
        paramss.put("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        paramss.put("beta_idd", SharedPrefManager.getPrefVal(context, "user_id"));

        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        this.method = method;

        CommonUtilities._Log(CommonUtilities.logs.e, "size", "size= " + url+"  <><><><><>  "+paramss);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        StringRequest postRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // result is written here and in the error listener; the listener receives
                        // the response string itself, not this field.
                        result = response;
                        CommonUtilities._Log(CommonUtilities.logs.e, TAG, response);
                        // Replies that are empty or equal to "problem" (ignoring case) are dropped
                        // without calling the listener.
                        if (result.equalsIgnoreCase("problem") || result.equalsIgnoreCase("")) {

                        } else {

                            // Exceptions thrown by the listener are caught and printed, so they do
                            // not escape into Volley's delivery.
                            try {
                                resultListener.getWebResponse(response.toString(), Servicetype);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error path mirrors CallAddr: it clears token2 and broadcasts the
                        // connection message.
                        TCY.token2 = "";
                        try {
                            CommonUtilities._Log(CommonUtilities.logs.e, "volleyLog", "here" + error);
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "volleyLog", "here Exception " + e.toString());
                        }

                        Intent localIntent = new Intent();
                        localIntent.setAction("Please check your internet connection.");
                        context.sendBroadcast(localIntent);

                        result = "problem";

                        try {
                            CommonUtilities._Log(CommonUtilities.logs.e, "volleyLog ", result);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }


                        try {
                            // Produces {"success":0,"message":"Please check your internet
                            // connection."}, so the listener is always called on error, unlike in
                            // CallAddr.
                            JSONObject normal = new JSONObject();
                            normal.put("success", 0);
                            normal.put("message", "Please check your internet connection.");
                            result = normal.toString();
                            resultListener.getWebResponse(result, Servicetype);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return super.getBody();
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only this header is sent; the default headers are replaced, not extended.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "Url= "+url+paramss.toString());
                // Returns the merged map, which Volley url-encodes into the body.
                return paramss;
            }

            @Override
            public String getCacheKey() {
                // The Volley cache stores and finds entries under this key, so two calls with the
                // same URL and the same caller fields share one entry.
                return cacheKey;
            }

            @Override
            public com.android.volley.Request<?> setCacheEntry(Cache.Entry entry) {
                return super.setCacheEntry(entry);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        // The timeout is 30000 ms with 1 retry and a backoff multiplier of 1. The retry's timeout
        // grows to 30000 + 30000 × 1 = 60000 ms, so a request can be tried twice before the error
        // listener fires.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley request queue
        TCY.getmInstance().addToRequestQueue(postRequest, tag_json_obj);

        // Returns right after queuing, so onPostExecute runs before any reply arrives; results
        // come only through the listener callbacks.
        return null;
    }

    public static String generateCacheKeyWithParam(String url, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            url += entry.getKey() + "=" + entry.getValue();
        }
        return url;
    }
}
