/*
 * Bridges Google Play Billing to a C# caller, which sends string commands with JSON arguments
 * through OnCSharpCallGooglePay and gets each result back as a JSON object through CallCSharp
 * under an event name. onCreate builds the shared BillingClient on the UI thread, and
 * ConnectBilling must have reported success before queries or purchases can work.
 * QueryProductsDetails fills productDetailsMap, and PayWithGoogle refuses any product not yet in
 * that map. Purchase results arrive from two paths, the purchases-updated listener and
 * queryUnconfirmedOrders, and both feed HandlePurchasedOrder. The C# side then settles each
 * purchase through Consume or AcknowledgePurchase using its purchase token.
 */
package com.sdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pelvaro.base.SDKClass;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayAPI extends SDKClass {
    /**
     * Single shared instance used by the static entry points; it is reassigned by the constructor
     * and again by onCreate, so the last object built or created wins.
     */
    static GooglePayAPI Instance = null;
    /**
     * Static and first assigned inside a Runnable posted to the UI thread, so it stays null until
     * that Runnable has run; every billing call below assumes it is set.
     */
    public static BillingClient billingClient;
    /**
     * Lazily creates an instance when a static entry point runs before any object exists; the
     * constructor itself stores the new object in Instance.
     */
    static void CheckInstance() {
        if (Instance == null) {
            LogStr("GooglePayAPI is created.........." );
            Instance = new GooglePayAPI();
        }
    }
    public GooglePayAPI() {
        Instance = this;
        LogStr("GooglePayAPI" , "newInstance");
    }

    /**
     * Makes sure an instance exists, passes both names to SetCallbackName, and always returns the
     * empty JSON object text "{}".
     */
    public static String SetCallbackNameGooglePay(String name, String funcName) {
        CheckInstance();
        LogStr("SetCallbackNameGooglePay 1.........." , name);
        Instance.SetCallbackName(name, funcName);
        LogStr("SetCallbackNameGooglePay 2.........." , funcName);
        return "{}";
    }
    /**
     * Stores this object as Instance before starting the client build, so static commands arriving
     * later reach the instance that owns the activity.
     */
    @Override
    public void onCreate( Activity activity ) {
        super.onCreate(activity);
        Instance = this;
        InitBillingClient();
        LogStr("GooglePayAPI" , "onCreate");
    }
    /**
     * Posts the client build to the UI thread rather than running it inline; the BillingClient is
     * not ready for use until ConnectBilling completes its setup.
     */
    void InitBillingClient() {
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registers purchasesUpdatedListener, which is already set because field
                // initializers run during construction, and enables pending purchases for one-time
                // products.
                billingClient = BillingClient.newBuilder(mUnityActivity).setListener(purchasesUpdatedListener).enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

            }
        });

    }
    /**
     * Receives purchase results that Play pushes to the client, such as the outcome of a billing
     * flow started by PayWithGoogle.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            HandlePurchasedOrder(billingResult , purchases);
        }
    };
    /**
     * Flattens a purchase list into one JSON object with indexed keys and sends it as
     * "google_pay_back"; it serves both the update listener and queryUnconfirmedOrders, so the
     * caller cannot tell fresh purchases from older owned ones.
     */
    private void HandlePurchasedOrder(BillingResult billingResult, List<Purchase> purchases) {
        JSONObject jo = new JSONObject();
        try {
            int code = billingResult.getResponseCode();
            jo.put("code", code);
            // Example: a list of [PURCHASED, PENDING, PURCHASED] yields purchases0, purchases1,
            // their purchasesextra keys, and purchasesnum 2.
            int purchasesnum = 0;
            // For a non-OK code or a null list the payload carries only "code" and purchasesnum 0.
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Keys use the running count, not the position in the incoming list, so
                        // no number is skipped when non-purchased entries are left out.
                        jo.put("purchases"+purchasesnum, purchase.getOriginalJson());
                        JSONObject jextra = new JSONObject();
                        AccountIdentifiers extra = purchase.getAccountIdentifiers();
                        // With no account identifiers jextra stays empty, so purchasesextra is
                        // "{}"; when present, null ids become empty strings so both keys always
                        // exist.
                        if(extra != null){
                            String obfuscatedAccountId = extra.getObfuscatedAccountId();
                            String obfuscatedProfileId =extra.getObfuscatedProfileId();
                            if(obfuscatedAccountId == null){
                                obfuscatedAccountId = "";
                            }
                            jextra.put("obfuscatedAccountId", obfuscatedAccountId);
                            if(obfuscatedProfileId == null){
                                obfuscatedProfileId = "";
                            }
                            jextra.put("obfuscatedProfileId",obfuscatedProfileId );
                        }
                        // The extra data is stored as a JSON string, not a nested object, just
                        // like the purchase JSON above.
                        jo.put("purchasesextra"+purchasesnum, jextra.toString());
                        // purchasesnum counts only PURCHASED entries, so the keys run from 0 to
                        // purchasesnum - 1.
                        ++purchasesnum;
                    }
                }
            }
            jo.put("purchasesnum", purchasesnum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even after a JSONException, in which case the payload may be missing keys.
        CallCSharp("google_pay_back", jo);
    }
    /**
     * Must be called, through the "google_pay_connect" command, before any query or purchase,
     * since those calls use billingClient directly.
     */
    public void ConnectBilling(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", billingResult.getResponseCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // The finally block reports the setup result even if building the JSON fails.
                    CallCSharp("google_pay_connect_connect", jo);
                }
            }
            // A disconnect is reported with an empty payload; nothing here reconnects, so the
            // caller has to send "google_pay_connect" again.
            @Override
            public void onBillingServiceDisconnected() {
                JSONObject jo = new JSONObject();
                CallCSharp("google_pay_connect_dis", jo);
            }
        });
    }
    /**
     * Dispatches C# commands by exact name; unknown commands do nothing, any exception is printed,
     * and the return value is always the empty string, since results go back asynchronously
     * through CallCSharp.
     */
    public static String OnCSharpCallGooglePay(String cmd, String cparams) {
        LogStr("cmd=" , cmd ," args=" , cparams);
        try {
            // Parsed before dispatch, so a command that takes no arguments still goes through
            // ConvertJsonString.
            JSONObject params = ConvertJsonString(cparams);
            if (cmd.equals("google_pay_buy")) {
                Instance.PayWithGoogle(params);
            } else if(cmd.equals("google_pay_connect")){
                Instance.ConnectBilling();
            }
            else if(cmd.equals("google_pay_details")){
                Instance.QueryProductsDetails(params );
            }
            else if(cmd.equals("google_pay_consume")){
                Instance.Consume(params );
            }else if(cmd.equals("google_pay_acknowledge_purchase")){
                Instance.AcknowledgePurchase(params);
            }else if(cmd.equals("google_pay_check_unconfirmed")){
                Instance.queryUnconfirmedOrders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Asks Play for owned one-time purchases only, which includes ones not yet consumed or
     * acknowledged, and reports them through the same "google_pay_back" event used for new
     * purchases.
     */
    private void queryUnconfirmedOrders() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult, List<Purchase> purchases) {
                        HandlePurchasedOrder(billingResult , purchases);
                    }
                }
        );
    }

    /**
     * Caches ProductDetails by product id from QueryProductsDetails; PayWithGoogle can only buy
     * ids that are present here, and entries are replaced but never removed otherwise.
     */
    static HashMap<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Reads productID, orderID and userID; a missing key throws JSONException and the method
     * returns after printing it, with no callback sent.
     */
    public void PayWithGoogle(JSONObject jo) {
        final JSONObject joback = new JSONObject();
        try {
            final String productID= jo.getString("productID");
            final String orderID= jo.getString("orderID");
            final String userID= jo.getString("userID");
            // The readiness check comes before the product lookup, so a disconnected client
            // reports "google_pay_not_ready" even for unknown products.
            if (!billingClient.isReady()) {
                LogStr("BillingClient is not ready");
                CallCSharp("google_pay_not_ready", joback);
                return;
            }
            // Reports the missing id so the caller can query details first and retry.
            if(!productDetailsMap.containsKey(productID)){
                LogStr("launchBillingFlow: You Should Query the Details First");
                joback.put("productID", productID);
                CallCSharp("google_pay_no_product_id", joback);
                return;
            }
            // launchBillingFlow needs the activity and runs on the UI thread; the buy result
            // arrives later through purchasesUpdatedListener, not here.
            mUnityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProductDetails productDetail = productDetailsMap.get(productID);
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(
                            productDetail).build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(userID)
                            .setObfuscatedProfileId(orderID)
                            .build();

                    BillingResult billingResult = billingClient.launchBillingFlow(mUnityActivity, billingFlowParams);
                    int responseCode = billingResult.getResponseCode();
                    LogStr("launchBillingFlow "+responseCode+" "+billingResult.getDebugMessage());
                    try {
                        // The code goes out as a string here, while other callbacks send it as a
                        // number; "google_pay_buy_back" only says whether the flow launched.
                        joback.put("code", Integer.toString(responseCode));
                        joback.put("message", billingResult.getDebugMessage());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    CallCSharp("google_pay_buy_back", joback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects "products" as ids joined by "|||" and "producttype" as a Play product type string;
     * each call also starts an unconfirmed-order scan.
     */
    public void QueryProductsDetails(JSONObject jo) {
        try {
            String productIDs = jo.getString("products");
            String productType = jo.getString("producttype");
            // product ids are separated by "|||"
            String[] productlist = productIDs.split("\\|\\|\\|");
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String productId : productlist) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams, new ProductDetailsResponseListener(){
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {

                            JSONObject jo = new JSONObject();
                            try {
                                LogStr("QueryProductsDetails:1: "+billingResult.getResponseCode());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                ) {
                                    // productnum and the productsN keys appear only when the
                                    // response is OK.
                                    jo.put("productnum", Integer.toString(productDetailsList.size()));
                                    for(int i = 0; i < productDetailsList.size(); i++){
                                        ProductDetails productDetails = productDetailsList.get(i);
                                        String productID = productDetails.getProductId();
                                        JSONObject joi = new JSONObject();
                                        joi.put("productid", productID);
                                        joi.put("name", productDetails.getName());
                                        joi.put("desc", productDetails.getDescription());
                                        joi.put("title", productDetails.getTitle());
                                        String priceCurrencyCode = productDetails
                                                .getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                        // The symbol depends on the device's default locale, while
                                        // currencycode stays the ISO code from Play.
                                        String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol(Locale.getDefault());
                                        joi.put("currencycode", priceCurrencyCode );
                                        joi.put("currencysymbol", currencySymbol);
                                        joi.put("priceformat",productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        // Micros are millionths of the currency unit, for example
                                        // 1990000 / 1000000 gives 1.99.
                                        float price = (float)productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000.f;
                                        // The US English locale makes the decimal separator a dot,
                                        // so 1.99 is sent as "1.99" whatever the device locale is.
                                        joi.put("price",String.format(new Locale("en" , "US"), "%.2f", price));

                                        jo.put("products" +i, joi.toString());

                                        LogStr("QueryProductsDetails:2: " + productDetails.getProductId());
                                        // Replaces any earlier entry, so the map always holds the
                                        // details from the latest query.
                                        productDetailsMap.remove(productID);
                                        productDetailsMap.put(productID,  productDetails );
                                    }
                                }
                                // "code" is always written, so a failed query still reaches the
                                // caller with its response code.
                                jo.put("code", billingResult.getResponseCode());
                                CallCSharp("google_pay_details_back", jo);
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs in finally, so the scan for owned purchases starts right after the details
            // request is sent, or after a parse failure, without waiting for the details response.
            queryUnconfirmedOrders();
        }
    }
    /**
     * Consumes by purchase token so a one-time product can be bought again; a missing
     * "purchaseToken" key ends the method with no callback.
     */
    public void Consume(JSONObject jo) {
        try {
            String purchasetoken = jo.getString("purchaseToken");
            LogStr("Consume "+purchasetoken);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchasetoken).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    JSONObject jo = new JSONObject();
                    LogStr("onConsumeResponse "+billingResult.getResponseCode());
                    try {
                        // Unlike the other callbacks, "code" here is a boolean that is true only
                        // for an OK response.
                        jo.put("code", billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK);
                        if(purchaseToken != null){
                            jo.put("token", purchaseToken);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        CallCSharp("google_pay_consume_back", jo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Acknowledges a purchase by token without consuming it; a missing "purchaseToken" key ends
     * the method with no callback.
     */
    public void AcknowledgePurchase(JSONObject joparams) {
        LogStr("acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams;
        try {
            final String purchaseToken= joparams.getString("purchaseToken");
            acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    JSONObject jo = new JSONObject();
                    int code = billingResult.getResponseCode();
                    LogStr("onAcknowledgePurchaseResponse "+code + billingResult.getDebugMessage());
                    try {
                        jo.put("code", code);
                        // Uses the token captured from the request, because this listener is not
                        // given one.
                        jo.put("token", purchaseToken );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        CallCSharp("google_pay_acknowledge_purchase_back", jo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
