/*
 * Parses JSON with one shared Gson instance, either into a single object or, element by element,
 * into a list of a given class.
 */
package com.valdemex.fangka.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析工具
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T parseJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> parseJsonArray(String jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // Converting each element with the Class avoids the need for a generic type token; list
        // order follows the array.
        for (JsonElement element : gson.fromJson(jsonArray, JsonArray.class)) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
