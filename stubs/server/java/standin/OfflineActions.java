package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The offline area's actions: a product's notes (PDF) and videos, listed by test_list with feature_type 2 and 1
 * (TestActions hands those requests here), the PDF files themselves, and a similar test generated from a taken one
 * (CreaTest/gensetSimilarSoftware.php). Materials live in the "offline" section of data.json; a YouTube video's
 * thumbnail is the placeholder stubs/server/images/video_thumbnail.png.
 */
final class OfflineActions {

    private final StandInServer server;

    private OfflineActions(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        OfflineActions actions = new OfflineActions(server);
        server.on("gensetSimilarSoftware.php", actions::similarTest);
        for (JsonElement e : actions.materials()) {
            final JsonObject m = e.getAsJsonObject();
            if (m.has("pdf_text")) {
                server.page(m.get("file").getAsString(), form -> pdf(m.get("pdf_text").getAsString()));
            }
            String link = m.has("link") ? m.get("link").getAsString() : "";
            if (link.contains("youtube.com/watch?v=")) {
                // standing in for img.youtube.com: the video's thumbnail at /vi/ID/0.jpg
                server.file("/vi/" + link.substring(link.indexOf("v=") + 2) + "/0.jpg", server.file("/images/video_thumbnail.png"));
            }
        }
    }

    private JsonArray materials() {
        JsonObject section = server.data().getAsJsonObject("offline");
        return section.has("materials") ? section.getAsJsonArray("materials") : new JsonArray();
    }

    /** test_list with feature_type: the product's notes (2) or videos (1). */
    static JsonObject materials(StandInServer server, Map<String, String> form) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : new OfflineActions(server).materials()) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("product_id").getAsString().equals(form.get("prod_id"))
                    || !m.get("feature_type").getAsString().equals(form.get("feature_type"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", m.get("id").getAsString());
            row.addProperty("name", m.get("name").getAsString());
            row.addProperty("unlocked", m.get("unlocked").getAsInt());
            // a note is a file on this server; a video keeps its own address
            row.addProperty("link", m.has("file") ? server.baseUrl() + "/" + m.get("file").getAsString() : m.get("link").getAsString());
            if (m.has("author_name")) {
                row.addProperty("author_name", m.get("author_name").getAsString());
            }
            rows.add(row);
        }
        if (rows.size() == 0) {
            return StandInServer.fail("Nothing has been added here yet.");
        }
        JsonObject reply = StandInServer.ok("");
        reply.add("test_list", rows);
        return reply;
    }

    /** A one-page PDF showing the text (7-bit, so it travels as a page). */
    private static String pdf(String text) {
        String stream = "BT /F1 18 Tf 40 760 Td (" + text.replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString();
    }

    /**
     * A new test with the same sections (and questions) as the taken one, added to the tests of its product, which
     * the app then opens through TestInfo like any other test. It is free or paid as the taken one is, and is made
     * only for a user who may take that one.
     */
    private JsonObject similarTest(Map<String, String> form) {
        JsonObject tests = server.data().getAsJsonObject("tests");
        JsonObject original = StandInServer.find(tests.getAsJsonArray("tests"), "id", form.getOrDefault("testids", ""));
        if (original == null) {
            JsonObject reply = StandInServer.fail("");
            reply.addProperty("msg", "A similar test cannot be made for this test.");
            return reply;
        }
        if (!TestActions.unlocked(server, original, form.getOrDefault("user_id", ""))) {
            JsonObject reply = StandInServer.fail("");
            reply.addProperty("msg", "Buy a plan to take a test similar to this one.");
            return reply;
        }
        JsonObject section = server.data().getAsJsonObject("offline");
        int next = section.has("next_similar_id") ? section.get("next_similar_id").getAsInt() : 9801;
        section.addProperty("next_similar_id", next + 1);
        JsonObject similar = original.deepCopy();
        similar.addProperty("id", String.valueOf(next));
        similar.addProperty("name", "Similar to " + original.get("name").getAsString());
        // the image zip is served under the original's id only
        similar.remove("images");
        similar.addProperty("generated_for", form.getOrDefault("user_id", ""));
        similar.getAsJsonObject("content").addProperty("test_name", similar.get("name").getAsString());
        tests.getAsJsonArray("tests").add(similar);

        JsonObject reply = StandInServer.ok("");
        reply.addProperty("handle", 1);
        reply.addProperty("testid", similar.get("id").getAsString());
        reply.addProperty("lang", similar.get("lang").getAsInt());
        reply.addProperty("isMock", similar.get("isMock").getAsInt());
        reply.addProperty("msg", "A similar test has been made.");
        return reply;
    }
}
