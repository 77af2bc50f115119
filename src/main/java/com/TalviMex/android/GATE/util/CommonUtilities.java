/*
 * Static helpers called directly by the app's screens. They show toasts, snackbars, loaders,
 * dialogs and bottom sheets on the main thread, apply cached asset fonts, animate and size views,
 * format times, dates and prices, build upload JSON from the local test tables, and handle
 * requests, tokens and crash reports. Static fields carry state between calls: dialog,
 * sheetDialog, the loader and the indefinite no-network snackbar hold the latest instance so later
 * calls can dismiss it. The typeface map caches each font after its first load, and issuedTokens
 * keeps the last ten request tokens for isValidEnc. URLs of requests made with getOkHttpClient,
 * and of the http image and video reads, pass through serverUrl.
 */
package com.TalviMex.android.GATE.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.Settings;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.network.CallAddr;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the whole app: dialogs, loaders, snackbars, fonts, dates, the HTTP client,
 * the request token, the server domains and local test data.
 */
public class CommonUtilities {

    /**
     * The action each request is made for; CallAddr hands it back with the reply.
     */
    public enum SERVICE_TYPE {
        /**
         * Besides naming each request, postErrorReport sends String.valueOf(type) as the crash
         * report's service_type, so renaming a constant changes the text the server receives.
         */
        ACCEPT_REJECT_CHALLENGE, ADD_FRIEND, BRIEF_ANALYSIS, CHANGEPASSWORD, CHECK_LANG_MODE, CHECK_LOGIN_CLIENT,
        CHECK_PROMOCODE, CITY_SUGGESTION, COMMON_URL, CONTACT_US, DISCUSSION_LISTING, DISLIKE,
        EXAMALERTSNOTIFICATION, EXAM_LEVEL_ID, FACEBOOK_LOGIN, FEEDBACK_OPTIONS, FETCH_SCORE_CARD,
        FETCH_TOPPER_LIST, FORGOT_PASSWORD, FRIENDS_COMPARISON, FRIEND_LIST, FRIEND_REQ_RESP, GENERATED_TESTLIST,
        GENERATE_NEW_TTAKEN, GEN_SIMILAR, GET_ALL_NOTIFICATION, GET_ALL_ONLINE_MEMBERS, GET_CHALLENGE_DATA,
        GET_COMMENTS, GET_EXAM_ALERTS, GET_EXAM_ALERT_INFO, GET_NOTIFICATION_COUNTER, GET_NOTIFICATION_DETAIL,
        GET_ONLINE_MEMBERS, GET_ORDERS, GET_PACKS, GET_PREVIOUS_OPPONENTS, GET_SECTIONAL_ANALYSIS,
        GET_SPECIAL_PACKS, GET_SUBCATS, GET_TIME_ANALYSIS, GET_UPCOMING_CHALLENGES, GK_UPDATES, GMAIL_LOGIN,
        HOST_NEW_CHALLENGE, LIKE, LOAD_TEST, LOGIN_SERVICE, LOGOUT, MAIN_CAT, MAIN_CAT_LIST, MOBILE_VERIFY_FCM,
        MY_PRODUCTS, PLAN_PRICE_SERVICE, PLAY_AGAIN, POST_ANSWER, POST_DISCUSSION, POST_FEEDBACK, PROFILE,
        REFER_FRIEND, REJECT_PLAYER, REMEDIAL_GENERATE, REMEDIAL_OVERALL, REMEDIAL_TAB_LIST, REMEDIAL_TESTWISE,
        RUN_AJAX, SCORE_CARD_GMAT, SEARCH_TEST, SECTION_PERCENTAGE, SEND_CHALLENGE_INVITATION,
        SEND_VERIFICATION_CODE, SIGNUP_SERVICE, START_CHALLENGE, SUBMIT_FEEDBACK, SUB_CAT, TCY_AVTARS,
        TCY_FRIENDS, TCY_TOPPERS, TESTHISTORY, TEST_ATTEMPTED, TEST_GEN_SERVICE, TEST_LIST, TEST_LIST_NOTES,
        TEST_LIST_VIDEOS, TEST_TYPE, TWITTER_LOGIN, TYPES, UPDATE_CAT, USERNAME_CHECK,
        USER_EXAM_ALERT_NOTIFICATION, USER_LOGIN_LINK, VERIFY_CODE, WALLET_BALANCE
    }

    /**
     * Asset fonts; see getTypeface for the file of each.
     */
    public enum TYPE_FACE {
        /**
         * CALLIBRI and CALIBRI name one file but are separate map keys, so that file is loaded and
         * cached once under each. TCY, and any constant added without its own case, falls to the
         * default tcy.ttf.
         */
        CALLIBRI, CALIBRI, ICON_FONT, EXAMPREP, WEBLYSLEEK, WEBLYSLEEK_BOLD, OSWALD, BEBAS, TCY
    }

    /**
     * The kind of view setTypeface is given.
     */
    public enum VIEW_TYPE {
        /**
         * CUSTOMTEXTVIEW is the one kind handed the TYPE_FACE itself instead of the loaded
         * Typeface; the others get the cached Typeface.
         */
        TEXTVIEW, BUTTON, EDITTEXT, CUSTOMTEXTVIEW, RADIOBUTTON
    }

    /**
     * NORMAL: against invited users; COMPUTER: against an avatar; TOPPER: against a topper's score.
     */
    public enum CHALLENGE_TYPE {
        /**
         * Enums are Serializable, which is how startChallengeAfterInvitationSent can pass one as
         * the challenge_type extra.
         */
        NORMAL, COMPUTER, TOPPER
    }

    /**
     * Log levels of _Log.
     */
    public enum logs {
        /**
         * e is the only level, so _Log's switch has one case; a new constant needs its own case
         * there or its messages are dropped without a sign.
         */
        e
    }

    /**
     * The dialog last opened by showDialog or customDialog.
     */
    public static AlertDialog dialog;

    /**
     * The buy-pack bottom sheet last opened by buyPackNew.
     */
    public static BottomSheetDialog sheetDialog;

