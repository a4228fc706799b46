package com.zalveren.miaolive.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads server JSON with one shared Gson.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    private GsonUtils() {
    }

    /**
     * The object in json, or null for empty input.
     */
    public static <T> T fromJson2(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Same as {@link #fromJson2(String, Class)}.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson2(json, clazz);
    }

    /**
     * The elements of a JSON array in a list that callers may change (clear, add). Empty input
     * gives an empty list.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        T[] array = gson.fromJson(json, clazz);
        if (array == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(array));
    }
}
