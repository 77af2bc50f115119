/*
 * Handles the "exam_prep.php" friend routes by reading and changing the "friends" section of the
 * shared data directly: its users, friendships (two-element id pairs), requests and cities. A
 * request's status changes in place from pending to accepted or ignored, and requests are never
 * removed; accepting one also appends a friendship pair. The list, suggestion, request and profile
 * handlers all filter through the shared lookups friendIds and requests(state).
 */
package standin;

/*
 * Friends and user profiles of the stand-in backend (section "friends" of data.json): users with their
 * city, exam categories, online state and recent activity; friendships; friend requests with their state
 * (pending, accepted, ignored); the cities that search_areas suggests.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FriendActions {

    /** Rows of a friend_list page; MyFriends counts on 20. */
    private static final int PAGE_SIZE = 20;

    private FriendActions() {
    }

    static void register(StandInServer server) {
        server.on("exam_prep.php/friend_list", form -> friendList(section(server), form.getOrDefault("user_id", ""),
                form.getOrDefault("current_page", "1")));
        server.on("exam_prep.php/respondFriendRequest", form -> respond(section(server), form.getOrDefault("uid", ""),
                form.getOrDefault("friendid", ""), form.getOrDefault("status", "")));
        server.on("exam_prep.php/sendFriendRequest", form -> sendRequest(section(server), form.getOrDefault("user_id", ""),
                form.getOrDefault("friendid", ""), form.getOrDefault("frdmsg", "")));
        server.on("exam_prep.php/suggested_friends", form -> suggestions(section(server), form));
        server.on("exam_prep.php/search_areas", form -> searchAreas(section(server), form.getOrDefault("city_name", "")));
        server.on("exam_prep.php/people_profile", form -> profile(section(server), form.getOrDefault("user_id", ""),
                form.getOrDefault("sugg_id", "")));
    }

    private static JsonObject section(StandInServer server) {
        return server.data().getAsJsonObject("friends");
    }

    // ---- actions ----

    /** The user's friends, a page at a time, and (with every page) the requests waiting for the user. */
    private static JsonObject friendList(JsonObject friends, String userId, String page) {
        if (user(friends, userId) == null) {
            return StandInServer.fail("Please log in to see your friends.");
        }
        JsonArray requests = new JsonArray();
        for (JsonObject request : requests(friends, "pending")) {
            if (request.get("to").getAsString().equals(userId)) {
                requests.add(row(friends, user(friends, request.get("from").getAsString()), false));
            }
        }
        List<String> ids = friendIds(friends, userId);
        if (ids.isEmpty()) {
            JsonObject reply = StandInServer.fail("You have no friends yet. Tap + to find friends.");
            reply.add("friend_requests", requests);
            return reply;
        }
        int totalPages = (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int current = Math.max(1, number(page));
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(ids.size(), current * PAGE_SIZE); i++) {
            list.add(row(friends, user(friends, ids.get(i)), true));
        }
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("total_pages", totalPages);
        reply.addProperty("current_page", current);
        reply.add("friend_requests", requests);
        reply.add("friend_list", list);
        return reply;
    }

    /** Accepts (both become friends) or ignores (the request goes away) a pending request from friendid. */
    private static JsonObject respond(JsonObject friends, String userId, String friendId, String status) {
        JsonObject request = null;
        for (JsonObject r : requests(friends, "pending")) {
            if (r.get("from").getAsString().equals(friendId) && r.get("to").getAsString().equals(userId)) {
                request = r;
            }
        }
        if (request == null) {
            return StandInServer.fail("There is no pending friend request from this user.");
        }
        JsonObject from = user(friends, friendId);
        JsonObject reply;
        if (status.equals("accepted")) {
            request.addProperty("status", "accepted");
            JsonArray pair = new JsonArray();
            pair.add(friendId);
            pair.add(userId);
            friends.getAsJsonArray("friendships").add(pair);
            reply = StandInServer.ok("You and " + from.get("name").getAsString() + " are now friends.");
            reply.addProperty("response", "accepted");
        } else if (status.equals("ignore")) {
            request.addProperty("status", "ignored");
            reply = StandInServer.ok("The friend request of " + from.get("name").getAsString() + " has been ignored.");
            reply.addProperty("response", "ignored");
        } else {
            reply = StandInServer.fail("Unknown answer to a friend request.");
        }
        return reply;
    }

    /**
     * Stores a request from user_id to friendid. The app reads the reply's text: "already in your",
     * "user has declined", "already sent an invitation", "request has been sent".
     */
    private static JsonObject sendRequest(JsonObject friends, String userId, String friendId, String message) {
        JsonObject to = user(friends, friendId);
        if (user(friends, userId) == null || to == null || userId.equals(friendId)) {
            return StandInServer.fail("This user can't be added as a friend.");
        }
        if (friendIds(friends, userId).contains(friendId)) {
            return StandInServer.fail(to.get("name").getAsString() + " is already in your friend list.");
        }
        for (JsonObject r : requests(friends, null)) {
            String from = r.get("from").getAsString();
            String toId = r.get("to").getAsString();
            String state = r.get("status").getAsString();
            if (from.equals(userId) && toId.equals(friendId) && state.equals("pending")) {
                return StandInServer.fail("You have already sent an invitation to this user.");
            }
            if (from.equals(userId) && toId.equals(friendId) && state.equals("ignored")) {
                return StandInServer.fail("User has declined your previous request.");
            }
            if (from.equals(friendId) && toId.equals(userId) && state.equals("pending")) {
                return StandInServer.fail(to.get("name").getAsString() + " has already sent you a friend request: confirm it in My Friends.");
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("from", userId);
        request.addProperty("to", friendId);
        request.addProperty("message", message);
        request.addProperty("status", "pending");
        friends.getAsJsonArray("requests").add(request);
        return StandInServer.ok("Your friend request has been sent.");
    }

    /**
     * People the user may add: not the user, not a friend, no request pending either way; narrowed by
     * category_id, and by the filter's name (part of it), email, category (id) and city (id).
     */
    private static JsonObject suggestions(JsonObject friends, Map<String, String> form) {
        String userId = form.getOrDefault("user_id", "");
        if (user(friends, userId) == null) {
            return StandInServer.fail("Please log in to find friends.");
        }
        String name = form.getOrDefault("name", "").trim().toLowerCase(Locale.ENGLISH);
        String email = form.getOrDefault("email", "").trim();
        String city = form.getOrDefault("city", "");
        List<String> busy = friendIds(friends, userId);
        for (JsonObject r : requests(friends, "pending")) {
            if (r.get("from").getAsString().equals(userId)) {
                busy.add(r.get("to").getAsString());
            } else if (r.get("to").getAsString().equals(userId)) {
                busy.add(r.get("from").getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : friends.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = u.get("id").getAsString();
            if (id.equals(userId) || busy.contains(id)
                    || !inCategory(u, form.getOrDefault("category_id", ""))
                    || !inCategory(u, form.getOrDefault("category", ""))
                    || !u.get("name").getAsString().toLowerCase(Locale.ENGLISH).contains(name)
                    || (!email.isEmpty() && !u.get("email").getAsString().equalsIgnoreCase(email))
                    || (!city.isEmpty() && !u.get("city_id").getAsString().equals(city))) {
                continue;
            }
            list.add(row(friends, u, false));
        }
        if (list.size() == 0) {
            return StandInServer.fail("No one matches your search.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("suggested_friends", list);
        return reply;
    }

    /** Cities whose name holds the typed text, those starting with it first. */
    private static JsonObject searchAreas(JsonObject friends, String typed) {
        String text = typed.trim().toLowerCase(Locale.ENGLISH);
        JsonArray starting = new JsonArray();
        JsonArray inside = new JsonArray();
        for (JsonElement e : friends.getAsJsonArray("cities")) {
            String name = e.getAsJsonObject().get("city_name").getAsString().toLowerCase(Locale.ENGLISH);
            if (!text.isEmpty() && name.startsWith(text)) {
                starting.add(e.getAsJsonObject().deepCopy());
            } else if (!text.isEmpty() && name.contains(text)) {
                inside.add(e.getAsJsonObject().deepCopy());
            }
        }
        starting.addAll(inside);
        if (starting.size() == 0) {
            return StandInServer.fail("No city found.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("details", starting);
        return reply;
    }

    /** Another user's profile as seen by user_id: friendship state, city, two categories, recent activity. */
    private static JsonObject profile(JsonObject friends, String userId, String profileId) {
        JsonObject u = user(friends, profileId);
        if (u == null) {
            return StandInServer.fail("This profile is not available.");
        }
        int friendStatus = friendIds(friends, userId).contains(profileId) ? 1 : 2;
        String sentFrom = "0";
        for (JsonObject r : requests(friends, "pending")) {
            String from = r.get("from").getAsString();
            String to = r.get("to").getAsString();
            if ((from.equals(userId) && to.equals(profileId)) || (from.equals(profileId) && to.equals(userId))) {
                friendStatus = 0;
                sentFrom = from;
            }
        }
        JsonArray categories = u.getAsJsonArray("categories");
        JsonObject reply = StandInServer.ok("");
        reply.addProperty("id", profileId);
        reply.addProperty("name", u.get("name").getAsString());
        reply.addProperty("image", u.get("image").getAsString());
        reply.addProperty("city", cityName(friends, u));
        reply.addProperty("cat1", categories.size() > 0 ? categories.get(0).getAsString() : "");
        reply.addProperty("cat2", categories.size() > 1 ? categories.get(1).getAsString() : "");
        reply.addProperty("friend_status", friendStatus);
        reply.addProperty("sentfrom", number(sentFrom));
        reply.add("details", u.getAsJsonArray("activity").deepCopy());
        return reply;
    }

    // ---- state ----

    private static JsonObject user(JsonObject friends, String id) {
        return StandInServer.find(friends.getAsJsonArray("users"), "id", id);
    }

    /** The friends of a user, in the order the friendships were made. */
    private static List<String> friendIds(JsonObject friends, String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : friends.getAsJsonArray("friendships")) {
            JsonArray pair = e.getAsJsonArray();
            if (pair.get(0).getAsString().equals(userId)) {
                ids.add(pair.get(1).getAsString());
            } else if (pair.get(1).getAsString().equals(userId)) {
                ids.add(pair.get(0).getAsString());
            }
        }
        return ids;
    }

    /** The requests in a state (all when state is null). */
    private static List<JsonObject> requests(JsonObject friends, String state) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : friends.getAsJsonArray("requests")) {
            if (state == null || e.getAsJsonObject().get("status").getAsString().equals(state)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static boolean inCategory(JsonObject u, String categoryId) {
        if (categoryId.isEmpty()) {
            return true;
        }
        for (JsonElement e : u.getAsJsonArray("category_ids")) {
            if (e.getAsString().equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    private static String cityName(JsonObject friends, JsonObject u) {
        JsonObject city = StandInServer.find(friends.getAsJsonArray("cities"), "city_id", u.get("city_id").getAsString());
        return city == null ? "" : city.get("city_name").getAsString();
    }

    /** A user as a list row: id, name, city, image, categories[] (and status, online or not, for friends). */
    private static JsonObject row(JsonObject friends, JsonObject u, boolean withStatus) {
        JsonObject row = new JsonObject();
        row.addProperty("id", u.get("id").getAsString());
        row.addProperty("name", u.get("name").getAsString());
        row.addProperty("city", cityName(friends, u));
        row.addProperty("image", u.get("image").getAsString());
        row.add("categories", u.getAsJsonArray("categories").deepCopy());
        if (withStatus) {
            row.addProperty("status", u.get("online").getAsInt());
        }
        return row;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
