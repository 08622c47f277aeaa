/*
 * Wraps one shared Gson instance for serializing objects and for parsing JSON into a given,
 * possibly generic, Type.
 */
package com.mellelor.library.dw.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return 解析得到的对象；输入为空或不是合法 JSON 时返回 null
     */
    public static <T> T object(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
