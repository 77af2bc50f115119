/*
 * Shows a five-page image slider with a split transformation, and on every view creation, when
 * online, asks a login-screen check service about client settings. Swiping changes the pager
 * background colour for the page and switches the next button between "NEXT" and "DONE" on the
 * last page. The service reply arrives in getWebResponse, which copies optional client and login
 * flags into shared preferences. Skip, or Done on the last page, stores the app version and "c" =
 * 1 in preferences, opens MBA_Login1 unless Sliders.backEnable is set, and finishes the host
 * activity.
 */
package com.TalviMex.android.GATE.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.Sliders;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.splittransformation.SquareViewPagerIndicator;
import com.TalviMex.android.GATE.splittransformation.TransformationAdapterWrapper;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderViewsFragment extends Fragment implements View.OnClickListener,OnWebServiceResult {

    private ViewPager viewPager;
    private SquareViewPagerIndicator indicator;
    Button skip, next;
    /**
     * Background colours indexed by the selected page position, so this array needs at least as
     * many entries as the adapter has pages (five); a shorter array would throw in onPageSelected.
     */
    String[] color = {"#30d983", "#13b9d7", "#2179d0", "#ffbe22", "#fb723c"};
    /**
     * Kept as a field so getWebResponse can pass the same request form to the error report when
     * the reply cannot be parsed.
     */
    FormBody.Builder builder;
    /**
     * Creates the fragment with no arguments; nothing in this class reads arguments.
     */
    public static SliderViewsFragment instance() {
        return new SliderViewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (SquareViewPagerIndicator) view.findViewById(R.id.indicator);

        skip = (Button) view.findViewById(R.id.skip);
        next = (Button) view.findViewById(R.id.next);
        skip.setOnClickListener(this);
        next.setOnClickListener(this);
        // The request is only built when connected. Offline, a toast is shown, but the slider
        // still works because the pager is set up in onViewCreated regardless.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            builder = new FormBody.Builder();
            // The stored "id" preference is sent as the referral code; concatenating with "" turns
            // the stored value into the form's string field.
            builder.add("reffer_code", "" + SharedPrefManager.getPrefVal(getActivity(),"id"));
            // Passing this as the listener and CHECK_LOGIN_CLIENT as the type routes the reply to
            // getWebResponse, whose switch matches on that type.
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen", builder, CommonUtilities.SERVICE_TYPE.CHECK_LOGIN_CLIENT, this);
            // Connectivity is checked again just before sending; if it dropped in between, no
            // request is sent and no toast is shown.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                callAddr.execute();
            }
        } else {
            CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Declared final so the page-change listener below can read its page count to spot the
        // last page.
        final SimplePagerAdapter adapter = new SimplePagerAdapter(getContext());
        /* The TransformationAdapterWrapper 'wraps' any PagerAdapter allowing us to easily
           apply a split transformation */
        TransformationAdapterWrapper wrapper = TransformationAdapterWrapper.wrap(getContext(), adapter)
                .rows(10)
                .columns(7)
                .marginTop(getResources().getDimensionPixelSize(R.dimen.margin_top))
                .bitmapScale(1f)
                .build();
        // The pager is given the wrapper, not the plain adapter, so pages are served through the
        // wrapper.
        viewPager.setAdapter(wrapper);
        // The wrapper also acts as the page transformer that performs the split animation.
        viewPager.setPageTransformer(false, wrapper);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected page for onClick, which advances from it. It starts at 0,
                // matching the first page shown before any swipe.
                pos = position;
                // For example, selecting position 2 sets the background to "#2179d0".
                viewPager.setBackgroundColor(Color.parseColor(color[position]));
                // With five pages, only position 4 satisfies 4 + 1 == 5, so only the last page
                // reads "DONE".
                if(position+1 == adapter.getCount()){
                    next.setText("DONE");
                }else{
                    next.setText("NEXT");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Bound after the adapter is set, so the indicator is attached to a pager that already has
        // its pages; onDestroyView resets it.
        indicator.initializeWith(viewPager);
    }

    @Override
    public void onDestroyView() {
        // Undoes initializeWith before the view hierarchy is torn down.
        indicator.reset();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.simple_views);
    }

    /**
     * Static nested class, so it holds only the context it is given and not the fragment.
     */
    private static class SimplePagerAdapter extends PagerAdapter {
        private final Context context;
        private final LayoutInflater inflater;
        /**
         * The length of this array is the page count returned by getCount.
         */
        private final int[] drawables = {
                R.drawable.sample_new_1,
                R.drawable.sample_new_2,
                R.drawable.sample_new_3,
                R.drawable.sample_new_4,
                R.drawable.sample_new_5,
        };

        public SimplePagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added by hand. The returned view is the page key,
            // which isViewFromObject compares by identity.
            View view = inflater.inflate(R.layout.pager_item, container, false);
            ((ImageView) view.findViewById(R.id.image))
                    .setImageDrawable(ContextCompat.getDrawable(context, drawables[position]));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    int pos = 0;
    boolean flag=false;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:

                // Skip stores the current app version under "version_key" and sets "c" to 1 before
                // leaving.
                int version_key = CommonUtilities.getAppVersion(getActivity());
                SharedPrefManager.setIntPrefVal(getActivity(), "version_key", version_key);
                SharedPrefManager.setIntPrefVal(getActivity(),"c",1);
                // The login screen opens only when backEnable is false; in both cases the host
                // activity finishes.
                if(!Sliders.backEnable){
                    CommonUtilities.startActivity(getActivity(), MBA_Login1.class);
                }
                getActivity().finish();
                break;
            case R.id.next:
                // The literal 5 matches the five pages, so this branch only runs on the last page,
                // and only finishes when the label set by onPageSelected is "DONE".
                if (viewPager.getCurrentItem() + 1 == 5) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "backEnable ", "" + Sliders.backEnable);
                    if (next.getText().equals("DONE")){
                        int version_key1 = CommonUtilities.getAppVersion(getActivity());
                        SharedPrefManager.setIntPrefVal(getActivity(), "version_key", version_key1);
                        SharedPrefManager.setIntPrefVal(getActivity(),"c",1);
                        CommonUtilities._Log(CommonUtilities.logs.e, "backEnable ", "" + Sliders.backEnable);
                        if(!Sliders.backEnable) {
                            CommonUtilities.startActivity(getActivity(), MBA_Login1.class);
                        }
                        getActivity().finish();
                    }
                }
                // Moves one page on from the last selected position; for example, pos 1 moves to
                // page 2.
                viewPager.setCurrentItem(pos + 1);
                break;
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // An empty reply is ignored, leaving any previously stored preferences in place.
        if(!response.isEmpty()) {
            switch (service_type) {
                case CHECK_LOGIN_CLIENT:
                    try {
                        JSONObject object = new JSONObject(response);
                        // Fields are stored only when success is 1. Each key is optional, and
                        // every value is saved as a string; the two disable flags are read as ints
                        // first.
                        if (object.getInt("success") == 1) {
                            if (object.has("disable_social_login")) {
                                SharedPrefManager.setPrefVal(getActivity(), Constants.SOCIAL_LOGIN_SHOW, "" + object.getInt("disable_social_login"));
                            }
                            if (object.has("disable_signup"))
                                SharedPrefManager.setPrefVal(getActivity(), Constants.SIGNUP_SHOW, "" + object.getInt("disable_signup"));
                            if (object.has("client_name"))
                                SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_NAME_NEW, "" + object.getString("client_name"));
                            if (object.has("client_id"))
                                SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_ID_NEW, "" + object.getString("client_id"));
                            if (object.has("type"))
                                SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_TYPE_NEW, "" + object.getString("type"));
                            if (object.has("logo"))
                                SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_LOGO_NEW, "" + object.getString("logo"));
                        }
                    } catch (JSONException e) {
                        // Parse errors are reported together with the request form and the raw
                        // reply. Any other exception is only logged.
                        CommonUtilities.sendErrorReport(getContext(), service_type, builder, response, e);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "" + e.toString());
                    }
                    break;

            }
        }
    }
}
