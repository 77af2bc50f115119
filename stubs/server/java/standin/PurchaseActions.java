package standin;

/*
 * Stand-in for the backend's plans, checkout and order actions: the plans of a category
 * (api_init.php?api=planspricing&action=allplans), the wallet (check_wallet), promocodes
 * (check_promocode), the payment page (connection/pay.php), bought products (my_products) and
 * pending orders (my_pending_order). State lives in the "purchase" section of data.json.
 *
 * The payment page stands in for a billing service that is not here: it records the order and
 * answers that it is unpaid, so the order stays pending. Only a test sets an order's "status" to
 * "paid" (and its "paid_date"); a paid order's packs are what my_products lists, and a user holds a
 * category's paid content (paid tests, premium analysis, the test generator) only through one (holds).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PurchaseActions {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private PurchaseActions() {
    }

    static void register(StandInServer server) {
        JsonObject purchase = server.data().getAsJsonObject("purchase");

        server.on("api_init.php", form -> {
            if (!"planspricing".equals(form.get("api")) || !"allplans".equals(form.get("action"))) {
                return null;
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : purchase.getAsJsonArray("plans")) {
                JsonObject plan = e.getAsJsonObject();
                if (plan.get("category_id").getAsString().equals(form.getOrDefault("category_id", ""))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("plan_desc", plan.get("plan_desc").getAsString());
                    row.addProperty("plan_heading", plan.get("plan_heading").getAsString());
                    row.addProperty("instructions", plan.get("instructions").getAsString());
                    row.addProperty("plan_type", plan.get("plan_type").getAsInt());
                    row.addProperty("plans", plan.getAsJsonArray("packs").toString());
                    data.add(row);
                }
            }
            if (data.size() == 0) {
                return StandInServer.fail("No plans are offered for this category yet.");
            }
            JsonObject reply = StandInServer.ok("");
            reply.addProperty("currency_type", purchase.get("currency_type").getAsInt());
            reply.add("data", data);
            return reply;
        });

        server.on("exam_prep.php/check_wallet", form -> {
            JsonObject wallets = purchase.getAsJsonObject("wallets");
            String userId = form.getOrDefault("user_id", "");
            JsonObject reply = StandInServer.ok("");
            reply.addProperty("currency_type", purchase.get("currency_type").getAsInt());
            reply.add("myWalletArr", wallets.has(userId) ? wallets.getAsJsonArray(userId) : new JsonArray());
            return reply;
        });

        server.on("exam_prep.php/check_promocode", form -> {
            List<JsonObject> packs = packs(purchase, form.get("product_id"), form.get("group_id"), form.get("month_id"));
            if (packs == null) {
                return StandInServer.fail("These packs are not on sale.");
            }
            JsonObject code = promocode(purchase, form.getOrDefault("promocode", ""));
            if (code == null) {
                return StandInServer.fail("The promocode " + form.getOrDefault("promocode", "") + " is not valid.");
            }
            double total = total(packs);
            double discount = discount(code, total);
            JsonObject reply = StandInServer.ok("Promocode <b>" + code.get("code").getAsString() + "</b> applied: you save "
                    + money(discount) + ".");
            reply.addProperty("total_amount", money(total));
            reply.addProperty("final_amount", money(total - discount));
            return reply;
        });

        server.page("pay.php", form -> {
            String userId = form.getOrDefault("user_id", "");
            JsonObject order;
            if ("payment".equals(form.get("action"))) {
                List<JsonObject> packs = packs(purchase, form.get("product_id"), form.get("group_id"), form.get("month"));
                if (userId.isEmpty() || packs == null) {
                    return page("Payment", "<p>This order can't be placed: its packs are not on sale.</p>");
                }
                order = placeOrder(purchase, userId, packs, form.getOrDefault("promocode", ""), "1".equals(form.get("use_wallet")));
            } else if ("activate_order".equals(form.get("action"))) {
                order = StandInServer.find(purchase.getAsJsonArray("orders"), "orderid", form.getOrDefault("orderid", ""));
                if (order == null || !order.get("user_id").getAsString().equals(userId)) {
                    return page("Payment", "<p>No such order.</p>");
                }
            } else {
                return page("Payment", "<p>Unknown payment action.</p>");
            }
            return orderPage(purchase, order);
        });

        server.on("exam_prep.php/my_products", form -> {
            JsonArray products = new JsonArray();
            for (JsonObject order : orders(purchase, form.getOrDefault("user_id", ""), form.getOrDefault("category_id", ""), "paid")) {
                LocalDate activated = LocalDate.parse(order.has("paid_date") ? order.get("paid_date").getAsString()
                        : order.get("order_date").getAsString(), DATE);
                for (JsonElement e : order.getAsJsonArray("products")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject pack = pack(purchase, item.get("product_id").getAsString(), item.get("group_id").getAsString(),
                            item.get("months").getAsString());
                    JsonObject plan = planOf(purchase, pack);
                    JsonObject product = new JsonObject();
                    product.addProperty("name", pack.get("name").getAsString());
                    product.addProperty("price", item.get("price").getAsString());
                    product.addProperty("details", pack.has("pro_desc") ? pack.get("pro_desc").getAsString() : plan.get("plan_desc").getAsString());
                    product.addProperty("order_date", order.get("order_date").getAsString());
                    product.addProperty("activation_date", activated.format(DATE));
                    product.addProperty("expiry_date", activated.plusMonths(Long.parseLong(item.get("months").getAsString())).format(DATE));
                    JsonArray categories = new JsonArray();
                    JsonObject category = new JsonObject();
                    category.addProperty("name", plan.get("category_name").getAsString());
                    category.addProperty("cat_id", plan.get("category_id").getAsString());
                    categories.add(category);
                    product.add("exam_categories", categories);
                    products.add(product);
                }
            }
            if (products.size() == 0) {
                return StandInServer.fail("You have not bought any product yet. Buy a plan to unlock every test, note and video.");
            }
            JsonObject reply = StandInServer.ok("");
            reply.add("products", products);
            return reply;
        });

        server.on("exam_prep.php/my_pending_order", form -> {
            JsonArray details = new JsonArray();
            for (JsonObject order : orders(purchase, form.getOrDefault("user_id", ""), form.getOrDefault("category_id", ""), "pending")) {
                List<String> names = new ArrayList<>();
                JsonArray products = new JsonArray();
                for (JsonElement e : order.getAsJsonArray("products")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject pack = pack(purchase, item.get("product_id").getAsString(), item.get("group_id").getAsString(),
                            item.get("months").getAsString());
                    names.add(pack.get("name").getAsString());
                    JsonObject product = new JsonObject();
                    product.addProperty("product_name", pack.get("name").getAsString());
                    product.addProperty("pack_date", pack.get("pack_date").getAsString());
                    product.addProperty("product_amount", pack.get("price").getAsString());
                    product.addProperty("product_id", item.get("product_id").getAsString());
                    product.addProperty("product_group_id", item.get("group_id").getAsString());
                    product.addProperty("product_month", item.get("months").getAsString());
                    products.add(product);
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("orderid", order.get("orderid").getAsString());
                detail.addProperty("name", String.join(", ", names));
                detail.addProperty("amount", order.get("amount").getAsString());
                detail.addProperty("payment_mode", order.get("payment_mode").getAsString());
                detail.addProperty("order_date", order.get("order_date").getAsString());
                // An order placed with a promocode keeps its discounted amount: it is paid as it
                // was placed, so its packs are not offered for a new checkout.
                detail.add("products", order.get("promocode").getAsString().isEmpty() ? products : new JsonArray());
                details.add(detail);
            }
            if (details.size() == 0) {
                return StandInServer.fail("You have no pending orders.");
            }
            JsonObject reply = StandInServer.ok("");
            reply.add("orderdetail", details);
            return reply;
        });
    }

    /** Whether the user has a paid order in the category (in any category when it is null). */
    static boolean holds(StandInServer server, String userId, String categoryId) {
        return !orders(server.data().getAsJsonObject("purchase"), userId, categoryId, "paid").isEmpty();
    }

    /** The packs named by the parallel comma lists, or null when any of them is not on sale. */
    private static List<JsonObject> packs(JsonObject purchase, String productIds, String groupIds, String months) {
        if (productIds == null || groupIds == null || months == null) {
            return null;
        }
        String[] ids = productIds.split(",", -1);
        String[] groups = groupIds.split(",", -1);
        String[] durations = months.split(",", -1);
        if (ids.length != groups.length || ids.length != durations.length) {
            return null;
        }
        List<JsonObject> packs = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            JsonObject pack = pack(purchase, ids[i], groups[i], durations[i]);
            if (pack == null) {
                return null;
            }
            packs.add(pack);
        }
        return packs;
    }

    private static JsonObject pack(JsonObject purchase, String productId, String groupId, String months) {
        for (JsonElement p : purchase.getAsJsonArray("plans")) {
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("packs")) {
                JsonObject pack = e.getAsJsonObject();
                if (pack.get("product_id").getAsString().equals(productId) && pack.get("group_id").getAsString().equals(groupId)
                        && pack.get("months").getAsString().equals(months)) {
                    return pack;
                }
            }
        }
        return null;
    }

    private static JsonObject planOf(JsonObject purchase, JsonObject pack) {
        for (JsonElement p : purchase.getAsJsonArray("plans")) {
            if (p.getAsJsonObject().getAsJsonArray("packs").contains(pack)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject promocode(JsonObject purchase, String code) {
        for (JsonElement e : purchase.getAsJsonArray("promocodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double total(List<JsonObject> packs) {
        double total = 0;
        for (JsonObject pack : packs) {
            total += Double.parseDouble(pack.get("price").getAsString());
        }
        return total;
    }

    private static double discount(JsonObject code, double total) {
        return Math.round(total * code.get("percent").getAsDouble()) / 100.0;
    }

    /** Records a pending order: the packs' total, less the promocode's discount and the usable wallet. */
    private static JsonObject placeOrder(JsonObject purchase, String userId, List<JsonObject> packs, String promocode, boolean useWallet) {
        JsonArray orders = purchase.getAsJsonArray("orders");
        double total = total(packs);
        JsonObject code = promocode.isEmpty() ? null : promocode(purchase, promocode);
        double discount = code == null ? 0 : discount(code, total);
        double wallet = 0;
        JsonObject wallets = purchase.getAsJsonObject("wallets");
        if (useWallet && wallets.has(userId)) {
            for (JsonElement e : wallets.getAsJsonArray(userId)) {
                for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                    wallet += Double.parseDouble(entry.getValue().getAsString());
                }
            }
            wallet = Math.min(Math.min(wallet, purchase.get("wallet_limit").getAsDouble()), total - discount);
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderid", String.valueOf(1001 + orders.size()));
        order.addProperty("user_id", userId);
        order.addProperty("category_id", planOf(purchase, packs.get(0)).get("category_id").getAsString());
        order.addProperty("status", "pending");
        order.addProperty("payment_mode", "Online");
        order.addProperty("order_date", LocalDate.now().format(DATE));
        order.addProperty("total_amount", money(total));
        order.addProperty("promocode", code == null ? "" : code.get("code").getAsString());
        order.addProperty("discount", money(discount));
        order.addProperty("wallet_used", money(wallet));
        order.addProperty("amount", money(total - discount - wallet));
        JsonArray products = new JsonArray();
        for (JsonObject pack : packs) {
            JsonObject item = new JsonObject();
            item.addProperty("product_id", pack.get("product_id").getAsString());
            item.addProperty("group_id", pack.get("group_id").getAsString());
            item.addProperty("months", pack.get("months").getAsString());
            item.addProperty("price", pack.get("price").getAsString());
            products.add(item);
        }
        order.add("products", products);
        orders.add(order);
        StandInServer.log("order " + order.get("orderid").getAsString() + " placed, pending payment");
        return order;
    }

    private static String orderPage(JsonObject purchase, JsonObject order) {
        boolean paid = "paid".equals(order.get("status").getAsString());
        StringBuilder body = new StringBuilder("<h3>Order " + order.get("orderid").getAsString() + "</h3><ul>");
        for (JsonElement e : order.getAsJsonArray("products")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject pack = pack(purchase, item.get("product_id").getAsString(), item.get("group_id").getAsString(),
                    item.get("months").getAsString());
            body.append("<li>").append(pack.get("name").getAsString()).append(": ").append(item.get("price").getAsString()).append("</li>");
        }
        body.append("</ul><p>Total: ").append(order.get("total_amount").getAsString()).append("</p>");
        if (!order.get("promocode").getAsString().isEmpty()) {
            body.append("<p>Promocode ").append(order.get("promocode").getAsString()).append(": -").append(order.get("discount").getAsString()).append("</p>");
        }
        body.append("<p>Wallet: -").append(order.get("wallet_used").getAsString()).append("</p>");
        body.append("<p>Amount payable: ").append(order.get("amount").getAsString()).append("</p>");
        body.append("<p>Payment status: ").append(paid ? "Paid" : "Unpaid").append("</p>");
        if (!paid) {
            body.append("<p>The payment was not completed. The order stays under My Products, Pending Orders.</p>");
        }
        return page("Payment", body.toString());
    }

    private static String page(String title, String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static List<JsonObject> orders(JsonObject purchase, String userId, String categoryId, String status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : purchase.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("user_id").getAsString().equals(userId)
                    && (categoryId == null || order.get("category_id").getAsString().equals(categoryId))
                    && order.get("status").getAsString().equals(status)) {
                found.add(order);
            }
        }
        return found;
    }

    private static String money(double amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }
}
