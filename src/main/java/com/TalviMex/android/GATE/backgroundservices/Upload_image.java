package com.TalviMex.android.GATE.backgroundservices;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.TalviMex.android.GATE.util.UrlConstants;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads the user's cropped profile photo as a multipart form and, when the server accepts it,
 * stores the returned picture URL in pref "user_profile_img" and reloads the dashboard's drawer
 * picture through NewDashboard.refreshImage.
 */
public class Upload_image extends AsyncTask<String, Void, String> {

    Activity activity;
    String imagePath;
    String userId;

    public Upload_image(Activity activity, String imagePath, String userId) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonUtilities.showLoading(activity, "Uploading...", false);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return upload(activity, imagePath, userId);
        } catch (Exception e) {
            e.printStackTrace();
            TCY.token2 = "";
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtilities.hideLoading();
        if (activity.isFinishing()) {
            return;
        }
        if (result.isEmpty()) {
            CommonUtilities.showToast(activity, "An error occurred! Please try again.");
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String url = saveImageUrl(activity, result);
            if (url != null) {
                if (activity instanceof NewDashboard) {
                    ((NewDashboard) activity).refreshImage(url);
                }
                CommonUtilities.showToast(activity, object.has("message") ? object.getString("message") : "Profile picture updated.");
            } else {
                CommonUtilities.showToast(activity, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(activity, "An error occurred! Please try again.");
        }
    }

    /**
     * Sends the file at imagePath as part "upload_image", with the user id and the common fields
     * every request of the app carries, to exam_prep.php/browse_image, and returns the reply text.
     * Runs on the calling thread.
     */
    static String upload(Context context, String imagePath, String userId) throws IOException {
        File file = new File(imagePath);
        String url = CommonUtilities.getDomainOneUrl(context) + UrlConstants.UPLOAD_IMAGE + "/" + UrlConstants.BROWSE_IMAGE;

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("user_id", userId);
        builder.addFormDataPart("version", CommonUtilities.getAppVersion(context) + "");
        builder.addFormDataPart("device_id", CommonUtilities.deviceID(context) + "");
        builder.addFormDataPart("app_flag", "0");
        builder.addFormDataPart("app_flag_final", "20");
        builder.addFormDataPart("platform", "android");
        builder.addFormDataPart("app", "TCY_GATE");
        builder.addFormDataPart("app_type", "TCY_GATE");
        builder.addFormDataPart("dev", "1");
        builder.addFormDataPart("domain_type", "0");
        builder.addFormDataPart("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        builder.addFormDataPart("beta_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        builder.addFormDataPart("upload_image", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));

        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", "url= " + url + " file= " + imagePath + " user_id= " + userId);

        // Same token exchange as CallAddr: the header is built from the last reply's token, and
        // this reply's token is kept for the next request.
        TCY.token = CommonUtilities.getToken(context, TCY.token2);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", TCY.token)
                .post(builder.build())
                .build();

        Response response = CommonUtilities.getOkHttpClient().newCall(request).execute();
        TCY.token2 = response.header("token");
        String reply = response.body().string();
        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", "reply= " + reply);
        return reply;
    }

    /**
     * For a reply with success 1, stores its "profile_pic" URL in pref "user_profile_img" and
     * returns it. Returns null for any other reply.
     */
    static String saveImageUrl(Context context, String reply) {
        try {
            JSONObject object = new JSONObject(reply);
            if (object.getInt("success") == 1) {
                String url = object.getString("profile_pic");
                SharedPrefManager.setPrefVal(context, "user_profile_img", url);
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
