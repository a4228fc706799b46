/*
 * Reads the smallpic and bigpic keys into two getter-only fields. Either one stays null when its
 * key is missing.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The head picture as uploaded (/UserInfo/Upload).
 */
public class UploadHead {
    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;

    public String getSmallPic() {
        return smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }
}
