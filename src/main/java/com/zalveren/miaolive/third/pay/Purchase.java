package com.zalveren.miaolive.third.pay;

/**
 * One purchase the user made: the product's SKU and its item type ("inapp" or "subs").
 */
public class Purchase {
    String itemType;
    String sku;

    Purchase(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }
}
