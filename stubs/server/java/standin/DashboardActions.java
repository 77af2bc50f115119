package standin;

/*
 * Stand-in for the backend actions of the dashboard and its screens (exam levels, sub-categories and
 * products, test history, wallet, profile photo, settings, change password,
 * feedback, contact us, refer a friend, auto-login web pages). State: the "dashboard" section of
 * stubs/server/data.json; users are the "account" section's "users" (user_id, email, password).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class DashboardActions {

    private final StandInServer server;

    private DashboardActions(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        DashboardActions a = new DashboardActions(server);
        server.on("exam_prep.php/exam_levels", a::examLevels);
        server.on("exam_prep.php/sub_cats", a::subCategories);
        server.on("exam_prep.php/exam_level_products", a::products);
        server.on("exam_prep.php/test_history", a::testHistory);
        server.on("module_forgot_password.php/section_percentage", a::sectionPercentage);
        server.on("exam_prep.php/browse_image", a::profilePhoto);
        server.on("exam_prep.php/user_exam_alert_notification", a::examAlertSetting);
        server.on("exam_prep.php/exam_alert_notification", a::changeExamAlertSetting);
        server.on("exam_prep.php/change_pass", a::changePassword);
        server.on("exam_prep.php/mobile_feedback", a::feedback);
        server.on("exam_prep.php/contactus", a::contactUs);
        server.on("exam_prep.php/refer_link", a::referLink);
        server.on("exam_prep.php/userLoginLink", a::userLoginLink);
        server.page("wallet", a::walletPage);
        server.page("challenge_zone.php", a::challengeZonePage);
        server.page("share_result.php", a::sharedResultPage);
    }

    private JsonObject section() {
        return server.data().getAsJsonObject("dashboard");
    }

    private JsonArray rows(String name) {
        return section().getAsJsonArray(name);
    }

    private JsonObject user(String userId) {
        JsonObject account = server.data().getAsJsonObject("account");
        if (account == null || !account.has("users") || userId == null) {
            return null;
        }
        return StandInServer.find(account.getAsJsonArray("users"), "user_id", userId);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    // ---- exam levels, sub-categories, products ----

    private JsonObject examLevels(Map<String, String> form) {
        boolean challenge = "true".equals(form.get("ischallenge"));
        JsonArray levels = new JsonArray();
        for (JsonElement e : rows("exam_levels")) {
            JsonObject level = e.getAsJsonObject();
            if (!str(level, "category_id").equals(form.get("category_id"))) {
                continue;
            }
            int[] counts = new int[2];
            for (JsonElement s : rows("sub_categories")) {
                JsonObject sub = s.getAsJsonObject();
                if (str(sub, "exam_level_id").equals(str(level, "id"))) {
                    addCounts(counts, str(sub, "id"), challenge, form.get("user_id"));
                }
            }
            if (counts[1] == 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", str(level, "name"));
            row.addProperty("id", str(level, "id"));
            row.addProperty("total_attempted", counts[0]);
            row.addProperty("total_tests", counts[1]);
            levels.add(row);
        }
        if (levels.size() == 0) {
            return StandInServer.fail("No exam levels found for this category.");
        }
        JsonObject category = new JsonObject();
        category.addProperty("category_id", form.get("category_id"));
        category.add("exam_levels", levels);
        JsonArray categoryExam = new JsonArray();
        categoryExam.add(category);
        JsonObject reply = StandInServer.ok("");
        reply.add("category_exam", categoryExam);
        return reply;
    }

    /** Adds the attempted and total test counts of a sub-category's products to counts. */
    private void addCounts(int[] counts, String subCatId, boolean challenge, String userId) {
        for (JsonElement p : rows("products")) {
            JsonObject product = p.getAsJsonObject();
            if (str(product, "sub_cat_id").equals(subCatId) && (!challenge || product.get("challenge").getAsInt() == 1)) {
                counts[0] += attempted(userId, str(product, "id"));
                counts[1] += product.get("test_count").getAsInt();
            }
        }
    }

    /** The number of distinct tests of the product the user has completed. */
    private int attempted(String userId, String productId) {
        Set<String> tests = new HashSet<>();
        for (JsonElement h : rows("test_history")) {
            JsonObject row = h.getAsJsonObject();
            if (str(row, "user_id").equals(userId) && str(row, "product_id").equals(productId)
                    && row.get("completed").getAsInt() == 1) {
                tests.add(str(row, "testid"));
            }
        }
        return tests.size();
    }

    private JsonObject subCategories(Map<String, String> form) {
        boolean challenge = "true".equals(form.get("ischallenge"));
        JsonArray subs = new JsonArray();
        for (JsonElement s : rows("sub_categories")) {
            JsonObject sub = s.getAsJsonObject();
            if (!str(sub, "exam_level_id").equals(form.get("exam_level_id"))) {
                continue;
            }
            int[] counts = new int[2];
            addCounts(counts, str(sub, "id"), challenge, form.get("user_id"));
            if (counts[1] > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("name", str(sub, "name"));
                row.addProperty("id", sub.get("id").getAsInt());
                subs.add(row);
            }
        }
        if (subs.size() == 0) {
            return StandInServer.fail("No sub-categories found for this exam level.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("sub_categories", subs);
        return reply;
    }

    private JsonObject products(Map<String, String> form) {
        boolean challenge = "true".equals(form.get("ischallenge"));
        JsonArray list = new JsonArray();
        for (JsonElement p : rows("products")) {
            JsonObject product = p.getAsJsonObject();
            if (!str(product, "sub_cat_id").equals(form.get("sub_cat_id"))
                    || (challenge && product.get("challenge").getAsInt() != 1)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", str(product, "name"));
            row.addProperty("id", str(product, "id"));
            row.addProperty("total_attempted", attempted(form.get("user_id"), str(product, "id")));
            row.addProperty("total_tests", product.get("test_count").getAsInt());
            if ("1".equals(form.get("objective_subjective"))) {
                row.addProperty("test_count", product.get("test_count").getAsInt());
                row.addProperty("pdf_count", product.get("pdf_count").getAsInt());
                row.addProperty("video_count", product.get("video_count").getAsInt());
                row.addProperty("objective_count", product.get("test_count").getAsInt());
                row.addProperty("objective_test_type", 1);
            }
            list.add(row);
        }
        if (list.size() == 0) {
            return StandInServer.fail("No products found in this sub-category.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("product_list", list);
        return reply;
    }

    // ---- test history, section percentage ----

    private JsonObject productOf(String productId) {
        return StandInServer.find(rows("products"), "id", productId);
    }

    /** The exam level a product belongs to, through its sub-category. */
    private JsonObject levelOf(JsonObject product) {
        JsonObject sub = StandInServer.find(rows("sub_categories"), "id", str(product, "sub_cat_id"));
        return sub == null ? null : StandInServer.find(rows("exam_levels"), "id", str(sub, "exam_level_id"));
    }

    private String categoryOf(JsonObject historyRow) {
        JsonObject product = productOf(str(historyRow, "product_id"));
        JsonObject level = product == null ? null : levelOf(product);
        return level == null ? "" : str(level, "category_id");
    }

    private static double percentage(JsonObject row) {
        return Double.parseDouble(str(row, "score")) * 100.0 / Double.parseDouble(str(row, "max_score"));
    }

    private JsonObject testHistory(Map<String, String> form) {
        String userId = form.get("user_id");
        String categoryId = form.get("category_id");
        JsonObject category = StandInServer.find(rows("categories"), "id", categoryId);
        JsonArray done = new JsonArray();
        JsonObject unfinished = null;
        boolean filtered = false;
        for (JsonElement h : rows("test_history")) {
            JsonObject row = h.getAsJsonObject();
            if (!str(row, "user_id").equals(userId) || !categoryOf(row).equals(categoryId)) {
                continue;
            }
            if (row.get("completed").getAsInt() != 1) {
                unfinished = row;
                continue;
            }
            if (!historyFilter(row, form)) {
                filtered = true;
                continue;
            }
            int attempts = 0;
            for (JsonElement o : rows("test_history")) {
                JsonObject other = o.getAsJsonObject();
                if (str(other, "user_id").equals(userId) && str(other, "testid").equals(str(row, "testid"))
                        && other.get("completed").getAsInt() == 1) {
                    attempts++;
                }
            }
            String percent = String.format(Locale.US, "%.2f", percentage(row));
            JsonObject item = new JsonObject();
            item.addProperty("test_name", str(row, "test_name"));
            item.addProperty("added_date", str(row, "added_date"));
            item.addProperty("testid", str(row, "testid"));
            item.addProperty("ttakenid", str(row, "ttakenid"));
            item.addProperty("tot_attempt", attempts);
            item.addProperty("percentage", percent + "%");
            item.addProperty("category_id", categoryId);
            item.addProperty("category_name", category == null ? "" : str(category, "name"));
            item.addProperty("link", server.baseUrl() + "/mobile/share_result.php?ttakenid=" + str(row, "ttakenid"));
            item.addProperty("handle", 1);
            item.addProperty("isMock", row.get("isMock").getAsInt());
            item.addProperty("lang", row.get("lang").getAsInt());
            item.addProperty("section_cnt", row.get("section_cnt").getAsInt());
            item.addProperty("score", str(row, "score"));
            item.addProperty("test_type", testType(row));
            item.addProperty("take_similar", 1);
            item.addProperty("graph_data", str(row, "test_name") + "<br>" + str(row, "added_date") + "<br>Score: "
                    + str(row, "score") + "/" + str(row, "max_score"));
            done.add(item);
        }
        if (done.size() > 0) {
            JsonObject reply = StandInServer.ok("");
            reply.add("test_history", done);
            return reply;
        }
        if (filtered) {
            return StandInServer.fail("No tests match the filter.");
        }
        if (unfinished != null) {
            // the test the user started last and has not submitted: the dashboard's take-test card
            JsonObject reply = StandInServer.ok("");
            reply.addProperty("success", 2);
            reply.addProperty("testid", Integer.parseInt(str(unfinished, "testid")));
            reply.addProperty("is_approved", 1);
            reply.addProperty("isMock", unfinished.get("isMock").getAsInt());
            reply.addProperty("lang", unfinished.get("lang").getAsInt());
            reply.addProperty("attempted", 0);
            reply.addProperty("handle", 1);
            reply.addProperty("test_taken_id", Integer.parseInt(str(unfinished, "ttakenid")));
            reply.addProperty("unlocked", 1);
            reply.addProperty("link", "");
            reply.addProperty("test_name", str(unfinished, "test_name"));
            return reply;
        }
        return StandInServer.fail("You have not attempted any test yet.");
    }

    /** 1 a normal test, 2 a challenge, 3 a generated test. */
    private static String testType(JsonObject row) {
        return row.has("test_type") ? str(row, "test_type") : "1";
    }

    /** TestHistoryFilter's choices: test_type (0 any), from_date and to_date (yyyy-MM-dd, both or none). */
    private static boolean historyFilter(JsonObject row, Map<String, String> form) {
        String type = form.getOrDefault("test_type", "0");
        if (!type.isEmpty() && !type.equals("0") && !type.equals(testType(row))) {
            return false;
        }
        String day = str(row, "added_date").substring(0, 10);
        String from = form.getOrDefault("from_date", "");
        String to = form.getOrDefault("to_date", "");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    private JsonObject sectionPercentage(Map<String, String> form) {
        Map<String, double[]> byLevel = new LinkedHashMap<>();
        for (JsonElement h : rows("test_history")) {
            JsonObject row = h.getAsJsonObject();
            if (!str(row, "user_id").equals(form.get("user_id")) || row.get("completed").getAsInt() != 1
                    || !categoryOf(row).equals(form.get("category_id"))) {
                continue;
            }
            JsonObject level = levelOf(productOf(str(row, "product_id")));
            double[] sum = byLevel.get(str(level, "name"));
            if (sum == null) {
                sum = new double[2];
                byLevel.put(str(level, "name"), sum);
            }
            sum[0] += percentage(row);
            sum[1]++;
        }
        JsonArray sections = new JsonArray();
        for (Map.Entry<String, double[]> e : byLevel.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("name", e.getKey());
            s.addProperty("percentage", Math.round(e.getValue()[0] / e.getValue()[1]));
            sections.add(s);
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("sections", sections);
        return reply;
    }

    // ---- wallet ----

    /**
     * The user's wallet entries ({source: amount} each), kept by the purchase area in the "purchase"
     * section's "wallets" (user id to entries), which checkout spends from.
     */
    private JsonArray walletOf(String userId) {
        JsonObject purchase = server.data().getAsJsonObject("purchase");
        if (purchase == null || !purchase.has("wallets") || !purchase.getAsJsonObject("wallets").has(userId)) {
            return new JsonArray();
        }
        return purchase.getAsJsonObject("wallets").getAsJsonArray(userId);
    }

    // ---- profile photo ----

    private JsonObject profilePhoto(Map<String, String> form) {
        JsonObject user = user(form.get("user_id"));
        String file = form.get("upload_image");
        if (user == null) {
            return StandInServer.fail("User not found.");
        }
        if (file == null || !file.startsWith("/uploads/")) {
            return StandInServer.fail("Please choose a picture.");
        }
        user.addProperty("profile_pic", server.baseUrl() + file);
        JsonObject reply = StandInServer.ok("Your profile picture has been updated.");
        reply.addProperty("profile_pic", server.baseUrl() + file);
        return reply;
    }

    // ---- settings: exam alert notifications ----

    private JsonObject examAlertSetting(Map<String, String> form) {
        if (user(form.get("user_id")) == null) {
            return StandInServer.fail("User not found.");
        }
        JsonObject setting = StandInServer.find(rows("exam_alert_settings"), "user_id", form.get("user_id"));
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("restriction_type", setting == null ? "1" : str(setting, "restriction_type"));
        return reply;
    }

    private JsonObject changeExamAlertSetting(Map<String, String> form) {
        String type = form.getOrDefault("alert_type", "");
        if (user(form.get("user_id")) == null) {
            return StandInServer.fail("User not found.");
        }
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            return StandInServer.fail("Please choose an alert setting.");
        }
        JsonObject setting = StandInServer.find(rows("exam_alert_settings"), "user_id", form.get("user_id"));
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("user_id", form.get("user_id"));
            rows("exam_alert_settings").add(setting);
        }
        setting.addProperty("restriction_type", type);
        String[] names = {"", "exam alerts as per your category", "all exam alerts", "no exam alerts"};
        return StandInServer.ok("You will now get " + names[Integer.parseInt(type)] + ".");
    }

    // ---- change password ----

    private JsonObject changePassword(Map<String, String> form) {
        JsonObject user = user(form.get("user_id"));
        String newPassword = form.getOrDefault("c_pass", "");
        if (user == null) {
            return StandInServer.fail("User not found.");
        }
        if (!str(user, "password").equals(form.get("o_pass"))) {
            return StandInServer.fail("Your current password is incorrect.");
        }
        if (newPassword.trim().length() < 6) {
            return StandInServer.fail("The new password must have at least 6 characters.");
        }
        user.addProperty("password", newPassword);
        StandInServer.log("password changed for user " + form.get("user_id"));
        return StandInServer.ok("Your password has been changed successfully.");
    }

    // ---- feedback, contact us ----

    private JsonObject feedback(Map<String, String> form) {
        String subject = form.getOrDefault("subject", "").trim();
        String comment = form.getOrDefault("comment", "").trim();
        if (subject.isEmpty() || comment.isEmpty()) {
            return StandInServer.fail("Please write a subject and your feedback.");
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", form.getOrDefault("user_id", ""));
        row.addProperty("subject", subject);
        row.addProperty("comment", comment);
        row.addProperty("app_name", form.getOrDefault("app_name", ""));
        row.addProperty("app_version", form.getOrDefault("app_version", ""));
        rows("feedback").add(row);
        return StandInServer.ok("Thank you for your feedback. We have received it.");
    }

    private JsonObject contactUs(Map<String, String> form) {
        String name = form.getOrDefault("contact_name", "").trim();
        String number = form.getOrDefault("contact_number", "");
        if (name.isEmpty()) {
            return StandInServer.fail("Please write your name.");
        }
        if (!number.matches("[0-9]{10}")) {
            return StandInServer.fail("Please write a valid 10 digit mobile number.");
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", form.getOrDefault("user_id", ""));
        row.addProperty("contact_name", name);
        row.addProperty("contact_number", number);
        row.addProperty("email", form.getOrDefault("email", ""));
        rows("contact_requests").add(row);
        return StandInServer.ok("Thank you " + name + ". Our team will call you on " + number + " soon.");
    }

    // ---- refer a friend ----

    private JsonObject referLink(Map<String, String> form) {
        String userId = form.get("user_id");
        if (user(userId) == null) {
            return StandInServer.fail("Please log in to refer your friends.");
        }
        JsonObject refer = section().getAsJsonObject("refer");
        int needed = refer.get("friends_needed").getAsInt();
        int joined = 0;
        for (JsonElement r : rows("referrals")) {
            if (str(r.getAsJsonObject(), "referrer_id").equals(userId)) {
                joined++;
            }
        }
        String code = "GATE" + userId;
        String url = server.baseUrl() + "/signup?refer_code=" + code;
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("url", url);
        reply.addProperty("msg", "Prepare for GATE with me. Join with my code " + code + ": " + url);
        reply.addProperty("image", server.baseUrl() + str(refer, "image"));
        reply.addProperty("days", joined * refer.get("days_per_friend").getAsInt());
        reply.addProperty("description", "Invite " + needed + " friends and get " + needed * refer.get("days_per_friend").getAsInt()
                + " days of premium. <b>" + joined + " of " + needed + "</b> friends have joined.");
        reply.addProperty("progress", Math.min(100, joined * 100 / needed));
        return reply;
    }

    // ---- auto-login web pages ----

    private JsonObject userLoginLink(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String link = form.getOrDefault("link", "");
        String expected = StandInServer.sha256Hex(userId + ":" + link + ":" + form.getOrDefault("device_id", ""));
        if (user(userId) == null || !expected.equals(form.get("enc"))) {
            return StandInServer.fail("Please log in again to open this page.");
        }
        String session = UUID.randomUUID().toString();
        JsonObject row = new JsonObject();
        row.addProperty("session", session);
        row.addProperty("user_id", userId);
        rows("web_sessions").add(row);
        String absolute = link.startsWith("http") ? link : server.baseUrl() + link;
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("link", absolute + (absolute.contains("?") ? "&" : "?") + "session=" + session);
        reply.addProperty("is_header", 0);
        return reply;
    }

    /** The user of a page's session, or null. */
    private JsonObject sessionUser(Map<String, String> form) {
        JsonObject session = StandInServer.find(rows("web_sessions"), "session", form.getOrDefault("session", ""));
        return session == null ? null : user(str(session, "user_id"));
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body
                + "<script>if (window.ANDROID_FUNCTION) ANDROID_FUNCTION.STOPLOADING();</script></body></html>";
    }

    private String walletPage(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return page("Wallet", "<p>Please log in to see your wallet.</p>");
        }
        StringBuilder rows = new StringBuilder();
        double total = 0;
        for (JsonElement e : walletOf(str(user, "user_id"))) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                rows.append("<tr><td>").append(entry.getKey()).append("</td><td>")
                        .append(String.format(Locale.US, "%.2f", entry.getValue().getAsDouble())).append("</td></tr>");
                total += entry.getValue().getAsDouble();
            }
        }
        return page("Wallet", "<p>" + str(user, "email") + "</p><table>" + rows + "</table><p>Balance: "
                + String.format(Locale.US, "%.2f", total) + "</p>");
    }

    /** The page a test history row's share link names: the test, its date and its score. */
    private String sharedResultPage(Map<String, String> form) {
        JsonObject row = StandInServer.find(rows("test_history"), "ttakenid", form.getOrDefault("ttakenid", ""));
        if (row == null || row.get("completed").getAsInt() != 1) {
            return page("GATE test result", "<p>This result is not available.</p>");
        }
        return page("GATE test result", "<p>" + str(row, "test_name") + "</p><p>" + str(row, "added_date") + "</p><p>Score: "
                + str(row, "score") + "/" + str(row, "max_score") + "</p>");
    }

    private String challengeZonePage(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return page("Challenge Zone", "<p>Please log in to open the challenge zone.</p>");
        }
        return page("Challenge Zone", "<p>Welcome " + str(user, "email") + ". Challenge your friends on a GATE test.</p>");
    }
}
