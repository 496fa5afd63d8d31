package com.ralsavik.settingsmodule.utils.iab;

/**
 * Stand-in for the store's purchase record (Google Play in-app billing): a purchased product's
 * receipt (the purchase data) and its signature, sent to the server for verification.
 */
public class IabProduct {

    private final String receipt;
    private final String signature;

    public IabProduct(String receipt, String signature) {
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
