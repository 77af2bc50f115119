package com.TalviMex.android.GATE.testplatform;

import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The state the tests' screens start from: the stand-in server with its seeded tests (the "tests"
 * section read afresh, so no attempt of another test remains) and its seeded orders (none paid), a fresh
 * local database, and a signed-in user in GATE (category 100386) with the domains the start-up gives.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static StandInServer as(String userId) throws Exception {
        StandInServer server = StandIn.server();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File(System.getProperty("standin.data", "stubs/server/data.json")).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server.data().add("tests", seed.getAsJsonObject("tests"));
        server.data().getAsJsonObject("purchase").add("orders", seed.getAsJsonObject("purchase").get("orders"));
        DBHelper.db_helper = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.content.Context app = RuntimeEnvironment.getApplication();
        SharedPrefManager.setPrefVal(app, "domain1", server.baseUrl());
        SharedPrefManager.setPrefVal(app, "domain2", server.baseUrl());
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "user_name", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "password", "arjun123");
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(app, "name_of_user", "Arjun Rao");
        SharedPrefManager.setPrefVal(app, "email", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(app, "main_cat_name", "GATE");
        return server;
    }
}
