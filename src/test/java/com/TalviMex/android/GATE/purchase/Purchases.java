package com.TalviMex.android.GATE.purchase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.StandInServer;

/**
 * What the purchase tests share: Arjun Rao (user 501) logged in after the start-up, an empty list of
 * orders on the stand-in, carts as the plans grid stores them, and the payment page opened as its
 * WebView would open it; and, for the tests of paid content, a paid plan.
 */
public final class Purchases {

    private Purchases() {
    }

    static StandInServer logIn() throws Exception {
        StandInServer server = StandIn.server();
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefManager.setPrefVal(app, "domain1", server.baseUrl());
        SharedPrefManager.setPrefVal(app, "domain2", server.baseUrl());
        SharedPrefManager.setPrefVal(app, "user_id", "501");
        SharedPrefManager.setPrefVal(app, "user_name", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "password", "arjun123");
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(app, "name_of_user", "Arjun Rao");
        SharedPrefManager.setPrefVal(app, "email", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(app, "main_cat_name", "GATE");
        purchase(server).add("orders", new JsonArray());
        return server;
    }

    /** The purchase section of the stand-in's state. */
    static JsonObject purchase(StandInServer server) {
        return server.data().getAsJsonObject("purchase");
    }

    static JsonObject order(StandInServer server, int index) {
        return purchase(server).getAsJsonArray("orders").get(index).getAsJsonObject();
    }

    /** A cart line as AllPlanGirdAdapter builds it from a plan cell. */
    static OrderHandler pack(String name, int price, String productId, String groupId, String months) {
        OrderHandler pack = new OrderHandler();
        pack.setName(name);
        pack.setDdate("Valid for " + months + " months");
        pack.setPrice(price);
        pack.setId(productId);
        pack.setGroup_id(groupId);
        pack.setMonth(months);
        return pack;
    }

    /** Stores the cart under selectedPacks, as a tap on a plan does. */
    static void cart(OrderHandler... packs) {
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "selectedPacks", new Gson().toJson(Arrays.asList(packs)));
    }

    /** Gives Arjun a year of the GATE plan: an order placed on the payment page, set to paid as only a test may. */
    public static void paidPlan(StandInServer server) throws Exception {
        placeOrder(server, "7101", "31", "12", "");
        JsonArray orders = purchase(server).getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        order.addProperty("status", "paid");
        order.addProperty("paid_date", "01 Dec 2026");
    }

    /** Opens a page of the stand-in as a WebView would, and returns its HTML. */
    static String open(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Places an order on the payment page the way checkout's confirm opens it. */
    static String placeOrder(StandInServer server, String productId, String groupId, String months, String promocode) throws Exception {
        return open(server.baseUrl() + "/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id=501&group_id=" + groupId
                + "&product_id=" + productId + "&month=" + months + "&amount=0&promocode=" + promocode + "&show_header=1&use_wallet=0");
    }

    /** Runs the main looper until the views are laid out, then returns the list's child at the position. */
    static View child(ViewGroup list, int position) throws InterruptedException {
        for (int i = 0; i < 50 && list.getChildCount() <= position; i++) {
            StandIn.settle(100);
        }
        return list.getChildAt(position);
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }
}
