/*
 * Handlers hung on StandInServer by register read a request's form fields and answer with
 * StandInServer.ok or fail replies. They change the users array and the codes and resets objects
 * under data.json's account section in place. An account is found by its email, matched without
 * regard to case, or by its mobile number together with a country code, so one number can hold
 * several accounts; login tries each of them with the given password. A code waits under a
 * purpose:target key until takeCode matches it once and removes it. changePassword needs the
 * resets entry that a verified reset left for the account, and it removes that entry for each
 * account it changes.
 */
package standin;

/*
 * Stand-in for the backend's account actions (log in, sign up, mobile verification by code, forgot
 * password, social sign-in, log out). Users live in the "account" section of data.json; codes sent by
 * SMS or mail are written to the server log, where a person reads them.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountActions {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInServer server;

    private AccountActions(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        AccountActions a = new AccountActions(server);
        server.on("mode_test_questions.php/username_check", a::usernameCheck);
        server.on("exam_prep.php/login", a::login);
        server.on("exam_prep.php/signup", a::signup);
        server.on("exam_prep.php/send_code", a::sendCode);
        server.on("exam_prep.php/verify_resend_code", a::verifyCode);
        server.on("exam_prep.php/social_login", a::socialLogin);
        server.on("exam_prep.php/logout", a::logout);
        server.on("module_forgot_password.php/forgot_password", a::forgotPassword);
        server.on("module_forgot_password.php/send_code", a::resetSendCode);
        server.on("module_forgot_password.php/verify_resend_code", a::resetVerifyCode);
        server.on("module_forgot_password.php/mobile_verify_fcm", a::resetVerifyFirebase);
        server.on("module_forgot_password.php/change_password", a::changePassword);
    }

    // ---- state ----

    private JsonObject account() {
        return server.data().getAsJsonObject("account");
    }

    private JsonArray users() {
        return account().getAsJsonArray("users");
    }

    /** Pending codes by purpose and target, e.g. "verify:502:+919988776655" or "reset:arjun@example.com". */
    private JsonObject codes() {
        if (!account().has("codes")) {
            account().add("codes", new JsonObject());
        }
        return account().getAsJsonObject("codes");
    }

    /** Accounts whose password may be reset, by beta_id, once a reset code was verified: the ids verified together. */
    private JsonObject resets() {
        if (!account().has("resets")) {
            account().add("resets", new JsonObject());
        }
        return account().getAsJsonObject("resets");
    }

    private JsonObject user(String userId) {
        return StandInServer.find(users(), "user_id", userId);
    }

    /** An account is paid while it holds a paid order (PurchaseActions.holds). */
    private boolean paid(JsonObject u) {
        return PurchaseActions.holds(server, str(u, "user_id"), null);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String field(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    private static boolean isEmail(String value) {
        return value.contains("@");
    }

    /** Accounts of an email address, or of a mobile number (with its country code; "" or "+91" for India). */
    private List<JsonObject> accountsOf(String value, String isdCode) {
        List<JsonObject> found = new ArrayList<>();
        String isd = isdCode.isEmpty() ? "+91" : isdCode;
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (isEmail(value) ? str(u, "email").equalsIgnoreCase(value)
                    : str(u, "mobile").equals(value) && str(u, "isd_code").equals(isd)) {
                found.add(u);
            }
        }
        return found;
    }

    private String newCode(String key, int digits, String sentTo) {
        String code = String.format("%0" + digits + "d", RANDOM.nextInt((int) Math.pow(10, digits)));
        codes().addProperty(key, code);
        StandInServer.log((isEmail(sentTo) ? "mail to " : "SMS to ") + sentTo + ": your verification code is " + code);
        return code;
    }

    private boolean takeCode(String key, String code) {
        if (!codes().has(key) || !codes().get(key).getAsString().equals(code)) {
            return false;
        }
        codes().remove(key);
        return true;
    }

    /** The reply of login and social_login: the account and the app settings. */
    private JsonObject loginReply(JsonObject u, String message) {
        JsonObject settings = account().getAsJsonObject("settings");
        JsonObject reply = StandInServer.ok(message);
        reply.add("currency_symbol", settings.get("currency_symbol"));
        reply.add("currency_type", settings.get("currency_type"));
        reply.add("module_type", settings.get("module_type"));
        reply.addProperty("user_id", str(u, "user_id"));
        reply.addProperty("beta_id", str(u, "user_id"));
        reply.addProperty("profile_pic", str(u, "profile_pic"));
        reply.addProperty("image", str(u, "profile_pic"));
        reply.addProperty("name", str(u, "name"));
        reply.addProperty("email", str(u, "email"));
        reply.addProperty("phone", str(u, "mobile"));
        reply.addProperty("description", str(u, "description"));
        reply.add("jsoncount", settings.get("jsoncount"));
        reply.add("update_category", settings.get("update_category"));
        reply.add("show_refer", settings.get("show_refer"));
        reply.addProperty("mobile_verification", u.get("mobile_verification").getAsInt());
        return reply;
    }

    // ---- log in ----

    private JsonObject usernameCheck(Map<String, String> form) {
        String username = field(form, "username");
        List<JsonObject> found = accountsOf(username, "+91");
        if (found.isEmpty()) {
            return StandInServer.fail("We could not find an account for <b>" + username + "</b>. Create a new account to continue.");
        }
        JsonObject reply = StandInServer.ok(found.size() == 1 ? "Welcome back, " + str(found.get(0), "name") + ". Enter your password."
                : "This mobile number holds " + found.size() + " accounts. Enter the password of yours.");
        reply.addProperty("username", isEmail(username) ? username.toLowerCase() : username);
        reply.addProperty("type", isEmail(username) ? "email" : "mobile");
        return reply;
    }

    private JsonObject login(Map<String, String> form) {
        String password = field(form, "password");
        for (JsonObject u : accountsOf(field(form, "user_name"), "+91")) {
            if (!password.isEmpty() && str(u, "password").equals(password)) {
                u.addProperty("reg_id", field(form, "regId"));
                return loginReply(u, "You are logged in.");
            }
        }
        return StandInServer.fail("Invalid username/password");
    }

    private JsonObject logout(Map<String, String> form) {
        JsonObject u = user(field(form, "user_id"));
        if (u == null) {
            return StandInServer.fail("Invalid Argument");
        }
        u.remove("reg_id");
        return StandInServer.ok("You have been logged out.");
    }

    // ---- sign up and mobile verification ----

    private JsonObject signup(Map<String, String> form) {
        String name = field(form, "name");
        String email = field(form, "email").toLowerCase();
        String mobile = field(form, "mobile");
        String isd = field(form, "isd_code").isEmpty() ? "+91" : field(form, "isd_code");
        String password = field(form, "password");
        if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6) {
            return StandInServer.fail("Please fill in your name, a valid email address and a password of at least 6 characters.");
        }
        if (!mobile.matches("[0-9]{10}")) {
            return StandInServer.fail("Please enter a valid 10 digit mobile number.");
        }
        if (!accountsOf(email, "").isEmpty()) {
            return StandInServer.fail("An account with <b>" + email + "</b> already exists. Please log in.");
        }
        int next = 0;
        for (JsonElement e : users()) {
            next = Math.max(next, e.getAsJsonObject().get("user_id").getAsInt());
        }
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(next + 1));
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("isd_code", isd);
        u.addProperty("mobile", mobile);
        u.addProperty("mobile_verification", 0);
        u.addProperty("gender", "");
        u.addProperty("profile_pic", "");
        u.addProperty("description", "");
        u.add("socials", new JsonArray());
        u.addProperty("refer_id", field(form, "refer_id"));
        u.addProperty("reg_id", field(form, "regId"));
        users().add(u);
        newCode("verify:" + str(u, "user_id") + ":" + isd + mobile, 4, isd + mobile);
        JsonObject settings = account().getAsJsonObject("settings");
        JsonObject reply = StandInServer.ok("Your account has been created. Enter the code sent to " + isd + mobile + ".");
        reply.add("currency_symbol", settings.get("currency_symbol"));
        reply.add("currency_type", settings.get("currency_type"));
        reply.addProperty("user_id", str(u, "user_id"));
        return reply;
    }

    private JsonObject sendCode(Map<String, String> form) {
        JsonObject u = user(field(form, "user_id"));
        String phone = field(form, "phone");
        String isd = field(form, "isd_code").isEmpty() ? "+91" : field(form, "isd_code");
        if (u == null) {
            return StandInServer.fail("Please log in again.");
        }
        if (!phone.matches("[0-9]{10}")) {
            return StandInServer.fail("Please enter a valid mobile number.");
        }
        newCode("verify:" + str(u, "user_id") + ":" + isd + phone, 4, isd + phone);
        return StandInServer.ok("A verification code has been sent to " + isd + phone + ".");
    }

    private JsonObject verifyCode(Map<String, String> form) {
        JsonObject u = user(field(form, "user_id"));
        String phone = field(form, "phone");
        String isd = field(form, "isd_code").isEmpty() ? "+91" : field(form, "isd_code");
        if (u == null || !takeCode("verify:" + str(u, "user_id") + ":" + isd + phone, field(form, "code"))) {
            return StandInServer.fail("The verification code is not correct. Please try again.");
        }
        u.addProperty("isd_code", isd);
        u.addProperty("mobile", phone);
        u.addProperty("mobile_verification", 1);
        return StandInServer.ok("Your mobile number has been verified.");
    }

    // ---- social sign-in ----

    private JsonObject socialLogin(Map<String, String> form) {
        String type = field(form, "social_type");
        String socialId = field(form, "social_id");
        String email = field(form, "email").toLowerCase();
        if (socialId.isEmpty() || type.isEmpty()) {
            return StandInServer.fail("Invalid Argument");
        }
        JsonObject u = null;
        for (JsonElement e : users()) {
            if (find(e.getAsJsonObject().getAsJsonArray("socials"), type, socialId) != null) {
                u = e.getAsJsonObject();
            }
        }
        if (u == null && !email.isEmpty() && !accountsOf(email, "").isEmpty()) {
            u = accountsOf(email, "").get(0);
        }
        if (u == null) {
            if (email.isEmpty()) {
                return StandInServer.fail("Your " + type + " account shares no email address. Please sign up with your email.");
            }
            int next = 0;
            for (JsonElement e : users()) {
                next = Math.max(next, e.getAsJsonObject().get("user_id").getAsInt());
            }
            u = new JsonObject();
            u.addProperty("user_id", String.valueOf(next + 1));
            u.addProperty("name", field(form, "name"));
            u.addProperty("email", email);
            u.addProperty("password", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
            u.addProperty("isd_code", "+91");
            u.addProperty("mobile", "");
            u.addProperty("mobile_verification", 0);
            u.addProperty("gender", field(form, "gender"));
            u.addProperty("profile_pic", "");
            u.addProperty("description", "");
            u.add("socials", new JsonArray());
            u.addProperty("refer_id", field(form, "refer_id"));
            users().add(u);
        }
        if (find(u.getAsJsonArray("socials"), type, socialId) == null) {
            JsonObject link = new JsonObject();
            link.addProperty("type", type);
            link.addProperty("id", socialId);
            u.getAsJsonArray("socials").add(link);
        }
        u.addProperty("reg_id", field(form, "regId"));
        JsonObject reply = loginReply(u, "You are logged in.");
        reply.addProperty("password", str(u, "password"));
        return reply;
    }

    private static JsonObject find(JsonArray socials, String type, String id) {
        for (JsonElement s : socials) {
            if (str(s.getAsJsonObject(), "type").equals(type) && str(s.getAsJsonObject(), "id").equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- forgot password ----

    private JsonObject forgotPassword(Map<String, String> form) {
        String value = field(form, "username");
        String isd = field(form, "isd_code");
        List<JsonObject> found = accountsOf(value, isd);
        if (found.isEmpty()) {
            return StandInServer.fail("No account is registered with " + (isEmail(value) ? value : isd + value) + ".");
        }
        // Numbers outside India are verified by the app through Firebase; the server sends no SMS there.
        if (isEmail(value) || isd.isEmpty() || isd.equals("+91")) {
            newCode("reset:" + value.toLowerCase(), 4, isEmail(value) ? value : "+91" + value);
        }
        JsonObject reply = StandInServer.ok("A verification code has been sent to " + (isEmail(value) ? value : isd + value) + ".");
        reply.addProperty("user_id", found.get(0).get("user_id").getAsInt());
        return reply;
    }

    private JsonObject resetSendCode(Map<String, String> form) {
        String value = field(form, "phone");
        List<JsonObject> found = accountsOf(value, field(form, "isd_code"));
        if (found.isEmpty() || !found.contains(user(field(form, "user_id")))) {
            return StandInServer.fail("No account is registered with " + value + ".");
        }
        String isd = field(form, "isd_code").isEmpty() ? "+91" : field(form, "isd_code");
        newCode("reset:" + value.toLowerCase(), 4, isEmail(value) ? value : isd + value);
        return StandInServer.ok("A verification code has been sent to " + (isEmail(value) ? value : isd + value) + ".");
    }

    private JsonObject resetVerifyCode(Map<String, String> form) {
        String value = field(form, "username");
        List<JsonObject> found = accountsOf(value, field(form, "isd_code"));
        if (found.isEmpty() || !takeCode("reset:" + value.toLowerCase(), field(form, "code"))) {
            return StandInServer.fail("The verification code is not correct. Please try again.");
        }
        return linkedAccounts(found);
    }

    /** The uid the Firebase phone stand-in gives the user of a number. */
    static String firebaseUid(String phoneNumber) {
        return UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
    }

    private JsonObject resetVerifyFirebase(Map<String, String> form) {
        String mobile = field(form, "mobile");
        String isd = field(form, "isd_code");
        List<JsonObject> found = accountsOf(mobile, isd);
        if (found.isEmpty() || !field(form, "uid").equals(firebaseUid(isd + mobile))) {
            return StandInServer.fail("This mobile number could not be verified.");
        }
        return linkedAccounts(found);
    }

    /** The accounts a verified email or number holds; each may now have its password reset. */
    private JsonObject linkedAccounts(List<JsonObject> found) {
        JsonObject reply = StandInServer.ok("Verified.");
        JsonArray logos = new JsonArray();
        JsonArray details = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject u : found) {
            ids.add(str(u, "user_id"));
        }
        for (JsonObject u : found) {
            if (!str(u, "profile_pic").isEmpty()) {
                JsonObject logo = new JsonObject();
                logo.addProperty("image", str(u, "profile_pic"));
                logos.add(logo);
            }
            JsonObject d = new JsonObject();
            d.addProperty("username", str(u, "email"));
            d.addProperty("name", str(u, "name"));
            d.addProperty("logo", str(u, "profile_pic"));
            d.addProperty("beta_id", str(u, "user_id"));
            d.addProperty("paid", paid(u) ? 1 : 0);
            details.add(d);
            resets().add(str(u, "user_id"), ids);
        }
        reply.add("logos", logos);
        reply.add("details", details);
        return reply;
    }

    private JsonObject changePassword(Map<String, String> form) {
        String betaId = field(form, "beta_id");
        String password = field(form, "password");
        JsonObject u = user(betaId);
        if (u == null || !resets().has(betaId)) {
            return StandInServer.fail("Please verify your mobile number or email address first.");
        }
        if (password.length() < 6) {
            return StandInServer.fail("Password must be at least 6 characters long.");
        }
        // A paid account is reset alone; otherwise every unpaid account verified with it is reset too.
        List<JsonObject> changed = new ArrayList<>();
        changed.add(u);
        if (!paid(u)) {
            for (JsonElement id : resets().getAsJsonArray(betaId)) {
                JsonObject other = user(id.getAsString());
                if (other != u && !paid(other)) {
                    changed.add(other);
                }
            }
        }
        for (JsonObject c : changed) {
            c.addProperty("password", password);
            resets().remove(str(c, "user_id"));
        }
        return StandInServer.ok("Your password has been changed. Please log in with your new password.");
    }
}
