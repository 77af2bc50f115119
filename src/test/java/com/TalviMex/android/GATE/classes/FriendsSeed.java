package com.TalviMex.android.GATE.classes;

import android.content.Context;

import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/** For the friends tests: the stand-in's "friends" section as seeded, and a logged-in user. */
final class FriendsSeed {

    private FriendsSeed() {
    }

    /**
     * Puts the seeded friends, requests and users back, so that each test starts from data.json, and
     * points the app's domains at the stand-in as its start-up does.
     */
    static StandInServer reset() throws Exception {
        StandInServer server = StandIn.server();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.data", "stubs/server/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (server) {
            server.data().add("friends", seed.get("friends"));
        }
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "domain" + i, server.baseUrl());
        }
        return server;
    }

    /** The prefs a logged-in app holds (the domains are those the start-up gave, see reset). */
    static void logIn(String userId, String name, String email) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefManager.setPrefVal(context, "user_id", userId);
        SharedPrefManager.setPrefVal(context, "user_name", email);
        SharedPrefManager.setPrefVal(context, "password", "secret");
        SharedPrefManager.setPrefVal(context, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(context, "name_of_user", name);
        SharedPrefManager.setPrefVal(context, "email", email);
        SharedPrefManager.setPrefVal(context, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(context, "main_cat_name", "GATE");
    }

    static void logInArjun() {
        logIn("501", "Arjun Rao", "arjun@example.com");
    }
}
