package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the download layer asks: book detail and chapters, audio detail and episode lists (NetWorks, SERVER_URL),
 * the episode download and play addresses and the files behind them (HOST_RESOURCES/v3/audio/episode/...), a PDF
 * book's resource address, and the old interface lookups of DownloadHandle / OnLineAudioDownload /
 * MyTingBookListDialog (shId by id, episode name, episode pages). Book files themselves: FilesApi.
 */
final class BookApi {
    private BookApi() {
    }

    /** The one-segment paths under audio/ that are not an audio shId (store lists, the old audio/detail): left to others. */
    private static final String AUDIO_LISTS =
            "classify|classifyAll|dayClick|weeklyClick|monthClick|totalClick|popularity|recommend|search|detail";

    /** Closed by BookAccess.holdFiles(): episode file requests wait until it is opened again. */
    static volatile CountDownLatch gate;

    static void register() {
        StubServer.route("GET", "*/book/detail/{shId}", r -> bookDetail(r.param("shId"), r.param("token")));
        StubServer.route("GET", "*/book/chapter/{shId}", BookApi::chapters);
        StubServer.route("GET", "*/book/resourceUrl/{shId}/{bookType}/{page}", BookApi::resourceUrl);
        StubServer.route("GET", "*/audio/listEpisodes/{shId}", BookApi::episodes);
        StubServer.route("GET", "*/audio/episodeDownloadUrl/{audioShId}/{episodeShId}",
                r -> episodeUrl(r, "download"));
        StubServer.route("GET", "*/audio/playUrl/{audioShId}/{episodeShId}", r -> episodeUrl(r, "player"));
        StubServer.route("GET", "*/audio/(?!(?:" + AUDIO_LISTS + ")$){audioShId}",
                r -> audioDetail(r.param("audioShId"), r.param("token")));
        StubServer.route("GET", "/v3/audio/episode/{kind}/{audioShId}/{episodeShId}", BookApi::episodeFile);

        // The old interface host (WebParams.SERVER_INTERFACE_URL / SERVER_ADDRESS).
        StubServer.route("GET", "*/interface/abookshelf/{kind}/{id}/detail", r -> {
            JSONObject item = Data.find("audio".equals(r.param("kind")) ? "audios" : "books", "id", r.param("id"));
            if (item == null) return AccountApi.fail(404, "资源不存在");
            Map<String, Object> out = AccountApi.ok();
            out.put("object", Collections.singletonMap("shId", item.getString("shId")));
            return out;
        });
        StubServer.route("GET", "*/openapi/audio/episode/detail", r -> {
            JSONObject ep = episode(r.param("audioShId"), r.param("audioEpisodeShId"));
            if (ep == null) return AccountApi.fail(404, "剧集不存在");
            JSONObject o = new JSONObject();
            o.put("id", ep.getString("id"));
            o.put("name", ep.getString("name"));
            o.put("shId", ep.getString("shId"));
            o.put("audioId", ep.getString("audioId"));
            Map<String, Object> out = AccountApi.ok();
            out.put("object", o);
            return out;
        });
        StubServer.route("GET", "*/openapi/audio/episode/list", r -> {
            JSONObject audio = Data.find("audios", "shId", r.param("audioShId"));
            if (audio == null) return AccountApi.fail(404, "有声书不存在");
            List<JSONObject> rows = episodesOf(audio);
            int size = r.intParam("pageSize", 20);
            int page = r.intParam("page", 1);
            // The batch download asks by offset (episodes from offset + 1), the lists by page.
            int offset = r.intParam("offset", -1);
            List<JSONObject> shown = offset >= 0
                    ? Data.page(rows.subList(Math.min(offset, rows.size()), rows.size()), 1, size) : Data.page(rows, page, size);
            List<Object> list = new ArrayList<>();
            for (JSONObject e : shown) {
                JSONObject o = new JSONObject();
                o.put("id", e.getString("id"));
                o.put("name", e.getString("name"));
                o.put("shId", e.getString("shId"));
                o.put("audioId", e.getString("audioId"));
                list.add(o);
            }
            Map<String, Object> out = AccountApi.ok();
            out.put("page", page);
            out.put("totalCount", rows.size());
            out.put("totalPage", (rows.size() + size - 1) / size);
            out.put("list", list);
            return out;
        });
    }

    private static Object bookDetail(String shId, String token) {
        JSONObject book = Data.find("books", "shId", shId);
        if (book == null) return AccountApi.fail(404, "图书不存在");
        JSONObject o = new JSONObject();
        for (String key : Arrays.asList("id", "shId", "name", "author", "intro", "publisher", "publishDate",
                "coverImgUrl", "totalPage")) {
            o.put(key, book.get(key));
        }
        o.put("collected", collected(token, "BOOK", book.getLongValue("id")) ? 1 : 0);
        String type = book.getString("bookType");
        JSONObject res = new JSONObject();
        res.put("defaultType", type);
        res.put("bookTypes", Collections.singletonList(type));
        res.put("hasResource", true);
        res.put("hasTxtResource", "TXT".equals(type));
        res.put("hasPdfResource", "PDF".equals(type));
        res.put("hasEpubResource", "EPUB".equals(type));
        res.put("hasImgResource", false);
        o.put("bookResourceVo", res);
        Map<String, Object> out = AccountApi.ok();
        out.put("object", o);
        return out;
    }

