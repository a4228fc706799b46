package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A picture shown by the banners (AdViewFactory); AdInfo and SplashAd extend it.
 */
public class Ad {
    @SerializedName("imgurl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
