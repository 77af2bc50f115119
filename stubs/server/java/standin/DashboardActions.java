package standin;

/*
 * Stand-in for the backend actions of the dashboard and its screens (exam levels, sub-categories and
 * products, test history, wallet, profile photo, settings, change password,
 * feedback, contact us, refer a friend, auto-login web pages). State: the "dashboard" section of
 * stubs/server/data.json; users are the "account" section's "users" (user_id, email, password). The test
 * history and a product's counts come from the tests, attempts and submissions that TestActions keeps.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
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
                counts[1] += count(tests(), str(product, "id"), null);
            }
        }
    }

    /** The number of distinct tests of the product the user has submitted. */
    private int attempted(String userId, String productId) {
        Set<String> tests = new HashSet<>();
        for (JsonObject s : TestActions.allSubmissions(server)) {
            JsonObject test = test(str(s, "test_id"));
            if (str(s, "user_id").equals(userId) && test != null && str(test, "product_id").equals(productId)) {
                tests.add(str(test, "id"));
            }
        }
        return tests.size();
    }

    private JsonArray tests() {
        return server.data().getAsJsonObject("tests").getAsJsonArray("tests");
    }

    private JsonObject test(String id) {
        return StandInServer.find(tests(), "id", id);
    }

    /** The product's tests, or its notes (feature type "2") or videos ("1") among the offline materials. */
    private static int count(JsonArray items, String productId, String featureType) {
        int count = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "product_id").equals(productId) && (featureType == null || str(item, "feature_type").equals(featureType))) {
                count++;
            }
        }
        return count;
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
            int tests = count(tests(), str(product, "id"), null);
            row.addProperty("total_tests", tests);
            if ("1".equals(form.get("objective_subjective"))) {
                JsonArray materials = server.data().getAsJsonObject("offline").getAsJsonArray("materials");
                row.addProperty("test_count", tests);
                row.addProperty("pdf_count", count(materials, str(product, "id"), "2"));
                row.addProperty("video_count", count(materials, str(product, "id"), "1"));
                row.addProperty("objective_count", tests);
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

    private String categoryName(String categoryId) {
        JsonObject category = StandInServer.find(rows("categories"), "id", categoryId);
        return category == null ? "" : str(category, "name");
    }

    /** The challenge whose player took the attempt, or null. */
    private JsonObject challengeOf(String ttakenId) {
        for (JsonElement c : server.data().getAsJsonObject("challenge").getAsJsonArray("challenges")) {
            if (StandInServer.find(c.getAsJsonObject().getAsJsonArray("players"), "ttaken_id", ttakenId) != null) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's submitted tests in the category (TestActions' store), oldest first. */
    private List<JsonObject> taken(String userId, String categoryId) {
        List<JsonObject> taken = new ArrayList<>();
        for (JsonObject s : TestActions.allSubmissions(server)) {
            JsonObject test = test(str(s, "test_id"));
            if (str(s, "user_id").equals(userId) && test != null && str(test, "category_id").equals(categoryId)) {
                taken.add(s);
            }
        }
        taken.sort((a, b) -> str(a, "submitted").compareTo(str(b, "submitted")));
        return taken;
    }

    private static double percentage(JsonObject submission) {
        return submission.get("score").getAsDouble() * 100.0 / submission.get("max_score").getAsDouble();
    }

    /**
     * The user's submitted tests in the category, oldest first; with none, the test the user started last and
     * has not submitted (success 2: the dashboard's take-test card).
     */
    private JsonObject testHistory(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String categoryId = form.getOrDefault("category_id", "");
        List<JsonObject> taken = taken(userId, categoryId);
        JsonArray done = new JsonArray();
        for (JsonObject s : taken) {
            JsonObject test = test(str(s, "test_id"));
            String type = testType(s, test);
            if (!historyFilter(s, type, form)) {
                continue;
            }
            int attempts = 0;
            for (JsonObject other : taken) {
                attempts += str(other, "test_id").equals(str(test, "id")) ? 1 : 0;
            }
            String link = server.baseUrl() + "/mobile/share_result.php?ttakenid=" + str(s, "ttaken_id");
            JsonObject item = new JsonObject();
            item.addProperty("test_name", str(test, "name"));
            item.addProperty("added_date", str(s, "submitted"));
            item.addProperty("testid", str(test, "id"));
            item.addProperty("ttakenid", str(s, "ttaken_id"));
            item.addProperty("tot_attempt", attempts);
            item.addProperty("percentage", String.format(Locale.US, "%.2f", percentage(s)) + "%");
            item.addProperty("category_id", categoryId);
            item.addProperty("category_name", categoryName(categoryId));
            item.addProperty("link", link);
            item.addProperty("handle", test.get("handle").getAsInt());
            item.addProperty("isMock", test.get("isMock").getAsInt());
            item.addProperty("lang", test.get("lang").getAsInt());
            item.addProperty("section_cnt", test.getAsJsonObject("content").getAsJsonArray("sections").size());
            item.addProperty("score", str(s, "score"));
            item.addProperty("test_type", TYPES[Integer.parseInt(type)]);
            if (type.equals("2")) {
                // a challenge's row opens its result page
                item.addProperty("analysis_link", link);
                item.addProperty("is_header", 1);
            }
            item.addProperty("take_similar", 1);
            item.addProperty("graph_data", str(test, "name") + "<br>" + str(s, "submitted") + "<br>Score: "
                    + str(s, "score") + "/" + str(s, "max_score"));
            done.add(item);
        }
        if (done.size() > 0) {
            JsonObject reply = StandInServer.ok("");
            reply.add("test_history", done);
            return reply;
        }
        if (!taken.isEmpty()) {
            return StandInServer.fail("No tests match the filter.");
        }
        JsonObject unfinished = null;
        for (JsonElement e : server.data().getAsJsonObject("tests").getAsJsonArray("attempts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject test = test(str(a, "test_id"));
            if (str(a, "user_id").equals(userId) && !a.get("submitted").getAsBoolean() && test != null
                    && str(test, "category_id").equals(categoryId) && challengeOf(str(a, "ttaken_id")) == null) {
                unfinished = a;
            }
        }
        if (unfinished == null) {
            return StandInServer.fail("You have not attempted any test yet.");
        } else if (form.containsKey("test_type")) {
            // the history screen (it sends its filter's type) lists finished tests only
            return StandInServer.fail("You have not finished a test yet.");
        }
        JsonObject test = test(str(unfinished, "test_id"));
        JsonObject reply = StandInServer.ok("You have not finished a test yet.");
        reply.addProperty("success", 2);
        reply.addProperty("testid", Integer.parseInt(str(test, "id")));
        reply.addProperty("is_approved", 1);
        reply.addProperty("isMock", test.get("isMock").getAsInt());
        reply.addProperty("lang", test.get("lang").getAsInt());
        reply.addProperty("attempted", 0);
        reply.addProperty("handle", test.get("handle").getAsInt());
        reply.addProperty("test_taken_id", Integer.parseInt(str(unfinished, "ttaken_id")));
        reply.addProperty("unlocked", TestActions.unlocked(server, test, userId) ? 1 : 0);
        reply.addProperty("link", "");
        reply.addProperty("test_name", str(test, "name"));
        return reply;
    }

    /** The names the history's rows show, by TestHistoryFilter's type code: 1 normal, 2 challenge, 3 generated. */
    private static final String[] TYPES = {"", "Normal", "Challenge", "Generated"};

    private String testType(JsonObject submission, JsonObject test) {
        if (challengeOf(str(submission, "ttaken_id")) != null) {
            return "2";
        }
        return test.has("generated") || test.has("generated_for") ? "3" : "1";
    }

    /** TestHistoryFilter's choices: test_type (0 any), from_date and to_date (yyyy-MM-dd, both or none). */
    private static boolean historyFilter(JsonObject submission, String testType, Map<String, String> form) {
        String type = form.getOrDefault("test_type", "0");
        if (!type.isEmpty() && !type.equals("0") && !type.equals(testType)) {
            return false;
        }
        String day = str(submission, "submitted").substring(0, 10);
        String from = form.getOrDefault("from_date", "");
        String to = form.getOrDefault("to_date", "");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** The average percentage of the user's submitted tests in the category, by the exam level of each test. */
    private JsonObject sectionPercentage(Map<String, String> form) {
        Map<String, double[]> byLevel = new LinkedHashMap<>();
        for (JsonObject s : taken(form.getOrDefault("user_id", ""), form.getOrDefault("category_id", ""))) {
            JsonObject level = StandInServer.find(rows("exam_levels"), "id", str(test(str(s, "test_id")), "exam_level_id"));
            if (level == null) {
                continue;
            }
            double[] sum = byLevel.get(str(level, "name"));
            if (sum == null) {
                sum = new double[2];
                byLevel.put(str(level, "name"), sum);
            }
            sum[0] += percentage(s);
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
        JsonObject row = null;
        for (JsonObject s : TestActions.allSubmissions(server)) {
            row = str(s, "ttaken_id").equals(form.getOrDefault("ttakenid", "")) ? s : row;
        }
        if (row == null) {
            return page("GATE test result", "<p>This result is not available.</p>");
        }
        return page("GATE test result", "<p>" + str(test(str(row, "test_id")), "name") + "</p><p>" + str(row, "submitted")
                + "</p><p>Score: " + str(row, "score") + "/" + str(row, "max_score") + "</p>");
    }

    private String challengeZonePage(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return page("Challenge Zone", "<p>Please log in to open the challenge zone.</p>");
        }
        return page("Challenge Zone", "<p>Welcome " + str(user, "email") + ". Challenge your friends on a GATE test.</p>");
    }
}
