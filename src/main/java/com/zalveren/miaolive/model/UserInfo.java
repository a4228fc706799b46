/*
 * Gson target that splits a user record into a base part and an other part, read from the JSON
 * keys baseInfo and otherInfo.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    /**
     * The annotation value, not the field name, must match the JSON key; a missing key leaves the
     * field null.
     */
    @SerializedName("baseInfo")
    private UserBase userBase;
    @SerializedName("otherInfo")
    private UserOther userOther;

    public UserInfo() {

    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public UserOther getUserOther() {
        return userOther;
    }

    public void setUserOther(UserOther userOther) {
        this.userOther = userOther;
    }
}
