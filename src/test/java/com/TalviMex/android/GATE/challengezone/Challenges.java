package com.TalviMex.android.GATE.challengezone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.TalviMex.android.GATE.DashboardUser;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/**
 * The challenge tests' start: user 501 signed in (testplatform.SignedIn, with DashboardUser's user_detail row) with the "challenge" section read
 * afresh, and a way to act as another player against the stand-in.
 */
final class Challenges {

    static StandInServer server;

    private Challenges() {
    }

    static StandInServer signIn() throws Exception {
        SignedIn.as("501");
        server = DashboardUser.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File(System.getProperty("standin.data", "stubs/server/data.json")).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server.data().add("challenge", seed.getAsJsonObject("challenge"));
        return server;
    }

    /** Posts a form (name, value, ...) to a path of the stand-in, as another device would. */
    static JsonObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(body.build()).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Lays the list out 1080 px wide and the given height, so that its rows stand as views. */
    static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, height);
        return list;
    }

    static JsonObject challenge(String id) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonObject("challenge").getAsJsonArray("challenges")) {
            if (e.getAsJsonObject().get("challenge_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The waiting room's intent for a challenge sent with the given reply, as the app builds it. */
    static Intent waitingRoom(JsonObject sent, String testId, CommonUtilities.CHALLENGE_TYPE type) {
        return new Intent(RuntimeEnvironment.getApplication(), Challenge_Zone_Waiting.class)
                .putExtra("test_id", testId)
                .putExtra("challenge_type", type)
                .putExtra("challenge_flag", true)
                .putExtra("challenge_id", sent.get("challenge_id").getAsString())
                .putExtra("ttakenId", sent.get("test_taken").getAsString())
                .putExtra("isMock", sent.get("isMock").getAsInt())
                .putExtra("lang", sent.get("lang").getAsInt())
                .putExtra("user_id", "501")
                .putExtra("cat_id", "100386");
    }
}
