/*
 * Each analysis handler looks up a stored attempt by its id through TestActions.allSubmissions and
 * finds its test in tests.tests. It derives its figures from the attempt's per-question rows
 * (section_no, result 0/1/2, time, answer_given) and from the marks each section gives for a
 * correct or incorrect answer. The premium pages first call offer, which gives back the subscribe
 * reply unless PurchaseActions.holds finds a paid order in the test's category. Percentile and the
 * topper count only each user's latest attempt at a test. build assembles remedial and generated
 * tests, takes their number from analysis.next_test_id and stamps an owner; topic lists and
 * question pools skip owned tests.
 */
package standin;

/*
 * Stand-in backend actions for the analysis of a submitted test and what follows from it: the score card
 * (score_card, score_card_gmat), the answers of the question-wise review (get_user_answers), the sectional, time-wise and comparative pages, the feedback of the rating
 * dialog, remedial tests built from the weak topics of a user's submissions (remedial_test_services.php) and
 * the test generator (my_generated_tests, writeCatJson, mobapp_tg.php; take similar is OfflineActions').
 * Every analysis is computed from the answers TestActions stored for the attempt (tests.submissions);
 * attempts taken before the stand-in's memory began sit in analysis.past_submissions. A topic is the
 * name of the test section a question sits in. Remedial and generated tests are added to tests.tests,
 * so test_json and SubmitTestJson serve them like any other test.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AnalysisActions {

    /** Seconds a question is given in a remedial or generated test. */
    static final int SECONDS_PER_QUESTION = 90;
    static final int PAGE_SIZE = 10;

    private final StandInServer server;

    private AnalysisActions(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        AnalysisActions a = new AnalysisActions(server);
        server.on("exam_prep.php/score_card", a::scoreCard);
        server.on("exam_prep.php/score_card_gmat", a::scoreCardGmat);
        server.on("exam_prep.php/get_user_answers", a::userAnswers);
        server.on("exam_prep.php/section_wise_analysis", a::sectional);
        server.on("exam_prep.php/time_wise_analysis", a::timeWise);
        server.on("exam_prep.php/friendsInCommon", a::comparative);
        server.on("module_rating_services.php/submit_feedback", a::feedback);
        server.on("remedial_test_services.php", form -> {
            switch (form.getOrDefault("action", "")) {
                case "remedial_testwise":
                    return a.remedialTestwise(form);
                case "remedial_tab_list":
                    return a.remedialTabList(form);
                case "remedial_overall":
                    return a.remedialOverall(form);
                case "remedial_generate":
                    return a.remedialGenerate(form);
                default:
                    return null;
            }
        });
        server.on("exam_prep.php/my_generated_tests", a::myGeneratedTests);
        server.on("exam_prep.php/writeCatJson", a::categoryTree);
        server.on("mobapp_tg.php", form -> {
            switch (form.getOrDefault("action", "")) {
                case "quick_generate":
                case "customize_test":
                    return a.generate(form);
                default:
                    return null;
            }
        });
    }

    // ---- state ----

    private JsonObject tests() {
        return server.data().getAsJsonObject("tests");
    }

    private JsonObject section() {
        return server.data().getAsJsonObject("analysis");
    }

    private JsonArray array(JsonObject in, String name) {
        if (!in.has(name)) {
            in.add(name, new JsonArray());
        }
        return in.getAsJsonArray(name);
    }

    private JsonObject test(String id) {
        return StandInServer.find(array(tests(), "tests"), "id", id == null ? "" : id);
    }

    private List<JsonObject> allSubmissions() {
        return TestActions.allSubmissions(server);
    }

    private JsonObject submission(String ttakenId) {
        for (JsonObject s : allSubmissions()) {
            if (s.get("ttaken_id").getAsString().equals(ttakenId)) {
                return s;
            }
        }
        return null;
    }

    /** The latest submission of each user for a test. */
    private List<JsonObject> latestPerUser(String testId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject s : allSubmissions()) {
            if (s.get("test_id").getAsString().equals(testId)) {
                latest.put(s.get("user_id").getAsString(), s);
            }
        }
        return new ArrayList<>(latest.values());
    }

    private JsonObject user(String userId) {
        JsonObject account = server.data().getAsJsonObject("account");
        return StandInServer.find(account.getAsJsonArray("users"), "user_id", userId == null ? "" : userId);
    }

    /**
     * The sectional, time-wise, comparative and question-wise pages are premium: a user without a paid order in
     * the test's category gets the subscribe offer (user_subscribed 0) in their place; null for a subscriber.
     */
    private JsonObject offer(JsonObject test, String userId, String page) {
        String categoryId = test.get("category_id").getAsString();
        if (PurchaseActions.holds(server, userId, categoryId)) {
            return null;
        }
        JsonObject reply = StandInServer.ok("Subscribe to a " + categoryName(categoryId) + " plan to see the " + page
                + " of your test.");
        reply.addProperty("user_subscribed", 0);
        return reply;
    }

    private String categoryName(String categoryId) {
        JsonObject c = StandInServer.find(server.data().getAsJsonObject("dashboard").getAsJsonArray("categories"), "id", categoryId);
        return c == null ? "" : c.get("name").getAsString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    private static String decimal(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    private static JsonObject sectionOf(JsonObject test, int sectionNo) {
        for (JsonElement s : test.getAsJsonObject("content").getAsJsonArray("sections")) {
            if (s.getAsJsonObject().get("section_no").getAsInt() == sectionNo) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private static int attempted(JsonObject submission) {
        return submission.get("correct").getAsInt() + submission.get("incorrect").getAsInt();
    }

    private static int totalTime(JsonObject submission) {
        int time = 0;
        for (JsonElement q : submission.getAsJsonArray("questions")) {
            time += q.getAsJsonObject().get("time").getAsInt();
        }
        return time;
    }

    private static double accuracy(JsonObject submission) {
        int attempted = attempted(submission);
        return attempted == 0 ? 0 : 100.0 * submission.get("correct").getAsInt() / attempted;
    }

    private static int avgTime(JsonObject submission) {
        int attempted = attempted(submission);
        return attempted == 0 ? 0 : Math.round((float) totalTime(submission) / attempted);
    }

    /** Share (0-100) of the users' latest submissions of the test that score no more than this one. */
    private int percentile(JsonObject submission) {
        List<JsonObject> all = latestPerUser(submission.get("test_id").getAsString());
        int below = 0;
        for (JsonObject s : all) {
            if (s.get("score").getAsDouble() <= submission.get("score").getAsDouble()) {
                below++;
            }
        }
        return all.isEmpty() ? 100 : Math.round(100f * below / all.size());
    }

    // ---- score card ----

    private JsonObject scoreCard(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("test_taken_id", ""));
        if (s == null) {
            return StandInServer.fail("The analysis of this test is not ready yet.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("score", s.get("score").getAsString());
        reply.addProperty("accuracy", decimal(accuracy(s)) + "%");
        reply.addProperty("percentage", decimal(100 * s.get("score").getAsDouble() / s.get("max_score").getAsDouble()) + "%");
        reply.addProperty("percentile", String.valueOf(percentile(s)));
        reply.addProperty("correct", s.get("correct").getAsInt());
        reply.addProperty("total_que", s.getAsJsonArray("questions").size());
        reply.addProperty("attempt", attempted(s));
        reply.addProperty("avg_time_per_que", avgTime(s) + " sec");
        JsonObject test = test(s.get("test_id").getAsString());
        JsonObject rating = test == null ? null : StandInServer.find(test.getAsJsonArray("ratings"), "user_id", s.get("user_id").getAsString());
        reply.addProperty("rating", rating == null ? 0 : Math.round(rating.get("rating").getAsFloat()));
        return reply;
    }

    /** A mock's card: the verbal section(s) against the quantitative rest, each scaled to 6-51. */
    private JsonObject scoreCardGmat(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("ttaken_id", ""));
        JsonObject test = s == null ? null : test(s.get("test_id").getAsString());
        if (test == null) {
            return StandInServer.fail("The analysis of this test is not ready yet.");
        }
        double[] score = new double[2];
        double[] max = new double[2];
        int[] attempted = new int[2];
        int[] correct = new int[2];
        for (JsonElement q : s.getAsJsonArray("questions")) {
            JsonObject row = q.getAsJsonObject();
            JsonObject sec = sectionOf(test, row.get("section_no").getAsInt());
            int i = sec.get("name").getAsString().toLowerCase(Locale.ENGLISH).contains("verbal") ? 0 : 1;
            int result = row.get("result").getAsInt();
            max[i] += sec.get("correct").getAsDouble();
            attempted[i] += result == 0 ? 0 : 1;
            correct[i] += result == 1 ? 1 : 0;
            score[i] += result == 1 ? sec.get("correct").getAsDouble() : result == 2 ? -sec.get("incorrect").getAsDouble() : 0;
        }
        JsonObject card = new JsonObject();
        card.addProperty("total", s.get("score").getAsString());
        card.addProperty("verbal_score", score[0]);
        card.addProperty("quantitative_score", score[1]);
        card.addProperty("verbal_attempted", attempted[0]);
        card.addProperty("quantitative_attempted", attempted[1]);
        card.addProperty("verbal_correct", correct[0]);
        card.addProperty("quantitative_correct", correct[1]);
        card.addProperty("verbal_scaled_score", scaled(score[0], max[0]));
        card.addProperty("quantitative_scaled_score", scaled(score[1], max[1]));
        JsonObject reply = StandInServer.ok("");
        JsonArray cards = new JsonArray();
        cards.add(card);
        reply.add("score", cards);
        return reply;
    }

    /**
     * The scaled score is a straight line from the raw score, whereas the real GMAT section scores
     * on the 6-51 scale come from adaptive scoring, not from a proportion. A score of zero or
     * below, or a section with no marks, gives 6, and full marks give 51. For example, 10 of 20
     * gives round(6 + 45 * 10 / 20) = round(28.5) = 29.
     */
    private static long scaled(double score, double max) {
        return max == 0 ? 6 : Math.round(6 + 45 * Math.max(0, score) / max);
    }

    // ---- the question-wise review: the stored answers with their result (0 unanswered, 1 right, 2 wrong) ----

    private JsonObject userAnswers(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("ttakenid", ""));
        if (s == null) {
            return StandInServer.fail("The answers of this test are not ready yet.");
        }
        JsonObject offer = offer(test(s.get("test_id").getAsString()), s.get("user_id").getAsString(), "question-wise solutions");
        if (offer != null) {
            return offer;
        }
        JsonObject answers = new JsonObject();
        for (JsonElement q : s.getAsJsonArray("questions")) {
            JsonObject row = q.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("answer", row.get("answer_given").getAsString());
            answer.addProperty("answered", row.get("result").getAsString());
            answers.add(row.get("question_id").getAsString(), answer);
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("user_subscribed", 1);
        reply.add("resume", answers);
        return reply;
    }

    // ---- sectional, time-wise and comparative pages ----

    private JsonObject sectional(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("testtaken_id", ""));
        JsonObject test = s == null ? null : test(s.get("test_id").getAsString());
        if (test == null) {
            return StandInServer.fail("The analysis of this test is not ready yet.");
        }
        JsonObject offer = offer(test, s.get("user_id").getAsString(), "sectional analysis");
        if (offer != null) {
            return offer;
        }
        JsonArray sections = new JsonArray();
        for (JsonElement e : test.getAsJsonObject("content").getAsJsonArray("sections")) {
            JsonObject sec = e.getAsJsonObject();
            int no = sec.get("section_no").getAsInt();
            int ques = 0;
            int attempt = 0;
            int correct = 0;
            int time = 0;
            double score = 0;
            for (JsonElement q : s.getAsJsonArray("questions")) {
                JsonObject row = q.getAsJsonObject();
                if (row.get("section_no").getAsInt() != no) {
                    continue;
                }
                int result = row.get("result").getAsInt();
                ques++;
                attempt += result == 0 ? 0 : 1;
                correct += result == 1 ? 1 : 0;
                time += row.get("time").getAsInt();
                score += result == 1 ? sec.get("correct").getAsDouble() : result == 2 ? -sec.get("incorrect").getAsDouble() : 0;
            }
            JsonObject row = new JsonObject();
            row.addProperty("sec_num", String.valueOf(no));
            row.addProperty("sec_name", sec.get("name").getAsString());
            row.addProperty("sec_ques", String.valueOf(ques));
            row.addProperty("sec_attempt", String.valueOf(attempt));
            row.addProperty("sec_correct", String.valueOf(correct));
            row.addProperty("sec_score", String.valueOf(score));
            row.addProperty("sec_timetaken", time + " sec");
            sections.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("user_subscribed", 1);
        reply.add("sections", sections);
        return reply;
    }

    /**
     * Each question's time against its share of its section's time (the test's time per question for a
     * section without its own): a question answered within its share saves the rest (saved 1), any other
     * is time taken (saved 0). saved_time adds up what the answered questions saved.
     */
    private JsonObject timeWise(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("ttakenid", ""));
        JsonObject test = s == null ? null : test(s.get("test_id").getAsString());
        if (test == null) {
            return StandInServer.fail("The analysis of this test is not ready yet.");
        }
        JsonObject offer = offer(test, s.get("user_id").getAsString(), "time-wise analysis");
        if (offer != null) {
            return offer;
        }
        JsonObject content = test.getAsJsonObject("content");
        JsonArray rows = new JsonArray();
        int saved = 0;
        int no = 0;
        for (JsonElement q : s.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            JsonObject sec = sectionOf(test, question.get("section_no").getAsInt());
            int share = sec.has("time_sec") && sec.get("time_sec").getAsInt() > 0
                    ? sec.get("time_sec").getAsInt() / sec.get("questions").getAsInt()
                    : content.get("total_time_in_sec").getAsInt() / s.getAsJsonArray("questions").size();
            int time = question.get("time").getAsInt();
            boolean saver = question.get("result").getAsInt() != 0 && time <= share;
            if (saver) {
                saved += share - time;
            }
            JsonObject row = new JsonObject();
            row.addProperty("que_no", ++no);
            row.addProperty("topic_name", sec.get("name").getAsString());
            row.addProperty("time", time + " sec");
            row.addProperty("saved", saver ? 1 : 0);
            rows.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("user_subscribed", 1);
        reply.addProperty("saved_time", saved / 60 + " min " + saved % 60 + " sec");
        reply.add("time_analysis", rows);
        return reply;
    }

    /** The user's latest attempt against the best latest attempt of anyone who took the test. */
    private JsonObject comparative(Map<String, String> form) {
        String testId = form.getOrDefault("test_id", "");
        JsonObject you = null;
        JsonObject topper = null;
        for (JsonObject s : latestPerUser(testId)) {
            if (s.get("user_id").getAsString().equals(form.getOrDefault("user_id", ""))) {
                you = s;
            }
            if (topper == null || s.get("score").getAsDouble() > topper.get("score").getAsDouble()) {
                topper = s;
            }
        }
        if (you == null) {
            return StandInServer.fail("Take this test to compare your result.");
        }
        JsonObject offer = offer(test(testId), you.get("user_id").getAsString(), "comparison with the topper");
        if (offer != null) {
            return offer;
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("user_subscribed", 1);
        JsonObject topperUser = user(topper.get("user_id").getAsString());
        reply.addProperty("topper_name", topperUser == null ? "User " + topper.get("user_id").getAsString() : topperUser.get("name").getAsString());
        reply.add("image", pair(picture(you), picture(topper)));
        reply.add("percentile", pair(percentile(you), percentile(topper)));
        reply.add("score", pair(you.get("score").getAsString(), topper.get("score").getAsString()));
        reply.add("avg_time", pair(avgTime(you) + " sec", avgTime(topper) + " sec"));
        reply.add("accuracy", pair(decimal(accuracy(you)) + "%", decimal(accuracy(topper)) + "%"));
        reply.add("graph", pair(graph("You", you), graph("Topper", topper)));
        return reply;
    }

    private String picture(JsonObject submission) {
        JsonObject user = user(submission.get("user_id").getAsString());
        return user == null || !user.has("profile_pic") ? "" : user.get("profile_pic").getAsString();
    }

    private static String graph(String who, JsonObject s) {
        return "'" + who + "', " + attempted(s) + ", " + s.get("correct").getAsInt() + ", " + s.get("score").getAsString();
    }

    private static JsonObject pair(Object you, Object topper) {
        JsonObject pair = new JsonObject();
        if (you instanceof Number) {
            pair.addProperty("you", (Number) you);
            pair.addProperty("topper", (Number) topper);
        } else {
            pair.addProperty("you", String.valueOf(you));
            pair.addProperty("topper", String.valueOf(topper));
        }
        return pair;
    }

    // ---- the rating dialog's feedback ----

    private JsonObject feedback(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("ttakenid", ""));
        String userId = form.getOrDefault("user_id", "");
        int rating;
        try {
            rating = Integer.parseInt(form.getOrDefault("rating", ""));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (s == null || !s.get("user_id").getAsString().equals(userId) || !s.get("test_id").getAsString().equals(form.get("test_id"))) {
            return StandInServer.fail("Take this test before rating it.");
        }
        if (rating < 1 || rating > 5) {
            return StandInServer.fail("Please rate this test from 1 to 5.");
        }
        JsonArray ratings = test(s.get("test_id").getAsString()).getAsJsonArray("ratings");
        JsonObject entry = StandInServer.find(ratings, "user_id", userId);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("user_id", userId);
            ratings.add(entry);
        }
        entry.addProperty("rating", rating);
        entry.addProperty("comment", form.getOrDefault("comment", "").trim());
        entry.addProperty("feedback_id", form.getOrDefault("feedback_id", ""));
        entry.addProperty("postedon", today());
        return StandInServer.ok("Thank you for your feedback.");
    }

    // ---- remedial tests ----

    /**
     * Weak topics of a set of submissions, in the order met: topics where fewer than half of the
     * questions were answered right.
     */
    List<String> weakTopics(List<JsonObject> submissions) {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (JsonObject s : submissions) {
            JsonObject test = test(s.get("test_id").getAsString());
            if (test == null) {
                continue;
            }
            for (JsonElement q : s.getAsJsonArray("questions")) {
                JsonObject row = q.getAsJsonObject();
                String topic = sectionOf(test, row.get("section_no").getAsInt()).get("name").getAsString();
                int[] c = counts.computeIfAbsent(topic, k -> new int[2]);
                c[0]++;
                c[1] += row.get("result").getAsInt() == 1 ? 1 : 0;
            }
        }
        List<String> weak = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            if (2 * e.getValue()[1] < e.getValue()[0]) {
                weak.add(e.getKey());
            }
        }
        return weak;
    }

    /**
     * The questions under the topics of the category's own tests (not remedial or generated ones) that the
     * user may take: a test built for a user holds no question of a paid test the user has not bought.
     */
    private JsonArray questionsOf(String categoryId, List<String> topics, String userId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : array(tests(), "tests")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("owner") || !t.get("category_id").getAsString().equals(categoryId)
                    || !TestActions.unlocked(server, t, userId)) {
                continue;
            }
            for (JsonElement s : t.getAsJsonObject("content").getAsJsonArray("sections")) {
                JsonObject sec = s.getAsJsonObject();
                if (topics.contains(sec.get("name").getAsString())) {
                    for (JsonElement q : sec.getAsJsonArray("question_array")) {
                        found.add(q.deepCopy());
                    }
                }
            }
        }
        return found;
    }

    /**
     * A test of a section a topic, holding that topic's questions (its time shared out by question count),
     * +correct/-incorrect a question, added to the test store.
     */
    private JsonObject build(String prefix, String name, String userId, String categoryId, Map<String, JsonArray> questionsByTopic,
                             int seconds, double correct, double incorrect) {
        int next = section().has("next_test_id") ? section().get("next_test_id").getAsInt() : 1;
        section().addProperty("next_test_id", next + 1);
        int total = 0;
        for (JsonArray questions : questionsByTopic.values()) {
            total += questions.size();
        }
        JsonArray sections = new JsonArray();
        int timeLeft = seconds;
        for (Map.Entry<String, JsonArray> topic : questionsByTopic.entrySet()) {
            int time = sections.size() == questionsByTopic.size() - 1 ? timeLeft : seconds * topic.getValue().size() / total;
            timeLeft -= time;
            JsonObject sec = new JsonObject();
            sec.addProperty("section_no", sections.size() + 1);
            sec.addProperty("name", topic.getKey());
            sec.addProperty("questions", topic.getValue().size());
            sec.addProperty("section_marks", String.valueOf(correct));
            sec.addProperty("negative_marking", "8");
            sec.addProperty("time_sec", time);
            sec.addProperty("correct", correct);
            sec.addProperty("incorrect", incorrect);
            sec.add("question_array", topic.getValue());
            sections.add(sec);
        }
        JsonObject content = new JsonObject();
        content.addProperty("test_name", name);
        content.addProperty("totalquestions", String.valueOf(total));
        content.addProperty("totalsections", String.valueOf(sections.size()));
        content.addProperty("total_time_in_sec", seconds);
        content.addProperty("instruction", "Each question carries " + correct + " mark; a wrong answer costs " + incorrect + ".");
        content.addProperty("allow_section_switch", 1);
        content.add("sections", sections);
        JsonObject t = new JsonObject();
        t.addProperty("id", prefix + next);
        t.addProperty("name", name);
        t.addProperty("date", today());
        t.addProperty("lang", 1);
        t.addProperty("free", 1);
        t.addProperty("category_id", categoryId);
        t.addProperty("exam_level_id", "");
        t.addProperty("sub_cat_id", "");
        t.addProperty("product_id", "");
        t.addProperty("isMock", 0);
        t.addProperty("handle", 1);
        t.addProperty("play_as_challange", 0);
        t.addProperty("offline_online", "1");
        t.addProperty("owner", userId);
        t.add("ratings", new JsonArray());
        t.add("content", content);
        array(tests(), "tests").add(t);
        return t;
    }

    /** The user's remedial test of a topic in a category, if one was generated. */
    private JsonObject remedialTest(String userId, String categoryId, String topic) {
        for (JsonElement e : array(tests(), "tests")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("remedial_topic") && t.get("owner").getAsString().equals(userId)
                    && t.get("category_id").getAsString().equals(categoryId) && t.get("remedial_topic").getAsString().equals(topic)) {
                return t;
            }
        }
        return null;
    }

    private List<JsonObject> submissionsOf(String userId, String categoryId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : allSubmissions()) {
            JsonObject t = test(s.get("test_id").getAsString());
            if (s.get("user_id").getAsString().equals(userId) && t != null && !t.has("owner")
                    && t.get("category_id").getAsString().equals(categoryId)) {
                mine.add(s);
            }
        }
        return mine;
    }

    /** A row for a weak topic: its remedial test (generated or still to be), and that test's latest attempt. */
    private JsonObject remedialRow(String userId, String categoryId, String topic) {
        JsonObject t = remedialTest(userId, categoryId, topic);
        int questions = t != null ? t.getAsJsonObject("content").get("totalquestions").getAsInt()
                : questionsOf(categoryId, java.util.Collections.singletonList(topic), userId).size();
        String ttakenId = "0";
        if (t != null) {
            for (JsonObject s : allSubmissions()) {
                if (s.get("test_id").getAsString().equals(t.get("id").getAsString())) {
                    ttakenId = s.get("ttaken_id").getAsString();
                }
            }
        }
        JsonArray topics = new JsonArray();
        topics.add(topic);
        JsonObject row = new JsonObject();
        row.addProperty("test_name", "Remedial Test: " + topic);
        row.addProperty("subject_id", topic);
        row.addProperty("weak_topics", topics.toString());
        row.addProperty("total_questions", questions);
        row.addProperty("total_time", questions * SECONDS_PER_QUESTION);
        row.addProperty("test_id", t == null ? "" : t.get("id").getAsString());
        row.addProperty("ttakenid", ttakenId);
        row.addProperty("section_count", 1);
        row.addProperty("category_name", categoryName(categoryId));
        row.addProperty("lang", 1);
        row.addProperty("isMock", 0);
        row.addProperty("date", t == null ? today() : t.get("date").getAsString());
        return row;
    }

    private JsonObject remedialTestwise(Map<String, String> form) {
        JsonObject s = submission(form.getOrDefault("ttakenid", ""));
        JsonObject test = s == null ? null : test(s.get("test_id").getAsString());
        if (test == null) {
            return StandInServer.fail("No remedial tests for this test.");
        }
        List<JsonObject> one = new ArrayList<>();
        one.add(s);
        JsonArray rows = new JsonArray();
        for (String topic : weakTopics(one)) {
            rows.add(remedialRow(s.get("user_id").getAsString(), test.get("category_id").getAsString(), topic));
        }
        if (rows.size() == 0) {
            return StandInServer.fail("Well done! You have no weak topics in this test.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("data", rows);
        return reply;
    }

    private JsonObject remedialTabList(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.data().getAsJsonObject("dashboard").getAsJsonArray("categories")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (!weakTopics(submissionsOf(userId, id)).isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("category_id", id);
                row.addProperty("category_name", e.getAsJsonObject().get("name").getAsString());
                rows.add(row);
            }
        }
        if (rows.size() == 0) {
            return StandInServer.fail("Take a test to get remedial tests on your weak topics.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("data", rows);
        return reply;
    }

    private JsonObject remedialOverall(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String categoryId = form.getOrDefault("category_id", "");
        List<String> weak = weakTopics(submissionsOf(userId, categoryId));
        int totalPages = Math.max(1, (weak.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page;
        try {
            page = Integer.parseInt(form.getOrDefault("current_page", "1"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        if (weak.isEmpty() || page < 1 || page > totalPages) {
            return StandInServer.fail("No remedial tests in this category.");
        }
        JsonArray rows = new JsonArray();
        for (String topic : weak.subList((page - 1) * PAGE_SIZE, Math.min(weak.size(), page * PAGE_SIZE))) {
            rows.add(remedialRow(userId, categoryId, topic));
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("current_page", page);
        reply.addProperty("total_pages", totalPages);
        reply.add("data", rows);
        return reply;
    }

    /** Builds (once per user, category and topic) a test of the topic's questions. */
    private JsonObject remedialGenerate(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String topic = form.getOrDefault("subject_id", "");
        String categoryId = form.getOrDefault("category_id", "");
        if ("1".equals(form.get("type"))) {
            JsonObject s = submission(form.getOrDefault("ttakenid", ""));
            JsonObject source = s == null ? null : test(s.get("test_id").getAsString());
            if (source == null || !s.get("user_id").getAsString().equals(userId)) {
                return StandInServer.fail("No such test attempt.");
            }
            categoryId = source.get("category_id").getAsString();
        }
        if (!weakTopics(submissionsOf(userId, categoryId)).contains(topic)) {
            return StandInServer.fail("This topic is not one of your weak topics.");
        }
        JsonObject t = remedialTest(userId, categoryId, topic);
        if (t == null) {
            JsonArray questions = questionsOf(categoryId, java.util.Collections.singletonList(topic), userId);
            t = build("rem", "Remedial Test: " + topic, userId, categoryId, java.util.Collections.singletonMap(topic, questions),
                    questions.size() * SECONDS_PER_QUESTION, 1, 0.25);
            t.addProperty("remedial_topic", topic);
        }
        JsonObject reply = StandInServer.ok("Your remedial test is ready.");
        reply.addProperty("handle", t.get("handle").getAsInt());
        reply.addProperty("test_id", t.get("id").getAsString());
        reply.addProperty("ttaken_id", "0");
        reply.addProperty("html_link", "");
        reply.addProperty("isMock", 0);
        reply.addProperty("lang", 1);
        reply.addProperty("category_name", categoryName(categoryId));
        return reply;
    }

    // ---- the test generator ----

    /** The category's topics in the order met in its tests, each with its generator id (1001, 1002, ...). */
    private List<String> topics(String categoryId) {
        List<String> topics = new ArrayList<>();
        for (JsonElement e : array(tests(), "tests")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("owner") || !t.get("category_id").getAsString().equals(categoryId)) {
                continue;
            }
            for (JsonElement s : t.getAsJsonObject("content").getAsJsonArray("sections")) {
                String name = s.getAsJsonObject().get("name").getAsString();
                if (!topics.contains(name)) {
                    topics.add(name);
                }
            }
        }
        return topics;
    }

    private static String topicId(List<String> topics, String topic) {
        return String.valueOf(1001 + topics.indexOf(topic));
    }

    private JsonObject myGeneratedTests(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String filter = form.getOrDefault("attempt", "");
        int premium = PurchaseActions.holds(server, userId, form.getOrDefault("category_id", "")) ? 1 : 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(tests(), "tests")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("generated") || !t.get("owner").getAsString().equals(userId)
                    || !t.get("category_id").getAsString().equals(form.getOrDefault("category_id", ""))) {
                continue;
            }
            String ttakenId = "0";
            for (JsonObject s : allSubmissions()) {
                if (s.get("test_id").getAsString().equals(t.get("id").getAsString())) {
                    ttakenId = s.get("ttaken_id").getAsString();
                }
            }
            int attempted = ttakenId.equals("0") ? 0 : 1;
            if (filter.equals("1") && attempted == 0 || filter.equals("2") && attempted == 1) {
                continue;
            }
            JsonObject content = t.getAsJsonObject("content");
            JsonObject row = new JsonObject();
            row.addProperty("id", t.get("id").getAsString());
            row.addProperty("ttakenid", ttakenId);
            row.addProperty("name", t.get("name").getAsString());
            row.addProperty("time", content.get("total_time_in_sec").getAsString());
            row.addProperty("gen_date", t.get("date").getAsString());
            row.addProperty("questions", content.get("totalquestions").getAsString());
            row.addProperty("attempted", attempted);
            row.addProperty("handle", t.get("handle").getAsInt());
            row.addProperty("date", t.get("date").getAsString());
            row.addProperty("play_as_challange", 0);
            row.addProperty("section_cnt", content.get("totalsections").getAsInt());
            row.addProperty("unlocked", 1);
            row.addProperty("gen_similar", 1);
            row.add("gen_cat", t.get("gen_cat").deepCopy());
            rows.add(0, row);
        }
        if (rows.isEmpty()) {
            JsonObject reply = StandInServer.fail(filter.isEmpty() ? "You have not generated any test yet." : "No tests match this filter.");
            reply.addProperty("premiumUser", premium);
            return reply;
        }
        int totalPages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page;
        try {
            page = Math.max(1, Math.min(totalPages, Integer.parseInt(form.getOrDefault("page", "1"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList((page - 1) * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE))) {
            list.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("premiumUser", premium);
        reply.addProperty("current_page", page);
        reply.addProperty("total_pages", totalPages);
        reply.add("test_list", list);
        return reply;
    }

    /** The generator's tree for a category: its topics, each a leaf; success 0 when the app has it stored ("exsist"). */
    private JsonObject categoryTree(Map<String, String> form) {
        String categoryId = form.getOrDefault("category_id", "");
        if ("true".equals(form.get("exsist"))) {
            return StandInServer.fail("The stored categories are up to date.");
        }
        List<String> topics = topics(categoryId);
        if (topics.isEmpty()) {
            return StandInServer.fail("No topics to generate a test from in this category.");
        }
        JsonArray leaves = new JsonArray();
        for (String topic : topics) {
            JsonObject leaf = new JsonObject();
            leaf.addProperty("id", topicId(topics, topic));
            leaf.addProperty("name", topic);
            leaf.add("sub_categories", new JsonArray());
            leaves.add(leaf);
        }
        JsonObject details = new JsonObject();
        details.addProperty("id", categoryId);
        details.addProperty("name", categoryName(categoryId));
        details.add("sub_categories", leaves);
        JsonObject reply = StandInServer.ok("");
        reply.add("details", details);
        return reply;
    }

    /**
     * quick_generate: every question of the chosen topics, 2 marks each, a quarter off for a wrong
     * answer, 90 seconds a question. customize_test: numques questions from each topic in turn, mrkpq
     * marks, negmrk (a share like "25%") off, testtime minutes.
     */
    private JsonObject generate(Map<String, String> form) {
        String userId = form.getOrDefault("userid", "");
        String chosen = form.getOrDefault("cids", "").trim();
        // the challenge zone sends its row's category id: all of the category's topics
        JsonArray categories = server.data().getAsJsonObject("dashboard").getAsJsonArray("categories");
        boolean whole = StandInServer.find(categories, "id", chosen) != null;
        String categoryId = whole ? chosen : categoryOf(chosen);
        if (categoryId == null) {
            return StandInServer.fail("Choose topics to generate a test from.");
        }
        // the test generator is premium; a challenge's test is not, and holds only questions the user may take
        if (!"true".equals(form.get("ischallenge")) && !PurchaseActions.holds(server, userId, categoryId)) {
            return StandInServer.fail("Your package does not permit generation of tests.");
        }
        List<String> topics = topics(categoryId);
        String[] cids = chosen.split(",");
        if (whole) {
            cids = new String[topics.size()];
            for (int i = 0; i < cids.length; i++) {
                cids[i] = topicId(topics, topics.get(i));
            }
        }
        int questionCount = 0;
        Map<String, JsonArray> questionsByTopic = new LinkedHashMap<>();
        JsonArray genCat = new JsonArray();
        boolean custom = "customize_test".equals(form.get("action"));
        String[] counts = custom ? form.getOrDefault("numques", "").split(",") : new String[0];
        if (custom && counts.length != cids.length) {
            return StandInServer.fail("Give a question count for each topic.");
        }
        for (int i = 0; i < cids.length; i++) {
            String topic = topics.get(Integer.parseInt(cids[i].trim()) - 1001);
            JsonArray pool = questionsOf(categoryId, java.util.Collections.singletonList(topic), userId);
            int wanted = custom ? Integer.parseInt(counts[i].trim()) : pool.size();
            if (wanted > pool.size()) {
                return StandInServer.fail("Only " + pool.size() + " questions are there in " + topic + ".");
            }
            if (wanted == 0) {
                continue;
            }
            questionCount += wanted;
            for (int q = 0; q < wanted; q++) {
                questionsByTopic.computeIfAbsent(topic, k -> new JsonArray()).add(pool.get(q));
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("id", cids[i].trim());
            tag.addProperty("name", topic);
            genCat.add(tag);
        }
        if (questionCount == 0) {
            return StandInServer.fail("There are no questions to generate a test from in these topics.");
        }
        double marks = custom ? Double.parseDouble(form.get("mrkpq")) : 2;
        double negative = custom ? marks * Double.parseDouble(form.getOrDefault("negmrk", "0").replace("%", "")) / 100 : marks / 4;
        int seconds = custom ? 60 * Integer.parseInt(form.get("testtime").trim()) : questionCount * SECONDS_PER_QUESTION;
        String name = custom && !form.getOrDefault("testname", "").trim().isEmpty() ? form.get("testname").trim()
                : "Generated Test " + (section().has("next_test_id") ? section().get("next_test_id").getAsInt() : 1);
        JsonObject t = build("gen", name, userId, categoryId, questionsByTopic, seconds, marks, negative);
        t.addProperty("generated", true);
        t.add("gen_cat", genCat);
        // "success": the message the challenge zone shows no dialog for
        JsonObject reply = StandInServer.ok("success");
        reply.addProperty("handle", 1);
        reply.addProperty("newtestid", t.get("id").getAsString());
        reply.addProperty("isMock", 0);
        reply.addProperty("lang", 1);
        return reply;
    }

    /** The category whose topic ids all the given ids are, or null. */
    private String categoryOf(String cids) {
        if (cids.trim().isEmpty()) {
            return null;
        }
        for (JsonElement e : server.data().getAsJsonObject("dashboard").getAsJsonArray("categories")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            int count = topics(id).size();
            boolean all = true;
            for (String cid : cids.split(",")) {
                try {
                    int n = Integer.parseInt(cid.trim()) - 1001;
                    all &= n >= 0 && n < count;
                } catch (NumberFormatException ex) {
                    all = false;
                }
            }
            if (all) {
                return id;
            }
        }
        return null;
    }
}
