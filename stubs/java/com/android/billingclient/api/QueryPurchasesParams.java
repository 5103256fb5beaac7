package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's QueryPurchasesParams, its own builder; the store sells one-time
 * products alone, so the type chooses nothing.
 */
public class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        return this;
    }

    /**
     * No type check, unlike the library's build.
     */
    public QueryPurchasesParams build() {
        return this;
    }
}