    /** One chapter per page of the book: {name, index, parentId}, paged. */
    private static Object chapters(StubServer.Req r) {
        JSONObject book = Data.find("books", "shId", r.param("shId"));
        if (book == null) return AccountApi.fail(404, "图书不存在");
        List<JSONObject> all = new ArrayList<>();
        for (int i = 1; i <= book.getIntValue("totalPage"); i++) {
            JSONObject c = new JSONObject();
            c.put("name", "第" + i + "章");
            c.put("index", i);
            c.put("parentId", 0);
            all.add(c);
        }
        JSONObject result = new JSONObject();
        result.put("bookContents", Data.page(all, r.intParam("page", 1), r.intParam("pageSize", 10)));
        result.put("total", all.size());
        Map<String, Object> out = AccountApi.ok();
        out.put("result", result);
        return out;
    }

    /** The address of one page of a PDF book: .../v3/book/download/{shId}/pdf/{page}?token= (FilesApi serves it). */
    private static Object resourceUrl(StubServer.Req r) {
        JSONObject book = Data.find("books", "shId", r.param("shId"));
        String type = r.param("bookType", "");
        if (book == null || !type.equalsIgnoreCase(book.getString("bookType"))) return AccountApi.fail(404, "资源不存在");
        Map<String, Object> out = AccountApi.ok();
        out.put("result", Collections.singletonMap("resourceUrl", resources(r) + "/v3/book/download/"
                + book.getString("shId") + "/" + type.toLowerCase() + "/" + r.param("page") + "?token="
                + r.param("token", "")));
        return out;
    }

    private static Object audioDetail(String shId, String token) {
        JSONObject audio = Data.find("audios", "shId", shId);
        if (audio == null) return AccountApi.fail(404, "有声书不存在");
        JSONObject o = new JSONObject();
        for (String key : Arrays.asList("id", "shId", "name", "coverImgUrl", "author", "announcer", "intro",
                "publisher", "publishDate")) {
            o.put(key, audio.get(key));
        }
        o.put("collected", collected(token, "AUDIO", audio.getLongValue("id")) ? 1 : 0);
        Map<String, Object> out = AccountApi.ok();
        out.put("object", o);
        return out;
    }

    private static Object episodes(StubServer.Req r) {
        JSONObject audio = Data.find("audios", "shId", r.param("shId"));
        if (audio == null) return AccountApi.fail(404, "有声书不存在");
        List<Object> list = new ArrayList<>();
        for (JSONObject e : Data.page(episodesOf(audio), r.intParam("page", 1), r.intParam("pageSize", 20))) {
            JSONObject o = new JSONObject();
            o.put("id", e.getLongValue("id"));
            o.put("audioId", e.getLongValue("audioId"));
            o.put("shId", e.getString("shId"));
            o.put("name", e.getString("name"));
            o.put("audioTimeMi", e.getString("audioTimeMi"));
            list.add(o);
        }
        Map<String, Object> out = AccountApi.ok();
        out.put("list", list);
        return out;
    }

    /** {object: HOST_RESOURCES/v3/audio/episode/{download|player}/{audioShId}/{episodeShId}?token=}. */
    private static Object episodeUrl(StubServer.Req r, String kind) {
        String a = r.param("audioShId");
        String e = r.param("episodeShId");
        if (episode(a, e) == null) return AccountApi.fail(404, "剧集不存在");
        Map<String, Object> out = AccountApi.ok();
        out.put("object", resources(r) + "/v3/audio/episode/" + kind + "/" + a + "/" + e + "?token=" + r.param("token", ""));
        return out;
    }

    private static Object episodeFile(StubServer.Req r) throws InterruptedException {
        String kind = r.param("kind");
        if (!"download".equals(kind) && !"player".equals(kind)) return 404;
        JSONObject ep = episode(r.param("audioShId"), r.param("episodeShId"));
        if (ep == null) return 404;
        CountDownLatch g = gate;
        if (g != null) g.await(30, TimeUnit.SECONDS);
        return new File(StubServer.DIR, "files/" + ep.getString("file"));
    }

    /** The episode with this shId, if it belongs to the audio book with this shId. */
    static JSONObject episode(String audioShId, String episodeShId) {
        JSONObject audio = Data.find("audios", "shId", audioShId);
        JSONObject ep = Data.find("episodes", "shId", episodeShId);
        if (audio == null || ep == null || !audio.getString("id").equals(ep.getString("audioId"))) return null;
        return ep;
    }

    private static List<JSONObject> episodesOf(JSONObject audio) {
        List<JSONObject> rows = Data.where("episodes", x -> audio.getString("id").equals(x.getString("audioId")));
        rows.sort((x, y) -> Long.compare(x.getLongValue("id"), y.getLongValue("id")));
        return rows;
    }

    private static boolean collected(String token, String type, long id) {
        if (token == null || token.isEmpty()) return false;
        String owner = AccountApi.ownerOf(token);
        return !Data.where("collections", c -> owner.equals(c.getString("owner")) && type.equals(c.getString("resourceType"))
                && c.getLongValue("resourceId") == id).isEmpty();
    }

    /** The resources host of the environment the request came from (WebParams.HOST_RESOURCES). */
    private static String resources(StubServer.Req r) {
        return r.host != null && r.host.contains("-test.") ? "http://resources-test.readhub.example"
                : "https://resources.readhub.example";
    }
}
