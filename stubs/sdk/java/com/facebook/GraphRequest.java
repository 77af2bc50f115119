// Stand-in for the Facebook SDK's GraphRequest (Facebook login is not served here): the "me" request
// answers with the local stand-in user that owns the access token, limited to the requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, after the caller returns. */
    public void executeAsync() {
        // Unlike the SDK, whose executeAsync sends the request to the Graph API and returns a
        // GraphRequestAsyncTask, this stub makes no network call and returns nothing; the answer
        // is built from LocalUser alone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        if (accessToken == null || !LocalUser.id().equals(accessToken.getUserId())) {
            callback.onCompleted(null, new GraphResponse(new FacebookException("An active access token must be used")));
            return;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", LocalUser.id());
                } else if (field.equals("name")) {
                    me.put("name", LocalUser.name());
                } else if (field.equals("email") && accessToken.getPermissions().contains("email")) {
                    me.put("email", LocalUser.email());
                } else if (field.equals("gender") && !LocalUser.gender().isEmpty()) {
                    me.put("gender", LocalUser.gender());
                }
            }
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(new FacebookException(e.toString())));
            return;
        }
        callback.onCompleted(me, new GraphResponse(null));
    }
}
