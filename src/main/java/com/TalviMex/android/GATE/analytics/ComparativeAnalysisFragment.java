/*
 * Fetches a comparison of the user's test result against the "topper" values from a web service
 * and shows it as a five-row table plus a column chart in a WebView, or as a subscription message
 * instead. getData checks connectivity and posts the user, category and test ids through CallAddr
 * with this fragment as listener, and the reply arrives in getWebResponse, which picks a layout
 * from the success and user_subscribed fields. Replies are acted on only while the analysis
 * pager's current item index is 4. The offline branch of getData and a broadcast receiver active
 * between onResume and onPause both swap the content for a no-network layer whose Try Again text
 * calls getData again. All view fields are bound once in onCreateView and then shared by these
 * paths.
 */
package com.TalviMex.android.GATE.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides building its views, the fragment is the OnWebServiceResult listener for its own request,
 * so getWebResponse is where every reply to getData lands.
 */
public class ComparativeAnalysisFragment extends Fragment implements OnWebServiceResult {
    ScrollView parent;
    ProgressBar progress_web;
    /**
     * Kept as a field rather than a local so that getWebResponse can pass the same form to
     * sendErrorReport when the reply fails to parse.
     */
    FormBody.Builder request;
    View v, first_row, second_row, third_row, fourth_row, fifth_row;
    TextView first_tv_1, first_tv_2, second_tv_1, second_tv_2, fifth_tv_1, fifth_tv_2, fifth_tv_3,
            third_tv_1, third_tv_2, message, title, try_again,
            fourth_tv_1, fourth_tv_2, first_tv_3, second_tv_3, third_tv_3, fourth_tv_3,
            subscribe_txt_msg;
    ImageView image, no_network, imageView1, imageView2;
    View noNetwork;
    Button subscribe_btn;
    ProgressBar progressBar2, progressBar3;
    WebView web_view;
    RelativeLayout subscribed;
    LinearLayout output;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup below runs against this root, so onCreateView must finish before
        // getData or the receiver touch any field.
        v = inflater.inflate(R.layout.comparative_analysis, container, false);
        parent = (ScrollView) v.findViewById(R.id.parent);
        // The content stays hidden until a response with success == 1 or 2 arrives.
        parent.setVisibility(View.GONE);
        progress_web = (ProgressBar) v.findViewById(R.id.progress_web);
        imageView1 = (ImageView) v.findViewById(R.id.img_1);
        imageView2 = (ImageView) v.findViewById(R.id.img_2);
        subscribed = (RelativeLayout) v.findViewById(R.id.subscribed);
        output = (LinearLayout) v.findViewById(R.id.output);
        subscribe_txt_msg = (TextView) v.findViewById(R.id.text_msg);
        subscribe_btn = (Button) v.findViewById(R.id.subscribe_btn);
        no_network = (ImageView) v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // Tapping the retry text reruns the whole request, which first hides this layer again.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        // The five rows reuse the same child ids tv_1, tv_2 and tv_3, so each lookup is scoped to
        // its row view; searching from the root instead would return the first row's views every
        // time.
        first_row = v.findViewById(R.id.first_row);
        first_tv_1 = (TextView) first_row.findViewById(R.id.tv_1);
        // The first row serves as the table header, so all three of its cells are bold, and the
        // second and third also get a fixed text color.
        first_tv_1.setTypeface(null, Typeface.BOLD);
        first_tv_2 = (TextView) first_row.findViewById(R.id.tv_2);
        first_tv_2.setTypeface(null, Typeface.BOLD);
        first_tv_2.setTextColor(Color.parseColor("#202020"));
        first_tv_3 = (TextView) first_row.findViewById(R.id.tv_3);
        first_tv_3.setTypeface(null, Typeface.BOLD);
        first_tv_3.setTextColor(Color.parseColor("#202020"));
        second_row = v.findViewById(R.id.second_row);
        second_tv_1 = (TextView) second_row.findViewById(R.id.tv_1);
        second_tv_2 = (TextView) second_row.findViewById(R.id.tv_2);
        second_tv_3 = (TextView) second_row.findViewById(R.id.tv_3);
        // Only the percentile row has bars; they are made visible here and filled in later from
        // the reply's percentile values.
        progressBar2 = (ProgressBar) second_row.findViewById(R.id.progress_2);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3 = (ProgressBar) second_row.findViewById(R.id.progress_3);
        progressBar3.setVisibility(View.VISIBLE);
        // Each bar is given the drawable from its own getDrawable call rather than one shared
        // variable.
        Drawable drawableProgress = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar2.setProgressDrawable(drawableProgress);
        Drawable drawableProgress2 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar3.setProgressDrawable(drawableProgress2);
        third_row = v.findViewById(R.id.third_row);
        third_tv_1 = (TextView) third_row.findViewById(R.id.tv_1);
        third_tv_2 = (TextView) third_row.findViewById(R.id.tv_2);
        third_tv_3 = (TextView) third_row.findViewById(R.id.tv_3);
        fourth_row = v.findViewById(R.id.fourth_row);
        fourth_tv_1 = (TextView) fourth_row.findViewById(R.id.tv_1);
        fourth_tv_2 = (TextView) fourth_row.findViewById(R.id.tv_2);
        fourth_tv_3 = (TextView) fourth_row.findViewById(R.id.tv_3);
        fifth_row = v.findViewById(R.id.fifth_row);
        fifth_tv_1 = (TextView) fifth_row.findViewById(R.id.tv_1);
        fifth_tv_2 = (TextView) fifth_row.findViewById(R.id.tv_2);
        fifth_tv_3 = (TextView) fifth_row.findViewById(R.id.tv_3);
        web_view = (WebView) v.findViewById(R.id.web_view);
        // The chart page loads and runs scripts, so JavaScript has to be on for it to draw
        // anything.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView spinner stays up until the chart page finishes loading.
                progress_web.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        return v;
    }

    //To check internet connectivity, we use receiver
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter in onResume uses the full message text as its action name, so this
            // comparison matches exactly that action, ignoring case.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                // Applies the same no-network layout as the offline branch of getData, hiding the
                // content and the subscription panel.
                subscribed.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                parent.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Comparative Analysis");
        // Registered here and removed in onPause, so the offline broadcast only changes the screen
        // while the fragment is resumed.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch absorbs it so onPause always completes.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one comparison request, or shows the offline layer when there is no connection.
     */
    public void getData() {
        // Returns early when the fragment has no activity, since the network check, preferences
        // and loading dialog all need a context.
        if (getActivity() == null)
            return;
        // Any exception from the precondition check is only logged, and the request goes ahead
        // regardless.
        try {
            CZAnalysisFragment.checkPreConditions();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // A new form is built on every call, so the request field always matches the latest
            // request sent.
            request = new FormBody.Builder();
            request.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            // Both ids come from the fragment arguments under main_cat_id and test_id; the
            // subscribe button later reuses main_cat_id and main_cat_name from the same bundle.
            request.add("category_id", getArguments().getString("main_cat_id"));
            request.add("test_id", getArguments().getString("test_id"));
            // The FRIENDS_COMPARISON service type passed here is the one getWebResponse switches
            // on when the reply comes back.
            CallAddr call = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon", request, CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON, this);
            // Every panel is hidden before loading starts, so a retry begins from a blank screen
            // and the reply decides what appears.
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // The loading dialog opens before execute and is closed at the top of getWebResponse.
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            call.execute();
        } else {
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the reply to getData; it routes the result to one of four outcomes: an error dialog,
     * the subscribe prompt, a plain message, or the filled comparison table and chart.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // With no activity there is nothing to draw into, and the dialogs below would have no
        // context.
        if (getActivity() == null)
            return;
        // The loading dialog is closed before any check, so it goes away even when the reply is
        // then ignored.
        CommonUtilities.hideLoading();
        // When the fragment is detached, the reply is dropped.
        if (isDetached()) {
        } else {
            // Replies are handled only while the pager's current item index is 4; at any other
            // index the reply is ignored.
            if (GeneralAnalysis.analysisPager.getCurrentItem() == 4) {
                /**
                 * Check if result is empty then showDialog error message
                 */
                if (result.toString().isEmpty()) {
                    // An empty body gets a generic error dialog, and dismissing it finishes the
                    // host activity.
                    CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1, 0);
                } else {
                    switch (type) {
                        case FRIENDS_COMPARISON:
                            // A missing key or a value of the wrong type anywhere in the parsing
                            // below throws JSONException, which drops to the error report at the
                            // end.
                            try {
                                JSONObject parentObj = new JSONObject(result);
                                // Only success == 1 or 2 reveals the content. With success == 1, a
                                // user_subscribed value of 0 shows the subscribe prompt instead of
                                // the comparison.
                                if (parentObj.getInt("success") == 1 || parentObj.getInt("success") == 2) {
                                    parent.setVisibility(View.VISIBLE);
                                    // If success is 1 and user_subscribed is absent, getInt throws
                                    // and the reply goes to the error report rather than to either
                                    // layout.
                                    if (parentObj.getInt("success") == 1 && parentObj.getInt("user_subscribed") == 0) {
                                        subscribed.setVisibility(View.VISIBLE);
                                        output.setVisibility(View.GONE);
                                        // From API 24 fromHtml needs a mode flag; older devices
                                        // use the single-argument form.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                        }
                                        subscribe_btn.setVisibility(View.VISIBLE);
                                        // The button opens PacksActivityNew with the category id
                                        // and name read from the fragment arguments at the moment
                                        // of the tap.
                                        subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                                                intent.putExtra("category_id", getArguments().getString("main_cat_id"));
                                                intent.putExtra("category_name", getArguments().getString("main_cat_name"));
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    } else {
                                        // With success 2 the server message is shown without a
                                        // subscribe button.
                                        if (parentObj.getInt("success") == 2) {
                                            subscribed.setVisibility(View.VISIBLE);
                                            output.setVisibility(View.GONE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                            } else {
                                                subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                            }
                                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                                            subscribe_btn.setVisibility(View.GONE);
                                        } else {
                                            subscribed.setVisibility(View.GONE);
                                            output.setVisibility(View.VISIBLE);
                                            // The image object holds two URLs under "you" and
                                            // "topper", loaded into the left and right avatars.
                                            JSONObject jsonObject = parentObj.getJSONObject("image");
                                            // The custom target replaces Glide's default
                                            // setResource so the bitmap is shown as a circular
                                            // drawable instead of the plain center-cropped square.
                                            Glide.with(getActivity()).load(jsonObject.getString("you")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(imageView1) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    // Skips the update when the activity is finishing,
                                                    // since the image can arrive after the screen is
                                                    // closing.
                                                    if (getActivity().isFinishing())
                                                        return;
                                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    imageView1.setImageDrawable(circularBitmapDrawable);
                                                }
                                            });
                                            Glide.with(getActivity()).load(jsonObject.getString("topper")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(imageView2) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    if (getActivity().isFinishing())
                                                        return;
                                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    imageView2.setImageDrawable(circularBitmapDrawable);
                                                }
                                            });
                                            first_tv_1.setText("NAME");
                                            first_tv_2.setText("YOU");
                                            // The header row names the left column "YOU" and takes
                                            // the right column's name from topper_name.
                                            first_tv_3.setText(parentObj.getString("topper_name"));
                                            second_tv_1.setText("Percentile");
                                            // getInt truncates a fractional value, so a percentile
                                            // of 87.6 is shown as "87%" and also sets the bar to
                                            // 87.
                                            second_tv_2.setText(parentObj.getJSONObject("percentile").getInt("you") + "%");
                                            second_tv_3.setText(parentObj.getJSONObject("percentile").getInt("topper") + "%");
                                            // The bar updates are posted to the message queue, so
                                            // they run on a later pass of the main loop after the
                                            // texts above are set; parentObj is read again inside
                                            // the task.
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // A JSONException here is only printed and is not
                                                        // reported, unlike the parsing errors in the
                                                        // enclosing try.
                                                        progressBar2.setProgress(parentObj.getJSONObject("percentile").getInt("you"));
                                                        progressBar3.setProgress(parentObj.getJSONObject("percentile").getInt("topper"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // Score, average time and accuracy are shown as the
                                            // server's strings without any formatting.
                                            third_tv_1.setText("Score");
                                            third_tv_2.setText(parentObj.getJSONObject("score").getString("you"));
                                            third_tv_3.setText(parentObj.getJSONObject("score").getString("topper"));
                                            fourth_tv_1.setText("Avg. Time");
                                            fourth_tv_2.setText(parentObj.getJSONObject("avg_time").getString("you"));
                                            fourth_tv_3.setText(parentObj.getJSONObject("avg_time").getString("topper"));
                                            fifth_tv_1.setText("Accuracy");
                                            fifth_tv_2.setText(parentObj.getJSONObject("accuracy").getString("you"));
                                            fifth_tv_3.setText(parentObj.getJSONObject("accuracy").getString("topper"));
                                            /**
                                             * Here loading HTML script using Google Chart
                                             */
                                            loadHtml(parentObj.getJSONObject("graph").getString("you"), parentObj.getJSONObject("graph").getString("topper"));
                                        }
                                    }
                                } else {
                                    // Any success value other than 1 or 2 shows the server message
                                    // as a dialog; dismissing it finishes the host activity, just
                                    // like the empty-reply case.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(parentObj.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtilities.dialog.dismiss();
                                                getActivity().finish();
                                            }
                                        }, 1, 0);
                                    } else {
                                        CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(parentObj.getString("message")), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtilities.dialog.dismiss();
                                                getActivity().finish();
                                            }
                                        }, 1, 0);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parsing failures send an error report with the service type, the
                                // form that was posted and the raw reply.
                                CommonUtilities.sendErrorReport(getActivity(), type, request, result, e);
                            } catch (Exception ex) {
                                // Any other exception, such as a null reply or a missing argument,
                                // is only printed and leaves the screen as it was.
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds a page that draws a column chart with two data rows, the "you" row from first and the
     * "topper" row from two, under a header with a label column and the Attempt, Correct and Score
     * columns.
     */
    public void loadHtml(String first, String two) {
        // Each row string goes through toArrayLiteral before insertion, so only text that parses
        // as a JSON array body reaches the script.
        String html = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          " + toArrayLiteral(first) + ",\n" +
                "          " + toArrayLiteral(two) + "\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";

        // A trailing line break is added after the closing html tag before the page is loaded; the
        // spinner hidden in onPageFinished tracks this load.
        web_view.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }

    /**
     * Wraps a comma-separated value list in brackets, parses it as a JSON array and serializes it
     * again, giving a JavaScript array literal for one chart row.
     */
    private static String toArrayLiteral(String values) {
        try {
            // For example, the input "You",12,9,27 becomes ["You",12,9,27], which matches the
            // four-column header.
            return new JSONArray("[" + values + "]").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Input that does not parse, such as "You,12 with an unclosed quote, becomes an empty
            // array, so the page is still built.
            return "[]";
        }
    }
}
