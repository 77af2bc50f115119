/*
 * Builds the state that the dashboard tests start from, both on the StandInServer and in the
 * Robolectric app. guest points the app's domain prefs and wallet link at the server. logIn builds
 * on guest: it makes sure the server's data holds user 501's account and wallet, then writes the
 * prefs and the user_detail row of a logged-in session. findUser is the lookup that logIn and the
 * tests use to reach that account record.
 */
package com.TalviMex.android.GATE;

import android.content.ContentValues;
import android.content.Context;

import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What a logged-in app holds for the dashboard tests: the start-up's domains and the prefs and
 * user_detail row that MBA_Login2's LOGIN_SERVICE stores for Arjun Rao (user 501).
 */
public final class DashboardUser {

    /**
     * User 501's credentials. ScreensWalkTest also types EMAIL and PASSWORD into the sign-in
     * screens.
     */
    public static final String ID = "501";
    public static final String EMAIL = "arjun@example.com";
    public static final String PASSWORD = "arjun123";

    private DashboardUser() {
    }

    /** The stand-in with its domains stored, as after the start-up; nobody logged in. */
    public static StandInServer guest() throws Exception {
        StandInServer server = StandIn.server();
        Context app = RuntimeEnvironment.getApplication();
        // All four domain prefs, domain1 to domain4, get the same base URL, so each domain the app
        // reads points at the server.
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, server.baseUrl());
        }
        SharedPrefManager.setPrefVal(app, "wallet_link", server.baseUrl() + "/wallet");
        return server;
    }

    /** The stand-in, with user 501 in its accounts and logged in on the app. */
    public static StandInServer logIn() throws Exception {
        StandInServer server = guest();
        JsonObject account = server.data().getAsJsonObject("account");
        // The users array and the user record are each added only when absent. Calling logIn
        // twice, or after 501 was added elsewhere, therefore still leaves one record.
        if (!account.has("users")) {
            account.add("users", new JsonArray());
        }
        JsonObject user = findUser(account.getAsJsonArray("users"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", ID);
            user.addProperty("email", EMAIL);
            user.addProperty("password", PASSWORD);
            user.addProperty("name", "Arjun Rao");
            user.addProperty("mobile", "9876543210");
            account.getAsJsonArray("users").add(user);
        }
        // user 501's wallet as the purchase area seeds it, where that seed is not in this tree
        JsonObject purchase = server.data().getAsJsonObject("purchase");
        // The wallet is seeded only when absent. Its two entries, 60 and 70, are what the
        // dashboard test reads back as the balance 130.00.
        if (!purchase.has("wallets")) {
            JsonObject wallets = new JsonObject();
            JsonArray entries = new JsonArray();
            JsonObject bonus = new JsonObject();
            bonus.addProperty("referral_bonus", "60");
            JsonObject cashback = new JsonObject();
            cashback.addProperty("cashback", "70");
            entries.add(bonus);
            entries.add(cashback);
            wallets.add(ID, entries);
            purchase.add("wallets", wallets);
        }
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefManager.setPrefVal(app, "currency_symbol", "\u20B9");
        SharedPrefManager.setIntPrefVal(app, "currency_type", 1);
        SharedPrefManager.setPrefVal(app, "user_id", ID);
        SharedPrefManager.setPrefVal(app, "user_profile_img", "");
        SharedPrefManager.setPrefVal(app, "name_of_user", "Arjun Rao");
        SharedPrefManager.setPrefVal(app, "user_name", EMAIL);
        SharedPrefManager.setPrefVal(app, "email", EMAIL);
        // The password is read from the stored record, not from PASSWORD. A record added elsewhere
        // with another password then still matches what the app holds, in both the pref and the
        // user_detail row.
        SharedPrefManager.setPrefVal(app, "password", user.get("password").getAsString());
        SharedPrefManager.setPrefVal(app, "mobile_num", "9876543210");
        SharedPrefManager.setIntPrefVal(app, "show_refer", 1);
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setBooleanPrefVal(app, "login_first_tym", false);
        ContentValues row = new ContentValues();
        row.put("user_id", ID);
        row.put("user_name", EMAIL);
        row.put("password", user.get("password").getAsString());
        // device_id is computed by CommonUtilities.deviceID for this app, so the row carries the
        // same id the app itself derives.
        row.put("device_id", CommonUtilities.deviceID(app));
        CommonUtilities.getDBObject(app).insertContentVals("user_detail", row);
        return server;
    }

    /** User 501's record in the stand-in's accounts. */
    public static JsonObject findUser(JsonArray users) {
        // A linear scan that returns null when no entry has user_id 501. Every entry must carry
        // user_id, because get returns null for a missing key and getAsString on that null throws.
        for (int i = 0; i < users.size(); i++) {
            JsonObject user = users.get(i).getAsJsonObject();
            if (user.get("user_id").getAsString().equals(ID)) {
                return user;
            }
        }
        return null;
    }
}
