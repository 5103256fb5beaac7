package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's Purchase: the store makes only completed purchases, and
 * acknowledging one marks its json.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final JSONObject json;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(JSONObject json, AccountIdentifiers accountIdentifiers) {
        this.json = json;
        this.accountIdentifiers = accountIdentifiers;
    }

    void acknowledge() {
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPurchaseState() {
        // Always PURCHASED here, where the library reads the state from the purchase data and can
        // report pending.
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
