/*
 * Checks whether a site answers an HTTPS request with status 200 and reports the yes/no answer to
 * a listener. doInBackground opens the connection, stores the outcome in isWorking and always
 * disconnects. onPostExecute then passes isWorking to the listener, if one is set.
 */
package com.TalviMex.android.GATE.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class isTalviMexWorking extends AsyncTask<String, Void, String> {

    Context context;
    boolean isWorking = false;
    ClickListener clickListener;
    String webUrl = "";


    public isTalviMexWorking(Context context, String website_url, ClickListener clickListener) {
        this.context = context;
        this.webUrl = website_url;
        this.clickListener = clickListener;
    }


    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlc = null;
        try {

            URL url = new URL("https://"+webUrl);
            urlc = (HttpURLConnection)
                    url.openConnection();
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(30 * 1000); // timeout in milliseconds
            urlc.connect();
            // Only exactly 200 counts as working; a 204 or a 301, for instance, sets false.
            if (urlc.getResponseCode() == 200) {
                isWorking = true;
            } else {
                isWorking = false;
            }
        } catch (MalformedURLException e1) {
            isWorking = false;
            e1.printStackTrace();
        } catch (IOException e) {
            isWorking = false;
            e.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        // The return value carries nothing; the result travels through the isWorking field to
        // onPostExecute.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (clickListener != null) {
            clickListener.websiteStatus(isWorking);
        }
    }

    /**
     * Can replace the listener before the task finishes; a null listener means the result is
     * dropped.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {

        void websiteStatus(boolean isWorking);
    }
}
