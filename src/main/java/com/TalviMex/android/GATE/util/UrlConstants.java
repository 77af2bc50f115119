/*
 * Holds the server script paths, full addresses and action names that the app's network code
 * pieces together. All of them are public static final strings, and the class has no methods or
 * state. The values come in three shapes: relative PHP script paths that start with a slash, a few
 * absolute URLs, and bare action words with no slash at all. Several script paths end in a slash,
 * so an action word concatenated directly after one becomes the final path segment. Every field is
 * a compile-time constant, so Java inlines the value into each class that reads it, and changing a
 * value means recompiling those readers too.
 */
package com.TalviMex.android.GATE.util;

/**
 * Only the implicit public constructor exists, and there is nothing to build, so every field is
 * read statically.
 */
public class UrlConstants {

    /**
     * Relative path, so a scheme and host must be put in front of it. The trailing slash lets an
     * action be appended directly: BASE_URL plus DASHBOARD gives
     * /app/exam_prep_app_upgraded/exam_prep.php/dashboard.
     */
    public static final String BASE_URL = "/app/exam_prep_app_upgraded/exam_prep.php/";
    /**
     * Unlike BASE_URL, this names the non-upgraded script and has no trailing slash, so text
     * appended directly would change the script name instead of adding a segment.
     */
    public static final String UPLOAD_IMAGE = "/app/exam_prep_app/exam_prep.php";
    public static final String DASHBOARD = "dashboard";
    /**
     * Absolute address that already carries its scheme, host and action, so putting a host in
     * front of it, as the relative paths need, would give a broken address.
     */
    public static final String COMMON_URL = "http://www.examprep.example/app/common_services/module_common_services.php/common_url";
    /**
     * Differs from BASE_URL only in the script name, and it keeps the trailing slash, so the same
     * action words fit after either one.
     */
    public static final String DUMMY_BASE_URL = "/app/exam_prep_app_upgraded/exam_prep_dk.php/";
    public static final String COMMON_SERVICE_USERNAME = "/app/common_services/mode_test_questions.php/";
    /**
     * The challenge-zone paths below start at the site root rather than under /app, and each names
     * a complete script with no trailing slash.
     */
    public static final String TOP_SCORER = "/challenge-zone/top_scorer.php";
    public static final String CHALLENGE_SCORES = "/challenge-zone/test_zone/challenge_scores.php";
    public static final String DIFFICULT_LEVEL = "/challenge-zone/test_zone/difficult_level.php";
    public static final String SAVE_CHALLENGE_REC = "/challenge-zone/test_zone/save-challenge-rec.php";
    public static final String CHALLENGE_SCORE_CARD = "/challenge-zone/mobAppCZ/scorecard.php";
    public static final String CHOOSE_OPPONENTS = "/challenge-zone/mobAppCZ/choose_opponents.php";
    public static final String ALERT_BASE = "/challenge-zone/onlineTest/ajax/alert.php";
    public static final String SEND_CHALLENGE = "/challenge-zone/sendChallenge.php";
    public static final String SEND_CHALLENGE_COM = "/challenge-zone/sendChallengecom.php";
    public static final String UPDATE_CHALLENGE = "/challenge-zone/test_zone/updateChallenge.php";
    public static final String GENSET_SIMILAR_SW = "/CreaTest/gensetSimilarSoftware.php";
    public static final String MODULE_USER_DETAILS = "/app/common_services/module_userdetails_services.php/";

    /**
     * Ends in a slash like the other common_services module paths, so an action word can follow it
     * directly.
     */
    public static final String CENTRE_LISTING_URL = "/app/common_services/module_centre_listing.php/";

    /**
     * From here on the action words hold no slash; none of them is an address by itself, so each
     * has to be joined to a script path.
     */
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String USERNAME_CHECK = "username_check";
    public static final String SIGNUP = "signup";
    /**
     * Holds change_password, which differs from CHANGE_PASSWORD's change_pass, so the two
     * constants cannot stand in for each other.
     */
    public static final String FORGOT_CHANGE_PASSWORD_URL = "change_password";
    public static final String CATEGORY_PACKS = "category_packs";
    public static final String UPDATE_CATEGORY = "update_category";
    public static final String EXAM_LEVELS = "exam_levels";
    public static final String PRODUCT_LIST = "exam_level_products";
    public static final String TEST_LIST = "test_list";
    public static final String REFER_LINK = "refer_link";
    public static final String TEST_JSON = "test_json";
    public static final String SEND_CODE = "send_code";
    public static final String GENERATE_TTAKEN = "generate_ttaken";
    public static final String REMEDIAL_GENERATE = "remedial_generate";
    public static final String VERIFY_CODE = "verify_resend_code";
    /**
     * Written in mixed case, unlike its snake_case neighbours; the string holds exactly this
     * spelling and case.
     */
    public static final String SUBMIT_TEST_JSON = "SubmitTestJson";
    public static final String SCORE_CARD = "score_card";
    public static final String GRE_GMAT_SCORECARD = "score_card_gmat";
    public static final String TEST_RATING = "test_rating";
    public static final String TEST_HISTORY = "test_history"; //submitted tests
    public static final String ZIP_IMAGES = "zip_images";
    public static final String REMEDIAL_TAB_LIST = "remedial_tab_list";
    public static final String REMEDIAL_OVERALL = "remedial_overall";
    public static final String REMEDIAL_TESTWISE = "remedial_testwise";
    public static final String SECTION_PERCENTAGE = "section_percentage";

    /**
     * Has no trailing slash, unlike the common_services module paths around it, so an action
     * appended directly would fuse into the script name.
     */
    public static final String REMEDIAL_TEST_SERVICES = "/app/common_services/remedial_test_services.php";

