/*
 * Reads an OkHttp response body as text and turns it into the requested type: the text itself for
 * String targets, otherwise a fastjson parse using the shared parse config and any extra features.
 */
package com.ixneren.microbookroom.foundation.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final static Feature[] EMPTY_SERIALIZER_FEATURES = new Feature[0];
    private Type type;
    private Feature[] features;

    FastJsonResponseBodyConverter(Type type, Feature... features) {
        this.type = type;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        T result = null;
        if (body == null)
            return null;
        // The whole body is read into memory here, and the finally block closes it on both the
        // String shortcut and the parse path, even when parsing throws.
        String str = body.string();
        try {
            if (type == String.class) {
                result = (T) str;
                return result;
            }
            result = JSON.parseObject(str, type, FastJsonConfigProvider.getParseConfig(), JSON.DEFAULT_PARSER_FEATURE, features != null ? features : EMPTY_SERIALIZER_FEATURES);
            return result;
        } finally {
            body.close();
        }
    }
}
