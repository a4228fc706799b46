/*
 * Gson wrapper for the contact list; the list is null when the response has no contact key.
 */
package com.zalveren.miaolive.model;

import java.util.List;

/**
 * The customer-service contacts (/about/OfficialInfo).
 */
public class Custom {
    private List<CustomContact> contact;

    public List<CustomContact> getContact() {
        return contact;
    }
}
