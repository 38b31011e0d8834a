package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the tests set in the start screens' server: whether advert/mobilecurrent has an ad to show, or fails. */
public final class HomeAccess {
    private HomeAccess() {
    }

    /** On: the sample ad of data/adverts.json (the state after a reset); off: no current ad. */
    public static void advert(boolean on) throws Exception {
        Data.remove("adverts", a -> true);
        if (!on) return;
        byte[] text = Files.readAllBytes(new File(StubServer.DIR, "data/adverts.json").toPath());
        for (Object o : JSON.parseArray(new String(text, StandardCharsets.UTF_8))) Data.add("adverts", (JSONObject) o);
    }

    /** Down: advert/mobilecurrent answers 503 until set up again. */
    public static void advertDown(boolean down) {
        HomeApi.advertDown = down;
    }
}
