package standin;

/*
 * Stand-in backend actions for notifications, exam alerts and GK updates (section "notifications" of
 * data.json): a user's notifications with their read state and the bell's counter
 * (module_notification_services.php), exam alerts by category (exam_prep.php/list_notification) and
 * GK updates by date, heading and post (gk-updates.php).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NotificationActions {

    /** Rows per page of the notification list and of the exam alert list. */
    static final int PAGE_SIZE = 10;

    private NotificationActions() {
    }

    static void register(final StandInServer server) {
        datePosts(server.data().getAsJsonObject("notifications"));

        // ---- notifications ----

        server.on("module_notification_services.php/get_all_notification", form -> {
            JsonObject section = server.data().getAsJsonObject("notifications");
            List<JsonObject> mine = notificationsOf(section, form.getOrDefault("user_id", ""));
            if (mine.isEmpty()) {
                return StandInServer.fail("Sorry, no notifications as of now.");
            }
            Collections.sort(mine, (a, b) -> b.get("curDate").getAsString().compareTo(a.get("curDate").getAsString()));
            int totalPages = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            int page = pageOf(form);
            if (page > totalPages) {
                return StandInServer.fail("No more notifications.");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject n : mine.subList((page - 1) * PAGE_SIZE, Math.min(mine.size(), page * PAGE_SIZE))) {
                rows.add(row(n));
            }
            JsonObject reply = StandInServer.ok("");
            reply.addProperty("current_page", String.valueOf(page));
            reply.addProperty("total_page", totalPages);
            reply.add("data", rows);
            return reply;
        });
        server.on("module_notification_services.php/get_notification_detail", form -> {
            JsonObject section = server.data().getAsJsonObject("notifications");
            JsonObject n = notification(section, form.getOrDefault("user_id", ""), form.getOrDefault("notification_id", ""));
            if (n == null) {
                return StandInServer.fail("Notification not found.");
            }
            if (form.containsKey("read_status")) {
                n.addProperty("read_status", form.get("read_status"));
            }
            JsonObject reply = StandInServer.ok("");
            reply.addProperty("data", row(n).toString());
            return reply;
        });
        server.on("module_notification_services.php/get_notification_counter", form -> {
            JsonObject section = server.data().getAsJsonObject("notifications");
            int unread = 0;
            for (JsonObject n : notificationsOf(section, form.getOrDefault("user_id", ""))) {
                if ("0".equals(n.get("read_status").getAsString())) {
                    unread++;
                }
            }
            JsonObject reply = StandInServer.ok("");
            reply.addProperty("counter", unread);
            return reply;
        });

        // ---- exam alerts: a list by category, or one alert's page by rid ----

        server.on("exam_prep.php/list_notification", form -> {
            JsonObject section = server.data().getAsJsonObject("notifications");
            JsonArray alerts = section.getAsJsonArray("exam_alerts");
            if (form.containsKey("rid")) {
                JsonObject alert = StandInServer.find(alerts, "rid", form.get("rid"));
                if (alert == null) {
                    return StandInServer.fail("This exam alert is no longer available.");
                }
                JsonObject reply = StandInServer.ok("");
                reply.addProperty("data", alert.get("html").getAsString());
                return reply;
            }
            String category = form.getOrDefault("category_id", "");
            JsonObject grouped = StandInServer.find(section.getAsJsonArray("alert_categories"), "id", category);
            if (grouped != null) {
                JsonObject reply = StandInServer.ok("");
                reply.addProperty("listType", "expandable");
                reply.add("result", grouped.get("groups").deepCopy());
                return reply;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : alerts) {
                if (e.getAsJsonObject().get("category_id").getAsString().equals(category)) {
                    rows.add(e.getAsJsonObject());
                }
            }
            Collections.sort(rows, (a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
            int totalPages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = pageOf(form);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
                JsonObject item = new JsonObject();
                item.add("rid", rows.get(i).get("rid"));
                item.add("title", rows.get(i).get("title"));
                list.add(item);
            }
            JsonObject reply = StandInServer.ok(rows.isEmpty() ? "No exam alerts for this category." : "");
            reply.addProperty("listType", "list");
            reply.addProperty("current_page", String.valueOf(page));
            reply.addProperty("total_pages", totalPages);
            reply.add("alerts", list);
            return reply;
        });

        // ---- GK updates ----

        server.on("gk-updates.php", form -> {
            JsonObject section = server.data().getAsJsonObject("notifications");
            JsonArray posts = section.getAsJsonArray("gk_posts");
            JsonArray headings = section.getAsJsonArray("gk_headings");
            String action = form.getOrDefault("action", "");
            if (action.equals("singlePost")) {
                JsonObject post = StandInServer.find(posts, "id", form.getOrDefault("postId", ""));
                if (post == null) {
                    return StandInServer.fail("This post is no longer available.");
                }
                JsonObject body = new JsonObject();
                body.addProperty("share_link", server.baseUrl() + "/gk-updates/" + post.get("id").getAsString());
                body.add("headId", post.get("headId"));
                body.addProperty("html", "<h3>" + post.get("title").getAsString() + "</h3>" + post.get("html").getAsString());
                JsonObject reply = StandInServer.ok("");
                reply.add("gk_updates", body);
                return reply;
            }
            String key;
            String value;
            if (action.equals("dateWise")) {
                key = "date";
                value = form.getOrDefault("date", "");
            } else if (action.equals("headingWise")) {
                key = "headId";
                value = form.getOrDefault("headId", "");
            } else {
                return StandInServer.fail("Unknown action " + action);
            }
            JsonArray groups = new JsonArray();
            for (JsonElement h : headings) {
                JsonObject heading = h.getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement p : posts) {
                    JsonObject post = p.getAsJsonObject();
                    if (post.get("headId").getAsString().equals(heading.get("id").getAsString())
                            && post.get(key).getAsString().equals(value)) {
                        JsonObject item = new JsonObject();
                        item.add("id", post.get("id"));
                        item.add("title", post.get("title"));
                        item.addProperty("date", shownDate(post.get("date").getAsString()));
                        items.add(item);
                    }
                }
                if (items.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.add("id", heading.get("id"));
                    group.add("title", heading.get("title"));
                    group.add("gk_updates", items);
                    groups.add(group);
                }
            }
            if (groups.size() == 0) {
                return StandInServer.fail(action.equals("dateWise")
                        ? "No GK updates for <b>" + shownDate(value) + "</b>." : "No GK updates under this heading.");
            }
            JsonObject reply = StandInServer.ok("");
            reply.add("gk_updates", groups);
            return reply;
        });
    }

    /** The seed gives each post its age in days ("days_ago"); it becomes the post's yyyy-MM-dd date. */
    private static void datePosts(JsonObject section) {
        for (JsonElement p : section.getAsJsonArray("gk_posts")) {
            JsonObject post = p.getAsJsonObject();
            if (post.has("days_ago")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, -post.remove("days_ago").getAsInt());
                post.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()));
            }
        }
    }

    /** A yyyy-MM-dd date as the app shows it, "MMM dd, yyyy". */
    private static String shownDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    private static int pageOf(Map<String, String> form) {
        try {
            return Math.max(1, Integer.parseInt(form.getOrDefault("current_page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static List<JsonObject> notificationsOf(JsonObject section, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : section.getAsJsonArray("notifications")) {
            if (!userId.isEmpty() && e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                mine.add(e.getAsJsonObject());
            }
        }
        return mine;
    }

    private static JsonObject notification(JsonObject section, String userId, String id) {
        for (JsonObject n : notificationsOf(section, userId)) {
            if (n.get("notification_id").getAsString().equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** A notification as the app reads it; more_info goes out as JSON text. */
    private static JsonObject row(JsonObject n) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"notification_id", "title", "message", "notification_type", "curDate", "read_status"}) {
            row.addProperty(key, n.get(key).getAsString());
        }
        row.addProperty("more_info", n.get("more_info").toString());
        return row;
    }
}
