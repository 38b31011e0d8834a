package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The server stand-in's data: one table (a JSON array of objects) per file in stubs/server/data, loaded at start and on
 * reset, changed by the requests. Tables not in a file start empty (users' shelves, records, codes ...).
 */
public final class Data {

    private static final Map<String, JSONArray> tables = new HashMap<>();

    private Data() {
    }

    static synchronized void reset() throws Exception {
        tables.clear();
        File[] files = new File(StubServer.DIR, "data").listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                tables.put(f.getName().replace(".json", ""), JSON.parseArray(text));
            }
        }
    }

    public static synchronized JSONArray table(String name) {
        JSONArray t = tables.get(name);
        if (t == null) {
            t = new JSONArray();
            tables.put(name, t);
        }
        return t;
    }

    public static synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : table(table)) {
            if (test.test((JSONObject) o)) out.add((JSONObject) o);
        }
        return out;
    }

    /** The first row whose key has the given value (compared as text), or null. */
    public static JSONObject find(String table, String key, Object value) {
        List<JSONObject> rows = where(table, r -> String.valueOf(r.get(key)).equals(String.valueOf(value)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static synchronized void add(String table, JSONObject row) {
        table(table).add(row);
    }

    public static synchronized int remove(String table, Predicate<JSONObject> test) {
        int before = table(table).size();
        table(table).removeIf(o -> test.test((JSONObject) o));
        return before - table(table).size();
    }

    /** Page {@code page} (from 1) of {@code size} rows. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
