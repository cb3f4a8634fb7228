package com.android.billingclient.api;

import java.util.List;

/** Test only: makes the billing stand-in's client report a completed, unacknowledged purchase. */
public final class TestStore {
    public static void reportPurchase(BillingClient client, String orderId) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"token-" + orderId
                + "\",\"purchaseState\":1,\"acknowledged\":false,\"purchaseTime\":" + System.currentTimeMillis() + "}", "");
        client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase));
    }
}
