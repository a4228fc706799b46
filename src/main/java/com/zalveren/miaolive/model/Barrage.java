/*
 * Serializable barrage message parsed from JSON in three layouts. The one-argument constructor
 * reads a message with a nested fromUser object and gives each missing key a default. The
 * two-argument constructor reads either a game notice or a user message whose nested user object
 * must hold every key. Names and content pass through StringUtils.removeSpecialChars, and a
 * JSONException is only printed, so the fields after the failing key keep their defaults.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Barrage implements Serializable {
    private int type;
    private int toIdx;
    private String toName;
    private int fromIdx;
    private String fromName;
    private int fromLevel;
    private int fromGrandLevel;
    private String fromHead;
    private String content;
    private boolean isFullServer; //是否是全站聊天室聊天
    private int gameId;
    private String gameName;

    private int roomId;
    private int serverId;
    private int anchorId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public int getFromGrandLevel() {
        return fromGrandLevel;
    }

    public void setFromGrandLevel(int fromGrandLevel) {
        this.fromGrandLevel = fromGrandLevel;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public int getToIdx() {
        return toIdx;
    }

    public void setToIdx(int toIdx) {
        this.toIdx = toIdx;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFullServer() {
        return isFullServer;
    }

    public void setIsFullServer(boolean isFullServer) {
        this.isFullServer = isFullServer;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public Barrage() {

    }

    public Barrage(String str) {
        try {
            JSONObject barrageObj = new JSONObject(str);
            // Each key is optional here: a missing int becomes 0 and a missing string becomes "",
            // except grade, which defaults to 1.
            type = barrageObj.has("msgtype") ? barrageObj.getInt("msgtype") : 0;
            roomId = barrageObj.has("roomid") ? barrageObj.getInt("roomid") : 0;
            serverId = barrageObj.has("serverid") ? barrageObj.getInt("serverid") : 0;
            anchorId = barrageObj.has("anchorid") ? barrageObj.getInt("anchorid") : 0;
            // fromUser is required; if it is absent the exception skips every later step, leaving
            // fromName and content null and isFullServer false.
            JSONObject from = barrageObj.getJSONObject("fromUser");
            fromIdx = from.has("idx") ? from.getInt("idx") : 0;
            fromName = from.has("name") ? from.getString("name") : "";
            fromName = StringUtils.removeSpecialChars(fromName);
            fromLevel = from.has("level") ? from.getInt("level") : 0;
            fromGrandLevel = from.has("grade") ? from.getInt("grade") : 1;
            fromHead = from.has("photo") ? from.getString("photo") : "";
            content = barrageObj.has("content") ? barrageObj.getString("content") : "";
            content = StringUtils.removeSpecialChars(content);
            // Reached only when parsing got this far, so a failed parse leaves the message marked
            // as not full-server.
            isFullServer = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Barrage(String str, boolean isGame) {
        if (isGame) {
            try {
                JSONObject barrageObj = new JSONObject(str);
                content = barrageObj.has("msg") ? barrageObj.getString("msg") : "";
                content = StringUtils.removeSpecialChars(content);
                gameId = barrageObj.has("gameid") ? barrageObj.getInt("gameid") : 0;
                gameName = barrageObj.has("gamename") ? barrageObj.getString("gamename") : "";
                // Game notices get the fixed type 4 and carry no sender, so fromIdx stays 0 and
                // the names stay null.
                type = 4;
                isFullServer = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject barrageObj = new JSONObject(str);
                // In this branch every key is required: a missing key throws at that point, e.g. a
                // missing "photo" leaves both fromHead and fromGrandLevel unset.
                roomId = barrageObj.getInt("roomid");
                // msgtype 0 becomes type 5 and every other value becomes type 6, e.g. 1 or 2 gives
                // 6; content is never set here and isFullServer stays false.
                type = barrageObj.getInt("msgtype") == 0 ? 5 : 6;
                serverId = barrageObj.getInt("serverid");

                JSONObject from = barrageObj.getJSONObject("user");
                fromIdx = from.getInt("idx");
                fromName = from.getString("name");
                fromName = StringUtils.removeSpecialChars(fromName);
                fromLevel = from.getInt("level");
                fromHead = from.getString("photo");
                fromGrandLevel = from.getInt("grade");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
