// Part of the stand-in for Play Billing (see BillingClient), which no registry here serves.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase as the store describes it in JSON (orderId, purchaseToken, purchaseTime, purchaseState, acknowledged). */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() { return json.optInt("purchaseState"); }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    public String getOrderId() { return json.optString("orderId"); }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
