package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The online store (onlinebookstore's NetWorks calls on WebParams.SERVER_URL): the home page, prize shelves, searches,
 * rankings, the fixed lists, categories, authors, the journal page's address, collecting, and the page reached in a
 * PDF book. (The book and audio detail, chapters, episodes and a PDF page's address are BookApi's; the listening
 * progress the audio page reads is ReadingApi's; HomeApi hands the Kotlin store's doubled-slash calls on to these.)
 * Books, audio books, categories and authors come from data/books.json, audios.json, categories.json and authors.json;
 * the prize shelves and banners from data/prizes.json and banners.json (kept with HomeApi).
 * Lists are filtered and paged here and answer in the shapes of onlinebookstore.bean: every reply carries success and
 * errorText; book lists are {list: [BookBean], totalCount, page}, audio lists {list: [AudioBean], totalCount, page,
 * object (the total again, which the audio tab reads)}.
 * Collections go to the shared table "collections" {owner, resourceType, resourceId, time}, page progress to
 * "progress" {owner, shId, bookType, info, index, totalPage}; owner = AccountApi.ownerOf(token).
 */
final class StoreApi {
    private StoreApi() {
    }

    static void register() {
        StubServer.route("GET", "/book/index", StoreApi::home);
        StubServer.route("GET", "/banner/list", r -> list(Data.where("banners", x -> true), StoreApi::banner));
        StubServer.route("GET", "/book/prize", StoreApi::prizes);
        StubServer.route("GET", "/book/prizeList", r -> bookPage(r, books(b -> r.param("code", "").equals(b.getString("prizeCode")), "createTime")));
        StubServer.route("GET", "/book/search", r -> bookPage(r, books(match(r, "name", "author", "publisher"), "createTime")));
        StubServer.route("GET", "/audio/search", r -> audioPage(r, audios(match(r, "name", "author", "publisher", "announcer"), "createTime")));
        // rankings: day, week, month and all-time clicks
        String[][] rankings = {{"dayClick", "dayClicks"}, {"weeklyClick", "weekClicks"}, {"monthClick", "monthClicks"}, {"totalClick", "clicks"}};
        for (String[] rank : rankings) {
            StubServer.route("GET", "/book/" + rank[0], r -> bookPage(r, books(b -> true, rank[1])));
            StubServer.route("GET", "/audio/" + rank[0], r -> audioPage(r, audios(a -> true, rank[1])));
        }
        StubServer.route("GET", "/book/newBooks", r -> bookPage(r, books(b -> true, "createTime")));
        StubServer.route("GET", "/book/recommend", r -> bookPage(r, books(b -> b.getBooleanValue("recommend"), "createTime")));
        StubServer.route("GET", "/book/classic", r -> bookPage(r, books(b -> b.getBooleanValue("classic"), "createTime")));
        StubServer.route("GET", "/book/popularity", r -> bookPage(r, books(b -> true, "clicks")));
        StubServer.route("GET", "/audio/recommend", r -> audioPage(r, audios(a -> a.getBooleanValue("recommend"), "createTime")));
        StubServer.route("GET", "/audio/popularity", r -> audioPage(r, audios(a -> true, "clicks")));
        StubServer.route("GET", "/book/mobileCategoryAll", r -> categories(r, "BOOK"));
        StubServer.route("GET", "/audio/classify", r -> categories(r, "AUDIO"));
        StubServer.route("GET", "/book/authors", r -> {
            List<JSONObject> rows = Data.where("authors", x -> true);
            rows.sort(Comparator.comparingLong(x -> x.getLongValue("id")));
            Map<String, Object> out = list(Data.page(rows, page(r), size(r)), StoreApi::author);
            out.put("totalCount", rows.size());
            return out;
        });
        StubServer.route("GET", "/book/authors/{authorId}", r -> bookPage(r, books(b -> r.param("authorId").equals(b.getString("authorId")), "createTime")));
        StubServer.route("GET", "/magazine/index", r -> {
            Map<String, Object> out = AccountApi.ok();
            // the page itself: HomeApi's magazine/page.html
            out.put("object", "http://" + r.host + "/magazine/page.html");
            return out;
        });
        StubServer.route("PUT", "/book/collection/{shId}", r -> collect(r, "BOOK", true));
        StubServer.route("DELETE", "/book/collection/{shId}", r -> collect(r, "BOOK", false));
        StubServer.route("PUT", "/audio/collection/{shId}", r -> collect(r, "AUDIO", true));
        StubServer.route("DELETE", "/audio/collection/{shId}", r -> collect(r, "AUDIO", false));
        StubServer.route("PUT", "/book/readProgress/{shId}/{bookType}/{info}", StoreApi::putReadProgress);
        // Last: a numeric id only (the lookahead), so book/... and audio/... names registered later still reach theirs.
        StubServer.route("GET", "/book/(?=\\d){categoryId}", r -> bookPage(r, books(inCategory(r.param("categoryId"), "categoryId", null), "createTime")));
        StubServer.route("GET", "/audio/(?=\\d){parentId}/{id}", r -> audioPage(r, audios(inCategory(r.param("id"), "categoryId", "parentCategoryId"), "createTime")));
    }

    // ---- home

    private static Object home(StubServer.Req r) {
        Map<String, Object> home = new LinkedHashMap<>();
        List<JSONObject> prizes = prizeRows();
        home.put("banner", list(Data.where("banners", x -> true), StoreApi::banner).get("list"));
        home.put("newBooks", beans(Data.page(books(b -> true, "createTime"), 1, 3), StoreApi::book));
        home.put("bookRecommend", beans(Data.page(books(b -> b.getBooleanValue("recommend"), "createTime"), 1, 5), StoreApi::book));
        home.put("audioRecommend", beans(Data.page(audios(a -> a.getBooleanValue("recommend"), "createTime"), 1, 5), StoreApi::audio));
        home.put("authors", beans(Data.where("authors", x -> true), StoreApi::author));
        home.put("classic", beans(Data.page(books(b -> b.getBooleanValue("classic"), "createTime"), 1, 4), StoreApi::book));
        home.put("bookTotalClick", beans(Data.page(books(b -> true, "clicks"), 1, 3), StoreApi::book));
        home.put("audioTotalClick", beans(Data.page(audios(a -> true, "clicks"), 1, 3), StoreApi::audio));
        String[] keys = {"prizeFirst", "prizeSecond", "prizeThird"};
        for (int i = 0; i < keys.length; i++) {
            String code = i < prizes.size() ? prizes.get(i).getString("code") : "";
            home.put(keys[i], beans(Data.page(books(b -> code.equals(b.getString("prizeCode")), "createTime"), 1, 5), StoreApi::book));
        }
        Map<String, Object> out = AccountApi.ok();
        out.put("object", home);
        return out;
    }

    /** The prize shelves: each prize with the first page of its books. */
    private static Object prizes(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (JSONObject prize : prizeRows()) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("title", prize.getString("title"));
            bean.put("code", prize.getString("code"));
            String code = prize.getString("code");
            bean.put("bookList", beans(Data.page(books(b -> code.equals(b.getString("prizeCode")), "createTime"), page(r), size(r)), StoreApi::book));
            list.add(bean);
        }
        Map<String, Object> out = AccountApi.ok();
        out.put("list", list);
        return out;
    }

    /** The prizes (data/prizes.json, HomeApi's too), in the file's order. */
    private static List<JSONObject> prizeRows() {
        return Data.where("prizes", x -> true);
    }

    // ---- lists

    /** Books passing the test, the highest value of sortKey first (createTime: the newest), then by id. */
    private static List<JSONObject> books(Predicate<JSONObject> test, String sortKey) {
        return sorted(Data.where("books", test), sortKey);
    }

    private static List<JSONObject> audios(Predicate<JSONObject> test, String sortKey) {
        return sorted(Data.where("audios", test), sortKey);
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, String key) {
        Comparator<JSONObject> byKey = "createTime".equals(key)
                ? Comparator.comparing((JSONObject x) -> x.getString(key), Comparator.nullsFirst(Comparator.naturalOrder()))
                : Comparator.comparingLong((JSONObject x) -> x.getLongValue(key));
        rows.sort(byKey.reversed().thenComparingLong(x -> x.getLongValue("id")));
        return rows;
    }

    /**
     * The search: searchkey (empty: everything) in the field searchType picks: 1 the title, 2 or 5 the author (an audio
     * book's announcer too), 3 the publisher, anything else any of the fields. Case is ignored.
     */
    private static Predicate<JSONObject> match(StubServer.Req r, String... anyOf) {
        String key = r.param("searchkey", "").trim().toLowerCase();
        String type = r.param("searchType", "0");
        String[] fields;
        switch (type) {
            case "1":
                fields = new String[]{"name"};
                break;
            case "2":
            case "5":
                fields = new String[]{"author", "announcer"};
                break;
            case "3":
                fields = new String[]{"publisher"};
                break;
            default:
                fields = anyOf;
        }
        return row -> {
            if (key.isEmpty()) return true;
            for (String f : fields) {
                String v = row.getString(f);
                if (v != null && v.toLowerCase().contains(key)) return true;
            }
            return false;
        };
    }

    /** In the category or, through the parent key, in one of its sub-categories. */
    private static Predicate<JSONObject> inCategory(String id, String key, String parentKey) {
        return row -> id.equals(row.getString(key)) || (parentKey != null && id.equals(row.getString(parentKey)));
    }

    private static Object bookPage(StubServer.Req r, List<JSONObject> rows) {
        Map<String, Object> out = AccountApi.ok();
        out.put("list", beans(Data.page(rows, page(r), size(r)), StoreApi::book));
        out.put("totalCount", rows.size());
        out.put("page", page(r));
        return out;
    }

    private static Object audioPage(StubServer.Req r, List<JSONObject> rows) {
        Map<String, Object> out = AccountApi.ok();
        out.put("list", beans(Data.page(rows, page(r), size(r)), StoreApi::audio));
        out.put("totalCount", rows.size());
        out.put("object", rows.size());
        out.put("page", page(r));
        return out;
    }

    private static Object categories(StubServer.Req r, String type) {
        List<JSONObject> rows = Data.where("categories", c -> type.equals(c.getString("type")));
        rows.sort(Comparator.comparingLong(x -> x.getLongValue("id")));
        return list(Data.page(rows, 1, size(r)), c -> {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", c.getLongValue("id"));
            bean.put("parentId", c.getLongValue("parentId"));
            bean.put("name", c.getString("name"));
            // the cover of the category's newest item
            List<JSONObject> items = "BOOK".equals(type)
                    ? books(inCategory(c.getString("id"), "categoryId", null), "createTime")
                    : audios(inCategory(c.getString("id"), "categoryId", "parentCategoryId"), "createTime");
            bean.put("cover", items.isEmpty() ? "" : items.get(0).getString("coverImgUrl"));
            return bean;
        });
    }

    private static int page(StubServer.Req r) {
        return Math.max(1, r.intParam("page", 1));
    }

    private static int size(StubServer.Req r) {
        return Math.max(1, r.intParam("pageSize", 20));
    }

    private interface Bean {
        Map<String, Object> of(JSONObject row);
    }

    private static List<Object> beans(List<JSONObject> rows, Bean bean) {
        List<Object> out = new ArrayList<>();
        for (JSONObject row : rows) out.add(bean.of(row));
        return out;
    }

    private static Map<String, Object> list(List<JSONObject> rows, Bean bean) {
        Map<String, Object> out = AccountApi.ok();
        out.put("list", beans(rows, bean));
        return out;
    }

    private static Map<String, Object> copy(JSONObject row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }

    /** BookBean */
    private static Map<String, Object> book(JSONObject b) {
        return copy(b, "id", "shId", "name", "author", "intro", "coverImgUrl", "publisher");
    }

    /** AudioBean */
    private static Map<String, Object> audio(JSONObject a) {
        return copy(a, "id", "shId", "name", "announcer", "author", "intro", "coverImgUrl");
    }

    /** AuthorBean */
    private static Map<String, Object> author(JSONObject a) {
        return copy(a, "id", "name", "intro", "imgUrl", "code");
    }

    /** BannerBean */
    private static Map<String, Object> banner(JSONObject b) {
        return copy(b, "name", "imgUrl", "url");
    }

    // ---- collections, resources, progress

    /** Collects (add) or drops a book / audio book of the logged-in user; visitors are refused. */
    private static Object collect(StubServer.Req r, String type, boolean add) {
        if (AccountApi.userOf(r.param("token")) == null) return AccountApi.fail(401, "请登录后操作");
        JSONObject item = Data.find("BOOK".equals(type) ? "books" : "audios", "shId", r.param("shId"));
        if (item == null) return AccountApi.fail(404, "资源不存在");
        String owner = AccountApi.ownerOf(r.param("token"));
        long id = item.getLongValue("id");
        Data.remove("collections", c -> owner.equals(c.getString("owner")) && type.equals(c.getString("resourceType"))
                && c.getLongValue("resourceId") == id);
        if (add) {
            JSONObject row = new JSONObject();
            row.put("owner", owner);
            row.put("resourceType", type);
            row.put("resourceId", id);
            row.put("time", System.currentTimeMillis());
            Data.add("collections", row);
        }
        return AccountApi.ok();
    }

    /** The page reached in a book (info, the PDF reader's page): one "progress" row per owner, book and format. */
    private static Object putReadProgress(StubServer.Req r) {
        JSONObject book = Data.find("books", "shId", r.param("shId"));
        if (book == null) return AccountApi.fail(404, "资源不存在");
        String owner = AccountApi.ownerOf(r.param("token"));
        String shId = book.getString("shId");
        String type = r.param("bookType", "");
        Data.remove("progress", p -> owner.equals(p.getString("owner")) && shId.equals(p.getString("shId"))
                && type.equalsIgnoreCase(p.getString("bookType")));
        JSONObject row = new JSONObject();
        row.put("owner", owner);
        row.put("shId", shId);
        row.put("bookType", type);
        row.put("info", r.param("info"));
        row.put("index", r.intParam("info", 0));
        row.put("totalPage", book.getIntValue("totalPage"));
        Data.add("progress", row);
        return AccountApi.ok();
    }
}
