/*
 * Checks the GooglePayAPI commands the shop sends: connect, details, buy, consume, acknowledge and
 * check_unconfirmed. Every command returns empty and answers by reply; the helper call settles the
 * main looper and returns the newest reply with the expected cmd. Products are added to
 * GooglePayAPI.billingClient before they are queried, and a buy succeeds only after
 * allowNextPurchase. A buy also needs a connection and a product already returned by details, so
 * connect and details must come first.
 */
package com.sdk.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynolin.islesurvival.GameHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayAPITest {
    @Before
    public void launch() throws Exception {
        GameHost.launch();
        GooglePayAPI.SetCallbackNameGooglePay("Shop", "OnPayMessage");
    }

    private static JSONObject call(String cmd, String json, String replyCmd) throws Exception {
        // reply returns the newest match from the whole log, so if this command sent no such reply
        // the result is an older one or null.
        assertEquals("", GooglePayAPI.OnCSharpCallGooglePay(cmd, json));
        GameHost.settle();
        return GameHost.reply(replyCmd);
    }

    private static JSONObject buy(String productId) throws Exception {
        return call("google_pay_buy", "{\"productID\":\"" + productId + "\",\"orderID\":\"order-9\",\"userID\":\"user-4\"}", "google_pay_back");
    }

    /** Connects, sells the product, queries it and buys it with the store's leave; the purchase token. */
    private static String purchase(String productId) throws Exception {
        call("google_pay_connect", "{}", "google_pay_connect_connect");
        GooglePayAPI.billingClient.addProduct(productId, "Wood", "Wood crate", "50 wood", 990000, "USD");
        call("google_pay_details", "{\"products\":\"" + productId + "\",\"producttype\":\"inapp\"}", "google_pay_details_back");
        GooglePayAPI.billingClient.allowNextPurchase();
        // purchases0 holds the purchase as a JSON string, which is parsed again to read its token.
        return new JSONObject(buy(productId).getString("purchases0")).getString("purchaseToken");
    }

    @Test
    public void connectAndDisconnectAreReported() throws Exception {
        assertEquals(0, call("google_pay_connect", "{}", "google_pay_connect_connect").getInt("code"));
        // A disconnect from the billing client is reported as google_pay_connect_dis.
        GooglePayAPI.billingClient.disconnect();
        GameHost.settle();
        assertNotNull(GameHost.reply("google_pay_connect_dis"));
    }

    @Test
    public void detailsListTheKnownProductsThenTheUnconfirmedOrders() throws Exception {
        // Prices are in millionths: 1990000 becomes "1.99" and 7990000 becomes "7.99".
        GooglePayAPI.billingClient.addProduct("gems_100", "Gems", "100 gems", "A pouch of gems", 1990000, "USD");
        GooglePayAPI.billingClient.addProduct("gems_500", "Gems", "500 gems", "A chest of gems", 7990000, "EUR");
        call("google_pay_connect", "{}", "google_pay_connect_connect");
        // Product ids are joined by |||. gems_none is unknown and left out, so productnum is 2 and
        // the found products are products0 and products1, in request order.
        JSONObject details = call("google_pay_details", "{\"products\":\"gems_100|||gems_500|||gems_none\",\"producttype\":\"inapp\"}", "google_pay_details_back");
        assertEquals(0, details.getInt("code"));
        assertEquals("2", details.getString("productnum"));
        JSONObject first = new JSONObject(details.getString("products0"));
        assertEquals("gems_100", first.getString("productid"));
        assertEquals("Gems", first.getString("name"));
        assertEquals("100 gems", first.getString("title"));
        assertEquals("A pouch of gems", first.getString("desc"));
        assertEquals("USD", first.getString("currencycode"));
        // The symbol and the formatted price follow the USD currency code.
        assertEquals("$", first.getString("currencysymbol"));
        assertEquals("$1.99", first.getString("priceformat"));
        assertEquals("1.99", first.getString("price"));
        assertEquals("7.99", new JSONObject(details.getString("products1")).getString("price"));
        List<String> replies = GameHost.replies();
        // Details end with a google_pay_back listing of unconfirmed purchases, here none, as the
        // newest reply.
        assertTrue(replies.get(replies.size() - 1).contains("\"purchasesnum\":0,\"cmd\":\"google_pay_back\""));
    }

    @Test
    public void buyNeedsAConnectionAndAQueriedProductAndReportsTheStoresAnswer() throws Exception {
        // Before connect, a buy answers google_pay_not_ready.
        buy("gems_100");
        assertNotNull(GameHost.reply("google_pay_not_ready"));
        call("google_pay_connect", "{}", "google_pay_connect_connect");
        // A product never returned by details answers google_pay_no_product_id, echoing the
        // productID.
        buy("gems_never_queried");
        assertEquals("gems_never_queried", GameHost.reply("google_pay_no_product_id").getString("productID"));

        GooglePayAPI.billingClient.addProduct("gems_1000", "Gems", "1000 gems", "A hoard", 12990000, "USD");
        call("google_pay_details", "{\"products\":\"gems_1000\",\"producttype\":\"inapp\"}", "google_pay_details_back");
        // Without allowNextPurchase, google_pay_buy_back still answers "0", but google_pay_back
        // comes back with code 1 and no purchases.
        JSONObject cancelled = buy("gems_1000");
        assertEquals("0", GameHost.reply("google_pay_buy_back").getString("code"));
        assertEquals(1, cancelled.getInt("code"));
        assertEquals(0, cancelled.getInt("purchasesnum"));

        GooglePayAPI.billingClient.allowNextPurchase();
        JSONObject paid = buy("gems_1000");
        assertEquals(0, paid.getInt("code"));
        assertEquals(1, paid.getInt("purchasesnum"));
        assertEquals("gems_1000", new JSONObject(paid.getString("purchases0")).getString("productId"));
        JSONObject extra = new JSONObject(paid.getString("purchasesextra0"));
        assertEquals("user-4", extra.getString("obfuscatedAccountId"));
        assertEquals("order-9", extra.getString("obfuscatedProfileId"));
    }

    @Test
    public void consumeAnswersWhetherTheTokenWasOwned() throws Exception {
        String token = purchase("wood_1");
        JSONObject consumed = call("google_pay_consume", "{\"purchaseToken\":\"" + token + "\"}", "google_pay_consume_back");
        // The consume answer's code is a boolean: true for an owned token, and false when the same
        // token is consumed again.
        assertTrue(consumed.getBoolean("code"));
        assertEquals(token, consumed.getString("token"));
        assertFalse(call("google_pay_consume", "{\"purchaseToken\":\"" + token + "\"}", "google_pay_consume_back").getBoolean("code"));
    }

    @Test
    public void acknowledgeAnswersTheResponseCodeAndToken() throws Exception {
        String token = purchase("wood_2");
        JSONObject acknowledged = call("google_pay_acknowledge_purchase", "{\"purchaseToken\":\"" + token + "\"}", "google_pay_acknowledge_purchase_back");
        assertEquals(0, acknowledged.getInt("code"));
        assertEquals(token, acknowledged.getString("token"));
        // A token that was never bought answers 8 instead of 0.
        assertEquals(8, call("google_pay_acknowledge_purchase", "{\"purchaseToken\":\"unknown\"}", "google_pay_acknowledge_purchase_back").getInt("code"));
    }

    @Test
    public void checkUnconfirmedListsThePurchasesStillOwned() throws Exception {
        String token = purchase("wood_3");
        // check_unconfirmed answers with the same google_pay_back shape as a buy.
        JSONObject owned = call("google_pay_check_unconfirmed", "{}", "google_pay_back");
        assertEquals(1, owned.getInt("purchasesnum"));
        assertEquals(token, new JSONObject(owned.getString("purchases0")).getString("purchaseToken"));
        call("google_pay_consume", "{\"purchaseToken\":\"" + token + "\"}", "google_pay_consume_back");
        // Once consumed, the purchase is no longer listed.
        assertEquals(0, call("google_pay_check_unconfirmed", "{}", "google_pay_back").getInt("purchasesnum"));
    }
}