    /**
     * The single loader; showLoading replaces it and hideLoading dismisses and clears it, both
     * inside runOnMain work, so it is only touched on the main thread.
     */
    private static ProgressDialog loading;
    /**
     * Only noNetworkIndefinite stores its snackbar here; the Retry snackbar and the plain one are
     * not kept, so hideNoNetworkIndefinite cannot reach them.
     */
    private static Snackbar noNetworkSnack;
    /**
     * Built on the first getOkHttpClient call and reused afterwards; the method is synchronized on
     * the class, which guards this field.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Font cache keyed by TYPE_FACE and guarded by locking the map itself in getTypeface.
     */
    private static final Map<TYPE_FACE, Typeface> typefaces = new HashMap<TYPE_FACE, Typeface>();
    /**
     * Newest token first, capped at ten by getToken; locked on itself because tokens are added and
     * checked from different threads.
     */
    private static final LinkedList<String> issuedTokens = new LinkedList<String>();

    /**
     * Shared text of the three no-network snackbars.
     */
    private static final String NO_NETWORK = "Please check your internet connection.";

    // ---------------------------------------------------------------------------------------------
    // Logging
    // ---------------------------------------------------------------------------------------------

    /**
     * android.util.Log, written only while Constants.isLogShow is on.
     */
    public static void _Log(logs level, String tag, String msg) {
        // Constants.isLogShow is a static switch; isMyDevice turns it on for debuggable builds and
        // nothing in this class turns it off.
        if (!Constants.isLogShow) {
            return;
        }
        switch (level) {
            case e:
                // String.valueOf makes a null msg the text "null" instead of passing null on to
                // Log.e.
                Log.e(tag, String.valueOf(msg));
                break;
        }
    }

