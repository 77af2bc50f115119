package com.TalviMex.android.GATE.mba_user_screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

/** What the account tests share: the app as started against the stand-in, and reading the screen. */
final class Screens {

    private Screens() {
    }

    /** The stand-in server, with the prefs that the start-up leaves (domains, intro seen). */
    static StandInServer started() throws Exception {
        StandInServer server = StandIn.server();
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, server.baseUrl());
        }
        SharedPrefManager.setIntPrefVal(app, "version_key", 37);
        // A device has an ANDROID_ID (MBA_SignUp sends it); Robolectric's has none until set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2e0a9b7d4c31");
        return server;
    }

    /** The account section as it was, to put back after a test that changes it. */
    static JsonObject saved(StandInServer server) {
        return server.data().getAsJsonObject("account").deepCopy();
    }

    static void restore(StandInServer server, JsonObject account) {
        server.data().add("account", account);
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a view of the activity's window (a snackbar too) shows text containing the words. */
    static boolean shows(Activity activity, String words) {
        return shows(activity.getWindow().getDecorView(), words);
    }

    /** Whether a text under root holds the words, once a second has passed (a snackbar waits for an earlier one to go). */
    static boolean shows(View root, String words) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(root, words);
    }

    private static boolean find(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The last code the stand-in "sent" for the key (it writes each to its log as well). */
    static String code(StandInServer server, String key) {
        return server.data().getAsJsonObject("account").getAsJsonObject("codes").get(key).getAsString();
    }
}
