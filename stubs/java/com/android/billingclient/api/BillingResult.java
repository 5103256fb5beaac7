package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult: a response code, with Play Billing's numbers.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty here; the library passes the service's message.
     */
    public String getDebugMessage() {
        return "";
    }
}
