package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/** The interface token (WebParams.GET_TOKEN) and the pushed book notices (recommended books) with paging. */
final class NoticeApi {
    private NoticeApi() {
    }

    static void register() {
        StubServer.route("GET", "/interface/abookshelf/token/getToken", r -> {
            Map<String, Object> out = AccountApi.ok();
            out.put("result", java.util.Collections.singletonMap("token", AccountApi.visitorToken()));
            return out;
        });
        StubServer.route("GET", "/openapi/booknotice/listBookNoticeByPushed", r -> {
            String begin = r.param("beginDate", "");
            List<JSONObject> rows = Data.where("notices", n -> n.getString("pushTime").compareTo(begin) >= 0);
            rows.sort((a, b) -> b.getString("pushTime").compareTo(a.getString("pushTime")));
            int size = r.intParam("pageSize", 10);
            Map<String, Object> out = AccountApi.ok();
            out.put("list", Data.page(rows, r.intParam("page", 1), size));
            out.put("totalPage", (rows.size() + size - 1) / size);
            return out;
        });
    }
}
