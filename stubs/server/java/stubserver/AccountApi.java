/*
 * Binds HTTP routes on StubServer to handlers that read and change the rows Data keeps under
 * users, orgs, regions, rdcards, appversions, tokens and sms, and every reply map starts with the
 * success, errorCode and errorText fields from ok() or fail(). Each login adds a token row holding
 * the user's id (null for a visitor) and an expiry 24 hours ahead, and userOf maps a token back to
 * its user for the edit, check and binding routes. A code must first be issued by PUT
 * user/code/sms, which replaces the mobile's earlier code, and codeMatches deletes it after one
 * correct use.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * The account server (WebParams.PASSPORT_URL): tokens, logins by account and password, by mobile and SMS code and by
 * reader card (the card login web page), SMS codes, register, identity checks, profile edits, password reset, mobile
 * binding, logout; the organisations (by region, by name, the default one) and the region tree; the app version check
 * (WebParams.SERVER_URL) and the update package it names.
 * Users come from data/users.json, organisations from data/orgs.json, regions from data/regions.json (flat rows, the
 * tree is built from parentId), reader cards from data/rdcards.json, app versions from data/appversions.json; tokens
 * and codes are kept in the tables "tokens" and "sms".
 */
final class AccountApi {
    private AccountApi() {
    }

    static final long TOKEN_LIFE_MS = 24L * 3600 * 1000;

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** Account names and nicknames: letters, digits, underscore, CJK, 4 to 16 characters. */
    private static final Pattern NAME = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{4,16}$");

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
            String mobile = r.param("mobile");
            if (!MOBILE.matcher(mobile).matches()) return fail(1008, "手机号格式不正确");
            String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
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
        StubServer.route("POST", "/caccount/register", AccountApi::registerUser);
        StubServer.route("POST", "/user/loginName/check", r -> {
            JSONObject user = userOf(r.param("token"));
            if (user == null) return fail(1010, "请先登录");
            JSONObject body = r.json();
            if (!user.getString("loginName").equals(body.getString("loginName"))
                    || !user.getString("password").equals(body.getString("password"))) {
                return fail(1002, "账号或密码错误");
            }
            return ok();
        });
        StubServer.route("POST", "/user/mobile/check", r -> {
            JSONObject user = userOf(r.param("token"));
            if (user == null) return fail(1010, "请先登录");
            JSONObject body = r.json();
            String mobile = user.getString("mobile");
            if (mobile == null || mobile.isEmpty() || !mobile.equals(body.getString("mobile"))) {
                return fail(1009, "手机号与绑定的不一致");
            }
            if (!codeMatches(body.getString("mobile"), body.getString("code"))) return fail(1001, "验证码错误");
            return ok();
        });
        StubServer.route("POST", "/user/edit", AccountApi::editUser);
        StubServer.route("POST", "/user/password", r -> {
            JSONObject body = r.json();
            String mobile = body.getString("mobile");
            JSONObject user = mobile == null || mobile.isEmpty() ? null : Data.find("users", "mobile", mobile);
            if (user == null) return fail(5155, "该手机号未绑定任何账号");
            if (!validPassword(body.getString("password"))) return fail(1005, "密码须为6-16位");
            if (!codeMatches(mobile, body.getString("code"))) return fail(1001, "验证码错误");
            user.put("password", body.getString("password"));
            return ok();
        });
        StubServer.route("POST", "/auth/binding", r -> bindMobile(userOf(r.param("token")), r.json(), true));
        StubServer.route("POST", "/user/mobile/edit", r -> bindMobile(userOf(r.param("token")), r.json(), false));
        StubServer.route("POST", "/thirdparty/pwd", r -> {
            JSONObject t = r.param("token") == null ? null : Data.find("tokens", "token", r.param("token"));
            JSONObject card = t == null || t.getString("cardNo") == null ? null : Data.find("rdcards", "cardNo", t.getString("cardNo"));
            if (card == null) return fail(1010, "请先使用读者证登录");
            JSONObject body = r.json();
            if (!card.getString("password").equals(body.getString("oldPassword"))) return fail(1004, "原密码错误");
            if (!validPassword(body.getString("newPassword"))) return fail(1005, "新密码须为6-16位");
            card.put("password", body.getString("newPassword"));
            return ok();
        });

