package standin;

/*
 * Stand-in for the backend's test actions: a product's test list, test search with its comments, the test
 * content (test_json) with its image zip, the upload of a taken test (SubmitTestJson), scored here from the
 * test's Base64 answer key, and the test rating. State: the "tests" section of data.json.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class TestActions {

    static final int SEARCH_PAGE_SIZE = 20;
    static final int COMMENT_PAGE_SIZE = 10;

    private final StandInServer server;

    private TestActions(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        TestActions actions = new TestActions(server);
        server.on("exam_prep.php/test_list", actions::testList);
        server.on("exam_prep.php/search_test", actions::searchTest);
        server.on("mobapp_search.php", form -> {
            switch (form.getOrDefault("action", "")) {
                case "comment_list":
                    return actions.commentList(form);
                default:
                    return null;
            }
        });
        server.on("exam_prep.php/test_json", actions::testJson);
        server.on("exam_prep.php/SubmitTestJson", actions::submitTest);
        server.on("exam_prep.php/test_rating", actions::rateTest);
        for (JsonElement test : actions.tests()) {
            JsonObject t = test.getAsJsonObject();
            if (t.has("images")) {
                server.page(zipName(t), form -> actions.imageZip(t));
            }
        }
    }

    // ---- state ----

    private JsonObject section() {
        return server.data().getAsJsonObject("tests");
    }

    private JsonArray tests() {
        return section().getAsJsonArray("tests");
    }

    private JsonArray list(String name) {
        if (!section().has(name)) {
            section().add(name, new JsonArray());
        }
        return section().getAsJsonArray(name);
    }

    private JsonObject test(String id) {
        return StandInServer.find(tests(), "id", id == null ? "" : id);
    }

    /**
     * Every stored submission: those taken before the stand-in's memory began (analysis.past_submissions),
     * then those uploaded since (tests.submissions).
     */
    static List<JsonObject> allSubmissions(StandInServer server) {
        List<JsonObject> all = new ArrayList<>();
        for (String[] place : new String[][]{{"analysis", "past_submissions"}, {"tests", "submissions"}}) {
            JsonObject section = server.data().getAsJsonObject(place[0]);
            if (section != null && section.has(place[1])) {
                for (JsonElement e : section.getAsJsonArray(place[1])) {
                    all.add(e.getAsJsonObject());
                }
            }
        }
        return all;
    }

    /** The user's submitted attempts of a test, oldest first. */
    private List<JsonObject> submissions(String userId, String testId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : allSubmissions(server)) {
            if (s.get("user_id").getAsString().equals(userId) && s.get("test_id").getAsString().equals(testId)) {
                found.add(s);
            }
        }
        return found;
    }

    private int attemptCount(String testId) {
        int count = 0;
        for (JsonObject s : allSubmissions(server)) {
            if (s.get("test_id").getAsString().equals(testId)) {
                count++;
            }
        }
        return count;
    }

    /** A free test is open to everyone; a paid one to users who hold its category through a paid order. */
    static boolean unlocked(StandInServer server, JsonObject test, String userId) {
        return test.get("free").getAsInt() == 1
                || PurchaseActions.holds(server, userId == null ? "" : userId, test.get("category_id").getAsString());
    }

    private static int questionCount(JsonObject test) {
        return Integer.parseInt(test.getAsJsonObject("content").get("totalquestions").getAsString());
    }

    private static long totalTime(JsonObject test) {
        return test.getAsJsonObject("content").get("total_time_in_sec").getAsLong();
    }

    private static String zipName(JsonObject test) {
        return "test_images_" + test.get("id").getAsString() + ".zip";
    }

    private String averageRating(JsonObject test) {
        JsonArray ratings = test.getAsJsonArray("ratings");
        if (ratings.size() == 0) {
            return "0";
        }
        double sum = 0;
        for (JsonElement r : ratings) {
            sum += r.getAsJsonObject().get("rating").getAsDouble();
        }
        return String.format(Locale.ENGLISH, "%.1f", sum / ratings.size());
    }

    private static int commentCount(JsonObject test) {
        int count = 0;
        for (JsonElement r : test.getAsJsonArray("ratings")) {
            if (!r.getAsJsonObject().get("comment").getAsString().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private String userName(JsonObject rating) {
        JsonObject account = server.data().getAsJsonObject("account");
        if (account != null && account.has("users")) {
            JsonObject user = StandInServer.find(account.getAsJsonArray("users"), "user_id", rating.get("user_id").getAsString());
            if (user != null) {
                return user.get("name").getAsString();
            }
        }
        return rating.has("uname") ? rating.get("uname").getAsString() : "User " + rating.get("user_id").getAsString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    // ---- test_list: the tests of a category, narrowed by exam level, sub-category and product ----

    private JsonObject testList(Map<String, String> form) {
        if (form.containsKey("feature_type")) {
            // the same address lists a product's notes (2) and videos (1): not tests
            return OfflineActions.materials(server, form);
        }
        String userId = form.getOrDefault("user_id", "");
        JsonArray rows = new JsonArray();
        for (JsonElement e : tests()) {
            JsonObject t = e.getAsJsonObject();
            if (!matches(t, "category_id", form.get("category_id")) || !matches(t, "exam_level_id", form.get("exam_level_id"))
                    || !matches(t, "sub_cat_id", form.get("sub_cat_id")) || !matches(t, "product_id", form.get("prod_id"))) {
                continue;
            }
            List<JsonObject> taken = submissions(userId, t.get("id").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("id", t.get("id").getAsString());
            row.addProperty("name", t.get("name").getAsString());
            row.addProperty("unlocked", unlocked(server, t, userId) ? 1 : 0);
            row.addProperty("total_time", totalTime(t));
            row.addProperty("isMock", t.get("isMock").getAsInt());
            row.addProperty("lang", t.get("lang").getAsInt());
            row.addProperty("date", t.get("date").getAsString());
            row.addProperty("section_cnt", t.getAsJsonObject("content").getAsJsonArray("sections").size());
            row.addProperty("play_as_challange", t.get("play_as_challange").getAsInt());
            row.addProperty("offline_online", t.get("offline_online").getAsString());
            row.addProperty("link", t.has("link") ? t.get("link").getAsString() : "");
            row.addProperty("attempted", taken.isEmpty() ? 0 : 1);
            row.addProperty("num_ques", questionCount(t));
            row.addProperty("handle", t.get("handle").getAsInt());
            row.addProperty("test_taken_id", taken.isEmpty() ? "0" : taken.get(taken.size() - 1).get("ttaken_id").getAsString());
            rows.add(row);
        }
        if (rows.size() == 0) {
            return StandInServer.fail("No tests have been added here yet.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("show_k12_banner", 0);
        reply.add("test_list", rows);
        return reply;
    }

    /** An absent or empty filter field matches every test. */
    private static boolean matches(JsonObject test, String key, String value) {
        return value == null || value.isEmpty() || value.equals("null") || test.get(key).getAsString().equals(value);
    }

    // ---- search_test: tests of a category whose name holds the keyword, sorted and paged ----

    private JsonObject searchTest(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String keyword = form.getOrDefault("keyword", "").trim().toLowerCase(Locale.ENGLISH);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : tests()) {
            JsonObject t = e.getAsJsonObject();
            if (matches(t, "category_id", form.get("cid")) && t.get("name").getAsString().toLowerCase(Locale.ENGLISH).contains(keyword)) {
                found.add(t);
            }
        }
        if (found.isEmpty()) {
            return StandInServer.fail("No tests found for \"" + form.getOrDefault("keyword", "") + "\".");
        }
        String filter = form.getOrDefault("filter", "rating");
        boolean ascending = "asc".equals(form.get("list_order"));
        found.sort((a, b) -> {
            int order;
            switch (filter) {
                case "attempts":
                    order = Integer.compare(attemptCount(a.get("id").getAsString()), attemptCount(b.get("id").getAsString()));
                    break;
                case "latest":
                    order = a.get("date").getAsString().compareTo(b.get("date").getAsString());
                    break;
                case "name":
                    order = a.get("name").getAsString().compareToIgnoreCase(b.get("name").getAsString());
                    break;
                default:
                    order = Double.compare(Double.parseDouble(averageRating(a)), Double.parseDouble(averageRating(b)));
                    break;
            }
            return ascending ? order : -order;
        });
        int totalPages = (found.size() + SEARCH_PAGE_SIZE - 1) / SEARCH_PAGE_SIZE;
        int page = Math.max(1, Math.min(totalPages, parseInt(form.get("pg"), 1)));
        JsonArray rows = new JsonArray();
        for (JsonObject t : found.subList((page - 1) * SEARCH_PAGE_SIZE, Math.min(found.size(), page * SEARCH_PAGE_SIZE))) {
            String id = t.get("id").getAsString();
            List<JsonObject> taken = submissions(userId, id);
            JsonObject row = new JsonObject();
            row.addProperty("rating", averageRating(t));
            row.addProperty("testName", t.get("name").getAsString());
            row.addProperty("testId", id);
            row.addProperty("comments", String.valueOf(commentCount(t)));
            row.addProperty("totalQues", String.valueOf(questionCount(t)));
            row.addProperty("totalTime", String.valueOf(totalTime(t)));
            row.addProperty("totalAttempts", String.valueOf(attemptCount(id)));
            row.addProperty("is_attempt", taken.isEmpty() ? 0 : 1);
            row.addProperty("ttaken", taken.isEmpty() ? "0" : taken.get(taken.size() - 1).get("ttaken_id").getAsString());
            row.addProperty("handle", t.get("handle").getAsInt());
            row.addProperty("lock_type", unlocked(server, t, userId) ? "1" : "0");
            row.addProperty("date", t.get("date").getAsString());
            row.addProperty("play_as_challange", t.get("play_as_challange").getAsInt());
            row.addProperty("section_cnt", t.getAsJsonObject("content").getAsJsonArray("sections").size());
            rows.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("current_page", String.valueOf(page));
        reply.addProperty("totalPages", String.valueOf(totalPages));
        reply.add("test_list", rows);
        return reply;
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---- comment_list: the reviews written with the ratings of a test, newest first ----

    private JsonObject commentList(Map<String, String> form) {
        JsonObject t = test(form.get("testId"));
        if (t == null) {
            return StandInServer.fail("No such test.");
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement r : t.getAsJsonArray("ratings")) {
            if (!r.getAsJsonObject().get("comment").getAsString().isEmpty()) {
                comments.add(0, r.getAsJsonObject());
            }
        }
        if (comments.isEmpty()) {
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "No comments yet");
            return reply;
        }
        int totalPages = (comments.size() + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE;
        int page = Math.max(1, Math.min(totalPages, parseInt(form.get("pg"), 1)));
        JsonArray rows = new JsonArray();
        for (JsonObject r : comments.subList((page - 1) * COMMENT_PAGE_SIZE, Math.min(comments.size(), page * COMMENT_PAGE_SIZE))) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", r.get("user_id").getAsString());
            row.addProperty("image", "");
            row.addProperty("uname", userName(r));
            row.addProperty("postedon", r.get("postedon").getAsString());
            row.addProperty("comment", r.get("comment").getAsString());
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("testId", t.get("id").getAsString());
        reply.addProperty("current_page", page);
        reply.addProperty("total_pages", totalPages);
        reply.addProperty("total_comments", String.valueOf(comments.size()));
        String userId = form.getOrDefault("uId", "");
        reply.addProperty("attempted", !submissions(userId, t.get("id").getAsString()).isEmpty());
        reply.addProperty("rated", StandInServer.find(t.getAsJsonArray("ratings"), "user_id", userId) != null);
        reply.add("comments", rows);
        return reply;
    }

    // ---- test_json: the test content with a test-taken id for this user's attempt ----

    private JsonObject testJson(Map<String, String> form) {
        JsonObject t = test(form.get("test_id"));
        String userId = form.getOrDefault("user_id", "");
        if (t == null) {
            return StandInServer.fail("No such test.");
        }
        if (!unlocked(server, t, userId)) {
            return StandInServer.fail("Buy a plan to take this test.");
        }
        JsonObject attempt = null;
        for (JsonElement e : list("attempts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("user_id").getAsString().equals(userId) && a.get("test_id").getAsString().equals(t.get("id").getAsString())
                    && !a.get("submitted").getAsBoolean()) {
                attempt = a;
            }
        }
        if (attempt == null) {
            int next = section().has("next_ttaken_id") ? section().get("next_ttaken_id").getAsInt() : 70001;
            section().addProperty("next_ttaken_id", next + 1);
            attempt = new JsonObject();
            attempt.addProperty("ttaken_id", String.valueOf(next));
            attempt.addProperty("user_id", userId);
            attempt.addProperty("test_id", t.get("id").getAsString());
            attempt.addProperty("submitted", false);
            attempt.addProperty("started", today());
            list("attempts").add(attempt);
        }
        JsonObject reply = t.getAsJsonObject("content").deepCopy();
        reply.addProperty("success", 1);
        reply.addProperty("test_taken_id", attempt.get("ttaken_id").getAsString());
        reply.addProperty("test_images_link", t.has("images") ? server.baseUrl() + "/" + zipName(t) : "");
        return reply;
    }

    /**
     * The test's images as a zip of img/NAME entries. The page body travels as UTF-8 text, so the zip is
     * kept to bytes below 0x80 (stored entries; a comment in the first file is varied in text and length
     * until the CRCs, sizes and offsets hold no higher byte), which makes the text and the bytes the same.
     */
    private String imageZip(JsonObject test) {
        JsonObject images = test.getAsJsonObject("images");
        for (int nonce = 0; nonce < 100000; nonce++) {
            byte[] zip = zip(images, nonce);
            boolean ascii = true;
            for (byte b : zip) {
                ascii &= b >= 0;
            }
            if (ascii) {
                return new String(zip, StandardCharsets.US_ASCII);
            }
        }
        throw new IllegalStateException("no 7-bit zip for " + zipName(test));
    }

    private static byte[] zip(JsonObject images, int nonce) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            boolean first = true;
            for (Map.Entry<String, JsonElement> image : images.entrySet()) {
                byte[] content = (image.getValue().getAsString() + (first ? "<!-- " + nonce / 256 + pad(nonce % 256) + " -->" : ""))
                        .getBytes(StandardCharsets.US_ASCII);
                first = false;
                ZipEntry entry = new ZipEntry("img/" + image.getKey());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                CRC32 crc = new CRC32();
                crc.update(content);
                entry.setCrc(crc.getValue());
                entry.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2020-01-01").getTime());
                out.putNextEntry(entry);
                out.write(content);
                out.closeEntry();
            }
            out.close();
            return bytes.toByteArray();
        } catch (IOException | java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pad(int length) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < length; i++) {
            spaces.append(' ');
        }
        return spaces.toString();
    }

    // ---- SubmitTestJson: stores the answers of an attempt and scores them from the test's key ----

    private JsonObject submitTest(Map<String, String> form) {
        JsonObject upload;
        try {
            upload = JsonParser.parseString(URLDecoder.decode(form.getOrDefault("json", ""), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            return StandInServer.fail("The answers could not be read.");
        }
        String userId = form.getOrDefault("uid", "");
        JsonObject attempt = StandInServer.find(list("attempts"), "ttaken_id", form.getOrDefault("ttakenid", ""));
        if (attempt == null || !attempt.get("user_id").getAsString().equals(userId)
                || !upload.has("test_id") || !attempt.get("test_id").getAsString().equals(upload.get("test_id").getAsString())) {
            return StandInServer.fail("No such test attempt.");
        }
        if (attempt.get("submitted").getAsBoolean()) {
            return StandInServer.fail("This attempt has already been submitted.");
        }
        JsonObject given = new JsonObject();
        JsonObject times = new JsonObject();
        for (JsonElement q : upload.getAsJsonArray("questions")) {
            JsonObject o = q.getAsJsonObject();
            given.addProperty(o.get("question_id").getAsString(), o.get("answer_given").getAsString());
            times.addProperty(o.get("question_id").getAsString(), o.get("time").getAsInt());
        }
        JsonObject submission = score(test(attempt.get("test_id").getAsString()), given, times);
        submission.addProperty("ttaken_id", attempt.get("ttaken_id").getAsString());
        submission.addProperty("user_id", userId);
        submission.addProperty("test_id", attempt.get("test_id").getAsString());
        submission.addProperty("lang_id", form.getOrDefault("lang_id", "1"));
        submission.addProperty("submitted", today());
        list("submissions").add(submission);
        attempt.addProperty("submitted", true);
        JsonObject reply = StandInServer.ok("Your test has been submitted.");
        for (String key : Arrays.asList("score", "max_score", "correct", "incorrect", "unattempted")) {
            reply.add(key, submission.get(key));
        }
        return reply;
    }

    /**
     * Scores answers (question_id -> given answer, "u" or absent for unanswered) against the test's key:
     * a right answer adds its section's "correct" marks, a wrong one takes away its "incorrect" marks.
     * Multiple choice answers (types 1 and 9) are right when they pick the same options in any order.
     */
    static JsonObject score(JsonObject test, JsonObject given, JsonObject times) {
        double score = 0;
        double maxScore = 0;
        int correct = 0;
        int incorrect = 0;
        int unattempted = 0;
        JsonArray questions = new JsonArray();
        for (JsonElement s : test.getAsJsonObject("content").getAsJsonArray("sections")) {
            JsonObject section = s.getAsJsonObject();
            for (JsonElement q : section.getAsJsonArray("question_array")) {
                JsonObject question = q.getAsJsonObject();
                String id = question.get("question_id").getAsString();
                String key = new String(Base64.getDecoder().decode(question.get("answer").getAsString()), StandardCharsets.UTF_8);
                String answer = given.has(id) ? given.get(id).getAsString().trim() : "u";
                int type = question.get("ques_type").getAsInt();
                int result;
                maxScore += section.get("correct").getAsDouble();
                if (answer.isEmpty() || answer.equalsIgnoreCase("u")) {
                    result = 0;
                    unattempted++;
                } else if (type == 1 || type == 9 ? sameOptions(answer, key) : answer.equalsIgnoreCase(key)) {
                    result = 1;
                    correct++;
                    score += section.get("correct").getAsDouble();
                } else {
                    result = 2;
                    incorrect++;
                    score -= section.get("incorrect").getAsDouble();
                }
                JsonObject row = new JsonObject();
                row.addProperty("question_id", id);
                row.addProperty("section_no", section.get("section_no").getAsInt());
                row.addProperty("answer_given", answer.isEmpty() ? "u" : answer);
                row.addProperty("result", result);
                row.addProperty("time", times != null && times.has(id) ? times.get(id).getAsInt() : 0);
                questions.add(row);
            }
        }
        JsonObject scored = new JsonObject();
        scored.addProperty("score", score);
        scored.addProperty("max_score", maxScore);
        scored.addProperty("correct", correct);
        scored.addProperty("incorrect", incorrect);
        scored.addProperty("unattempted", unattempted);
        scored.add("questions", questions);
        return scored;
    }

    private static boolean sameOptions(String answer, String key) {
        String[] a = answer.split("\\^");
        String[] k = key.split("\\^");
        Arrays.sort(a);
        Arrays.sort(k);
        return Arrays.equals(a, k);
    }

    // ---- test_rating: a user's rating and review of a test ----

    private JsonObject rateTest(Map<String, String> form) {
        JsonObject t = test(form.get("test_id"));
        String userId = form.getOrDefault("user_id", "");
        if (t == null) {
            return StandInServer.fail("No such test.");
        }
        double rating;
        try {
            rating = Double.parseDouble(form.getOrDefault("rating", ""));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            return StandInServer.fail("Please rate this test from 1 to 5.");
        }
        JsonObject attempt = StandInServer.find(list("attempts"), "ttaken_id", form.getOrDefault("ttakenid", ""));
        if (attempt == null || !attempt.get("user_id").getAsString().equals(userId)
                || !attempt.get("test_id").getAsString().equals(t.get("id").getAsString())) {
            return StandInServer.fail("Take this test before rating it.");
        }
        JsonArray ratings = t.getAsJsonArray("ratings");
        JsonObject entry = StandInServer.find(ratings, "user_id", userId);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("user_id", userId);
            ratings.add(entry);
        }
        entry.addProperty("rating", rating);
        entry.addProperty("comment", form.getOrDefault("comment", "").trim());
        entry.addProperty("postedon", today());
        return StandInServer.ok("Thank you for rating this test.");
    }
}
