package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A guard of an anchor (/UserInfo/MyWard), first the strongest.
 */
public class Guard {
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("smallpic")
    private String smallPic;

    public int getUserIdx() {
        return userIdx;
    }

    public String getSmallPic() {
        return smallPic;
    }
}
