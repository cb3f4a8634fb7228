// Part of the stand-in for Play Billing (see BillingClient), which no registry here serves.
package com.android.billingclient.api;

/** A past purchase of the user; the stand-in store holds none. */
public class PurchaseHistoryRecord {
}
