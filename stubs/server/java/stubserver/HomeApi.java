package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The splash ad (advert/mobilecurrent, from data/adverts.json) and the Kotlin store (store2.StoreApi): its category lists
 * (book/classifyAll, audio/classifyAll) and the journal page whose address magazine/index gives. Its other calls (book/index,
 * book/prize, book/search, audio/search, book/popularity, audio/popularity, magazine/index) are the online store's own
 * endpoints (StoreApi), but store2 sends them with a doubled slash (its host value, WebParams.SERVER_URL, ends with one,
 * and the path starts with one: //book/index); a server takes that for /book/index, so they are sent on to StoreApi's
 * answers with one slash. data/banners.json and data/prizes.json, which StoreApi reads, are kept here.
 */
final class HomeApi {
    private static final OkHttpClient SELF = new OkHttpClient();

    /** Set by HomeAccess: the ad service fails (503). */
    static volatile boolean advertDown;

    private HomeApi() {
    }

    static void register() {
        // 启动广告：还没过期的第一条；没有时不带 object
        StubServer.route("GET", "*/advert/mobilecurrent", r -> {
            if (advertDown) return 503;
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<JSONObject> ads = Data.where("adverts", a -> a.getString("expire").compareTo(now) > 0);
            Map<String, Object> out = AccountApi.ok();
            if (!ads.isEmpty()) out.put("object", ads.get(0));
            return out;
        });
        StubServer.route("GET", "*/book/classifyAll", r -> classify("BOOK", "books"));
        StubServer.route("GET", "*/audio/classifyAll", r -> classify("AUDIO", "audios"));
        for (String path : new String[]{"book/index", "book/prize", "book/search", "audio/search", "book/popularity",
                "audio/popularity", "magazine/index"}) {
            StubServer.route("GET", "//" + path, HomeApi::oneSlash);
        }
        // 期刊页：列出期刊
        StubServer.route("GET", "*/magazine/page.html", r -> {
            StringBuilder html = new StringBuilder("<html><body><h3>期刊</h3><ul>");
            for (JSONObject b : Data.where("books", b -> b.getBooleanValue("magazine"))) {
                html.append("<li>").append(b.getString("name")).append("</li>");
            }
            return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The same request with one slash, as a server merges them, to this server's own answer. */
    private static Object oneSlash(StubServer.Req r) throws Exception {
        String address = System.getProperty("stubserver.address", InetAddress.getLoopbackAddress().getHostAddress());
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(address).port(Integer.getInteger("stubserver.http", 80))
                .encodedPath(r.path.substring(1)).encodedQuery(r.query).build();
        try (Response answer = SELF.newCall(new Request.Builder().url(url).header("Host", r.host).build()).execute()) {
            return answer.isSuccessful() ? JSON.parse(answer.body().string()) : (Object) answer.code();
        }
    }

    /** All categories of one type (ClassifyBean: id, parentId, name, cover = the cover of its first item). */
    private static Object classify(String type, String items) {
        List<Object> list = new ArrayList<>();
        for (JSONObject c : Data.where("categories", c -> type.equals(c.getString("type")))) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", c.getLongValue("id"));
            bean.put("parentId", c.getLongValue("parentId"));
            bean.put("name", c.getString("name"));
            List<JSONObject> in = Data.where(items, i -> c.getString("id").equals(i.getString("categoryId"))
                    || c.getString("id").equals(i.getString("parentCategoryId")));
            bean.put("cover", in.isEmpty() ? "" : in.get(0).getString("coverImgUrl"));
            list.add(bean);
        }
        Map<String, Object> out = AccountApi.ok();
        out.put("list", list);
        return out;
    }
}
