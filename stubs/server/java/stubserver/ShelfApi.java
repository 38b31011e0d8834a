package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The device shelves (bookShelf/...): the books and audio books each device (sequenceNo, its IMEI) keeps, in the table
 * "shelf" with rows {sequenceNo, kind: book|audio, bookId, shId, bookType, chapterId}; and the first-install marks.
 */
final class ShelfApi {
    private ShelfApi() {
    }

    static void register() {
        StubServer.route("POST", "*/bookShelf/init/{sequenceNo}", r -> {
            JSONObject row = new JSONObject();
            row.put("sequenceNo", r.param("sequenceNo"));
            Data.add("installs", row);
            return AccountApi.ok();
        });
        StubServer.route("POST", "*/bookShelf/{kind}/{sequenceNo}", ShelfApi::add);
        StubServer.route("GET", "*/bookShelf/{kind}/{sequenceNo}", ShelfApi::list);
        StubServer.route("DELETE", "*/bookShelf/{kind}/{sequenceNo}", r -> {
            String kind = r.param("kind");
            String seq = r.param("sequenceNo");
            List<String> ids = Arrays.asList(r.param("book".equals(kind) ? "bookIds" : "audioIds", "").split(","));
            Data.remove("shelf", row -> kind.equals(row.getString("kind")) && seq.equals(row.getString("sequenceNo"))
                    && ids.contains(row.getString("bookId")));
            return AccountApi.ok();
        });
    }

    private static Object add(StubServer.Req r) {
        String kind = r.param("kind");
        String seq = r.param("sequenceNo");
        JSONArray items = JSON.parseArray(r.body);
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            String bookId = item.getString("bookId");
            // an audio book keeps one row per downloaded episode (chapterId), a book one row
            String chapterId = String.valueOf(item.get("chapterId"));
            Data.remove("shelf", row -> kind.equals(row.getString("kind")) && seq.equals(row.getString("sequenceNo"))
                    && bookId.equals(row.getString("bookId"))
                    && ("book".equals(kind) || chapterId.equals(String.valueOf(row.get("chapterId")))));
            JSONObject row = new JSONObject(item);
            row.put("kind", kind);
            row.put("sequenceNo", seq);
            Data.add("shelf", row);
        }
        return AccountApi.ok();
    }

    private static Object list(StubServer.Req r) {
        String kind = r.param("kind");
        String seq = r.param("sequenceNo");
        List<Object> out = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        List<JSONObject> rows = Data.where("shelf", x -> kind.equals(x.getString("kind")) && seq.equals(x.getString("sequenceNo")));
        for (JSONObject row : rows) {
            JSONObject item = Data.find("book".equals(kind) ? "books" : "audios", "id", row.getString("bookId"));
            if (item == null || listed.contains(row.getString("bookId"))) continue;
            listed.add(row.getString("bookId"));
            JSONObject bean = new JSONObject();
            bean.put("bookId", item.getLongValue("id"));
            bean.put("shId", item.getString("shId"));
            bean.put("name", item.getString("name"));
            bean.put("coverImgUrl", item.getString("coverImgUrl"));
            if ("book".equals(kind)) {
                bean.put("bookType", item.getString("bookType"));
            } else {
                List<String> episodes = new ArrayList<>();
                // every episode of this audio book the device has on the shelf
                List<String> chapters = new ArrayList<>();
                for (JSONObject x : rows) {
                    if (row.getString("bookId").equals(x.getString("bookId"))) chapters.add(x.getString("chapterId"));
                }
                for (JSONObject e : Data.where("episodes", x -> x.getString("audioId").equals(item.getString("id")))) {
                    if (chapters.contains(e.getString("id"))) episodes.add(e.getString("shId"));
                }
                bean.put("episodeShId", episodes);
            }
            out.add(bean);
        }
        Map<String, Object> result = AccountApi.ok();
        result.put("list", out);
        return result;
    }
}
