package com.ixneren.microbookroom.foundation.network;

import com.alibaba.fastjson.parser.ParserConfig;

/**
 * The ParserConfig the fastjson response converter parses with. It is fastjson's global config,
 * so deserializers registered on the global instance apply to Retrofit responses too.
 */
public class FastJsonConfigProvider {

    private FastJsonConfigProvider() {
    }

    public static ParserConfig getParseConfig() {
        return ParserConfig.getGlobalInstance();
    }
}
