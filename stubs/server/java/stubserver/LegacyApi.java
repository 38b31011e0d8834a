package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the old screens ask: the cloud audio detail and the banner activity of the old web store (WebParams
 * CLOUD_AUDIO_DETAIL, GET_ACTIVE_MSG; the token, episode detail and episode list are BookApi's and NoticeApi's), the
 * personal centre's audio episodes and download addresses (interface/abookshelf/audio/...), the chapter and book
 * files of the old download manager, and the pages of the old web screens (cloud library, personal centre) with
 * download links in the forms those screens catch.
 */
final class LegacyApi {
    private LegacyApi() {
    }

    static void register() {
        StubServer.route("GET", "*/openapi/audio/detail", r -> {
            JSONObject audio = Data.find("audios", "shId", r.param("audioShId"));
            if (audio == null) return AccountApi.fail(404, "有声书不存在");
            JSONObject o = new JSONObject();
            for (String key : new String[]{"id", "shId", "name", "coverImgUrl", "author", "intro"}) {
                o.put(key, audio.getString(key));
            }
            return result("object", o);
        });
        StubServer.route("GET", "*/openapi/banner/getActivityByBannerId", r -> {
            JSONObject banner = Data.find("banners", "id", r.param("bannerId"));
            if (banner == null) return AccountApi.fail(404, "活动不存在");
            JSONObject o = new JSONObject();
            o.put("id", banner.getString("id"));
            o.put("name", banner.getString("name"));
            o.put("describe", banner.getString("name") + "，详见活动页面：" + banner.getString("url"));
            o.put("statusValue", "1");
            o.put("statusText", "进行中");
            return result("object", o);
        });

        // The personal centre (mobile.library.example): an audio book's episodes and their download addresses.
        StubServer.route("GET", "*/interface/abookshelf/audio/{audioId}/episodes", r -> {
            String audioId = r.param("audioId");
            if (Data.find("audios", "id", audioId) == null) return AccountApi.fail(404, "有声书不存在");
            List<Object> list = new ArrayList<>();
            for (JSONObject e : episodesOf(audioId)) {
                JSONObject o = new JSONObject();
                o.put("id", e.getString("id"));
                o.put("audioId", e.getString("audioId"));
                o.put("name", e.getString("name"));
                list.add(o);
            }
            Map<String, Object> out = result("object", java.util.Collections.singletonMap("id", audioId));
            out.put("list", list);
            return out;
        });
        StubServer.route("GET", "*/interface/abookshelf/audio/{audioId}/downloadurl/{episodeId}",
                r -> downloadUrls(r, r.param("audioId"), java.util.Collections.singletonList(r.param("episodeId"))));
        StubServer.route("POST", "*/interface/abookshelf/audio/{audioId}/downloadurl",
                r -> downloadUrls(r, r.param("audioId"), formValues(r.body, "episodeIds[]")));

        // The old download manager's files: .../audio/{audioId}/download/{episodeId} and .../book/{bookId}/download.
        StubServer.route("GET", "*/interface/abookshelf/audio/{audioId}/download/{episodeId}", r -> {
            JSONObject e = Data.find("episodes", "id", r.param("episodeId"));
            if (e == null || !e.getString("audioId").equals(r.param("audioId"))) return 404;
            return new File(StubServer.DIR, "files/" + e.getString("file"));
        });
        StubServer.route("GET", "*/interface/abookshelf/book/{bookId}/download", r -> {
            JSONObject book = Data.find("books", "id", r.param("bookId"));
            return book == null ? (Object) 404 : new File(StubServer.DIR, "files/" + book.getString("file"));
        });

        // The old web screens' pages: the cloud library (YunActivity, UserFragment) and the personal centre
        // (PersonalActivity), each with its own form of download links.
        StubServer.route("GET", "/app/6RvYd", r -> page(r, "云书城"));
        StubServer.route("GET", "/app/6RvYd/user/center", r -> page(r, "个人中心"));
    }

    /** {success, list: [{downloadUrl, name}]}: where each episode's file is, on the host asked. */
    private static Object downloadUrls(StubServer.Req r, String audioId, List<String> episodeIds) {
        if (Data.find("audios", "id", audioId) == null) return AccountApi.fail(404, "有声书不存在");
        List<Object> list = new ArrayList<>();
        for (String id : episodeIds) {
            JSONObject e = Data.find("episodes", "id", id);
            if (e == null || !audioId.equals(e.getString("audioId"))) continue;
            JSONObject o = new JSONObject();
            o.put("downloadUrl", "http://" + r.host + "/" + e.getString("file").replace("audio/", "files/audio/"));
            o.put("name", e.getString("name"));
            list.add(o);
        }
        if (list.isEmpty()) return AccountApi.fail(404, "剧集不存在");
        return result("list", list);
    }

    private static Object page(StubServer.Req r, String title) {
        boolean personal = r.host != null && r.host.contains("library.example");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><h2>图书</h2><ul>");
        for (Object o : Data.table("books")) {
            JSONObject b = (JSONObject) o;
            String link = personal
                    ? "http://api.library.example/interface/abookshelf/book/" + b.getString("id") + "/downloadurl"
                    : "http://shelf.bookhub.example/interface/abookshelf/book/" + b.getString("id") + "/download/"
                    + b.getString("shId") + "/" + b.getString("bookType").toLowerCase() + "?from=portal";
            html.append("<li>").append(b.getString("name")).append(" <a href=\"").append(link).append("\">下载</a></li>");
        }
        html.append("</ul><h2>有声书</h2><ul>");
        for (Object o : Data.table("audios")) {
            JSONObject a = (JSONObject) o;
            html.append("<li>").append(a.getString("name")).append("<ul>");
            for (JSONObject e : episodesOf(a.getString("id"))) {
                String link = personal
                        ? "http://api.library.example/interface/abookshelf/audio/" + a.getString("id") + "/download/" + e.getString("id")
                        : "http://shelf.bookhub.example/interface/abookshelf/audio/" + a.getString("id") + "/download/"
                        + a.getString("shId") + "/" + e.getString("shId");
                html.append("<li>").append(e.getString("name")).append(" <a href=\"").append(link).append("\">下载</a></li>");
            }
            html.append("</ul></li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static List<JSONObject> episodesOf(String audioId) {
        List<JSONObject> rows = Data.where("episodes", e -> audioId.equals(e.getString("audioId")));
        rows.sort((x, y) -> Long.compare(x.getLongValue("id"), y.getLongValue("id")));
        return rows;
    }

    /** Every value of a key repeated in a form body (key=a&key=b), which Req.params keeps only once. */
    private static List<String> formValues(String body, String key) {
        List<String> out = new ArrayList<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(StubServer.decode(pair.substring(0, eq).replace("+", " ")))) {
                out.add(StubServer.decode(pair.substring(eq + 1).replace("+", " ")));
            }
        }
        return out;
    }

    private static Map<String, Object> result(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>(AccountApi.ok());
        out.put(key, value);
        return out;
    }
}