        // organisations and regions
        StubServer.route("GET", "/app/area/list", r -> {
            Map<String, Object> out = ok();
            out.put("list", regionTree(0));
            return out;
        });
        StubServer.route("GET", "/app/list/{areaId}", r -> {
            List<Integer> areas = new ArrayList<>();
            areas.add(r.intParam("areaId", -1));
            for (int i = 0; i < areas.size(); i++) {
                int parent = areas.get(i);
                for (JSONObject child : Data.where("regions", x -> x.getIntValue("parentId") == parent)) {
                    areas.add(child.getIntValue("id"));
                }
            }
            return orgList(Data.where("orgs", o -> areas.contains(o.getIntValue("areaId"))));
        });
        StubServer.route("GET", "/app/search", r -> {
            String name = r.param("name", "").trim();
            return orgList(name.isEmpty() ? Collections.<JSONObject>emptyList()
                    : Data.where("orgs", o -> o.getString("name").contains(name)));
        });
        StubServer.route("GET", "/app/default", r -> {
            Map<String, Object> out = ok();
            List<JSONObject> rows = Data.where("orgs", o -> o.getBooleanValue("isDefault"));
            out.put("object", rows.isEmpty() ? null : org(rows.get(0)));
            return out;
        });

        // the app version check (on WebParams.SERVER_URL) and the package it names
        StubServer.route("POST", "/app/cmpt/version/mobileandroidcurrent", r -> {
            JSONObject latest = null;
            for (JSONObject v : Data.where("appversions", x -> true)) {
                if (latest == null || v.getLongValue("buildNo") > latest.getLongValue("buildNo")) latest = v;
            }
            Map<String, Object> out = ok();
            if (latest != null) {
                Map<String, Object> object = new LinkedHashMap<>();
                for (String key : new String[]{"id", "version", "buildNo", "desc", "forceUpdate", "downloadUrl", "updateUrl"}) {
                    object.put(key, latest.get(key));
                }
                out.put("object", object);
            }
            return out;
        });
        StubServer.route("GET", "/files/app/{name}", r -> new File(StubServer.DIR, "files/app/" + r.param("name")));

