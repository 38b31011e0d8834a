package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's shelf records (the app's ShelfApi / NetWorks history and collection calls): the reading and listening
 * history (table "history") and the collections (table "collections"), both shared with the reader and store areas
 * and keyed by owner (AccountApi.ownerOf(token)). Each record gets an "id" the first time it is listed, the id the app
 * sends back to delete it. The lists are paged and newest first, in the shape of shelves.bean.ViewBookListJson:
 * {success, errorCode, errorText, list: [ViewBookBean], totalCount, totalPage, page}, where a ViewBookBean is
 * {id, resourceId, resourceType, name, coverImgUrl, shId, info, index, totalPage, lastTime,
 * accountAudioPlayProgressVoList: [{audioId, audioEpisodeId, timestamp, episodeName, episodeLength}]}.
 */
final class ShelvesApi {
    private ShelvesApi() {
    }

    private static long nextId = 1;

    static void register() {
        StubServer.route("GET", "*/book/history", r -> page(r, "history", "lastTime"));
        StubServer.route("DELETE", "*/book/delete/history", r -> delete(r, "history"));
        StubServer.route("GET", "*/book/collectionList", r -> page(r, "collections", "time"));
        StubServer.route("DELETE", "*/book/delete/collectionList", r -> delete(r, "collections"));
    }

    private static Object page(StubServer.Req r, String table, String timeKey) {
        String owner = AccountApi.ownerOf(r.param("token"));
        int page = Math.max(1, r.intParam("page", 1));
        int size = Math.max(1, r.intParam("pageSize", 20));
        List<JSONObject> rows = Data.where(table, x -> owner.equals(x.getString("owner")) && resource(x) != null);
        rows.sort((a, b) -> sortKey(b, timeKey).compareTo(sortKey(a, timeKey)));
        List<Object> list = new ArrayList<>();
        for (JSONObject row : Data.page(rows, page, size)) list.add(bean(row, owner, table));
        Map<String, Object> out = AccountApi.ok();
        out.put("list", list);
        out.put("totalCount", rows.size());
        out.put("totalPage", (rows.size() + size - 1) / size);
        out.put("page", page);
        return out;
    }

    private static Object delete(StubServer.Req r, String table) {
        String owner = AccountApi.ownerOf(r.param("token"));
        Set<String> ids = new HashSet<>(r.params("ids"));
        if (ids.isEmpty()) return AccountApi.fail(1, "请选择要删除的记录");
        Data.remove(table, x -> owner.equals(x.getString("owner")) && ids.contains(x.getString("id")));
        return AccountApi.ok();
    }

    /** The book or audio book a record points at, or null. */
    static JSONObject resource(JSONObject row) {
        String table = "AUDIO".equals(row.getString("resourceType")) ? "audios" : "books";
        return Data.find(table, "id", row.getString("resourceId"));
    }

    /** history rows carry lastTime as text; collection rows carry time in ms. Both sort newest first. */
    private static String sortKey(JSONObject row, String timeKey) {
        Object v = row.get(timeKey);
        if (v instanceof Number) return String.format("%020d", ((Number) v).longValue());
        return v == null ? "" : String.valueOf(v);
    }

    private static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static synchronized long idOf(JSONObject row) {
        if (row.get("id") == null) row.put("id", nextId++);
        return row.getLongValue("id");
    }

    private static JSONObject bean(JSONObject row, String owner, String table) {
        JSONObject item = resource(row);
        boolean audio = "AUDIO".equals(row.getString("resourceType"));
        JSONObject bean = new JSONObject();
        bean.put("id", idOf(row));
        bean.put("resourceId", item.getLongValue("id"));
        bean.put("resourceType", audio ? "AUDIO" : "BOOK");
        bean.put("name", item.getString("name"));
        bean.put("coverImgUrl", item.getString("coverImgUrl"));
        bean.put("shId", item.getString("shId"));
        // a collection shows the owner's progress from the reading history (or the reader's progress table)
        JSONObject progress = row;
        if ("collections".equals(table)) {
            List<JSONObject> seen = Data.where("history", x -> owner.equals(x.getString("owner"))
                    && String.valueOf(row.get("resourceType")).equals(x.getString("resourceType"))
                    && String.valueOf(row.get("resourceId")).equals(x.getString("resourceId")));
            progress = seen.isEmpty() ? null : seen.get(0);
            if (progress == null && !audio) {
                List<JSONObject> read = Data.where("progress", x -> owner.equals(x.getString("owner"))
                        && item.getString("shId").equals(x.getString("shId")));
                progress = read.isEmpty() ? null : read.get(0);
            }
            bean.put("lastTime", format(row.getLongValue("time")));
        } else {
            bean.put("lastTime", row.getString("lastTime"));
        }
        if (progress != null && !audio) {
            bean.put("info", progress.getString("info"));
            bean.put("index", progress.getIntValue("index"));
            bean.put("totalPage", progress.getIntValue("totalPage"));
        }
        if (progress != null && audio && progress.get("audioEpisodeId") != null) {
            JSONObject episode = Data.find("episodes", "id", progress.getString("audioEpisodeId"));
            if (episode != null) {
                JSONObject play = new JSONObject();
                play.put("audioId", item.getLongValue("id"));
                play.put("audioEpisodeId", episode.getLongValue("id"));
                play.put("timestamp", progress.getIntValue("timestamp"));
                play.put("episodeName", episode.getString("name"));
                play.put("episodeLength", seconds(episode.getString("audioTimeMi")));
                List<Object> plays = new ArrayList<>();
                plays.add(play);
                bean.put("accountAudioPlayProgressVoList", plays);
            }
        }
        return bean;
    }

    /** "mm:ss" (or "hh:mm:ss") as seconds; 0 when absent. */
    static int seconds(String time) {
        if (time == null || time.isEmpty()) return 0;
        int total = 0;
        try {
            for (String part : time.split(":")) total = total * 60 + Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }
}
