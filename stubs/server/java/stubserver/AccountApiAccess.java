package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** What the tests read of the account server's state. */
public final class AccountApiAccess {
    private AccountApiAccess() {
    }

    /** The id of the user a token is logged in as, or null. */
    public static String userIdOf(String token) {
        JSONObject user = AccountApi.userOf(token);
        return user == null ? null : user.getString("userId");
    }

    /** The SMS code the server last sent to this mobile, or null. */
    public static String smsCodeOf(String mobile) {
        JSONObject row = Data.find("sms", "mobile", mobile);
        return row == null ? null : row.getString("code");
    }

    /** A copy of the user with this login name (userId, loginName, password, nick, mobile, atiak, needBind), or null. */
    public static Map<String, Object> user(String loginName) {
        JSONObject user = Data.find("users", "loginName", loginName);
        return user == null ? null : new JSONObject(new java.util.LinkedHashMap<>(user));
    }

    /** A copy of the reader card with this number (cardNo, password, userId, sxft), or null. */
    public static Map<String, Object> readerCard(String cardNo) {
        JSONObject card = Data.find("rdcards", "cardNo", cardNo);
        return card == null ? null : new JSONObject(new java.util.LinkedHashMap<>(card));
    }
}
