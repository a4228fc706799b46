package com.zalveren.miaolive.model;

/**
 * A game of the game center (/about/AppConfig, /GameCenter/GetGameInfo). A game with an
 * androidName is an app of its own; else it opens at url, in the app's web page when openMode
 * is 1.
 */
public class Game {
    private int gameId;
    private String gameName;
    private int gameVersion;
    private int show;
    private String url;
    private String token;
    private String androidName;
    private String launcherActivity;
    private int openMode;
    private int orientation;
    private String eventName;
    private String eventPic;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public int getShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getAndroidName() {
        return androidName;
    }

    public String getLauncherActivity() {
        return launcherActivity;
    }

    public int getOpenMode() {
        return openMode;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPic() {
        return eventPic;
    }
}
