/*
 * Posts a new discussion question with an attached image to the discussions.php endpoint as a
 * multipart form, off the main thread, while a progress dialog that cannot be cancelled covers the
 * screen. The constructor stores the question fields and builds the endpoint. onPreExecute shows
 * the dialog, doInBackground calls upload, and onPostExecute dismisses the dialog and passes the
 * raw body to readResponse before parsing it again itself. readResponse reports the failure
 * replies, and onPostExecute handles success 1 by showing the server message and then moving to
 * the post page.
 */
package com.TalviMex.android.GATE.backgroundservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.classes.DiscussionPostPageNew;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AskQuestionService extends AsyncTask<String, Integer, String> {

    protected Context mContext;
    protected ProgressDialog dialog = null;
    protected String upLoadServerUri = "";

    String userId;
    String options_arr;
    String question_txt;
    String uploadFileName = "";
    String url_body;
    String discussion_id;
    String discussion_topic;
    String description;


    /**
     * The context must be an Activity: the dialog is built from it here, and onPostExecute later
     * casts it to Activity to finish it. The endpoint is the domain-two base followed by the fixed
     * path, so a base B gives B/app/exam_prep_app_upgraded/discussions.php.
     */
    public AskQuestionService(Context context, String fileName, String user_id,
                              String forum_id, String options, String question, String topic,
                              String description) {

        upLoadServerUri = CommonUtilities.getDomainTwoUrl(context) + "/" + "app/exam_prep_app_upgraded/" +
                "discussions.php";
        dialog = new ProgressDialog(context);
        mContext = context;
        dialog.setCancelable(false);
        uploadFileName = fileName;
        discussion_id = forum_id;
        options_arr = options;
        userId = user_id;
        question_txt = question;
        this.description = description;
        this.discussion_topic = topic;
        // Back presses and outside touches cannot close the dialog, so it stays up until
        // onPostExecute dismisses it.
        dialog.setMessage("Please wait");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        CommonUtilities._Log(CommonUtilities.logs.e, "askques", "uid=" +
                " " + userId + " forumid= " + discussion_id + " options= " + options_arr + " que= " + question_txt + " topic= " + topic + " desc= " + description + " FileName " + fileName);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected void onPostExecute(String res) {
        dialog.dismiss();
        // On the main thread: a snackbar for an empty body, the message for success == 0.
        readResponse(res);

        try {

            // res is "" when upload threw an IOException. The JSONObject constructor then throws
            // and the catch below swallows it; readResponse has shown the snackbar.
            JSONObject jObj = new JSONObject(res);
            int success = jObj.getInt("success");

            // Only success == 1 finishes this screen and opens the post page. Any other value just
            // shows the server message (readResponse).
            if (success == 1) {/* for successful posting*/
                String successMsg = jObj.getString("message");

                CommonUtilities.showDialog(mContext, "", successMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.dialog.dismiss();
                        ((Activity) mContext).finish();
                        CommonUtilities._Log(CommonUtilities.logs.e, "description", "topic= " + discussion_topic);
                        CommonUtilities._Log(CommonUtilities.logs.e, "description", "desc= " + description);
                        mContext.startActivity(new Intent(mContext, DiscussionPostPageNew.class).putExtra("discussion_id", discussion_id)
                                .putExtra("discussion_topic", discussion_topic)
                                .putExtra("description", description)
                        );

                    }
                }, 1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";


        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "baxckground ", "upLoadServerUri " + upLoadServerUri + " uploadFileName " + uploadFileName + " userId " + userId + "discussion_id " + discussion_id + " question_txt " + question_txt);
            response = upload(upLoadServerUri, uploadFileName, userId, discussion_id, question_txt);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Sends action insert_question with user_id, forum_id, question_text and the file at fileName
     * as upload_image, labelled image/jpg whatever its real format. The call blocks until the
     * whole reply arrives. A non-2xx reply still returns its body text, and only network or I/O
     * failures throw.
     */
    public String upload(String serialURL, String fileName, String user_id, String forum_id, String que_text) throws IOException {
        File f1 = new File(fileName);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);


        builder.addFormDataPart("action", "insert_question");
        builder.addFormDataPart("user_id", user_id);
        builder.addFormDataPart("forum_id", forum_id);
        builder.addFormDataPart("question_text", que_text);
        // The file part is read from disk when the request is written, so a missing file surfaces
        // as an IOException from execute rather than here.
        builder.addFormDataPart("upload_image", f1.getName(), RequestBody.create(MediaType.parse("image/jpg"), f1));

        MultipartBody multipartBody = builder.build();

        // This query-style link is only logged. The request posts the multipart body to serialURL
        // (through the gate.server setting).
        String link = serialURL + "user_id=" + user_id + "&forum_id=" + forum_id + "&question_text=" + que_text + "&upload_image=" + f1.getName();
        CommonUtilities._Log(CommonUtilities.logs.e, "link", link);
        Request request = new Request.Builder()
                .url(CommonUtilities.serverUrl(serialURL))
                .post(multipartBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        String rpnse = response.body().string();

        return rpnse;

    }

    /**
     * Runs on the main thread. An empty body and an unparsable one give the same generic snackbar
     * on NewDashboard.drawer, and success 0 shows the server's message in a dialog. Success 1 and
     * any other code show nothing here, and the returned string is always empty.
     */
    protected String readResponse(String httpResponse) {

        String result = "";
        CommonUtilities._Log(CommonUtilities.logs.e, "resp", "response= " + httpResponse);
        if (httpResponse.isEmpty()) {
            CommonUtilities.showSnack(NewDashboard.drawer, "" +
                    "An error occurred! Please try again.");
        } else {

            JSONObject jObj = null;
            try {
                jObj = new JSONObject(httpResponse);
                int success = jObj.getInt("success");

                if (success == 0) {/* for error while posting*/
                    String successMsg = jObj.getString("message");
                    CommonUtilities.showDialog(mContext, "", successMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities.showSnack(NewDashboard.drawer, "" +
                        "An error occurred! Please try again.");
            }
        }

        return result;
    }

}
