package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

/** The files the server serves: covers, book files (by shId), audio episode files. */
final class FilesApi {
    private FilesApi() {
    }

    static void register() {
        StubServer.route("GET", "/covers/{name}", r -> new File(StubServer.DIR, "files/covers/" + r.param("name")));
        StubServer.route("GET", "/v3/book/download/{shId}/*", r -> bookFile(r.param("shId")));
        StubServer.route("GET", "/files/audio/{name}", r -> new File(StubServer.DIR, "files/audio/" + r.param("name")));
    }

    static Object bookFile(String shId) {
        JSONObject book = Data.find("books", "shId", shId);
        return book == null ? (Object) 404 : new File(StubServer.DIR, "files/" + book.getString("file"));
    }
}