    /**
     * A debuggable build counts as the developer's device: it turns the logs on from the start.
     */
    public static boolean isMyDevice(Activity activity) {
        // FLAG_DEBUGGABLE comes from the running build's manifest, so a release build returns
        // false and leaves logging as it was.
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            // Side effect: on a debuggable build this turns logging on for the rest of the
            // process.
            Constants.isLogShow = true;
        }
        return debuggable;
    }

    // ---------------------------------------------------------------------------------------------
    // Fonts
    // ---------------------------------------------------------------------------------------------

    /**
     * The font of assets/fonts/ behind each TYPE_FACE. CALLIBRI and CALIBRI are the same font.
     */
    public static Typeface getTypeface(Context context, TYPE_FACE font) {
        // The lookup and the load run under one lock, so two threads asking for the same missing
        // font cannot both create and store it.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(font);
            // Only a missing key reads the asset; afterwards the same Typeface object is returned
            // to every caller.
            if (typeface == null) {
                String file;
                switch (font) {
                    case CALLIBRI:
                    case CALIBRI:
                        file = "fonts/calibri.ttf";
                        break;
                    case ICON_FONT:
                        file = "fonts/icon_font.ttf";
                        break;
                    case EXAMPREP:
                        file = "fonts/examprep.ttf";
                        break;
                    case WEBLYSLEEK:
                        file = "fonts/webly.ttf";
                        break;
                    case WEBLYSLEEK_BOLD:
                        file = "fonts/webly_bold.ttf";
                        break;
                    case OSWALD:
                        file = "fonts/oswald.ttf";
                        break;
                    case BEBAS:
                        file = "fonts/bebas.ttf";
                        break;
                    default:
                        file = "fonts/tcy.ttf";
                        break;
                }
                // If createFromAsset throws, put is never reached, so nothing is cached and the
                // next call tries the asset again.
                typeface = Typeface.createFromAsset(context.getAssets(), file);
                typefaces.put(font, typeface);
            }
            return typeface;
        }
    }

    /**
     * Sets the asset font with the given style (Typeface.NORMAL, BOLD ...) on a view of the given kind.
     */
    public static void setTypeface(Context context, View view, VIEW_TYPE viewType, TYPE_FACE font, int style) {
        // The font is loaded and cached even for CUSTOMTEXTVIEW, which does not use the returned
        // object.
        Typeface typeface = getTypeface(context, font);
        // Each branch casts view to the class named by viewType; a view of another class throws
        // ClassCastException at the cast.
        switch (viewType) {
            case TEXTVIEW:
                ((TextView) view).setTypeface(typeface, style);
                break;
            case BUTTON:
                ((Button) view).setTypeface(typeface, style);
                break;
            case EDITTEXT:
                ((EditText) view).setTypeface(typeface, style);
                break;
            // CustomTextviews picks and applies the font itself from the enum and style.
            case CUSTOMTEXTVIEW:
                ((CustomTextviews) view).setCustomTypeface(font, style);
                break;
            case RADIOBUTTON:
                ((RadioButton) view).setTypeface(typeface, style);
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Messages, loaders and dialogs
    // ---------------------------------------------------------------------------------------------

    /**
     * Runs UI work on the main thread; callers such as the JavaScript bridges run on other threads.
     */
    private static void runOnMain(Runnable work) {
        // On the main thread the work runs at once, before the caller returns; from any other
        // thread it is posted and runs later, after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            // A fresh Handler on the main looper is enough: posts from one thread reach the main
            // queue in the order they were made.
            new Handler(Looper.getMainLooper()).post(work);
        }
    }

    /**
     * Callable from any thread; the toast is created on the main thread through runOnMain.
     */
    public static void showToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showSnack(final View view, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A snackbar whose text starts with an alert icon.
     */
    public static void showSnackIcon(final View view, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
                // The snackbar's own message view is looked up by the Material library's id so the
                // icon can sit to its left.
                TextView text = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.snack_icon, 0, 0, 0);
                // setCompoundDrawablePadding takes raw pixels, so 16 is pixels, not dp.
                text.setCompoundDrawablePadding(16);
                snackbar.show();
            }
        });
    }

    /**
     * Short no-connection notice; not stored, so nothing else can dismiss it.
     */
    public static void noNetwork(final View view) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, NO_NETWORK, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The no-connection snackbar stays until its Retry action runs the given listener.
     */
    public static void noNetworkRetry(final View view, final View.OnClickListener retry) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // LENGTH_INDEFINITE keeps it on screen; tapping Retry dismisses the snackbar and
                // then calls the given listener.
                Snackbar.make(view, NO_NETWORK, Snackbar.LENGTH_INDEFINITE).setAction("Retry", retry).show();
            }
        });
    }

    /**
     * The no-connection snackbar stays until hideNoNetworkIndefinite.
     */
    public static void noNetworkIndefinite(final View view) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A still-shown earlier snackbar is dismissed first, since once the field is
                // overwritten nothing could dismiss it.
                if (noNetworkSnack != null && noNetworkSnack.isShown()) {
                    noNetworkSnack.dismiss();
                }
                // Stored so hideNoNetworkIndefinite can find and dismiss this one.
                noNetworkSnack = Snackbar.make(view, NO_NETWORK, Snackbar.LENGTH_INDEFINITE);
                noNetworkSnack.show();
            }
        });
    }

    public static void hideNoNetworkIndefinite(View view) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // With no snackbar stored the call does nothing; the view argument is not used.
                if (noNetworkSnack != null) {
                    noNetworkSnack.dismiss();
                    noNetworkSnack = null;
                }
            }
        });
    }

    public static void showLoading(Context context, String msg, boolean cancelable) {
        // No task is passed, so cancelling a cancelable loader only closes the dialog.
        showLoading(context, msg, null, cancelable);
    }

    /**
     * Shows the loading dialog; when it is cancelable, cancelling it also cancels the task.
     */
    public static void showLoading(final Context context, final String msg, final AsyncTask<?, ?, ?> task, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only one loader is kept: a still-showing one is dismissed before the field is
                // replaced, or no later call could hide it.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                loading = new ProgressDialog(context);
                loading.setMessage(msg);
                loading.setCancelable(cancelable);
                // An outside touch never cancels; when cancelable, only the back key does.
                loading.setCanceledOnTouchOutside(false);
                // The cancel listener is only added when both hold; a cancelable loader without a
                // task just closes.
                if (task != null && cancelable) {
                    loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // cancel(true) may interrupt a running doInBackground, and the task
                            // then gets onCancelled instead of onPostExecute.
                            task.cancel(true);
                        }
                    });
                }
                loading.show();
            }
        });
    }

    public static void hideLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Dismissing a dialog whose activity has already gone can throw; the exception is
                // swallowed so a screen may hide its loader after it has closed.
                try {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                } catch (Exception ex) {
                    // the window of a finished activity is already gone
                }
                // Cleared even when nothing was showing, so the next showLoading starts from an
                // empty field.
                loading = null;
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, a new unattached View is used so getWindowToken has an object to
        // be called on.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A message with an OK button.
     */
    public static void showDialog(Context context, String title, String msg) {
        // Cancelable 1: back and outside touches close it too; with no listener the OK button just
        // closes it.
        openDialog(context, title, msg, null, null, 1, null, null, Typeface.NORMAL);
    }

    /**
     * A message with an OK button. cancelable 0: only the button closes it. style: the message's
     * Typeface style.
     */
    public static void showDialog(Context context, String title, String msg, int cancelable, int style) {
        // Any non-zero cancelable lets back and outside touches close it; only 0 leaves the button
        // as the sole way out.
        openDialog(context, title, msg, null, null, cancelable, null, null, style);
    }

    /**
     * A message whose OK button runs the listener (which dismisses CommonUtilities.dialog itself).
     */
    public static void showDialog(Context context, String title, String msg, View.OnClickListener ok, int cancelable, int style) {
        // The listener replaces the default close action, so OK does not dismiss on its own.
        openDialog(context, title, msg, ok, null, cancelable, null, null, style);
    }

    /**
     * Like the above with its own button text; a non-null negText adds a second button that closes
     * the dialog.
     */
    public static void showDialog(Context context, String title, String msg, View.OnClickListener pos, int cancelable,
                                  String posText, String negText, int style) {
        // neg is passed as null, so the second button, when shown, only closes the dialog.
        openDialog(context, title, msg, pos, null, cancelable, posText, negText, style);
    }

    /**
     * Two buttons with their own texts and listeners.
     */
    public static void showDialog(Context context, String title, String msg, View.OnClickListener pos,
                                  View.OnClickListener neg, int cancelable, String posText, String negText, int style) {
        // Both listeners replace the default close; either one must dismiss CommonUtilities.dialog
        // if the dialog should go away.
        openDialog(context, title, msg, pos, neg, cancelable, posText, negText, style);
    }

    /**
     * Every showDialog overload ends here; the whole build-and-show runs through runOnMain, so it
     * can be called from worker threads.
     */
    private static void openDialog(final Context context, final String title, final String msg,
                                   final View.OnClickListener pos, final View.OnClickListener neg, final int cancelable,
                                   final String posText, final String negText, final int style) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Inflated with a null parent because the AlertDialog supplies the window; the
                // root's layout params from the XML are then not applied.
                View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
                TextView titleText = (TextView) view.findViewById(R.id.dialog_title_text);
                TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
                Button posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
                Button negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
                CustomTextviews cross = (CustomTextviews) view.findViewById(R.id.cross_icon);
                // The shared layout's close icon is used by customDialog; these plain dialogs hide
                // it.
                cross.setVisibility(View.GONE);

                // A null or empty title hides the title view instead of leaving an empty row.
                if (TextUtils.isEmpty(title)) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(title);
                    setTypeface(context, titleText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.BOLD);
                }
                messageText.setText(msg);
                // The message takes the caller's style, while the title is always bold.
                setTypeface(context, messageText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, style);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                final AlertDialog alert = builder.create();
                // Any non-zero value means true; 0 is the only value that leaves the buttons as
                // the only way to close.
                alert.setCancelable(cancelable != 0);
                alert.setCanceledOnTouchOutside(cancelable != 0);
                // Default action for a button that got no listener: dismiss this dialog.
                View.OnClickListener close = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                };

                // Only null gives "OK"; an empty posText leaves the button blank.
                posBtn.setText(posText == null ? "OK" : posText);
                posBtn.setOnClickListener(pos == null ? close : pos);
                // The second button appears only when negText is non-null; a neg listener without
                // negText is never used.
                if (negText == null) {
                    negBtn.setVisibility(View.GONE);
                } else {
                    negBtn.setText(negText);
                    negBtn.setOnClickListener(neg == null ? close : neg);
                }
                // Stored before show so hideDialog and listeners that dismiss
                // CommonUtilities.dialog reach this one; a later dialog overwrites the field while
                // this one may still be open.
                dialog = alert;
                alert.show();
            }
        });
    }

    public static void hideDialog() {
        // Not run through runOnMain, so it acts on whatever dialog the field holds now; an
        // openDialog still waiting in the main queue has not stored its dialog yet.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A shown dialog with map's "title", "message", "posbtn" and "negbtn" texts. Its buttons
     * (R.id.dialog_pos_btn, R.id.dialog_neg_btn) and close icon (R.id.cross_icon) report to the
     * listener, which dismisses it. It is also kept in CommonUtilities.dialog.
     */
    public static AlertDialog customDialog(Context context, HashMap<String, String> map, View.OnClickListener listener) {
        // Unlike openDialog this runs on the caller's thread and returns the shown dialog, so it
        // must be called on the main thread.
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.dialog_title_text);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
        Button posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
        Button negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
        CustomTextviews cross = (CustomTextviews) view.findViewById(R.id.cross_icon);

        // A missing map key gives null, and TextView.setText(null) shows an empty text.
        titleText.setText(map.get("title"));
        messageText.setText(map.get("message"));
        posBtn.setText(map.get("posbtn"));
        negBtn.setText(map.get("negbtn"));
        cross.setText("\u00D7");
        setTypeface(context, titleText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.BOLD);
        setTypeface(context, messageText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setTypeface(context, cross, VIEW_TYPE.CUSTOMTEXTVIEW, TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        // All three views report to the same listener, which can tell them apart by the clicked
        // view's id; none of them dismisses the dialog by itself.
        posBtn.setOnClickListener(listener);
        negBtn.setOnClickListener(listener);
        cross.setOnClickListener(listener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog alert = builder.create();
        // Back and outside touches are both off, so the listener is the only way to close it.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        dialog = alert;
        alert.show();
        return alert;
    }

    /**
     * The About dialog, titled with the tapped view's text. Settings.isAboutApp is off while it is
     * open, so a second tap does not open another.
     */
    public static void helpDialog(Context context, TextView view) {
        PackageInfo info = getPackageInfo(context);
        // Reads as the app name, then a line such as "Version 2.3 (45)" from versionName and
        // versionCode.
        String msg = context.getString(R.string.app_name) + "\nVersion " + info.versionName + " (" + info.versionCode + ")";
        // Cleared before showing; the dismiss listener below sets it back to true.
        Settings.isAboutApp = false;
        showDialog(context, view.getText().toString(), msg, 1, Typeface.NORMAL);
        // Posted after showDialog's own work: on the main thread showDialog has already run and
        // set dialog, and from another thread both runnables reach the main queue in order, so
        // dialog is the new one either way.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Settings.isAboutApp = true;
                    }
                });
            }
        });
    }

    /**
     * A dialog with the title and the html shown in a WebView, closed by its cross.
     */
    public static void showWebDialog(Context context, String title, String html) {
        View view = LayoutInflater.from(context).inflate(R.layout.web_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.web_dialog_title);
        WebView content = (WebView) view.findViewById(R.id.web_dialog_content);
        CustomTextviews cross = (CustomTextviews) view.findViewById(R.id.cross_icon);
        titleText.setText(title);
        setTypeface(context, titleText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.BOLD);
        cross.setText("\u00D7");
        setTypeface(context, cross, VIEW_TYPE.CUSTOMTEXTVIEW, TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        // A null base URL leaves relative links and images in html with nothing to resolve
        // against.
        content.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Not stored in CommonUtilities.dialog, so hideDialog cannot close it; as AlertDialogs are
        // cancelable by default, back and outside touches close it as well as the cross.
        final AlertDialog alert = builder.create();
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * The bottom sheet shown for locked content: its button runs the listener (which opens the
     * plans of the category and dismisses CommonUtilities.sheetDialog).
     */
    public static void buyPackNew(Context context, String catId, String catName, View.OnClickListener buyListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.buy_pack_sheet, null);
        TextView titleText = (TextView) view.findViewById(R.id.buy_pack_title);
        TextView messageText = (TextView) view.findViewById(R.id.buy_pack_message);
        Button buyBtn = (Button) view.findViewById(R.id.buy_pack_btn);
        CustomTextviews cross = (CustomTextviews) view.findViewById(R.id.cross_icon);

        titleText.setText("This content is locked");
        // catName is put in as given; a null name appears as the text "null".
        messageText.setText("Buy a " + catName + " plan to unlock all its tests, notes and videos.");
        buyBtn.setText("View Plans");
        cross.setText("\u00D7");
        setTypeface(context, titleText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.BOLD);
        setTypeface(context, messageText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setTypeface(context, cross, VIEW_TYPE.CUSTOMTEXTVIEW, TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        // catId is only logged here; the buy listener itself has to know which category to open.
        _Log(logs.e, "buyPackNew", "category " + catId + " " + catName);

        final BottomSheetDialog sheet = new BottomSheetDialog(context);
        sheet.setContentView(view);
        // The buy button does not dismiss the sheet; the listener has to dismiss sheetDialog.
        buyBtn.setOnClickListener(buyListener);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });
        // Overwritten on each call, so only the latest sheet can be reached from outside.
        sheetDialog = sheet;
        sheet.show();
    }

    /**
     * Tells that the package of the current category has expired and offers its plans.
     */
    public static void packExpired(final Context context) {
        // The Renew listener replaces the default close, so it dismisses dialog itself before
        // opening the plans; Cancel only closes.
        showDialog(context, "Package Expired", "Your package has expired. Renew it to continue.", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, PacksActivityNew.class);
                // The category comes from shared preferences, not from the caller, so it is
                // whichever category was last saved as the main one.
                intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                context.startActivity(intent);
            }
        }, 1, "Renew", "Cancel", Typeface.NORMAL);
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the view, growing it from 0 to its full height.
     */
    public static void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The full height the view grows to; the animation below steps from 1 pixel up to this
        // value.
        final int targetHeight = view.getMeasuredHeight();
        // Starting at 1 pixel shows the view almost empty as the animation begins.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT, so the view can later
                // follow changes in its content instead of keeping a fixed pixel height.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration in milliseconds equals the height in dp, about 1 dp per millisecond: 300 px at
        // density 2 gives 150 ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to 0 and hides it.
     */
    public static void collapse(final View view) {
        // Starts from the last measured height; a view never measured gives 0, a 0 ms animation
        // and a view that is simply hidden.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden but its layout height stays at the last
                // small value; expand sets the height again before showing it.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height falls in a straight line: 200 px at interpolated time 0.25 gives
                    // 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Gives a ListView inside a scrolling parent the full height of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Without an adapter there are no rows to measure, so the list keeps its height.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each row is measured against the list's current width, taken as it is at the moment of
        // the call.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row is passed back as convertView so the adapter can reuse one view for
            // every row.
            row = adapter.getView(i, row, listView);
            if (i == 0) {
                // Only the first row gets layout params set here; later rows are measured with
                // whatever params they arrive with.
                row.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus dividers between them: 4 rows of 50 px with 2 px dividers give 200 + 2 * 3 =
        // 206 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The activity itself is the context, so the intent needs no NEW_TASK flag.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Opens the waiting screen of the challenge that the invitation reply (success, challenge_id,
     * test_taken, isMock, lang) created; a refusal shows its message.
     */
    public static void startChallengeAfterInvitationSent(Activity activity, String response, String userId, String testId,
                                                         String accepters, CHALLENGE_TYPE type, FormBody.Builder params) {
        // Malformed JSON or a missing key goes to the catch, which reports the reply and shows a
        // generic error.
        try {
            JSONObject object = new JSONObject(response);
            // The other keys are read only on success 1, so a refusal reply needs just success and
            // message.
            if (object.getInt("success") == 1) {
                Intent intent = new Intent(activity, Challenge_Zone_Waiting.class);
                intent.putExtra("test_id", testId);
                intent.putExtra("challenge_type", type);
                intent.putExtra("challenge_flag", true);
                intent.putExtra("challenge_id", object.getString("challenge_id"));
                intent.putExtra("ttakenId", object.getString("test_taken"));
                intent.putExtra("isMock", object.getInt("isMock"));
                intent.putExtra("lang", object.getInt("lang"));
                intent.putExtra("user_id", userId);
                intent.putExtra("cat_id", SharedPrefManager.getPrefVal(activity, "main_cat_id"));
                intent.putExtra("accepters", accepters);
                activity.startActivity(intent);
            } else {
                // The message may carry HTML: fromHtml drops the tags and "" + turns the Spanned
                // into plain text.
                showDialog(activity, "", "" + Html.fromHtml(object.getString("message")), 1, 0);
            }
        } catch (JSONException e) {
            // The raw reply and the sent form go into the crash report before the user sees the
            // generic error.
            sendErrorReport(activity, SERVICE_TYPE.SEND_CHALLENGE_INVITATION, params, response, e);
            showDialog(activity, "Error", "An error occurred! Please try again.", 1, 0);
        }
    }

    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancelAll removes every notification this app has posted, not only challenge ones.
            manager.cancelAll();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Server, HTTP client and identity
    // ---------------------------------------------------------------------------------------------

    /**
     * With the Java system property gate.server set (e.g. http://127.0.0.1:8080), returns url with
     * its scheme, host and port replaced by that value, path and query kept; unset, url itself.
     */
    public static String serverUrl(String url) {
        // Read on every call, so setting the property while the app runs changes the target of
        // later requests.
        String server = System.getProperty("gate.server");
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        // Trailing slashes are dropped because the kept rest of url already starts with "/" (or is
        // empty); otherwise the result would hold a doubled slash.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // Without a scheme there is no host part to replace, so the url passes through unchanged.
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        // end moves past "://", then over the host and port, until the first "/", "?" or "#" or
        // the end of url.
        int end = scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return server + url.substring(end);
    }

    public static String getDomainOneUrl(Context context) {
        // Read from shared preferences under domain1; error reports are posted to this domain.
        return SharedPrefManager.getPrefVal(context, "domain1");
    }

    public static String getDomainTwoUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, "domain2");
    }

    /**
     * The app's download link, put into share texts.
     */
    public static String getDomainFourUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, "domain4");
    }

    /**
     * One OkHttp client for the app, with OkHttp's own certificate and host name checks. Each request goes
     * through serverUrl.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        // Synchronized lazy creation, so concurrent first calls build a single client.
        if (okHttpClient == null) {
            try {
                okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // Each request's URL goes through serverUrl; only when the result
                                // differs is a new Request built.
                                Request request = chain.request();
                                String url = request.url().toString();
                                String target = serverUrl(url);
                                if (!target.equals(url)) {
                                    // newBuilder keeps the method, headers and body, and only the
                                    // URL is swapped.
                                    request = request.newBuilder().url(target).build();
                                }
                                return chain.proceed(request);
                            }
                        })
                        .build();
            } catch (Exception e) {
                // Any failure while building is rethrown unchecked, so a caller gets an exception,
                // never a null client.
                throw new IllegalStateException(e);
            }
        }
        return okHttpClient;
    }

    /*
     * Token exchange between the app and the server (the stand-in server does the same):
     *   sha256hex(s) = lower-case hex of SHA-256 over the UTF-8 bytes of s; D = the device id, as
     *   posted in the "device_id" field (deviceID(context) + "", so "null" when there is none).
     * - Request: header "token" T = sha256hex(D + ":" + P), where P is the "token" header of the
     *   last response (TCY.token2), or "" when there is none (null or "").
     * - Response: the server sends header "token" R = sha256hex(T + ":" + D), with T the received
     *   "token" header and D the posted "device_id" field (each "" when absent). The server does
     *   not check T.
     * - Check (isValidEnc): R is valid when R = sha256hex(t + ":" + D) for t = the current
     *   TCY.token or one of the last 10 tokens getToken made (requests may overlap).
     */

    /**
     * The "token" header of a new request, made from the last response's token.
     */
    public static String getToken(Context context, String token2) {
        // T = sha256hex(D + ":" + previous response token): with device id d and previous token p
        // this hashes "d:p", and with none it hashes "d:". A null device id is concatenated as
        // "null".
        String token = sha256Hex(deviceID(context) + ":" + (token2 == null ? "" : token2));
        synchronized (issuedTokens) {
            // Newest first; the loop trims the list to ten by dropping the oldest, so a reply to
            // any of the last ten requests still checks out after newer ones were made.
            issuedTokens.addFirst(token);
            while (issuedTokens.size() > 10) {
                issuedTokens.removeLast();
            }
        }
        return token;
    }

    /**
     * Whether the response token answers a request token of this device.
     */
    public static boolean isValidEnc(Context context, String token, String token2) {
        // A response without a token is never valid.
        if (token2 == null || token2.isEmpty()) {
            return false;
        }
        // "" + makes a null device id "null", the same text getToken hashed, so both sides hash
        // matching strings.
        String device = deviceID(context) + "";
        // First the request token the caller kept for this response is tried.
        if (token != null && token2.equals(sha256Hex(token + ":" + device))) {
            return true;
        }
        // Otherwise each of the last ten issued tokens is tried, so a check costs up to ten more
        // hashes.
        synchronized (issuedTokens) {
            for (String issued : issuedTokens) {
                if (token2.equals(sha256Hex(issued + ":" + device))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The auto-login request body for a web page: link, user_id and
     * enc = sha256hex(user_id + ":" + link + ":" + device id).
     */
    public static FormBody.Builder getEncryptedBody(Context context, String link) {
        String userId = SharedPrefManager.getPrefVal(context, "user_id");
        FormBody.Builder body = new FormBody.Builder();
        body.add("link", link);
        body.add("user_id", userId);
        // The hash binds the link to this user and device; a null user id is hashed as the text
        // "null".
        body.add("enc", sha256Hex(userId + ":" + link + ":" + deviceID(context)));
        return body;
    }

    private static String sha256Hex(String text) {
        try {
            // Every Java platform must support SHA-256 and UTF-8, so the catch only turns their
            // checked exceptions into an unchecked one.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // & 0xff stops negative bytes from being sign-extended; each byte gives two
                // lower-case hex digits, 64 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String deviceID(Context context) {
        // The ANDROID_ID string from Settings.Secure; it feeds getToken, isValidEnc and
        // getEncryptedBody, and may be null.
        return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found; the checked exception is rethrown
            // unchecked instead of being returned as null.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The versionCode of the installed app.
     */
    public static int getAppVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Posts a crash report for a reply that could not be handled.
     */
    public static void sendErrorReport(Context context, SERVICE_TYPE type, FormBody.Builder params, String response, Exception e) {
        StringBuilder sent = new StringBuilder();
        if (params != null) {
            // Fields are joined as name=value pairs with "&", e.g. a=1&b=2, written as plain text
            // without URL encoding.
            FormBody body = params.build();
            for (int i = 0; i < body.size(); i++) {
                sent.append(i == 0 ? "" : "&").append(body.name(i)).append("=").append(body.value(i));
            }
        }
        postErrorReport(context, type, String.valueOf(type), sent.toString(), response, e);
    }

    /**
     * sendErrorReport for a Volley request's parameters.
     */
    public static void sendErrorReportVolley(Context context, SERVICE_TYPE type, Map<String, String> params, String response, Exception e) {
        StringBuilder sent = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Same a=1&b=2 joining, in the map's own iteration order.
                sent.append(sent.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        postErrorReport(context, type, String.valueOf(type), sent.toString(), response, e);
    }

    /**
     * sendErrorReport for a failed test upload (BackgroundUploading).
     */
    public static void sendErrorReportUploading(Context context, String params, String response, Exception e) {
        // No SERVICE_TYPE is used for uploads, so the service name is given as text and the type
        // is null.
        postErrorReport(context, null, "SubmitTestJson", params, response, e);
    }

    /**
     * POSTs service_type, params, response, error, screen, device and os_version (and CallAddr's
     * common fields) to domain one's exam_prep.php/crash_report; the reply is not read.
     */
    private static void postErrorReport(final Context context, final SERVICE_TYPE type, String service, String params,
                                        String response, Exception e) {
        final FormBody.Builder form = new FormBody.Builder();
        // service_type is the enum constant's name, or the text given by sendErrorReportUploading.
        form.add("service_type", service);
        // String.valueOf posts a null params or response as the text "null" instead of passing
        // null to add.
        form.add("params", String.valueOf(params));
        form.add("response", String.valueOf(response));
        // getStackTraceString returns an empty string for a null exception.
        form.add("error", Log.getStackTraceString(e));
        // The simple class name of the context passed in, e.g. the activity that made the failed
        // request.
        form.add("screen", context.getClass().getSimpleName());
        form.add("device", Build.MANUFACTURER + " " + Build.MODEL);
        form.add("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // Domain one from shared preferences plus the two UrlConstants paths.
        final String url = getDomainOneUrl(context) + UrlConstants.BASE_URL + UrlConstants.ERROR_REPORT;
        // CallAddr is created and executed on the main thread because this method can be called
        // from any thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                new CallAddr(context, url, form, type, null).execute();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Local data and files
    // ---------------------------------------------------------------------------------------------

    public static DBHelper getDBObject(Context context) {
        return DBHelper.getInstance(context);
    }

    private static String sqlValue(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles inner ones: O'Neil becomes
        // 'O''Neil'; a null value becomes the quoted text 'null'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private static String columnText(Cursor cursor, String column) {
        // A null column value becomes "", so the JSON gets a string in place of null.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * The JSON that SubmitTestJson uploads for a finished test of the current user:
     * {test_id, user_id, main_cat_id, the test_info row (ttakenId, test_name, totalsections,
     * totalquestions, totalscore, attempted, correct, score, stamptime, language, test_type,
     * rating, comment, all as strings), questions: [the test_details rows in order: section_no,
     * ques_type, question_id, answer_given, correct, result, time]}. A non-zero testType and a
     * non-empty rating or comment replace the stored values.
     */
    public static String genUploadData(Context context, String testId, int testType, String rating, String comment, String prefId) {
        DBHelper db = getDBObject(context);
        String userId = SharedPrefManager.getPrefVal(context, "user_id");
        // Both values are escaped because this where clause is built as text, unlike the bound
        // arguments of deleteTestAllTables.
        String where = "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(userId);
        JSONObject data = new JSONObject();
        try {
            data.put("test_id", testId);
            data.put("user_id", userId);
            data.put("main_cat_id", prefId == null ? "" : prefId);

            // These names are both the selected columns and the JSON keys, so a column added here
            // is also uploaded under its own name.
            String[] infoColumns = {"ttakenId", "test_name", "totalsections", "totalquestions", "totalscore", "attempted",
                    "correct", "score", "stamptime", "language", "test_type", "rating", "comment"};
            // Ordered by id; if several rows match, only the first is used.
            Cursor info = db.getTableRecords("test_info", infoColumns, where, "id");
            try {
                // With no test_info row these keys are left out; test_id, user_id and main_cat_id
                // are still sent.
                if (info.moveToFirst()) {
                    for (String column : infoColumns) {
                        data.put(column, columnText(info, column));
                    }
                }
            } finally {
                // Closed in finally so a JSON error cannot leave the cursor open.
                info.close();
            }
            // 0 keeps the stored test_type; testType 2 sends "2".
            if (testType != 0) {
                data.put("test_type", String.valueOf(testType));
            }
            // A null or empty rating keeps the stored one; the same holds for comment below.
            if (!TextUtils.isEmpty(rating)) {
                data.put("rating", rating);
            }
            if (!TextUtils.isEmpty(comment)) {
                data.put("comment", comment);
            }

            JSONArray questions = new JSONArray();
            Cursor details = db.getTableRecords("test_details", new String[]{"section_no", "ques_type", "question_id",
                    "answer_given", "correct", "result", "time"}, where, "id");
            try {
                // moveToNext from before the first row visits every row once, in id order; no rows
                // give an empty array.
                while (details.moveToNext()) {
                    JSONObject question = new JSONObject();
                    // Indexes 0, 5 and 6 follow the column array: section_no, result and time are
                    // sent as numbers, the other fields as strings.
                    question.put("section_no", details.getInt(0));
                    question.put("ques_type", columnText(details, "ques_type"));
                    question.put("question_id", columnText(details, "question_id"));
                    question.put("answer_given", columnText(details, "answer_given"));
                    question.put("correct", columnText(details, "correct"));
                    question.put("result", details.getInt(5));
                    question.put("time", details.getInt(6));
                    questions.put(question);
                }
            } finally {
                details.close();
            }
            data.put("questions", questions);
        } catch (JSONException e) {
            // After a JSON error the part built so far is still returned.
            _Log(logs.e, "genUploadData", e.toString());
        }
        return data.toString();
    }

    /**
     * Removes a test of the user from the local tables, so it is loaded afresh. A result still
     * waiting for BackgroundUploading (test_info DTflag not 'Y') keeps its test_json, test_info
     * and test_details rows until it is uploaded.
     */
    public static void deleteTestAllTables(Context context, String testId, String userId) {
        DBHelper db = getDBObject(context);
        // Checked before any delete, since it decides which tables are cleared; this count uses
        // escaped text while the deletes bind their arguments.
        boolean pending = db.getFullCount("test_info", "test_id = " + sqlValue(testId) + " AND user_id = "
                + sqlValue(userId) + " AND DTflag != 'Y'") > 0;
        // Pending: only the resume and timing tables are cleared, so the test can start afresh
        // while its result waits for upload.
        String[] tables = pending
                ? new String[]{"resume_test", "resume_question", "ttaken_table", "question_not_visited", "sectional_timing"}
                : new String[]{"test_json", "test_info", "test_details", "resume_test", "resume_question", "ttaken_table",
                "question_not_visited", "sectional_timing"};
        for (String table : tables) {
            // Bound arguments, so ids containing quotes need no escaping here.
            db.deleteRecords(table, "test_id = ? AND user_id = ?", new String[]{testId, userId});
        }
    }

    /**
     * The app's folder on external storage, ending in "/": tests, their images and notes live here.
     */
    public static String externalPath(Context context) {
        // Created here when missing, so callers can write into it at once.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/files/";
        dirChecker(path);
        return path;
    }

    public static void dirChecker(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            // mkdirs also creates missing parent folders; its result is ignored, so a failure only
            // shows when a file is written.
            dir.mkdirs();
        }
    }

    /**
     * Opens a downloaded file in an app that views its type.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        // The authority is the package name plus ".provider", which must match a FileProvider in
        // the manifest whose paths include this file, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        // The read grant lets the viewing app open the content URI; NEW_TASK lets a context that
        // is not an activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app for the type: a toast instead of a crash.
            showToast(context, "No app found to open this file.");
        }
    }

    public static String readFromAssets(Context context, String fileName) throws IOException {
        // Closed in finally; the byte buffer needs no closing.
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are collected first and decoded once as UTF-8, so a character split across
            // two 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The width in pixels of the image at a file path, file:// or http(s) address; 0 if unknown.
     */
    public static int getDropboxIMGSize(String uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: no pixels are allocated, just outWidth and outHeight filled.
        options.inJustDecodeBounds = true;
        if (uri.startsWith("http")) {
            // http and https addresses go through serverUrl like the OkHttp requests, but are read
            // with URL.openStream, not the shared client.
            InputStream in = new URL(serverUrl(uri)).openStream();
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } else {
            BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri, options);
        }
        // outWidth is -1 when the header cannot be decoded; max turns that into 0.
        return Math.max(options.outWidth, 0);
    }

    /**
     * The first frame of a video file or address.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoPath.startsWith("http")) {
                // The overload taking a header map is the one used for remote addresses; serverUrl
                // applies here too.
                retriever.setDataSource(serverUrl(videoPath), new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            // May be null when no frame can be decoded.
            return retriever.getFrameAtTime();
        } finally {
            // Released in finally, so the retriever is freed even when setDataSource throws.
            retriever.release();
        }
    }

    /**
     * The 11-character video id of a YouTube link, or "" if it has none.
     */
    public static String getYouTubeId(String link) {
        // Matches youtu.be/ID, ?v=ID or &v=ID, /embed/ID, /v/ID and /shorts/ID, taking the 11
        // characters after the first such marker; characters after them are not checked.
        Matcher matcher = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/v/|/shorts/)([A-Za-z0-9_-]{11})").matcher(link);
        return matcher.find() ? matcher.group(1) : "";
    }

    // ---------------------------------------------------------------------------------------------
    // Values
    // ---------------------------------------------------------------------------------------------

    /**
     * A String extra, or "" when absent.
     */
    public static String getValue(Intent intent, String key) {
        // Only String extras count: an int stored under the key also gives "".
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * True when the input has letters, so it is an email rather than a mobile number.
     */
    public static boolean checkAlphaNumeric(String input) {
        // Any ASCII letter anywhere makes it true: "98765" is false, "98765x" and "a@b" are true;
        // accented letters do not count.
        return Pattern.compile("[A-Za-z]").matcher(input).find();
    }

    public static String caseSmall(String text) {
        // A fixed English locale keeps results the same on every device; on a Turkish locale "I"
        // would otherwise not become "i".
        return text.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The "message" of a JSON reply.
     */
    public static String checkErrorMessage(String json) {
        try {
            // A missing key and malformed JSON both give the generic text.
            return new JSONObject(json).getString("message");
        } catch (JSONException e) {
            return "Something went wrong. Please try again.";
        }
    }

    /**
     * Whether a JSON reply has success 1.
     */
    public static boolean checkSuccess(String json) {
        try {
            // getInt also accepts a numeric string such as "1"; a missing key or non-number gives
            // false.
            return new JSONObject(json).getInt("success") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A price with thousands separators and at most two decimals: "12500" gives "12,500".
     */
    public static String formatPrice(String price) {
        try {
            // "1234567.891" gives "1,234,567.89" and "0.5" gives "0.5"; separators follow the
            // device locale, as no locale is given.
            return new DecimalFormat("#,##0.##").format(Double.parseDouble(price.trim()));
        } catch (Exception e) {
            // Text that is not a number, and null through the trim, comes back unchanged.
            return price;
        }
    }

    public static int[] getIntArrayFromJSONArray(JSONArray array) throws JSONException {
        // Sized to the array; a non-numeric element throws JSONException, so no partial array is
        // returned.
        int[] values = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    public static String[] getStringArrayFromJSONArray(JSONArray array) throws JSONException {
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    public static int currentSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static String getMyFragmentName(Fragment fragment) {
        // getSimpleName is empty for an anonymous class.
        return fragment.getClass().getSimpleName();
    }

    // ---------------------------------------------------------------------------------------------
    // Dates and times
    // ---------------------------------------------------------------------------------------------

    /**
     * Milliseconds as a clock: 5400000 gives "01:30:00".
     */
    public static String timeCalculate(long millis) {
        // Integer division drops leftover milliseconds, and hours do not wrap at 24: 90000000 ms
        // gives "25:00:00".
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Seconds in words: "5400" gives "1 hr 30 min", "45" gives "45 sec".
     */
    public static String convertTime(String secs) {
        long seconds;
        try {
            // trim lets " 60 " parse; other non-numeric text is returned unchanged.
            seconds = Long.parseLong(secs.trim());
        } catch (NumberFormatException e) {
            return secs;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(" hr ");
        }
        // Minutes show when non-zero or when nothing else would: "0" gives "0 min", "3600" gives
        // "1 hr", "3661" gives "1 hr 1 min 1 sec".
        if (minutes > 0 || (hours == 0 && rest == 0)) {
            text.append(minutes).append(" min ");
        }
        if (rest > 0) {
            text.append(rest).append(" sec");
        }
        // trim removes the space left after "hr" or "min" when nothing follows.
        return text.toString().trim();
    }

    /**
     * Seconds as a clock: "1800" gives "00:30:00".
     */
    public static String timeConversionSeconds(String secs) {
        try {
            // Seconds are turned into milliseconds only to reuse timeCalculate's formatting.
            return timeCalculate(Long.parseLong(secs.trim()) * 1000);
        } catch (NumberFormatException e) {
            return secs;
        }
    }

    /**
     * Milliseconds of a yyyy-MM-dd date at midnight; 0 if it does not parse.
     */
    public static long convertDate(String date) {
        try {
            // Midnight in the device's time zone; parse stops after the day, so a trailing time
            // part is ignored.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The current time in milliseconds.
     */
    public static long getCurrDate() {
        return System.currentTimeMillis();
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        // Uses the default time zone, so this is the device's local day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * A yyyy-MM-dd[ HH:mm:ss] date as "07 Mar 2015".
     */
    public static String dateFormatter(String date) {
        try {
            // Parsing stops after the day, so a trailing " HH:mm:ss" is accepted and dropped; the
            // month is written as an English abbreviation.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            // Unparseable text comes back as it is; getRequiredDate then returns it unchanged.
            return date;
        }
    }

    /**
     * A "Mar 07, 2015" date as "2015-03-07".
     */
    public static String simpleDateFormatterNewReverse(String date) {
        try {
            // MMM with the English locale expects English month abbreviations.
            Date parsed = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A yyyy-MM-dd[ HH:mm:ss] date as "Today", "Yesterday" or "07 Mar 2015".
     */
    public static String getRequiredDate(String date) {
        String day = dateFormatter(date);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Formatted strings are compared rather than dates, so the time of day plays no part.
        if (day.equals(format.format(calendar.getTime()))) {
            return "Today";
        }
        // Stepping back one DAY_OF_YEAR also crosses month and year ends, so the first day of a
        // year finds the previous year's last day as Yesterday.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        if (day.equals(format.format(calendar.getTime()))) {
            return "Yesterday";
        }
        return day;
    }
}
