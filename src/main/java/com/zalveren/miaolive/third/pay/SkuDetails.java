package com.zalveren.miaolive.third.pay;

/**
 * The details of one product on sale, keyed by its SKU.
 */
public class SkuDetails {
    String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
