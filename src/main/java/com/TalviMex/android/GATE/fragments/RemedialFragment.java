/*
 * Shows a paged list of remedial tests for a category and opens the test the user taps. A caller
 * passes the category to getProductList, which posts a form request for the next page; the reply
 * comes back through getWebResponse, and setResult parses its rows into the shared model list and
 * binds or refreshes the adapter. The scroll listener asks for the next page when the end of the
 * list is reached and LoadMore allows it, and the no-network image retries a page. A tap posts a
 * generate request whose reply opens the WebLink screen or the TestInfo screen with Start or
 * Resume, chosen by whether the local database holds a saved row for that test.
 */
package com.TalviMex.android.GATE.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.TalviMex.android.GATE.classes.WebLink;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.RemedialListHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements OnWebServiceResult,RemedialFragmentAdapter.ClickListener , View.OnClickListener{

    View root;
    RecyclerView mRecycler;
    ImageView no_network;
    RemedialFragmentAdapter adapter;
    DBHelper dbHelper;
    RelativeLayout parent;
    TextView no_item;
    private boolean isNoNetworkClick;
    private LinearLayoutManager mLinearLayoutManager;
    FormBody.Builder params;
    String category_name,category_id;
    private RemedialListHandler handler;
    List<RemedialListHandler> model = new ArrayList<>();
    /**
     * Set to false each time a page request is sent, and back to true only when a page arrives
     * with more pages left or a later page comes back empty, so the scroll listener cannot start a
     * second request while one is pending.
     */
    boolean LoadMore = true;
    /**
     * current_page counts pages loaded: getProductList adds one before sending, so 0 means nothing
     * is loaded yet and the first request asks for page 1; setResult then replaces it with the
     * server's page number, and total_page holds the server's total_pages.
     */
    int current_page = 0, total_page = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * Kept from the tapped row because the generate reply arrives later and must pass the name on
     * to the next screen.
     */
    String test_name;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.remedial_fragment,container,false);
        dbHelper = CommonUtilities.getDBObject(getActivity());

        mRecycler = root.findViewById(R.id.exam_level);
        // model belongs to the fragment rather than to its view, so it is emptied here and a newly
        // created view starts with no rows.
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent = root.findViewById(R.id.parent);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        return root;
    }

    /**
     * Sets current_page instead of reading it; because getProductList adds one before sending,
     * passing 0 makes the next load ask for page 1, and passing 3 makes it ask for page 4.
     */
    public void getCurrentPage(int current_page){
        CommonUtilities._Log(CommonUtilities.logs.e,"getCurrentPage","onRestart current_page="+current_page);
        this.current_page = current_page;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("RemedialFragment");
    }

    /**
     * Does nothing when context is null; otherwise stores the category so that later pages,
     * retries and taps reuse it.
     */
    public void getProductList(Context context,String category_name,String category_id){
        if(context == null)
            return;

        this.category_name = category_name;
        this.category_id = category_id;

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("action","remedial_overall");
            params.add("user_id", SharedPrefManager.getPrefVal(context,"user_id"));
            // The counter moves before the reply arrives: with current_page at 2, the request
            // carries "3" and current_page is already 3.
            params.add("current_page", ""+(++current_page));
            params.add("category_id", category_id);

            CallAddr call = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", params, CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL, this);

            // A retry from the no-network image is checked first, so it hides every view and
            // clears model only when page 1 is asked for.
            if (isNoNetworkClick) {
                if (current_page == 1) {
                    model.clear();
                }
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            } else if (current_page == 1) {
                model.clear();
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            } else if (current_page > 1) {
                mRecycler.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
            }

            LoadMore = false;
            CommonUtilities.showLoading(getContext(), "Loading..", false);
            call.execute();
        } else {
            // When offline the counter is left unchanged, so the next attempt asks for the same
            // page.
            CommonUtilities.hideLoading();
            CommonUtilities.noNetwork(parent);
            no_network.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
        }

    }

    @Override
    public void ItemClicked(View view, int position) {

        // Returns without a request when the list is empty or the position is negative.
        if(model== null || position<0 || model.size()<1)
            return;

        test_name = model.get(position).getTest_name();
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {


            params = new FormBody.Builder();
            params.add("action","remedial_generate");
            params.add("user_id",SharedPrefManager.getPrefVal(getActivity(),"user_id"));
            params.add("category_id",category_id);
            params.add("subject_id",model.get(position).getSubject_id());
            params.add("type","2");

            CallAddr call = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", params, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);

            CommonUtilities.showLoading(getActivity(),"Please wait...",false);
            call.execute();

        } else {
            CommonUtilities.hideLoading();
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void ItemClicked2(View view, int position) {
        if(mLinearLayoutManager==null)
            return;
        if(model==null)
            return;
        if (model.size()>0 && position > 1){
            mLinearLayoutManager.scrollToPosition(position);
        }
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {
        CommonUtilities.hideLoading();
        // An empty result is shown as an error before any JSON parsing. For a later list page the
        // loaded rows stay and the same page can be asked for again.
        if (result.isEmpty()) {
            // Example: page 3 comes back empty, current_page drops back to 2 and LoadMore is set
            // to true, so the next scroll to the end asks for page 3 again.
            if (service == CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL && current_page > 1) {
                current_page--;
                LoadMore = true;
                mRecycler.setVisibility(View.VISIBLE);
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                return;
            }
            // Any other empty reply, whether a first page or a generate request, hides the list
            // and shows the error text in its place.
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            no_item.setVisibility(View.VISIBLE);
        } else {
            switch (service) {
                case REMEDIAL_OVERALL:
                    setResult(result,service);
                    break;
                case REMEDIAL_GENERATE:

                    CommonUtilities.hideLoading();

                    // The reply may arrive after the fragment has left its activity, and every
                    // step below needs getActivity().
                    if(getActivity()==null) {
                        return;
                    }
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // success of 0 means no test is opened; the snack shows the text that
                            // checkErrorMessage extracts from the raw reply.
                            if (jsonObj.getInt("success") == 0) {
                                CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                            } else {
                                // handle 0 opens the test's html_link in WebLink; any other value
                                // uses the TestInfo screen, in Start or Resume mode.
                                if (jsonObj.getInt("handle") == 0) {
                                    Intent i = new Intent(getActivity(), WebLink.class);
                                    i.putExtra("test_id", jsonObj.getString("test_id"));
                                    i.putExtra("ttakenId", jsonObj.getString("ttaken_id"));
                                    // is_header is optional in the reply and defaults to 0.
                                    i.putExtra("is_header", jsonObj.has("is_header")?jsonObj.getInt("is_header"):0);
                                    i.putExtra("cat_id", category_id);
                                    i.putExtra("test_name", test_name);
                                    i.putExtra("link", jsonObj.getString("html_link"));
                                    getActivity().startActivity(i);
                                } else {

                                    // Counts resume_test rows for this test and user; both values
                                    // pass through escapeSql because they are placed inside quoted
                                    // SQL literals.
                                    int fullcount = dbHelper.getFullCount("resume_test", "test_id like '" + escapeSql(jsonObj.getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getActivity(), "user_id")) + "'");
                                    // No saved row means the test has not been started on this
                                    // device, so it opens in Start mode.
                                    if (fullcount <= 0) {
                                        SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                        Intent intent = new Intent(getActivity(), TestInfo.class);
                                        intent.putExtra("btn", "Start");
                                        intent.putExtra("test_id", jsonObj.getString("test_id"));
                                        intent.putExtra("isMock", jsonObj.getInt("isMock"));
                                        intent.putExtra("lang", jsonObj.getInt("lang"));
                                        intent.putExtra("ttakenId", jsonObj.getString("ttaken_id"));
                                        intent.putExtra("test_name", test_name);
                                        intent.putExtra("main_cat_id", category_id);
                                        getActivity().startActivity(intent);
                                    } else {
                                        // A saved row exists, so the language and ttakenId are
                                        // read from the local tables instead of the reply, and the
                                        // test opens in Resume mode.
                                        String language = dbHelper.getValue("resume_test", "language", "test_id like '" + escapeSql(jsonObj.getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getActivity(), "user_id")) + "'");
                                        String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + escapeSql(jsonObj.getString("test_id")) + "' AND user_id = '" + escapeSql(SharedPrefManager.getPrefVal(getActivity(), "user_id")) + "'");
                                        SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                        Intent i = new Intent(getActivity(), TestInfo.class);
                                        i.putExtra("main_cat_id", category_id);
                                        i.putExtra("main_cat_name", category_name);
                                        i.putExtra("ttakenId", ttakenId);
                                        i.putExtra("btn", "Resume");
                                        i.putExtra("testattempted", "");
                                        // languageFlag is true only when the stored language
                                        // equals "english", ignoring case.
                                        if (language.equalsIgnoreCase("english")) {
                                            i.putExtra("languageFlag", true);
                                        } else {
                                            i.putExtra("languageFlag", false);
                                        }
                                        i.putExtra("test_id", jsonObj.getString("test_id"));
                                        i.putExtra("boolFlag", true);
                                        i.putExtra("no_entry_in_database", false);
                                        i.putExtra("test_name", test_name);
                                        i.putExtra("isMock", jsonObj.getInt("isMock"));
                                        i.putExtra("lang", jsonObj.getInt("lang"));
                                        // The date extra is today's date formatted with an English
                                        // month abbreviation, day and year, following the pattern
                                        // given.
                                        SimpleDateFormat obj = new SimpleDateFormat(
                                                "MMM-dd,yyyy", Locale.ENGLISH);
                                        String today = obj.format(new Date());
                                        i.putExtra("date",today);
                                        getActivity().startActivity(i);
                                    }
                                }

                                // Set after either screen is launched, but not when success is 0
                                // or parsing fails.
                                Constants.isReloadRemedial = true;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(getActivity(),service,params,result,e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                    }

                    break;
            }
        }
    }


    private void setResult(String result, CommonUtilities.SERVICE_TYPE service) {
        try {

            // Reached only for a non-empty list reply, so the retry flag is cleared before parsing
            // whether or not parsing succeeds.
            if(isNoNetworkClick)
                isNoNetworkClick = false;

            JSONObject jsonObj = new JSONObject(result);

            // success of 0 replaces the list with the server's message; LoadMore stays false, so
            // scrolling requests no more pages.
            if (jsonObj.getInt("success") == 0) {
                no_item.setText(jsonObj.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            } else {
                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);

                // The server's page numbers replace the local counter, which getProductList had
                // already moved forward.
                current_page = jsonObj.getInt("current_page");
                total_page = jsonObj.getInt("total_pages");

                JSONArray jsonView = jsonObj.getJSONArray("data");
                // Rows are appended to the shared model, which is cleared whenever page 1 is
                // requested.
                for (int i = 0; i < jsonView.length(); i++) {
                    JSONObject jsonObj2 = jsonView.getJSONObject(i);
                    handler = new RemedialListHandler();
                    handler.setTest_name(jsonObj2.getString("test_name"));
                    handler.setSubject_id(jsonObj2.getString("subject_id"));
                    handler.setWeak_topics(jsonObj2.getString("weak_topics"));
                    // total_questions, total_time and test_id are optional and default to 0, 0 and
                    // an empty string.
                    handler.setTotal_questions(jsonObj2.has("total_questions")?jsonObj2.getInt("total_questions"):0);
                    handler.setTotal_time(jsonObj2.has("total_time")?jsonObj2.getInt("total_time"):0);
                    handler.setTest_id(jsonObj2.has("test_id")?jsonObj2.getString("test_id"):"");

                    model.add(handler);
                }
                try {
                    // The adapter and layout manager are built once for the list; later pages
                    // refresh the existing adapter.
                    // mLinearLayoutManager stays null until the first successful page, which is
                    // why ItemClicked2 checks it.
                    if (adapter != null && mRecycler.getAdapter() == adapter) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new RemedialFragmentAdapter(getActivity(), model, 0);
                        adapter.SetClickListener(RemedialFragment.this);
                        mRecycler.setAdapter(adapter);
                        mRecycler.addOnScrollListener(mScrollListener);
                        mLinearLayoutManager = new LinearLayoutManager(getActivity());
                        mRecycler.setLayoutManager(mLinearLayoutManager);
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"remedialFragment=", e.toString());
                }

                // Example: with total_page 5 and current_page 2, LoadMore becomes true; on the
                // last page it stays false and paging stops.
                if (total_page > current_page) {
                    LoadMore = true;
                }
            }
        } catch (JSONException e) {
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            CommonUtilities.sendErrorReport(getActivity(),service,params,result,e);
        } catch (Exception e) {
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            CommonUtilities._Log(CommonUtilities.logs.e, "Excep", "=" + e.toString());
            e.printStackTrace();
        }

    }

    // Loads the next page when scrolling down reaches the end of the list.
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked, so scrolling up never triggers a load.
            if (dy > 0)
            {
                visibleItemCount = mLinearLayoutManager.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    // Example: with 10 items, the first visible at position 4 and 6 rows on
                    // screen, 4 + 6 reaches 10, so the end has been reached.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (LoadMore && total_page > current_page) {
                            CommonUtilities._Log(CommonUtilities.logs.e,"scroll=", "c=" + current_page
                                    + "t=" + total_page);
                            getProductList(getActivity(),category_name,category_id);
                        }
                    }
                } else {
                    // While offline, every downward scroll event shows the connectivity snack
                    // instead of loading.
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                // Steps the counter back before getProductList adds one again: current_page 2
                // becomes 1 and page 2 is requested; at 0 it stays 0 and page 1 is requested.
                if (current_page > 0) {
                    current_page = current_page - 1;
                }
                // Makes getProductList hide every view for this retry and clear model only when
                // the retry asks for page 1.
                isNoNetworkClick = true;
                getProductList(getActivity(),category_name,category_id);
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading indicator still shown for a pending request when the fragment is
        // destroyed.
        CommonUtilities.hideLoading();
    }
}
