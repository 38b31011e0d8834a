package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's server calls (com.ixneren.reader.ReaderApi through NetProvider, host WebParams.SERVER_URL or URL_INDEX):
 * the reading progress of a book per format and the online reader's page log, the online reader itself (the API call
 * and the web page the WebView loads, whose script calls platform.pageTurn(page)), one page of a TXT book's text, the
 * listening progress of an audio book, the recommended (pushed) books since a date, and the books of a theme.
 * ReaderApi paths are relative to a host that ends with "/", so they arrive as "//book/..."; the routes start with "*".
 * Page progress goes to the shared table "progress" {owner, shId, bookType, info, index, totalPage}, reading and
 * listening to "history" (row shapes in the helpers' rules), owner = AccountApi.ownerOf(token). Pushed books come from
 * data/notices.json, themes from data/themes.json {name, bookIds}. The episode list and the play address
 * (audio/listEpisodes, audio/playUrl) are answered by BookApi.
 */
final class ReadingApi {
    private ReadingApi() {
    }

    static void register() {
        StubServer.route("GET", "*/book/readProgress/{shId}", ReadingApi::readProgress);
        StubServer.route("PUT", "*/book/resourceOperateLog/{shId}/{bookType}/{page}", ReadingApi::operateLog);
        StubServer.route("GET", "*/book/readBook/{shId}/{bookType}", r -> {
            JSONObject book = Data.find("books", "shId", r.param("shId"));
            if (book == null) return AccountApi.fail(404, "资源不存在");
            Map<String, Object> out = AccountApi.ok();
            out.put("object", "/book/readBook/" + book.getString("shId") + "/" + book.getString("id") + "/"
                    + r.param("bookType") + "?index=" + r.param("index", "0"));
            return out;
        });
        StubServer.route("GET", "*/book/readBook/{shId}/{bookId}/{bookType}", ReadingApi::readerPage);
        StubServer.route("GET", "*/v3/book/content/{bookId}/{type}/{page}", r -> {
            JSONObject book = Data.find("books", "id", r.param("bookId"));
            if (book == null) return AccountApi.fail(404, "资源不存在");
            int page = Math.max(1, Math.min(r.intParam("page", 1), book.getIntValue("totalPage")));
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("page", page);
            content.put("totalPage", book.getIntValue("totalPage"));
            content.put("content", pageText(book, page));
            Map<String, Object> out = AccountApi.ok();
            out.put("object", content);
            return out;
        });
        StubServer.route("GET", "*/audio/audioEpisode/{audioShId}", ReadingApi::audioProgress);
        StubServer.route("PUT", "*/audio/audioEpisode/{audioShId}/{episodeShId}", ReadingApi::putAudioProgress);
        StubServer.route("GET", "*/book/booknotice/listPushedBook/{beginDate}", ReadingApi::pushedBooks);
        StubServer.route("GET", "*/thematic/activity/{group}", ReadingApi::themeBooks);
    }

    // ---- reading progress

    /** {object: {EPUB, PDF, TXT: {index, totalPage, info}}}: the owner's saved place in each format (0 and "" when none). */
    private static Object readProgress(StubServer.Req r) {
        JSONObject book = Data.find("books", "shId", r.param("shId"));
        if (book == null) return AccountApi.fail(404, "资源不存在");
        String owner = AccountApi.ownerOf(r.param("token"));
        Map<String, Object> all = new LinkedHashMap<>();
        for (String type : new String[]{"EPUB", "PDF", "TXT"}) {
            JSONObject row = progressRow(owner, book.getString("shId"), type);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("index", row == null ? 0 : row.getLongValue("index"));
            p.put("totalPage", row == null ? book.getIntValue("totalPage") : row.getIntValue("totalPage"));
            p.put("info", row == null || row.getString("info") == null ? "" : row.getString("info"));
            all.put(type, p);
        }
        Map<String, Object> out = AccountApi.ok();
        out.put("object", all);
        return out;
    }

    /** The online reader reached a page: the owner's place in that format, and the book's reading history entry. */
    private static Object operateLog(StubServer.Req r) {
        JSONObject book = Data.find("books", "shId", r.param("shId"));
        String type = r.param("bookType", "").toUpperCase();
        if (book == null || !type.matches("TXT|PDF|EPUB")) return AccountApi.fail(404, "资源不存在");
        String owner = AccountApi.ownerOf(r.param("token"));
        String shId = book.getString("shId");
        long page;
        try {
            page = Long.parseLong(r.param("page"));
        } catch (NumberFormatException e) {
            return AccountApi.fail(400, "页码错误");
        }
        synchronized (Data.class) {
            JSONObject row = progressRow(owner, shId, type);
            if (row == null) {
                row = new JSONObject();
                row.put("owner", owner);
                row.put("shId", shId);
                row.put("bookType", type);
                Data.add("progress", row);
            }
            row.put("index", page);
            row.put("info", "");
            row.put("totalPage", book.getIntValue("totalPage"));

            List<JSONObject> seen = Data.where("history", h -> owner.equals(h.getString("owner"))
                    && "BOOK".equals(h.getString("resourceType")) && book.getString("id").equals(h.getString("resourceId")));
            JSONObject his = seen.isEmpty() ? null : seen.get(0);
            if (his == null) {
                his = new JSONObject();
                his.put("owner", owner);
                his.put("resourceType", "BOOK");
                his.put("resourceId", book.getLongValue("id"));
                Data.add("history", his);
            }
            his.put("info", "");
            his.put("index", page);
            his.put("totalPage", book.getIntValue("totalPage"));
            his.put("lastTime", now());
        }
        return AccountApi.ok();
    }

    private static JSONObject progressRow(String owner, String shId, String type) {
        List<JSONObject> rows = Data.where("progress", p -> owner.equals(p.getString("owner"))
                && shId.equals(p.getString("shId")) && type.equalsIgnoreCase(p.getString("bookType")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The online reader's page: page {index} of the book (the text of a TXT book, else a page label), with links to the
     * pages before and after that report the turn through the app's bridge (platform.pageTurn) and load that page, and
     * a back link to returnUrl, which the app catches to close the reader.
     */
    private static Object readerPage(StubServer.Req r) {
        JSONObject book = Data.find("books", "shId", r.param("shId"));
        if (book == null) return 404;
        int total = Math.max(1, book.getIntValue("totalPage"));
        int page = (int) Math.max(1, Math.min(total, r.intParam("index", 1)));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(book.getString("name")))
                .append("</title><script>var page=").append(page).append(",total=").append(total)
                .append(";function go(n){if(n<1||n>total)return;if(window.platform)platform.pageTurn(n);")
                .append("location.search=location.search.replace(/index=\\d+/,'index='+n);}</script></head>")
                .append("<body style=\"font-size:17px;color:#333;padding:12px\"><a href=\"").append(esc(r.param("returnUrl", "")))
                .append("\">返回</a><h3>").append(esc(book.getString("name"))).append("</h3><div>")
                .append(esc(pageText(book, page)).replace("\n", "<br>")).append("</div><p>")
                .append("<a href=\"javascript:go(page-1)\">上一页</a> ").append(page).append(" / ").append(total)
                .append(" <a href=\"javascript:go(page+1)\">下一页</a></p></body></html>");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Page {page} of {totalPage} of a TXT book's file, cut into equal parts; other formats: a page label. */
    static String pageText(JSONObject book, int page) {
        int total = Math.max(1, book.getIntValue("totalPage"));
        if (!"TXT".equals(book.getString("bookType"))) return book.getString("name") + " 第" + page + "页";
        try {
            String text = new String(Files.readAllBytes(new File(StubServer.DIR, "files/" + book.getString("file")).toPath()),
                    StandardCharsets.UTF_8);
            int size = (text.length() + total - 1) / total;
            int from = Math.min(text.length(), (page - 1) * size);
            return text.substring(from, Math.min(text.length(), from + size));
        } catch (Exception e) {
            return "";
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- listening progress

    /** {object: {audioProgress: {episodeShId, episodeName, episodeLength (s), timestamp (s reached)}}} from "history". */
    private static Object audioProgress(StubServer.Req r) {
        JSONObject audio = Data.find("audios", "shId", r.param("audioShId"));
        if (audio == null) return AccountApi.fail(404, "资源不存在");
        JSONObject row = audioHistory(AccountApi.ownerOf(r.param("token")), audio.getLongValue("id"));
        JSONObject episode = row == null ? null : Data.find("episodes", "id", row.getString("audioEpisodeId"));
        if (episode == null) return AccountApi.fail(1, "暂无收听记录");
        Map<String, Object> progress = new LinkedHashMap<>();
        progress.put("episodeShId", episode.getString("shId"));
        progress.put("episodeName", episode.getString("name"));
        progress.put("episodeLength", ShelvesApi.seconds(episode.getString("audioTimeMi")));
        progress.put("timestamp", row.getLongValue("timestamp"));
        Map<String, Object> out = AccountApi.ok();
        out.put("object", java.util.Collections.singletonMap("audioProgress", progress));
        return out;
    }

    /**
     * The episode being listened to and the second reached in it (timestamp; without one, a new episode starts at 0
     * and the same episode keeps its second), in the owner's "history" row of the audio book.
     */
    private static Object putAudioProgress(StubServer.Req r) {
        JSONObject audio = Data.find("audios", "shId", r.param("audioShId"));
        JSONObject episode = Data.find("episodes", "shId", r.param("episodeShId"));
        if (audio == null || episode == null || episode.getLongValue("audioId") != audio.getLongValue("id")) {
            return AccountApi.fail(404, "资源不存在");
        }
        String owner = AccountApi.ownerOf(r.param("token"));
        List<JSONObject> episodes = Data.where("episodes", e -> e.getLongValue("audioId") == audio.getLongValue("id"));
        episodes.sort(Comparator.comparingLong(e -> e.getLongValue("id")));
        synchronized (Data.class) {
            JSONObject row = audioHistory(owner, audio.getLongValue("id"));
            if (row == null) {
                row = new JSONObject();
                row.put("owner", owner);
                row.put("resourceType", "AUDIO");
                row.put("resourceId", audio.getLongValue("id"));
                Data.add("history", row);
            }
            boolean sameEpisode = episode.getLongValue("id") == row.getLongValue("audioEpisodeId");
            long timestamp = r.param("timestamp") != null ? r.intParam("timestamp", 0)
                    : sameEpisode ? row.getLongValue("timestamp") : 0;
            row.put("info", episode.getString("name"));
            row.put("index", episodes.indexOf(episode));
            row.put("totalPage", episodes.size());
            row.put("lastTime", now());
            row.put("audioEpisodeId", episode.getLongValue("id"));
            row.put("timestamp", timestamp);
        }
        return AccountApi.ok();
    }

    private static JSONObject audioHistory(String owner, long audioId) {
        List<JSONObject> rows = Data.where("history", h -> owner.equals(h.getString("owner"))
                && "AUDIO".equals(h.getString("resourceType")) && h.getLongValue("resourceId") == audioId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- lists

    /**
     * The books pushed on or after the day of beginDate ("yyyy-MM-dd[ HH:mm:ss]"), newest first, paged:
     * {list: [{id, shid, bookId, author, publisher, name, coverImgUrl, detailUrl, pushTime}], totalCount, page,
     * pageSize, offset}; pushTime as "yyyy-MM-dd HH:mm:ss", which the list shows through DateUtils.getFormatDate.
     */
    private static Object pushedBooks(StubServer.Req r) {
        String begin = r.param("beginDate", "");
        String day = begin.length() > 10 ? begin.substring(0, 10) : begin;
        List<JSONObject> rows = Data.where("notices", n -> n.getString("pushTime").compareTo(day) >= 0);
        rows.sort((a, b) -> b.getString("pushTime").compareTo(a.getString("pushTime")));
        int page = Math.max(1, r.intParam("page", 1));
        int size = Math.max(1, r.intParam("pageSize", 10));
        List<Object> list = new ArrayList<>();
        for (JSONObject n : Data.page(rows, page, size)) {
            JSONObject o = new JSONObject();
            for (String key : new String[]{"id", "shid", "bookId", "author", "publisher", "name", "coverImgUrl", "detailUrl",
                    "pushTime"}) {
                o.put(key, n.get(key));
            }
            list.add(o);
        }
        return listResult(list, rows.size(), page, size);
    }

    /** The books of a theme (data/themes.json), in the theme's order, paged: {list: [ThemeBook], totalCount, ...}. */
    private static Object themeBooks(StubServer.Req r) {
        JSONObject theme = Data.find("themes", "name", r.param("group"));
        if (theme == null) return AccountApi.fail(404, "专题不存在");
        List<JSONObject> books = new ArrayList<>();
        for (Object id : theme.getJSONArray("bookIds")) {
            JSONObject book = Data.find("books", "id", id);
            if (book != null) books.add(book);
        }
        int page = Math.max(1, r.intParam("page", 1));
        int size = Math.max(1, r.intParam("pageSize", 30));
        List<Object> list = new ArrayList<>();
        for (JSONObject book : Data.page(books, page, size)) {
            JSONObject o = new JSONObject();
            for (String key : new String[]{"id", "shId", "name", "coverImgUrl", "author", "intro", "publisher", "publishDate"}) {
                o.put(key, book.get(key));
            }
            list.add(o);
        }
        return listResult(list, books.size(), page, size);
    }

    private static Map<String, Object> listResult(List<Object> list, int total, int page, int size) {
        Map<String, Object> out = AccountApi.ok();
        out.put("list", list);
        out.put("totalCount", total);
        out.put("page", page);
        out.put("pageSize", size);
        out.put("offset", (page - 1) * size);
        return out;
    }
}
