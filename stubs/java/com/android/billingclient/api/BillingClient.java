package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Play Billing's BillingClient: an in-memory store. startConnection answers OK and
 * makes the client ready; before that, requests answer SERVICE_DISCONNECTED. The catalogue is empty
 * and the store pays nothing: only a test's own call adds a product (addProduct) or lets the next
 * purchase go through (allowNextPurchase). Listeners are called at once, except the purchase
 * result, which follows launchBillingFlow on the main looper.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean ready;
    private boolean payNextPurchase;
    private final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    /**
     * Builds with no purchases listener and ignores the context and pending-purchase settings; the
     * library's build rejects a missing listener.
     */
    public BillingClient build() {
        return this;
    }

    /** A test's own call: the store sells this product. */
    public void addProduct(String productId, String name, String title, String description, long priceMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, name, title, description, priceMicros, currencyCode));
    }

    /** A test's own call: the next billing flow ends in a purchase instead of a cancel. */
    public void allowNextPurchase() {
        payNextPurchase = true;
    }

    /** A test's own call: the store drops the connection. */
    public void disconnect() {
        ready = false;
        stateListener.onBillingServiceDisconnected();
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        ready = true;
        // Calls back with OK at once, inside this call; the library binds to the Play Store
        // service and answers later.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows no purchase screen: unless allowNextPurchase was called the flow ends in a cancel, and
     * the outcome is posted to the main looper, so it arrives only after that looper runs.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        List<Purchase> purchases = new ArrayList<>();
        if (payNextPurchase) {
            payNextPurchase = false;
            try {
                JSONObject json = new JSONObject();
                json.put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId());
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("acknowledged", false);
                Purchase purchase = new Purchase(json, new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
                owned.put(json.getString("purchaseToken"), purchase);
                purchases.add(purchase);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        BillingResult purchaseResult = result(purchases.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        new Handler(Looper.getMainLooper()).post(() -> purchasesUpdatedListener.onPurchasesUpdated(purchaseResult, purchases.isEmpty() ? null : purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * Like the other queries, this calls the listener synchronously on the caller's thread, while
     * the library calls back asynchronously.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (ready && catalogue.containsKey(product.productId)) {
                found.add(catalogue.get(product.productId));
            }
        }
        listener.onProductDetailsResponse(readyResult(), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(readyResult(), ready ? new ArrayList<>(owned.values()) : new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ready ? owned.remove(params.purchaseToken) : null;
        listener.onConsumeResponse(ownedResult(purchase), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ready ? owned.get(params.purchaseToken) : null;
        if (purchase != null) {
            purchase.acknowledge();
        }
        listener.onAcknowledgePurchaseResponse(ownedResult(purchase));
    }

    private BillingResult ownedResult(Purchase purchase) {
        return ready && purchase == null ? result(BillingResponseCode.ITEM_NOT_OWNED) : readyResult();
    }

    private BillingResult readyResult() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}
