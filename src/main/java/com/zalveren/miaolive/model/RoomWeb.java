/*
 * Keeps the raw message text and parses it once, in the constructor, into a list of room
 * activities. A bad or empty text leaves the list empty instead of failing.
 */
package com.zalveren.miaolive.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activities a room shows (message 20048), sent as a JSON array of RoomActiveInfo.
 */
public class RoomWeb {
    private String content;
    private List<RoomActiveInfo> infos;

    public RoomWeb(String content) {
        this.content = content;
        // Created before parsing, so getInfos never returns null, even when parsing fails.
        infos = new ArrayList<>();
        try {
            RoomActiveInfo[] array = new Gson().fromJson(content, RoomActiveInfo[].class);
            // Gson returns null for null or empty text; this check keeps that case as an empty
            // list.
            if (array != null) {
                infos.addAll(Arrays.asList(array));
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public List<RoomActiveInfo> getInfos() {
        return infos;
    }
}
