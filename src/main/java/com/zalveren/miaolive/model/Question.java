package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * The security questions of an account that binds a phone (/Account/CheckMobile code
 * 117); an empty question is not asked.
 */
public class Question implements Serializable {
    private String one;
    private String two;
    private String three;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getThree() {
        return three;
    }
}
