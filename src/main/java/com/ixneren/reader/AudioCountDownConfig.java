/*
 * Value object for the audio countdown setting: a type constant plus a minute count. It is built
 * through static factories and stored as JSON through toJson and read back through restore.
 */
package com.ixneren.reader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AudioCountDownConfig {

    /**
     * Type codes kept in type and written to the JSON. withMinutes is the only factory that sets
     * minutes; the others leave it at 0.
     */
    public static int NOT_OPEN = 1;
    public static int JUST_CURRENT = 2;
    public static int WITH_MINUTES = 3;

    public int type = NOT_OPEN;
    public int minutes = 0;

    private AudioCountDownConfig() {
    }

    private AudioCountDownConfig(int type) {
        this.type = type;
    }

    public static AudioCountDownConfig notOpen() {
        return new AudioCountDownConfig();
    }

    public static AudioCountDownConfig justCurrent() {
        AudioCountDownConfig result = new AudioCountDownConfig(JUST_CURRENT);
        return result;
    }

    public static AudioCountDownConfig withMinutes(int minutes) {
        AudioCountDownConfig result = new AudioCountDownConfig(WITH_MINUTES);
        result.minutes = minutes;
        return result;
    }

    /**
     * Parses JSON in the form toJson writes. With fastjson's getIntValue a missing key reads as 0,
     * and a type of 0 matches none of the three constants.
     */
    public static AudioCountDownConfig restore(String jsonStr) {
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        int type = jsonObject.getIntValue("type");
        int minutes = jsonObject.getIntValue("minutes");
        AudioCountDownConfig config = new AudioCountDownConfig();
        config.type = type;
        config.minutes = minutes;
        return config;
    }

    /**
     * Two configs match when both type and minutes agree, so withMinutes(10) and withMinutes(20)
     * differ. A null argument never matches.
     */
    public boolean isSame(AudioCountDownConfig other) {
        if (other == null) {
            return false;
        }
        if (this.type == other.type && this.minutes == other.minutes) {
            return true;
        }
        return false;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", this.type);
        jsonObject.put("minutes", this.minutes);
        return jsonObject.toJSONString();
    }
}
