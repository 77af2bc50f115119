/*
 * Serves the "discussions.php" actions from the "discussions" section of the shared data. register
 * dispatches on the form's action, and an unknown action yields null. The listing handlers read
 * forums, questions, answers, replies and votes and build reply rows; the insert handlers check
 * the poster, validate the text and append a record. Every new post takes its id from the
 * section's next_id counter, which nextId bumps in place, so answers and replies never share an id
 * and a vote's post_id can name either. Posters are looked up first among the account section's
 * users, then among this section's members.
 */
package standin;

/*
 * Stand-in for the backend's discussions (discussions.php): the discussion panel of a category with
 * paging, new discussions, a discussion's questions (asked with an image), a question's answers, replies
 * to an answer, and likes and dislikes of answers and replies. State lives in the "discussions" section of
 * data.json: forums, questions, answers, replies and votes, each post with an id from one counter (next_id),
 * so that like_dislike's ansid names an answer or a reply alike. Posters are the account section's users,
 * else the section's own members.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DiscussionActions {

    private DiscussionActions() {
    }

    static void register(final StandInServer server) {
        server.on("discussions.php", form -> {
            JsonObject section = server.data().getAsJsonObject("discussions");
            switch (form.getOrDefault("action", "")) {
                case "discussion_listing":
                    return listDiscussions(server, section, form);
                case "insert_discussion":
                    return insertDiscussion(server, section, form);
                case "question_listing":
                    return listQuestions(server, section, form);
                case "insert_question":
                    return insertQuestion(server, section, form);
                case "answer_listing":
                    return listAnswers(server, section, form);
                case "insert_answer":
                    return insertAnswer(server, section, form);
                case "reply_post":
                    return postReply(server, section, form);
                case "like_dislike":
                    return likeDislike(server, section, form);
                default:
                    return null;
            }
        });
    }

    // ---- the panel ----

    private static JsonObject listDiscussions(StandInServer server, JsonObject section, Map<String, String> form) {
        List<JsonObject> forums = new ArrayList<>();
        for (JsonElement e : section.getAsJsonArray("forums")) {
            if (e.getAsJsonObject().get("cat_id").getAsString().equals(form.getOrDefault("cat_id", ""))) {
                forums.add(0, e.getAsJsonObject());  // newest first
            }
        }
        if (forums.isEmpty()) {
            return StandInServer.fail("No discussion has been started in this category yet.");
        }
        int size = section.get("page_size").getAsInt();
        int page = number(form.get("current_page"), 1);
        int total = (forums.size() + size - 1) / size;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, forums.size()); i++) {
            JsonObject forum = forums.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("id", forum.get("id").getAsString());
            row.addProperty("title", forum.get("title").getAsString());
            row.addProperty("description", forum.get("description").getAsString());
            int posts = 0;
            int answers = 0;
            for (JsonElement q : section.getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("forum_id").getAsString().equals(forum.get("id").getAsString())) {
                    posts++;
                    answers += childrenOf(section.getAsJsonArray("answers"), "question_id", q.getAsJsonObject()).size();
                }
            }
            row.addProperty("total_posts", String.valueOf(posts));
            row.addProperty("date", forum.get("date").getAsString());
            row.addProperty("url", server.baseUrl() + "/discussions/" + forum.get("id").getAsString());
            JsonObject user = userInfo(server, section, forum.get("user_id").getAsString(), "image");
            user.addProperty("date", forum.get("date").getAsString());
            user.addProperty("reply", String.valueOf(answers));
            row.add("user_info", user);
            rows.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("current_page", page);
        reply.addProperty("total_page", total);
        reply.add("discussion", rows);
        return reply;
    }

    private static JsonObject insertDiscussion(StandInServer server, JsonObject section, Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String title = form.getOrDefault("title", "").trim();
        String description = form.getOrDefault("description", "").trim();
        String category = form.getOrDefault("category", "");
        if (user(server, section, userId) == null) {
            return StandInServer.fail("Please login to start a discussion.");
        }
        if (title.isEmpty() || description.isEmpty() || category.isEmpty()) {
            return StandInServer.fail("Please give the discussion a title and a description.");
        }
        JsonObject forum = new JsonObject();
        forum.addProperty("id", nextId(section));
        forum.addProperty("cat_id", category);
        forum.addProperty("user_id", userId);
        forum.addProperty("title", title);
        forum.addProperty("description", description);
        forum.addProperty("date", now());
        section.getAsJsonArray("forums").add(forum);
        return StandInServer.ok("Your discussion has been created.");
    }

    // ---- a discussion's questions ----

    private static JsonObject listQuestions(StandInServer server, JsonObject section, Map<String, String> form) {
        JsonObject forum = StandInServer.find(section.getAsJsonArray("forums"), "id", form.getOrDefault("forum_id", ""));
        if (forum == null) {
            return StandInServer.fail("This discussion does not exist.");
        }
        List<JsonObject> questions = childrenOf(section.getAsJsonArray("questions"), "forum_id", forum);
        if (questions.isEmpty()) {
            return StandInServer.fail("No questions yet. Ask the first one.");
        }
        JsonArray rows = new JsonArray();
        for (int i = questions.size() - 1; i >= 0; i--) {  // newest first
            JsonObject question = questions.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("id", question.get("id").getAsString());
            String html = question.get("question").getAsString();
            if (question.has("image")) {
                html += "<br><img src=\"" + server.baseUrl() + question.get("image").getAsString() + "\">";
            }
            row.addProperty("question", html);
            row.addProperty("date", question.get("date").getAsString());
            row.addProperty("answer_count", childrenOf(section.getAsJsonArray("answers"), "question_id", question).size());
            if (question.has("options")) {
                row.add("options", question.get("options"));
            }
            row.add("user_info", userInfo(server, section, question.get("user_id").getAsString(), "image"));
            rows.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("questions", rows);
        return reply;
    }

    private static JsonObject insertQuestion(StandInServer server, JsonObject section, Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String text = form.getOrDefault("question_text", "").trim();
        JsonObject forum = StandInServer.find(section.getAsJsonArray("forums"), "id", form.getOrDefault("forum_id", ""));
        if (user(server, section, userId) == null) {
            return StandInServer.fail("Please login to ask a question.");
        }
        if (forum == null) {
            return StandInServer.fail("This discussion does not exist.");
        }
        if (text.isEmpty()) {
            return StandInServer.fail("Please write your question.");
        }
        JsonObject question = new JsonObject();
        question.addProperty("id", nextId(section));
        question.addProperty("forum_id", forum.get("id").getAsString());
        question.addProperty("user_id", userId);
        question.addProperty("question", text);
        if (form.getOrDefault("upload_image", "").startsWith("/uploads/")) {
            question.addProperty("image", form.get("upload_image"));
        }
        question.addProperty("date", now());
        section.getAsJsonArray("questions").add(question);
        return StandInServer.ok("Your question has been posted.");
    }

    // ---- a question's answers and an answer's replies ----

    private static JsonObject listAnswers(StandInServer server, JsonObject section, Map<String, String> form) {
        JsonObject question = StandInServer.find(section.getAsJsonArray("questions"), "id", form.getOrDefault("question_id", ""));
        if (question == null) {
            return StandInServer.fail("This question does not exist.");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject answer : childrenOf(section.getAsJsonArray("answers"), "question_id", question)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", answer.get("id").getAsString());
            row.addProperty("answer", answer.get("answer").getAsString());
            row.addProperty("date", answer.get("date").getAsString());
            addVotes(section, answer, row);
            JsonArray replies = new JsonArray();
            for (JsonObject reply : childrenOf(section.getAsJsonArray("replies"), "answer_id", answer)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", reply.get("id").getAsString());
                r.addProperty("date", reply.get("date").getAsString());
                r.addProperty("reply", reply.get("reply").getAsString());
                addVotes(section, reply, r);
                r.add("user_info", userInfo(server, section, reply.get("user_id").getAsString(), "replier_image"));
                replies.add(r);
            }
            row.add("replies", replies);
            row.add("user_info", userInfo(server, section, answer.get("user_id").getAsString(), "image"));
            rows.add(row);
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("answers", rows);
        return reply;
    }

    private static JsonObject insertAnswer(StandInServer server, JsonObject section, Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        String text = form.getOrDefault("answer_text", "").trim();
        JsonObject question = StandInServer.find(section.getAsJsonArray("questions"), "id", form.getOrDefault("question_id", ""));
        if (user(server, section, userId) == null) {
            return StandInServer.fail("Please login to answer.");
        }
        if (question == null) {
            return StandInServer.fail("This question does not exist.");
        }
        if (text.isEmpty()) {
            return StandInServer.fail("Please write your answer.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", nextId(section));
        answer.addProperty("question_id", question.get("id").getAsString());
        answer.addProperty("user_id", userId);
        answer.addProperty("answer", text);
        answer.addProperty("date", now());
        section.getAsJsonArray("answers").add(answer);
        return StandInServer.ok("Your answer has been posted.");
    }

    private static JsonObject postReply(StandInServer server, JsonObject section, Map<String, String> form) {
        String userId = form.getOrDefault("userid", "");
        String text = form.getOrDefault("reply_txt", "").trim();
        JsonObject answer = StandInServer.find(section.getAsJsonArray("answers"), "id", form.getOrDefault("ans_id", ""));
        if (user(server, section, userId) == null) {
            return StandInServer.fail("Please login to reply.");
        }
        if (answer == null) {
            return StandInServer.fail("This answer does not exist.");
        }
        if (text.isEmpty()) {
            return StandInServer.fail("Please write your reply.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", nextId(section));
        reply.addProperty("answer_id", answer.get("id").getAsString());
        reply.addProperty("user_id", userId);
        reply.addProperty("reply", text);
        reply.addProperty("date", now());
        section.getAsJsonArray("replies").add(reply);
        return StandInServer.ok("Your reply has been posted.");
    }

    // ---- likes and dislikes ----

    /**
     * status 1 likes, 0 dislikes the answer or reply ansid. A user likes a post once and dislikes it once:
     * the app adds one to the count it shows and never takes one off.
     */
    private static JsonObject likeDislike(StandInServer server, JsonObject section, Map<String, String> form) {
        String userId = form.getOrDefault("userid", "");
        String postId = form.getOrDefault("ansid", "");
        String status = form.getOrDefault("status", "");
        if (user(server, section, userId) == null) {
            return StandInServer.fail("Please login to continue.");
        }
        if (StandInServer.find(section.getAsJsonArray("answers"), "id", postId) == null
                && StandInServer.find(section.getAsJsonArray("replies"), "id", postId) == null) {
            return StandInServer.fail("This post does not exist.");
        }
        if (!status.equals("1") && !status.equals("0")) {
            return StandInServer.fail("Unknown status.");
        }
        String word = status.equals("1") ? "liked" : "disliked";
        for (JsonElement e : section.getAsJsonArray("votes")) {
            JsonObject vote = e.getAsJsonObject();
            if (vote.get("user_id").getAsString().equals(userId) && vote.get("post_id").getAsString().equals(postId)
                    && vote.get("status").getAsString().equals(status)) {
                return StandInServer.fail("You have already " + word + " this post.");
            }
        }
        JsonObject vote = new JsonObject();
        vote.addProperty("user_id", userId);
        vote.addProperty("post_id", postId);
        vote.addProperty("status", status);
        section.getAsJsonArray("votes").add(vote);
        return StandInServer.ok("You " + word + " this post.");
    }

    private static void addVotes(JsonObject section, JsonObject post, JsonObject row) {
        int like = 0;
        int dislike = 0;
        for (JsonElement e : section.getAsJsonArray("votes")) {
            JsonObject vote = e.getAsJsonObject();
            if (vote.get("post_id").getAsString().equals(post.get("id").getAsString())) {
                if (vote.get("status").getAsString().equals("1")) {
                    like++;
                } else {
                    dislike++;
                }
            }
        }
        row.addProperty("like", String.valueOf(like));
        row.addProperty("dislike", String.valueOf(dislike));
    }

    // ---- helpers ----

    private static List<JsonObject> childrenOf(JsonArray rows, String key, JsonObject parent) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get(key).getAsString().equals(parent.get("id").getAsString())) {
                children.add(e.getAsJsonObject());
            }
        }
        return children;
    }

    /** The poster: a user of the account section (name, profile_pic), else one of this section's members. */
    private static JsonObject user(StandInServer server, JsonObject section, String userId) {
        JsonObject account = server.data().getAsJsonObject("account");
        if (account != null && account.has("users")) {
            JsonObject user = StandInServer.find(account.getAsJsonArray("users"), "user_id", userId);
            if (user != null) {
                JsonObject member = new JsonObject();
                member.addProperty("user_id", userId);
                member.addProperty("name", user.has("name") ? user.get("name").getAsString() : "");
                member.addProperty("image", user.has("profile_pic") ? user.get("profile_pic").getAsString() : "");
                return member;
            }
        }
        return StandInServer.find(section.getAsJsonArray("members"), "user_id", userId);
    }

    private static JsonObject userInfo(StandInServer server, JsonObject section, String userId, String imageKey) {
        JsonObject user = user(server, section, userId);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", userId);
        info.addProperty("name", user == null ? "" : user.get("name").getAsString());
        info.addProperty(imageKey, user == null ? "" : user.get("image").getAsString());
        return info;
    }

    private static String nextId(JsonObject section) {
        int id = section.get("next_id").getAsInt();
        section.addProperty("next_id", id + 1);
        return String.valueOf(id);
    }

    private static int number(String text, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
