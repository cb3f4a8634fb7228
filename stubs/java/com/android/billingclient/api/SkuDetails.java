// Part of the stand-in for Play Billing (see BillingClient), which no registry here serves.
package com.android.billingclient.api;

/** One product of the catalogue: id, type, price, subscription period, description. */
public class SkuDetails {
    private final String[] fields;

    SkuDetails(String[] fields) {
        this.fields = fields;
    }

    public String getSku() { return fields[0]; }

    public String getType() { return fields[1]; }

    public String getPrice() { return fields[2]; }

    public String getSubscriptionPeriod() { return fields[3]; }

    public String getDescription() { return fields[4]; }
}