    public static final String MODULE_RATING_SERVICES = "/app/common_services/module_rating_services.php/";

    public static final String TEST_PLATFORM_HTML = "/app/test_platform/html.php";

    public static final String ERROR_REPORT = "crash_report";

    /**
     * Already contains a query string with two parameters, so any further parameter has to be
     * joined with & rather than ?.
     */
    public static final String PLAN_PRICE_URL = "/api/web_app/api_init.php?api=planspricing&action=allplans";
    public static final String PROCESS_GENERATE = "ProcessGenerate";

    public static final String ADD_CATS = "addcats";
    public static final String DISCUSSION_BASE = "/app/exam_prep_app_upgraded/discussions.php";
    public static final String DISCUSSION_NEW_BASE = "/app/exam_prep_app_upgraded/discussions-new.php";
    public static final String PAY_BASE = "/app/exam_prep_app_upgraded/connection/pay.php";
    public static final String JOIN_CHALLENGE_BASE = "/challenge-zone/join_challenge.php";
    public static final String MOB_SEARCH_BASE = "/app/utils/mobapp_search.php";
    public static final String MOB_TG_BASE = "/app/utils/mobapp_tg.php";
    public static final String UPCOMING_CHALLENGE  = "/app/utils/upcoming-chalnge.php";
    public static final String GK_UPDATE_URL  = "/app/utils/gk-updates.php";
    /**
     * An action word set among script paths; it has no slash and is not a path itself.
     */
    public static final String CHALLENGE_PLAYED_DATA = "chlng_result";
    public static final String PTE_RECORDINGS = "/app/exam_prep_app_upgraded/pte_recordings.php";



    public static final String SECTIONAL_ANALYSIS = "section_wise_analysis";
    public static final String TIME_ANALYSIS = "time_wise_analysis";


    public static final String SOCIAL_LOGIN = "social_login";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String FORGOT_PASSWORD_BASE_URL = "/app/common_services/module_forgot_password.php/";
    public static final String MY_PRODUCTS = "my_products";
    public static final String USER_CATEGORIES = "user_categories";
    public static final String SEARCH_TEST = "search_test";
    public static final String USER_LOGIN_LINK = "userLoginLink ";
    public static final String SUBCATS = "sub_cats";
    public static final String CATEGORIES = "categories";
    public static final String SUBMIT_FEEDBACK = "submit_feedback ";

    public static final String MOCK_CHECK = "mock_check";
    /**
     * Holds change_pass, a different value from FORGOT_CHANGE_PASSWORD_URL, even though the names
     * are alike.
     */
    public static final String CHANGE_PASSWORD = "change_pass";
    public static final String CHK_LOGIN_SCREEN = "chkLoginScreen";
    public static final String FEEDBACK_OPTIONS = "feedback_options ";
    public static final String FEEDBACK = "mobile_feedback";
    public static final String BROWSE_IMAGE = "browse_image";
    public static final String PEOPLE_PROFILE = "people_profile";

    public static final String CHALLENGE_HISTORY = "challenge_history";

    public static final String MOBILE_VERIFY_FCM = "mobile_verify_fcm";


    // MY GENERATED TESTS
    public static final String MY_GENERATED_TESTS = "my_generated_tests";


    //CENTER STRINGS
    public static final String CENTER_PROFILE = "centre_information";
    public static final String CENTER_REVIEW = "review";
    public static final String CENTRE_LISTING = "center_listing";
    public static final String CENTRE_TESTIMONIALS = "testimonial";
    public static final String CENTRE_FILTERS = "filters";
    public static final String CENTER_FACILITIES = "facilities";
    public static final String CENTRE_COURSES = "centre_courses";
    public static final String CENTRE_ENQUIRY_SUBMIT = "enquiry_submit";
    public static final String DISPLAY_NEAREST_CENTRE_BTN = "display_nearest_centers_btn";
    public static final String CENTRE_MAP_PIN = "map_pin";


    //GCM_REGISTRATION
    public static final String GCM = "checkgcmlogin";


    /**
     * These notification actions carry no path prefix of their own; NOTIFICATION_SERVICES below is
     * a slash-terminated module path that a bare action can be appended to directly.
     */
    public static final String LIST_NOTIFICATIONS = "list_notification";
    public static final String GET_NOTIFICATION_COUNTER = "get_notification_counter";
    public static final String GET_NOTIFICATION_DETAIL = "get_notification_detail";
    public static final String GET_ALL_NOTIFICATION =  "get_all_notification";

    public static final String USER_EXAM_ALERT_NOTIFICATION = "user_exam_alert_notification";
    public static final String NOTIFICATION_SERVICES = "/app/common_services/module_notification_services.php/";
    public static final String NOTIFICATION_MGT = "exam_alert_notification";
    public static final String MARK_AS_CORRECT = "markUrCorrect";

    /**
     * Absolute https address of a MathJax script with its configuration query included. It is the
     * only entry that points at a JavaScript file rather than a PHP script or an action word.
     */
    public static final String MATH_ML_URL = "https://www.examprep.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML";


     /**
      * The friend actions mix snake_case and camelCase values, so each string has to be used
      * exactly as it is written.
      */
     public static final String FRIEND_LIST = "friend_list";
     public static final String ADD_FRIEND =  "sendFriendRequest";
     public static final String FRIEND_REQUEST = "friend_requests";
     public static final String FRIEND_REQ_RESPOND = "respondFriendRequest";
     public static final String SUGGESTED_FRIENDS = "suggested_friends";
     public static final String GET_USER_ANSWERS = "get_user_answers";

     /**
      * Bare action word like the ones before it, with no script path of its own.
      */
     public static final String CHECK_WALLET = "check_wallet";
}
