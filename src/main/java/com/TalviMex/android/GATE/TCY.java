package com.TalviMex.android.GATE;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.TalviMex.android.GATE.util.CommonUtilities;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The application: holds the Volley queue and the request tokens of network/CallAddr.
 */
public class TCY extends Application {

    private static final String TAG = TCY.class.getSimpleName();

    /**
     * token: the "token" header of the request being sent (CommonUtilities.getToken).
     * token2: the "token" header of the last response; "" after a failed request.
     */
    public static String token = "";
    public static String token2 = "";

    private static TCY mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Glide's image requests go through CommonUtilities.serverUrl too (the gate.server setting).
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new HttpUrlGlideUrlLoader() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        return super.getResourceFetcher(new GlideUrl(CommonUtilities.serverUrl(model.toStringUrl())), width, height);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    public static synchronized TCY getmInstance() {
        return mInstance;
    }

    /**
     * The Volley queue. Its connections go through CommonUtilities.serverUrl, so the gate.server
     * setting sends them to that server.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    return super.createConnection(new URL(CommonUtilities.serverUrl(url.toString())));
                }
            });
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Analytics screen hit, written to the log.
     */
    public void trackScreenView(String screenName) {
        Log.i("Analytics", "screen view: " + screenName);
    }
}
