package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The account server (WebParams.PASSPORT_URL): tokens, logins by account and password or by mobile and SMS code, SMS
 * codes, logout. Users come from data/users.json; tokens and codes are kept in the tables "tokens" and "sms".
 */
final class AccountApi {
    private AccountApi() {
    }

    static final long TOKEN_LIFE_MS = 24L * 3600 * 1000;

    static void register() {
        StubServer.route("POST", "/caccount/token", r -> loginResult(newToken(null), null));
        StubServer.route("POST", "/caccount/login", AccountApi::login);
        StubServer.route("POST", "/caccount/quick/login", r -> {
            JSONObject body = r.json();
            String mobile = body.getString("mobile");
            if (!codeMatches(mobile, body.getString("code"))) return fail(1001, "验证码错误");
            JSONObject user = Data.find("users", "mobile", mobile);
            if (user == null) return fail(5155, "该手机号未绑定任何机构");
            return loginResult(newToken(user), user);
        });
        StubServer.route("PUT", "/user/code/sms/{mobile}", r -> {
            String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
            String mobile = r.param("mobile");
            Data.remove("sms", row -> mobile.equals(row.getString("mobile")));
            JSONObject row = new JSONObject();
            row.put("mobile", mobile);
            row.put("code", code);
            Data.add("sms", row);
            return ok();
        });
        StubServer.route("DELETE", "/caccount/logout", r -> {
            String token = r.param("token");
            Data.remove("tokens", row -> row.getString("token").equals(token));
            return loginResult(null, null);
        });
    }

    private static Object login(StubServer.Req r) {
        JSONObject body = r.json();
        JSONObject user = Data.find("users", "loginName", body.getString("loginName"));
        if (user == null || !user.getString("password").equals(body.getString("password"))) {
            return fail(1002, "账号或密码错误");
        }
        if (body.containsKey("mobile")) {
            if (!codeMatches(body.getString("mobile"), body.getString("code"))) return fail(1001, "验证码错误");
            user.put("mobile", body.getString("mobile"));
            user.put("needBind", false);
        } else if (user.getBooleanValue("needBind")) {
            return fail(5151, "请先绑定手机号");
        }
        return loginResult(newToken(user), user);
    }

    /** The SMS code last issued for this mobile; a code is used once. */
    static boolean codeMatches(String mobile, String code) {
        JSONObject row = Data.find("sms", "mobile", mobile);
        if (row == null || !row.getString("code").equals(code)) return false;
        Data.remove("sms", x -> x == row);
        return true;
    }

    /** Whose data a request's token reaches: the logged-in user's id, else the visitor's token itself. */
    static String ownerOf(String token) {
        JSONObject user = userOf(token);
        return user != null ? user.getString("userId") : "visitor:" + token;
    }

    /** A new visitor's token. */
    static String visitorToken() {
        return newToken(null).getString("token");
    }

    /** The logged-in user a token belongs to, or null (a visitor's token, or none). */
    static JSONObject userOf(String token) {
        JSONObject t = token == null ? null : Data.find("tokens", "token", token);
        return t == null || t.getString("userId") == null ? null : Data.find("users", "userId", t.getString("userId"));
    }

    private static JSONObject newToken(JSONObject user) {
        JSONObject t = new JSONObject();
        t.put("token", UUID.randomUUID().toString().replace("-", ""));
        t.put("userId", user == null ? null : user.getString("userId"));
        t.put("expired", System.currentTimeMillis() + TOKEN_LIFE_MS);
        Data.add("tokens", t);
        return t;
    }

    private static Object loginResult(JSONObject token, JSONObject user) {
        Map<String, Object> out = ok();
        if (token == null) return out;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", token.getString("token"));
        info.put("expired", token.getLongValue("expired"));
        info.put("isLogin", user != null);
        if (user != null) {
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("userId", user.getString("userId"));
            account.put("nick", user.getString("nick"));
            account.put("cipher", user.getString("password"));
            account.put("accoAccess", java.util.Collections.singletonMap("mobile", user.getString("mobile")));
            info.put("account", account);
            JSONObject org = Data.find("orgs", "atiak", user.getString("atiak"));
            if (org != null) info.put("appInfo", org);
        }
        out.put("result", info);
        return out;
    }

    static Map<String, Object> ok() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("errorCode", 0);
        out.put("errorText", "");
        return out;
    }

    static Map<String, Object> fail(int code, String text) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", false);
        out.put("errorCode", code);
        out.put("errorText", text);
        return out;
    }
}
