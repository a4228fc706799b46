package com.zalveren.miaolive.third.pay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry for the purchases made and products owned by the user.
 * This keeps track of all purchases the user has currently made, and its
 * associated product information.
 * <p>
 * 所有用户拥有产品和购买记录的注册器。
 * 这记录了所有当前用户的购买，与其关联的产品信息。
 */
public class PurchaseRegistry {

    /**
     * Both maps are keyed by SKU. Adding a second entry with the same SKU replaces the earlier
     * one.
     */
    Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Package-private, so only code in this package creates registries.
     */
    PurchaseRegistry() {
    }

    /**
     * Returns the details about the product with the given SKU.
     * <p>
     * 获取到给定 SKU 产品标识符的产品信息。
     *
     * @param sku The SKU of the product used to lookup the related details with.
     * @return The details of the product.
     */
    public SkuDetails getProduct(String sku) {
        // Returns null for an unknown SKU.
        return products.get(sku);
    }

    /**
     * Returns the details about the purchase of the given SKU.
     * <p>
     * 返回给定 SKU 产品标识符的购买记录信息。
     *
     * @param sku The SKU of the {@link Purchase} to lookup.
     * @return the purchase with the associated SKU.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Collects the SKUs of purchases whose item type equals forType. Returns an empty list when
     * none match. Every purchase must have a non-null item type.
     */
    List<String> getSkusOfType(String forType) {
        List<String> ownedSkus = new ArrayList<String>();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(forType)) {
                ownedSkus.add(p.getSku());
            }
        }
        return ownedSkus;
    }

    void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
