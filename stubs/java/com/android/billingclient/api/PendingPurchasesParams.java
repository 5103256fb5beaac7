package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's PendingPurchasesParams, its own builder; the store makes no pending
 * purchases.
 */
public class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    /**
     * Builds even when one-time products were not enabled, which the library's build rejects.
     */
    public PendingPurchasesParams build() {
        return this;
    }
}
