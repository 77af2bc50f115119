/*
 * Shows a two-column grid of notes fetched from a test-list web service each time this fragment
 * becomes visible to the user. Arguments read in onCreateView supply the category, exam level,
 * subcategory and product, which executeQuery posts along with the stored user id. The reply comes
 * back through getWebResponse and setResult, which refill the shared models list and attach a
 * NotesAdapter. Tapping an item sends a signed-out user to login and a locked item to a
 * pack-purchase sheet. An unlocked item opens its saved file, or downloads it if it is not yet
 * saved. A network panel replaces the grid when offline, on an empty reply, or when a
 * no-connection broadcast arrives while the list is empty.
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
import com.TalviMex.android.GATE.adapters.NotesAdapter;
import com.TalviMex.android.GATE.backgroundservices.DownloadFileService;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.model.NotesModel;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.GATE.util.CommonUtilities.TYPE_FACE;
import com.TalviMex.android.GATE.util.CommonUtilities.VIEW_TYPE;
import com.TalviMex.android.GATE.util.CommonUtilities.logs;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the try-again button, the callback target for the web service,
 * and the item-click listener for the adapter.
 */
public class NotesFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, NotesAdapter.ClickListener {
    View view;
    RecyclerView recyclerView;
    private AlertDialog dialog_testcases;
    /**
     * Shared by the broadcast receiver, setResult and ItemClicked; adapter positions index
     * straight into this list, so it must stay the same list the adapter was built with.
     */
    List<NotesModel> models = new ArrayList<>();
    NotesAdapter adapter;
    private CallAddr service;
    private RelativeLayout parent;
    ImageView no_network;
    TextView no_item_text;

    private View noNetwork;
    ImageView image;
    TextView title, message;
    TextView try_again;
    /**
     * Reacts to the app-wide no-connection broadcast, but only while registered between onResume
     * and onPause.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast action is the message text itself, compared ignoring case, and matches
            // the IntentFilter built in onResume.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(logs.e, "here ", "here ");
                // The panel replaces the grid only when nothing has loaded yet, so an already
                // shown list stays usable offline.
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
    /**
     * Created once in onCreateView and reused each time a new adapter is attached in setResult.
     */
    GridLayoutManager layoutManager;

