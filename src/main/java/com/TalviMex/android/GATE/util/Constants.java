package com.TalviMex.android.GATE.util;

/**
 * Shared constants and app-wide flags.
 */
public class Constants {

    /**
     * Preference keys for the client settings that chkLoginScreen returns (SliderViewsFragment);
     * SharedPrefManager.logOut keeps the first three.
     */
    public static final String SOCIAL_LOGIN_SHOW = "social_login_show";
    public static final String SIGNUP_SHOW = "signup_show";
    public static final String CLIENT_NAME_NEW = "client_name_new";
    public static final String CLIENT_ID_NEW = "client_id_new";
    public static final String CLIENT_TYPE_NEW = "client_type_new";
    public static final String CLIENT_LOGO_NEW = "client_logo_new";

    /**
     * Column of test_json (AppData, DBHelper.insertTestJson): 1 when the test was stored from an
     * analysis screen, 0 when the user downloaded it to attempt it.
     */
    public static final String ENTERED_VIA_ANALYSIS = "entered_via_analysis";

    /**
     * Turns CommonUtilities._Log output on. Set after a login reply, and by
     * CommonUtilities.isMyDevice on a debuggable build.
     */
    public static boolean isLogShow = false;

    public static boolean GRERMATISMOCK = false;

    /**
     * Set when a push notification arrives, so the dashboard refreshes its notification counter.
     */
    public static boolean NEW_NOTIFICATION_RECEIVED = false;

    /**
     * Set when the sub-categories must be reloaded on return to ExamLevelSubCategories.
     */
    public static boolean flagtohandlesubcat = false;

    /**
     * Set when a remedial test was generated from the brief analysis, so it reloads on return.
     */
    public static boolean isReloadRem = false;

    /**
     * Set when a remedial test was generated, so RemedialTabList reloads on restart.
     */
    public static boolean isReloadRemedial = false;
}
