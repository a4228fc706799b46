/*
 * Holds one tab's id, name, icon and image, and can travel both as an Android Parcel and through
 * Java serialization. writeToParcel and the protected Parcel constructor must keep the same order,
 * one int then three strings, or values land in the wrong fields. CREATOR is the static factory
 * Android looks up to rebuild instances from a Parcel.
 */
package com.zalveren.miaolive.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalveren.miaolive.util.StringUtils2;

import java.io.Serializable;

public class HomeTab implements Parcelable, Serializable {

    private int tabid;          // 列表id
    private String tabName;     // 列表名
    private String tabIcon;     // 列表的icon
    private String tabImg;      // 列表图片

    public HomeTab() {
    }

    public HomeTab(int tabid, String tabName) {
        this.tabid = tabid;
        this.tabName = tabName;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public int getTabid() {
        return tabid;
    }

    public void setTabid(int tabid) {
        this.tabid = tabid;
    }

    /**
     * Only the returned value goes through StringUtils2.process; the field and the parcel keep the
     * raw name.
     */
    public String getTabName() {
        return StringUtils2.process(tabName);
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabImg() {
        return tabImg;
    }

    public void setTabImg(String tabImg) {
        this.tabImg = tabImg;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tabid);
        dest.writeString(this.tabName);
        dest.writeString(this.tabIcon);
        dest.writeString(this.tabImg);
    }

    protected HomeTab(Parcel in) {
        this.tabid = in.readInt();
        this.tabName = in.readString();
        this.tabIcon = in.readString();
        this.tabImg = in.readString();
    }

    public static final Creator<HomeTab> CREATOR = new Creator<HomeTab>() {
        @Override
        public HomeTab createFromParcel(Parcel source) {
            return new HomeTab(source);
        }

        @Override
        public HomeTab[] newArray(int size) {
            return new HomeTab[size];
        }
    };
}