    ProductListHandler bean;
    String category_id, exam_level_id, subcat;
    /**
     * Kept in a field rather than a local variable so setResult can attach the posted parameters
     * to an error report when parsing fails.
     */
    FormBody.Builder param;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tests_fragment_common, parent, false);
        CommonUtilities._Log(logs.e, "here ", "notes ");
        recyclerView = view.findViewById(R.id.recyclerView);
        this.parent = view.findViewById(R.id.parent);
        no_item_text = view.findViewById(R.id.no_item_text);
        no_network = view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(), try_again, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);

        layoutManager = new GridLayoutManager(getActivity(), 2);

        CommonUtilities._Log(logs.e, "here ", "notes 2");
        // If arguments are absent, the exception is only logged and the id fields and bean stay
        // null until a later query uses them.
        try {
            Bundle bundle = getArguments();
            category_id = bundle.getString("category_id");
            exam_level_id = bundle.getString("exam_level_id");
            subcat = bundle.getString("sub_cat_id");
            bean = (ProductListHandler) bundle.getSerializable("data");
        } catch (Exception e) {
            CommonUtilities._Log(logs.e, "Exception at Objective", "" + e.toString());
        }

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration is paired with the unregister in onPause, so broadcasts are handled
        // only while the fragment is resumed.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering throws if the receiver is not registered; the exception is caught and
        // printed so pausing carries on.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CommonUtilities._Log(logs.e, "setUserVisibleHint", "setUserVisibleHint N " + isVisibleToUser);
        // Each time the tab becomes visible, the old rows are cleared and the adapter is told
        // before the new query starts, so stale items are not shown while loading.
        if (isVisibleToUser) {
            if (adapter != null) {
                models.clear();
                adapter.notifyDataSetChanged();
            }
            executeQuery();
        }
    }

    public void executeQuery() {
        // This can be reached through setUserVisibleHint before the fragment is attached, when
        // there is no activity for network checks or preferences.
        if (getActivity() == null) {
            return;
        }

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            param.add("category_id", category_id);
            param.add("exam_level_id", exam_level_id);
            param.add("sub_cat_id", subcat);
            param.add("ischallenge", "false");
            param.add("prod_id", bean.getProductId());
            param.add("feature_type", "2");
            service = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", param, SERVICE_TYPE.TEST_LIST_NOTES, this);

            no_network.setVisibility(View.GONE);
            CommonUtilities._Log(logs.e, "here ", "getTest ");

            recyclerView.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // The blocking loader opened here is closed in getWebResponse once the service reports
            // back.
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
            service.execute();
        } else {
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
    public void onClick(View v) {
        // Retrying re-checks connectivity first, so a tap while still offline only shows a
        // snackbar and leaves the panel as it is.
        if (v.getId() == try_again.getId()) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                executeQuery();
            } else {
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void getWebResponse(String result, SERVICE_TYPE stype) {
        CommonUtilities._Log(logs.e, "here ", "getTest " + result);
        // A reply that arrives after the fragment has been detached is dropped before any view is
        // touched.
        if (getActivity() == null) {
            return;
        }
        CommonUtilities.hideLoading();
        switch (stype) {
            case TEST_LIST_NOTES:
                // An empty result is treated as a failed call and shown as a retryable error
                // rather than parsed.
                if (result.toString().isEmpty()) {

                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong");

                    recyclerView.setVisibility(View.GONE);
                } else {
                    setResult(result, stype);
                }
                break;
        }
    }

    private void setResult(String result, final SERVICE_TYPE stype) {
        CommonUtilities._Log(logs.e, "Exception at NotesFragment ", "setResult");
        try {
            // The list is emptied before parsing, so a repeated response replaces the rows instead
            // of appending to them.
            models.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            CommonUtilities._Log(logs.e, "try ", "setResult");
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // A success value of 0 shows the server's own message in the empty-text view in place
            // of the grid.
            if (success == 0) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));
                no_network.setVisibility(View.GONE);
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("test_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    NotesModel model = new NotesModel();
                    model.setId(jsonObject1.getString("id"));
                    model.setName(jsonObject1.getString("name"));
                    // ItemClicked treats 0 as locked; any other value lets the note be opened or
                    // downloaded.
                    model.setUnlocked(jsonObject1.getInt("unlocked"));
                    if (jsonObject1.has("link")) {
                        // links are always opened over https
                        if (jsonObject1.getString("link").contains("https")) {
                            model.setLink(jsonObject1.getString("link"));
                        } else {
                            model.setLink(jsonObject1.getString("link").replaceAll("http", "https"));
                        }

                    }
                    models.add(model);
                }

                // An empty test_list attaches no adapter, and the earlier notify call has already
                // cleared any old rows from the grid.
                if (models.size() > 0) {
                    adapter = new NotesAdapter(getActivity(), models);
                    adapter.SetClickListener(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getContext(), stype, param, result, e);
        } catch (Exception e) {
            CommonUtilities._Log(logs.e, "Exception at NotesFragment", "" + e.toString());
        }
    }

    @Override
    public void ItemClicked(View view, final int pos) {
        if (getActivity() == null) {
            return;
        }
        // An empty stored user id means nobody is signed in, so login opens with a flag asking it
        // to return here afterwards.
        if (SharedPrefManager.getPrefVal(getActivity(), "user_id").equalsIgnoreCase("") && SharedPrefManager.getPrefVal(getActivity(), "user_id").isEmpty()) {
            startActivity(new Intent(getActivity(), MBA_Login1.class).putExtra("save_back", true));
        } else {

            // Locked items open a purchase sheet whose button leads to the packs screen for the
            // main category held in preferences, not for this fragment's own arguments.
            if (models.get(pos).getUnlocked() == 0) {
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

                {
                    String path = CommonUtilities.externalPath(getActivity());
                    String link = models.get(pos).getLink();
                    CommonUtilities._Log(logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                    String filename = link.substring(link.lastIndexOf("/") + 1);
                    CommonUtilities._Log(logs.e, "filename ", " " + filename);
                    // Files are kept per user: the external path is joined directly to the user
                    // id, then a slash and the file name, with no separator added after the path.
                    File f = new File(path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + filename);
                    CommonUtilities._Log(logs.e, "file= ", "exists= " + f.exists() + " path= " + path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + filename);
                    // An already saved copy is opened locally without any network access.
                    if (f.exists()) {
                        CommonUtilities._Log(logs.e, "f.exists", " if " + path + filename);
                        CommonUtilities.openFile(getActivity(), path + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + filename);
                    } else {
                        CommonUtilities._Log(logs.e, "else ", " else");
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // The download is given the same file name, so once it is saved a
                            // later tap finds the file and opens it.
                            new DownloadFileService(getActivity()).execute(link, filename);
                        } else {
                            CommonUtilities.showSnack(recyclerView, "Please check your internet connection.");
                        }
                    }

                }
            }
        }
    }
}
