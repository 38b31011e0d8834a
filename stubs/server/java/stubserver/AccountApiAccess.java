package stubserver;

import com.alibaba.fastjson.JSONObject;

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
}
