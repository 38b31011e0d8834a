package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** What the tests seed and read of the user's shelf records (tables "history", "collections", "shelf"). */
public final class ShelvesAccess {
    private ShelvesAccess() {
    }

    /** The owner the server files a token's records under (the user id, or "visitor:" + token). */
    public static String ownerOf(String token) {
        return AccountApi.ownerOf(token);
    }

    /** A reading (BOOK, with info as a percent text) or listening (AUDIO) record of the owner. */
    public static void addHistory(String owner, String resourceType, long resourceId, String info, String lastTime) {
        JSONObject row = new JSONObject();
        row.put("owner", owner);
        row.put("resourceType", resourceType);
        row.put("resourceId", resourceId);
        row.put("info", info);
        row.put("index", 0);
        row.put("totalPage", 0);
        row.put("lastTime", lastTime);
        row.put("timestamp", 0);
        Data.add("history", row);
    }

    /** A listening record at {@code timestamp} seconds into episode {@code episodeId}. */
    public static void addListenHistory(String owner, long audioId, long episodeId, int timestamp, String lastTime) {
        JSONObject row = new JSONObject();
        row.put("owner", owner);
        row.put("resourceType", "AUDIO");
        row.put("resourceId", audioId);
        row.put("audioEpisodeId", episodeId);
        row.put("timestamp", timestamp);
        row.put("lastTime", lastTime);
        Data.add("history", row);
    }

    public static void addCollection(String owner, String resourceType, long resourceId, long time) {
        JSONObject row = new JSONObject();
        row.put("owner", owner);
        row.put("resourceType", resourceType);
        row.put("resourceId", resourceId);
        row.put("time", time);
        Data.add("collections", row);
    }

    /** The resource ids of the owner's rows of a table ("history" or "collections") of one type. */
    public static List<Long> resourceIds(String table, String owner, String resourceType) {
        List<Long> out = new java.util.ArrayList<>();
        for (JSONObject row : Data.where(table, x -> owner.equals(x.getString("owner"))
                && resourceType.equals(x.getString("resourceType")))) {
            out.add(row.getLongValue("resourceId"));
        }
        return out;
    }

    /** A device's shelf entry (kind "book" or "audio"; chapterId only for audio). */
    public static void addShelf(String sequenceNo, String kind, long bookId, Long chapterId) {
        JSONObject book = Data.find("book".equals(kind) ? "books" : "audios", "id", bookId);
        JSONObject row = new JSONObject();
        row.put("sequenceNo", sequenceNo);
        row.put("kind", kind);
        row.put("bookId", bookId);
        row.put("shId", book == null ? null : book.getString("shId"));
        row.put("bookType", book == null ? null : book.getString("bookType"));
        if (chapterId != null) row.put("chapterId", chapterId);
        Data.add("shelf", row);
    }

    /** The book ids (as text) a device has on its shelf of one kind. */
    public static List<String> shelfBookIds(String sequenceNo, String kind) {
        List<String> out = new java.util.ArrayList<>();
        for (JSONObject row : Data.where("shelf", x -> kind.equals(x.getString("kind"))
                && sequenceNo.equals(x.getString("sequenceNo")))) {
            out.add(row.getString("bookId"));
        }
        return out;
    }
}
