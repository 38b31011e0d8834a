/*
 * Serializes an outgoing Retrofit request value to JSON bytes with fastjson and wraps them in an
 * OkHttp request body labeled as UTF-8 JSON.
 */
package com.ixneren.microbookroom.foundation.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private final static MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    /**
     * Either field may be null, and convert picks the fastjson overload from which of the two are
     * present.
     */
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    FastJsonRequestBodyConverter(SerializeConfig config, SerializerFeature... features) {
        serializeConfig = config;
        serializerFeatures = features;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] bytes;
        // The four branches cover each combination of config and features, so a null config or a
        // null feature array is never passed to fastjson.
        if (null != serializeConfig) {
            if (null != serializerFeatures) {
                bytes = JSON.toJSONBytes(value, serializeConfig, serializerFeatures);
            } else {
                bytes = JSON.toJSONBytes(value, serializeConfig);
            }
        } else {
            if (null != serializerFeatures) {
                bytes = JSON.toJSONBytes(value, serializerFeatures);
            } else {
                bytes = JSON.toJSONBytes(value);
            }
        }
        return RequestBody.create(MEDIA_TYPE, bytes);
    }
}
