package standin;

/*
 * Stand-in for the backend's challenge zone: the played and won counts, the challenge history, playing a
 * challenge again, the opponents to choose from (online members, avatars, friends, toppers), sending a
 * challenge to members, to an avatar (the computer) or to a topper, the waiting room (who joined, rejecting a
 * player), the live score while playing, the score card with its ranks, the toppers to beat, the challenges
 * others sent this user and joining them. The computer's and the topper's side is played here: each answers
 * the test's questions in order with its success rate of right answers and keeps pace with the player.
 * A player's final result is the test submitted under the challenge's test-taken id (TestActions'
 * SubmitTestJson). State: the "challenge" section of data.json; people come from the "friends" section.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ChallengeActions {

    static final int PAGE_SIZE = 10;
    /** The history screen takes 20 rows a page (ChallangeHistoryActivity scrolls to (page * 20) - 20). */
    static final int HISTORY_PAGE_SIZE = 20;
    /** An invitation can be joined for this long after the challenge is sent. */
    static final long JOIN_WINDOW_MS = 30L * 60 * 1000;

    private final StandInServer server;

    private ChallengeActions(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        ChallengeActions actions = new ChallengeActions(server);
        server.on("exam_prep.php/chlng_result", actions::counts);
        server.on("exam_prep.php/challenge_history", actions::history);
        server.on("exam_prep.php/play_again", actions::playAgain);
        server.on("exam_prep.php/score_cards", form -> actions.scoreCard(form.get("chlng_id"), true));
        server.on("exam_prep.php/Create_SimilarTest", actions::similarTest);
        server.on("exam_prep.php/send_challenge_invitation", form -> actions.sendToMembers(form.get("user_id"),
                form.get("test_id"), form.get("pid"), form.get("invited_users")));
        server.on("sendChallenge.php", form -> actions.sendToMembers(form.get("userid"), form.get("tid"),
                form.get("pid"), form.get("ideez")));
        server.on("sendChallengecom.php", actions::sendToComputer);
        server.on("top_scorer.php", form -> {
            List<String> topper = decodeIds(form.get("challangeuid"));
            return actions.sendToTopper(form.get("userid"), form.get("tid"), form.get("pid"), topper.isEmpty() ? "" : topper.get(0));
        });
        server.on("exam_prep.php/top_scorer", form -> actions.sendToTopper(form.get("userid"), form.get("tid"),
                form.get("pid"), form.get("chlzid")));
        server.on("choose_opponents.php", actions::opponents);
        server.on("updateChallenge.php", form -> {
            switch (form.getOrDefault("action", "")) {
                case "getWaitingList":
                    return actions.waitingList(form);
                case "rejectUser":
                    return actions.reject(form);
                case "updateHeartBeat":
                    return actions.heartBeat(form);
                default:
                    return null;
            }
        });
        server.on("challenge_scores.php", actions::liveScores);
        server.on("scorecard.php", form -> actions.scoreCard(form.get("chlng_id"), false));
        server.on("exam_prep.php/beat_toppers", actions::beatToppers);
        server.on("upcoming-chalnge.php", actions::upcoming);
        server.on("join_challenge.php", actions::join);
        server.on("exam_prep.php/generate_ttaken", actions::generateTtaken);
        server.on("exam_prep.php/invite_friends", actions::inviteFriends);
    }

    // ---- state ----

    private JsonObject section() {
        return server.data().getAsJsonObject("challenge");
    }

    private JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    private JsonArray challenges() {
        return list(section(), "challenges");
    }

    private JsonObject challenge(String id) {
        return StandInServer.find(challenges(), "challenge_id", id == null ? "" : id);
    }

    private JsonObject tests() {
        return server.data().getAsJsonObject("tests");
    }

    private JsonObject test(String id) {
        return StandInServer.find(tests().getAsJsonArray("tests"), "id", id == null ? "" : id);
    }

    /** A member (friends section), an avatar or a signed-up user; null when none has the id. */
    private JsonObject person(String id) {
        JsonObject friends = server.data().getAsJsonObject("friends");
        JsonObject found = friends != null && friends.has("users") ? StandInServer.find(friends.getAsJsonArray("users"), "id", id) : null;
        if (found != null) {
            return found;
        }
        JsonObject avatar = StandInServer.find(list(section(), "avatars"), "userid", id);
        if (avatar != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("name", avatar.get("name").getAsString());
            p.addProperty("image", avatar.get("image").getAsString());
            p.addProperty("online", 1);
            return p;
        }
        JsonObject account = server.data().getAsJsonObject("account");
        JsonObject user = account != null && account.has("users") ? StandInServer.find(account.getAsJsonArray("users"), "user_id", id) : null;
        if (user != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("name", user.get("name").getAsString());
            p.addProperty("image", "");
            p.addProperty("online", 0);
            return p;
        }
        return null;
    }

    private String name(String id) {
        JsonObject p = person(id);
        return p == null ? "" : p.get("name").getAsString();
    }

    private String image(String id) {
        JsonObject p = person(id);
        return p == null || !p.has("image") ? "" : p.get("image").getAsString();
    }

    private int online(String id) {
        JsonObject p = person(id);
        return p == null || !p.has("online") ? 0 : p.get("online").getAsInt();
    }

    /** Playing a challenge that is still open, with no result yet. */
    private boolean busy(String id) {
        for (JsonElement e : challenges()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject p = player(c, id);
            if (p != null && p.get("status").getAsInt() == 2 && !isBot(p) && !expired(c) && result(c, p) == null) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static List<String> decodeIds(String b64) {
        if (b64 == null || b64.trim().isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return distinct(new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return new ArrayList<>();
        }
    }

    /** The values of a comma-separated list, trimmed, each once, in their order. */
    private static List<String> distinct(String commaList) {
        List<String> values = new ArrayList<>();
        for (String value : commaList.split(",")) {
            if (!value.trim().isEmpty() && !values.contains(value.trim())) {
                values.add(value.trim());
            }
        }
        return values;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A new attempt of the test for the user, as test_json makes one, so SubmitTestJson takes it. */
    private String newAttempt(String userId, String testId) {
        JsonObject tests = tests();
        int next = tests.has("next_ttaken_id") ? tests.get("next_ttaken_id").getAsInt() : 70001;
        tests.addProperty("next_ttaken_id", next + 1);
        JsonObject attempt = new JsonObject();
        attempt.addProperty("ttaken_id", String.valueOf(next));
        attempt.addProperty("user_id", userId);
        attempt.addProperty("test_id", testId);
        attempt.addProperty("submitted", false);
        attempt.addProperty("started", now().substring(0, 10));
        list(tests, "attempts").add(attempt);
        return String.valueOf(next);
    }

    // ---- players and their results ----

    private static JsonObject player(JsonObject challenge, String userId) {
        return StandInServer.find(challenge.getAsJsonArray("players"), "userid", userId == null ? "" : userId);
    }

    /** The host, the players who joined and the computer or topper: those who play the test. */
    private List<JsonObject> playing(JsonObject challenge) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : challenge.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("status").getAsInt() == 2) {
                found.add(p);
            }
        }
        return found;
    }

    private static boolean isBot(JsonObject p) {
        return p.has("success");
    }

    /**
     * A bot's answers: the test's questions in order, right for its success rate of them (spread evenly),
     * the rest wrong.
     */
    private static JsonObject botAnswers(JsonObject test, double success, int upTo) {
        JsonObject given = new JsonObject();
        int i = 0;
        for (JsonElement s : test.getAsJsonObject("content").getAsJsonArray("sections")) {
            for (JsonElement q : s.getAsJsonObject().getAsJsonArray("question_array")) {
                if (i >= upTo) {
                    return given;
                }
                JsonObject question = q.getAsJsonObject();
                String key = new String(Base64.getDecoder().decode(question.get("answer").getAsString()), StandardCharsets.UTF_8);
                boolean right = Math.floor((i + 1) * success / 100) > Math.floor(i * success / 100);
                given.addProperty(question.get("question_id").getAsString(), right ? key : (key.equals("0") ? "-1" : "0"));
                i++;
            }
        }
        return given;
    }

    /** A player's result: {score, correct, attempt, accuracy}; null while the player has not finished. */
    private JsonObject result(JsonObject challenge, JsonObject p) {
        if (p.has("final")) {
            return p.getAsJsonObject("final");
        }
        JsonObject scored = null;
        if (isBot(p)) {
            JsonObject test = test(challenge.get("test_id").getAsString());
            scored = TestActions.score(test, botAnswers(test, p.get("success").getAsDouble(), Integer.MAX_VALUE), null);
        } else if (p.has("ttaken_id")) {
            JsonObject submission = StandInServer.find(list(tests(), "submissions"), "ttaken_id", p.get("ttaken_id").getAsString());
            if (submission != null) {
                scored = submission;
            }
        }
        if (scored == null) {
            return null;
        }
        int correct = scored.get("correct").getAsInt();
        int attempt = correct + scored.get("incorrect").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("score", number(scored.get("score").getAsDouble()));
        r.addProperty("correct", String.valueOf(correct));
        r.addProperty("attempt", String.valueOf(attempt));
        r.addProperty("accuracy", attempt == 0 ? "0" : number(Math.round(correct * 10000.0 / attempt) / 100.0));
        return r;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Ranks by score, best first: "winner" for the first, "wait" for a player without a result. */
    private JsonArray ranked(JsonObject challenge, boolean withOnline) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : playing(challenge)) {
            String id = p.get("userid").getAsString();
            JsonObject r = result(challenge, p);
            JsonObject row = new JsonObject();
            row.addProperty("userid", id);
            row.addProperty("name", name(id));
            row.addProperty("image", image(id));
            row.addProperty("score", r == null ? "0" : r.get("score").getAsString());
            row.addProperty("correct", r == null ? "0" : r.get("correct").getAsString());
            row.addProperty("attempt", r == null ? "0" : r.get("attempt").getAsString());
            row.addProperty("accuracy", r == null ? "0" : r.get("accuracy").getAsString());
            row.addProperty("rank", r == null ? "wait" : "");
            if (withOnline) {
                row.addProperty("online_status", online(id));
            }
            rows.add(row);
        }
        rows.sort((a, b) -> {
            boolean aw = a.get("rank").getAsString().equals("wait");
            boolean bw = b.get("rank").getAsString().equals("wait");
            if (aw != bw) {
                return aw ? 1 : -1;
            }
            return Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble());
        });
        JsonArray out = new JsonArray();
        int rank = 0;
        double last = Double.NaN;
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            if (!row.get("rank").getAsString().equals("wait")) {
                double score = row.get("score").getAsDouble();
                if (score != last) {
                    rank = i + 1;
                    last = score;
                }
                row.addProperty("rank", rank == 1 ? "winner" : String.valueOf(rank));
            }
            out.add(row);
        }
        return out;
    }

    /** The user's rank in the challenge: 0 while any result is missing. */
    private int rankOf(JsonObject challenge, String userId) {
        for (JsonElement e : ranked(challenge, false)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("userid").getAsString().equals(userId)) {
                String rank = row.get("rank").getAsString();
                return rank.equals("wait") ? 0 : rank.equals("winner") ? 1 : Integer.parseInt(rank);
            }
        }
        return 0;
    }

    private boolean finished(JsonObject challenge) {
        for (JsonElement e : ranked(challenge, false)) {
            if (e.getAsJsonObject().get("rank").getAsString().equals("wait")) {
                return false;
            }
        }
        return true;
    }

    /** Challenges the user plays (hosted or joined), newest first, in the category when one is given. */
    private List<JsonObject> playedBy(String userId, String categoryId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : challenges()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject p = player(c, userId);
            if (p != null && p.get("status").getAsInt() == 2
                    && (categoryId == null || categoryId.isEmpty() || str(c, "category_id").equals(categoryId))) {
                found.add(0, c);
            }
        }
        return found;
    }

    // ---- the dashboard's counts ----

    private JsonObject counts(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        int played = 0;
        int won = 0;
        for (JsonObject c : playedBy(userId, form.get("category_id"))) {
            if (result(c, player(c, userId)) != null) {
                played++;
                if (rankOf(c, userId) == 1) {
                    won++;
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("challenge_played", played);
        reply.addProperty("challenge_won", won);
        return reply;
    }

    // ---- history, playing again, a similar test ----

    private JsonObject history(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        List<JsonObject> played = playedBy(userId, form.get("category_id"));
        if (played.isEmpty()) {
            return StandInServer.fail("You have not played any challenge yet.");
        }
        int totalPages = (played.size() + HISTORY_PAGE_SIZE - 1) / HISTORY_PAGE_SIZE;
        int page;
        try {
            page = Integer.parseInt(form.getOrDefault("current_page", "1"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        page = Math.max(1, Math.min(page, totalPages));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * HISTORY_PAGE_SIZE; i < Math.min(played.size(), page * HISTORY_PAGE_SIZE); i++) {
            JsonObject c = played.get(i);
            JsonObject me = player(c, userId);
            StringBuilder others = new StringBuilder();
            for (JsonObject p : playing(c)) {
                if (!p.get("userid").getAsString().equals(userId)) {
                    others.append(others.length() == 0 ? "" : ", ").append(name(p.get("userid").getAsString()));
                }
            }
            JsonObject test = test(c.get("test_id").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("challenge_id", c.get("challenge_id").getAsString());
            row.addProperty("test_id", c.get("test_id").getAsString());
            row.addProperty("test_taken_id", str(me, "ttaken_id"));
            row.addProperty("test_name", test == null ? "" : test.get("name").getAsString());
            row.addProperty("rank", rankOf(c, userId));
            row.addProperty("challengers", others.toString());
            row.addProperty("date", str(c, "date"));
            row.addProperty("play_again", finished(c) ? 1 : 0);
            row.addProperty("category_id", str(c, "category_id"));
            row.addProperty("category_name", str(c, "category_name"));
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("message", "");
        reply.addProperty("current_page", page);
        reply.addProperty("total_pages", totalPages);
        reply.add("challenge_history", rows);
        return reply;
    }

    private JsonObject playAgain(Map<String, String> form) {
        JsonObject c = challenge(form.get("chlng_id"));
        if (c == null) {
            return StandInServer.fail("No such challenge.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", finished(c) ? 1 : 0);
        reply.addProperty("test_type", c.get("type").getAsString());
        return reply;
    }

    private JsonObject scoreCard(String challengeId, boolean withOnline) {
        JsonObject c = challenge(challengeId);
        if (c == null) {
            return StandInServer.fail("No such challenge.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.add("accepters", ranked(c, withOnline));
        return reply;
    }

    private JsonObject similarTest(Map<String, String> form) {
        JsonObject test = test(form.get("testids"));
        JsonObject reply = new JsonObject();
        if (test == null || !str(test, "category_id").equals(form.getOrDefault("WhichCategory", str(test, "category_id")))) {
            reply.addProperty("success", 0);
            reply.addProperty("msg", "No similar test can be made for this challenge.");
        } else {
            reply.addProperty("success", 1);
            reply.addProperty("msg", "A similar test will be generated.");
        }
        return reply;
    }

    // ---- sending a challenge ----

    private JsonObject newChallenge(String hostId, JsonObject test, String categoryId, String type) {
        int next = section().has("next_challenge_id") ? section().get("next_challenge_id").getAsInt() : 8101;
        section().addProperty("next_challenge_id", next + 1);
        JsonObject c = new JsonObject();
        c.addProperty("challenge_id", String.valueOf(next));
        c.addProperty("test_id", test.get("id").getAsString());
        c.addProperty("category_id", categoryId == null || categoryId.isEmpty() ? str(test, "category_id") : categoryId);
        JsonObject names = section().has("category_names") ? section().getAsJsonObject("category_names") : new JsonObject();
        c.addProperty("category_name", str(names, c.get("category_id").getAsString()));
        c.addProperty("type", type);
        c.addProperty("host_id", hostId);
        c.addProperty("date", now());
        c.addProperty("expires_at", System.currentTimeMillis() + JOIN_WINDOW_MS);
        JsonArray players = new JsonArray();
        JsonObject host = new JsonObject();
        host.addProperty("userid", hostId);
        host.addProperty("status", 2);
        host.addProperty("ttaken_id", newAttempt(hostId, test.get("id").getAsString()));
        players.add(host);
        c.add("players", players);
        challenges().add(c);
        return c;
    }

    private JsonObject sent(JsonObject c, JsonObject test) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("message", "Your challenge has been sent.");
        reply.addProperty("challenge_id", c.get("challenge_id").getAsString());
        reply.addProperty("test_taken", player(c, c.get("host_id").getAsString()).get("ttaken_id").getAsString());
        reply.addProperty("test_id", test.get("id").getAsString());
        reply.addProperty("isMock", test.get("isMock").getAsInt());
        reply.addProperty("lang", test.get("lang").getAsInt());
        reply.addProperty("handle", test.get("handle").getAsInt());
        reply.addProperty("cat_id", c.get("category_id").getAsString());
        return reply;
    }

    private JsonObject sendToMembers(String hostId, String testId, String categoryId, String invitedB64) {
        JsonObject test = test(testId);
        if (test == null) {
            return StandInServer.fail("No such test.");
        }
        List<String> ids = decodeIds(invitedB64);
        ids.remove(hostId);
        if (ids.isEmpty()) {
            return StandInServer.fail("Choose at least one opponent.");
        }
        for (String id : ids) {
            if (person(id) == null) {
                return StandInServer.fail("No such member.");
            }
        }
        JsonObject c = newChallenge(hostId, test, categoryId, "normal");
        for (String id : ids) {
            JsonObject p = new JsonObject();
            p.addProperty("userid", id);
            p.addProperty("status", 1);
            c.getAsJsonArray("players").add(p);
        }
        return sent(c, test);
    }

    private JsonObject sendToComputer(Map<String, String> form) {
        JsonObject test = test(form.get("tidChallCom"));
        JsonObject avatar = StandInServer.find(list(section(), "avatars"), "userid", form.getOrDefault("comp_id", ""));
        if (test == null) {
            return StandInServer.fail("No such test.");
        }
        if (avatar == null || !avatar.get("level").getAsString().equals(form.getOrDefault("level", ""))) {
            return StandInServer.fail("Choose an avatar to play against.");
        }
        JsonObject c = newChallenge(form.getOrDefault("userid", ""), test, form.get("pid"), "computer");
        JsonObject bot = new JsonObject();
        bot.addProperty("userid", avatar.get("userid").getAsString());
        bot.addProperty("status", 2);
        bot.addProperty("success", avatar.get("success").getAsDouble());
        c.getAsJsonArray("players").add(bot);
        return sent(c, test);
    }

    /** The topper's side plays with the accuracy of the topper's best score on the test. */
    private JsonObject sendToTopper(String hostId, String testId, String categoryId, String topperId) {
        JsonObject test = test(testId);
        if (test == null) {
            return StandInServer.fail("No such test.");
        }
        JsonObject topper = null;
        for (JsonElement e : list(section(), "toppers")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("test_id").getAsString().equals(testId) && t.get("user_id").getAsString().equals(topperId)) {
                topper = t;
            }
        }
        if (topper == null) {
            return StandInServer.fail("This topper has not taken this test.");
        }
        JsonObject c = newChallenge(hostId == null ? "" : hostId, test, categoryId, "topper");
        JsonObject bot = new JsonObject();
        bot.addProperty("userid", topperId);
        bot.addProperty("status", 2);
        bot.addProperty("success", topper.get("success").getAsDouble());
        c.getAsJsonArray("players").add(bot);
        return sent(c, test);
    }

    // ---- the opponents to choose from ----

    private JsonObject opponents(Map<String, String> form) {
        String userId = form.getOrDefault("uId", "");
        String search = form.getOrDefault("searchtext", "").trim().toLowerCase(Locale.US);
        String action = form.getOrDefault("action", "");
        List<JsonObject> rows = new ArrayList<>();
        if (action.equals("computer")) {
            for (JsonElement e : list(section(), "avatars")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("name").getAsString().toLowerCase(Locale.US).contains(search)) {
                    rows.add(a);
                }
            }
        } else {
            List<String> ids = new ArrayList<>();
            String type = form.getOrDefault("member_list_type", "");
            if (action.equals("toppers")) {
                for (JsonElement e : list(section(), "toppers")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("test_id").getAsString().equals(form.getOrDefault("testId", ""))) {
                        ids.add(t.get("user_id").getAsString());
                    }
                }
            } else if (type.equals("friend_list")) {
                for (JsonElement e : server.data().getAsJsonObject("friends").getAsJsonArray("friendships")) {
                    JsonArray pair = e.getAsJsonArray();
                    if (pair.get(0).getAsString().equals(userId)) {
                        ids.add(pair.get(1).getAsString());
                    } else if (pair.get(1).getAsString().equals(userId)) {
                        ids.add(pair.get(0).getAsString());
                    }
                }
            } else if (type.equals("previous_opponents")) {
                for (JsonObject c : playedBy(userId, null)) {
                    for (JsonElement e : c.getAsJsonArray("players")) {
                        String id = e.getAsJsonObject().get("userid").getAsString();
                        if (!isBot(e.getAsJsonObject()) && !ids.contains(id)) {
                            ids.add(id);
                        }
                    }
                }
            } else {
                for (JsonElement e : server.data().getAsJsonObject("friends").getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (type.equals("all") || u.get("online").getAsInt() == 1) {
                        ids.add(u.get("id").getAsString());
                    }
                }
            }
            ids.remove(userId);
            for (String id : ids) {
                if (person(id) != null && name(id).toLowerCase(Locale.US).contains(search)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userid", id);
                    row.addProperty("name", name(id));
                    // the list reads status above 0 as busy; a topper is played from a past score, never busy
                    row.addProperty("status", !action.equals("toppers") && busy(id) ? 1 : 0);
                    row.addProperty("picture", image(id));
                    rows.add(row);
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (rows.isEmpty()) {
            reply.addProperty("status", "error");
            reply.addProperty("message", "No members found.");
            return reply;
        }
        int totalPages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page;
        try {
            page = Integer.parseInt(form.getOrDefault("pageNo", "1"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        page = Math.max(1, Math.min(page, totalPages));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            data.add(rows.get(i));
        }
        reply.addProperty("status", "success");
        reply.addProperty("total_pages", totalPages);
        reply.addProperty("pageNo", page);
        reply.add("dataList", data);
        return reply;
    }

    // ---- the waiting room ----

    private JsonObject waitingList(Map<String, String> form) {
        JsonObject c = challenge(form.get("chlng_id"));
        if (c == null || player(c, form.get("user_id")) == null) {
            return StandInServer.fail("No such challenge.");
        }
        JsonArray accepters = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            String id = p.get("userid").getAsString();
            if (!id.equals(c.get("host_id").getAsString())) {
                JsonObject row = new JsonObject();
                row.addProperty("userid", id);
                row.addProperty("name", name(id));
                row.addProperty("image", image(id));
                row.addProperty("status", p.get("status").getAsInt());
                accepters.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("challenger_id", c.get("host_id").getAsString());
        reply.add("accepters", accepters);
        return reply;
    }

    private JsonObject reject(Map<String, String> form) {
        JsonObject c = challenge(form.get("chlng_id"));
        JsonObject p = c == null ? null : player(c, form.get("userid"));
        if (p == null || p.get("userid").getAsString().equals(c.get("host_id").getAsString())) {
            return StandInServer.fail("No such player.");
        }
        p.addProperty("status", 0);
        return StandInServer.ok("The player has been removed from the challenge.");
    }

    private JsonObject heartBeat(Map<String, String> form) {
        JsonObject c = challenge(form.get("chlng_id"));
        JsonObject p = c == null ? null : player(c, form.get("user_id"));
        if (p == null) {
            return StandInServer.fail("No such challenge.");
        }
        p.addProperty("seen", now());
        return StandInServer.ok("");
    }

    // ---- the live score ----

    private JsonObject liveScores(Map<String, String> form) {
        JsonObject c = challenge(form.get("chlng_id"));
        JsonObject me = c == null ? null : player(c, form.get("user_id"));
        if (me == null || me.get("status").getAsInt() != 2) {
            return StandInServer.fail("No such challenge.");
        }
        if (!me.has("ttaken_id") && !form.getOrDefault("ttakenid", "").isEmpty()) {
            me.addProperty("ttaken_id", form.get("ttakenid"));
        }
        int myAttempt;
        try {
            me.addProperty("live_score", Double.parseDouble(form.getOrDefault("score", "0")));
            myAttempt = Integer.parseInt(form.getOrDefault("attempt", "0"));
            me.addProperty("live_attempt", myAttempt);
        } catch (NumberFormatException e) {
            return StandInServer.fail("The score could not be read.");
        }
        JsonObject test = test(c.get("test_id").getAsString());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : playing(c)) {
            String id = p.get("userid").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("userid", id);
            row.addProperty("name", name(id));
            row.addProperty("image", image(id));
            if (isBot(p)) {
                // The computer or topper keeps pace with the player who asks.
                JsonObject scored = TestActions.score(test, botAnswers(test, p.get("success").getAsDouble(), myAttempt), null);
                row.addProperty("attempt", scored.get("correct").getAsInt() + scored.get("incorrect").getAsInt());
                row.addProperty("score", number(scored.get("score").getAsDouble()));
            } else {
                row.addProperty("attempt", p.has("live_attempt") ? p.get("live_attempt").getAsInt() : 0);
                row.addProperty("score", number(p.has("live_score") ? p.get("live_score").getAsDouble() : 0));
            }
            rows.add(row);
        }
        rows.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        JsonArray accepters = new JsonArray();
        for (JsonObject row : rows) {
            accepters.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.add("accepters", accepters);
        return reply;
    }

    // ---- beat the toppers ----

    private JsonObject beatToppers(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String categoryId = form.getOrDefault("category_id", "");
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(section(), "toppers")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject test = test(t.get("test_id").getAsString());
            String topperId = t.get("user_id").getAsString();
            if (test == null || topperId.equals(userId) || !str(test, "category_id").equals(categoryId)) {
                continue;
            }
            int opponents = 0;
            for (JsonElement ce : challenges()) {
                JsonObject c = ce.getAsJsonObject();
                if (c.get("type").getAsString().equals("topper") && player(c, topperId) != null
                        && c.get("test_id").getAsString().equals(test.get("id").getAsString())) {
                    opponents++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("test_name", test.get("name").getAsString());
            row.addProperty("test_id", test.get("id").getAsString());
            row.addProperty("topper_name", name(topperId));
            row.addProperty("topper_id", topperId);
            row.addProperty("topper_image", image(topperId));
            row.addProperty("accepters", topperId);
            row.addProperty("challengeId", str(t, "challenge_id"));
            row.addProperty("opponents", opponents);
            row.addProperty("whichCat", str(test, "category_id"));
            JsonObject scored = TestActions.score(test, botAnswers(test, t.get("success").getAsDouble(), Integer.MAX_VALUE), null);
            row.addProperty("score", number(scored.get("score").getAsDouble()));
            rows.add(row);
        }
        if (rows.size() == 0) {
            return StandInServer.fail("No toppers to beat in this category yet.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("message", "");
        reply.add("upcoming", rows);
        return reply;
    }

    // ---- challenges others sent this user ----

    private boolean expired(JsonObject c) {
        return c.has("expires_at") && System.currentTimeMillis() > c.get("expires_at").getAsLong();
    }

    private JsonObject upcoming(Map<String, String> form) {
        String userId = form.getOrDefault("userid", "");
        String categoryId = form.getOrDefault("category_id", "");
        List<JsonObject> invited = new ArrayList<>();
        for (JsonElement e : challenges()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject me = player(c, userId);
            if (me != null && me.get("status").getAsInt() == 1
                    && (categoryId.isEmpty() || str(c, "category_id").equals(categoryId))) {
                invited.add(0, c);
            }
        }
        if (invited.isEmpty()) {
            return StandInServer.fail("No one has challenged you yet.");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject c : invited) {
            JsonObject test = test(c.get("test_id").getAsString());
            JsonObject content = test.getAsJsonObject("content");
            JsonArray tags = new JsonArray();
            for (JsonElement s : content.getAsJsonArray("sections")) {
                JsonObject tag = new JsonObject();
                tag.addProperty("name", s.getAsJsonObject().get("name").getAsString());
                tags.add(tag);
            }
            String hostId = c.get("host_id").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("chlng_id", c.get("challenge_id").getAsString());
            row.addProperty("test_id", test.get("id").getAsString());
            row.addProperty("test_name", test.get("name").getAsString());
            row.addProperty("hosted_id", hostId);
            row.addProperty("hosted_name", name(hostId));
            row.addProperty("cat_id", str(c, "category_id"));
            row.addProperty("cat_name", str(c, "category_name"));
            row.addProperty("questions", Integer.parseInt(content.get("totalquestions").getAsString()));
            row.addProperty("time", content.get("total_time_in_sec").getAsString());
            row.add("tag", tags);
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("totalPage", 1);
        reply.addProperty("currentPage", 1);
        reply.add("upcoming_challenges", rows);
        return reply;
    }

    private JsonObject join(Map<String, String> form) {
        JsonObject c = challenge(form.get("id"));
        JsonObject me = c == null ? null : player(c, form.get("user_id"));
        JsonObject reply = new JsonObject();
        if (me == null || !c.get("test_id").getAsString().equals(form.getOrDefault("test_id", ""))) {
            reply.addProperty("success", 0);
            reply.addProperty("status", "error");
            reply.addProperty("message", "This challenge is not for you.");
            return reply;
        }
        if (me.get("status").getAsInt() == 0) {
            reply.addProperty("success", 1);
            reply.addProperty("status", "error");
            reply.addProperty("message", "The host has removed you from this challenge.");
            return reply;
        }
        if (me.get("status").getAsInt() == 1 && expired(c)) {
            reply.addProperty("success", 1);
            reply.addProperty("status", "expired");
            reply.addProperty("message", "This challenge has expired. Host a new one!");
            return reply;
        }
        me.addProperty("status", 2);
        JsonObject test = test(c.get("test_id").getAsString());
        reply.addProperty("success", 1);
        reply.addProperty("status", "success");
        reply.addProperty("message", "You have joined the challenge.");
        reply.addProperty("challenge_id", c.get("challenge_id").getAsString());
        reply.addProperty("isMock", test.get("isMock").getAsInt());
        return reply;
    }

    /** A test-taken id for the user's joined challenge on the test that has none yet. */
    private JsonObject generateTtaken(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        JsonObject test = test(form.get("test_id"));
        if (test == null) {
            return StandInServer.fail("No such test.");
        }
        String ttaken = newAttempt(userId, test.get("id").getAsString());
        for (JsonElement e : challenges()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject me = player(c, userId);
            if (me != null && me.get("status").getAsInt() == 2 && !me.has("ttaken_id")
                    && c.get("test_id").getAsString().equals(test.get("id").getAsString())) {
                me.addProperty("ttaken_id", ttaken);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("test_taken_id", ttaken);
        return reply;
    }

    // ---- inviting phone contacts ----

    /** Texts each ticked number an invitation (written to the log, where a person reads it) and keeps it. */
    private JsonObject inviteFriends(Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String testId = form.getOrDefault("test_id", "");
        JsonObject test = test(testId);
        List<String> numbers = distinct(form.getOrDefault("mobile_numbers", ""));
        if (person(userId) == null) {
            return StandInServer.fail("Please log in again.");
        }
        if (numbers.isEmpty()) {
            return StandInServer.fail("Please select a friend to invite.");
        }
        for (String number : numbers) {
            JsonObject invitation = new JsonObject();
            invitation.addProperty("user_id", userId);
            invitation.addProperty("mobile", number);
            invitation.addProperty("test_id", test == null ? "" : testId);
            invitation.addProperty("date", now());
            list(section(), "invitations").add(invitation);
            StandInServer.log("SMS to " + number + ": " + name(userId) + " invites you to "
                    + (test == null ? "prepare for your exam" : "a challenge on " + test.get("name").getAsString()) + " on the app.");
        }
        return StandInServer.ok("Invitation sent to " + numbers.size() + (numbers.size() == 1 ? " friend." : " friends."));
    }
}