        // the reader-card login page (WebParams.RDCARD_HOME_URL): a form; a good card number and password lead the
        // page to its own address with readers=mobile&token=<the LoginResult JSON in URL-safe base64>
        StubServer.route("GET", "/jjtheme/readCardLogin/index.html", r -> html(cardForm("")));
        StubServer.route("GET", "/jjtheme/readCardLogin/index2.html", r -> html(cardForm("")));
        StubServer.route("POST", "/jjtheme/readCardLogin/login", AccountApi::cardLogin);
    }

    private static Object login(StubServer.Req r) {
        JSONObject body = r.json();
        JSONObject user = Data.find("users", "loginName", body.getString("loginName"));
        if (user == null || !user.getString("password").equals(body.getString("password"))) {
            return fail(1002, "账号或密码错误");
        }
        if (body.containsKey("mobile")) {
            String mobile = body.getString("mobile");
            JSONObject other = Data.find("users", "mobile", mobile);
            if (other != null && other != user) return fail(1011, "该手机号已绑定其他账号");
            if (!codeMatches(mobile, body.getString("code"))) return fail(1001, "验证码错误");
            user.put("mobile", mobile);
            user.put("needBind", false);
        } else if (user.getBooleanValue("needBind")) {
            return fail(5151, "请先绑定手机号");
        }
        return loginResult(newToken(user), user);
    }

    private static Object registerUser(StubServer.Req r) {
        JSONObject org = Data.find("orgs", "atiak", r.param("atiak"));
        if (org == null) return fail(1006, "请选择所属机构");
        JSONObject body = r.json();
        String loginName = body.getString("loginName");
        String password = body.getString("password");
        if (loginName == null || !NAME.matcher(loginName).matches()) return fail(1007, "账号须为4-16位中文、字母、数字或下划线");
        if (!validPassword(password)) return fail(1005, "密码须为6-16位");
        if (Data.find("users", "loginName", loginName) != null) return fail(1012, "该账号已被注册");
        long id = 10000;
        for (JSONObject u : Data.where("users", x -> true)) id = Math.max(id, u.getLongValue("userId"));
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(id + 1));
        user.put("loginName", loginName);
        user.put("password", password);
        user.put("nick", loginName);
        user.put("mobile", "");
        user.put("atiak", org.getString("atiak"));
        user.put("needBind", false);
        Data.add("users", user);
        return ok();
    }

    /** POST user/edit: {"nick"} or {"oldPassword","newPassword"}; answers a LoginResult with the same token. */
    private static Object editUser(StubServer.Req r) {
        String token = r.param("token");
        JSONObject user = userOf(token);
        if (user == null) return fail(1010, "请先登录");
        JSONObject body = r.json();
        if (body.containsKey("nick")) {
            String nick = body.getString("nick");
            if (nick == null || !NAME.matcher(nick).matches()) return fail(1003, "昵称须为4-16位中文、字母、数字或下划线");
            user.put("nick", nick);
        } else {
            if (!user.getString("password").equals(body.getString("oldPassword"))) return fail(1004, "原密码错误");
            if (!validPassword(body.getString("newPassword"))) return fail(1005, "新密码须为6-16位");
            user.put("password", body.getString("newPassword"));
        }
        return loginResult(Data.find("tokens", "token", token), user);
    }

    /** auth/binding (a reader-card login binds its first mobile) and user/mobile/edit (a new mobile). */
    private static Object bindMobile(JSONObject user, JSONObject body, boolean first) {
        if (user == null) return fail(1010, "请先登录");
        String mobile = body.getString("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) return fail(1008, "手机号格式不正确");
        if (!first && mobile.equals(user.getString("mobile"))) return fail(1013, "新手机号与原手机号相同");
        JSONObject other = Data.find("users", "mobile", mobile);
        if (other != null && other != user) return fail(1011, "该手机号已绑定其他账号");
        if (!codeMatches(mobile, body.getString("code"))) return fail(1001, "验证码错误");
        user.put("mobile", mobile);
        user.put("needBind", false);
        return ok();
    }

    private static Object cardLogin(StubServer.Req r) {
        JSONObject card = Data.find("rdcards", "cardNo", r.param("cardNo", ""));
        if (card == null || !card.getString("password").equals(r.param("password"))) {
            return html(cardForm("读者证号或密码错误"));
        }
        JSONObject user = Data.find("users", "userId", card.getString("userId"));
        JSONObject token = newToken(user);
        token.put("cardNo", card.getString("cardNo"));
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>) loginResult(token, user);
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) result.get("result");
        info.put("isRdCard", true);
        info.put("sxft", card.getBooleanValue("sxft"));
        String encoded = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
        String target = "http://" + r.host + "/jjtheme/readCardLogin/index.html?readers=mobile&token=" + encoded;
        return html("<p><a id=\"next\" href=\"" + target + "\">登录成功</a></p>"
                + "<script>location.href=document.getElementById('next').href;</script>");
    }

    private static String cardForm(String error) {
        return "<h3>读者证登录</h3><p>" + error + "</p>"
                + "<form method=\"post\" action=\"/jjtheme/readCardLogin/login\">"
                + "<input name=\"cardNo\" placeholder=\"读者证号\"/><input name=\"password\" type=\"password\"/>"
                + "<button type=\"submit\">登录</button></form>";
    }

    private static byte[] html(String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /** The regions under parent as RegionInfo rows, each with its children. */
    private static List<Map<String, Object>> regionTree(int parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject row : Data.where("regions", x -> x.getIntValue("parentId") == parent)) {
            Map<String, Object> region = new LinkedHashMap<>(row);
            region.put("children", regionTree(row.getIntValue("id")));
            out.add(region);
        }
        return out;
    }

    private static Object orgList(List<JSONObject> rows) {
        List<Object> list = new ArrayList<>();
        for (JSONObject row : rows) list.add(org(row));
        Map<String, Object> out = ok();
        out.put("list", list);
        return out;
    }

    /** An organisation as OrgInfo reads it. */
    private static Map<String, Object> org(JSONObject row) {
        Map<String, Object> org = new LinkedHashMap<>();
        for (String key : new String[]{"name", "atiak", "shId", "firstName"}) org.put(key, row.get(key));
        return org;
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

    /** A LoginResult: the token, its deadline and, for a user, the account (never the password) and organisation. */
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
            account.put("accoAccess", Collections.singletonMap("mobile", user.getString("mobile")));
            info.put("account", account);
            JSONObject org = Data.find("orgs", "atiak", user.getString("atiak"));
            if (org != null) info.put("appInfo", org(org));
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
