/*
 * Shows a two-column grid of video items for one category, exam level, sub-category and product,
 * and reloads them each time the page becomes visible to the user. setUserVisibleHint clears the
 * list and calls executeQuery, which posts those ids and the stored user id to the test_list
 * endpoint. The reply arrives in getWebResponse, and setResult parses it into NotesModel items
 * behind a fresh VideosAdapter. The broadcast receiver, the loader and the click handler all share
 * the models list, and executeQuery needs the views and arguments that onCreateView sets up.
 */
package com.TalviMex.android.GATE.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.VideosAdapter;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.YouTubeVideoPlayer;
import com.TalviMex.android.GATE.customviews.VideoPlayer;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.model.NotesModel;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, VideosAdapter.ClickListener {

    View view;
    RecyclerView recyclerView;
    /**
     * Kept as a field so that setResult can attach the exact request form to an error report when
     * the reply cannot be parsed.
     */
    FormBody.Builder param;
    /**
     * The one list behind the grid; it is cleared in place and handed to each new VideosAdapter,
     * so clearing it and notifying the adapter empties the grid.
     */
    List<NotesModel> models = new ArrayList<>();
    ImageView image, no_network;
    TextView title, message;
    TextView try_again;
    TextView no_item_text;

    private View noNetwork;
    private RelativeLayout parent;
    private AlertDialog dialog_testcases;

    VideosAdapter adapter;
    GridLayoutManager layoutManager;

    /**
     * Read from the fragment arguments and sent as the category_id, exam_level_id and sub_cat_id
     * form fields.
     */
    String exam_level_id, category_id, subcat;
    /**
     * Product whose id is sent as prod_id with each request.
     */
    ProductListHandler bean;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        parent = (RelativeLayout) view.findViewById(R.id.parent);

        no_item_text = (TextView) view.findViewById(R.id.no_item_text);
        no_network = (ImageView) view.findViewById(R.id.no_network);

        noNetwork = view.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Created once and reused each time setResult attaches a new adapter.
        layoutManager = new GridLayoutManager(getActivity(), 2 /* 2 columns */);

        // If the arguments or one of their keys are missing, the exception is caught and only
        // logged, which leaves the ids and bean null.
        try {
            Bundle bundle = getArguments();
            category_id = bundle.getString("category_id");
            exam_level_id = bundle.getString("exam_level_id");
            subcat = bundle.getString("sub_cat_id");
            bean = (ProductListHandler) bundle.getSerializable("data");
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at Objective", "" + e.toString());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The intent filter's action is the message text itself, and onReceive checks for that
        // same string, so only broadcasts sent with that exact action reach the receiver.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not currently registered, so that
            // failure is caught and only printed.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "here ");

                // The offline panel replaces the grid only when nothing is loaded yet; items
                // already on screen stay visible when the connection drops.
                if (models.size() <= 0) {
                    CommonUtilities.hideLoading();
                    recyclerView.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CommonUtilities._Log(CommonUtilities.logs.e, "setUserVisibleHint", "setUserVisibleHint V " + isVisibleToUser);
        // Each time the page becomes visible, the old items are removed first so they do not
        // linger while the new request is loading.
        if (isVisibleToUser) {
            if (adapter != null) {
                models.clear();
                adapter.notifyDataSetChanged();
            }
            executeQuery();
        }
    }

    public void executeQuery() {
        // Returns early when the fragment is detached, because the request, preferences and views
        // all need the activity.
        if (getActivity() == null)
            return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            // A new form is built on each call and stored in param, so any later error report
            // carries this request's values.
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            param.add("category_id", category_id);
            param.add("exam_level_id", exam_level_id);
            param.add("sub_cat_id", subcat);
            param.add("ischallenge", "false");
            param.add("prod_id", bean.getProductId());
            param.add("feature_type", "1");

            // Passes this fragment as the result listener, together with the TEST_LIST_VIDEOS tag
            // that getWebResponse switches on.
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", param, CommonUtilities.SERVICE_TYPE.TEST_LIST_VIDEOS, this);

            // All content panels are hidden so that only the loading indicator shows until the
            // reply comes back.
            no_network.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            addr.execute();
        } else {
            // When offline, no request is made; the grid and empty-text are hidden and the
            // no-network panel with a Try Again button is shown instead.
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == try_again.getId()) {
            // Retry checks the connection again; if it is still down, it only shows a snackbar and
            // leaves the current panel as it is.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                executeQuery();
            } else {
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // A reply that comes after the fragment has been detached is dropped, since the views can
        // no longer be updated.
        if (getActivity() == null)
            return;
        // The loading indicator is hidden before any branch, so it is closed for empty replies as
        // well as parsed ones.
        CommonUtilities.hideLoading();
        switch (serviceType) {

            case TEST_LIST_VIDEOS:
                // An empty body counts as a failure and shows the Something went wrong panel with
                // a Retry button rather than being parsed.
                if (result.toString().isEmpty()) {
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    setResult(result, serviceType);
                }

                break;
        }
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE serviceType) {

        try {
            // Clearing first makes every reply replace the list instead of adding to it.
            models.clear();
            JSONObject obj = new JSONObject(result);
            int success = obj.getInt("success");

            // A success value of 0 shows the server's message text in place of the grid, for
            // example when there are no videos for the chosen ids.
            if (success == 0) {

                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(obj.getString("message"));
                no_network.setVisibility(View.GONE);

            } else {
                recyclerView.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);

                JSONArray array = obj.getJSONArray("test_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    NotesModel dbBean = new NotesModel();
                    dbBean.setId(jsonObject.getString("id"));
                    dbBean.setName(jsonObject.getString("name"));
                    dbBean.setUnlocked(jsonObject.getInt("unlocked"));
                    if (jsonObject.has("link")) {
                        if (jsonObject.getString("link").contains("https"))
                            dbBean.setLink(jsonObject.getString("link"));
                        else
                            dbBean.setLink(jsonObject.getString("link").replaceAll("http", "https"));
                    }
                    if (jsonObject.has("author_name")) {
                        dbBean.setAuthor_name(jsonObject.getString("author_name"));
                    }
                    models.add(dbBean);
                }

                // A non-empty reply always gets a new adapter; an empty one only refreshes an
                // existing adapter so that old rows disappear.
                if (models.size() > 0) {
                    adapter = new VideosAdapter(getActivity(), models);
                    adapter.SetClickListener(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getContext(), serviceType, param, result, e);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment", "" + e.toString());
        }
    }

    @Override
    public void ItemClicked(View view, int position) {

        // Continues only when a stored user id is non-empty; otherwise it opens the login screen
        // with save_back set to true.
        if (!SharedPrefManager.getPrefVal(getActivity(), "user_id").equalsIgnoreCase("") || !SharedPrefManager.getPrefVal(getActivity(), "user_id").isEmpty()) {
            String link = models.get(position).getLink();


            // An unlocked value of 0 opens a purchase sheet, and its button opens the packs screen
            // for the main category saved in preferences; any other value plays the video.
            if (models.get(position).getUnlocked() == 0) {
                CommonUtilities.buyPackNew(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"), SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtilities.sheetDialog.dismiss();
                        Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                        intent.putExtra("category_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
                        intent.putExtra("category_name", SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"));
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    // The match is case-insensitive, and a missing author name goes to
                    // VideoPlayer, since equalsIgnoreCase(null) is false.
                    if ("YouTube".equalsIgnoreCase(models.get(position).getAuthor_name())) {
                        startActivity(new Intent(getActivity(), YouTubeVideoPlayer.class).putExtra("video_link", link));
                    } else {
                        startActivity(new Intent(getActivity(), VideoPlayer.class).putExtra("video_link", link));
                    }
                } else {
                    CommonUtilities.showSnack(recyclerView, "Please check your internet connection.");
                }
            }
        } else {
            startActivity(new Intent(getActivity(), MBA_Login1.class).putExtra("save_back", true));
        }
    }
}
